/*
 * Abstracts where raw IR code tables and per-type index tables are loaded from.
 */
package com.ws.up.frame.devices.ir;

public interface IRCodeSource {
    byte[][] findCodes(int $deviceType);

    int[][] findIndexes(int $deviceType, int $irsort);
}
