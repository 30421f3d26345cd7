package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for taking action pertaining to blacklisting of a device.
 */

@ApiModel(description = "Request Object for taking action pertaining to blacklisting of a device.")
public class BlacklistDeviceRequest extends CSRModelMessage {

	/**
	 * Empty by default, so an unset signature is sent as [] rather than omitted. Only a null
	 * passed to setSignature drops it from the JSON.
	 */
	private List<Integer> signature = new ArrayList<Integer>();

	/**
	 * Device DHM key encrypted using Gateway's DHM key
	 * 
	 */

	@JsonProperty("signature")
	@ApiModelProperty(required = false, value = "Device DHM key encrypted using Gateway's DHM key")
	@JsonInclude(value = Include.NON_NULL)
	public List<Integer> getSignature() {
		return signature;

	}

	/**
	 * Device DHM key encrypted using Gateway's DHM key
	 * 
	 */
	public void setSignature(List<Integer> signature) {
		// Keeps the caller's list reference, so later changes to that list show up here.
		this.signature = signature;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BlacklistDeviceRequest {\n");

		sb.append("  signature: ").append(signature).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
