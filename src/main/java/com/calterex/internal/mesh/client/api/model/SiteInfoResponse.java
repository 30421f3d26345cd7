/*
 * Describes one site for a Get Site call: its ID, name, state text and the meshes tied to it.
 * Jackson maps the getters to site_id, name, state and meshes and drops null values. Each meshes
 * entry is a SiteInfoObject, so the JSON nests an array of mesh objects, and each of those lists
 * gateway UUIDs.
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
 * Site Info Object returned for Get Site Call.
 */
@ApiModel(description = "Site Info Object returned for Get Site Call.")
public class SiteInfoResponse  extends CSRModelMessage{
  
  /**
   * Site ID
   **/
  private String siteId = null;
  
  /**
   * Site Name
   **/
  private String name = null;
  
  /**
   * State of Site: active, inactive or deleted.
   **/
  private String state = null;
  /**
   * Begins empty rather than null, so a response with no meshes set still writes meshes as [].
   */
  private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();
  public SiteInfoResponse(){
  }
  
  /**
   * Array of meshes and gateways associated with the site.
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("meshes")
  @ApiModelProperty(required = false, value = "Array of meshes and gateways associated with the site.")
  public List<SiteInfoObject> getMeshes() {
    // Returns the live list, so adding to it changes this response.
    return meshes;
  }

  public void setMeshes(List<SiteInfoObject> meshes) {
    this.meshes = meshes;
  }

  
  /**
   * Site Name
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("name")
  @ApiModelProperty(required = false, value = "Site Name")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  
  /**
   * Site ID
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("site_id")
  @ApiModelProperty(required = false, value = "Site ID")
  public String getSiteId() {
    return siteId;
  }

  public void setSiteId(String siteId) {
    this.siteId = siteId;
  }

  
  /**
   * State of Site: active, inactive or deleted.
   **/
  @JsonInclude(value =Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of Site: active, inactive or deleted.")
  public String getState() {
    return state;
  }

  /**
   * Any string is stored; nothing here limits it to active, inactive or deleted.
   */
  public void setState(String state) {
    this.state = state;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SiteInfoResponse {\n");
    
    sb.append("  site_id: ").append(siteId).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    // The list's toString places the multi-line text of each SiteInfoObject inside brackets,
    // separated by commas, so mesh entries appear nested in this output.
    sb.append("  meshes: ").append(meshes).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
