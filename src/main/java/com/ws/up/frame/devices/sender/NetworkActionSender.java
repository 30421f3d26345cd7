/*
 * A concrete sender that adds no behaviour of its own: it inherits all sending and reply handling
 * from AbstractActionSender and only forwards its constructor arguments.
 */
package com.ws.up.frame.devices.sender;

import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

/**
 * 网络设备的动作发送器
 */
public class NetworkActionSender extends AbstractActionSender {

	//============================================ Constructors ============================================
	/**
	 * 构造函数
	 * @param devInfo 设备信息
	 * @param network 网络对象
	 */
	public NetworkActionSender(NetworkModels.DeviceInfo devInfo, GlobalNetwork network)
	{
		super(devInfo, network);
	}
}
