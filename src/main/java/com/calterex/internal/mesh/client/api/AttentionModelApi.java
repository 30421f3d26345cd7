/*
 * Sends an attention-model set_state message to one mesh device and routes the outcome to two
 * caller callbacks. The single method builds an escaped device path and optional query entries,
 * sets the application code and Accept headers, and posts the body through the shared ApiInvoker.
 * Its response callback reports the send result through RequestSentCallback, and the parsed
 * AttentionStateResponse through AttentionStateResponseCallback, either directly on a 200 or via
 * ResponseLinkHandler after a 202.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponse;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields; everything a call needs is held in locals captured by its callbacks.
 */
public class AttentionModelApi {

    /**
     * Returns the Integer given back by invokeAPI; tenantId, siteId, meshId and deviceId must be
     * non-null since toString is called on each when building the path.
     */
    public int setState(String tenantId, String siteId, String meshId, final String deviceId,
            final String applicationCode, final String meshType, final Integer multiple, final Integer repeats,
            AttentionSetStateRequest body, RequestSentCallback reqCallback, AttentionStateResponseCallback callback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();

        // create path and map variables
        final String path = ("/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/"
                + "models/attention/messages/set_state").replaceAll("\\{" + "format" + "\\}",
                        "json").replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",
                                        apiInvoker.escapeString(siteId.toString()))
                        .replaceAll("\\{" + "mesh_id" + "\\}",
                                apiInvoker.escapeString(meshId.toString()))
                        .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Null arguments, and any whose text equals "null", are left out of the query; repeats=2
        // adds repeats=2.
        if (meshType != null && !"null".equals(meshType.toString())) {
            queryParams.put("mesh_type", meshType.toString());
        }

        if (multiple != null && !"null".equals(multiple.toString())) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null && !"null".equals(repeats.toString())) {
            queryParams.put("repeats", repeats.toString());
        }

        headerParams.put("CsrmeshApplicationCode", applicationCode);

        // After the prefix and braces are removed the value is
        // application/vnd.csrmesh.vd08r16+json, used both as Accept and as content type.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        headerParams.put("Accept", accept);
        boolean isWait = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));

        final boolean shouldWait = (queryParams.get("ack") != null);
        final boolean finalIsWait = isWait;
        // multiple=4 makes this true and multiple=1 makes it false; the link handler receives it
        // on a 202.
        final Boolean isSubscribe = (multiple != null && multiple > 1);

        Integer ret = -1;
        try {
            // The body goes out as the POST payload; the anonymous callback decides which caller
            // callback fires from the reply status.
            ret = (Integer) apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept,
                    new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {

                    ErrorResponse errorResponse = null;
                    if (apiResponse.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse",
                                ErrorResponse.class);
                    }

                    // Statuses other than 200 and 202 are passed through unchanged to reqCallback,
                    // and callback never fires for them.
                    if (apiResponse.status != 200 && apiResponse.status != 202) {

                        if (reqCallback != null) {
                            reqCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                        }

                    } else if (shouldWait && !finalIsWait) {
                        // An ack entry present but not "true" ends processing here with code 0,
                        // before the 202 or 200 branches are tried.
                        if (reqCallback != null) {
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }
                    } else if (apiResponse.status == 202) {
                        // use responselink
                        if (reqCallback != null) {
                            // reqCallback hears of success before the link is followed, so its
                            // call always comes before callback's.
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }

                        ResponseLink responselink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "",
                                ResponseLink.class);

                        // A final copy is needed because errorResponse is reassigned and the
                        // nested anonymous class may capture only effectively final locals.
                        final ErrorResponse errorResp = errorResponse;

                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept,
                                headerParams, (isSubscribe), responselink, apiResponse.requestID,
                                new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                // The inner apiResponse is the follow-up reply; a non-200 status
                                // reaches callback with a null state and that status.
                                if (apiResponse.status == 200) {
                                    AttentionStateResponse rtn = (AttentionStateResponse) ApiInvoker.deserialize(
                                            apiResponse.response, "", AttentionStateResponse.class);

                                    if (callback != null) {
                                        callback.onAckReceived(rtn, 0, apiResponse.requestID, errorResp);
                                    }
                                } else if (callback != null) {
                                    callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                                }
                            }
                        });

                    } else if (apiResponse.status == 200) {

                        // A direct 200 yields the state at once with code 0, without calling
                        // reqCallback.
                        AttentionStateResponse rtn = (AttentionStateResponse) ApiInvoker.deserialize(
                                apiResponse.response, "", AttentionStateResponse.class);

                        if (callback != null) {
                            callback.onAckReceived(rtn, 0, apiResponse.requestID, errorResponse);
                        }
                    }
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }
        return ret;
    }
}
