/*
 * Checked exception carrying just a message; it adds no fields beyond serialVersionUID.
 */
package com.calterex.internal.mesh_le;

public class MeshException extends Exception {


    private static final long serialVersionUID = 1L;

    /**
     * Mesh Exception.
     */
    public MeshException(final String message)
    {

        super(message);
    }
}
