/*
 * Reports the progress of an association flow started by a new-device broadcast: the flow state, a
 * list of error entries and the time that state was reached. Jackson maps these to
 * assoc_flow_state, error_codes and timestamp and omits any null value when writing. The error
 * list is described as extra detail for the failed state, but nothing here ties the two together,
 * so callers should check the state before relying on the list.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object new device broadcast")
public class NewDeviceBroadCastStatusResponse extends CSRModelMessage {
	/**
	 * The constants are lowercase with underscores, such as in_progress, because Jackson matches
	 * enum names to the JSON strings as written. Renaming a constant therefore changes the value
	 * expected on the wire.
	 */
	public enum AssocFlowStateEnum {
		not_started,  initiated,  in_progress,  complete,  failed
	};
	private AssocFlowStateEnum AssocFlowState = null;
	/**
	 * Empty rather than null by default, so a state without errors still yields a list to iterate,
	 * unless setErrorCodes(null) has replaced it.
	 */
	private List<ErrorInfo> ErrorCodes = new ArrayList<ErrorInfo>();
	/**
	 * Stored as a boxed Integer, so the JSON number must fit a 32-bit int.
	 */
	private Integer Timestamp = null;

	/**
	 *MASP Association flow state.
	**/
	@JsonProperty("assoc_flow_state")
	@ApiModelProperty(required = false, value = "MASP Association flow state.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public AssocFlowStateEnum getAssocFlowState() {
		return AssocFlowState;
	}


	/**
	 *If association state is failed, additional information in the form of errors (error codes with corresponding error messages) is provided.
	**/
	@JsonProperty("error_codes")
	@ApiModelProperty(required = false, value = "If association state is failed, additional information in the form of errors (error codes with corresponding error messages) is provided.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public List<ErrorInfo> getErrorCodes() {
		return ErrorCodes;
	}


	/**
	 *UTC timestamp of occurrence of state
	**/
	@JsonProperty("timestamp")
	@ApiModelProperty(required = false, value = "UTC timestamp of occurrence of state")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getTimestamp() {
		return Timestamp;
	}


	public void setAssocFlowState(AssocFlowStateEnum AssocFlowState) {
	this.AssocFlowState = AssocFlowState;
	}

	public void setErrorCodes(List<ErrorInfo> ErrorCodes) {
	this.ErrorCodes = ErrorCodes;
	}

	public void setTimestamp(Integer Timestamp) {
	this.Timestamp = Timestamp;
	}


	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class NewDeviceBroadCastStatusResponse {\n");

		sb.append("  assoc_flow_state: ").append(AssocFlowState).append("\n");
		sb.append("  error_codes: ").append(ErrorCodes).append("\n");
		sb.append("  timestamp: ").append(Timestamp).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
