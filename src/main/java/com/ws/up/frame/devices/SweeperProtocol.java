package com.ws.up.frame.devices;

/**
 * 扫地机通讯协议类
 */
public class SweeperProtocol {
	// 主应答
	public final static byte[] CMD_ACK_A = new byte[] { (byte)0x9E };
	// 副应答
	public final static byte[] CMD_ACK_B = new byte[] { (byte)0x9F };
	// PING
	public final static byte[] CMD_PING = new byte[] { 0x72 };
	// 扩展应答
	public final static byte[] CMD_ACK_D = new byte[] { (byte)0xBA };
	
	// 设置参数
	public final static byte[] CMD_SET_P = new byte[] { 0x50 };
	// 设置负载
	public final static byte[] CMD_SET_O = new byte[] { 0x4F };
	// 设置时间
	public final static byte[] CMD_SET_R = new byte[] { 0x52 };
	// 设置模式
	public final static byte[] CMD_SET_Q = new byte[] { 0x51 };
	// 开始
	public final static byte[] CMD_MODE_ON = new byte[] { 0x03, 0x01 };
	// 暂停
	public final static byte[] CMD_MODE_OFF = new byte[] { 0x03, 0x00 };
	// 打开风机
	public final static byte[] CMD_FAN_ON = new byte[] { 0x07, 0x01 };
	// 关闭风机
	public final static byte[] CMD_FAN_OFF = new byte[] { 0x07, 0x00 };
	// 查询
	public final static byte[] CMD_QUERY = new byte[] { (byte)0x8E };
	
	/**
	 * 从状态32位长整型值解析状态
	 * @param data 32位长整型值
	 * @return 状态对象
	 */
	public static SweeperStatus parseStatus(long data) {
		// Packs three bytes: bits 0-7 error, 8-15 mode, 16-23 flags. Example 0x030502 gives error
		// 2, mode 5, voice on and fan on.
		SweeperStatus s = new SweeperStatus();
		// 错误号
		s.error = (byte)data;
		// 模式
		s.mode = (byte)(data >> 8);
		// 特殊
		byte b = (byte)(data >> 16);
		// 语音状态
		s.voiceOn = (b & 0x1) == 0x1;
		// 风机状态
		s.fanOn = (b & 0x2) == 0x2;
		
		return s;
	}
	
	/**
	 * 扫地机状态类<br>
	 * <h3>其它:</h3>
	 * 参考以下代码:
	 * 1, 构造器: new SweeperStatus()
	 */
	public static class SweeperStatus {
		// 错误号
		public int error = 0;
		// 模式
		public int mode = 0;
		// 风机状态
		public boolean fanOn = false;
		// 语音状态
		public boolean voiceOn = false;

		/**
		 * Package-private; instances come from parseStatus.
		 */
		SweeperStatus() {}
		
		/**
		 * @return 对象的字符串描述
		 */
		@Override
		public String toString() {
			return "SweeperStatus{"+
					"error="+error+
					", mode="+mode+
					", fanOn="+fanOn+
					", voiceOn="+voiceOn+
					'}';
		}
	}
}
