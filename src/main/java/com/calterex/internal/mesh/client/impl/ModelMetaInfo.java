/*
 * Translates between request class names and the pair of lowercase strings, a model and a message,
 * that together identify each request. A static initializer fills two maps keyed by class name
 * once, when the class is initialized, and no method in this class changes them afterwards.
 * getModelName and getMessageName look a class name up in those maps and return null when it is
 * absent. getClassName goes the other way: it walks a chain of case-insensitive comparisons and
 * returns an empty string when no pair matches. The chain and the static block list the same
 * pairs, so a class added to one must be added to the other for the two directions to agree.
 */
package com.calterex.internal.mesh.client.impl;

import java.util.HashMap;

/**
 * Has no instance fields or instance methods, so callers reach everything through the class name.
 * The request classes named here are only referred to by their simple names as strings, so nothing
 * in this class loads or checks them.
 */
public class ModelMetaInfo {

  /**
   * Maps a request class simple name, such as "SensorStateRequest", to its model string, here
   * "sensor". The field is package-private, static and mutable, so any class in this package
   * shares the same instance. Lookups are exact and case-sensitive because they go through
   * HashMap.get.
   */
  static HashMap<String, String> modelNames = new HashMap<>();

  /**
   * Maps a request class simple name to its message string, such as "SensorStateRequest" to
   * "state". Message strings repeat across models: "state" is stored for the sensor, bearer,
   * battery, attention, power, light, time and diagnostic classes. A message alone therefore never
   * identifies a class; only the model and message together do.
   */
  static HashMap<String, String> messageNames = new HashMap<>();

