package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Config Info response object
 **/

@ApiModel(description = "The actual Config Info response object")
public class ConfigInfo extends CSRModelMessage {

	/**
	 * Same constants as ConfigGetInfoRequest.InfoEnum but a separate type, so a value from one
	 * cannot be assigned to the other directly.
	 */
	public enum InfoEnum {
		UUID_low, UUID_high, Model_low, Model_high, VID_PID_Version, Appearance, LastETag,
	};

	/**
	 * Info and DeviceID are null until set or read, and NON_NULL omits them while null.
	 */
	private InfoEnum info = null;
	/**
	 * Empty list by default, not null, so Information is always written unless a setter stores
	 * null.
	 */
	private List<Integer> information = new ArrayList<Integer>();
	private Integer deviceId = null;

	/** Id of the responding device **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	public Integer getDeviceId() {
		return deviceId;
	}

	/**
	 * The type of information. The Info field is an 8-bit unsigned integer that
	 * enumerates the information being requested. The following values are
	 * defined:0x00 = UUID Low, 0x01 = UUID High, 0x02 = Model Low, 0x03 =
	 * Model High.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("Info")
	@ApiModelProperty(required = false, value = "The type of information. The Info field is an 8-bit unsigned integer that enumerates the information being requested. The following values are defined:0x00 = UUID Low, 0x01 = UUID High, 0x02 = Model Low, 0x03 = Model High.")
	public InfoEnum getInfo() {
		return info;
	}

	/**
	 * Information requested. The Information field is a 64-bit value that
	 * contains information determined by the Info field. If the Info field is
	 * 0x00, the Information field contains the least significant 64-bits of the
	 * DeviceUUID. If the Info field is 0x01, the Information field contains the
	 * most significant 64-bits of the DeviceUUID. If the Info field is 0x02,
	 * the Information field contains the least significant 64-bits of the
	 * ModelsSupported bit-field. If the Info field is 0x03, the Information
	 * field contains the most significant 64-bits of the ModelsSupported
	 * bit-field.
	 **/
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("Information")
	@ApiModelProperty(required = false, value = "Information requested. The Information field is a 64-bit value that contains information determined by the Info field. If the Info field is 0x00, the Information field contains the least significant 64-bits of the DeviceUUID. If the Info field is 0x01, the Information field contains the most significant 64-bits of the DeviceUUID. If the Info field is 0x02, the Information field contains the least significant 64-bits of the ModelsSupported bit-field. If the Info field is 0x03, the Information field contains the most significant 64-bits of the ModelsSupported bit-field.")
	public List<Integer> getInformation() {
		// The list is only meaningful together with Info: the same field carries UUID bits or
		// ModelsSupported bits depending on it.
		return information;
	}

	public void setDeviceId(Integer DeviceID) {
		this.deviceId = DeviceID;
	}

	public void setInfo(InfoEnum Info) {
		this.info = Info;
	}

	/**
	 * Keeps the caller's list reference; changes made to it afterwards show up here.
	 */
	public void setInformation(List<Integer> Information) {
		this.information = Information;
	}

	/**
	 * Null fields print as null here, though the JSON omits them.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class ConfigInfo {\n");
		sb.append("  Info: ").append(info).append("\n");
		sb.append("  Information: ").append(information).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
