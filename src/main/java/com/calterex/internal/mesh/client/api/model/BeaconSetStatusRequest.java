package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for SetStatus API for the Beacon model
 */

@ApiModel(description = "Request Object for SetStatus API for the Beacon model")
public class BeaconSetStatusRequest extends CSRModelMessage {

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE
	 * direct, 0x05=Lumicast.
	 * 
	 */
	public enum BeaconTypeEnum {

		/**
		 * Ordinal order matches codes 0x00..0x05. This enum is distinct from the one in
		 * BeaconSetPayloadRequest despite identical constants.
		 */
		CSR,

		iBeacon,

		Eddystone_URL,

		Eddystone_UID,

		LTE_direct,

		Lumicast
	}

	/**
	 * All five fields are marked required in the API model, yet they start null and are omitted
	 * from the JSON until set. Nothing here validates them.
	 */
	private BeaconTypeEnum beaconType = null;
	/**
	 * Units are 1/100 s over 0..100, so 50 is half a second and 100 is one second. A value of 0
	 * stops this beacon type.
	 */
	private Integer beaconInterval = null;
	/**
	 * Minutes, from 1 upward per its description; 0 is outside that range.
	 */
	private Integer meshInterval = null;
	/**
	 * Units are 10 seconds, so 6 means one minute.
	 */
	private Integer meshTime = null;
	/**
	 * Signed dBm in -127..+127; not range-checked here.
	 */
	private Integer txPower = null;

	/**
	 * Time between beacon transmissions in 100ths of seconds (0..100). Setting
	 * this to 0 stops that beacon type transmitting.
	 * 
	 */

	@JsonProperty("BeaconInterval")
	@ApiModelProperty(required = true, value = "Time between beacon transmissions in 100ths of seconds (0..100). Setting this to 0 stops that beacon type transmitting.")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getBeaconInterval() {
		return beaconInterval;

	}

	/**
	 * 0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE
	 * direct, 0x05=Lumicast.
	 * 
	 */

	@JsonProperty("BeaconType")
	@ApiModelProperty(required = true, value = "0x00=CSR, 0x01=iBeacon, 0x02=Eddystone URL, 0x03=Eddystone UID, 0x04=LTE direct, 0x05=Lumicast.")
	@JsonInclude(value = Include.NON_NULL)
	public BeaconTypeEnum getBeaconType() {
		return beaconType;

	}

	/**
	 * How many minutes between mesh wakeups (1..N).
	 * 
	 */

	@JsonProperty("MeshInterval")
	@ApiModelProperty(required = true, value = "How many minutes between mesh wakeups (1..N).")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getMeshInterval() {
		return meshInterval;

	}

	/**
	 * How long node stays as a mesh node (10s of seconds).
	 * 
	 */

	@JsonProperty("MeshTime")
	@ApiModelProperty(required = true, value = "How long node stays as a mesh node (10s of seconds).")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getMeshTime() {
		return meshTime;

	}

	/**
	 * -127..+127 dbM.
	 * 
	 */

	@JsonProperty("TXPower")
	@ApiModelProperty(required = true, value = "-127..+127 dbM.")
	@JsonInclude(value = Include.NON_NULL)
	public Integer getTXPower() {
		// The JSON name TXPower comes from the annotation, independent of the getter's
		// capitalization.
		return txPower;

	}

	/**
	 * Time between beacon transmissions in 100ths of seconds (0..100). Setting
	 * this to 0 stops that beacon type transmitting.
	 * 
	 */
	public void setBeaconInterval(Integer beaconInterval) {
		this.beaconInterval = beaconInterval;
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
	 * How many minutes between mesh wakeups (1..N).
	 * 
	 */
	public void setMeshInterval(Integer meshInterval) {
		this.meshInterval = meshInterval;
	}

	/**
	 * How long node stays as a mesh node (10s of seconds).
	 * 
	 */
	public void setMeshTime(Integer meshTime) {
		this.meshTime = meshTime;
	}

	/**
	 * -127..+127 dbM.
	 * 
	 */
	public void setTXPower(Integer txPower) {
		this.txPower = txPower;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class BeaconSetStatusRequest {\n");

		sb.append("  BeaconType: ").append(beaconType).append("\n");
		sb.append("  BeaconInterval: ").append(beaconInterval).append("\n");
		sb.append("  MeshInterval: ").append(meshInterval).append("\n");
		sb.append("  MeshTime: ").append(meshTime).append("\n");
		sb.append("  TXPower: ").append(txPower).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
