package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Types API for model Beacon
 */

@ApiModel(description = "Response Object of Types API for model Beacon")
public class BeaconTypesResponse extends CSRModelMessage {

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
	 */
	public enum StatusEnum {

		/**
		 * Serialized by constant name, so the JSON values are exactly Pending, Completed and
		 * TimeOut.
		 */
		Pending,

		Completed,

		TimeOut
	}

	private StatusEnum status = null;
	/**
	 * Described as the check URL for Pending responses. It is omitted from the JSON while null.
	 */
	private String statusUrl = null;
	/**
	 * Each BeaconTypes entry carries its own DeviceID, so one response can cover several devices.
	 * Empty by default, so it serializes as [].
	 */
	private List<BeaconTypes> types = new ArrayList<BeaconTypes>();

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
	 * The actual Beacon Types response object
	 * 
	 */

	@JsonProperty("types")
	@ApiModelProperty(required = false, value = "The actual Beacon Types response object")
	@JsonInclude(value = Include.NON_NULL)
	public List<BeaconTypes> getTypes() {
		return types;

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

	/**
	 * The actual Beacon Types response object
	 * 
	 */
	public void setTypes(List<BeaconTypes> types) {
		// Stores the caller's list without copying. Passing null makes getTypes return null and
		// drops types from the JSON.
		this.types = types;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BeaconTypesResponse {\n");

		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  types: ").append(types).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
