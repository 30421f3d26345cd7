/*
 * Request that sets a power state, sent under the State key as one of Off, On, Standby or
 * OnFromStandby. State is omitted from the JSON while unset.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Request Object for SetState API for the Power model")
public class PowerSetStateRequest extends CSRModelMessage {
    private StateEnum state = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("State")
    @ApiModelProperty(required = true, value = "State to set")
    public StateEnum getState() {
        return state;
    }
    public void setState(StateEnum state) {
        this.state = state;
    }
    @Override
    public String toString()  {
        return "class PowerSetStateRequest {\n" +
                "  State: " + state + "\n" +
                "}\n";

    }

    /**
     * State to set
     */
    public static enum StateEnum {
        /**
         * This is a separate type from PowerState.StateEnum with the same constants. Moving a
         * value between them needs a conversion by name, e.g.
         * PowerState.StateEnum.valueOf(state.name()).
         */
        Off, On, Standby, OnFromStandby
    }
}
