/*
 * Holds the envelope returned for a Config device identifier request: a status, an optional URL
 * for polling, and the list of device identifier entries. Jackson serializes the getters under
 * their JsonProperty names, and NON_NULL drops null fields. A fresh object therefore emits only
 * the empty device_identifier list plus the inherited messagename and modelname.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of DeviceIdentifier API for model Config
 **/

@ApiModel(description = "Response Object of DeviceIdentifier API for model Config")
public class ConfigDeviceIdentifierResponse extends CSRModelMessage {

	/**
	 * Jackson writes enum constants by name by default, so renaming a constant changes the JSON
	 * text of the status field.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	};

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Starts as an empty list, not null, so NON_NULL still emits device_identifier as [] until a
	 * setter passes null.
	 */
	private List<ConfigDeviceIdentifier> deviceIdentifier = new ArrayList<ConfigDeviceIdentifier>();

	/** The actual Config DeviceIdentifier response object **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("device_identifier")
	@ApiModelProperty(required = false, value = "The actual Config DeviceIdentifier response object")
	public List<ConfigDeviceIdentifier> getDeviceIdentifier() {
		return deviceIdentifier;
	}

	/** Status of the request - Pending,Completed or TimeOut **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	public StatusEnum getStatus() {
		return status;
	}

	/** Status check URL for pending responses. **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	public String getStatusUrl() {
		return statusUrl;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show up in this
	 * response.
	 */
	public void setDeviceIdentifier(List<ConfigDeviceIdentifier> deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	public void setStatusUrl(String statusUrl) {
		this.statusUrl = statusUrl;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigDeviceIdentifierResponse {\n");
		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  device_identifier: ").append(deviceIdentifier).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
