package com.ws.up.frame.devices;

import com.ws.up.base.protocol.ProtocolMessages.MessageBase;
import com.ws.up.frame.network.NetworkModels;

/**
 * One device as its info page uses it: the device's record, its power-on state (the on/off
 * state setting under control code 9: BaseDevice.queryPayload reads it, sendSensorToggle writes
 * it) and a refresh of its status readings. The work is BaseDevice's.
 */
public class DeviceController {
    private final BaseDevice device;

    public DeviceController(BaseDevice device) { this.device = device; }

    public NetworkModels.DeviceInfo info() { return device.getInfo(); }

    /** Reads the power-on state; listener gets the result code and a SensorToggle (null on failure). */
    public void readConfig(BaseDevice.ResultListener listener) { device.queryPayload(listener); }

    /** Writes the power-on state; listener (may be null) gets the result code. */
    public void writeConfig(MessageBase.SensorToggle state, BaseDevice.ResultListener listener) {
        device.sendSensorToggle(state, listener);
    }

    /** Asks the device for its status readings (the tags); force skips the poll gap. */
    public void refreshTags(boolean force) { device.getLinkStatus(force); }
}
