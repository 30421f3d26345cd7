/*
 * Models a battery state query that declares no fields of its own beyond what CSRModelMessage
 * holds.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetState API for the Battery model
 */
@ApiModel(description = "Request Object for GetState API for the Battery model")
public class BatteryGetStateRequest extends CSRModelMessage {


  /**
   * Does not call super, so inherited values never print.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatteryGetStateRequest {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
