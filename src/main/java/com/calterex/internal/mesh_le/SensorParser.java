package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.SensorValue;

import java.util.List;

/**
 * Provides a simple interface for parsing sensor data into sensor values.
 */

@SuppressWarnings("unused")
public interface SensorParser {

    /**
     * Turns raw bytes reported for sensorId into a list of sensor values.
     */
    List<SensorValue> parseSensorValues(byte[] sensorData, int sensorId);
}
