/*
 * Carries a device's blacklist state and a timestamp as a JSON response, with each field written
 * under its lowercase key only when it is non-null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Response Object depicting Blacklisted Device State.
 */

@ApiModel(description = "Response Object depicting Blacklisted Device State.")
public class BlacklistDeviceStateResponse extends CSRModelMessage {

	/**
	 * State of requested Blacklisted Device
	 * 
	 */
	public enum StateEnum {

		/**
		 * Jackson writes these constants by name, so renaming one changes the value sent and
		 * accepted.
		 */
		Not_Listed,

		Reset_Not_Sent,

		Reset_Sent,

		Reset_Timedout
	}

	private StateEnum state = null;
	/**
	 * Boxed Long, so an absent timestamp stays null and is omitted from the JSON.
	 */
	private Long timestamp = null;

	/**
	 * State of requested Blacklisted Device
	 * 
	 */

	@JsonProperty("state")
	@ApiModelProperty(required = false, value = "State of requested Blacklisted Device")
	@JsonInclude(value = Include.NON_NULL)
	public StateEnum getState() {
		return state;

	}

	@JsonProperty("timestamp")
	@ApiModelProperty(required = false, value = "")
	@JsonInclude(value = Include.NON_NULL)
	public Long getTimestamp() {
		return timestamp;

	}

	/**
	 * State of requested Blacklisted Device
	 * 
	 */
	public void setState(StateEnum state) {
		this.state = state;
	}

	/**
	 * Takes the value as given, with no range check.
	 */
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BlacklistDeviceStateResponse {\n");

		// Unset fields print as null here, even though the JSON drops them.
		sb.append("  state: ").append(state).append("\n");
		sb.append("  timestamp: ").append(timestamp).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
