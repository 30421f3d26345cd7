package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for GetInfo API for the Config model
 **/

@ApiModel(description = "Request Object for GetInfo API for the Config model")
public class ConfigGetInfoRequest extends CSRModelMessage {

	/**
	 * Jackson writes the constant name, so renaming a constant changes the Info value sent.
	 */
	public enum InfoEnum {
		UUID_low, UUID_high, Model_low, Model_high, VID_PID_Version, Appearance, LastETag,
	};

	/**
	 * Null until set; NON_NULL then leaves Info out of the JSON, so set it before the request is
	 * serialized.
	 */
	private InfoEnum info = null;

	/**
	 * The type of information being requested. The Info field is an 8-bit
	 * unsigned integer that enumerates the information being requested. The
	 * following values are defined: 0x00 = UUID Low, 0x01 UUID High, 0x02 =
	 * Model Low, 0x03 = Model High, 0x04 = VID_PID_Version, 0x05 = Appearance,
	 * 0x06 = LastETag, 0x07 = Conformance, 0x08 = Stack Version.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("Info")
	@ApiModelProperty(required = true, value = "The type of information being requested. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined: 0x00 = UUID Low, 0x01 UUID High, 0x02 = Model Low, 0x03 = Model High, 0x04 = VID_PID_Version, 0x05 = Appearance, 0x06 = LastETag, 0x07 = Conformance, 0x08 = Stack Version.")
	public InfoEnum getInfo() {
		return info;
	}

	/**
	 * Stores the value as given; null is accepted and removes Info from the output.
	 */
	public void setInfo(InfoEnum Info) {
		this.info = Info;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigGetInfoRequest {\n");
		sb.append("  Info: ").append(info).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
