package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request Object for SetPayload API for the Beacon model
 */

@ApiModel(description = "Request Object for SetPayload API for the Beacon model")
public class BeaconSetPayloadRequest extends CSRModelMessage {

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE
	 * direct, 0x05=Lumicast.
	 * 
	 */
	public enum BeaconTypeEnum {

		/**
		 * This type is separate from BeaconSetPayload.BeaconTypeEnum despite having the same
		 * constants. Convert between them by name() or ordinal(), not by assignment. The order
		 * matches codes 0x00..0x05.
		 */
		CSR,

		iBeacon,

		Eddystone_URL,

		Eddystone_UID,

		LTE_direct,

		Lumicast
	}

	/**
	 * Unlike BeaconSetPayload, this request has no DeviceID field. NON_NULL leaves null fields out
	 * of the JSON.
	 */
	private Integer payloadId = null;
	private BeaconTypeEnum beaconType = null;
	private Integer payloadOffset = null;
	/**
	 * Marked required in the API model, but nothing here enforces that. An empty list still
	 * serializes as [].
	 */
	private List<Integer> payload = new ArrayList<Integer>();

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
	 * Payload data - up to 4 bytes total (segmented)
	 * 
	 */

	@JsonProperty("Payload")
	@ApiModelProperty(required = true, value = "Payload data - up to 4 bytes total (segmented)")
	@JsonInclude(value = Include.NON_NULL)
	public List<Integer> getPayload() {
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
		// The 0..0xBF and 0xC0..0xFF split is not checked here. For example, 0xC0 (192) is the
		// first offset into non-advertising data.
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
	 * Labels match the JSON property names. There is no DeviceID line because this request has no
	 * such field.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BeaconSetPayloadRequest {\n");

		sb.append("  PayloadID: ").append(payloadId).append("\n");
		sb.append("  BeaconType: ").append(beaconType).append("\n");
		sb.append("  PayloadOffset: ").append(payloadOffset).append("\n");
		sb.append("  Payload: ").append(payload).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
