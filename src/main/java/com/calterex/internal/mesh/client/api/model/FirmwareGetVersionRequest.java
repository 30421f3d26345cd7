/*
 * Request body for a firmware version query with no fields of its own. Anything it sends comes
 * from CSRModelMessage, and toString prints an empty labelled block.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(description = "Request Object for GetVersion API for the Firmware model")
public class FirmwareGetVersionRequest extends CSRModelMessage {



  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FirmwareGetVersionRequest {\n");
    
    sb.append("}\n");
    return sb.toString();
  }

}
