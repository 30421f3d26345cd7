/*
 * Request body for a ping, made of a list of integers sent as ArbitraryData and a response time to
 * live sent as RspTTL. The list starts empty, so it is serialized as [] unless set to null, while
 * RspTTL is omitted until it is set.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Request Object for Request API for the Ping model")
public class PingRequestRequest extends CSRModelMessage {
    private List<Integer> arbitraryData = new ArrayList<Integer>();
    private Integer rspTtl = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("ArbitraryData")
    @ApiModelProperty(required = true, value = "Arbitrary data")
    public List<Integer> getArbitraryData() {
        return arbitraryData;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("RspTTL")
    @ApiModelProperty(required = true, value = "Response packet time to live")
    public Integer getRspTTl() {
        return rspTtl;
    }
    public void setArbitraryData(List<Integer> arbitraryData) {
        this.arbitraryData = arbitraryData;
    }
    public void setRspTTl(Integer rspTtl) {
        this.rspTtl = rspTtl;
    }
    @Override
    public String toString()  {
        return "class PingRequestRequest {\n" +
                "  ArbitraryData: " + arbitraryData + "\n" +
                "  RspTTL: " + rspTtl + "\n" +
                "}\n";

    }
}
