package com.ws.up.base.packet;

import com.ws.up.base.comm.CommDevice;

public interface PacketListener {

    /**
     * Called once a packet has been sent.
     */
    void onSent(final CommPacket txPacket);

    /**
     * Returns a boolean reporting whether the response was handled.
     */
    boolean handleResponse(final CommPacket rxPacket, final CommDevice.StateListener reporter);

    boolean handleError(final CommPacket errPacket, final CommDevice.StateListener reporter);

}
