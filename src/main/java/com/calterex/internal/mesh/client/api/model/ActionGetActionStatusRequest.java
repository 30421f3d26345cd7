/*
 * Request body with no fields of its own, so Jackson adds no properties beyond any that
 * CSRModelMessage contributes, and toString prints only the empty class block.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Request Object for GetActionStatus API for the Action model
 **/
@ApiModel(description = "Request Object for GetActionStatus API for the Action model")
public class ActionGetActionStatusRequest extends CSRModelMessage {


    @Override
    public String toString()  {
      StringBuilder sb = new StringBuilder();
      sb.append("class ActionGetActionStatusRequest {\n");
      sb.append("}\n");
      return sb.toString();
    }
}
