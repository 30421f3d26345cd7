/*
 * Singleton whose CPU frequency query always returns an empty array.
 */
package com.ws.up.info;

public class HardwareInfo {

    private static HardwareInfo INSTANCE = new HardwareInfo();
    public static HardwareInfo getInstance(){   return INSTANCE; }

    public int[] getCpuFrequencies(){ return new int[0]; }

}
