/*
 * Request body for updating a tenant, with an optional name and an optional state; Jackson
 * includes each field only when it is non-null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request Object for Updating tenant information.
 **/
@ApiModel(description = "Request Object for Updating tenant information.")

public class UpdateTenantInfoRequest extends CSRModelMessage  {

  /**
   * The constants are lower case, so their default Jackson names are the JSON values active,
   * inactive and deleted.
   */
  public enum StateEnum {
    
    active, 
    
    inactive, 
    
    deleted, };
  /**
   * Both fields start null, so a new request sends neither key until a setter gives it a value,
   * and setting one back to null removes it from the JSON again.
   */
  private String name = null;
  private StateEnum state = null;

  /**
   * Name of Tenant
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("name")
  @ApiModelProperty(required = false, value = "Name of Tenant")
  public String getName() {
    return name;
  }

  /**
   * State of Tenant.
   **/
  @JsonInclude(value=JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of Tenant.")
  public StateEnum getState() {
    return state;
  }

  /**
   * Name of Tenant
   * @param name
   **/
  public void setName(String name) {
    this.name = name;
  }

  /**
   * State of Tenant.
   * @param state
   **/
  public void setState(StateEnum state) {
    this.state = state;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateTenantInfoRequest {\n");
    
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
