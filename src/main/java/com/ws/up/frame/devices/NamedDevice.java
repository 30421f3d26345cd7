package com.ws.up.frame.devices;

import com.ws.up.frame.TransDispatcher;

/**
 * 命名型设备类
 */
public abstract class NamedDevice extends TransDispatcher.Trans {
    public String name;
    public String model;

    /**
     * 构造函数
     * @param name 名称
     * @param model 型号
     */
    public NamedDevice(String name, String model) {
        // 保存名称和型号
        this.name = name;
        // Both values are stored as given, including null.
        this.model = model;
    }
}
