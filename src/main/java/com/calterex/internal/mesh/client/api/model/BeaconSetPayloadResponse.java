package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of SetPayload API for model Beacon
 */

@ApiModel(description = "Response Object of SetPayload API for model Beacon")
public class BeaconSetPayloadResponse extends CSRModelMessage {

	/**
	 * Status of the request - Pending,Completed or TimeOut
	 * 
	 */
	public enum StatusEnum {

		/**
		 * Jackson writes and reads these constants by name, so renaming one changes the accepted
		 * "status" values.
		 */
		Pending,

		Completed,

		TimeOut
	}

	private StatusEnum status = null;
	/**
	 * Per its description, this is where to check for completion while status is Pending. It is
	 * left out of the JSON while null.
	 */
	private String statusUrl = null;
	/**
	 * Holds one BeaconSetPayload per entry, each with its own DeviceID. It starts empty, so a
	 * response with no entries serializes set_payload as [].
	 */
	private List<BeaconSetPayload> setPayload = new ArrayList<BeaconSetPayload>();

	/**
	 * The actual Beacon SetPayload response object
	 * 
	 */

	@JsonProperty("set_payload")
	@ApiModelProperty(required = false, value = "The actual Beacon SetPayload response object")
	@JsonInclude(value = Include.NON_NULL)
	public List<BeaconSetPayload> getSetPayload() {
		return setPayload;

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
	 * The actual Beacon SetPayload response object
	 * 
	 */
	public void setSetPayload(List<BeaconSetPayload> setPayload) {
		this.setPayload = setPayload;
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
		sb.append("class BeaconSetPayloadResponse {\n");

		// Labels match the JSON names status, status_url and set_payload.
		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  set_payload: ").append(setPayload).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
