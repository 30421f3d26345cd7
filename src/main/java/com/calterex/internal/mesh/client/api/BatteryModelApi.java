/*
 * Requests the battery state of one mesh device over REST and hands the reply to caller callbacks.
 * getState escapes the identifiers into the device path, adds any supplied optional query entries
 * and the application code and Accept headers, then issues a GET through the shared ApiInvoker.
 * The response callback reports failures and accepted sends via RequestSentCallback, and the
 * parsed BatteryStateResponse via BatteryStateResponseCallback, either from a 200 reply or, after
 * a 202, from the follow-up that ResponseLinkHandler fetches.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponse;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless; each call keeps its data in locals that its anonymous callbacks capture.
 */
public class BatteryModelApi {

    /**
     * Returns what invokeAPI returns; the four path identifiers must be non-null since toString is
     * called on each, and each is escaped before substitution.
     */
    public int getState(String tenantId, String siteId, String meshId, final String deviceId,
            final String applicationCode, final String meshType, final Integer multiple, final Integer repeats,
            RequestSentCallback reqCallback, BatteryStateResponseCallback callback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();

        // create path and map variables
        final String path = ("/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/"
                + "models/battery/messages/get_state").replaceAll("\\{" + "format" + "\\}",
                        "json").replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",
                                        apiInvoker.escapeString(siteId.toString()))
                        .replaceAll("\\{" + "mesh_id" + "\\}",
                                apiInvoker.escapeString(meshId.toString()))
                        .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // An argument is skipped when it is null or its text is "null"; meshType given as a string
        // is copied as is.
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

        // Removing "mediaType=" and the braces leaves application/vnd.csrmesh.vd08r16+json for the
        // Accept header.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        boolean isWait = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));

        final boolean shouldWait = (queryParams.get("ack") != null);
        final boolean finalIsWait = isWait;
        // Only multiple above 1 counts as a subscription, e.g. 3 gives true and null gives false.
        final Boolean isSubscribe = (multiple != null && multiple > 1);

        headerParams.put("Accept", accept);

        Integer ret = -1;
        try {
            // A GET with no body and an empty content type; the anonymous callback receives the
            // reply.
            ret = (Integer) apiInvoker.invokeAPI(basePath, path, "GET", queryParams, null, headerParams, "",
                    new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {

                    ErrorResponse errorResponse = null;
                    // Parsed whenever an error body exists, so success statuses may still pass a
                    // non-null ErrorResponse along.
                    if (apiResponse.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse",
                                ErrorResponse.class);
                    }

                    // Any status other than 200 or 202 goes to reqCallback with that status; no
                    // battery state is delivered.
                    if (apiResponse.status != 200 && apiResponse.status != 202) {

                        if (reqCallback != null) {
                            reqCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                        }

                    } else if (shouldWait && !finalIsWait) {
                        // With an ack entry present but not "true", success is reported as code 0
                        // and the reply body is not read.
                        if (reqCallback != null) {
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }
                    } else if (apiResponse.status == 202) {
                        // use responselink here
                        if (reqCallback != null) {
                            // A 202 is reported as sent with code 0 before the link handler is
                            // started.
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }

                        ResponseLink responselink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "",
                                ResponseLink.class);

                        // Copied into a final local because errorResponse is reassigned, which the
                        // nested class could not capture.
                        final ErrorResponse errorResp = errorResponse;

                        // Same headers and isSubscribe go to the handler with an empty content
                        // type; the nested apiResponse is the follow-up reply.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, "", headerParams,
                                (isSubscribe), responselink, apiResponse.requestID,
                                new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                // A follow-up 200 yields the parsed state with code 0; any other
                                // status yields null with that status.
                                if (apiResponse.status == 200) {
                                    BatteryStateResponse rtn = (BatteryStateResponse) ApiInvoker.deserialize(
                                            apiResponse.response, "", BatteryStateResponse.class);

                                    if (callback != null) {
                                        callback.onAckReceived(rtn, 0, apiResponse.requestID, errorResp);
                                    }
                                } else if (callback != null) {
                                    callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                                }
                            }
                        });

                    } else if (apiResponse.status == 200) {

                        // A direct 200 delivers the parsed state immediately; reqCallback is not
                        // called here.
                        BatteryStateResponse rtn = (BatteryStateResponse) ApiInvoker.deserialize(apiResponse.response,
                                "", BatteryStateResponse.class);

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
