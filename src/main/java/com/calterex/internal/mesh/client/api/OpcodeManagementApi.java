/*
 * Sends opcode traffic to the server URL from Config.getCNCServerUrl(): issueOpcode POSTs an
 * extended opcode request for one device, and opcodeMessage GETs the message held under an opcode
 * id. Both build a path from escaped ids and add optional query parameters only when they are
 * non-null. Any status of 200, 201, 202 or 204 is mapped to code 0 in the callback, and other
 * statuses are passed through unchanged. Neither method follows a response link.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.IssueExtendedOpcodeMessageRequest;
import com.calterex.internal.mesh.client.api.model.OpcodeMessageResponse;
import com.calterex.internal.mesh.client.api.model.OpcodeMessageResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.impl.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; each call builds its request from its own arguments.
 */
public class OpcodeManagementApi {

    /**
     * issueOpcode Issue an extended opcode request to a device.
     * @param tenant_id String
     * @param site_id String
     * @param mesh_id String
     * @param device_id String
     * @param mesh_type String
     * @param MeshApplicationCode(Header) String
     * @param multiple Integer
     * @param repeats Integer
     * @return the result of the API invocation
     */
    public int issueOpcode(String tenant_id, String site_id, String mesh_id, String device_id, String mesh_type,
            String MeshApplicationCode, Integer multiple, Integer repeats, IssueExtendedOpcodeMessageRequest body,
            RequestCompleteCallback requestCompleteCallback)
            throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        // A device-level path. A null id throws a NullPointerException in its toString() call
        // before anything is sent.
        String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}".replaceAll(
                "\\{format\\}", "json");

        // create path and map variables
        resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id
                .toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker
                .escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Concatenating with "" turns null into the text "null", so a null value is left out of
        // the query, while for example repeats=3 becomes "3". A mesh_type that is literally the
        // text "null" is dropped as well.
        if (!"null".equals(mesh_type + "")) {
            queryParams.put("mesh_type", mesh_type + "");
        }
        if (!"null".equals(multiple + "")) {
            queryParams.put("multiple", multiple + "");
        }
        if (!"null".equals(repeats + "")) {
            queryParams.put("repeats", repeats + "");
        }

        // The parameter MeshApplicationCode is sent under the header name CsrmeshApplicationCode.
        headerParams.put("CsrmeshApplicationCode", MeshApplicationCode);
        // Stripped to application/vnd.csrmesh.vd08r16+json, which differs from the config media
        // type.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", ""));
        String contentType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        final String acceptHeader = contentType;


        // On success nothing is deserialized from the body; the caller receives only a code, the
        // request id and any parsed error.
        final ApiInvoker.ApiResponseCallback apiResponseCallback = new ApiInvoker.ApiResponseCallback() {

            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                ErrorResponse errResp = null;
                if (apiResponse.errResponse != null) {
                    errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                }
                // The four success statuses all become 0, so a caller cannot tell 201 from 204.
                // Any other code, such as 400, is passed on as it is.
                switch (apiResponse.status) {
                case 200:
                case 201:
                case 202:
                case 204:
                    if(requestCompleteCallback != null) {
                        requestCompleteCallback.onRequestCompleted(0, apiResponse.requestID, errResp);
                    }
                    break;
                default:
                    if(requestCompleteCallback != null) {
                        requestCompleteCallback.onRequestCompleted(apiResponse.status, apiResponse.requestID, errResp);
                    }
                    break;
                }
            }
        };
        
        Integer status = (Integer) (-1);
        // Sent to the getCNCServerUrl() host, not the config server; the invoker's int result is
        // returned.
        status = apiInvoker.invokeAPI(Config.getCNCServerUrl(), resourcePath, "POST", queryParams, body, headerParams,
                acceptHeader, apiResponseCallback);

        return status;
    }

    /**
     * opcodeMessage 
     * Fetches the opcode message for the given opcode id.
     * @param tenant_id String
     * @param site_id String
     * @param mesh_id String
     * @param opcode_id String
     * @param MeshApplicationCode(Header) String
     * @param reply_after Long
     * @return the result of the API invocation
     */
    public int opcodeMessage(String tenant_id, String site_id, String mesh_id, String opcode_id,
            String MeshApplicationCode, Long reply_after, OpcodeMessageResponseCallback callback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        // The opcode_id is placed in the path, so each message is fetched by its own URL.
        String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/opcode/{opcode_id}".replaceAll(
                "\\{format\\}", "json");

        // create path and map variables
        resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id
                .toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        resourcePath = resourcePath.replaceAll("\\{" + "opcode_id" + "\\}", apiInvoker.escapeString(opcode_id
                .toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // reply_after is added only when it is non-null, using the same "null"-text test as
        // issueOpcode.
        if (!"null".equals(reply_after + "")) {
            queryParams.put("reply_after", reply_after + "");
        }

        headerParams.put("CsrmeshApplicationCode", MeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", ""));
        // Unlike issueOpcode, this value passed as acceptHeader is not the vendor media type,
        // although the Accept header itself is still set above.
        String contentType = "";
        final String acceptHeader = contentType;

        final ApiInvoker.ApiResponseCallback apiResponseCallback = new ApiInvoker.ApiResponseCallback() {

            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                ErrorResponse errResp = null;
                OpcodeMessageResponse messageResp = null;
                if (apiResponse.errResponse != null) {
                    errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                }
                switch (apiResponse.status) {
                case 200:
                case 201:
                case 202:
                case 204:
                    // The body is parsed only when it is non-empty. A 204 with an empty body
                    // therefore reaches the callback as a null message with code 0.
                    if (apiResponse.response.length() > 0) {
                        messageResp = (OpcodeMessageResponse) ApiInvoker.deserialize(apiResponse.response, "",
                                OpcodeMessageResponse.class);
                    }
                    if (callback != null) {
                        callback.onAckReceived(messageResp, 0, apiResponse.requestID, errResp);
                    }
                    break;            
                default:
                    if (callback != null) {
                        // On failure the message is null and the HTTP status is the code.
                        callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errResp);
                    }
                    break;
                }
            }
        };
        Integer status = (Integer) (-1);
        // A GET with a null body; the optional reply_after travels in the query string.
        status = apiInvoker.invokeAPI(Config.getCNCServerUrl(), resourcePath, "GET", queryParams, null, headerParams,
                acceptHeader, apiResponseCallback);

        return status;
    }


}
