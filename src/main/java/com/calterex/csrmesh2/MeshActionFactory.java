/*
 * Builds MeshAction objects for the mesh models, with one static factory per model operation. Each
 * factory checks its arguments, fills the matching REST request object, and attaches that request
 * through setRestModelMessage to the action built by the MeshAction factory of the same name.
 * Arguments are range-checked and then converted for the REST side: SDK enums become REST enums by
 * ordinal, byte arrays become sign-extended Integer lists, colours are split into channels, and
 * hashes are turned into digests. The same arguments go unconverted to MeshAction. Most factories
 * call MeshIdChecker.checkId on deviceId before any other check, and the class keeps no fields, so
 * calls share no state.
 */
package com.calterex.csrmesh2;

import android.graphics.Color;
import android.util.Base64;

import com.calterex.internal.mesh_le.ByteArrayUtil;

import java.util.Arrays;

/**
 * Creates mesh actions carrying REST models from the given parameters.
 */
public final class MeshActionFactory {

    /**
     * Builds the actuator get-types request that starts at firstType. The REST FirstTypeEnum
     * constant is picked by position: the SensorType with ordinal n selects
     * FirstTypeEnum.values()[n]. Both enums must therefore list their constants in the same order.
     * If an ordinal runs past the end of the REST enum, the lookup throws
     * ArrayIndexOutOfBoundsException before any MeshAction is created.
     */
    public static MeshAction ActuatorModelApiGetTypes(int deviceId,
            SensorValue.SensorType firstType) {
        MeshIdChecker.checkId(deviceId);
        if (firstType == null) {
            throw new IllegalArgumentException(
                    "firstType cannot be null.");
        }

        if (firstType.ordinal() > SensorValue.SensorType.values().length - 1) {
            throw new IllegalArgumentException("firstType cannot be bigger than " +
                    (SensorValue.SensorType.values().length - 1));
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest();
        // Example of the positional mapping: a SensorType with ordinal 3 becomes the fourth
        // FirstTypeEnum constant, whatever its name is.
        final com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest.FirstTypeEnum restFirstTypeEnum =
                com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest.FirstTypeEnum
                        .values()[firstType.ordinal()];
        restRequest.setFirstType(restFirstTypeEnum);

        // The MeshAction receives the original SDK enum, while the REST request holds the
        // converted one. Both describe the same call in their own type system.
        MeshAction action = MeshAction.ActuatorModelApiGetTypes(deviceId, firstType);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the actuator get-value request for a single type. Unlike the get-types factory, this
     * one refuses the constant at ordinal 0 as well as null, so only constants from ordinal 1
     * onward can be requested.
     */
    public static MeshAction ActuatorModelApiGetValue(int deviceId,
            SensorValue.SensorType type) {
        MeshIdChecker.checkId(deviceId);

        if (type == null) {
            throw new IllegalArgumentException("type can't be null");
        }
        // The ordinal of an enum constant is never negative, so this condition in effect matches
        // only the first constant, whichever one that is.
        if (type.ordinal() <= 0) {
            throw new IllegalArgumentException("type can't be 0 or less");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest();
        // Same positional mapping as the other enum conversions: type ordinal n selects
        // TypeEnum.values()[n].
        final com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest.TypeEnum restTypeEnum =
                com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest.TypeEnum
                        .values()[type.ordinal()];
        restRequest.setType(restTypeEnum);

        MeshAction action = MeshAction.ActuatorModelApiGetValue(deviceId, type);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the actuator set-value request from a SensorValue. The value's type is mapped by
     * ordinal and its encoded bytes are copied into a list. ackRequired is passed only to
     * MeshAction; the REST request has no field for it.
     */
    public static MeshAction ActuatorModelApiSetValue(int deviceId,
            SensorValue value, boolean ackRequired) {
        MeshIdChecker.checkId(deviceId);

        if (value == null) {
            throw new IllegalArgumentException(
                    "Sensor cannot be null.");
        }

        // UNKNOWN is refused here. Every other constant goes on to the ordinal lookup, which still
        // throws if the REST enum is shorter.
        if (value.getType() == SensorValue.SensorType.UNKNOWN) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest();

        final com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest.TypeEnum restTypeEnum =
                com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest.TypeEnum
                        .values()[value.getType().ordinal()];
        restRequest.setType(restTypeEnum);

        // Each byte is widened with sign extension, so 0x7F becomes 127 and 0x80 becomes -128. The
        // REST list therefore holds values in -128..127, not 0..255. An empty encoding gives an
        // empty list.
        byte[] bytes = value.getEncodedValue();
        Integer[] integers = new Integer[bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            integers[i] = (int) bytes[i];
        }
        restRequest.setValue(Arrays.asList(integers));

        MeshAction action = MeshAction.ActuatorModelApiSetValue(deviceId, value, ackRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Parameterless read: the REST request is attached with no fields set, so deviceId is the only
     * thing that tells one call from another.
     */
    public static MeshAction AssetModelApiGetState(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.AssetGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.AssetGetStateRequest();
        MeshAction action = MeshAction.AssetModelApiGetState(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * No range checks are applied to the six asset settings. Each int is copied into a REST field
     * as given, and the same arguments, in declaration order, are passed to MeshAction.
     */
    public static MeshAction AssetModelApiSetState(int deviceId,
            int rssiThreshold, int
            sidesEffects, int toDestinationId, int txPower, int numOfAnnounce, int
            interval) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.AssetSetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.AssetSetStateRequest();
        restRequest.setInterval(rssiThreshold);
        restRequest.setSideEffects(sidesEffects);
        restRequest.setToDestinationId(toDestinationId);
        restRequest.setTxPower(txPower);
        restRequest.setNumAnnounces(numOfAnnounce);
        restRequest.setAnnounceInterval(interval);

        MeshAction action = MeshAction.AssetModelApiSetState(deviceId, rssiThreshold,
                sidesEffects, toDestinationId, txPower, numOfAnnounce, interval);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the attention request. attractAttention becomes an AttractAttentionEnum by index
     * through booleanToInt: false picks values()[0] and true picks values()[1]. Durations above
     * 0xFFFF are refused, so 65535 passes and 65536 throws.
     */
    public static MeshAction AttentionModelApiSetState(int deviceId,
            boolean attractAttention, int duration) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        if (duration > 0xFFFF) {
            throw new IllegalArgumentException("Duration cannot be larger than 65535");
        }
        com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest();

        final com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest.AttractAttentionEnum
                restAttractAttentionEnum = com.calterex.internal.mesh.client.api.model
                .AttentionSetStateRequest.AttractAttentionEnum
                .values()[
                booleanToInt(attractAttention)];
        restRequest.setAttractAttention(restAttractAttentionEnum);
        restRequest.setDuration(duration);

        MeshAction action = MeshAction.AttentionModelApiSetState(deviceId, attractAttention,
                duration);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Parameterless getter of the same shape as the other get-state factories: an empty REST
     * request attached to the MeshAction.
     */
    public static MeshAction BatteryModelApiGetState(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.BatteryGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BatteryGetStateRequest();
        MeshAction action = MeshAction.BatteryModelApiGetState(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * payloadType must be non-null. Its BeaconType ordinal indexes PayloadTypeEnum, so the REST
     * enum must keep the same order as BeaconType; an ordinal past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MeshAction BeaconModelApiGetBeaconPayload(int deviceId,
            BeaconType payloadType) {
        MeshIdChecker.checkId(deviceId);
        if (payloadType == null) {
            throw new IllegalArgumentException(
                    "payloadType cannot be null.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconGetPayloadRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconGetPayloadRequest();
        final com.calterex.internal.mesh.client.api.model.BeaconGetPayloadRequest.PayloadTypeEnum
                restPayloadTypeEnum = com.calterex.internal.mesh.client.api
                .model.BeaconGetPayloadRequest
                .PayloadTypeEnum.values()[payloadType.ordinal()];
        restRequest.setPayloadType(restPayloadTypeEnum);

        MeshAction action = MeshAction.BeaconModelApiGetBeaconPayload(deviceId, payloadType);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction BeaconModelApiGetBeaconTypes(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconGetTypesRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconGetTypesRequest();
        MeshAction action = MeshAction.BeaconModelApiGetBeaconTypes(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the beacon status query. A null type is refused, and the rest of the type is mapped
     * by ordinal into BeaconTypeEnum, as in the other beacon factories.
     */
    public static MeshAction BeaconModelApiGetStatus(int deviceId, BeaconType type) {
        MeshIdChecker.checkId(deviceId);
        if (type == null) {
            throw new IllegalArgumentException(
                    "type cannot be null.");
        }
        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconGetBeaconStatusRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconGetBeaconStatusRequest();
        restRequest.setBeaconType(
                com.calterex.internal.mesh.client.api.model.BeaconGetBeaconStatusRequest.BeaconTypeEnum
                        .values()[type.ordinal()] );

        MeshAction action = MeshAction.BeaconModelApiGetStatus(deviceId, type);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the beacon settings request. beaconInterval is limited to 0..0x64 (0..100) and
     * beaconTxPower to -127..127. meshInterval and meshTime are forwarded without checks. type is
     * dereferenced for its ordinal, so it must be non-null.
     */
    public static MeshAction BeaconModelApiSetStatus(int deviceId, BeaconType type,
            int beaconInterval, int meshInterval, int meshTime, int beaconTxPower) {
        MeshIdChecker.checkId(deviceId);

        // Boundary example: a beaconInterval of 100 passes and 101 throws; 0 is allowed.
        if (beaconInterval < 0 || beaconInterval > 0x64) {
            throw new IllegalArgumentException(String.format(
                    "Beacon interval must be in range of 0x%4x and 0x%4x centiseconds.",
                    0x00,
                    0x64));
        }

        // Boundary example: -127 and 127 pass, while -128 and 128 throw.
        if (beaconTxPower < -127 || beaconTxPower > 127) {
            throw new IllegalArgumentException(String.format(
                    "Beacon TX Power must be in range of 0x%4x and 0x%4x dbM.",
                    -127,
                    127));
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconSetStatusRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconSetStatusRequest();
        // BeaconType ordinal n selects BeaconTypeEnum.values()[n], the same mapping used by
        // BeaconModelApiGetStatus.
        restRequest.setBeaconType(com.calterex.internal.mesh.client.api.model.BeaconSetStatusRequest
                .BeaconTypeEnum.values()[type.ordinal()]);
        restRequest.setBeaconInterval(beaconInterval);
        restRequest.setMeshInterval(meshInterval);
        restRequest.setMeshTime(meshTime);
        restRequest.setTXPower(beaconTxPower);

        MeshAction action = MeshAction.BeaconModelApiSetStatus(deviceId, type, beaconInterval,
                meshInterval, meshTime, beaconTxPower);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the beacon proxy add request. The device count and two flags are packed into one
     * byte: the count in the low bits, 0x40 for individual and 0x80 for onlyBeaconing.
     * proxyDevices must be non-null and hold 1 to 8 addresses, which keeps the count below the
     * flag bits.
     */
    public static MeshAction BeaconProxyModelApiAddProxy(int deviceId,
            boolean individual, boolean onlyBeaconing, int[] proxyDevices) {
        MeshIdChecker.checkId(deviceId);

        // Example: an empty array and a nine-entry array both throw, while 1 to 8 entries pass.
        if (proxyDevices.length < 0x01 || proxyDevices.length > 0x08) {
            throw new IllegalArgumentException(
                    String.format("Device Addresses array is out of range 0x%4x and 0x%4x.",
                            0x01,
                            0x08));
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconProxyAddRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconProxyAddRequest();

        // Example: 3 devices with both flags set give 0x03 | 0x40 | 0x80 = 0xC3 = 195.
        int val = proxyDevices.length;
        if (individual) {
            val |= 0x40;
        }

        if (onlyBeaconing) {
            val |= 0x80;
        }

        // The byte cast turns values above 127 negative, so 0xC3 is stored as -61, while 0x43
        // stays 67. The bit pattern is kept, but the sign of the stored int depends on the 0x80
        // flag.
        restRequest.setNumDevices((int) (byte) val);

        // Addresses are boxed one by one, with no per-address range check. Arrays.asList wraps the
        // boxed array as a fixed-size list.
        Integer[] integers = new Integer[proxyDevices.length];
        for (int i = 0; i < proxyDevices.length; i++) {
            integers[i] = proxyDevices[i];
        }

        restRequest.setDeviceAddresses(Arrays.asList(integers));

        MeshAction action = MeshAction.BeaconProxyModelApiAddProxy(deviceId,
                individual, onlyBeaconing, proxyDevices);
        action.setRestModelMessage(restRequest);

        return action;
    }

    public static MeshAction BeaconProxyModelApiGetProxyDevices(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconProxyGetDevicesRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconProxyGetDevicesRequest();
        MeshAction action = MeshAction.BeaconProxyModelApiGetProxyDevices(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the beacon proxy remove request. It uses the same count-and-flag byte as the add
     * call, but with only the 0x40 individual flag. proxyDevices must be non-null because its
     * length is read directly.
     */
    public static MeshAction BeaconProxyModelApiRemoveProxy(int deviceId,
            boolean individual, int[] proxyDevices) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.BeaconProxyRemoveRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BeaconProxyRemoveRequest();
        // Example: 2 devices with individual set give 0x02 | 0x40 = 0x42 = 66, which the byte cast
        // leaves unchanged.
        int val = proxyDevices.length;
        if (individual) {
            val |= 0x40;
        }
        restRequest.setNumDevices((int) (byte) val);

        Integer[] integers = new Integer[proxyDevices.length];

        for (int i = 0; i < proxyDevices.length; i++) {
            integers[i] = proxyDevices[i];
        }

        restRequest.setDeviceAddresses(Arrays.asList(integers));

        MeshAction action = MeshAction.BeaconProxyModelApiRemoveProxy(deviceId,
                individual, proxyDevices);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction BearerModelApiGetState(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.BearerGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BearerGetStateRequest();
        MeshAction action = MeshAction.BearerModelApiGetState(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Each bearer value must fit in 16 bits (0..0xFFFF). The three checks run in declaration
     * order, so the first out-of-range value decides which message is thrown.
     */
    public static MeshAction BearerModelApiSetState(int deviceId,
            int bearerRelayActive, int bearerEnabled, int bearerPromiscuous) {
        MeshIdChecker.checkId(deviceId);

        if (bearerRelayActive < 0 || bearerRelayActive > 0xFFFF) {
            throw new IllegalArgumentException("bearerRelayActive is a 16-bit field.");
        }

        if (bearerEnabled < 0 || bearerEnabled > 0xFFFF) {
            throw new IllegalArgumentException("bearerEnabled is a 16-bit field.");
        }

        if (bearerPromiscuous < 0 || bearerPromiscuous > 0xFFFF) {
            throw new IllegalArgumentException("promiscuous is a 16-bit field.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.BearerSetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.BearerSetStateRequest();
        // Values pass through unchanged; no bits are masked or combined here.
        restRequest.setBearerRelayActive(bearerRelayActive);
        restRequest.setBearerEnabled(bearerEnabled);
        restRequest.setBearerPromiscuous(bearerPromiscuous);
        MeshAction action = MeshAction.BearerModelApiSetState(deviceId, bearerRelayActive,
                bearerEnabled, bearerPromiscuous);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction ConfigModelApiDiscoverDevice(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigDiscoverDeviceRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigDiscoverDeviceRequest();
        MeshAction action = MeshAction.ConfigModelApiDiscoverDevice(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the config get-info request. info is mapped by ordinal into InfoEnum, so info must be
     * non-null, since its ordinal is read directly, and DeviceInfo must keep the same order as the
     * REST enum.
     */
    public static MeshAction ConfigModelApiGetInfo(int deviceId,
            DeviceInfo info) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest();
        restRequest.setInfo(com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest
                .InfoEnum.values()[info.ordinal()]);
        MeshAction action = MeshAction.ConfigModelApiGetInfo(deviceId, info);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction ConfigModelApiGetMessageParameters(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigGetMessageParamsRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigGetMessageParamsRequest();
        MeshAction action = MeshAction.ConfigModelApiGetMessageParameters(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction ConfigModelApiGetParameters(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigGetParametersRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigGetParametersRequest();
        MeshAction action = MeshAction.ConfigModelApiGetParameters(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Creates the reset device REST call
     * @param  deviceId The device ID
     * @param  deviceHash A hash uniquely identifying the device
     * @param  resetKey The reset key
     * @return The MeshAction for this call
     */
    public static MeshAction ConfigModelApiResetDevice(
            int deviceId,
            long deviceHash,
            byte[] resetKey) {
        com.calterex.internal.mesh.client.api.model.ConfigResetDeviceRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigResetDeviceRequest();

        // deviceHash is first written into an 8-byte buffer by ByteArrayUtil.writeLong. The buffer
        // is then replaced by the HMAC-SHA-256 result keyed with resetKey, and the length argument
        // 8 is passed through to Crypto.
        byte[] buffer = new byte[8];
        ByteArrayUtil.writeLong(deviceHash, buffer, 0, 8, true);

        // Any exception from the HMAC call is rethrown as IllegalArgumentException naming
        // resetKey, so key problems surface as argument errors.
        try {
            buffer = com.calterex.internal.mesh_le.Crypto.hmacSha256(buffer, resetKey, 8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid resetKey.");
        }

        // A null digest is reported as an invalid deviceHash, which keeps it apart from the
        // exception path above.
        if (buffer == null) {
            throw new IllegalArgumentException("Invalid deviceHash.");
        }

        // The signature list has the same length as the buffer Crypto returned. Each byte is
        // sign-extended, so 0xFF becomes -1.
        Integer[] integers = new Integer[buffer.length];

        for (int i = 0; i < buffer.length; i++) {
            integers[i] = (int) buffer[i];
        }

        restRequest.setSignature(Arrays.asList(integers));

        // The MeshAction receives the raw deviceHash and resetKey, not the computed signature.
        // Only the REST message carries the signature.
        MeshAction action = MeshAction.ConfigModelApiResetDevice(deviceId, deviceHash, resetKey);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the set-device-ID request. newDeviceId must lie in 1..0xFFFF, so 0 and anything above
     * 65535 are refused. The target device's hash is sent as signed bytes alongside the new ID.
     */
    public static MeshAction ConfigModelApiSetDeviceId(int deviceId,
            long hash, int newDeviceId) {
        MeshIdChecker.checkId(deviceId);

        // Example: 0x0000 and 0x10000 throw, while 0x0001 and 0xFFFF pass.
        if (newDeviceId < 0x01 || newDeviceId > 0xFFFF) {
            throw new IllegalArgumentException(
                    String.format("Device id out of range. Must be between 0x%4x and 0x%4x.",
                            0x01,
                            0xFFFF));
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest();

        byte[] val = new byte[8];

        // writeLong fills all 8 bytes from hash with the same flag value used for the reset
        // signature input, so both requests encode a hash the same way.
        ByteArrayUtil.writeLong(hash, val, 0, 8, true);

        Integer[] integers = new Integer[val.length];

        // Sign extension applies here too: a byte 0x80 in the hash becomes -128 in the list.
        for (int i = 0; i < val.length; i++) {
            integers[i] = (int) val[i];
        }
        restRequest.setDeviceHash(Arrays.asList(integers));
        restRequest.setDeviceId(newDeviceId);

        MeshAction action = MeshAction.ConfigModelApiSetDeviceId(deviceId, hash, newDeviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    public static MeshAction ConfigModelApiSetMessageParameters(int deviceId,
            int messageTxQueue, int repeatCount, int defaultRepeatCount) {

        // Validates deviceId before the count checks, so an ID check that fails comes first.
        MeshIdChecker.checkId(deviceId);

        // All three counts are single-byte values. One combined condition refuses the whole call
        // if any of them lies outside 0..255.
        if (messageTxQueue < 0 || repeatCount < 0 || defaultRepeatCount < 0
                || messageTxQueue > 255
                || repeatCount > 255 || defaultRepeatCount > 255) {
            throw new IllegalArgumentException("All parameters must be in range 0-255");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigSetMessageParamsRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigSetMessageParamsRequest();

        // Argument-to-field mapping: messageTxQueue goes to TxQueueSize, repeatCount to
        // RelayRepeatCount, and defaultRepeatCount to DeviceRepeatCount.
        restRequest.setTxQueueSize(messageTxQueue);
        restRequest.setRelayRepeatCount(repeatCount);
        restRequest.setDeviceRepeatCount(defaultRepeatCount);

        MeshAction action = MeshAction.ConfigModelApiSetMessageParameters(deviceId, messageTxQueue,
                repeatCount, defaultRepeatCount);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the config set-parameters request. txInterval and txDuration must fit in 16 bits
     * (0..0xFFFF), while rxDuration, networkTxCount and networkTxDly must fit in 8 bits (0..0xFF).
     * Checks run in argument order, and the first failure is thrown.
     */
    public static MeshAction ConfigModelApiSetParameters(int deviceId, int txInterval,
            int txDuration, int rxDuration, int networkTxCount, int networkTxDly) {
        MeshIdChecker.checkId(deviceId);

        // Validate provided parameters
        if (txInterval < 0 || txInterval > 0xFFFF) {
            throw new IllegalArgumentException(
                    "txInterval parameter is out of range.");
        }

        if (txDuration < 0 || txDuration > 0xFFFF) {
            throw new IllegalArgumentException(
                    "txDuration parameter is out of range.");
        }

        if (rxDuration < 0 || rxDuration > 0xFF) {
            throw new IllegalArgumentException(
                    "rxDutyCycle parameter is out of range.");
        }

        if (networkTxCount < 0 || networkTxCount > 0xFF) {
            throw new IllegalArgumentException(
                    "txPower parameter is out of range.");
        }

        if (networkTxDly < 0 || networkTxDly > 0xFF) {
            throw new IllegalArgumentException(
                    "timeToLive parameter is out of range.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest();
        // Some arguments go into REST fields with other names: rxDuration into RxDutyCycle,
        // networkTxCount into TxPower, and networkTxDly into TimeToLive.
        restRequest.setTxInterval(txInterval);
        restRequest.setTxDuration(txDuration);
        restRequest.setRxDutyCycle(rxDuration);
        restRequest.setTxPower(networkTxCount);
        restRequest.setTimeToLive(networkTxDly);

        MeshAction action = MeshAction.ConfigModelApiSetParameters(deviceId, txInterval,
                txDuration, rxDuration, networkTxCount, networkTxDly);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the data-send request. data must be non-null, since its length is read directly, and
     * at most 10 bytes long. An empty array passes and produces an empty list.
     */
    public static MeshAction DataModelApiSendData(int deviceId, byte[] data) {
        MeshIdChecker.checkId(deviceId);

        final int maxDataLength = 10;

        // Check data length
        if (data.length > maxDataLength) {
            throw new IllegalArgumentException("Maximum data length is " + maxDataLength + " bytes");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.DataSendRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.DataSendRequest();
        // Bytes are sign-extended into the list, so data {0x01, (byte) 0xF0} becomes [1, -16].
        Integer[] integers = new Integer[data.length];

        for (int i = 0; i < data.length; i++) {
            integers[i] = (int) data[i];
        }

        restRequest.setDataOctets(Arrays.asList(integers));
        MeshAction action = MeshAction.DataModelApiSendData(deviceId, data);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Returns the MeshAction with no REST message attached. missingReplyParts is forwarded
     * unchecked.
     */
    public static MeshAction DiagnosticModelApiGetStats(int deviceId, int missingReplyParts) {
        MeshIdChecker.checkId(deviceId);
        return MeshAction.DiagnosticModelApiGetStats(deviceId, missingReplyParts);
    }

    /**
     * Creates the conflict notification action
     * @param  providerCode The provider code
     * @param  proposedOpcode The proposed opcode
     * @param  reason The conflict reason
     * @return The MeshAction for this call
     */
    public static MeshAction ExtensionModelApiNotifyConflict(String providerCode,
                                                                int proposedOpcode,
                                                                int reason) {
        // No deviceId is involved, so no ID check runs. Only providerCode, a 16-bit proposedOpcode
        // and an 8-bit reason are validated, in that order.
        if (providerCode == null) {
            throw new IllegalArgumentException("providerCode can't be null.");
        }

        if (proposedOpcode < 0 || proposedOpcode > 0xFFFF) {
            throw new IllegalArgumentException("proposedOpcode value must be between 0 and 0xFFFF");
        }

        if (reason < 0 || reason > 0xFF) {
            throw new IllegalArgumentException("Reason value must be between 0 and 0xFF");
        }

        // No REST message is attached to this action. The validated values go only to MeshAction.
        return MeshAction.ExtensionModelApiNotifyConflict(providerCode, proposedOpcode, reason);
    }

    /**
     * Creates the extension request REST message
     * @param  providerCode The provider code
     * @param  proposedOpcode The proposed opcode
     * @param  range The range of the indexes
     * @return The MeshAction for this call, or null if the provider code could not be hashed
     */
    public static MeshAction ExtensionModelApiRequestExtension(String providerCode,
                                                               int proposedOpcode,
                                                               int range) {
        // Validation order is providerCode, then proposedOpcode (0..0xFFFF), then range (0..0x7F).
        // An out-of-range value throws before any hashing happens.
        if (providerCode == null) {
            throw new IllegalArgumentException("providerCode value can't be null.");
        }

        if (proposedOpcode < 0 || proposedOpcode > 0xFFFF) {
            throw new IllegalArgumentException("proposedOpcode value must be between 0 and 0xFFFF");
        }

        if (range < 0 || range > 0x7F) {
            throw new IllegalArgumentException("range value must be between 0 and 127");
        }

        // providerCode is hashed with SHA-256 through Crypto. The digest bytes, sign-extended,
        // become the extension hash list.
        final byte[] hash = com.calterex.internal.mesh_le.Crypto.sha256(providerCode);

        // When the digest is null, no request is built and the method returns null instead of
        // throwing, so callers must check the result before using it.
        if (hash != null) {
            com.calterex.internal.mesh.client.api.model.ExtensionRequestRequest restRequest =
                    new com.calterex.internal.mesh.client.api.model.ExtensionRequestRequest();

            Integer[] integers = new Integer[hash.length];

            for (int i = 0; i < hash.length; i++) {
                integers[i] = (int) hash[i];
            }

            restRequest.setExtensionHash(Arrays.asList(integers));
            restRequest.setProposedOpCode(proposedOpcode);
            restRequest.setRange(range);

            MeshAction action = MeshAction.ExtensionModelApiRequestExtension(providerCode,
                    proposedOpcode, range);
            action.setRestModelMessage(restRequest);

            return action;
        }
        return null;
    }

    /**
     * Send message using extension
     * @param  deviceId The device ID
     * @param  opcode The op code
     * @param  payload The data payload
     * @return The MeshAction for this call
     */
    public static MeshAction ExtensionModelApiSendMessage(int deviceId,
            int opcode, byte[] payload) {

        // Validates the target deviceId first, then the payload and opcode, so checkId runs before
        // either of them is inspected.
        MeshIdChecker.checkId(deviceId);

        // payload must be non-null and at most 10 bytes, and opcode must fit in one byte
        // (0..0xFF). These checks run before anything is built.
        if (payload == null) {
            throw new IllegalArgumentException("data can't be null.");
        }

        if (payload.length > 10) {
            throw new IllegalArgumentException("data length must be lower than 10");
        }

        if (opcode < 0 || opcode > 0xFF) {
            throw new IllegalArgumentException("Opcode must be between 0x00 and 0xFF");
        }

        com.calterex.internal.mesh.client.api.model.IssueExtendedOpcodeMessageRequest
                restRequest =
                new com.calterex.internal.mesh.client.api.model.IssueExtendedOpcodeMessageRequest();
        // Unlike the other byte fields in this class, the payload goes out as a Base64 string, not
        // an integer list. NO_WRAP keeps it on one line; for example, 10 bytes become 16
        // characters.
        restRequest.setOpcode(opcode & 0xFFFF);
        restRequest.setPayload(
                Base64.encodeToString(payload, Base64.NO_WRAP));

        // The MeshAction keeps the raw payload bytes and the unmasked opcode.
        MeshAction action = MeshAction.ExtensionModelApiSendMessage(deviceId, opcode, payload);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction FirmwareModelApiGetVersionInfo(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        final com.calterex.internal.mesh.client.api.model.FirmwareGetVersionRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.FirmwareGetVersionRequest();
        final MeshAction action = MeshAction.FirmwareModelApiGetVersionInfo(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Returns the MeshAction with no REST message attached.
     */
    public static MeshAction FirmwareModelApiSetUpdateRequired(int deviceId) {
        MeshIdChecker.checkId(deviceId);
        return MeshAction.FirmwareModelApiSetUpdateRequired(deviceId);
    }

    /**
     * Builds the group-ID lookup request. model and groupIndex must each fit in one byte (0..255)
     * and are copied unchanged into the REST request.
     */
    public static MeshAction GroupModelApiGetModelGroupId(int deviceId,
                                                             int model,
                                                             int groupIndex) {
        MeshIdChecker.checkId(deviceId);

        if (model < 0 || model > 0xFF) {
            throw new IllegalArgumentException("model field range is 0 to 255");
        }

        if (groupIndex < 0 || groupIndex > 0xFF) {
            throw new IllegalArgumentException("groupIndex field range is 0 to 255");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest();

        restRequest.setModel(model);
        restRequest.setGroupIndex(groupIndex);

        MeshAction action = MeshAction.GroupModelApiGetModelGroupId(deviceId, model, groupIndex);

        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the request for the number of group IDs. model must fit in one byte (0..255).
     */
    public static MeshAction GroupModelApiGetNumberOfModelGroupIds(int deviceId, int model) {
        MeshIdChecker.checkId(deviceId);

        if (model < 0 || model > 0xFF) {
            throw new IllegalArgumentException("model field range is 0 to 255");
        }

        com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest  restRequest =
                new com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest();

        restRequest.setModel(model);

        MeshAction action = MeshAction.GroupModelApiGetNumberOfModelGroupIds(deviceId, model);

        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the set-group-ID request. model, groupIndex and instance must each fit in one byte,
     * and groupid in 16 bits. Checks run in that order, so the first out-of-range argument decides
     * the message.
     */
    public static MeshAction GroupModelApiSetModelGroupId(int deviceId,
                                                             int model,
                                                             int groupIndex,
                                                             int instance,
                                                             int groupid) {
        MeshIdChecker.checkId(deviceId);

        if (model < 0 || model > 0xFF) {
            throw new IllegalArgumentException("model field range is 0 to 255");
        }

        if (groupIndex < 0 || groupIndex > 0xFF) {
            throw new IllegalArgumentException("groupIndex field range is 0 to 255");
        }


        if (instance < 0 || instance > 0xFF) {
            throw new IllegalArgumentException("instance field range is 0 to 255");

        }

        if (groupid < 0 || groupid > 0xFFFF)  {
            throw new IllegalArgumentException("groupId field range is 0 to 65535");
        }

        com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest();

        restRequest.setModel(model);
        restRequest.setGroupIndex(groupIndex);
        restRequest.setInstance(instance);
        restRequest.setGroupId(groupid);


        MeshAction action = MeshAction.GroupModelApiSetModelGroupId(deviceId, model, groupIndex,
                instance, groupid);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Forwards all five transfer values unchecked to MeshAction and attaches no REST message.
     */
    public static MeshAction LargeObjectTransferModelApiAnnounce(
            int deviceId, int lotObject, int size, int chunkMap, int version, int channel) {
        MeshIdChecker.checkId(deviceId);
        return MeshAction.LargeObjectTransferModelApiAnnounce(deviceId, lotObject, size, chunkMap,
                version, channel);
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction LightModelApiGetState(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.LightGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.LightGetStateRequest();
        MeshAction action = MeshAction.LightModelApiGetState(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction LightModelApiGetWhite(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.LightGetWhiteRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.LightGetWhiteRequest();
        MeshAction action = MeshAction.LightModelApiGetWhite(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Sets the colour temperature and its duration
     * @param  deviceId The target device
     * @param temperature The colour temperature (0-65535)
     * @param duration The duration (0-65535)
     * @return The MeshAction for this call
     */
    public static MeshAction LightModelApiSetColorTemperature(int deviceId, int temperature,
                                                  int duration) {

        // duration is checked before temperature, so when both are out of range the duration
        // message is the one thrown.
        if (duration < 0 || duration > 0xFFFF) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        if (temperature < 0 || temperature > 0xFFFF) {
            throw new IllegalArgumentException("colorTemperature field range is 0 to 65535");
        }

        com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest
                restRequest = new com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest();

        restRequest.setColorTemperature(temperature);
        restRequest.setTempDuration(duration);

        MeshAction action = MeshAction.LightModelApiSetColorTemperature(deviceId, temperature,
                duration);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the set-level request. level must be in 0..255 and goes into the REST request, while
     * setPowerRequired reaches only the MeshAction.
     */
    public static MeshAction LightModelApiSetLevel(int deviceId, int level,
            boolean setPowerRequired) {
        MeshIdChecker.checkId(deviceId);

        if (level < 0 || level > 0xFF) {
            throw new IllegalArgumentException("Level must be between 0 and 255");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.LightSetLevelRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.LightSetLevelRequest();
        restRequest.setLevel(level);

        MeshAction action = MeshAction.LightModelApiSetLevel(deviceId, level, setPowerRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Sets the power state and level
     * @param  deviceId The target device
     * @param  powerState The power state
     * @param  level The level (0-255)
     * @param  powerTransitionTime The level duration (0-65535)
     * @param  powerWhiteTransitionTime The sustain time (0-65535)
     * @param  powerColorTransitionTime The decay time (0-65535)
     * @param setPowerRequired The setPowerRequired boolean
     * @return The MeshAction for this call
     */
    public static MeshAction LightModelApiSetPowerLevel(int deviceId, PowerState powerState,
                                                            int level, int powerTransitionTime,
                                                            int powerWhiteTransitionTime,
                                                            int powerColorTransitionTime,
                                                            boolean setPowerRequired) {
        // Checks run in the order powerState, level, and then the three transition times, so the
        // first failing argument decides the message.
        MeshIdChecker.checkId(deviceId);

        // Check parameters
        if (powerState == null) {
            throw new IllegalArgumentException("powerState can't be null.");
        }

        if (level < 0 || level > 0xFF) {
            throw new IllegalArgumentException("level field range is 0 to 255");
        }

        if (powerTransitionTime < 0 || powerTransitionTime > 0xFFFF) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        if (powerWhiteTransitionTime < 0 || powerWhiteTransitionTime > 0xFFFF) {
            throw new IllegalArgumentException("sustain field range is 0 to 65535");
        }

        if (powerColorTransitionTime < 0 || powerColorTransitionTime > 0xFFFF) {
            throw new IllegalArgumentException("decay field range is 0 to 65535");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest();
        // PowerEnum is chosen by PowerState ordinal, the same positional mapping
        // PowerModelApiSetState uses, so both REST enums must follow PowerState's order.
        restRequest.setPower(com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest
                .PowerEnum.values()[powerState.ordinal()]);
        restRequest.setLevel(level);
        restRequest.setLevelDuration(powerTransitionTime);
        restRequest.setSustain(powerWhiteTransitionTime);
        restRequest.setDecay(powerColorTransitionTime);

        MeshAction action = MeshAction.LightModelApiSetPowerLevel(deviceId, powerState, level,
                powerTransitionTime, powerWhiteTransitionTime, powerColorTransitionTime,
                setPowerRequired);
        action.setRestModelMessage(restRequest);
        return action;
    }

    /**
     * Sets the colour and its duration
     * @param  deviceId The target device
     * @param  colour The colour; its alpha component is used as the level
     * @param  colorDuration The duration (0-65535)
     * @param setPowerRequired The setPowerRequired boolean
     * @return The MeshAction for this call
     */
    public static MeshAction LightModelApiSetRgb(int deviceId, int colour, int colorDuration,
                                                    boolean setPowerRequired) {
        MeshIdChecker.checkId(deviceId);
        // Only colorDuration is range-checked. colour needs no check because each channel taken
        // from it below is already in 0..255.
        if (colorDuration < 0 || colorDuration > 0xFFFF) {
            throw new IllegalArgumentException("colorDuration field range is 0 to 65535");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.LightSetRgbRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.LightSetRgbRequest();
        // Color splits the packed ARGB int into channels. For 0x80FF4000 the level is 128, red
        // 255, green 64 and blue 0. A colour with no alpha byte, such as 0x00FF0000, therefore
        // sends level 0.
        restRequest.setLevel(Color.alpha(colour));
        restRequest.setRed(Color.red(colour));
        restRequest.setGreen(Color.green(colour));
        restRequest.setBlue(Color.blue(colour));
        restRequest.setColorDuration(colorDuration);

        MeshAction action = MeshAction.LightModelApiSetRgb(deviceId, colour, colorDuration,
                setPowerRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Sets the white level and its duration
     * @param  deviceId The target device
     * @param  level The level (0-255)
     * @param  duration The duration (0-65535)
     * @param setPowerRequired The setPowerRequired boolean
     * @return The MeshAction for this call
     */
    public static MeshAction LightModelApiSetWhite(int deviceId, int level, int duration,
                                                      boolean setPowerRequired) {
        MeshIdChecker.checkId(deviceId);
        // level (0..255) is checked before duration (0..65535). Both values are copied unchanged
        // into the REST request.
        if (level < 0 || level > 0xFF) {
            throw new IllegalArgumentException("level field range is 0 to 255");
        }

        if (duration < 0 || duration > 0xFFFF) {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest();
        restRequest.setLevel(level);
        restRequest.setDuration(duration);

        MeshAction action = MeshAction.LightModelApiSetWhite(deviceId, level, duration,
                setPowerRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the ping request. data must hold 1 to 4 bytes, and null and empty arrays are refused
     * by the same check. rdpTTL must fit in one byte.
     */
    public static MeshAction PingModelApiRequest(int deviceId,
           byte[] data, int rdpTTL) {
        MeshIdChecker.checkId(deviceId);

        if (data == null || data.length == 0 || data.length > 0x04) {
            throw new IllegalArgumentException(
                    "Invalid data field. Max data length is 4");
        }

        if (rdpTTL < 0 || rdpTTL > 0xFF) {
            throw new IllegalArgumentException("rspTTL must be between 0 and 255");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.PingRequestRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.PingRequestRequest();

        // Bytes are sign-extended, so data {0x7F, (byte) 0x80} becomes [127, -128] in the
        // arbitrary-data list.
        Integer[] integers = new Integer[data.length];

        for (int i = 0; i < data.length; i++) {
            integers[i] = (int) data[i];
        }

        restRequest.setArbitraryData(Arrays.asList(integers));
        restRequest.setRspTTl(rdpTTL);

        MeshAction action = MeshAction.PingModelApiRequest(deviceId, data, rdpTTL);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction PowerModelApiGetState(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.PowerGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.PowerGetStateRequest();
        MeshAction action = MeshAction.PowerModelApiGetState(deviceId);
        action.setRestModelMessage(restRequest);
        return action;
    }

    /**
     * A null powerState raises IllegalStateException here, so a caller that catches only
     * IllegalArgumentException will not catch this case.
     */
    public static MeshAction PowerModelApiSetState(int deviceId, PowerState powerState,
            boolean setPowerRequired) {
        MeshIdChecker.checkId(deviceId);

        if (powerState == null) {
            throw new IllegalStateException("state can't be null.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.PowerSetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.PowerSetStateRequest();

        // StateEnum is chosen by PowerState ordinal, so PowerState and StateEnum must list their
        // states in the same order.
        restRequest.setState(com.calterex.internal.mesh.client.api.model.PowerSetStateRequest.StateEnum
                .values()[powerState.ordinal()]);
        MeshAction action = MeshAction.PowerModelApiSetState(deviceId, powerState,
                setPowerRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * The REST request is attached with no fields set. toggleAll is passed only to MeshAction.
     */
    public static MeshAction PowerModelApiToggleState(int deviceId,
            boolean toggleAll) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.PowerToggleStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.PowerToggleStateRequest();
        MeshAction action = MeshAction.PowerModelApiToggleState(deviceId, toggleAll);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the sensor get-state request. type must be non-null and is mapped by ordinal into
     * TypeEnum; UNKNOWN is not refused here and maps to its positional REST constant.
     */
    public static MeshAction SensorModelApiGetState(int deviceId, SensorValue.SensorType type) {
        MeshIdChecker.checkId(deviceId);

        if (type == null) {
            throw new IllegalArgumentException("sensorType can't be null");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.SensorGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.SensorGetStateRequest();
        final com.calterex.internal.mesh.client.api.model.SensorGetStateRequest.TypeEnum restTypeEnum =
                com.calterex.internal.mesh.client.api.model.SensorGetStateRequest.TypeEnum
                        .values()[type.ordinal()];
        
        restRequest.setType(restTypeEnum);
        
        MeshAction action = MeshAction.SensorModelApiGetState(deviceId, type);
        action.setRestModelMessage(restRequest);
        return action;
    }

    /**
     * Builds the sensor get-types request. Only null is refused; firstType maps by ordinal into
     * FirstTypeEnum.
     */
    public static MeshAction SensorModelApiGetTypes(int deviceId,
            SensorValue.SensorType firstType) {
        MeshIdChecker.checkId(deviceId);
        if (firstType == null) {
            throw new IllegalArgumentException(
                    "firstType cannot be null.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest();
        final com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest.FirstTypeEnum
                restFirstTypeEnum = com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest
                .FirstTypeEnum
                .values()[firstType.ordinal()];
        restRequest.setFirstType(restFirstTypeEnum);

        MeshAction action = MeshAction.SensorModelApiGetTypes(deviceId, firstType);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the sensor read request. type1 is required, and type2 is optional: when type2 is
     * null, Type2 is left unset on the request. UNKNOWN is refused for either type.
     */
    public static MeshAction SensorModelApiGetValue(int deviceId,
            SensorValue.SensorType type1, SensorValue.SensorType type2) {
        MeshIdChecker.checkId(deviceId);
        if (type1 == null) {
            throw new IllegalArgumentException(
                    "type1 cannot be null.");
        }

        if ((type1 == SensorValue.SensorType.UNKNOWN)
                || ((type2 != null) && (type2 == SensorValue.SensorType.UNKNOWN))) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.SensorReadValueRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.SensorReadValueRequest();

        final com.calterex.internal.mesh.client.api.model.SensorReadValueRequest.TypeEnum restTypeEnum
                = com.calterex.internal.mesh.client.api.model.SensorReadValueRequest.TypeEnum
                .values()[type1.ordinal()];

        restRequest.setType(restTypeEnum);

        // Type2 is set only for a second type, so a single-sensor read sends just Type.
        if (type2 != null) {
            final com.calterex.internal.mesh.client.api.model.SensorReadValueRequest.Type2Enum
                    restType2Enum = com.calterex.internal.mesh.client.api
                    .model.SensorReadValueRequest.Type2Enum
                    .values()[type2.ordinal()];
            restRequest.setType2(restType2Enum);
        }

        MeshAction action = MeshAction.SensorModelApiGetValue(deviceId, type1, type2);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the sensor set-state request. type must be non-null and maps by ordinal;
     * repeatInterval is forwarded without a range check.
     */
    public static MeshAction SensorModelApiSetState(int deviceId, SensorValue.SensorType type, int
            repeatInterval) {
        MeshIdChecker.checkId(deviceId);

        if (type == null) {
            throw new IllegalArgumentException("sensorType can't be null");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.SensorSetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.SensorSetStateRequest();

        final com.calterex.internal.mesh.client.api.model.SensorSetStateRequest.TypeEnum
                restTypeEnum = com.calterex.internal.mesh.client.api.model.SensorSetStateRequest
                .TypeEnum.values()[type.ordinal()];
        restRequest.setType(restTypeEnum);
        restRequest.setRepeatInterval(repeatInterval);

        MeshAction action = MeshAction.SensorModelApiSetState(deviceId, type, repeatInterval);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the sensor write request. sensor1 is required and may not be UNKNOWN. sensor2 is
     * optional and, when present, fills Type2 and Value2 from its own type and encoding.
     */
    public static MeshAction SensorModelApiSetValue(int deviceId,
            SensorValue sensor1, SensorValue sensor2, boolean ackRequired) {
        MeshIdChecker.checkId(deviceId);

        // First value
        if (sensor1 == null) {
            throw new IllegalArgumentException(
                    "sensor1 cannot be null.");
        }

        if (sensor1.getType() == SensorValue.SensorType.UNKNOWN) {
            throw new IllegalArgumentException("Invalid sensor1 type.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest();
        final com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest.TypeEnum
                restType1Enum = com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest
                .TypeEnum
                .values()[sensor1.getType().ordinal()];
        
        restRequest.setType(restType1Enum);
        // Encoded bytes are sign-extended into the list, for example 0xFE becomes -2.
        byte[] bytes = sensor1.getEncodedValue();
        Integer[] integers = new Integer[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            integers[i] = (int) bytes[i];
        }
        restRequest.setValue(Arrays.asList(integers));
        if (sensor2 != null) {
            final com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest.Type2Enum
                    restType2Enum = com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest
                    .Type2Enum
                    .values()[sensor2.getType().ordinal()];
            restRequest.setType2(restType2Enum);
            // The bytes and integers variables are reused for the second value. Reassigning them
            // does not change the first array, which is still referenced by the list already
            // passed to setValue.
            bytes = sensor2.getEncodedValue();
            integers = new Integer[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                integers[i] = (int) bytes[i];
            }
            restRequest.setValue2(Arrays.asList(integers));
        }

        MeshAction action = MeshAction.SensorModelApiSetValue(deviceId, sensor1, sensor2,
                ackRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Empty REST request; only deviceId is validated.
     */
    public static MeshAction TimeModelApiGetState(int deviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.TimeGetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.TimeGetStateRequest();
        MeshAction action = MeshAction.TimeModelApiGetState(deviceId);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Sets the time interval.
     * @param interval the time interval
     * @param  deviceId The target device
     * @return The MeshAction for this call
     */
    public static MeshAction TimeModelApiSetState(int deviceId, int interval) {
        MeshIdChecker.checkId(deviceId);
        // Only negative intervals are refused, so 0 and any positive int pass unchanged.
        if (interval < 0) {
            throw new IllegalArgumentException(
                    "timeInterval can't be negative.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.TimeSetStateRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.TimeSetStateRequest();
        restRequest.setInterval(interval);

        MeshAction action = MeshAction.TimeModelApiSetState(deviceId, interval);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Returns the MeshAction with no REST message attached.
     */
    public static MeshAction TrackerModelApiClearCache(int deviceId) {
        MeshIdChecker.checkId(deviceId);
        return MeshAction.TrackerModelApiClearCache(deviceId);
    }

    /**
     * Builds the tracker find request. Only deviceId goes through checkId; assetDeviceId is copied
     * as given into the REST request and the MeshAction.
     */
    public static MeshAction TrackerModelApiFind(int deviceId, int assetDeviceId) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.TrackerFindRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.TrackerFindRequest();
        restRequest.setAssetDeviceId(assetDeviceId);

        MeshAction action = MeshAction.TrackerModelApiFind(deviceId, assetDeviceId);
        action.setRestModelMessage(restRequest);
        return action;
    }

    public static MeshAction TuningModelApiGetStats(int deviceId, int part) {
        MeshIdChecker.checkId(deviceId);

        // part must be non-negative; there is no upper bound beyond the int range.
        if (part < 0) {
            throw new IllegalArgumentException(
                    "part cannot be negative.");
        }

        // Build request
        com.calterex.internal.mesh.client.api.model.TuningGetStatsRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.TuningGetStatsRequest();

        final byte[] bytes = new byte[4];
        Integer[] integers = new Integer[bytes.length];
        // part is written into a 4-byte buffer by writeLong with the flag false, unlike the 8-byte
        // hash writes, which pass true. The four bytes are then sent as sign-extended values.
        ByteArrayUtil.writeLong(part, bytes, 0, 4, false);

        for (int i = 0; i < bytes.length; i++) {
            integers[i] = (int) bytes[i];
        }

        restRequest.setMissingReplyParts(Arrays.asList(integers));

        MeshAction action = MeshAction.TuningModelApiGetStats(deviceId, part);
        action.setRestModelMessage(restRequest);

        return action;
    }

     /**
     * Sets the tuning configuration
     * @param  deviceId The target device
     * @param  highTraffic The high traffic neighbour ratio numerator
     * @param  normalTraffic The normal traffic neighbour ratio numerator
     * @param  trafficNeighbour The traffic neighbour ratio denominator
     * @param  normalGoalValue The normal goal value
     * @param  hiGoalValue The high goal value
     * @param currentScanDutyCycle The current scan duty cycle value
     * @param setPowerRequired Whether an acknowledgement is requested
     * @return The MeshAction for this call
     */
    public static MeshAction TuningModelApiSetConfig(int deviceId, int highTraffic,
            int normalTraffic, int trafficNeighbour, int normalGoalValue, int hiGoalValue,
            int currentScanDutyCycle,
                                                        boolean setPowerRequired) {
        // No range checks are applied to the ratio, goal or duty-cycle values. Each one is copied
        // straight into its REST field.
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.TuningSetConfigRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.TuningSetConfigRequest();

        // Field mapping: highTraffic and normalTraffic are numerators, and trafficNeighbour is the
        // shared denominator.
        restRequest.setNumeratorHighTrafficNeighRatio(highTraffic);
        restRequest.setNumeratorNormalTrafficNeighRatio(normalTraffic);
        restRequest.setDenominatorTrafficNeighRatio(trafficNeighbour);
        restRequest.setNormalGoalValue(normalGoalValue);
        restRequest.setHighGoalValue(hiGoalValue);


        restRequest.setCurrentScanDutyCycle(currentScanDutyCycle);

        // Example: setPowerRequired true gives booleanToInt 1 and selects
        // AckRequestEnum.values()[1], while false selects values()[0].
        final com.calterex.internal.mesh.client.api.model.TuningSetConfigRequest.AckRequestEnum
                restAckRequestEnum = com.calterex.internal.mesh.client.api.model
                .TuningSetConfigRequest
                .AckRequestEnum
                .values()[
                booleanToInt(setPowerRequired)];
        restRequest.setAckRequest(restAckRequestEnum);

        MeshAction action = MeshAction.TuningModelApiSetConfig(deviceId, highTraffic,
                normalTraffic, trafficNeighbour, normalGoalValue, hiGoalValue,
                currentScanDutyCycle, setPowerRequired);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Builds the watchdog request. interval and activeAfterTime are forwarded to both the REST
     * request and the MeshAction without range checks.
     */
    public static MeshAction WatchdogModelApiSetInterval(int deviceId, int interval,
                                                            int activeAfterTime) {
        MeshIdChecker.checkId(deviceId);

        // Build request
        com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest restRequest =
                new com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest();

        restRequest.setInterval(interval);
        restRequest.setActiveAfterTime(activeAfterTime);

        MeshAction action = MeshAction.WatchdogModelApiSetInterval(deviceId, interval,
                activeAfterTime);
        action.setRestModelMessage(restRequest);

        return action;
    }

    /**
     * Maps false to 0 and true to 1 so that a boolean can index a two-constant REST enum. Each
     * such enum must list its false case first.
     */
    private static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }
}
