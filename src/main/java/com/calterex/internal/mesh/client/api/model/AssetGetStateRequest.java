/*
 * Request body for reading an asset's state; it adds no fields, so toString prints only the class
 * name and braces.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetState API for the Asset model
 **/
@ApiModel(
  description = "Request Object for GetState API for the Asset model")
public class AssetGetStateRequest extends CSRModelMessage  {
  


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AssetGetStateRequest {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
