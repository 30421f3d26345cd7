/*
 * Describes a tenant to create, with a required name and an optional state limited to active or
 * inactive. Both start null and are omitted from the JSON until set. toString prints both and
 * shows null for unset values.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Request Object for Creating Tenant.
*/

@ApiModel(description = "Request Object for Creating Tenant.")
public class CreateTenantRequest extends CSRModelMessage {

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "name")
    @ApiModelProperty(required = true, value = "Unique Name of Tenant")
    public String getName() {
        return name;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "state")
    @ApiModelProperty(required = false, value = "State of Tenant.")
    public StateEnum getState() {
        return state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(StateEnum state) {
        this.state = state;
    }

    /**
     * This enum is a separate type from the one nested in CreateSiteRequest, so the two cannot be
     * used in place of each other even though their constants match.
     */
    public enum StateEnum {
     active, inactive, 
    };

/**
 * Null defaults let NON_NULL drop any field the caller did not set.
 */
private String name = null;
private StateEnum state = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateTenantRequest {\n");

        sb.append("  name: ").append(name).append("\n");
        sb.append("  state: ").append(state).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
