/*
 * Carries the outcome of a Config Parameters request: a Pending, Completed or TimeOut status, an
 * optional URL for checking a pending request, and ConfigParameters entries holding each device's
 * radio timing, power and TTL settings. Jackson reads the annotated getters to build the JSON keys
 * status, status_url and parameters.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Response Object of Parameters API for model Config
 **/

@ApiModel(description = "Response Object of Parameters API for model Config")
public class ConfigParametersResponse extends CSRModelMessage {

	/**
	 * Constants serialize by name, so the JSON status is exactly Pending, Completed or TimeOut
	 * with this casing.
	 */
	public enum StatusEnum {
		Pending, Completed, TimeOut,
	};

	private StatusEnum status = null;
	private String statusUrl = null;
	/**
	 * An empty list serializes as parameters: [], since NON_NULL drops only null values and keeps
	 * empty ones.
	 */
	private List<ConfigParameters> parameters = new ArrayList<ConfigParameters>();

	/** The actual Config Parameters response object **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("parameters")
	@ApiModelProperty(required = false, value = "The actual Config Parameters response object")
	public List<ConfigParameters> getParameters() {
		return parameters;
	}

	/** Status of the request - Pending,Completed or TimeOut **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
	public StatusEnum getStatus() {
		return status;
	}

	/** Status check URL for pending responses. **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("status_url")
	@ApiModelProperty(required = false, value = "Status check URL for pending responses.")
	public String getStatusUrl() {
		return statusUrl;
	}

	/**
	 * Replaces the whole list; it does not merge with entries already held.
	 */
	public void setParameters(List<ConfigParameters> parameters) {
		this.parameters = parameters;
	}

	public void setStatus(StatusEnum status) {
		this.status = status;
	}

	public void setStatusUrl(String statusUrl) {
		this.statusUrl = statusUrl;
	}

	/**
	 * A null status or URL prints as null here, while the JSON omits them.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigParametersResponse {\n");
		sb.append("  status: ").append(status).append("\n");
		sb.append("  status_url: ").append(statusUrl).append("\n");
		sb.append("  parameters: ").append(parameters).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
