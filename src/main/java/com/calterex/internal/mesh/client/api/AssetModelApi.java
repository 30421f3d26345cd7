/*
 * Sends asset-model messages to one mesh device over the REST service whose base URL Config
 * supplies, and routes the replies to caller callbacks. Each method fills a device path template,
 * builds optional query parameters and fixed headers, then hands everything to the shared
 * ApiInvoker instance together with an anonymous response callback. That callback reports the send
 * outcome through RequestSentCallback and the device state through AssetStateResponseCallback. A
 * 202 reply is instead followed up through the ResponseLinkHandler instance, which passes the
 * later result to a nested callback. getState and setState differ only in verb, body and the
 * content type they pass on.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.AssetSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AssetStateResponse;
import com.calterex.internal.mesh.client.api.model.AssetStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; all per-call state lives in method locals captured by the anonymous callbacks.
 */
public class AssetModelApi {

    /**
     * Issues a GET for the device's asset state and returns the Integer that invokeAPI yields;
     * results reach the caller only through the callbacks. tenantId, siteId, meshId and deviceId
     * must be non-null because toString is called on each while the path is built, and each goes
     * through escapeString before it replaces its placeholder.
     */
    public int getState(String tenantId, String siteId, String meshId, final String deviceId,
            final String applicationCode, final String meshType, final Integer multiple, final Integer repeats,
            RequestSentCallback reqCallback, AssetStateResponseCallback callback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // Read on each call rather than stored, and kept apart from the path because invokeAPI and
        // the link handler both take the base URL as a separate argument.
        String basePath = Config.getCNCServerUrl();

        // create path and map variables
        final String path = ("/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/"
                + "models/asset/messages/get_state").replaceAll("\\{" + "format" + "\\}",
                        "json").replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",
                                        apiInvoker.escapeString(siteId.toString()))
                        .replaceAll("\\{" + "mesh_id" + "\\}",
                                apiInvoker.escapeString(meshId.toString()))
                        .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // An optional argument becomes a query entry only when it is non-null and its text is not
        // the literal "null"; for example multiple=3 adds multiple=3, while multiple=null leaves
        // the key out.
        if (meshType != null && !"null".equals(meshType.toString())) {
            queryParams.put("mesh_type", meshType.toString());
        }

        if (multiple != null && !"null".equals(multiple.toString())) {
            queryParams.put("multiple", multiple.toString());
        }

        if (repeats != null && !"null".equals(repeats.toString())) {
            queryParams.put("repeats", repeats.toString());
        }

        // Set on every call, even when applicationCode is null, since HashMap accepts null values.
        headerParams.put("CsrmeshApplicationCode", applicationCode);

