/*
 * Describes a request as a url, a method, a body and a header map. For JSON, getHeader turns the
 * map into a list of single-entry maps, one for each header whose value is non-null. toString
 * prints every header, including those with null values.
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
 * Structure to hold the encrypted body
 */
@ApiModel(description = "Request Object for Encrypted body")
public class EncryptedBody

    {
    private String url  = null;
    private  String body = null;
    private Map<String, String> header = new HashMap<String, String>();
    private String method = null;

    /**
     * request body
     **/
    @JsonProperty(value = "body")
    @ApiModelProperty(required = true, value = "request body")
    public String getBody() {
        return body;
    }

    /**
     * request headers
     **/
    @JsonProperty(value = "header")
    @ApiModelProperty(required = true, value = "request headers")
    public List<HashMap> getHeader() {
        // Each call builds a new list. Because i always equals the list size, add(i++, map)
        // appends at the end. The order follows the map's key iteration, which for the default
        // HashMap is not insertion order. Example: {A=1, B=null} gives [{A=1}]. The header map
        // must be non-null when this runs.
        ArrayList<HashMap> list = new ArrayList<HashMap>();
        int i =0;
        for(String key:  header.keySet())
        {
            String val = header.get(key);
            if(null != val) {
                HashMap map = new HashMap();
                map.put(key , val);
                list.add(i++, map);
            }
        }
        return list;
    }
    /**
     * request method
     **/
    @JsonProperty(value = "method")
    @ApiModelProperty(required = true, value = "request method")
    public String getMethod() {
        return method;
    }

    /**
     * request url
     **/
    @JsonProperty(value = "url")
    @ApiModelProperty(required = true, value = "request url")
    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EncryptedBody {\n");
        sb.append("  url: ").append(url).append("\n");
        sb.append("  body: ").append(body).append("\n");
        sb.append("  header: ");
        // Each entry is printed as key : value followed by a comma and a space, trailing comma
        // included, so {A=1} prints header: A : 1, and a null map prints null.
        if(null != header) {
            for (String key : header.keySet())
                sb.append(key + " : " + header.get(key) + ", ");
        }
        else {
            sb.append("null");
        }
        sb.append("\n");
        sb.append("  method: ").append(method).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
