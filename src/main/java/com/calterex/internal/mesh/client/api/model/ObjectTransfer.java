/*
 * Holds one device's progress in an object transfer: the device id and whether its transfer
 * succeeded, is still running or failed. ObjectTransferedResponse collects one of these per
 * device. Jackson maps the two fields to DeviceID and Status and omits either when it is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual ObjectTransfer response object")
public class ObjectTransfer extends CSRModelMessage {
	/**
	 * Unlike the request-level StatusEnum in the response classes, these constants are lowercase,
	 * so a device entry uses success, in_progress or failure in the JSON.
	 */
	public enum StatusEnum {
		 success,  in_progress,  failure
	};
	private Integer DeviceID = null;
	private StatusEnum Status = null;

	/**
	 *Id of the responding device
	**/
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getDeviceId() {
		return DeviceID;
	}


	/**
	 *The current status of device for which object transfer was sent.
	**/
	@JsonProperty("Status")
	@ApiModelProperty(required = false, value = "The current status of device for which object transfer was sent.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public StatusEnum getStatus() {
		return Status;
	}


	public void setDeviceId(Integer DeviceID) {
	this.DeviceID = DeviceID;
	}

	public void setStatus(StatusEnum Status) {
	this.Status = Status;
	}


	/**
	 * Lists DeviceID before Status, following the field declarations.
	 */
	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ObjectTransfer {\n");

		sb.append("  DeviceID: ").append(DeviceID).append("\n");
		sb.append("  Status: ").append(Status).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
