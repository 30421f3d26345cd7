package com.ws.up.frame.devices;

import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.ProtocolMessages.ConditionalFlag;
import com.ws.up.base.protocol.ProtocolMessages.NodeInfo;
import com.ws.up.base.protocol.ProtocolMessages.SegmentFrame;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.BitUtils;

/**
 * 设备实现类(角色2)<br>
 * <h3>其它:</h3>
 * 参考以下代码:
 * 1, 构造器: new TypeTwoDevice(d, nw)
 * 2, create(d, nw) : BaseDevice
 * 3, queryStatus(cmd) : boolean
 * 4, handleCommand(cmd) : boolean
 */
public class TypeTwoDevice extends BaseDevice {
	private static final String TAG = "d";

	/**
	 * 构造函数
	 * @param d 设备数据
	 * @param nw 网络数据对象
	 */
	public TypeTwoDevice(NetworkModels.DeviceInfo d, GlobalNetwork nw) {
		// 调用父类构造函数
		super(d, nw);
	}

	/**
	 * 创建设备对象类方法
	 * 
	 * @param d 设备数据
	 * @param nw 网络数据对象
	 * @return BaseDevice 设备对象
	 */
	public static BaseDevice create(NetworkModels.DeviceInfo d, GlobalNetwork nw) {
		// Only role 2 records produce this type; anything else yields null.
		if(d == null || d.role != 2) return null;
		return new TypeTwoDevice(d, nw);
	}

	/**
	 * 请求设备状态
	 * <p><b>注意:</b>请在该函数中添加该设备的状态查询语句并请注意需与{@link #handleCommand(CommPacket)}里的接收消息相对应处理<p/>
	 * @param queryCommand 查询指令包
	 * @return 是否请求成功
	 */
	@Override
	public boolean queryStatus(CommPacket queryCommand) {
		// The packet is handled locally first; it is sent to the network only when local handling
		// returns false.
		return handleCommand(queryCommand)
				||
				// fall back
				network.sendPacket(queryCommand.address, queryCommand, getUniId());
	}

	/**
	 * 处理收到的命令<p/>
	 * @param pkt 命令数据包
	 * @return 是否处理成功
	 */
	@Override
	public boolean handleCommand(CommPacket pkt) {
		// Commands the base class handles are not processed again here.
		if(super.handleCommand(pkt)) return true;

		// 解码
		BufProcessor bp = pkt.toEncodedPacket(false);
		// 定义帧头并读取之
		SegmentFrame sf = new SegmentFrame();
		bp.readWith(sf);

		// Frame ids up to 0xFF (read unsigned) are not handled by this class.
		if(BitUtils.toUnsigned(sf.id) <= 0xFF) return false;

		// 定义长度标记并读取之
		ConditionalFlag fl = new ConditionalFlag();
		bp.readWith(fl);
		// 判断是否可处理
		if(fl.checkFlagFor(sf.lengthA)) return false;

		// 根据命令ID分别处理
		switch(sf.lengthA) {
			case 3:  // WiFi信息
				ProtocolMessages.DeviceInfo wi = new ProtocolMessages.DeviceInfo();
				wi.decode(bp);
				// 处理WiFi信息
				network.updateWifiInfo(getUniId(), wi.getWifiInfo());
				break;
			case 1:  // 节点信息
				NodeInfo ni = new NodeInfo();
				ni.decode(bp);
				// 读取协议版本(结果未使用)
				if(ni.myId.hasValue() && ni.thisRole >= 0 && ni.thisRole <= 4)
					ni.getProtocolVersion();
				break;
			default: return false;
		}

		return true;
	}
}