        // Stripping the "mediaType=" prefix and both braces turns the template into
        // application/vnd.csrmesh.vd08r16+json, which becomes the Accept header.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        // isWait needs an ack entry equal to "true", while shouldWait below only needs that entry
        // to be present; together they select the early-acknowledgement branch in the response
        // callback.
        boolean isWait = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));

        final boolean shouldWait = (queryParams.get("ack") != null);
        final boolean finalIsWait = isWait;
        // True only when more than one message is asked for: multiple=2 gives true, multiple=1 or
        // null gives false; it is handed to the link handler in the 202 case.
        final Boolean isSubscribe = (multiple != null && multiple > 1);

        headerParams.put("Accept", accept);

        // ApiException is rethrown as is, so -1 is only the value before the assignment and is not
        // what a failed invokeAPI call returns.
        Integer ret = -1;
        try {
            // GET sends no body and an empty content type; this callback, plus the nested link
            // callback, is the only way results reach the caller.
            ret = (Integer) apiInvoker.invokeAPI(basePath, path, "GET", queryParams, null, headerParams, "",
                    new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {

                    ErrorResponse errorResponse = null;
                    // The error body is parsed whenever it is present, whatever the status, so
                    // even a 200 or 202 can hand a non-null ErrorResponse to the callbacks.
                    if (apiResponse.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse",
                                ErrorResponse.class);
                    }

                    // Branch order matters: any status other than 200 or 202 goes only to
                    // reqCallback with that status and no state callback fires, e.g. a 404 gives
                    // onRequestSent(404, id, error).
                    if (apiResponse.status != 200 && apiResponse.status != 202) {

                        if (reqCallback != null) {
                            reqCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                        }

                    } else if (shouldWait && !finalIsWait) {
                        // When an ack entry exists but is not "true", the send is reported as done
                        // with code 0 and neither the link nor the body is processed, even for a
                        // 202.
                        if (reqCallback != null) {
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }
                    } else if (apiResponse.status == 202) {
                        // use responselink handler here
                        if (reqCallback != null) {
                            // For 202 the request is reported as sent (code 0) before the link
                            // handler is called, so reqCallback fires ahead of callback on this
                            // path.
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }

                        // The 202 body is read as a ResponseLink, which is passed to the handler
                        // together with the request ID.
                        ResponseLink responselink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "",
                                ResponseLink.class);

                        // errorResponse is assigned twice and so is not effectively final; this
                        // copy lets the nested anonymous callback capture it.
                        final ErrorResponse errorResp = errorResponse;

                        // The handler gets the same headers, an empty content type and
                        // isSubscribe; the nested callback's apiResponse parameter shadows the
                        // outer one and refers to the follow-up reply.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, "", headerParams,
                                (isSubscribe), responselink, apiResponse.requestID,
                                new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                // A follow-up 200 gives the parsed state with code 0; any other
                                // status gives a null state with that status, still carrying the
                                // first reply's error body.
                                if (apiResponse.status == 200) {
                                    AssetStateResponse rtn = (AssetStateResponse) ApiInvoker.deserialize(
                                            apiResponse.response, "", AssetStateResponse.class);

                                    if (callback != null) {
                                        callback.onAckReceived(rtn, 0, apiResponse.requestID, errorResp);
                                    }
                                } else if (callback != null) {
                                    callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                                }
                            }
                        });

                    } else if (apiResponse.status == 200) {

                        // A direct 200 skips the link handler and delivers the parsed state at
                        // once; reqCallback is not called in this branch.
                        AssetStateResponse rtn = (AssetStateResponse) ApiInvoker.deserialize(apiResponse.response, "",
                                AssetStateResponse.class);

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

    /**
     * Issues a POST that carries body to the set_state path and handles replies exactly as
     * getState does, with the same non-null rule for the four path identifiers.
     */
    public int setState(String tenantId, String siteId, String meshId, final String deviceId,
            final String applicationCode, final String meshType, final Integer multiple, final Integer repeats,
            AssetSetStateRequest body, RequestSentCallback reqCallback, AssetStateResponseCallback callback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();

        // create path and map variables
        final String path = ("/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/"
                + "models/asset/messages/set_state").replaceAll("\\{" + "format" + "\\}",
                        "json").replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",
                                        apiInvoker.escapeString(siteId.toString()))
                        .replaceAll("\\{" + "mesh_id" + "\\}",
                                apiInvoker.escapeString(meshId.toString()))
                        .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query and header params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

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

        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        headerParams.put("Accept", accept);
        boolean isWait = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));

        final boolean shouldWait = (queryParams.get("ack") != null);
        final boolean finalIsWait = isWait;
        // Same rule as in getState: only multiple greater than 1 marks the follow-up as a
        // subscription.
        final Boolean isSubscribe = (multiple != null && multiple > 1);

        Integer ret = -1;
        try {
            // Unlike getState, body is sent as the payload and the Accept value is also given as
            // the content type.
            ret = (Integer) apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept,
                    new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {

                    ErrorResponse errorResponse = null;
                    if (apiResponse.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse",
                                ErrorResponse.class);
                    }

                    // A failed status reaches reqCallback alone; callback is used only for 200, or
                    // for 202 once the link is followed.
                    if (apiResponse.status != 200 && apiResponse.status != 202) {

                        if (reqCallback != null) {
                            reqCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
                        }

                    } else if (shouldWait && !finalIsWait) {
                        if (reqCallback != null) {
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }
                    } else if (apiResponse.status == 202) {
                        // use responselink
                        if (reqCallback != null) {
                            reqCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
                        }

                        ResponseLink responselink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "",
                                ResponseLink.class);

                        final ErrorResponse errorResp = errorResponse;

                        // Same 202 handling as getState, except that accept rather than an empty
                        // string is given to the handler.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept,
                                headerParams, (isSubscribe), responselink, apiResponse.requestID,
                                new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                if (apiResponse.status == 200) {
                                    AssetStateResponse rtn = (AssetStateResponse) ApiInvoker.deserialize(
                                            apiResponse.response, "", AssetStateResponse.class);

                                    if (callback != null) {
                                        callback.onAckReceived(rtn, 0, apiResponse.requestID, errorResp);
                                    }
                                } else if (callback != null) {
                                    callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResp);
                                }
                            }
                        });

                    } else if (apiResponse.status == 200) {

                        // With a direct 200 the state is parsed from this reply; no link is
                        // followed and reqCallback stays silent.
                        AssetStateResponse rtn = (AssetStateResponse) ApiInvoker.deserialize(apiResponse.response, "",
                                AssetStateResponse.class);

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
