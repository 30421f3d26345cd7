package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Null name or state is left out of the JSON, so only the fields that were set are sent.
 */
@ApiModel(description = "Request Object for updating site information.")
public class UpdateSiteInfoRequest extends CSRModelMessage {

  
  /**
   * The lowercase constant names are the wire values active, inactive and deleted. Renaming one
   * changes the JSON.
   */
  public enum StateEnum {
    
    active, 
    
    inactive, 
    
    deleted, };
  
  private String name = null;
  private StateEnum state = null;
  /**
   * The empty default is sent as [], not omitted. Only a null from the setter drops the key.
   */
  private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

  /**
   * Array of meshes and gateways associated with the site.
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("meshes")
  @ApiModelProperty(required = false, value = "Array of meshes and gateways associated with the site.")
  public List<SiteInfoObject> getMeshes() {
    return meshes;
  }

  /**
   * Name of Site.
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("name")
  @ApiModelProperty(required = false, value = "Name of Site.")
  public String getName() {
    return name;
  }

  /**
   * State of Site. One of active, inactive or deleted
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of Site. One of active, inactive or deleted")
  public StateEnum getState() {
    return state;
  }

  /**
   * Array of meshes and gateways associated with the site.
   * @param meshes
   **/
  public void setMeshes(List<SiteInfoObject> meshes) {
    // Stores the caller's list reference, not a copy.
    this.meshes = meshes;
  }

  /**
   * Name of Site.
   * @param name
   **/
  public void setName(String name) {
    this.name = name;
  }

  /**
   * State of Site. One of active, inactive or deleted
   * @param state
   **/
  public void setState(StateEnum state) {
    this.state = state;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateSiteInfoRequest {\n");
    
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("  meshes: ").append(meshes).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
