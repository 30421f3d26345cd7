/*
 * Config request carrying one value, the last sequence number the source saw from the destination,
 * serialized as LastSequenceNumber alongside the inherited message and model names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for LastSequenceNumber API for the Config model
 **/

@ApiModel(description = "Request Object for LastSequenceNumber API for the Config model")
public class ConfigLastSequenceNumberRequest extends CSRModelMessage {

	/**
	 * Starts null; until setLastSequenceNumber is called, NON_NULL leaves the LastSequenceNumber
	 * key out of the serialized JSON.
	 */
	private Integer lastSequenceNumber = null;

	/**
	 * The last sequence number seen by the source device from the destination
	 * device.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("LastSequenceNumber")
	@ApiModelProperty(required = true, value = "The last sequence number seen by the source device from the destination device.")
	public Integer getLastSequenceNumber() {
		return lastSequenceNumber;
	}

	public void setLastSequenceNumber(Integer LastSequenceNumber) {
		this.lastSequenceNumber = LastSequenceNumber;
	}

	/**
	 * Prints the raw field, so an unset value shows as LastSequenceNumber: null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigLastSequenceNumberRequest {\n");
		sb.append("  LastSequenceNumber: ").append(lastSequenceNumber).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