  static {
    // Each entry writes messageNames first and then modelNames under the same class-name key, so
    // both maps hold the same key set. No class name is put twice. A repeated put for an existing
    // key would silently replace the earlier value in that map.
    messageNames.put("WatchdogMessageRequest", "message");
    // The model value is produced by a regex rewrite followed by lowercasing. The pattern inserts
    // an underscore between any character and a following uppercase letter. For example,
    // "camelCase" would become "camel_Case" and then "camel_case". Every literal in this block is
    // already all lowercase, so the pattern finds no match and the stored value equals the
    // literal. Here that value is "watchdog".
    modelNames.put(
      "WatchdogMessageRequest",
      "watchdog".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("WatchdogSetIntervalRequest", "set_interval");
    modelNames.put(
      "WatchdogSetIntervalRequest",
      "watchdog".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("WatchdogIntervalRequest", "interval");
    modelNames.put(
      "WatchdogIntervalRequest",
      "watchdog".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Config entries store message strings that match the class name minus the "Config" prefix and
    // "Request" suffix, converted to snake case. For example, ConfigLastSequenceNumberRequest
    // becomes "last_sequence_number". getClassName relies on these exact strings when matching in
    // reverse.
    messageNames.put("ConfigLastSequenceNumberRequest", "last_sequence_number");
    modelNames.put(
      "ConfigLastSequenceNumberRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigResetDeviceRequest", "reset_device");
    modelNames.put(
      "ConfigResetDeviceRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put(
      "ConfigSetDeviceIdentifierRequest",
      "set_device_identifier"
    );
    modelNames.put(
      "ConfigSetDeviceIdentifierRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigSetParametersRequest", "set_parameters");
    modelNames.put(
      "ConfigSetParametersRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigGetParametersRequest", "get_parameters");
    modelNames.put(
      "ConfigGetParametersRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigParametersRequest", "parameters");
    modelNames.put(
      "ConfigParametersRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigDiscoverDeviceRequest", "discover_device");
    modelNames.put(
      "ConfigDiscoverDeviceRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigDeviceIdentifierRequest", "device_identifier");
    modelNames.put(
      "ConfigDeviceIdentifierRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigGetInfoRequest", "get_info");
    modelNames.put(
      "ConfigGetInfoRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ConfigInfoRequest", "info");
    modelNames.put(
      "ConfigInfoRequest",
      "config".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // The message string can be long and still follows the same rule. GetNumberOfModelGroupids
    // becomes "get_number_of_model_groupids", with "Groupids" kept as one word because it has no
    // inner capital letter.
    messageNames.put(
      "GroupGetNumberOfModelGroupidsRequest",
      "get_number_of_model_groupids"
    );
    modelNames.put(
      "GroupGetNumberOfModelGroupidsRequest",
      "group".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put(
      "GroupNumberOfModelGroupidsRequest",
      "number_of_model_groupids"
    );
    modelNames.put(
      "GroupNumberOfModelGroupidsRequest",
      "group".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("GroupSetModelGroupidRequest", "set_model_groupid");
    modelNames.put(
      "GroupSetModelGroupidRequest",
      "group".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("GroupGetModelGroupidRequest", "get_model_groupid");
    modelNames.put(
      "GroupGetModelGroupidRequest",
      "group".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("GroupModelGroupidRequest", "model_groupid");
    modelNames.put(
      "GroupModelGroupidRequest",
      "group".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Sensor shares message strings with other models: "get_types" and "types" appear again under
    // actuator and beacon, and "get_state", "set_state" and "state" appear under several others.
    // The model string is what tells these entries apart when a class is looked up from a pair.
    messageNames.put("SensorGetTypesRequest", "get_types");
    modelNames.put(
      "SensorGetTypesRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorTypesRequest", "types");
    modelNames.put(
      "SensorTypesRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorSetStateRequest", "set_state");
    modelNames.put(
      "SensorSetStateRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorGetStateRequest", "get_state");
    modelNames.put(
      "SensorGetStateRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorStateRequest", "state");
    modelNames.put(
      "SensorStateRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorWriteValueRequest", "write_value");
    modelNames.put(
      "SensorWriteValueRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorReadValueRequest", "read_value");
    modelNames.put(
      "SensorReadValueRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorValueRequest", "value");
    modelNames.put(
      "SensorValueRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("SensorMissingRequest", "missing");
    modelNames.put(
      "SensorMissingRequest",
      "sensor".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // "get_types" and "types" here duplicate the sensor entries. They map back to
    // ActuatorGetTypesRequest and ActuatorTypesRequest only because getClassName checks the model
    // before the message.
    messageNames.put("ActuatorGetTypesRequest", "get_types");
    modelNames.put(
      "ActuatorGetTypesRequest",
      "actuator".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActuatorTypesRequest", "types");
    modelNames.put(
      "ActuatorTypesRequest",
      "actuator".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActuatorSetValueRequest", "set_value");
    modelNames.put(
      "ActuatorSetValueRequest",
      "actuator".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActuatorValueAckRequest", "value_ack");
    modelNames.put(
      "ActuatorValueAckRequest",
      "actuator".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActuatorGetValueAckRequest", "get_value_ack");
    modelNames.put(
      "ActuatorGetValueAckRequest",
      "actuator".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // The data model's messages keep two words of the class name, e.g. DataStreamFlushRequest to
    // "stream_flush". getClassName must therefore be given "stream_flush", not "flush".
    messageNames.put("DataStreamFlushRequest", "stream_flush");
    modelNames.put(
      "DataStreamFlushRequest",
      "data".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("DataStreamSendRequest", "stream_send");
    modelNames.put(
      "DataStreamSendRequest",
      "data".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("DataStreamReceivedRequest", "stream_received");
    modelNames.put(
      "DataStreamReceivedRequest",
      "data".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("DataBlockSendRequest", "block_send");
    modelNames.put(
      "DataBlockSendRequest",
      "data".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // The bearer entries reuse the set_state, get_state and state triple that sensor, power and
    // others also use.
    messageNames.put("BearerSetStateRequest", "set_state");
    modelNames.put(
      "BearerSetStateRequest",
      "bearer".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BearerGetStateRequest", "get_state");
    modelNames.put(
      "BearerGetStateRequest",
      "bearer".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BearerStateRequest", "state");
    modelNames.put(
      "BearerStateRequest",
      "bearer".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // The class name here ends in "RequestRequest" because the message itself is "request" and the
    // usual "Request" suffix is added after it. The same happens with ExtensionRequestRequest
    // further down, which shares the message "request" but has model "extension".
    messageNames.put("PingRequestRequest", "request");
    modelNames.put(
      "PingRequestRequest",
      "ping".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("PingResponseRequest", "response");
    modelNames.put(
      "PingResponseRequest",
      "ping".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Battery has only a getter and a state message, with no set_state entry. A call to
    // getClassName("battery", "set_state") therefore finds no match and returns "".
    messageNames.put("BatteryGetStateRequest", "get_state");
    modelNames.put(
      "BatteryGetStateRequest",
      "battery".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BatteryStateRequest", "state");
    modelNames.put(
      "BatteryStateRequest",
      "battery".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("AttentionSetStateRequest", "set_state");
    modelNames.put(
      "AttentionSetStateRequest",
      "attention".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("AttentionStateRequest", "state");
    modelNames.put(
      "AttentionStateRequest",
      "attention".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Power is the only model here with "toggle_state" as a message. Its other three entries reuse
    // the common state messages.
    messageNames.put("PowerSetStateRequest", "set_state");
    modelNames.put(
      "PowerSetStateRequest",
      "power".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("PowerToggleStateRequest", "toggle_state");
    modelNames.put(
      "PowerToggleStateRequest",
      "power".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("PowerGetStateRequest", "get_state");
    modelNames.put(
      "PowerGetStateRequest",
      "power".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("PowerStateRequest", "state");
    modelNames.put(
      "PowerStateRequest",
      "power".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Light has the most varied messages. The class suffix converts word by word, so
    // LightSetColorTempRequest stores "set_color_temp" and LightSetRgbRequest stores "set_rgb".
    messageNames.put("LightSetLevelRequest", "set_level");
    modelNames.put(
      "LightSetLevelRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightSetRgbRequest", "set_rgb");
    modelNames.put(
      "LightSetRgbRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightSetPowerLevelRequest", "set_power_level");
    modelNames.put(
      "LightSetPowerLevelRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightSetColorTempRequest", "set_color_temp");
    modelNames.put(
      "LightSetColorTempRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightGetStateRequest", "get_state");
    modelNames.put(
      "LightGetStateRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightStateRequest", "state");
    modelNames.put(
      "LightStateRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightSetWhiteRequest", "set_white");
    modelNames.put(
      "LightSetWhiteRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightGetWhiteRequest", "get_white");
    modelNames.put(
      "LightGetWhiteRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LightWhiteRequest", "white");
    modelNames.put(
      "LightWhiteRequest",
      "light".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Time adds "broadcast" to the shared state triple. It maps back only with model "time".
    messageNames.put("TimeSetStateRequest", "set_state");
    modelNames.put(
      "TimeSetStateRequest",
      "time".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TimeGetStateRequest", "get_state");
    modelNames.put(
      "TimeGetStateRequest",
      "time".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TimeStateRequest", "state");
    modelNames.put(
      "TimeStateRequest",
      "time".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TimeBroadcastRequest", "broadcast");
    modelNames.put(
      "TimeBroadcastRequest",
      "time".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Tuning and diagnostic both use "get_stats" and "stats". Only the model string separates
    // TuningStatsRequest from DiagnosticStatsRequest.
    messageNames.put("TuningProbeRequest", "probe");
    modelNames.put(
      "TuningProbeRequest",
      "tuning".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TuningGetStatsRequest", "get_stats");
    modelNames.put(
      "TuningGetStatsRequest",
      "tuning".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TuningStatsRequest", "stats");
    modelNames.put(
      "TuningStatsRequest",
      "tuning".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TuningAckConfigRequest", "ack_config");
    modelNames.put(
      "TuningAckConfigRequest",
      "tuning".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("TuningSetConfigRequest", "set_config");
    modelNames.put(
      "TuningSetConfigRequest",
      "tuning".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ExtensionRequestRequest", "request");
    modelNames.put(
      "ExtensionRequestRequest",
      "extension".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ExtensionConflictRequest", "conflict");
    modelNames.put(
      "ExtensionConflictRequest",
      "extension".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // The model literal for this class is the single lowercase word "largeobjecttransfer". The
    // regex has no capital letter to split on, so no underscores appear. The word breaks of
    // LargeObjectTransfer are not stored anywhere, and callers must pass exactly this run-together
    // string, in any letter case.
    messageNames.put("LargeObjectTransferAnnounceRequest", "announce");
    modelNames.put(
      "LargeObjectTransferAnnounceRequest",
      "largeobjecttransfer".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("LargeObjectTransferInterestRequest", "interest");
    modelNames.put(
      "LargeObjectTransferInterestRequest",
      "largeobjecttransfer".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("FirmwareGetVersionRequest", "get_version");
    modelNames.put(
      "FirmwareGetVersionRequest",
      "firmware".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("FirmwareVersionRequest", "version");
    modelNames.put(
      "FirmwareVersionRequest",
      "firmware".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("FirmwareUpdateRequiredRequest", "update_required");
    modelNames.put(
      "FirmwareUpdateRequiredRequest",
      "firmware".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put(
      "FirmwareUpdateAcknowledgedRequest",
      "update_acknowledged"
    );
    modelNames.put(
      "FirmwareUpdateAcknowledgedRequest",
      "firmware".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Diagnostic starts with "state" rather than a getter. Order within a model does not affect
    // lookups in either direction because each key and each pair occurs once.
    messageNames.put("DiagnosticStateRequest", "state");
    modelNames.put(
      "DiagnosticStateRequest",
      "diagnostic".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("DiagnosticGetStatsRequest", "get_stats");
    modelNames.put(
      "DiagnosticGetStatsRequest",
      "diagnostic".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("DiagnosticStatsRequest", "stats");
    modelNames.put(
      "DiagnosticStatsRequest",
      "diagnostic".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // The message keeps a repeated word from the class name. ActionActionStatusRequest stores
    // "action_status", and ActionGetActionStatusRequest stores "get_action_status".
    messageNames.put("ActionSetActionRequest", "set_action");
    modelNames.put(
      "ActionSetActionRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActionSetActionAckRequest", "set_action_ack");
    modelNames.put(
      "ActionSetActionAckRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActionGetActionStatusRequest", "get_action_status");
    modelNames.put(
      "ActionGetActionStatusRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActionActionStatusRequest", "action_status");
    modelNames.put(
      "ActionActionStatusRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActionDeleteRequest", "delete");
    modelNames.put(
      "ActionDeleteRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActionDeleteAckRequest", "delete_ack");
    modelNames.put(
      "ActionDeleteAckRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("ActionGetRequest", "get");
    modelNames.put(
      "ActionGetRequest",
      "action".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Beacon and beaconproxy are separate models. BeaconGetTypesRequest is stored under "beacon",
    // and its "get_types" message also appears for sensor and actuator.
    messageNames.put("BeaconSetStatusRequest", "set_status");
    modelNames.put(
      "BeaconSetStatusRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconGetBeaconStatusRequest", "get_beacon_status");
    modelNames.put(
      "BeaconGetBeaconStatusRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconBeaconStatusRequest", "beacon_status");
    modelNames.put(
      "BeaconBeaconStatusRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconGetTypesRequest", "get_types");
    modelNames.put(
      "BeaconGetTypesRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconTypesRequest", "types");
    modelNames.put(
      "BeaconTypesRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconSetPayloadRequest", "set_payload");
    modelNames.put(
      "BeaconSetPayloadRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconPayloadAckRequest", "payload_ack");
    modelNames.put(
      "BeaconPayloadAckRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconGetPayloadRequest", "get_payload");
    modelNames.put(
      "BeaconGetPayloadRequest",
      "beacon".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // Like largeobjecttransfer, the model is stored as the run-together "beaconproxy". The class
    // name's BeaconProxy prefix cannot be recovered from it by simple capitalization.
    messageNames.put("BeaconProxyAddRequest", "add");
    modelNames.put(
      "BeaconProxyAddRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconProxyRemoveRequest", "remove");
    modelNames.put(
      "BeaconProxyRemoveRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // This is the longest beaconproxy message, "command_status_devices". It must match character
    // for character, ignoring case, in getClassName.
    messageNames.put(
      "BeaconProxyCommandStatusDevicesRequest",
      "command_status_devices"
    );
    modelNames.put(
      "BeaconProxyCommandStatusDevicesRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconProxyGetStatusRequest", "get_status");
    modelNames.put(
      "BeaconProxyGetStatusRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconProxyProxyStatusRequest", "proxy_status");
    modelNames.put(
      "BeaconProxyProxyStatusRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    messageNames.put("BeaconProxyGetDevicesRequest", "get_devices");
    modelNames.put(
      "BeaconProxyGetDevicesRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );

    // This is the final entry of the block. After it runs, both maps are complete, and JVM class
    // initialization finishes before any static method of this class can run.
    messageNames.put("BeaconProxyDevicesRequest", "devices");
    modelNames.put(
      "BeaconProxyDevicesRequest",
      "beaconproxy".replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase()
    );
  }

  /**
   * Returns the simple name of the request class for a model and message pair, or "" when the pair
   * is unknown. Both arguments are compared with equalsIgnoreCase, so getClassName("Light",
   * "SET_RGB") returns "LightSetRgbRequest". The result is built from the same pattern as the map
   * keys: the model in camel case, then the message in camel case, then "Request". That is how
   * ("ping", "request") gives "PingRequestRequest". The two lookup styles differ: this method is
   * case-insensitive and returns "" on a miss, while getModelName and getMessageName are
   * case-sensitive and return null.
   */
  public static String getClassName(String model, String message) {
    // Starts as the empty string. Each matching branch overwrites it and returns at once, so ""
    // survives to the final return only when no branch matched.
    String classa = "";

    // The checks run top to bottom, and the first pair that matches returns. No pair appears
    // twice, so the order affects only how many comparisons run, not which class is returned. A
    // null model throws NullPointerException at this first comparison. A null message throws only
    // once some model comparison succeeds. With a null message and an unknown model, the method
    // reaches the end and returns "".
    if (model.equalsIgnoreCase("watchdog")) {
      if (message.equalsIgnoreCase("message")) {
        classa = "WatchdogMessageRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("watchdog")) {
      if (message.equalsIgnoreCase("set_interval")) {
        classa = "WatchdogSetIntervalRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("watchdog")) {
      if (message.equalsIgnoreCase("interval")) {
        classa = "WatchdogIntervalRequest";
        return classa;
      }
    }

    // The config branches begin here. A model of "config" with an unknown message falls through
    // every config check and then through all the later models before returning "".
    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("last_sequence_number")) {
        classa = "ConfigLastSequenceNumberRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("reset_device")) {
        classa = "ConfigResetDeviceRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("set_device_identifier")) {
        classa = "ConfigSetDeviceIdentifierRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("set_parameters")) {
        classa = "ConfigSetParametersRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("get_parameters")) {
        classa = "ConfigGetParametersRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("parameters")) {
        classa = "ConfigParametersRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("discover_device")) {
        classa = "ConfigDiscoverDeviceRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("device_identifier")) {
        classa = "ConfigDeviceIdentifierRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("get_info")) {
        classa = "ConfigGetInfoRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("config")) {
      if (message.equalsIgnoreCase("info")) {
        classa = "ConfigInfoRequest";
        return classa;
      }
    }

    // The group messages differ only in their get and set prefixes. For example,
    // "get_model_groupid" and "model_groupid" are separate pairs, and the full string must match
    // rather than a prefix or suffix.
    if (model.equalsIgnoreCase("group")) {
      if (message.equalsIgnoreCase("get_number_of_model_groupids")) {
        classa = "GroupGetNumberOfModelGroupidsRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("group")) {
      if (message.equalsIgnoreCase("number_of_model_groupids")) {
        classa = "GroupNumberOfModelGroupidsRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("group")) {
      if (message.equalsIgnoreCase("set_model_groupid")) {
        classa = "GroupSetModelGroupidRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("group")) {
      if (message.equalsIgnoreCase("get_model_groupid")) {
        classa = "GroupGetModelGroupidRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("group")) {
      if (message.equalsIgnoreCase("model_groupid")) {
        classa = "GroupModelGroupidRequest";
        return classa;
      }
    }

    // This is the first model whose messages are also used by later models. For input ("sensor",
    // "state"), the check here returns SensorStateRequest before the bearer or light branches are
    // ever reached. An input like ("light", "state") fails the model test here and continues on.
    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("get_types")) {
        classa = "SensorGetTypesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("types")) {
        classa = "SensorTypesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("set_state")) {
        classa = "SensorSetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("get_state")) {
        classa = "SensorGetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "SensorStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("write_value")) {
        classa = "SensorWriteValueRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("read_value")) {
        classa = "SensorReadValueRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("value")) {
        classa = "SensorValueRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("sensor")) {
      if (message.equalsIgnoreCase("missing")) {
        classa = "SensorMissingRequest";
        return classa;
      }
    }

    // The actuator branches return ActuatorGetTypesRequest for ("actuator", "get_types"). The
    // earlier sensor branch for the same message was skipped because its model test failed.
    if (model.equalsIgnoreCase("actuator")) {
      if (message.equalsIgnoreCase("get_types")) {
        classa = "ActuatorGetTypesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("actuator")) {
      if (message.equalsIgnoreCase("types")) {
        classa = "ActuatorTypesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("actuator")) {
      if (message.equalsIgnoreCase("set_value")) {
        classa = "ActuatorSetValueRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("actuator")) {
      if (message.equalsIgnoreCase("value_ack")) {
        classa = "ActuatorValueAckRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("actuator")) {
      if (message.equalsIgnoreCase("get_value_ack")) {
        classa = "ActuatorGetValueAckRequest";
        return classa;
      }
    }

    // The data messages must include the stream or block word. For example, ("data",
    // "stream_send") matches, but ("data", "send") matches nothing and returns "".
    if (model.equalsIgnoreCase("data")) {
      if (message.equalsIgnoreCase("stream_flush")) {
        classa = "DataStreamFlushRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("data")) {
      if (message.equalsIgnoreCase("stream_send")) {
        classa = "DataStreamSendRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("data")) {
      if (message.equalsIgnoreCase("stream_received")) {
        classa = "DataStreamReceivedRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("data")) {
      if (message.equalsIgnoreCase("block_send")) {
        classa = "DataBlockSendRequest";
        return classa;
      }
    }

    // The bearer branches repeat the three shared state messages. Each one is guarded by the
    // bearer model test.
    if (model.equalsIgnoreCase("bearer")) {
      if (message.equalsIgnoreCase("set_state")) {
        classa = "BearerSetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("bearer")) {
      if (message.equalsIgnoreCase("get_state")) {
        classa = "BearerGetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("bearer")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "BearerStateRequest";
        return classa;
      }
    }

    // For ("ping", "request"), this branch returns "PingRequestRequest". The later ("extension",
    // "request") branch is reached only when the model is not "ping".
    if (model.equalsIgnoreCase("ping")) {
      if (message.equalsIgnoreCase("request")) {
        classa = "PingRequestRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("ping")) {
      if (message.equalsIgnoreCase("response")) {
        classa = "PingResponseRequest";
        return classa;
      }
    }

    // Battery has no set_state branch, which matches the static block, so ("battery", "set_state")
    // returns "".
    if (model.equalsIgnoreCase("battery")) {
      if (message.equalsIgnoreCase("get_state")) {
        classa = "BatteryGetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("battery")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "BatteryStateRequest";
        return classa;
      }
    }

    // Attention has only set_state and state branches, again mirroring the entries stored for it
    // in the maps.
    if (model.equalsIgnoreCase("attention")) {
      if (message.equalsIgnoreCase("set_state")) {
        classa = "AttentionSetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("attention")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "AttentionStateRequest";
        return classa;
      }
    }

    // The power branches include toggle_state, which no other model uses. The toggle_state message
    // on its own, without "power", never matches.
    if (model.equalsIgnoreCase("power")) {
      if (message.equalsIgnoreCase("set_state")) {
        classa = "PowerSetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("power")) {
      if (message.equalsIgnoreCase("toggle_state")) {
        classa = "PowerToggleStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("power")) {
      if (message.equalsIgnoreCase("get_state")) {
        classa = "PowerGetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("power")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "PowerStateRequest";
        return classa;
      }
    }

    // The light model has the most branches. For input ("light", "white"), the set_white and
    // get_white tests fail first because equalsIgnoreCase compares whole strings.
    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("set_level")) {
        classa = "LightSetLevelRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("set_rgb")) {
        classa = "LightSetRgbRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("set_power_level")) {
        classa = "LightSetPowerLevelRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("set_color_temp")) {
        classa = "LightSetColorTempRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("get_state")) {
        classa = "LightGetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "LightStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("set_white")) {
        classa = "LightSetWhiteRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("get_white")) {
        classa = "LightGetWhiteRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("light")) {
      if (message.equalsIgnoreCase("white")) {
        classa = "LightWhiteRequest";
        return classa;
      }
    }

    // The time branches handle the shared state triple plus "broadcast".
    if (model.equalsIgnoreCase("time")) {
      if (message.equalsIgnoreCase("set_state")) {
        classa = "TimeSetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("time")) {
      if (message.equalsIgnoreCase("get_state")) {
        classa = "TimeGetStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("time")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "TimeStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("time")) {
      if (message.equalsIgnoreCase("broadcast")) {
        classa = "TimeBroadcastRequest";
        return classa;
      }
    }

    // For input ("tuning", "stats"), this group returns TuningStatsRequest. The identical message
    // under "diagnostic" is handled by a later group with its own model test.
    if (model.equalsIgnoreCase("tuning")) {
      if (message.equalsIgnoreCase("probe")) {
        classa = "TuningProbeRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("tuning")) {
      if (message.equalsIgnoreCase("get_stats")) {
        classa = "TuningGetStatsRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("tuning")) {
      if (message.equalsIgnoreCase("stats")) {
        classa = "TuningStatsRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("tuning")) {
      if (message.equalsIgnoreCase("ack_config")) {
        classa = "TuningAckConfigRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("tuning")) {
      if (message.equalsIgnoreCase("set_config")) {
        classa = "TuningSetConfigRequest";
        return classa;
      }
    }

    // The extension branches begin here. The message "request" returns ExtensionRequestRequest
    // because the ping branch above required the model "ping".
    if (model.equalsIgnoreCase("extension")) {
      if (message.equalsIgnoreCase("request")) {
        classa = "ExtensionRequestRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("extension")) {
      if (message.equalsIgnoreCase("conflict")) {
        classa = "ExtensionConflictRequest";
        return classa;
      }
    }

    // The model must be given as the single word "largeobjecttransfer", in any case. A spelling
    // such as "large_object_transfer" does not match.
    if (model.equalsIgnoreCase("largeobjecttransfer")) {
      if (message.equalsIgnoreCase("announce")) {
        classa = "LargeObjectTransferAnnounceRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("largeobjecttransfer")) {
      if (message.equalsIgnoreCase("interest")) {
        classa = "LargeObjectTransferInterestRequest";
        return classa;
      }
    }

    // The firmware branches match four messages, including the two-word "update_required" and
    // "update_acknowledged".
    if (model.equalsIgnoreCase("firmware")) {
      if (message.equalsIgnoreCase("get_version")) {
        classa = "FirmwareGetVersionRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("firmware")) {
      if (message.equalsIgnoreCase("version")) {
        classa = "FirmwareVersionRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("firmware")) {
      if (message.equalsIgnoreCase("update_required")) {
        classa = "FirmwareUpdateRequiredRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("firmware")) {
      if (message.equalsIgnoreCase("update_acknowledged")) {
        classa = "FirmwareUpdateAcknowledgedRequest";
        return classa;
      }
    }

    // The diagnostic branches reuse "state", "get_stats" and "stats". Each is separated from the
    // power, light and tuning groups by its model test.
    if (model.equalsIgnoreCase("diagnostic")) {
      if (message.equalsIgnoreCase("state")) {
        classa = "DiagnosticStateRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("diagnostic")) {
      if (message.equalsIgnoreCase("get_stats")) {
        classa = "DiagnosticGetStatsRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("diagnostic")) {
      if (message.equalsIgnoreCase("stats")) {
        classa = "DiagnosticStatsRequest";
        return classa;
      }
    }

    // The action group has seven branches. The "get" message here is compared as a whole string,
    // so it does not catch "get_action_status".
    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("set_action")) {
        classa = "ActionSetActionRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("set_action_ack")) {
        classa = "ActionSetActionAckRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("get_action_status")) {
        classa = "ActionGetActionStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("action_status")) {
        classa = "ActionActionStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("delete")) {
        classa = "ActionDeleteRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("delete_ack")) {
        classa = "ActionDeleteAckRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("action")) {
      if (message.equalsIgnoreCase("get")) {
        classa = "ActionGetRequest";
        return classa;
      }
    }

    // The beacon group's model test uses equalsIgnoreCase against "beacon". The whole string is
    // compared, so a model of "beaconproxy" does not enter these branches.
    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("set_status")) {
        classa = "BeaconSetStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("get_beacon_status")) {
        classa = "BeaconGetBeaconStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("beacon_status")) {
        classa = "BeaconBeaconStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("get_types")) {
        classa = "BeaconGetTypesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("types")) {
        classa = "BeaconTypesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("set_payload")) {
        classa = "BeaconSetPayloadRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("payload_ack")) {
        classa = "BeaconPayloadAckRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beacon")) {
      if (message.equalsIgnoreCase("get_payload")) {
        classa = "BeaconGetPayloadRequest";
        return classa;
      }
    }

    // The beaconproxy branches are checked last. A call with this model and the message "devices"
    // runs through every earlier model test before matching here, which is the longest path
    // through the method.
    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("add")) {
        classa = "BeaconProxyAddRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("remove")) {
        classa = "BeaconProxyRemoveRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("command_status_devices")) {
        classa = "BeaconProxyCommandStatusDevicesRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("get_status")) {
        classa = "BeaconProxyGetStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("proxy_status")) {
        classa = "BeaconProxyProxyStatusRequest";
        return classa;
      }
    }

    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("get_devices")) {
        classa = "BeaconProxyGetDevicesRequest";
        return classa;
      }
    }

    // This is the last pair in the chain. It returns BeaconProxyDevicesRequest for ("beaconproxy",
    // "devices").
    if (model.equalsIgnoreCase("beaconproxy")) {
      if (message.equalsIgnoreCase("devices")) {
        classa = "BeaconProxyDevicesRequest";
        return classa;
      }
    }

    // Reached only when no pair matched. It returns the initial "", so callers must test for the
    // empty string rather than null.
    return classa;
  }

  /**
   * This function returns the message name associated with the given responseClassname
   * @param responseClassname the responseClassname for which message name is to be searched for
   * @return message name for the given responseClassname, this might return null if not found
   */
  public static String getMessageName(String responseClassname) {
    // Logs the requested key before the lookup. String concatenation turns a null argument into
    // the text "class: null" rather than throwing.
    CSRLog.d("MESSAGE:", "class: " + responseClassname);

    // This is an exact, case-sensitive HashMap lookup. A null or unknown class name returns null,
    // since the static block stores no null key.
    return messageNames.get(responseClassname);
  }

  /**
   * This function returns the model name associated with the given responseClassname
   * @param responseClassname the responseClassname for which model name is to be searched for
   * @return model name for the given responseClassname, this might return null if not found
   */
  public static String getModelName(String responseClassname) {
    // Logs the requested key in the same way, under its own tag, before reading modelNames.
    CSRLog.d("MODEL:", "class: " + responseClassname);

    // The lookup gives the lowercase model string stored by the static block, e.g. "beaconproxy"
    // for "BeaconProxyAddRequest". It returns null for an unknown key or a differently cased one.
    return modelNames.get(responseClassname);
  }
}
