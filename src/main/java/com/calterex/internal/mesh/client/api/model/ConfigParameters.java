package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Config Parameters response object
 **/

@ApiModel(description = "The actual Config Parameters response object")
public class ConfigParameters extends CSRModelMessage {

	/**
	 * Each field is null until set or read, null is omitted from the JSON, and null is distinct
	 * from 0, which for RxDutyCycle means not listening.
	 */
	private Integer txInterval = null;
	private Integer txDuration = null;
	private Integer rxDutyCycle = null;
	private Integer txPower = null;
	private Integer ttl = null;
	private Integer deviceId = null;

	/** Id of the responding device **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}

	/**
	 * How much time this device listens for messages. The RxDutyCycle, or
	 * receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a
	 * second that determines how often the device listens for CSRmesh messages.
	 * Note: The value 0x00 implies that the device does not listen for
	 * messages. The value 0xFF implies that the device continuously listens for
	 * messages.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("RxDutyCycle")
	@ApiModelProperty(required = false, value = "How much time this device listens for messages. The RxDutyCycle, or receiver duty cycle field is an 8-bit unsigned integer in 1/255ths of a second that determines how often the device listens for CSRmesh messages. Note: The value 0x00 implies that the device does not listen for messages. The value 0xFF implies that the device continuously listens for messages.")
	public Integer getRxDutyCycle() {
		// Range 0 to 255. Example: 51 is 51/255 = 0.2 of a second; 0 never listens and 255 always
		// does.
		return rxDutyCycle;
	}

	/**
	 * How long a single transmission should occur for. The TxDuration, or
	 * transmit duration field is a 16-bit unsigned integer in milliseconds that
	 * determines the duration of transmission for a single message.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("TxDuration")
	@ApiModelProperty(required = false, value = "How long a single transmission should occur for. The TxDuration, or transmit duration field is a 16-bit unsigned integer in milliseconds that determines the duration of transmission for a single message.")
	public Integer getTxDuration() {
		// 16 bits of milliseconds, so 0 to 65535 ms, about 65.5 s at most.
		return txDuration;
	}

	/**
	 * The transmit interval for this device. The TxInterval field is a 16-bit
	 * unsigned integer in milliseconds that determines the interval between
	 * transmitting messages.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("TxInterval")
	@ApiModelProperty(required = false, value = "The transmit interval for this device. The TxInterval field is a 16-bit unsigned integer in milliseconds that determines the interval between transmitting messages.")
	public Integer getTxInterval() {
		// Same range as TxDuration, 0 to 65535 ms; for example 1000 is one second between
		// messages.
		return txInterval;
	}

	/**
	 * How loud should this device transmit messages. The TxPower, or transmit
	 * power field is an 8-bit signed integer in decibels that determines the
	 * radio transmit power for a device.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("TxPower")
	@ApiModelProperty(required = false, value = "How loud should this device transmit messages. The TxPower, or transmit power field is an 8-bit signed integer in decibels that determines the radio transmit power for a device.")
	public Integer getTxPower() {
		// Signed 8 bits, so -128 to 127 dB; negative values are valid and only null means unset.
		return txPower;
	}

	/**
	 * The initial default time to live for messages. The TimeToLive field is an
	 * 8-bit unsigned integer that determines the default value for the TTL
	 * packet field in an MTL packet.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("TTL")
	@ApiModelProperty(required = false, value = "The initial default time to live for messages. The TimeToLive field is an 8-bit unsigned integer that determines the default value for the TTL packet field in an MTL packet.")
	public Integer getttl() {
		return ttl;
	}

	public void setDeviceId(Integer DeviceID) {
		this.deviceId = DeviceID;
	}

	public void setRxDutyCycle(Integer RxDutyCycle) {
		this.rxDutyCycle = RxDutyCycle;
	}

	public void setTxDuration(Integer TxDuration) {
		this.txDuration = TxDuration;
	}

	public void setTxInterval(Integer TxInterval) {
		this.txInterval = TxInterval;
	}

	public void setTxPower(Integer TxPower) {
		this.txPower = TxPower;
	}

	/**
	 * Valid range is 0 to 255; the setter stores any Integer as given.
	 */
	public void setttl(Integer TTL) {
		this.ttl = TTL;
	}

	/**
	 * Null fields print as null here, though the JSON leaves them out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigParameters {\n");
		sb.append("  TxInterval: ").append(txInterval).append("\n");
		sb.append("  TxDuration: ").append(txDuration).append("\n");
		sb.append("  RxDutyCycle: ").append(rxDutyCycle).append("\n");
		sb.append("  TxPower: ").append(txPower).append("\n");
		sb.append("  TTL: ").append(ttl).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
