package com.calterex.csrmesh2;

/**
 * The states that the power model can be found in.
 */
public enum PowerState {
    /**
     * Signifies the device is switched off, or has
     * no power.
     */
    OFF,
    /**
     * Signifies the device is switched on so has
     * power.
     */
    ON,
    /**
     * Signifies the device is switched off but still
     * has power.
     */
    STANDBY,

    /**
     * Signifies the device was in standby but is temporarily now switched on.
     */
    ON_FROM_STANDBY

}
