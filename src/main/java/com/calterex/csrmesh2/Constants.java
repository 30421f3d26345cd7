package com.calterex.csrmesh2;

/**
 * ConfigModelApi sends MESH_TYPE_CSRMESH with every cloud request it makes.
 */
public class Constants {
    // REST response codes
    public static final int CONFLICT_ERROR = 409;
    /**
     * Requested target not found.
     */
    public static final int NOT_FOUND_ERROR = 404;
    public static final int UNKNOWN_ERROR = 520;

    // Mesh types
    public static final String MESH_TYPE_CSRMESH = "csrmesh";
    public static final String MESH_TYPE_SIGMESH = "sigmesh";
}
