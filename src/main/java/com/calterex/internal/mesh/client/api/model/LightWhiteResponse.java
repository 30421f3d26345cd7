/*
 * Wraps the reply to a Light White request: the request status, a URL to poll while the reply is
 * pending, and a list of per-device LightWhite readings. Jackson maps these to status, status_url
 * and white, and skips any that are null when writing.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object of White API for model Light")
public class LightWhiteResponse extends CSRModelMessage {
	/**
	 * A separate enum type from the identically named ones in the other response classes, so its
	 * values cannot be assigned to them even though the constants match. The JSON string must
	 * equal Pending, Completed or TimeOut exactly.
	 */
	public enum StatusEnum {
		 Pending,  Completed,  TimeOut
	};
	private StatusEnum Status = null;
	private String StatusUrl = null;
	/**
	 * Empty by default, so a reply with no entries can be walked without a null check, unless
	 * setWhite(null) has replaced the list.
	 */
	private List<LightWhite> White = new ArrayList<LightWhite>();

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


	/**
	 *The actual Light White response object
	**/
	@JsonProperty("white")
	@ApiModelProperty(required = false, value = "The actual Light White response object")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public List<LightWhite> getWhite() {
		return White;
	}


	public void setStatus(StatusEnum Status) {
	this.Status = Status;
	}

	public void setStatusUrl(String StatusUrl) {
	this.StatusUrl = StatusUrl;
	}

	public void setWhite(List<LightWhite> White) {
	this.White = White;
	}


	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class LightWhiteResponse {\n");

		sb.append("  status: ").append(Status).append("\n");
		sb.append("  status_url: ").append(StatusUrl).append("\n");
		// Each LightWhite prints as its own two-line block, so the list renders as nested blocks
		// inside square brackets.
		sb.append("  white: ").append(White).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
