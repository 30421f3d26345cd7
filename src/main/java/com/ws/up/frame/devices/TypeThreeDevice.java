package com.ws.up.frame.devices;

import com.ws.up.frame.devices.sender.NetworkActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

/**
 * 设备实现类(角色3)<br>
 * <h3>其它:</h3>
 * 参考以下代码:
 * 1, 构造器: new TypeThreeDevice(d, nw)
 * 2, create(d, nw) : TypeThreeDevice
 */
public class TypeThreeDevice extends BaseDevice {
    private static final String TAG = "f";

    /**
     * 构造函数
     * @param d 设备数据
     * @param nw 网络数据对象
     */
    public TypeThreeDevice(NetworkModels.DeviceInfo d, GlobalNetwork nw) {
        super(d, nw);
    }

    /**
     * 创建设备对象类方法
     *
     * @param d 设备数据
     * @param nw 网络数据对象
     * @return TypeThreeDevice 设备对象
     */
    public static TypeThreeDevice create(NetworkModels.DeviceInfo d, GlobalNetwork nw) {
        // Only role 3 records produce an object; the instance returned is a NetworkActionSender.
        return d == null || d.role != 3 ? null : new NetworkActionSender(d, nw);
    }
}
