/*
 * Holds one device's message transmission settings as reported in a Config MessageParams response:
 * transmit queue size, relay and device repeat counts, and the responding device id.
 * ConfigMessageParamsResponse keeps a list of these objects. Every field is a nullable Integer
 * that NON_NULL omits from the JSON when it is unset.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/** The actual Config MessageParams response object **/

@ApiModel(description = "The actual Config MessageParams response object")
public class ConfigMessageParams extends CSRModelMessage {

	/**
	 * Nullable Integers rather than int, so an absent value stays null and is left out of the JSON
	 * instead of appearing as 0.
	 */
	private Integer txQueueSize = null;
	private Integer relayRepeatCount = null;
	private Integer deviceRepeatCount = null;
	/**
	 * DeviceID identifies which device reported these values, so entries in the response list can
	 * be told apart.
	 */
	private Integer deviceId = null;

	/** Id of the responding device **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}

	/** Number of times to transmit a message from this device. **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("DeviceRepeatCount")
	@ApiModelProperty(required = false, value = "Number of times to transmit a message from this device.")
	public Integer getDeviceRepeatCount() {
		return deviceRepeatCount;
	}

	/** Number of times to transmit a relayed message. **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("RelayRepeatCount")
	@ApiModelProperty(required = false, value = "Number of times to transmit a relayed message.")
	public Integer getRelayRepeatCount() {
		return relayRepeatCount;
	}

	/** Max number of messages in transmit queue. **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("TxQueueSize")
	@ApiModelProperty(required = false, value = "Max number of messages in transmit queue.")
	public Integer getTxQueueSize() {
		return txQueueSize;
	}

	/**
	 * No range check is applied; any Integer, including a negative value or null, is stored as
	 * given.
	 */
	public void setDeviceId(Integer DeviceID) {
		this.deviceId = DeviceID;
	}

	public void setDeviceRepeatCount(Integer DeviceRepeatCount) {
		this.deviceRepeatCount = DeviceRepeatCount;
	}

	public void setRelayRepeatCount(Integer RelayRepeatCount) {
		this.relayRepeatCount = RelayRepeatCount;
	}

	public void setTxQueueSize(Integer TxQueueSize) {
		this.txQueueSize = TxQueueSize;
	}

	/**
	 * Lists the fields with their JSON key names; null values print as the word null rather than
	 * being skipped as they are in JSON.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigMessageParams {\n");
		sb.append("  TxQueueSize: ").append(txQueueSize).append("\n");
		sb.append("  RelayRepeatCount: ").append(relayRepeatCount).append("\n");
		sb.append("  DeviceRepeatCount: ").append(deviceRepeatCount).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
