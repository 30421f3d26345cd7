/*
 * Asks the Tracker model to find one asset, identified by its device id and sent under the JSON
 * key "AssetDeviceID".
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for Find API for the Tracker model")
public class TrackerFindRequest extends CSRModelMessage {

  /**
   * Starts null; required=true is Swagger documentation only, so if this is never set the NON_NULL
   * rule leaves the key out of the request entirely.
   */
  private Integer assetDeviceId = null;
  

  /**
   * Device ID for this asset
   **/
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("AssetDeviceID")
  @ApiModelProperty(required = true, value = "Device ID for this asset")
  public Integer getAssetDeviceId() {
    return assetDeviceId;
  }
  
  public void setAssetDeviceId(Integer assetDeviceId) {
    this.assetDeviceId = assetDeviceId;
  }
  

  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerFindRequest {\n");
    
    sb.append("  AssetDeviceID: ").append(assetDeviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
