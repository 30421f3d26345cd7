/*
 * Carries an arbitrary payload for a data-send request as a list of Integer values under the JSON
 * key DataOctets.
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
 * Request Object of send data API for model Data
*/

@ApiModel(description = "Request Object of send data API for model Data")
public class DataSendRequest extends CSRModelMessage {

    /**
     * No range check limits the elements, so any Integer passes to the JSON as given. The list
     * starts empty, so an unset payload is written as [] rather than dropped.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(value = "DataOctets")
    @ApiModelProperty(required = true, value = "Arbitrary stream of data.")
    public List<Integer> getDataOctets() {
        return dataOctets;
    }

    public void setDataOctets(List<Integer> dataOctets) {
        this.dataOctets = dataOctets;
    }

private List<Integer> dataOctets = new ArrayList<Integer>();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DataSendRequest {\n");

        sb.append("  DataOctets: ").append(dataOctets).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
