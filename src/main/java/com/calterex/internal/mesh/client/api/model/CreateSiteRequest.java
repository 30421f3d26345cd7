/*
 * Describes a site to create: a required name, an optional active or inactive state and a list of
 * SiteInfoObject mesh entries. Jackson writes the fields under lower-case keys. Name and state
 * start null and are omitted until set, while meshes starts as an empty list and is written as [].
 * toString prints all three fields.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;


/**
 * Request Object for creating site.
*/

@ApiModel(description = "Request Object for creating site.")
public class CreateSiteRequest extends CSRModelMessage {

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "meshes")
    @ApiModelProperty(required = false, value = "Array of mesh and respective gateways associated with the site.")
    public List<SiteInfoObject> getMeshes() {
        return meshes;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "name")
    @ApiModelProperty(required = true, value = "Name of Site")
    public String getName() {
        return name;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "state")
    @ApiModelProperty(required = false, value = "State of Site. Transactions are not permitted for inactive sites.")
    public StateEnum getState() {
        return state;
    }

    public void setMeshes(List<SiteInfoObject> meshes) {
        this.meshes = meshes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(StateEnum state) {
        this.state = state;
    }

    /**
     * The constants are lower-case so that their names, which Jackson uses for enums by default,
     * match the JSON values active and inactive.
     */
    public enum StateEnum {
     active, inactive, 
    };

private String name = null;
private StateEnum state = null;
/**
 * After setMeshes this holds the caller's list reference itself, so later changes to that list
 * show up in this request.
 */
private List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateSiteRequest {\n");

        sb.append("  name: ").append(name).append("\n");
        sb.append("  state: ").append(state).append("\n");
        sb.append("  meshes: ").append(meshes).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
