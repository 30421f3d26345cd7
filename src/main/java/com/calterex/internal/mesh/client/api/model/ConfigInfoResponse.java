/*
 * Wraps the result of a Config info request: the request status, a URL to poll while pending, and
 * the ConfigInfo entries returned by devices. Each getter maps to a lowercase or snake_case JSON
 * key. toString prints the same three fields under those keys for logging.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Info API for model Config
 **/

@ApiModel(description = "Response Object of Info API for model Config")
public class ConfigInfoResponse extends CSRModelMessage {

	/**
	 * Each response class declares its own copy of this enum, so ConfigInfoResponse.StatusEnum and
	 * the other response enums are distinct types despite having equal constants.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	};

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * Empty by default; each ConfigInfo entry carries its own DeviceID, which tells the entries in
	 * this list apart.
	 */
	private List<ConfigInfo> info = new ArrayList<ConfigInfo>();

	/** The actual Config Info response object **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("info")
	@ApiModelProperty(required = false, value = "The actual Config Info response object")
	public List<ConfigInfo> getInfo() {
		return info;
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
	 * Passing null makes the info key disappear from JSON, since NON_NULL skips null values.
	 */
	public void setInfo(List<ConfigInfo> info) {
		this.info = info;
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
		sb.append("class ConfigInfoResponse {\n");
		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  info: ").append(info).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
