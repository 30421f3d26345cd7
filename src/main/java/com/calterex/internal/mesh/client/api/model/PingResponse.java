/*
 * One device's answer to a ping, under the keys ArbitraryData, TTLAtRx, RSSIAtRx and DeviceID. It
 * holds the returned arbitrary data, the time to live and signal strength seen on receipt, and the
 * responding device id. The three Integer fields start null and are omitted from JSON until set,
 * while arbitraryData starts as an empty list and so is written as []. PingResponseResponse holds
 * a list of these.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "The actual Ping Response response object")
public class PingResponse extends CSRModelMessage {
    private List<Integer> arbitraryData = new ArrayList<Integer>();
    private Integer ttlAtRx = null;
    private Integer rssiAtRx = null;
    private Integer deviceId = null;

    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("ArbitraryData")
    @ApiModelProperty(required = false, value = "Arbitrary data")
    public List<Integer> getArbitraryData() {
        return arbitraryData;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("DeviceID")
    @ApiModelProperty(required = false, value = "Id of the responding device")
    public Integer getDeviceId() {
        return deviceId;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("RSSIAtRx")
    @ApiModelProperty(required = false, value = "Receiver signal strength when received")
    public Integer getRSSIAtRx() {
        return rssiAtRx;
    }
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("TTLAtRx")
    @ApiModelProperty(required = false, value = "Time to live when received")
    public Integer getTTLAtRx() {
        return ttlAtRx;
    }
    public void setArbitraryData(List<Integer> arbitraryData) {
        this.arbitraryData = arbitraryData;
    }
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }
    public void setRSSIAtRx(Integer rssiAtRx) {
        this.rssiAtRx = rssiAtRx;
    }
    public void setTTLAtRx(Integer ttlAtRx) {
        this.ttlAtRx = ttlAtRx;
    }
    @Override
    public String toString()  {
        return "class PingResponse {\n" +
                "  ArbitraryData: " + arbitraryData + "\n" +
                "  TTLAtRx: " + ttlAtRx + "\n" +
                "  RSSIAtRx: " + rssiAtRx + "\n" +
                "  DeviceID: " + deviceId + "\n" +
                "}\n";

    }
}
