/*
 * Holds one device's reported bearer settings for Jackson, under the keys named in each getter's
 * JsonProperty, and BearerStateResponse gathers such entries in its state list. Every field starts
 * null, and NON_NULL on each getter leaves a null field out of the JSON instead of writing null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The actual Bearer State response object
 */

@ApiModel(description = "The actual Bearer State response object")
public class BearerState extends CSRModelMessage {

	/**
	 * Boxed Integer rather than int, so a setting that was never filled in stays null and is
	 * dropped on output.
	 */
	private Integer bearerRelayActive = null;
	private Integer bearerEnabled = null;
	private Integer bearerPromiscuous = null;
	private Integer deviceId = null;

	/**
	 * Bitfield of enabled bearers
	 * 
	 */

	@JsonProperty("BearerEnabled")
	@ApiModelProperty(required = false, value = "Bitfield of enabled bearers")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBearerEnabled() {
		// Returns the raw bit field as stored; no bearer bits are decoded here.
		return bearerEnabled;

	}

	/**
	 * Relay all messages, regardless of MAC
	 * 
	 */

	@JsonProperty("BearerPromiscuous")
	@ApiModelProperty(required = false, value = "Relay all messages, regardless of MAC")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBearerPromiscuous() {
		return bearerPromiscuous;

	}

	/**
	 * Bitfield of active relay bearers
	 * 
	 */

	@JsonProperty("BearerRelayActive")
	@ApiModelProperty(required = false, value = "Bitfield of active relay bearers")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBearerRelayActive() {
		return bearerRelayActive;

	}

	/**
	 * Id of the responding device
	 * 
	 */

	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getDeviceId() {
		return deviceId;

	}

	/**
	 * Bitfield of enabled bearers
	 * 
	 */
	public void setBearerEnabled(Integer bearerEnabled) {
		// Stores the value unchecked, so null or any bit pattern is accepted as given.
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
	 * Bitfield of active relay bearers
	 * 
	 */
	public void setBearerRelayActive(Integer bearerRelayActive) {
		this.bearerRelayActive = bearerRelayActive;
	}

	/**
	 * Id of the responding device
	 * 
	 */
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BearerState {\n");

		// Lists fields in declaration order rather than getter order, and append writes the text
		// null for an unset field, so this output shows fields the JSON would omit.
		sb.append("  BearerRelayActive: ").append(bearerRelayActive).append(
				"\n");
		sb.append("  BearerEnabled: ").append(bearerEnabled).append("\n");
		sb.append("  BearerPromiscuous: ").append(bearerPromiscuous).append(
				"\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
