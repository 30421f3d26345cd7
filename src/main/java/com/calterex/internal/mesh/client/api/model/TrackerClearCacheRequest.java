/*
 * Field-free request body for the Tracker model's clear-cache call; toString always returns "class
 * TrackerClearCacheRequest {\n}\n".
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(description = "Request Object for ClearCache API for the Tracker model")
public class TrackerClearCacheRequest extends CSRModelMessage {

  
  

  @Override
  public String  toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TrackerClearCacheRequest {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
