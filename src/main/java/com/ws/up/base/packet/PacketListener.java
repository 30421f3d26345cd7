package com.ws.up.base.packet;

import com.ws.up.base.comm.CommDevice;

public interface PacketListener extends CommSender {

    /**
     * Called once a packet has been sent.
     */
    void onSent(final CommPacket txPacket);

    /**
     * Returns a boolean reporting whether the response was handled.
     */
    boolean handleResponse(final CommPacket rxPacket, final CommDevice.StateListener reporter);

    boolean receiveReply(final CommPacket rxPacket, final CommDevice.StateListener reporter);

    /** A send is the hub's handleResponse: the packet goes out with the hub's timeout. */
    @Override
    default boolean sendAsync(CommPacket txPacket, CommDevice.StateListener listener) { return handleResponse(txPacket, listener); }

    /** A safe send waits for the device's reply in the packet, which is the hub's receiveReply. */
    @Override
    default boolean sendSafe(CommPacket rxPacket, CommDevice.StateListener listener) { return receiveReply(rxPacket, listener); }

}
