/*
 * Declares nine device information kinds as plain enum constants, without data.
 */
package com.calterex.csrmesh2;

public enum DeviceInfo
{
    UUID_LOW,
    UUID_HIGH,
    MODEL_LOW,
    MODEL_HIGH,
    VID_PID_VERSION,
    APPEARANCE,
    LAST_ETAG,
    CONFORMANCE,
    STACK_VERSION;
}
