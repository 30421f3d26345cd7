/*
 * Reply to an opcode registration request, carrying only a status under the status key. The status
 * is omitted from the JSON while it is null.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class RegisterRespOpcodesResponse extends CSRModelMessage {
    private StatusEnum status = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("status")
    @ApiModelProperty(required = false, value = "Status of the request - Pending,Completed or TimeOut")
    public StatusEnum getStatus() {
        return status;
    }
    public void setStatus(StatusEnum status) {
        this.status = status;
    }
    @Override
    public String toString()  {
        return "class RegisterRespOpcodesResponse {\n" +
                "  status: " + status + "\n" +
                "}\n";

    }

    /**
     * Status of the request - Pending,Completed,TimeOut or Failure
     */
    public static enum StatusEnum {
        /**
         * Unlike the other StatusEnum types here, this one adds Failure, so code that switches
         * over it must handle four constants. A JSON value outside these names does not match any
         * constant.
         */
        Pending, Completed, TimeOut, Failure
    }
}
