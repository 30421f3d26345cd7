/*
 * Holds a target device, a payload, a type and a timestamp as one queued unit; only the type and
 * target have getters.
 */
package com.calterex.internal.mesh_le;

final class QueuedMessage {

    private BleDevice target;
    private byte[] payload;
    private int type;
    private long timestamp;

    QueuedMessage(BleDevice target, byte[] payload, int type, long timestamp){

        this.target = target;
        this.payload = payload;
        this.type = type;
        this.timestamp = timestamp;
    }


    int getType()  {
        return type;
    }

    BleDevice getTarget() {
        return target;
    }
}
