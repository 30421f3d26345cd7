/*
 * Gives a device two request queues, connQueue and sendQueue, that share one listener, so a change
 * in either calls onQueueChanged; shutdown empties both before the base shutdown resets the device
 * and drops its listeners.
 */
package com.ws.up.base.comm;

import com.dalvetec.utils.MessageQueue;

public abstract class DualQueueComm extends CommDevice {
    protected MessageQueue<Request> connQueue = new MessageQueue<>();
    protected MessageQueue<Request> sendQueue = new MessageQueue<>();
    protected final MessageQueue.Listener<Request> queueListener = new MessageQueue.Listener<Request>() {
        @Override public void onChanged(Request packet) {
            onQueueChanged();
        }
    };

    public DualQueueComm() {
        super();

        connQueue.listeners.add(queueListener);
        sendQueue.listeners.add(queueListener);
    }

    @Deprecated
    protected abstract void onQueueChanged();

    @Override
    public void shutdown() {
        connQueue.clear();
        sendQueue.clear();

        super.shutdown();
    }
}
