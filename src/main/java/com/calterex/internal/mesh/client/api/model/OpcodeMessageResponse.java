/*
 * Wraps a list of OpcodeMessage entries with a time stamp, under the JSON keys message and
 * time_stamp. Both fields start non-null: timeStamp at 0 and message as an empty list. Unless a
 * setter stores null, both are always written, as 0 and [] respectively.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Opcode Message transaction api")
public class OpcodeMessageResponse extends CSRModelMessage {
    private Long timeStamp = 0l;
    private List<OpcodeMessage> message = new ArrayList<OpcodeMessage>();

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("message")
    @ApiModelProperty(required = false, value = "The actual OpcodeMessage Message response object")
    public List<OpcodeMessage> getMessage() {
        return message;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("time_stamp")
    @ApiModelProperty(required = false, value = "Time stamp of the responses.")
    public Long getTimeStamp() {
        return timeStamp;
    }
    public void setMessage(List<OpcodeMessage> message) {
        this.message = message;
    }
    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
    @Override
    public String toString()  {
        // The list's own toString calls each entry's toString, so the output nests the multi-line
        // OpcodeMessage blocks inside brackets, separated by commas.
        return "class OpcodeMessageResponse {\n" +
                "  time_stamp: " + timeStamp + "\n" +
                "  message: " + message + "\n" +
                "}\n";

    }
}
