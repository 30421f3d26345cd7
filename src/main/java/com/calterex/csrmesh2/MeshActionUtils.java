/*
 * Encodes a MeshAction as bytes for the mesh layer by returning its own serialized form.
 */
package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.PayloadEncoder;

public class MeshActionUtils implements PayloadEncoder
{
    @Override
    public byte[] getPayloadFromAction(MeshAction meshAction)
    {
        return meshAction.serialize();
    }
}
