/*
 * Request for the Power model's state. It adds no fields, so its toString prints only the class
 * header and closing brace.
 */
package com.calterex.internal.mesh.client.api.model;

import com.wordnik.swagger.annotations.ApiModel;

@ApiModel(description = "Request Object for GetState API for the Power model")
public class PowerGetStateRequest extends CSRModelMessage {

    @Override
    public String toString()  {
        return "class PowerGetStateRequest {\n" +
                "}\n";

    }
}
