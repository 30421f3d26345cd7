/*
 * Holds one device's white level as reported in a Light White reply, together with the id of the
 * device that sent it. Both values are optional and stay null until Jackson or a caller sets them.
 * Null values are omitted when the object is written back to JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Light White response object")
public class LightWhite extends CSRModelMessage {
	private Integer Level = null;
	private Integer DeviceID = null;

	/**
	 *Id of the responding device
	**/
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getDeviceId() {
		return DeviceID;
	}


	/**
	 *White level
	**/
	@JsonProperty("Level")
	@ApiModelProperty(required = false, value = "White level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getLevel() {
		return Level;
	}


	public void setDeviceId(Integer DeviceID) {
	this.DeviceID = DeviceID;
	}

	public void setLevel(Integer Level) {
	this.Level = Level;
	}


	/**
	 * Unset fields print as null; for example, Level 50 with no id gives "  Level: 50" and "
	 * DeviceID: null".
	 */
	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class LightWhite {\n");

		sb.append("  Level: ").append(Level).append("\n");
		sb.append("  DeviceID: ").append(DeviceID).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
