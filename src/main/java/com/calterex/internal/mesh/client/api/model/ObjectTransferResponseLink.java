/*
 * Holds only a status check URL, mapped to status_url in JSON. A null URL is left out when
 * serialising, and toString prints null for it.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class ObjectTransferResponseLink extends CSRModelMessage {
	/**
	 * Named with a lowercase first letter, unlike the StatusUrl fields in the response classes;
	 * Jackson uses only the JSON name status_url.
	 */
	private String statusUrl = null;

	/**
	 *Status check URL.
	**/
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getStatusUrl() {
		return statusUrl;
	}


	public void setStatusUrl(String statusUrl) {
	this.statusUrl = statusUrl;
	}


	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ObjectTransferResponseLink {\n");

		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
