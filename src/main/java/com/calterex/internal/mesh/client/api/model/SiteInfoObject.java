/*
 * Carries one mesh ID and a list of gateway UUIDs as a JSON model. Jackson reads and writes it
 * through the annotated getters under the names mesh_id and gateways_uuid, and leaves out any
 * property whose value is null; toString gives multi-line debug text.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Info Object of a site's meshes and gateway sent along with Create, Update and Get Site Info calls.
 */
@ApiModel(description = "Info Object of a site's meshes and gateway sent along with Create, Update and Get Site Info calls.")
public class SiteInfoObject  extends CSRModelMessage{
  
  /**
   * Mesh ID
   **/
  private String meshId = null;
  /**
   * Starts as an empty list, so a new object writes gateways_uuid as [] unless the setter has put
   * null here.
   */
  private List<String> gatewaysUuid = new ArrayList<String>();
  public SiteInfoObject(){
  }
  
  /**
   * Gateway UUID
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("gateways_uuid")
  @ApiModelProperty(required = false, value = "Gateway UUID")
  public List<String> getGatewaysUuid() {
    return gatewaysUuid;
  }

  public void setGatewaysUuid(List<String> gatewaysUuid) {
    // Keeps the caller's list itself, not a copy, so later changes to that list show here.
    this.gatewaysUuid = gatewaysUuid;
  }

  
  /**
   * Mesh ID
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("mesh_id")
  @ApiModelProperty(required = false, value = "Mesh ID")
  public String getMeshId() {
    return meshId;
  }

  public void setMeshId(String meshId) {
    this.meshId = meshId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // A new object prints as class SiteInfoObject {, mesh_id: null, gateways_uuid: [] and }, each
    // on its own line.
    sb.append("class SiteInfoObject {\n");
    
    sb.append("  mesh_id: ").append(meshId).append("\n");
    sb.append("  gateways_uuid: ").append(gatewaysUuid).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
