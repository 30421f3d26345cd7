/*
 * Carries the identifier returned after a site is created, read from the JSON key site_id and kept
 * as a String.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;


/**
 * Response Object post site creation.
*/

@ApiModel(description = "Response Object post site creation.")
public class CreateSiteResponse extends CSRModelMessage {

    /**
     * A missing site_id leaves the field null, and NON_NULL keeps a null id out of any JSON this
     * object is written to. The id is opaque text that is neither parsed nor checked here.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "site_id")
    @ApiModelProperty(required = false, value = "Site ID")
    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

private String siteId = null;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateSiteResponse {\n");

        sb.append("  site_id: ").append(siteId).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
