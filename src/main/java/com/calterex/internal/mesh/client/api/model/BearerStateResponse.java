package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of State API for model Bearer
 */

@ApiModel(description = "Response Object of State API for model Bearer")
public class BearerStateResponse extends CSRModelMessage {

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
	 */
	public enum StatusEnum {

		/**
		 * Written and read by constant name, so renaming a constant changes the accepted "status"
		 * values.
		 */
		Pending,

		Completed,

		TimeOut
	}

	private StatusEnum status = null;
	/**
	 * Described as the check URL while status is Pending. It is omitted from the JSON while null.
	 */
	private String statusUrl = null;
	/**
	 * Holds one BearerState per responding device. It starts empty, so it is emitted as [] until
	 * replaced.
	 */
	private List<BearerState> state = new ArrayList<BearerState>();

	/**
	 * The actual Bearer State response object
	 * 
	 */

	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "The actual Bearer State response object")
	@JsonInclude(value = Include.NON_NULL)
	public List<BearerState> getState() {
		// Returns the live list, so adding to it changes this response.
		return state;

	}

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
	 */

	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	@JsonInclude(value = Include.NON_NULL)
	public StatusEnum getStatus() {
		return status;

	}

	/**
	 * Status check URL for pending responses.
	 * 
	 */

	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	@JsonInclude(value = Include.NON_NULL)
	public String getStatusUrl() {
		return statusUrl;

	}

	/**
	 * The actual Bearer State response object
	 * 
	 */
	public void setState(List<BearerState> state) {
		this.state = state;
	}

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
	 */
	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	/**
	 * Status check URL for pending responses.
	 * 
	 */
	public void setStatusUrl(String statusUrl) {
		this.statusUrl = statusUrl;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BearerStateResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		// The list prints through its own toString, which calls each BearerState's multi-line
		// toString.
		sb.append("  state: ").append(state).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
