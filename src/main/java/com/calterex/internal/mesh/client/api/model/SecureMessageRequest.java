/*
 * Request carrying a string body and a sequence number under the Body and SequenceNumber keys.
 * Unlike the other model classes here, it does not extend CSRModelMessage and has no NON_NULL
 * setting. A null body is therefore written as "Body": null unless the mapper is configured
 * otherwise.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetLevel API for the Light model")
public class SecureMessageRequest {
    private String body;
    /**
     * The sequence number starts at 0, so an unset value is sent as 0 rather than omitted.
     */
    private Integer sequenceNumber = 0;


    @JsonProperty("Body")
    @ApiModelProperty(required = true, value = "Body")
    public String getBody() {
        return body;
    }
    @JsonProperty("SequenceNumber")
    @ApiModelProperty(required = true, value = "Sequence Number")
    public Integer getSequenceNumber() {
        return sequenceNumber;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    @Override
    public String toString()  {
        return "class SecureMessageRequest {\n" +
                "  sequenceNumber: " + sequenceNumber+ "\n" + 
                "  body: " + body+ "\n" + 
                "}\n";

    }
}
