package com.calterex.csrmesh2;

import com.calterex.internal.mesh_le.ByteArrayUtil;

/**
 * A parameter value. Actions and events takes a parameter value with data that can be
 * extracted.
 * The {@link #getIntArray()} and {@link #getIntValue()} methods are used for extracting integer
 * values. The {@link #getLongArray()} and {@link #getLongValue()} methods are used to extract long
 * values. The {@link #getSensorValue()} is used to extract sensor data.
 */

public class ActionParameter {

    // The parameter value raw data.
    private byte[] value;

    // True if the parameter is a sensor value.
    private boolean isSensor;

    // The parameter element size.
    private int elementSize;

    // The parameter element count.
    private int elementCount;

    /**
     * The array is kept without copying, so later changes by the caller show through. This form
     * holds elementCount values of elementSize bytes each.
     */
    ActionParameter(byte[] value, int elementSize, int elementCount) {
        // The super call has no effect beyond Object's constructor.
        super();
        // The array is kept by reference.
        this.value = value;
        // A parameter built this way is never a sensor value.
        isSensor = false;
        // The element size bounds which getters can read it.
        this.elementSize = elementSize;
        // The element count sets the length of the array getters' results.
        this.elementCount = elementCount;
    }

    /**
     * This form holds a single element that spans the whole array. A null value throws here on
     * value.length.
     */
    ActionParameter(byte[] value, boolean isSensor) {
        // No state beyond Object.
        super();
        // The array is kept by reference.
        this.value = value;
        // The sensor flag decides between getSensorValue and the numeric getters.
        this.isSensor = isSensor;
        // The whole array is one element.
        this.elementSize = value.length;
        // There is exactly one element.
        this.elementCount = 1;
    }

    /**
     * Gets the parameter value as raw data.
     *
     * @return the byte array containing the raw parameter data.
     */
    public byte[] getByteArrayValue() {
        // Copy the parameter data from the internal representation.
        return value.clone();
    }

    /**
     * Gets the parameter value as a integer array.
     *
     * @return the integer array of the parameter value.
     */
    public int[] getIntArray() {
        // Only parameters with elements of up to 4 bytes can be extracted as integer values.
        if (isSensor) {
            // Sensor data has its own layout, so the numeric getters refuse it.
            throw new IllegalArgumentException(
                    "Sensor parameter value object should be retrieved with getSensorValue()");
        }
        else if (elementSize > 4) {
            // Elements over 4 bytes cannot fit in an int.
            throw new IllegalArgumentException("Values are too large for int.");
        }

        // Convert the byte array values into integer values.
        int[] values = new int[elementCount];
        // Element i starts at byte i*elementSize. For example, with a size of 2 the starts are 0,
        // 2, 4.
        for (int i = 0, idx = 0; i < values.length; i++, idx += elementSize) {
            // The trailing true is the same flag passed on every non-sensor read.
            values[i] = ByteArrayUtil.readInt(value, idx, elementSize, true);
        }

        // A fresh array is returned.
        return values;
    }

    /**
     * Gets the parameter value as a integer.
     *
     * @return the integer of the parameter value.
     */
    public int getIntValue() {
        // Only parameters of up to 4 bytes can be extracted as integer values.
        if (isSensor) {
            // Sensor values are refused.
            throw new IllegalArgumentException(
                    "Sensor parameter value object should be retrieved with getSensorValue()");
        }
        else if (value.length > 4) {
            // The check uses the whole array length, not elementSize, so a multi-element parameter
            // over 4 bytes fails here.
            throw new IllegalArgumentException("Value is too large for int.");
        }

        // An empty array reads zero bytes.
        return ByteArrayUtil.readInt(value, 0, value.length, true);
    }

    /**
     * Gets the parameter value as a long array.
     *
     * @return the long array of the parameter value.
     */
    public long[] getLongArray() {
        // Only parameters with elements of up to 8 bytes can be extracted as long values.
        if (isSensor) {
            // Sensor values are refused.
            throw new IllegalArgumentException(
                    "Sensor parameter value object should be retrieved with getSensorValue()");
        }
        else if (elementSize > 8) {
            // Elements over 8 bytes cannot fit in a long.
            throw new IllegalArgumentException("Values are too large for long.");
        }

        // Convert the byte array values into long values.
        long[] longs = new long[elementCount];

        // The stride is elementSize bytes.
        for (int i = 0, idx = 0; i < longs.length; i++, idx += elementSize) {
            // Each element is read into a long.
            longs[i] = ByteArrayUtil.readLong(value, idx, elementSize, true);
        }

        // A fresh array is returned.
        return longs;
    }

    /**
     * Gets the parameter value as a long.
     *
     * @return the long of the parameter value.
     */
    public long getLongValue() {
        // Only parameters of up to 8 bytes can be extracted as long values.
        if (isSensor) {
            // Sensor values are refused.
            throw new IllegalArgumentException(
                    "Sensor parameter value object should be retrieved with getSensorValue()");
        }
        else if (value.length > 8) {
            // The check uses the whole array length.
            throw new IllegalArgumentException("Value is too large for long.");
        }

        // Convert the byte array value into a long value.
        return ByteArrayUtil.readLong(value, 0, value.length, true);
    }

    /**
     * Gets the parameter value as a sensor value.
     *
     * @return SensorValue object.
     */
    public SensorValue getSensorValue() {

        // Only parameters built as sensors are accepted.
        if (isSensor) {
            // The type field is 2 bytes.
            final int SENSOR_TYPE_SIZE = 2;
            // This counts the array minus one byte.
            int valueSize = value.length - 1;
            // The array needs at least 4 bytes.
            if (3 > valueSize) {
                // Shorter data is rejected.
                throw new IllegalArgumentException(
                        "Sensor parameter value data has illegal length.");
            }

            // The type is read as an index into SensorType.values(). An index past the enum's end
            // throws ArrayIndexOutOfBoundsException.
            SensorValue.SensorType type = SensorValue.SensorType.values()[ByteArrayUtil.readInt(value, 0, SENSOR_TYPE_SIZE, true)];
            // The type decides the encoded value's size.
            SensorValue sensorValue = new SensorValue(type);
            // The encoded value is read starting after the type bytes, and with
            // the flag set to false, unlike the type read.
            sensorValue.setEncodedValue(ByteArrayUtil.copyRange(value, SENSOR_TYPE_SIZE, sensorValue.getEncodedValueSize(), false));
            // A new object is returned.
            return sensorValue;
        }
        else {
            // Non-sensor parameters are refused.
            throw new IllegalArgumentException("Not a sensor value.");
        }

    }

}
