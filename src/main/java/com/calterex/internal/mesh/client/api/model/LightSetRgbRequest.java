/*
 * Holds the level, red, green, blue and colour-duration values of a Light SetRgb request, which
 * Jackson turns into JSON through the annotated getters. Every value starts as null and changes
 * only through its setter. Each getter uses NON_NULL inclusion, so an unset value is left out of
 * the JSON rather than written as null. The required flags on the Swagger annotations only
 * describe the API; nothing here rejects a missing value, because every setter accepts null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetRgb API for the Light model")
public class LightSetRgbRequest extends CSRModelMessage {
	/**
	 * Boxed Integers rather than int, so null can mark a value that was never set and can be
	 * dropped from the JSON; an int field would always be written, as 0 if never set.
	 */
	private Integer Level = null;
	private Integer Red = null;
	private Integer Green = null;
	private Integer Blue = null;
	private Integer ColorDuration = null;

	/**
	 *Blue light level
	**/
	@JsonProperty("Blue")
	@ApiModelProperty(required = true, value = "Blue light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getBlue() {
		return Blue;
	}


	/**
	 *Time over which the colour will change
	**/
	@JsonProperty("ColorDuration")
	@ApiModelProperty(required = true, value = "Time over which the colour will change")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getColorDuration() {
		return ColorDuration;
	}


	/**
	 *Green light level
	**/
	@JsonProperty("Green")
	@ApiModelProperty(required = true, value = "Green light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getGreen() {
		return Green;
	}


	/**
	 *Light level
	**/
	@JsonProperty("Level")
	@ApiModelProperty(required = true, value = "Light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getLevel() {
		return Level;
	}


	/**
	 *Red light level
	**/
	@JsonProperty("Red")
	@ApiModelProperty(required = true, value = "Red light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getRed() {
		return Red;
	}


	public void setBlue(Integer Blue) {
	this.Blue = Blue;
	}

	public void setColorDuration(Integer ColorDuration) {
	this.ColorDuration = ColorDuration;
	}

	public void setGreen(Integer Green) {
	this.Green = Green;
	}

	public void setLevel(Integer Level) {
	this.Level = Level;
	}

	public void setRed(Integer Red) {
	this.Red = Red;
	}


	/**
	 * Prints the fields in declaration order rather than getter order, one line each of two
	 * spaces, the name, a colon and the value; for example, Red set to 255 with Blue unset gives "
	 * Red: 255" and "  Blue: null".
	 */
	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class LightSetRgbRequest {\n");

		sb.append("  Level: ").append(Level).append("\n");
		sb.append("  Red: ").append(Red).append("\n");
		sb.append("  Green: ").append(Green).append("\n");
		sb.append("  Blue: ").append(Blue).append("\n");
		sb.append("  ColorDuration: ").append(ColorDuration).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
