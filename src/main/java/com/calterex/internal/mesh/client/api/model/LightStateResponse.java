/*
 * Wraps the reply to a Light state query: a request status, a URL to poll while the reply is
 * pending, and a list of LightState entries, one per answering device. Jackson reads and writes
 * these under the lowercase names status, status_url and state, and omits any that are null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of State API for model Light")
public class LightStateResponse extends CSRModelMessage {
	public enum StatusEnum {
		 Pending,  Completed,  TimeOut
	};
	private StatusEnum Status = null;
	private String StatusUrl = null;
	/**
	 * Starts as an empty list rather than null, so getState can be iterated at once. Calling
	 * setState(null) replaces the list; the getter then returns null and "state" is left out of
	 * the JSON.
	 */
	private List<LightState> State = new ArrayList<LightState>();

	/**
	 *The actual Light State response object
	**/
	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "The actual Light State response object")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public List<LightState> getState() {
		return State;
	}


	/**
	 *Status of the request - Pending,Completed or TimeOut
	**/
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public StatusEnum getStatus() {
		return Status;
	}


	/**
	 *Status check URL for pending responses.
	**/
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getStatusUrl() {
		return StatusUrl;
	}


	public void setState(List<LightState> State) {
	this.State = State;
	}

	public void setStatus(StatusEnum Status) {
	this.Status = Status;
	}

	public void setStatusUrl(String StatusUrl) {
	this.StatusUrl = StatusUrl;
	}


	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class LightStateResponse {\n");

		sb.append("  status: ").append(Status).append("\n");
		sb.append("  status_url: ").append(StatusUrl).append("\n");
		// The list's own toString joins each LightState's multi-line dump, so the output nests one
		// block per device inside square brackets.
		sb.append("  state: ").append(State).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
