/*
 * Defines only the switch model's number, 21, with no request methods.
 */
package com.calterex.csrmesh2;

public class SwitchModelApi {
    /**
     *  Model Identifiers
     */
    public static final int MODEL_NUMBER = 21;
}
