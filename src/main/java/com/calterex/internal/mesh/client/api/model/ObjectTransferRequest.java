/*
 * Builds the body of a request that pushes a previously uploaded firmware file to mesh devices:
 * the target ids, image type, company code, timeout, file name, and major and minor version.
 * Jackson writes each value under a snake_case name through the annotated getters and drops any
 * that are null. Most values are flagged required in the API description, yet all start as null or
 * empty and the setters accept null. The caller must therefore set them before sending, because
 * nothing here checks.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for updating firmware of devices in mesh network.")
public class ObjectTransferRequest extends CSRModelMessage {
	/**
	 * The constants double as the wire strings partial_image, full_image and others, so their
	 * spelling must stay exactly as it is.
	 */
	public enum FileTypeEnum {
		 partial_image,  full_image,  others
	};
	/**
	 * Starts as an empty list, so a caller can add ids directly. According to the API description,
	 * an entry may be a device id, a group id, or 0 for all devices.
	 */
	private List<Integer> devices = new ArrayList<Integer>();
	/**
	 * Left null by default, which omits file_type from the JSON; according to the getter's
	 * description, full_image is then the default.
	 */
	private FileTypeEnum FileType = null;
	private Integer CompanyCode = null;
	/**
	 * Measured in seconds, according to the getter's description, and omitted from the JSON like
	 * the other fields when null.
	 */
	private Integer timeout = null;
	private String FileName = null;
	private Integer MajorVersion = null;
	private Integer MinorVersion = null;

	/**
	 *Bluetooth Company Code to be used for LOT_Annouce by the mesh.
	**/
	@JsonProperty("company_code")
	@ApiModelProperty(required = true, value = "Bluetooth Company Code to be used for LOT_Annouce by the mesh.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getCompanyCode() {
		return CompanyCode;
	}


	/**
	 *List of device-ids. Device-id can either be device-id or group-id or '0' for all devices.
	**/
	@JsonProperty("devices")
	@ApiModelProperty(required = true, value = "List of device-ids. Device-id can either be device-id or group-id or '0' for all devices.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public List<Integer> getDevices() {
		return devices;
	}


	/**
	 *Firmware file name, which has been previously uploaded using generic file upload API.
	**/
	@JsonProperty("file_name")
	@ApiModelProperty(required = true, value = "Firmware file name, which has been previously uploaded using generic file upload API.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public String getFileName() {
		return FileName;
	}


	/**
	 *String representing the type of firmware image.Possible values are partial_image, full_image and others. Default value is full_image
	**/
	@JsonProperty("file_type")
	@ApiModelProperty(required = false, value = "String representing the type of firmware image.Possible values are partial_image, full_image and others. Default value is full_image")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public FileTypeEnum getFileType() {
		return FileType;
	}


	/**
	 *Firmware major version.
	**/
	@JsonProperty("major_version")
	@ApiModelProperty(required = true, value = "Firmware major version.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getMajorVersion() {
		return MajorVersion;
	}


	/**
	 *Firmware minor version.
	**/
	@JsonProperty("minor_version")
	@ApiModelProperty(required = true, value = "Firmware minor version.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getMinorVersion() {
		return MinorVersion;
	}


	/**
	 *Timeout in seconds.
	**/
	@JsonProperty("timeout")
	@ApiModelProperty(required = true, value = "Timeout in seconds.")
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	public Integer getTimeout() {
		return timeout;
	}


	public void setCompanyCode(Integer CompanyCode) {
	this.CompanyCode = CompanyCode;
	}

	public void setDevices(List<Integer> devices) {
	this.devices = devices;
	}

	public void setFileName(String FileName) {
	this.FileName = FileName;
	}

	public void setFileType(FileTypeEnum FileType) {
	this.FileType = FileType;
	}

	public void setMajorVersion(Integer MajorVersion) {
	this.MajorVersion = MajorVersion;
	}

	public void setMinorVersion(Integer MinorVersion) {
	this.MinorVersion = MinorVersion;
	}

	public void setTimeout(Integer timeout) {
	this.timeout = timeout;
	}


	/**
	 * Prints the fields in declaration order under their JSON names; for example, devices [3, 7]
	 * and timeout 60 show as "  devices: [3, 7]" and "  timeout: 60".
	 */
	@Override
	public String toString()  {
		StringBuilder sb = new StringBuilder();
		sb.append("class ObjectTransferRequest {\n");

		sb.append("  devices: ").append(devices).append("\n");
		sb.append("  file_type: ").append(FileType).append("\n");
		sb.append("  company_code: ").append(CompanyCode).append("\n");
		sb.append("  timeout: ").append(timeout).append("\n");
		sb.append("  file_name: ").append(FileName).append("\n");
		sb.append("  major_version: ").append(MajorVersion).append("\n");
		sb.append("  minor_version: ").append(MinorVersion).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
