/*
 * Builds the byte payloads for mesh model messages and carries them across Android processes as a
 * Parcelable. Each static builder starts from the general constructor, which puts a 2-byte device
 * id and an "opcode" slot into an insertion-ordered map. The builder then overwrites that slot
 * with the model opcode and appends named fields, and most builders end with a 1-byte transaction
 * id. serialize() joins the map values in insertion order into one payload, and writeToParcel and
 * the Parcel constructor rely on that same order to split the payload back into named fields.
 * getParameters exposes the fields other than opcode and transaction id, with optional min/max
 * ranges recorded by addParameter.
 */
package com.calterex.csrmesh2;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.calterex.csrmesh2.SensorValue.SensorType;
import com.calterex.internal.mesh_le.Crypto;
import com.calterex.internal.mesh_le.ByteArrayUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one message as named byte fields in wire order, plus a description string and REST
 * metadata. Only the field map and the description pass through a Parcel. In a copy created from a
 * Parcel, restSupported, restModelMessage and parameterRanges stay at their defaults of false,
 * null and empty.
 */
public class MeshAction implements Parcelable {

	/**
	 * Maps each field name to its encoded bytes. The LinkedHashMap's insertion order is the wire
	 * order used by serialize() and by the Parcel code. Putting a new value under an existing key,
	 * as every builder does for "opcode", keeps that key in its first position, so the device id
	 * and the opcode stay at the front of the payload.
	 */
	private LinkedHashMap<String, byte[]> rawParameters = new LinkedHashMap<>();
	/**
	 * Holds a Model.method string such as "LightModelApi.setLevel", as passed by the builders. It
	 * is the only field outside the map that is written to the Parcel.
	 */
	private String description;

	/*
	 * Names of the known parameters.
	 */

	// Common
	private static final String OPCODE_PARAM = "opcode";
	private static final String TID_PARAM = "tid";

	// ActuatorModelApi
	private static final String FIRST_TYPE_PARAM = "firstType";
	private static final String SENSOR_TYPE_PARAM = "sensorType";
	
	// AssetModelApi
	private static final String INTERVAL_PARAM = "interval";
	private static final String SIDE_EFFECTS_PARAM = "sideEffects";
	private static final String DESTINATION_ID_PARAM = "destinationId";
	private static final String TX_POWER_PARAM = "txPower";
	private static final String NUM_OF_ANNOUNCEMENTS_PARAM = "numOfAnnouncements";
	private static final String ANNOUNCE_INTERVAL_PARAM = "announceInterval";

	// AttentionModelApi
	private static final String ATTRACT_ATTENTION_PARAM = "attractAttention";
	private static final String DURATION_PARAM = "duration";

	// BearerModelApi
    private static final String ENABLED_PARAM = "bearerEnabled";
    private static final String RELAY_ACTIVE_PARAM = "bearerRelayActive";
    private static final String PROMISCUOUS_PARAM = "promiscuous";

    // ConfigModelApi
    private static final String INFO_TYPE_PARAM = "infoType";
    private static final String DEVICE_HASH_PARAM = "deviceHash";
    private static final String DEVICE_ID_PARAM = "deviceID";
    private static final String TX_QUEUE_SIZE_PARAM = "txQueueSize";
    private static final String RELAY_REPEAT_COUNT_PARAM = "relayRepeatCount";
    private static final String DEVICE_REPEAT_COUNT_PARAM = "deviceRepeatCount";
    private static final String TX_INTERVAL_PARAM = "txInterval";
    private static final String TX_DURATION_PARAM = "txDuration";
    private static final String RX_DUTY_CYCLE_PARAM = "rxDutyCycle";
    /**
     * Holds the same string as TX_POWER_PARAM, so both constants name one map key, and a later put
     * under either replaces the earlier value in place.
     */
    private static final String TX_POWER_FRIENDS_PARAM = "txPower";
    /**
     * The repeat count from ConfigModelApiSetParameters is stored under the key "timeToLive", so
     * lookups by name must use that string.
     */
    private static final String TX_REPEATS_PARAM = "timeToLive";
    private static final String SIGNATURE_PARAM = "Signature";

    // DataModelApi
    private static final String DATA_PARAM = "data";

	// DiagnosticModelApi
	private static final String FLAG_PARAM = "flag";
	private static final String PART_PARAM = "part";

	// ExtensionModelApi
    private static final String PROPOSED_OPCODE_PARAM = "proposedOpcode";
	private static final String RANGE_PARAM = "range";
	private static final String REASON = "reason";

    // GroupModelApi
    private static final String GROUP_ID = "groupId";
    private static final String GROUP_INDEX = "groupIndex";
    private static final String INSTANCE = "instance";
    private static final String MODEL = "model";

    // LightModelApi
    private static final String LEVEL_PARAM = "level";
    private static final String COLOR_TEMPERATURE_PARAM = "colorTemperature";
    private static final String SUSTAIN_DURATION_PARAM = "sustain";
    private static final String FADE_DURATION_PARAM = "decay";
    private static final String COLOR_DURATION_PARAM = "ColorDuration";
    private static final String ARBITRARY_DATA_PARAM = "arbitraryData";

    // PingModelApi
    private static final String RSP_TTL_PARAM = "rspTTL";

    // PowerModelApi
    private static final String STATE_PARAM = "state";
    private static final String POWER_STATE_PARAM = "powerState";

    // SensorModelApi
    private static final String SENSOR_TYPE2_PARAM = "sensorType2";
    private static final String REPEAT_INTERVAL_PARAM = "repeatInterval";

    // SensorValue1 and SensorValue2 are a special case composed of SensorType1 or SensorType2 plus a data portion whose length depends on the SensorType.
    private static final String SENSOR_VALUE_1_PARAM = "SensorValue1";
    private static final String SENSOR_VALUE_2_PARAM = "SensorValue2";

    // TimeModelApi
    private static final String TIME_INTERVAL_PARAM = "timeInterval";

    // TrackerModelApi
    private static final String DEVICE_ID_TO_FIND_PARAM = "deviceIdToFind";

    // TuningModelApi
    private static final String NUMERATOR_HIGH_TRAFFIC_NEIGH_RATIO_PARAM = "numeratorHighTrafficNeighRatio";
    private static final String NUMERATOR_NORMAL_TRAFFIC_NEIGH_RATIO_PARAM = "numeratorNormalTrafficNeighRatio";
    private static final String DENOMINATOR_TRAFFIC_NEIGH_RATIO_PARAM = "denominatorTrafficNeighRatio";
    private static final String NORMAL_GOAL_VALUE_PARAM = "normalGoalValue";
    private static final String HIGH_GOAL_VALUE_PARAM = "highGoalValue";
    private static final String CURRENT_SCAN_DUTY_CYCLE_PARAM = "currentScanDutyCycle";
    private static final String ACK_REQUEST_PARAM = "ackRequest";

    // WatchdogModelApi
    private static final String ACTIVE_AFTER_TIME_PARAM = "activeAfterTime";

    // BeaconModelApi
    private static final String BEACON_TYPE_PARAM = "beaconType";
    private static final String BEACON_INTERVAL_PARAM = "beaconInterval";
    private static final String MESH_INTERVAL_PARAM = "meshInterval";
    private static final String MESH_TIME_PARAM = "meshTime";
    private static final String TX_POWER_BEACON_PARAM = "tXPower";

    // BeaconProxyModelApi
    private static final String DEVICE_ADDRESSES_PARAM = "deviceAddresses";
    private static final String NUM_DEVICES_PARAM = "numDevices";

    // HashMap containing values with min and max range
	HashMap<String, Pair<Integer, Integer>> parameterRanges = new HashMap<String, Pair<Integer, Integer>>();

	// Rest Support
	private boolean restSupported; // Is the MeshAction supported by the REST api
	private Object restModelMessage; // Message used for this action in the REST api



