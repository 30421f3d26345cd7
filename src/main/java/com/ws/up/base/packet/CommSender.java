package com.ws.up.base.packet;

import com.ws.up.base.comm.CommDevice;

/**
 * Sends packets toward devices: onSent relays a packet with no result, sendAsync queues a send
 * and reports its completion, sendSafe queues a receive into the packet and reports it.
 */
public interface CommSender {

    void onSent(final CommPacket txPacket);

    boolean sendAsync(final CommPacket txPacket, final CommDevice.StateListener listener);

    boolean sendSafe(final CommPacket rxPacket, final CommDevice.StateListener listener);
}
