/*
 * Models one device's light status as it arrives inside a Light state reply: power mode, overall
 * level, red, green and blue levels, colour temperature, a supports bit field and the replying
 * device's id. Jackson fills the object through the setters and writes it back through the
 * annotated getters, each of which drops a null value. Every field is marked optional, so any of
 * them may still be null after parsing, and callers must check before unboxing. LightStateResponse
 * keeps a list of these objects, one per answering device.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "The actual Light State response object")
public class LightState extends CSRModelMessage {
	/**
	 * Jackson maps these constants by their names by default, so the JSON must use exactly Off,
	 * On, Standby or OnFromStandby. Any other string fails to parse unless the mapper is
	 * configured to accept unknown enum values.
	 */
	public enum PowerEnum {
		 Off,  On,  Standby,  OnFromStandby
	};
	private PowerEnum Power = null;
	private Integer Level = null;
	private Integer Red = null;
	private Integer Green = null;
	private Integer Blue = null;
	private Integer ColorTemperature = null;
	/**
	 * Kept as a raw Integer; this class decodes none of the bits, so callers must test the bits
	 * themselves.
	 */
	private Integer Supports = null;
	/**
	 * Named DeviceID in the field and in the JSON, but accessed through getDeviceId and
	 * setDeviceId. Jackson links the setter to the annotated getter through their shared implicit
	 * name, so "DeviceID" in the JSON reaches setDeviceId.
	 */
	private Integer DeviceID = null;

	/**
	 *Blue light level
	**/
	@JsonProperty("Blue")
	@ApiModelProperty(required = false, value = "Blue light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getBlue() {
		return Blue;
	}


	/**
	 *Colour temperature
	**/
	@JsonProperty("ColorTemperature")
	@ApiModelProperty(required = false, value = "Colour temperature")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getColorTemperature() {
		return ColorTemperature;
	}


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
	 *Green light level
	**/
	@JsonProperty("Green")
	@ApiModelProperty(required = false, value = "Green light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getGreen() {
		return Green;
	}


	/**
	 *Light level
	**/
	@JsonProperty("Level")
	@ApiModelProperty(required = false, value = "Light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getLevel() {
		return Level;
	}


	/**
	 *Power state
	**/
	@JsonProperty("Power")
	@ApiModelProperty(required = false, value = "Power state")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public PowerEnum getPower() {
		return Power;
	}


	/**
	 *Red light level
	**/
	@JsonProperty("Red")
	@ApiModelProperty(required = false, value = "Red light level")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getRed() {
		return Red;
	}


	/**
	 *Bit field of supported light behaviour
	**/
	@JsonProperty("Supports")
	@ApiModelProperty(required = false, value = "Bit field of supported light behaviour")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getSupports() {
		return Supports;
	}


	public void setBlue(Integer Blue) {
	this.Blue = Blue;
	}

	public void setColorTemperature(Integer ColorTemperature) {
	this.ColorTemperature = ColorTemperature;
	}

	public void setDeviceId(Integer DeviceID) {
	this.DeviceID = DeviceID;
	}

	public void setGreen(Integer Green) {
	this.Green = Green;
	}

	public void setLevel(Integer Level) {
	this.Level = Level;
	}

	public void setPower(PowerEnum Power) {
	this.Power = Power;
	}

	public void setRed(Integer Red) {
	this.Red = Red;
	}

	public void setSupports(Integer Supports) {
	this.Supports = Supports;
	}


	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class LightState {\n");

		sb.append("  Power: ").append(Power).append("\n");
		sb.append("  Level: ").append(Level).append("\n");
		sb.append("  Red: ").append(Red).append("\n");
		sb.append("  Green: ").append(Green).append("\n");
		sb.append("  Blue: ").append(Blue).append("\n");
		sb.append("  ColorTemperature: ").append(ColorTemperature).append("\n");
		sb.append("  Supports: ").append(Supports).append("\n");
		sb.append("  DeviceID: ").append(DeviceID).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
