package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Config DeviceIdentifier response object
 **/

@ApiModel(description = "The actual Config DeviceIdentifier response object")
public class ConfigDeviceIdentifier extends CSRModelMessage {

	/**
	 * Starts as an empty list, not null, so NON_NULL still writes DeviceHash unless a setter
	 * stores null.
	 */
	private List<Integer> deviceHash = new ArrayList<Integer>();
	/**
	 * Null until set, and NON_NULL then leaves DeviceID out of the JSON.
	 */
	private Integer deviceId = null;

	/**
	 * Hash of the DeviceUUID. The DeviceHash field is a 64-bit hash of the
	 * DeviceUUID that is used to identify this device.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("DeviceHash")
	@ApiModelProperty(required = false, value = "Hash of the DeviceUUID. The DeviceHash field is a 64-bit hash of the DeviceUUID that is used to identify this device.")
	public List<Integer> getDeviceHash() {
		return deviceHash;
	}

	/** Id of the responding device **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public void setDeviceHash(List<Integer> DeviceHash) {
		this.deviceHash = DeviceHash;
	}

	public void setDeviceId(Integer DeviceID) {
		this.deviceId = DeviceID;
	}

	/**
	 * Null fields print as the word null here, though the JSON leaves them out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigDeviceIdentifier {\n");
		sb.append("  DeviceHash: ").append(deviceHash).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
