package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Watchdog Message response object")
public class WatchdogMessage extends CSRModelMessage {
    private Integer rspSize = null;
    private List<Integer> randomData = new ArrayList<Integer>();
    private Integer deviceId = null;


    /**
     * Id of the responding device
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }


    /**
     * Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field.  Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("RandomData")
    @ApiModelProperty(required = false, value = "Random data from a device: Because the RandomData field is encrypted, a passive eavesdropper will not be able to determine the contents of this message, compared with any other message. However, it is still good practice to use random contents in this field. Note: All messages are encrypted and the sequence number is unique even if the RandomData field is a constant value, so the transmitted data are different in each message. However, knowledge of this constant value will enable a possible known plain text attack, so the use of a constant value for the RandomData field is not recommended.")
    public List<Integer> getRandomData() {
        return randomData;
    }


    /**
     * Size of any expected response
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("RspSize")
    @ApiModelProperty(required = false, value = "Size of any expected response")
    public Integer getRspSize() {
        return rspSize;
    }

    public void setDeviceId(Integer _deviceId) {
        deviceId = _deviceId;
    }

    public void setRandomData(List<Integer> _randomData) {
        randomData = _randomData;
    }

    public void setRspSize(Integer _rspSize) {
        rspSize = _rspSize;
    }


    @Override
    public String toString() {
        return "class WatchdogMessage {\n" +
                "  RspSize: " + rspSize + "\n" +
                "  RandomData: " + randomData + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";
    }

}
