/*
 * Abstract source of packets built only from a Bundle of parameters.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

abstract class BundlePacketBuilder {
	abstract Packet[] buildPackets(Bundle params);
}
