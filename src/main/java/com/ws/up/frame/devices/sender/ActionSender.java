/*
 * Declares the contract for sending device actions: the blocking calls return a result code, the
 * others report through a ResultCallback, and the WithMode variants take explicit SendOptions.
 * ResultCallback is a class whose onResult does nothing unless overridden, and it maps
 * message-processing results to action result codes.
 */
package com.ws.up.frame.devices.sender;

import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;

public interface ActionSender {
	int sendAndWait(ActContext.BaseContext aCtx);

	int sendAllAndWait(ActContext.BaseContext[] aCtxList);

	void send(ActContext.BaseContext actCtx, ResultCallback resultCallback);

	void sendWithMode(ActContext.BaseContext actCtx, ResultCallback resultCallback, BaseDevice.SendOptions options);

	void sendAll(ActContext.BaseContext[] actCtxList, ResultCallback resultCallback);

	void sendAllWithMode(ActContext.BaseContext[] actCtxList, ResultCallback resultCallback, BaseDevice.SendOptions options);

	void sendRaw(ActContext.BaseContext actCtx, ResultCallback resultCallback);

	/**
	 * 结果回调接口
	 * <p>
	 * 用于结果通知, 当命令执行的结果到达时触发
	 */
	class ResultCallback {
		//====================================== Internal Constants ======================================
		/**
		 * 消息处理结果到动作应答枚举的映射表
		 */
		private final static int[] resultMap = {
				0,
				1,
				5,
				3
		};

		static {
			// Checked when the class loads; a table of any other length makes initialisation fail
			// with an Error.
			if (resultMap.length != 4) {
				throw new Error("ActResult: msgProc_2_actRetMap.length must be same to MsgProcCB.MAX_MSG_PROC_RET");
			}
		}

		//============================================== APIs ==============================================

		/**
		 * 根据动作的MsgProcCB转换动作的应答结果
		 *
		 * @param msgProcRet 消息处理结果, 越界时按3处理
		 * @return 返回转换后的应答结果
		 */
		public static int toResult(int msgProcRet) {
			// Inputs 0..3 map to 0, 1, 5 and 3; anything else, for example -1 or 7, is treated as
			// 3 and gives 3.
			return resultMap[msgProcRet < 0 || msgProcRet >= 4 ? 3 : msgProcRet];
		}

		//======================================== Event Handlers ========================================

		/**
		 * 结果回调
		 *
		 * @param result 结果码
		 */
		public void onResult(int result) {
		}
	}
}
