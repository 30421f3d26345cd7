/*
 * Bridges a one-argument-pair result callback to DelDeviceTrans.onSubDeleteResult. The constructor
 * captures the delete transaction, the device id, the mutable child reference, the sub-device set,
 * the finished and cancelled flags and a runnable. Ret passes them back with the result code and
 * output. The flags, reference and set are held by reference, so changes made inside
 * onSubDeleteResult are seen by every other holder of the same objects.
 */
package com.ws.up.frame.network;

import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.BitUtils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DelDeviceTransCallback implements ProcCodes.ResultCallback {
    private final NetTrans.DelDeviceTrans trans;
    private final AtomicBoolean finished;
    private final UniId deviceId;
    private final BitUtils.MutableRef childRef;
    private final Set subDevices;
    private final AtomicBoolean cancelled;
    private final Runnable callback;

    public DelDeviceTransCallback(NetTrans.DelDeviceTrans trans, AtomicBoolean finished, UniId deviceId, BitUtils.MutableRef childRef, Set subDevices, AtomicBoolean cancelled, Runnable callback) {
        this.trans = trans;
        this.finished = finished;
        this.deviceId = deviceId;
        this.childRef = childRef;
        this.subDevices = subDevices;
        this.cancelled = cancelled;
        this.callback = callback;
    }

    @Override
    public final void Ret(int code, String output) {
        trans.onSubDeleteResult(finished, deviceId, childRef, subDevices, cancelled, callback, code, output);
    }
}
