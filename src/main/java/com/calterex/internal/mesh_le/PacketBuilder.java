/*
 * Abstract step that turns a packet, Bundle and flags into packets.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

abstract class PacketBuilder {
	abstract Packet[] buildPackets(Packet pkt, Bundle params, int flags);
}
