/*
 * Models a query for a device's beacon types and declares no fields, so it adds no JSON properties
 * of its own.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetTypes API for the Beacon model
 */
@ApiModel(description = "Request Object for GetTypes API for the Beacon model")
public class BeaconGetTypesRequest extends CSRModelMessage {


  /**
   * Prints only the header and brace; inherited values are not shown.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BeaconGetTypesRequest {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
