package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The actual Beacon SetPayload response object
 */

@ApiModel(description = "The actual Beacon SetPayload response object")
public class BeaconSetPayload extends CSRModelMessage {

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE
	 * direct, 0x05=Lumicast.
	 * 
	 */
	public enum BeaconTypeEnum {

		/**
		 * Constants follow the codes 0x00..0x05 in the comment above, so ordinal() equals the
		 * code: CSR is 0 and Lumicast is 5. Inserting or reordering constants breaks that match.
		 */
		CSR,

		iBeacon,

		Eddystone_URL,

		Eddystone_UID,

		LTE_direct,

		Lumicast
	}

	/**
	 * All fields start null except payload. With NON_NULL on each getter, any field left null is
	 * omitted from the JSON.
	 */
	private Integer payloadId = null;
	private BeaconTypeEnum beaconType = null;
	private Integer payloadOffset = null;
	/**
	 * Starts as an empty list, so it serializes as [] rather than being omitted, unless a setter
	 * replaces it with null.
	 */
	private List<Integer> payload = new ArrayList<Integer>();
	private Integer deviceId = null;

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE
	 * direct, 0x05=Lumicast.
	 * 
	 */

	@JsonProperty("BeaconType")
	@ApiModelProperty(required = false, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
	@JsonInclude(value = Include.NON_NULL)
	public BeaconTypeEnum getBeaconType() {
		return beaconType;

	}

	/**
	 * Id of the responding device
	 * 
	 */

	@JsonProperty("DeviceID")
	@ApiModelProperty(required = false, value = "Id of the responding device")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getDeviceId() {
		return deviceId;

	}

	/**
	 * Payload data - up to 4 bytes total (segmented)
	 * 
	 */

	@JsonProperty("Payload")
	@ApiModelProperty(required = false, value = "Payload data - up to 4 bytes total (segmented)")
	@JsonInclude(value = Include.NON_NULL)
	public List<Integer> getPayload() {
		// Returns the stored list itself, so changes the caller makes to it change this object.
		return payload;

	}

	/**
	 * ID of this payload (so beacon can know whether it needs to update).
	 * 
	 */

	@JsonProperty("PayloadID")
	@ApiModelProperty(required = false, value = "ID of this payload (so beacon can know whether it needs to update).")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getPayloadId() {
		return payloadId;

	}

	/**
	 * Offset into Payload. If this number is 0..0xBF then it is an offset into
	 * the raw advert data. If this number is 0xC0.0xFF then it is an offset
	 * into non-advertising data (e.g. crypto information).
	 * 
	 */

	@JsonProperty("PayloadOffset")
	@ApiModelProperty(required = false, value = "Offset into Payload. If this number is 0..0xBF then it is an offset into the raw advert data. If this number is 0xC0.0xFF then it is an offset into non-advertising data (e.g. crypto information).")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getPayloadOffset() {
		// Not range-checked here. Values 0..0xBF (0..191) index the advert data, and 0xC0..0xFF
		// (192..255) index non-advertising data.
		return payloadOffset;

	}

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE
	 * direct, 0x05=Lumicast.
	 * 
	 */

	public void setBeaconType(BeaconTypeEnum beaconType) {
		this.beaconType = beaconType;
	}

	/**
	 * Id of the responding device
	 * 
	 */
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Payload data - up to 4 bytes total (segmented)
	 * 
	 */
	public void setPayload(List<Integer> payload) {
		this.payload = payload;
	}

	/**
	 * ID of this payload (so beacon can know whether it needs to update).
	 * 
	 */
	public void setPayloadId(Integer payloadId) {
		this.payloadId = payloadId;
	}

	/**
	 * Offset into Payload. If this number is 0..0xBF then it is an offset into
	 * the raw advert data. If this number is 0xC0.0xFF then it is an offset
	 * into non-advertising data (e.g. crypto information).
	 * 
	 */
	public void setPayloadOffset(Integer payloadOffset) {
		this.payloadOffset = payloadOffset;
	}

	/**
	 * Labels use the JSON property names, and unset fields print as null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BeaconSetPayload {\n");

		sb.append("  PayloadID: ").append(payloadId).append("\n");
		sb.append("  BeaconType: ").append(beaconType).append("\n");
		sb.append("  PayloadOffset: ").append(payloadOffset).append("\n");
		sb.append("  Payload: ").append(payload).append("\n");
		sb.append("  DeviceID: ").append(deviceId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