	/**
	 * Rebuilds an action from the three arrays that writeToParcel writes, read in the same order:
	 * keys, the joined payload, then one length byte per key. The Parcel must come from
	 * writeToParcel, because the key count drives the loop and the lengths must not add up to more
	 * than the payload size. Example: keys {deviceID, opcode, level, tid} with lengths {2,2,1,1}
	 * split a 6-byte payload at offsets 0, 2, 4 and 5.
	 */
	public MeshAction(Parcel in) {
		
		String[] keys = in.createStringArray();
		byte[] params = in.createByteArray();
		byte[] lengths = in.createByteArray();

		int offset = 0;
		for (int i = 0; i < keys.length; i++) {
			// The length is read back as a signed byte, so this split depends on every field being
			// shorter than 128 bytes.
			byte[] temp = new byte[lengths[i]];
			System.arraycopy(params, offset, temp, 0, temp.length);
			offset += temp.length;
			// Putting the keys back in Parcel order restores the original insertion order, so
			// serialize() on the copy gives the same bytes.
			rawParameters.put(keys[i], temp);
		}
		
		// The description is read last because writeToParcel writes it after the three arrays, and
		// Parcel reads must follow the write order.
		description = in.readString();
	}

	/**
	 * Every builder calls this constructor with timeToLive 0 and null data. It stores the
	 * destination first as a 2-byte deviceID field and the timeToLive byte second under "opcode",
	 * which fixes those two positions at the start of the payload before the builder replaces the
	 * opcode value. Extra data goes in a "params" field only when it is non-empty; an empty array
	 * adds nothing.
	 */
	public MeshAction(String description, int deviceId, byte timeToLive, byte[] data) {

		// The destination must fit in two bytes, 0 to 65535 inclusive; a negative id or 0x10000
		// throws before any field is stored.
		if (deviceId < 0x0000 || deviceId > 0xffff) {
			throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0000, 0xffff));
		}
		
		// Limits caller data to 10 bytes, so together with the 2-byte id and the 1-byte opcode
		// slot the payload is at most 13 bytes.
		if (data != null && data.length > 10) { 
			throw new IllegalArgumentException("Data length must not be more than 10");
		}

		this.description = description;

		// Set the standard parameters
		byte[] value = new byte[2];
		ByteArrayUtil.writeInt(deviceId, value, 0, 2, true);
		rawParameters.put(DEVICE_ID_PARAM, value);

		// The literal "opcode" equals OPCODE_PARAM, so a builder's later put of its real opcode
		// replaces this byte without moving the key.
		rawParameters.put("opcode", new byte[] { timeToLive });

        if (data != null && data.length > 0) {
            rawParameters.put("params", data);
        }
	}

	/*
	 * Builder methods for the model APIs
	 */

    /**
	 * ActuatorModel messages
	 */
	protected static MeshAction ActuatorModelApiGetTypes(int destination, SensorType type) {
		
		MeshAction action = new MeshAction("ActuatorModelApi.getTypes", destination, (byte) 0, null);
		action.restSupported = true;

        // Opcode 48 fits in one byte, so it goes into a 1-byte array; the larger opcodes of other
        // models, such as 33792, need 2 bytes.
        int message_id = 48;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);
		
	    byte[] first_type = new byte[2];
		// The sensor type is sent as its enum ordinal in 2 bytes, so changing the order of the
		// SensorType constants changes the value sent.
		ByteArrayUtil.writeInt(type.ordinal(), first_type, 0, first_type.length, true);
		action.rawParameters.put(FIRST_TYPE_PARAM, first_type);

		// The transaction id is a single zero byte added last, which makes it the final byte of
		// the payload: deviceID(2) + opcode(1) + firstType(2) + tid(1) = 6 bytes.
		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}
	
	protected static MeshAction ActuatorModelApiGetValue(int destination, SensorType type) {
		
		if (type == null) {
			throw new IllegalArgumentException("type can't be null");
		}
		
		// Ordinal 0 is refused along with negative values, so the first SensorType constant cannot
		// be sent by this builder, while ActuatorModelApiGetTypes accepts any type.
		if (type.ordinal() <= 0) {
			throw new IllegalArgumentException("type can't be 0 or less");
		}
		
		MeshAction action = new MeshAction("ActuatorModelApi.getValue", destination, (byte) 0, null);
		action.restSupported = true;

        int message_id = 52;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);
		
	    byte[] first_type = new byte[2];
		ByteArrayUtil.writeInt(type.ordinal(), first_type, 0, first_type.length, true);
		action.rawParameters.put(SENSOR_TYPE_PARAM, first_type);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * Packs the sensor's encoded type and encoded value into one SensorValue1 field, with the type
	 * bytes first. The field's length comes from what SensorValue returns, and it counts toward
	 * the 18-byte buffer in serialize(). A null sensor or an UNKNOWN type throws before any action
	 * is built.
	 */
	protected static MeshAction ActuatorModelApiSetValue(int destination, SensorValue sensor, boolean acknowledge) {
		
		if (sensor == null) {
			throw new IllegalArgumentException("Sensor cannot be null.");
		}
		
		if (sensor.getType() == SensorType.UNKNOWN) {
			throw new IllegalArgumentException("Invalid sensor type.");
		}

		MeshAction action = new MeshAction("ActuatorModelApi.setValue", destination, (byte) 0, null);
		action.restSupported = true;

        // The acknowledged form uses 51 and the unacknowledged form 50; the opcode is the only
        // thing that differs between them.
        int message_id = acknowledge ? 51 : 50;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] sensor_type = sensor.getEncodedType();
		byte[] value = sensor.getEncodedValue();

		// Example: a type encoding of 2 bytes and a value of 2 bytes give a 4-byte field, with the
		// type at offsets 0 to 1 and the value at offsets 2 to 3.
		byte[] sensor_value = new byte[sensor_type.length + value.length];

		ByteArrayUtil.copyBytes(sensor_type, 0, sensor_value, 0, sensor_type.length, false);
		ByteArrayUtil.copyBytes(value, 0, sensor_value, sensor_type.length, value.length, false);

		action.rawParameters.put(SENSOR_VALUE_1_PARAM, sensor_value);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

    /*
     * AssetModel messages
     */
    protected static MeshAction AssetModelApiGetState(int destination) {

        MeshAction action = new MeshAction("AssetModelApi.getState", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 65;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /**
     * Writes six fields after the opcode, in a fixed order. Interval, side effects and destination
     * address take 2 bytes each; tx power, announcement count and announce interval take 1 byte
     * each. The payload is 2 + 1 + 6 + 3 + 1 = 13 bytes.
     */
    protected static MeshAction AssetModelApiSetState(int destination, int interval, int side_effect, int destination_addr, int tx_power, int num_of_announcements, int announce_interval) {

        MeshAction action = new MeshAction("AssetModelApi.setState", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 64;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[2];
        ByteArrayUtil.writeInt(interval, param, 0, param.length, true);
        action.rawParameters.put(INTERVAL_PARAM, param);

        param = new byte[2];
        ByteArrayUtil.writeInt(side_effect, param, 0, param.length, true);
        action.rawParameters.put(SIDE_EFFECTS_PARAM, param);

        param = new byte[2];
        ByteArrayUtil.writeInt(destination_addr, param, 0, param.length, true);
        action.rawParameters.put(DESTINATION_ID_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(tx_power, param, 0, param.length, true);
        action.rawParameters.put(TX_POWER_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(num_of_announcements, param, 0, param.length, true);
        action.rawParameters.put(NUM_OF_ANNOUNCEMENTS_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(announce_interval, param, 0, param.length, true);
        action.rawParameters.put(ANNOUNCE_INTERVAL_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }
    /*
     * AttentionModel messages
     */
    protected static MeshAction AttentionModelApiSetState(int destination, boolean attract_attention, int duration) {

        MeshAction action = new MeshAction("AttentionModelApi.setState", destination, (byte) 0, null);
        action.restSupported = true;

        // This model's opcode 33792 does not fit in one byte, so the opcode array is 2 bytes long.
        int message_id = 33792;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        // true is sent as 1 and false as 0 in a single byte, followed by the 2-byte duration: 2 +
        // 2 + 1 + 2 + 1 = 8 bytes in all.
        ByteArrayUtil.writeInt(booleanToInt(attract_attention), param, 0, param.length, true);
        action.rawParameters.put(ATTRACT_ATTENTION_PARAM, param);

        param = new byte[2];
        ByteArrayUtil.writeInt(duration, param, 0, param.length, true);
        action.rawParameters.put(DURATION_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /*
     * BatteryModel messages
     */
    protected static MeshAction BatteryModelApiGetState(int destination) {

        MeshAction action = new MeshAction("BatteryModelApi.getState", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 33536;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

	/*
	 * BearerModel messages
	 */
	protected static MeshAction BearerModelApiGetState(int destination) {

		MeshAction action = new MeshAction("BearerModelApi.getState", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 33025;
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * The field order differs from the parameter order: relay_active is written before enabled,
	 * then promiscuous, 2 bytes each, giving 2 + 2 + 6 + 1 = 11 bytes.
	 */
	protected static MeshAction BearerModelApiSetState(int destination, int relay_active, int enabled, int promiscuous) {

		MeshAction action = new MeshAction("BearerModelApi.setState", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 33024;
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[2];
		ByteArrayUtil.writeInt(relay_active, param, 0, param.length, true);
		action.rawParameters.put(RELAY_ACTIVE_PARAM, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(enabled, param, 0, param.length, true);
		action.rawParameters.put(ENABLED_PARAM, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(promiscuous, param, 0, param.length, true);
		action.rawParameters.put(PROMISCUOUS_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

    /*
     * ConfigModel messages
     */
    protected static MeshAction ConfigModelApiDiscoverDevice(int destination) {

        MeshAction action = new MeshAction("ConfigModelApi.discoverDevice", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 9;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /**
     * DeviceInfo is sent as its enum ordinal in one byte, so the order in which that enum declares
     * its constants fixes the values sent.
     */
    protected static MeshAction ConfigModelApiGetInfo(int destination, DeviceInfo info) {

        MeshAction action = new MeshAction("ConfigModelApi.getInfo", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 11;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        ByteArrayUtil.writeInt(info.ordinal(), param, 0, param.length, true);
        action.rawParameters.put(INFO_TYPE_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    protected static MeshAction ConfigModelApiGetMessageParameters(int destination) {

        MeshAction action = new MeshAction("ConfigModelApi.getMessageParams", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 19;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    protected static MeshAction ConfigModelApiGetParameters(int destination) {

        MeshAction action = new MeshAction("ConfigModelApi.getParameters", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 7;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

	/**
	 * Builds a reset request that carries a signature instead of the key. The 64-bit resetKey is
	 * written into 8 bytes, and those bytes are the key for Crypto.hmacSha256 over deviceHash. The
	 * signature is the only field after the opcode, and no transaction id is added.
	 */
	protected static MeshAction ConfigModelApiResetDevice(int destination, long resetKey, byte[] deviceHash) {

		MeshAction action = new MeshAction("ConfigModelApi.resetDevice", destination, (byte) 0, null);
		action.restSupported = true;

		byte[] temp = new byte[8];
		ByteArrayUtil.writeLong(resetKey, temp, 0, temp.length, true);
		byte[] raw_key = temp;

		byte[] signature;
		try {
			// Any exception from the HMAC call is reported as a bad resetKey, while a null result
			// is reported as a bad deviceHash; in both cases the caller gets an
			// IllegalArgumentException.
			signature = Crypto.hmacSha256(raw_key, deviceHash, 8);
		} catch (Exception x) {
			throw new IllegalArgumentException("Invalid resetKey.");
		}
		
		if (signature == null) {
			throw new IllegalArgumentException("Invalid deviceHash.");
		}

		// The opcode is written after the signature has been computed. Because the constructor
		// already put deviceID and "opcode" at the front of the map, the signature still follows
		// the opcode on the wire.
		int message_id = 4;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		action.rawParameters.put(SIGNATURE_PARAM, signature);

		return action;
	}

	/**
	 * Assigns a new address to the device identified by its 64-bit hash. No transaction id is
	 * added, so the payload is deviceID(2) + opcode(1) + hash(8) + newDeviceId(2) = 13 bytes.
	 */
	protected static MeshAction ConfigModelApiSetDeviceId(int destination, long deviceHash, int newAddress) {
		
		// Address 0 is refused here, although the constructor accepts destination 0, so the new
		// address must be 1 to 65535.
		if (newAddress < 0x0001 || newAddress > 0xffff) {
			throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0001, 0xffff));
		}

		MeshAction action = new MeshAction("ConfigModelApi.setDeviceIdentifier", destination, (byte) 0, null);
		action.restSupported = true;
		
		int message_id = 5;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);
		
		byte[] device_hash = new byte[8];
		ByteArrayUtil.writeLong(deviceHash, device_hash, 0, device_hash.length, true);
		action.rawParameters.put(DEVICE_HASH_PARAM, device_hash);
		
		byte[] device_id = new byte[2];
		ByteArrayUtil.writeInt(newAddress, device_id, 0, device_id.length, true);
		// This key is a literal rather than a constant, so getParameters reports the field as
		// "newDeviceId".
		action.rawParameters.put("newDeviceId", device_id);

		return action;
	}

    /**
     * Writes three 1-byte fields in the order queue size, relay repeat count, device repeat count,
     * giving a 7-byte payload with the transaction id.
     */
    protected static MeshAction ConfigModelApiSetMessageParameters(int destination, int txQueueSize, int relayRepeatCount, int deviceRepeatCount) {

        MeshAction action = new MeshAction("ConfigModelApi.setMessageParams", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 18;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        ByteArrayUtil.writeInt(txQueueSize, param, 0, param.length, true);
        action.rawParameters.put(TX_QUEUE_SIZE_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(relayRepeatCount, param, 0, param.length, true);
        action.rawParameters.put(RELAY_REPEAT_COUNT_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(deviceRepeatCount, param, 0, param.length, true);
        action.rawParameters.put(DEVICE_REPEAT_COUNT_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

	/**
	 * Writes two 2-byte timing fields, then three 1-byte fields, with the repeat count stored
	 * under "timeToLive". The payload is 2 + 1 + 4 + 3 + 1 = 11 bytes.
	 */
	protected static MeshAction ConfigModelApiSetParameters(int destination, int txInterval, int txDuration, int rxDutyCycle, int txPower, int repeatCount) {

		MeshAction action = new MeshAction("ConfigModelApi.setParameters", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 6;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[2];
		ByteArrayUtil.writeInt(txInterval, param, 0, param.length, true);
		action.rawParameters.put(TX_INTERVAL_PARAM, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(txDuration, param, 0, param.length, true);
		action.rawParameters.put(TX_DURATION_PARAM, param);

		param = new byte[1];
		ByteArrayUtil.writeInt(rxDutyCycle, param, 0, param.length, true);
		action.rawParameters.put(RX_DUTY_CYCLE_PARAM, param);

		param = new byte[1];
		ByteArrayUtil.writeInt(txPower, param, 0, param.length, true);
		action.rawParameters.put(TX_POWER_FRIENDS_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(repeatCount, param, 0, param.length, true);
        action.rawParameters.put(TX_REPEATS_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}

    /*
     * DataModelApi messages
     */
    protected static MeshAction DataModelApiSendData(int destination, byte[] data) {

        // Uses the same 10-byte limit as the constructor, so deviceID + opcode + data is at most
        // 13 bytes.
        if (data.length > 10) {
            throw new IllegalArgumentException("Maximum data length is 10 bytes");
        }

        MeshAction action = new MeshAction("DataModelApi.sendData", destination, (byte) 0, null);

        // No transaction id is added for this message, so the data bytes end the payload.
        int message_id = 115;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(DATA_PARAM, data);

        // restSupported is set after the fields here; nothing reads it before the method returns,
        // so the position makes no difference.
        action.restSupported = true;

        return action;
    }

	/*
	 * DiagnosticModel
	 */
	protected static MeshAction DiagnosticModelApiGetStats(int destination, int flag) {
		MeshAction action = new MeshAction("DiagnosticModelApi.getStats", destination, (byte) 0, null);
		// Diagnostics are marked as not supported by REST, so isRestSupported() returns false
		// unless setRestModelMessage is called later.
		action.restSupported = false;

		// A 2-byte opcode is followed by the 2-byte flag, giving 2 + 2 + 2 + 1 = 7 bytes.
		int message_id = 61249;
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] value = new byte[2];
		ByteArrayUtil.writeInt(flag, value, 0, value.length, true);
		action.rawParameters.put(FLAG_PARAM, value);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/*
	 * ExtensionModelApi
	 */
	protected static MeshAction ExtensionModelApiNotifyConflict(String providerCode, int proposedHandle, int reason) {
		// Conflict notifications go to device 0 rather than to a caller-chosen destination. They
		// identify the provider by the last bytes of a hash of providerCode, not by the code
		// itself.
		if (providerCode == null) {
			throw new IllegalArgumentException("providerCode can't be null.");
		}

		if (proposedHandle < 0 || proposedHandle > 0xffff) {
			throw new IllegalArgumentException("proposedOpcode value must be between 0 and 0xFFFF");
		}

		// The reason must fit in one unsigned byte, so the mask applied further down does not
		// change its value.
		if (reason < 0 || reason > 0xff) {
			throw new IllegalArgumentException("Reason value must be between 0 and 0xFF");
		}

		MeshAction action = new MeshAction("ExtensionModelApi.sendMessage", 0, (byte) 0, null);
		// When Crypto.sha256 returns null, the method returns null instead of throwing, so callers
		// must check the result.
		byte[] server_hash = Crypto.sha256(providerCode);

		if (server_hash != null) {
			int message_id = 61201;
			byte[] opcode = new byte[2];
			ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
			action.rawParameters.put(OPCODE_PARAM, opcode);

			// Last six bytes of the provider code hash
			byte[] hash = new byte[6];
			// Copies the last six bytes of the hash; for a 32-byte SHA-256 digest the copy starts
			// at offset 26 and covers indices 26 to 31.
			ByteArrayUtil.copyBytes(server_hash, server_hash.length - hash.length, hash, 0, hash.length, true);
			action.rawParameters.put("hash", hash);

			byte[] param = new byte[2];
			ByteArrayUtil.writeInt(proposedHandle, param, 0, param.length, true);
			action.rawParameters.put(PROPOSED_OPCODE_PARAM, param);

			param = new byte[]{(byte) (reason & 0xff)};
			action.rawParameters.put(REASON, param);

			// The payload is deviceID(2) + opcode(2) + hash(6) + proposedOpcode(2) + reason(1) =
			// 13 bytes, with no transaction id.
			return action;
		}
		return null;
	}

	/**
	 * Requests a range of extension opcodes for the hashed provider code. requiredRangeSize goes
	 * into the 2-byte proposedOpcode field and proposedBase into the 1-byte range field, whatever
	 * the key names suggest.
	 */
	protected static MeshAction ExtensionModelApiRequestExtension(String providerCode, int requiredRangeSize, int proposedBase) {
		if (providerCode == null) {
			throw new IllegalArgumentException("providerCode value can't be null.");
		}

		if (requiredRangeSize < 0 || requiredRangeSize > 0xffff) {
			throw new IllegalArgumentException("proposedOpcode value must be between 0 and 0xFFFF");
		}

		// proposedBase is limited to 0 to 127, so it fits in the one-byte field with its top bit
		// clear.
		if (proposedBase < 0 || proposedBase > 0x7f) {
			throw new IllegalArgumentException("range value must be between 0 and 127");
		}

		MeshAction action = new MeshAction("ExtensionModelApi.requestExtension", 0, (byte) 0, null);
		byte[] server_hash = Crypto.sha256(providerCode);

		if (server_hash != null) {
			int message_id = 61200;
			byte[] opcode = new byte[2];
			ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
			action.rawParameters.put(OPCODE_PARAM, opcode);

			// Last six bytes of the provider code hash
			byte[] hash = new byte[6];
			ByteArrayUtil.copyBytes(server_hash, server_hash.length - hash.length, hash, 0, hash.length, true);
			action.rawParameters.put("hash", hash);

			byte[] param = new byte[2];
			ByteArrayUtil.writeInt(requiredRangeSize, param, 0, param.length, true);
			action.rawParameters.put(PROPOSED_OPCODE_PARAM, param);

			param = new byte[]{(byte) (proposedBase & 0xff)};
			action.rawParameters.put(RANGE_PARAM, param);

			return action;
		}
		// Returned only when hashing gives null; the partly built action is dropped.
		return null;
	}

	/**
	 * Sends a raw extension message. messageCode becomes the 2-byte deviceID field through the
	 * constructor, so it must be 0 to 65535. The opcode must fit in one byte and the message holds
	 * at most 10 bytes, so the payload is at most 2 + 1 + 10 = 13 bytes, with no transaction id
	 * and restSupported left false.
	 */
	protected static MeshAction ExtensionModelApiSendMessage(int messageCode, int opcode, byte[] message) {
		if (message == null) {
			throw new IllegalArgumentException("data can't be null.");
		}

		if (message.length > 10) {
			throw new IllegalArgumentException("data length must be lower than 10");
		}

		if (opcode < 0 || opcode > 0xff) {
			throw new IllegalArgumentException("Opcode must be between 0x00 and 0xFF");
		}

		MeshAction action = new MeshAction("ExtensionModelApi.sendMessage", messageCode, (byte) 0, null);

		byte[] payload = new byte[1];
		// The opcode is already limited to 0 to 255, so the 0xffff mask leaves it unchanged before
		// it is written into the 1-byte field.
		ByteArrayUtil.writeInt(opcode & 0xffff, payload, 0, payload.length, false);
		action.rawParameters.put(OPCODE_PARAM, payload);
		// The literal "data" equals DATA_PARAM, so this field has the same name as the payload of
		// DataModelApiSendData.
		action.rawParameters.put("data", message);

        return action;
    }

    /*
     * FirmwareModelApi messages
     */
    protected static MeshAction FirmwareModelApiGetVersionInfo(int destination) {

        MeshAction action = new MeshAction("FirmwareModelApi.getVersion", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 120;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /**
     * Like the diagnostic and large-object builders, this one marks the action as not supported by
     * REST.
     */
    protected static MeshAction FirmwareModelApiSetUpdateRequired(int destination) {
        MeshAction action = new MeshAction("FirmwareModelApi.updateRequired", destination, (byte) 0, null);
        action.restSupported = false;

        int message_id = 122;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

	/*
	 * GroupModel messages
	 */
	protected static MeshAction GroupModelApiGetModelGroupId(int destination, int model_id, int group_index) {

		// Writes the model, then the group index, one byte each, giving 2 + 1 + 1 + 1 + 1 = 6
		// bytes.
		MeshAction action = new MeshAction("GroupModelApi.getModelGroupid", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 16;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[1];
		ByteArrayUtil.writeInt(model_id, param, 0, param.length, true);
		action.rawParameters.put(MODEL, param);

		param = new byte[1];
		ByteArrayUtil.writeInt(group_index, param, 0, param.length, true);
		action.rawParameters.put(GROUP_INDEX, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	protected static MeshAction GroupModelApiGetNumberOfModelGroupIds(int destination, int model_id) {

		MeshAction action = new MeshAction("GroupModelApi.getNumberOfModelGroupids", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 13;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[1];
		ByteArrayUtil.writeInt(model_id, param, 0, param.length, true);
		action.rawParameters.put(MODEL, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * Writes model, group index and instance as one byte each and the group id as two bytes, in
	 * that order, then the transaction id: 2 + 1 + 5 + 1 = 9 bytes.
	 */
	protected static MeshAction GroupModelApiSetModelGroupId(int destination, int model_id, int group_index, int instance, int group_id) {

		MeshAction action = new MeshAction("GroupModelApi.setModelGroupid", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 15;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[1];
		ByteArrayUtil.writeInt(model_id, param, 0, param.length, true);
		action.rawParameters.put(MODEL, param);

		param = new byte[1];
		ByteArrayUtil.writeInt(group_index, param, 0, param.length, true);
		action.rawParameters.put(GROUP_INDEX, param);

		param = new byte[1];
		ByteArrayUtil.writeInt(instance, param, 0, param.length, true);
		action.rawParameters.put(INSTANCE, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(group_id, param, 0, param.length, true);
		action.rawParameters.put(GROUP_ID, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/*
	 * LargeObjectTransferModel messages.
	 */
	protected static MeshAction LargeObjectTransferModelApiAnnounce(int destination, int device_id, int object_id, int object_length, int changes, int transfer_flags) {

		// The stored keys do not follow the parameter names. device_id goes under "companyCode",
		// object_id under "typeEncoding", object_length under "lotSize" (1 byte), changes under
		// "objectVersion" (3 bytes) and transfer_flags under "targetDestination". No transaction
		// id is added, so the payload is 2 + 1 + 2 + 2 + 1 + 3 + 2 = 13 bytes.
		MeshAction action = new MeshAction("LargeObjectTransferModelApi.announce", destination, (byte) 0, null);
		action.restSupported = false;

		int message_id = 26;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[2];
		ByteArrayUtil.writeInt(device_id, param, 0, param.length, true);
		action.rawParameters.put("companyCode", param);

		param = new byte[2];
		ByteArrayUtil.writeInt(object_id, param, 0, param.length, true);
		action.rawParameters.put("typeEncoding", param);

		param = new byte[1];
		ByteArrayUtil.writeInt(object_length, param, 0, param.length, true);
		action.rawParameters.put("lotSize", param);

		// Three bytes give 24 bits, so this field has room for values up to 0xFFFFFF.
		param = new byte[3];
		ByteArrayUtil.writeInt(changes, param, 0, param.length, true);
		action.rawParameters.put("objectVersion", param);

		param = new byte[2];
		ByteArrayUtil.writeInt(transfer_flags, param, 0, param.length, true);
		action.rawParameters.put("targetDestination", param);
		return action;
	}

	/*
	 * LightModel messages
	 */
	protected static MeshAction LightModelApiGetState(int destination) {

		MeshAction action = new MeshAction("LightModelApi.getState", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 35335;
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	protected static MeshAction LightModelApiGetWhite(int destination) {

		MeshAction action = new MeshAction("LightModelApi.getWhite", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 35340;
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * Set color temperature rest api light model message
	 * @param destination The device address for the mesh destination
	 * @param color_temperature The requested color temperature
	 * @param duration The duration to transition to the requested color temperature
	 * @return the action
	 */
	protected static MeshAction LightModelApiSetColorTemperature(int destination, int color_temperature, int duration) {

		// Color temperature and transition duration take 2 bytes each. The duration uses the
		// "duration" key that the attention and white-level messages also use. The payload is 2 +
		// 2 + 4 + 1 = 9 bytes.
		MeshAction action = new MeshAction("LightModelApi.setColorTemp", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 35334;
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);
		
		byte[] param = new byte[2];
		ByteArrayUtil.writeInt(color_temperature, param, 0, param.length, true);
		action.rawParameters.put(COLOR_TEMPERATURE_PARAM, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(duration, param, 0, param.length, true);
		action.rawParameters.put(DURATION_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	protected static MeshAction LightModelApiSetLevel(int destination, int level, boolean acknowledge) {

		MeshAction action = new MeshAction("LightModelApi.setLevel", destination, (byte) 0, null);
		action.restSupported = true;

		// The acknowledged form uses 35329 and the unacknowledged form 35328. setPowerLevel,
		// setRgb and the power set and toggle builders follow the same rule: the acknowledged
		// opcode is the unacknowledged one plus one.
		int message_id = 35329;
		if (!acknowledge) {
			message_id = 35328;
		}
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[1];
		ByteArrayUtil.writeInt(level, param, 0, param.length, true);
		action.rawParameters.put(LEVEL_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * Six fields follow the opcode: the power state ordinal (1 byte), the level (1 byte), then the
	 * level, sustain and fade durations at 2 bytes each. The payload is 2 + 2 + 1 + 1 + 2 + 2 + 2
	 * + 1 = 13 bytes.
	 */
	protected static MeshAction LightModelApiSetPowerLevel(int destination, PowerState power_state, int level, int duration, int sustain_duration, int fade_duration, boolean acknowledge) {

		MeshAction action = new MeshAction("LightModelApi.setPowerLevel", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 35333;
		if (!acknowledge) {
			message_id = 35332;
		}
		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);
		
		byte[] param = new byte[1];
		// PowerState is sent as its ordinal, so the order of its constants sets the byte value.
		ByteArrayUtil.writeInt(power_state.ordinal(), param, 0, param.length, true);
		action.rawParameters.put(POWER_STATE_PARAM, param);
		
		param = new byte[1];
		ByteArrayUtil.writeInt(level, param, 0, param.length, true);
		action.rawParameters.put(LEVEL_PARAM, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(duration, param, 0, param.length, true);
		action.rawParameters.put("levelDuration", param);
		
		param = new byte[2];
		ByteArrayUtil.writeInt(sustain_duration, param, 0, param.length, true);
		action.rawParameters.put(SUSTAIN_DURATION_PARAM, param);
		
		param = new byte[2];
		ByteArrayUtil.writeInt(fade_duration, param, 0, param.length, true);
		action.rawParameters.put(FADE_DURATION_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * Splits an ARGB int into four 1-byte channel fields and stores alpha under "Level". Example:
	 * 0x80FF4020 gives Level 128, Red 255, Green 64 and Blue 32, followed by a 2-byte
	 * ColorDuration. The payload is 2 + 2 + 4 + 2 + 1 = 11 bytes.
	 */
	protected static MeshAction LightModelApiSetRgb(int destination, int argbColor, int duration, boolean acknowledge) {

		// Checks the duration against 0 to 65535 so that it fits the 2-byte ColorDuration field; a
		// value such as 70000 throws before any action is created.
		if (duration < 0 || duration > 0xffff) {
			throw new IllegalArgumentException("colorDuration field range is 0 to 65535");
		}
		
		MeshAction action = new MeshAction("LightModelApi.setRgb", destination, (byte) 0, null);
		action.restSupported = true;
		
		// Color.alpha, red, green and blue each return 0 to 255, so every channel fits its
		// one-byte field.
		int alpha = Color.alpha(argbColor);
		int red = Color.red(argbColor);
		int green = Color.green(argbColor);
		int blue = Color.blue(argbColor);

		int message_id = 35331;
		if (!acknowledge) {
			message_id = 35330;
		}

		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[1];
		ByteArrayUtil.writeInt(alpha, param, 0, param.length, true);
		action.rawParameters.put("Level", param);

		param = new byte[1];
		ByteArrayUtil.writeInt(red, param, 0, param.length, true);
		action.rawParameters.put("Red", param);

		param = new byte[1];
		ByteArrayUtil.writeInt(green, param, 0, param.length, true);
		action.rawParameters.put("Green", param);

		param = new byte[1];
		ByteArrayUtil.writeInt(blue, param, 0, param.length, true);
		action.rawParameters.put("Blue", param);

		param = new byte[2];
		ByteArrayUtil.writeInt(duration, param, 0, param.length, true);
		action.rawParameters.put(COLOR_DURATION_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}
	
	protected static MeshAction LightModelApiSetWhite(int destination, int level, int duration, boolean acknowledge) {

		MeshAction action = new MeshAction("LightModelApi.setWhite", destination, (byte) 0, null);
		action.restSupported = true;
		
		// Here acknowledge true selects 35338 and false selects 35339, the reverse of the pattern
		// used by setLevel and setRgb.
		int message_id = 35338;
		if (acknowledge == false) {
			message_id = 35339;
		}

		byte[] opcode = new byte[2];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[1];
		ByteArrayUtil.writeInt(level, param, 0, param.length, true);
		action.rawParameters.put(LEVEL_PARAM, param);

		param = new byte[2];
		ByteArrayUtil.writeInt(duration, param, 0, param.length, true);
		action.rawParameters.put(DURATION_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}

    /*
     * PingModel messages
     */
    protected static MeshAction PingModelApiRequest(int destination, byte[] arbitraryData, int rspTtl) {

        // Ping carries the caller's bytes unchanged, then a 1-byte response TTL, with no
        // transaction id. Since 2 + 2 + n + 1 bytes must fit the 18-byte buffer in serialize(),
        // arbitraryData can be at most 13 bytes long.
        MeshAction action = new MeshAction("PingModelApi.request", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 33280;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        // put stores the array itself, so if the caller changes it later, this action's payload
        // changes too.
        action.rawParameters.put(ARBITRARY_DATA_PARAM, arbitraryData);

        byte[] param = new byte[1];
        ByteArrayUtil.writeInt(rspTtl, param, 0, param.length, true);
        action.rawParameters.put(RSP_TTL_PARAM, param);

        return action;
    }

    /*
     * PowerModel messages
     */
    protected static MeshAction PowerModelApiGetState(int destination) {

        MeshAction action = new MeshAction("PowerModelApi.getState", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 35076;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    protected static MeshAction PowerModelApiSetState(int destination, PowerState state, boolean acknowledge) {

        MeshAction action = new MeshAction("PowerModelApi.setState", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = acknowledge ? 35073 : 35072;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        ByteArrayUtil.writeInt(state.ordinal(), param, 0, param.length, true);
        action.rawParameters.put(STATE_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /**
     * Toggle has no state field, only the opcode and transaction id: 2 + 2 + 1 = 5 bytes.
     */
    protected static MeshAction PowerModelApiToggleState(int destination, boolean acknowledge) {

        MeshAction action = new MeshAction("PowerModelApi.toggleState", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = acknowledge ? 35075 : 35074;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

	/*
	 * SensorModel messages
	 */
	
	protected static MeshAction SensorModelApiGetState(int destination, SensorType sensor_type) {
		
		MeshAction action = new MeshAction("SensorModelApi.getState", destination, (byte) 0, null);
		action.restSupported = true;
		
		int message_id = 35;
		byte [] opcode  = new byte[1];
		ByteArrayUtil.writeInt(message_id , opcode , 0 , opcode .length,false);
		action.rawParameters.put(OPCODE_PARAM, opcode );
		
		byte [] param = new byte[2];
		ByteArrayUtil.writeInt(sensor_type.ordinal(),param,0,param.length,true);
		// The type goes under the literal key "type" rather than SENSOR_TYPE_PARAM, so
		// getParameters reports it as "type".
		action.rawParameters.put("type", param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}
	
	protected static MeshAction SensorModelApiGetTypes(int destination, SensorType first_sensor_type) {
		
		MeshAction action = new MeshAction("SensorModelApi.getTypes", destination, (byte) 0, null);
		action.restSupported = true;
		
		int message_id = 32;
		byte [] opcode  = new byte[1];
		ByteArrayUtil.writeInt(message_id , opcode , 0 , opcode .length,false);
		action.rawParameters.put(OPCODE_PARAM, opcode );
		
		byte [] param = new byte[2];
		ByteArrayUtil.writeInt(first_sensor_type.ordinal(),param,0,param.length,true);
		action.rawParameters.put(FIRST_TYPE_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}

	/**
	 * Reads one or two sensor values. When type2 is null no sensorType2 field is added and the
	 * payload is 2 + 1 + 2 + 1 = 6 bytes; with a second type it grows to 8 bytes.
	 */
	protected static MeshAction SensorModelApiGetValue(int destination, SensorType type1, SensorType type2) {
		
		if (type1 == null) { throw new IllegalArgumentException("type1 cannot be null."); }
		
		// UNKNOWN is refused for either type, while a null type2 passes and simply leaves out the
		// second field.
		if (type1 == SensorType.UNKNOWN || (type2 != null && type2 == SensorType.UNKNOWN)) { 
			throw new IllegalArgumentException("Invalid sensor type.");
		}
		
		MeshAction action = new MeshAction("SensorModelApi.readValue", destination, (byte) 0, null);
		action.restSupported = true;
		
		int message_id = 39;
		byte [] op_code  = new byte[1];
		ByteArrayUtil.writeInt(message_id , op_code , 0 , op_code .length,false);
		action.rawParameters.put(OPCODE_PARAM, op_code );
		
		byte [] param = new byte[2];
		ByteArrayUtil.writeInt(type1.ordinal(), param, 0, param .length,true);
		action.rawParameters.put(SENSOR_TYPE_PARAM, param);
		
		if (type2 != null) {	
			param = new byte[2];	
			ByteArrayUtil.writeInt(type2.ordinal(),param,0,param.length,true);
			action.rawParameters.put(SENSOR_TYPE2_PARAM, param);
		}

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}
	
	/**
	 * The 1-byte repeat interval follows the 2-byte sensor type, giving 2 + 1 + 2 + 1 + 1 = 7
	 * bytes.
	 */
	protected static MeshAction SensorModelApiSetState(int destination, SensorType type, int repeat_interval) {
		
		if (type == null) {
			throw new IllegalArgumentException("sensorType can't be null");
		}
		
		MeshAction action = new MeshAction("SensorModelApi.setState", destination, (byte) 0, null);
		action.restSupported = true;
		
		int message_id = 34;
		byte [] op_code  = new byte[1];
		ByteArrayUtil.writeInt( message_id , op_code , 0 , op_code .length,false);
		action.rawParameters.put(OPCODE_PARAM, op_code );
		
		byte [] param = new byte[2];
		ByteArrayUtil.writeInt(type.ordinal(),param,0,param.length,true);
		action.rawParameters.put(SENSOR_TYPE_PARAM, param);
		
		param = new byte[1];
		ByteArrayUtil.writeInt(repeat_interval, param, 0, param .length,true);
		action.rawParameters.put(REPEAT_INTERVAL_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}
	
	/**
	 * Writes one or two SensorValue fields, each made of its encoded type followed by its encoded
	 * value, and sensor2 is optional. Both fields, together with deviceID, opcode and tid, must
	 * fit the 18-byte buffer in serialize().
	 */
	protected static MeshAction SensorModelApiSetValue(int destination, SensorValue sensor1, SensorValue sensor2, boolean acknowledge) {
		
		if (sensor1 == null) { throw new IllegalArgumentException("sensor1 cannot be null."); }
		if (sensor1.getType() == SensorType.UNKNOWN) { 
			throw new IllegalArgumentException("Invalid sensor1 type.");
		}

		MeshAction action = new MeshAction("SensorModelApi.writeValue", destination, (byte) 0, null);
		action.restSupported = true;
		
		// Here acknowledge true gives 37 and false gives 38, so the acknowledged form has the
		// lower number, the opposite of the actuator setValue pair 51 and 50.
		int message_id = acknowledge ? 37 : 38;
		byte [] op_code = new byte[1];
		ByteArrayUtil.writeInt(message_id , op_code , 0 , op_code .length , false);
		action.rawParameters.put(OPCODE_PARAM, op_code);
		
		byte [] sensor1_type = sensor1.getEncodedType();
		byte [] sensor_value = sensor1.getEncodedValue();
		byte [] sv_payload = new byte[sensor1_type.length + sensor_value.length];
		ByteArrayUtil.copyBytes(sensor1_type,0, sv_payload, 0,  sensor1_type.length, false);
		ByteArrayUtil.copyBytes(sensor_value,0, sv_payload, sensor1_type.length,  sensor_value.length, false);
		action.rawParameters.put(SENSOR_VALUE_1_PARAM, sv_payload);
		
		if (sensor2 != null) {
			byte [] sensor2_type = sensor2.getEncodedType();
			byte [] sensor_value2 = sensor2.getEncodedValue();
			byte [] sv_payload2 = new byte[sensor2_type.length + sensor_value2.length];
			
			ByteArrayUtil.copyBytes(sensor2_type,0, sv_payload2, 0,  sensor2_type.length, false);
			ByteArrayUtil.copyBytes(sensor_value2,0, sv_payload2, sensor2_type.length,  sensor_value2.length, false);
			action.rawParameters.put(SENSOR_VALUE_2_PARAM, sv_payload2);
		}

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });
		
		return action;
	}
	
	/*
	 * TimeModel messages
	 */
	protected static MeshAction TimeModelApiGetState(int destination) {

		MeshAction action = new MeshAction("TimeModelApi.getState", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 118;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/**
	 * The 2-byte interval makes a 2 + 1 + 2 + 1 = 6-byte payload.
	 */
	protected static MeshAction TimeModelApiSetState(int destination, int time_interval) {

		MeshAction action = new MeshAction("TimeModelApi.setState", destination, (byte) 0, null);
		action.restSupported = true;

		int message_id = 117;
		byte[] opcode = new byte[1];
		ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
		action.rawParameters.put(OPCODE_PARAM, opcode);

		byte[] param = new byte[2];
		ByteArrayUtil.writeInt(time_interval, param, 0, param.length, true);
		action.rawParameters.put(TIME_INTERVAL_PARAM, param);

		action.rawParameters.put(TID_PARAM, new byte[] { 0 });

		return action;
	}

	/*
	 * TrackerModelApi messages
	 */
    protected static MeshAction TrackerModelApiClearCache(int destination) {

        MeshAction action = new MeshAction("TrackerModelApi.clearCache", destination, (byte) 0, null);
        action.restSupported = true;

        // Clearing the cache sends only deviceID and the 1-byte opcode, a 3-byte payload with no
        // transaction id.
        int message_id = 71;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        return action;
    }

    protected static MeshAction TrackerModelApiFind(int destination, int device_id_to_find) {

        MeshAction action = new MeshAction("TrackerModelApi.find", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 68;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[2];
        ByteArrayUtil.writeInt(device_id_to_find, param, 0, param.length, true);
        action.rawParameters.put(DEVICE_ID_TO_FIND_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /*
     * TuningModel messages
     */
    protected static MeshAction TuningModelApiGetStats(int destination, int part) {

        // Only negative values are rejected.
        if (part < 0) {
            throw new IllegalArgumentException("part cannot be negative.");
        }

        MeshAction action = new MeshAction("TuningModelApi.getStats", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 61186;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        // part is written into 4 bytes with the final flag false, as the opcodes are, unlike the
        // other parameter fields. No transaction id follows, so the payload is 2 + 2 + 4 = 8
        // bytes.
        byte[] param = new byte[4];
        ByteArrayUtil.writeInt(part, param, 0, param.length, false);
        action.rawParameters.put(PART_PARAM, param);

        return action;
    }

    /**
     * Seven 1-byte fields follow the 2-byte opcode, in parameter order, the last being ack_request
     * as 0 or 1. The payload is 2 + 2 + 7 + 1 = 12 bytes.
     */
    protected static MeshAction TuningModelApiSetConfig(int destination,
                                                        int high_traffic_numerator,
                                                        int norm_traffic_numerator,
                                                        int denominator,
                                                        int norm_goal,
                                                        int high_goal,
                                                        int scan_duty_cycle,
                                                        boolean ack_request) {

        MeshAction action = new MeshAction("TuningModelApi.setConfig", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 61189;
        byte[] opcode = new byte[2];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] value = new byte[1];
        ByteArrayUtil.writeInt(high_traffic_numerator, value, 0, value.length, true);
        action.rawParameters.put(NUMERATOR_HIGH_TRAFFIC_NEIGH_RATIO_PARAM, value);

        value = new byte[1];
        ByteArrayUtil.writeInt(norm_traffic_numerator, value, 0, value.length, true);
        action.rawParameters.put(NUMERATOR_NORMAL_TRAFFIC_NEIGH_RATIO_PARAM, value);

        value = new byte[1];
        ByteArrayUtil.writeInt(denominator, value, 0, value.length, true);
        action.rawParameters.put(DENOMINATOR_TRAFFIC_NEIGH_RATIO_PARAM, value);

        value = new byte[1];
        ByteArrayUtil.writeInt(norm_goal, value, 0, value.length, true);
        action.rawParameters.put(NORMAL_GOAL_VALUE_PARAM, value);

        value = new byte[1];
        ByteArrayUtil.writeInt(high_goal, value, 0, value.length, true);
        action.rawParameters.put(HIGH_GOAL_VALUE_PARAM, value);

        value = new byte[1];
        ByteArrayUtil.writeInt(scan_duty_cycle, value, 0, value.length, true);
        action.rawParameters.put(CURRENT_SCAN_DUTY_CYCLE_PARAM, value);

        value = new byte[1];
        ByteArrayUtil.writeInt(booleanToInt(ack_request), value, 0, value.length, true);
        action.rawParameters.put(ACK_REQUEST_PARAM, value);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /*
     * WatchdogModel messages
     */
    protected static MeshAction WatchdogModelApiSetInterval(int destination, int interval, int active_after_time) {

        // Interval and active-after time take 2 bytes each. The "interval" key is the same one
        // AssetModelApiSetState uses. The payload is 2 + 1 + 4 + 1 = 8 bytes.
        MeshAction action = new MeshAction("WatchdogModelApi.setInterval", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 1;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[2];
        ByteArrayUtil.writeInt(interval, param, 0, param.length, true);
        action.rawParameters.put(INTERVAL_PARAM, param);

        param = new byte[2];
        ByteArrayUtil.writeInt(active_after_time, param, 0, param.length, true);
        action.rawParameters.put(ACTIVE_AFTER_TIME_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /*
     * BeaconModel messages
     */
    protected static MeshAction BeaconModelApiGetBeaconPayload(int destination, BeaconType beaconType) {

        // The beacon type ordinal goes under the literal key "payloadType" and no transaction id
        // is added, giving 2 + 1 + 1 = 4 bytes.
        MeshAction action = new MeshAction("BeaconModelApi.getPayload", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 104;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        ByteArrayUtil.writeInt(beaconType.ordinal(), param, 0, param.length, true);
        action.rawParameters.put("payloadType", param);

        return action;
    }

    protected static MeshAction BeaconModelApiGetBeaconTypes(int destination) {

        MeshAction action = new MeshAction("BeaconModelApi.getTypes", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 100;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    protected static MeshAction BeaconModelApiGetStatus(int destination, BeaconType beaconType) {

        if (beaconType == null) {
            throw new IllegalArgumentException("type cannot be null.");
        }

        MeshAction action = new MeshAction("BeaconModelApi.getBeaconStatus", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 98;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        // BeaconType is sent as its ordinal, so the order in which it declares its constants sets
        // the byte value.
        ByteArrayUtil.writeInt(beaconType.ordinal(), param, 0, param.length, true);
        action.rawParameters.put(BEACON_TYPE_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /**
     * Sets beacon timing and power in five fields: type (1 byte), beacon interval (1), mesh
     * interval (2), mesh time (1) and tx power (1). The payload is 2 + 1 + 6 + 1 = 10 bytes.
     */
    protected static MeshAction BeaconModelApiSetStatus(int destination, BeaconType beaconType, int beaconInterval, int meshInterval, int meshTime, int txPower) {

        // The beacon interval is accepted from 0 to 100 (0x64), both ends included.
        if (beaconInterval < 0x00 || beaconInterval > 0x64) {
            throw new IllegalArgumentException(String.format("Beacon interval must be in range of 0x%4x and 0x%4x centiseconds.", 0x00, 0x64));
        }

        // txPower is signed and may be -127 to 127, both ends included; -128 is refused even
        // though it would fit in a byte.
        if (txPower < -127 || txPower > 127) {
            throw new IllegalArgumentException(String.format("Beacon TX Power must be in range of 0x%4x and 0x%4x dbM.", -127, 127));
        }

        MeshAction action = new MeshAction("BeaconModelApi.setStatus", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 96;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] param = new byte[1];
        ByteArrayUtil.writeInt(beaconType.ordinal(), param, 0, param.length, true);
        action.rawParameters.put(BEACON_TYPE_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(beaconInterval, param, 0, param.length, true);
        action.rawParameters.put(BEACON_INTERVAL_PARAM, param);

        param = new byte[2];
        ByteArrayUtil.writeInt(meshInterval, param, 0, param.length, true);
        action.rawParameters.put(MESH_INTERVAL_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(meshTime, param, 0, param.length, true);
        action.rawParameters.put(MESH_TIME_PARAM, param);

        param = new byte[1];
        ByteArrayUtil.writeInt(txPower, param, 0, param.length, true);
        action.rawParameters.put(TX_POWER_BEACON_PARAM, param);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /*
     * BeaconProxyModel messages
     */
    protected static MeshAction BeaconProxyModelApiAddProxy(int destination, boolean proxy0, boolean proxy1, int[] deviceAddresses) {

        // Between 1 and 6 addresses are accepted, so the message fits the 18-byte limit of
        // serialize(). The count sits in the low bits of one byte, and
        // the top two bits are kept for flags.
        if (deviceAddresses.length < 1 || deviceAddresses.length > 6) {
            throw new IllegalArgumentException(String.format("Device Addresses array is out of range 0x%4x and 0x%4x.", 1, 6));
        }

        MeshAction action = new MeshAction("BeaconProxyModelApi.add", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 105;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] numDevices = new byte[1];
        // Example: 3 addresses with only proxy0 give 0x03 | 0x40 = 0x43; with both flags set the
        // byte is 0xC3.
        numDevices[0] = (byte) deviceAddresses.length;
        if(proxy0) numDevices[0] |= (0b01 << 6);
        if(proxy1) numDevices[0] |= (0b10 << 6);
        action.rawParameters.put(NUM_DEVICES_PARAM, numDevices);

        // Each address takes 2 bytes, in the same order as the array. With 6 addresses this field
        // is 12 bytes, so together with the other fields it stays within the 18-byte
        // limit of serialize().
        byte[] params = new byte[2 * deviceAddresses.length];
        int offset = 0;
        for(int address: deviceAddresses) {
            // Address i is written at offset 2 * i, so the third address goes into bytes 4 and 5.
            ByteArrayUtil.writeInt(address, params, offset, 2, true);
            offset +=2;
        }
        action.rawParameters.put(DEVICE_ADDRESSES_PARAM, params);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    protected static MeshAction BeaconProxyModelApiGetProxyDevices(int destination) {

        MeshAction action = new MeshAction("BeaconProxyModelApi.getDevices", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 110;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

    /**
     * At most 6 addresses are accepted, so the message fits the 18-byte limit of serialize().
     * Here proxy1 sets bit 6 of the count byte.
     */
    protected static MeshAction BeaconProxyModelApiRemoveProxy(int destination, boolean proxy1, int[] deviceAddresses) {

        // Only the upper bound is checked, so an empty array is accepted and gives a count of zero
        // and an empty address field.
        if (deviceAddresses.length > 6) {
            throw new IllegalArgumentException(String.format("Device Addresses array is out of range 0x%4x and 0x%4x.", 0, 6));
        }

        MeshAction action = new MeshAction("BeaconProxyModelApi.remove", destination, (byte) 0, null);
        action.restSupported = true;

        int message_id = 106;
        byte[] opcode = new byte[1];
        ByteArrayUtil.writeInt(message_id, opcode, 0, opcode.length, false);
        action.rawParameters.put(OPCODE_PARAM, opcode);

        byte[] numDevices = new byte[1];
        numDevices[0] = (byte) deviceAddresses.length;
        // Example: 2 addresses with proxy1 give 0x02 | 0x40 = 0x42.
        if(proxy1) numDevices[0] |= (0b01 << 6);
        action.rawParameters.put(NUM_DEVICES_PARAM, numDevices);

        byte[] params = new byte[2 * deviceAddresses.length];
        int offset = 0;
        for(int address: deviceAddresses) {
            ByteArrayUtil.writeInt(address, params, offset, 2, true);
            offset +=2;
        }
        action.rawParameters.put(DEVICE_ADDRESSES_PARAM, params);

        Integer array[] = new Integer[deviceAddresses.length];
        for (int i = 0; i < deviceAddresses.length; ++i) { array[i] = deviceAddresses[i]; }

        action.rawParameters.put(TID_PARAM, new byte[] { 0 });

        return action;
    }

	/*
	 * Helper methods
	 */
    private static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

	/**
	 * Joins all field values in map insertion order: deviceID, opcode, then the builder's fields,
	 * with tid last where a builder added it. Values are first packed into an 18-byte scratch
	 * buffer, so their total length must not exceed 18, and are then copied into an array of
	 * exactly the used length. Example for LightModelApiSetLevel: 2 + 2 + 1 + 1 = 6 bytes.
	 */
	byte[] serialize() {
		byte[] unorderedParams = new byte[18];
		int messageLength = 0;
		for (Map.Entry<String, byte[]> entry : rawParameters.entrySet()) {
			byte[] e = entry.getValue();
			ByteArrayUtil.copyBytes(e, 0, unorderedParams, messageLength, e.length, false);
			messageLength += e.length;
		}
		// Cutting the result to messageLength means no leftover zero bytes from the scratch buffer
		// are returned.
		byte[] orderedParams = new byte[messageLength];
		ByteArrayUtil.copyBytes(unorderedParams, 0, orderedParams, 0, orderedParams.length, false);
		return orderedParams;
	}

	/**
	 * A new name goes to the end of the payload; an existing name has its value replaced in place
	 * without moving. No range is recorded.
	 */
	public void addParameter(String name, byte[] value) {
		rawParameters.put(name, value);
	}
	
	/**
	 * Works like the two-argument form but also records a min/max pair, which getParameters passes
	 * to ActionParameter. A later two-argument put with the same name keeps the earlier range.
	 */
	public void addParameter(String name, byte[] value, int min, int max) {
		rawParameters.put(name, value);
		parameterRanges.put(name, new Pair<Integer, Integer>(min, max));
	}

	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Builds a new map on each call, so adding or removing entries in it does not change the
	 * action. The result is a HashMap, so the order of its entries does not follow the wire order.
	 */
	public HashMap<String, ActionParameter> getParameters() {
		HashMap<String, ActionParameter> actionParameters = new HashMap<String, ActionParameter>();
		for (Map.Entry<String, byte[]> entry : rawParameters.entrySet()) {
			String key = entry.getKey();
			byte[] value = entry.getValue();

			// Leaves out opcode and tid so that callers see only the other fields, including
			// deviceID.
			if (key.equals(OPCODE_PARAM) || key.equals(TID_PARAM)) {
				continue;
			}

            // Sensor value fields combine type and value bytes, and they get the true flag instead
            // of a range or false.
            if ( key.equals(SENSOR_VALUE_1_PARAM) || key.equals(SENSOR_VALUE_2_PARAM) ) {
                actionParameters.put(key, new ActionParameter(value, true));
            }  else {

                // Ranges come only from the four-argument addParameter; the builders record none,
                // so their fields go through the final else branch.
                if (parameterRanges.containsKey(key)) {
                    int minValue = parameterRanges.get(key).first;
                    int maxValue = parameterRanges.get(key).second;
                    actionParameters.put(key, new ActionParameter(value, minValue, maxValue));
                } else {
                    actionParameters.put(key, new ActionParameter(value, false));
                }
            }
		}
		return actionParameters;
	}
	
	/**
	 * Returns null unless setRestModelMessage has been called, since no builder sets this field.
	 */
	protected Object getRestModelMessage() {
		return restModelMessage;
	}
	
	/**
	 * The three ExtensionModelApi builders never set restSupported, and actions read from a Parcel
	 * do not restore it, so all of these return false until setRestModelMessage is called.
	 */
	protected boolean isRestSupported() {
		return restSupported;
	}

	/**
	 * Setting a REST message also marks the action as REST-supported, even if its builder set that
	 * flag to false.
	 */
	public void setRestModelMessage(Object restModelMessage) {
		this.restModelMessage = restModelMessage;
		this.restSupported = true;
	}

	public void writeToParcel(Parcel dest, int flags) {
		
		// keySet and entrySet of the LinkedHashMap iterate in the same order, so keys[i] matches
		// lengths[i] and the i-th slice of params.
		String[] keys = rawParameters.keySet().toArray(new String[0]);
		byte[] params = serialize();
		byte[] lengths = new byte[rawParameters.size()];
		
		int counter = 0;
		for (Map.Entry<String, byte[]> entry : rawParameters.entrySet()) {
			// Each length is narrowed to a byte, which keeps it unchanged only up to 127.
			lengths[counter++] = (byte) entry.getValue().length;
		}
		
		// The write order is keys, payload, lengths, then description, and it must match the read
		// order in MeshAction(Parcel).
		dest.writeStringArray(keys);
		dest.writeByteArray(params);
		dest.writeByteArray(lengths);
		dest.writeString(description);
	}

	/**
	 * The Parcelable contract requires this static field; Android uses it to rebuild actions
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<MeshAction> CREATOR = new Parcelable.Creator<MeshAction>() {

		public MeshAction createFromParcel(Parcel in) {
			return new MeshAction(in);
		}

		// Returns an array of the requested size filled with nulls, as Parcelable.Creator expects.
		public MeshAction[] newArray(int size) {
			return new MeshAction[size];
		}

	};
}
