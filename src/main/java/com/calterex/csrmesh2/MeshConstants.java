package com.calterex.csrmesh2;

/**
 * Constants of the mesh that the association packets carry.
 */
public final class MeshConstants {
    /**
     * Appearance that this controller announces in its own association (3 bytes on the air):
     * the Bluetooth "Generic Remote Control" category, 0x0180.
     */
    public static final int CONTROLLER_APPEARANCE = 0x0180;

    private MeshConstants() {}
}
