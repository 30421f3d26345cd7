package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.ControlCommands;

/**
 * The methods in this class allow reading and setting diagnostic statistics of devices.
 */
public class DiagnosticModelApi
{
    /**
     * The diagnostic model number.
     */
    public static final int MODEL_NUMBER = 0;

    /**
     * Gets the diagnostic flags for a device.
     *
     * @param destinationDeviceId A device ID destination for the data.
     * @param flags The flags to read.
     * @return A sequence number for the mesh packet, which can be correlated with response
     *         packets later received for the operation.
     */
    public static int getStats(int destinationDeviceId, int flags)
    {
        // The id is checked before the bearer, so an invalid id throws even on the cloud bearer.
        MeshIdChecker.check(destinationDeviceId);

        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            // The cloud bearer is rejected with IllegalArgumentException, while having no bearer
            // gives IllegalStateException.
            throw new IllegalArgumentException("Diagnostic model not supported for REST.");
        case BLUETOOTH:
            // flags is passed on without any range check.
            return ControlCommands.readFlags(destinationDeviceId, flags);
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sets the diagnostic flags for a device.
     *
     * @param destinationDeviceId A device ID destination for the data.
     * @param flags The flags to set.
     * @param byte0 The first byte of the flag data to write
     * @param byte1 The second byte of the flag data to write
     * @param byte2 The third byte of the flag data to write
     */
    public static void setStats(int destinationDeviceId, int flags, byte byte0, byte byte1, byte byte2)
    {
        MeshIdChecker.check(destinationDeviceId);

        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                throw new IllegalArgumentException("Diagnostic model not supported for REST.");
            case BLUETOOTH:
                // Nothing is returned, so there is no sequence number to match with replies.
                ControlCommands.setFlags(destinationDeviceId, flags, byte0, byte1, byte2);
                return;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
