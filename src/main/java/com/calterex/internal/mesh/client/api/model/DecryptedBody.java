/*
 * Holds a decrypted reply: its status text, its body and a header map. In JSON, status and body
 * appear under their own keys, while getValue wraps the map in a one-element list under the key
 * header. toString covers body and status but not the map.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Structure to hold the decrypted body
 */
@ApiModel(description = "Response Object for Encrypted body")
public class DecryptedBody

{
    private String status = null;
    private  String body = null;
    private Map<String, Object> map = new HashMap<String, Object>();

    /**
     * response body
     **/
    @JsonProperty(value = "body")
    @ApiModelProperty(required = true, value = "response body")
    public String getBody() {
        return body;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * response status
     **/
    @JsonProperty(value = "status")
    @ApiModelProperty(required = true, value = "response body")
    public String getStatus() {
        return status;
    }

    /**
     * request headers
     **/
    @JsonProperty(value = "header")
    @ApiModelProperty(required = true, value = "request headers")
    public List<HashMap> getValue() {
        // A fresh list is built on every call with the map reference at index 0, giving the JSON
        // shape header: [ {...} ]. After setMap(null) the result is still a one-element list,
        // containing null.
        ArrayList list = new ArrayList();
        list.add(0, map);
        return list;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DecryptedBody {\n");
        sb.append("  body: ").append(body).append("\n");
        sb.append("  status: ").append(status).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
