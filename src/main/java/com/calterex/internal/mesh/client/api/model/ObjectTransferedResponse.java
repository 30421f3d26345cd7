/*
 * Wraps the reply to an object transfer: an overall status, a URL to poll while it is pending, and
 * one ObjectTransfer entry per device with that device's own progress. Jackson maps these to
 * status, status_url and transfer and omits any null value when writing.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Object Transfer transaction api")
public class ObjectTransferedResponse extends CSRModelMessage {
	/**
	 * Allows three outcomes, Pending, Completed and TimeOut, and the JSON string must match one of
	 * these names exactly.
	 */
	public enum StatusEnum {
		 Pending,  Completed,  TimeOut
	};
	private StatusEnum Status = null;
	private String StatusUrl = null;
	/**
	 * Empty by default rather than null, so a pending reply with no device entries still yields an
	 * empty list to iterate; calling setTransfer(null) would undo that.
	 */
	private List<ObjectTransfer> transfer = new ArrayList<ObjectTransfer>();

	/**
	 *Status of the request - Pending or Completed
	**/
	@JsonProperty("status")
	@ApiModelProperty(required = false, value = "Status of the request - Pending or Completed")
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
	 *The actual Object Transfer response object
	**/
	@JsonProperty("transfer")
	@ApiModelProperty(required = false, value = "The actual Object Transfer response object")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public List<ObjectTransfer> getTransfer() {
		return transfer;
	}


	public void setStatus(StatusEnum Status) {
	this.Status = Status;
	}

	public void setStatusUrl(String StatusUrl) {
	this.StatusUrl = StatusUrl;
	}

	public void setTransfer(List<ObjectTransfer> transfer) {
	this.transfer = transfer;
	}


	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ObjectTransferedResponse {\n");

		sb.append("  status: ").append(Status).append("\n");
		sb.append("  status_url: ").append(StatusUrl).append("\n");
		// Each ObjectTransfer prints as its own block, so the list renders as nested multi-line
		// entries inside square brackets.
		sb.append("  transfer: ").append(transfer).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
