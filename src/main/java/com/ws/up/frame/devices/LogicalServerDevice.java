package com.ws.up.frame.devices;

import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

/**
 * 逻辑服务器设备实现类<br>
 * <h3>其它:</h3>
 * 参考以下代码:
 * 1, 构造器: new LogicalServerDevice(d, nw)
 * 2, create(d, nw) : BaseDevice
 */
public class LogicalServerDevice extends BaseDevice {
	private final static String TAG = "e";
	
	// 默认服务器域名列表
	public final static String[] DEFAULT_HOSTS = { "logical_server.example" };

	// 域名列表
	String[] hosts = DEFAULT_HOSTS;

	// 优先级
	int priority = 1;

	/**
	 * 构造函数
	 * @param d 设备数据对象
	 * @param nw 网络数据对象
	 */
	public LogicalServerDevice(NetworkModels.DeviceInfo d, GlobalNetwork nw) {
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
		// Only role 1 records produce this type.
		return d == null || d.role != 1 ? null : new LogicalServerDevice(d, nw);
	}
}
