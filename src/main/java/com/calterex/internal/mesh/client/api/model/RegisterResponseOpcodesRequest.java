/*
 * Request to register opcodes for responses, carrying a proposed opcode and a range under the
 * ProposedOpCode and Range keys. Both start null. The Swagger annotations mark them required, but
 * that flag only documents the model, and NON_NULL means an unset field is simply dropped from the
 * JSON.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for Requesting Response for Opcodes .")
public class RegisterResponseOpcodesRequest extends CSRModelMessage {
    /**
     * Nothing here checks the values or relates the range to the opcode; both are passed through
     * as given.
     */
    private Integer proposedOpCode = null;
    private Integer range = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("ProposedOpCode")
    @ApiModelProperty(required = true, value = "")
    public Integer getProposedOpCode() {
        return proposedOpCode;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("Range")
    @ApiModelProperty(required = true, value = "")
    public Integer getRange() {
        return range;
    }
    public void setProposedOpCode(Integer proposedOpCode) {
        this.proposedOpCode = proposedOpCode;
    }
    public void setRange(Integer range) {
        this.range = range;
    }
    @Override
    public String toString()  {
        return "class RegisterResponseOpcodesRequest {\n" +
                "  ProposedOpCode: " + proposedOpCode + "\n" +
                "  Range: " + range + "\n" +
                "}\n";

    }
}
