/*
 * Holds the tenant id, name and state returned by a get-tenant call and maps them to JSON through
 * Jackson. Every getter is marked NON_NULL, so any field left null is dropped from serialized
 * output rather than written as null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Info Object of tenant returned as part of Get Tenant call")
public class TenantInfoResponse extends CSRModelMessage {

  /**
   * Serialized as "tenant_id", not "tenantId"; Jackson pairs the unannotated setter with this
   * getter by their shared implicit name, so the same key is used when reading.
   */
  private String tenantId = null;
  private String name = null;
  private String state = null;
  

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("name")
  @ApiModelProperty(required = false, value = "Name of Tenant")
  public String getName() {
    return name;
  }
  

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("state")
  @ApiModelProperty(required = false, value = "State of Tenant.")
  public String getState() {
    return state;
  }
  

  @JsonInclude(JsonInclude.Include.NON_NULL)
  @JsonProperty("tenant_id")
  @ApiModelProperty(required = false, value = "Tenant ID")
  public String getTenantId() {
    return tenantId;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  public void setState(String state) {
    this.state = state;
  }
  public void setTenantId(String tenantId) {
    this.tenantId = tenantId;
  }
  

  /**
   * Labels use the JSON key names, and a null field prints as the text null, e.g. "  state: null".
   */
  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TenantInfoResponse {\n");
    
    sb.append("  tenant_id: ").append(tenantId).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
