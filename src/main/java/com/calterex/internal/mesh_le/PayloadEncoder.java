package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.MeshAction;

/**
 * Provides a simple interface for converting an action into its payload bytes.
 */

@SuppressWarnings("unused")
public interface PayloadEncoder {

    /**
     * Turns one action into the raw bytes sent for it.
     */
    byte[] getPayloadFromAction(MeshAction action);
}
