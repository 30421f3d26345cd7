/*
 * Carries the white level and transition duration of a Light SetWhite request, serialised by
 * Jackson as "Level" and "Duration" through the annotated getters. Both values start as null, and
 * an unset one is left out of the JSON. The required flags are documentation only, since the
 * setters take null without complaint.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetWhite API for the Light model")
public class LightSetWhiteRequest extends CSRModelMessage {
	private Integer Level = null;
	private Integer Duration = null;

	/**
	 *Time before light reaches desired level
	**/
	@JsonProperty("Duration")
	@ApiModelProperty(required = true, value = "Time before light reaches desired level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getDuration() {
		return Duration;
	}


	/**
	 *White level
	**/
	@JsonProperty("Level")
	@ApiModelProperty(required = true, value = "White level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getLevel() {
		return Level;
	}


	public void setDuration(Integer Duration) {
	this.Duration = Duration;
	}

	public void setLevel(Integer Level) {
	this.Level = Level;
	}


	/**
	 * A field that was never set prints as "null", so a dump shows which required value is still
	 * missing.
	 */
	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class LightSetWhiteRequest {\n");

		sb.append("  Level: ").append(Level).append("\n");
		sb.append("  Duration: ").append(Duration).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
