package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetState API for the Bearer model
 */

@ApiModel(description = "Request Object for SetState API for the Bearer model")
public class BearerSetStateRequest extends CSRModelMessage {

	/**
	 * All three fields are marked required in the API model but start null, and NON_NULL drops any
	 * left unset from the JSON. Nothing here enforces them.
	 */
	private Integer bearerRelayActive = null;
	/**
	 * Bit fields are kept as plain Integers with no mask or range check.
	 */
	private Integer bearerEnabled = null;
	/**
	 * An Integer rather than a boolean, so the value is written to JSON as a number.
	 */
	private Integer bearerPromiscuous = null;

	/**
	 * Bit field of enabled bearers.
	 * 
	 */

	@JsonProperty("BearerEnabled")
	@ApiModelProperty(required = true, value = "Bit field of enabled bearers.")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBearerEnabled() {
		// Returns the whole bit field. Test an individual bearer with a bitwise AND.
		return bearerEnabled;

	}

	/**
	 * Relay all messages, regardless of MAC
	 * 
	 */

	@JsonProperty("BearerPromiscuous")
	@ApiModelProperty(required = true, value = "Relay all messages, regardless of MAC")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBearerPromiscuous() {
		return bearerPromiscuous;

	}

	/**
	 * Bit field of active relay bearers that are used to relay messages to.
	 * 
	 */

	@JsonProperty("BearerRelayActive")
	@ApiModelProperty(required = true, value = "Bit field of active relay bearers that are used to relay messages to.")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBearerRelayActive() {
		return bearerRelayActive;

	}

	/**
	 * Bit field of enabled bearers.
	 * 
	 */
	public void setBearerEnabled(Integer bearerEnabled) {
		this.bearerEnabled = bearerEnabled;
	}

	/**
	 * Relay all messages, regardless of MAC
	 * 
	 */
	public void setBearerPromiscuous(Integer bearerPromiscuous) {
		this.bearerPromiscuous = bearerPromiscuous;
	}

	/**
	 * Bit field of active relay bearers that are used to relay messages to.
	 * 
	 */
	public void setBearerRelayActive(Integer bearerRelayActive) {
		this.bearerRelayActive = bearerRelayActive;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BearerSetStateRequest {\n");

		// Labels match the JSON property names.
		sb.append("  BearerRelayActive: ").append(bearerRelayActive).append(
				"\n");
		sb.append("  BearerEnabled: ").append(bearerEnabled).append("\n");
		sb.append("  BearerPromiscuous: ").append(bearerPromiscuous).append(
				"\n");
		sb.append("}\n");
		return sb.toString();
	}
}
