package com.ws.up.frame.devices;

import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

/**
 * 设备实现类(角色0)<br>
 * <h3>其它:</h3>
 * 参考以下代码:
 * 1, 构造器: new TypeZeroDevice(d, nw)
 * 2, create(d, nw) : BaseDevice
 */
public class TypeZeroDevice extends BaseDevice {
	private static final String TAG = "i";

    /**
     * 构造函数
     * @param d 设备数据
     * @param nw 网络数据对象
     */
    public TypeZeroDevice(NetworkModels.DeviceInfo d, GlobalNetwork nw) {
        super(d, nw);
    }

    /**
     * 创建设备对象类方法
     * <p>创建的设备对象不关联网络数据对象.</p>
     *
     * @param d 设备数据
     * @return BaseDevice 设备对象
     */
    public static BaseDevice create(NetworkModels.DeviceInfo d, GlobalNetwork ND) {
        // The ND argument is ignored; the device is always built without a network object, and
        // only for role 0.
        return d == null || d.role != 0 ? null : new TypeZeroDevice(d, null);
    }
}
