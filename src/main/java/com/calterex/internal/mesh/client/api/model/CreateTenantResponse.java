/*
 * Carries the tenant identifier returned after creation, mapped from the JSON key tenant_id to a
 * String field that starts null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Response Object post Tenant Creation
*/

@ApiModel(description = "Response Object post Tenant Creation")
public class CreateTenantResponse extends CSRModelMessage {

    /**
     * Jackson applies the tenant_id name to the setter as well, since both accessors belong to one
     * property, so reading and writing use the same key.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "tenant_id")
    @ApiModelProperty(required = false, value = "Created Tenant ID")
    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

private String tenantId = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateTenantResponse {\n");

        sb.append("  tenant_id: ").append(tenantId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
