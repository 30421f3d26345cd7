package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Beacon Types response object
 */

@ApiModel(description = "The actual Beacon Types response object")
public class BeaconTypes extends CSRModelMessage {

	/**
	 * This is a bit mask, not an enum code. Each type's bit is 1 shifted left by its 0x00..0x05
	 * code, so Eddystone URL (code 0x02) is bit 0x04. CSR plus iBeacon gives 0x03, and all six
	 * types give 0x3F.
	 */
	private Integer beaconType = null;
	/**
	 * Percent in 0..100; not range-checked.
	 */
	private Integer batteryLevel = null;
	/**
	 * Counts 10-second steps, so 3 means 30..39 seconds. Test for 0xFFFF (65535), meaning no
	 * message since the proxy started, before scaling; otherwise it reads as 655350 seconds.
	 */
	private Integer timeSinceLastMessage = null;
	/**
	 * Identifies which device this entry describes within BeaconTypesResponse.types.
	 */
	private Integer deviceId = null;

	/**
	 * 0..100 (percent)
	 * 
	 */

	@JsonProperty("BatteryLevel")
	@ApiModelProperty(required = false, value = "0..100 (percent)")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBatteryLevel() {
		return batteryLevel;

	}

	/**
	 * 0x01=CSR, 0x02=iBeacon, 0x04=Eddystone URL, 0x08=Eddystone UID, 0x10=LTE
	 * direct, 0x20=Lumicast.
	 * 
	 */

	@JsonProperty("BeaconType")
	@ApiModelProperty(required = false, value = "0x01=CSR, 0x02=iBeacon, 0x04=Eddystone URL, 0x08=Eddystone UID, 0x10=LTE direct, 0x20=Lumicast.")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBeaconType() {
		// Returns the raw mask. Test for a single type with a bitwise AND, for example (mask &
		// 0x20) != 0 for Lumicast.
		return beaconType;

	}

	/**
	 * Id of the responding device
	 * 
	 */

	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getDeviceId() {
		return deviceId;

	}

	/**
	 * Time in 10s of seconds since last message received. 0 means message
	 * received less than 10 seconds ago, 1 means 10..19 seconds and so on. The
	 * special value 0xFFFF means no messages have been received from this
	 * beacon since the proxy was last started. If this message is received
	 * direct from a beacon rather than from a proxy, this field will always be
	 * 0.
	 * 
	 */

	@JsonProperty("TimeSinceLastMessage")
	@ApiModelProperty(required = false, value = "Time in 10s of seconds since last message received. 0 means message received less than 10 seconds ago, 1 means 10..19 seconds and so on. The special value 0xFFFF means no messages have been received from this beacon since the proxy was last started. If this message is received direct from a beacon rather than from a proxy, this field will always be 0.")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getTimeSinceLastMessage() {
		return timeSinceLastMessage;

	}

	/**
	 * 0..100 (percent)
	 * 
	 */
	public void setBatteryLevel(Integer batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	/**
	 * 0x01=CSR, 0x02=iBeacon, 0x04=Eddystone URL, 0x08=Eddystone UID, 0x10=LTE
	 * direct, 0x20=Lumicast.
	 * 
	 */

	public void setBeaconType(Integer beaconType) {
		this.beaconType = beaconType;
	}

	/**
	 * Id of the responding device
	 * 
	 */
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Time in 10s of seconds since last message received. 0 means message
	 * received less than 10 seconds ago, 1 means 10..19 seconds and so on. The
	 * special value 0xFFFF means no messages have been received from this
	 * beacon since the proxy was last started. If this message is received
	 * direct from a beacon rather than from a proxy, this field will always be
	 * 0.
	 * 
	 */
	public void setTimeSinceLastMessage(Integer timeSinceLastMessage) {
		this.timeSinceLastMessage = timeSinceLastMessage;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BeaconTypes {\n");

		// Prints the mask as a decimal Integer, so 0x03 appears as 3.
		sb.append("  BeaconType: ").append(beaconType).append("\n");
		sb.append("  BatteryLevel: ").append(batteryLevel).append("\n");
		sb.append("  TimeSinceLastMessage: ").append(timeSinceLastMessage)
				.append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
