/*
 * Request for a light's white setting that carries no fields of its own; its toString prints only
 * the class line and the closing brace.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetWhite API for the Light model
 */
@ApiModel(description = "Request Object for GetWhite API for the Light model")
public class LightGetWhiteRequest extends CSRModelMessage {

  

  

  

  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LightGetWhiteRequest {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
