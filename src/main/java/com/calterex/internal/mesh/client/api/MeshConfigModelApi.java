/*
 * Sends three POST requests to the configuration server: a device blacklist state request, an
 * object transfer and a response-opcode registration. Each method fills the escaped ids into a
 * path template, sets the application-code and Accept headers, and hands the request and an
 * ApiResponseCallback to the shared ApiInvoker. When the reply arrives, a 200 is deserialized into
 * the method's own response type and passed to its onAckReceived. A 202 first fires onRequestSent,
 * then reads a ResponseLink from the body and follows it through ResponseLinkHandler, reusing the
 * same invoker, base URL and header map. Any other status goes only to the RequestSentCallback.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BlacklistDeviceStateResponse;
import com.calterex.internal.mesh.client.api.model.BlacklistDeviceStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.ObjectTransferRequest;
import com.calterex.internal.mesh.client.api.model.ObjectTransferedResponse;
import com.calterex.internal.mesh.client.api.model.ObjectTransferedResponseCallback;
import com.calterex.internal.mesh.client.api.model.RegisterRespOpcodesResponse;
import com.calterex.internal.mesh.client.api.model.RegisterRespOpcodesResponseCallback;
import com.calterex.internal.mesh.client.api.model.RegisterResponseOpcodesRequest;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields, so instances hold no state between calls; each method fetches the ApiInvoker
 * singleton and the server URL afresh on every call.
 */
public class MeshConfigModelApi {

    /**
     * blacklistDeviceStateRequest
     * Sends a blacklist state request for a device.
     * @param CsrmeshApplicationCode String
     * @param tenant_id String
     * @param site_id String
     * @param mesh_id String
     * @param device_id String
     * @return the result of the API invocation
     */
    public int blacklistDeviceStateRequest(String CsrmeshApplicationCode, String tenant_id, String site_id,
            String mesh_id, String device_id, RequestSentCallback requestSentCallback,
            final BlacklistDeviceStateResponseCallback blacklistDeviceStateResponseCallback) {
        // This same invoker is later handed to ResponseLinkHandler when a 202 reply has to be
        // followed.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        // Final so that the nested callbacks can capture it and reuse it for the response-link
        // fetch.
        final String baseUrl = Config.getCONFIGServerUrl();
        String resourcePath = "/blacklist/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/state".replaceAll("\\{format\\}", "json");
        // create path and map variables
        resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id
                .toString()));
        // Each id is escaped before it is substituted, and toString() is called on it first, so a
        // null id throws a NullPointerException here before any request is sent.
        resourcePath = resourcePath
                .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        // Only this method fills a device_id placeholder; the other two paths end at the mesh.
        resourcePath = resourcePath.replaceAll("\\{" + "device_id" + "\\}", apiInvoker
                .escapeString(device_id.toString()));
        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // The same map goes to invokeAPI and, on a 202, to ResponseLinkHandler, so the follow-up
        // fetch carries the same application code and Accept header.
        Map<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);
        // Removing "mediaType=" and both braces turns the template into
        // application/vnd.csrmesh.config.v1+json.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", ""));
        // The stripped value is what invokeAPI receives as its acceptHeader argument, and it is
        // reused for the link fetch.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        // Nothing is ever put into queryParams in this method, so there is no "ack" entry and both
        // isSync and ackRequested are false. The reply handler therefore takes the per-status
        // branch rather than the early onRequestSent.
        final boolean isSync = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
        final boolean ackRequested = queryParams.get("ack") != null;
        // The value false is forwarded to ResponseLinkHandler together with the link.
        final Boolean useHttpGet = false;
        final String acceptHeader = contentType;

        // Runs when the invoker delivers the reply. Statuses 200 and 202 lead to different
        // callbacks, and every other status is reported as a failure code.
        final ApiInvoker.ApiResponseCallback apiResponseCallback = new ApiInvoker.ApiResponseCallback() {

            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                ErrorResponse errResp = null;
                // An error body is parsed whenever one is present, whatever the status. It is then
                // passed to every callback below, so even a 200 result can arrive with a non-null
                // ErrorResponse.
                if (apiResponse.errResponse != null) {
                    errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                }
                switch (apiResponse.status) {
                case 200:
                case 202:
                    // ackRequested is false here, so this early branch is skipped and the inner
                    // switch decides.
                    if (ackRequested && !isSync) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                        }
                    } else {
                        switch (apiResponse.status) {
                        case 200:
                            // A 200 carries the result in the body; it is deserialized and
                            // reported with code 0.
                            final BlacklistDeviceStateResponse obj = (BlacklistDeviceStateResponse) ApiInvoker.deserialize(apiResponse.response, "",
                                    BlacklistDeviceStateResponse.class);
                            if (blacklistDeviceStateResponseCallback != null) {
                                blacklistDeviceStateResponseCallback.onAckReceived(obj, 0,
                                        apiResponse.requestID, errResp);
                            }
                            break;
                        case 202:
                            // onRequestSent fires before the link is read, so the caller already
                            // knows the request was accepted even if the later fetch fails.
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                            }
                            // Accepted: the result is fetched through the returned response link
                            final ResponseLink response_link = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // errResp may be reassigned above, so it is not effectively final and
                            // the inner class cannot capture it; this final copy carries the first
                            // reply's error into the link callback.
                            final ErrorResponse linkErrResp = errResp;
                            ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {

                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response) {
                                    // Only a 200 from the link fetch yields a result. Any other
                                    // status, for example 404, reaches the caller as
                                    // onAckReceived(null, 404, requestID, ...) with the error
                                    // parsed from the first reply.
                                    if (response.status == 200) {
                                        final BlacklistDeviceStateResponse obj = (BlacklistDeviceStateResponse) ApiInvoker.deserialize(
                                                response.response, "", BlacklistDeviceStateResponse.class);
                                        if (blacklistDeviceStateResponseCallback != null) {
                                            blacklistDeviceStateResponseCallback.onAckReceived(obj,
                                                    0, response.requestID, linkErrResp);
                                        }
                                    } else if (blacklistDeviceStateResponseCallback != null) {
                                        blacklistDeviceStateResponseCallback.onAckReceived(null,
                                                response.status, response.requestID, linkErrResp);
                                    }

                                }
                            };
                            // Follows the link with the original request id, base URL, accept
                            // header and headers; the nested callback above handles whatever that
                            // fetch returns.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,
                                    baseUrl, acceptHeader, headerParams, useHttpGet, response_link,
                                    apiResponse.requestID, callback);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                default:
                    // A status other than 200 or 202, such as 401 or 500, is reported only through
                    // requestSentCallback with that status; the blacklist callback is not called
                    // at all.
                    if (requestSentCallback != null) {
                        requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
                    }
                    break;
                }

            }
        };
        // The body argument is null, so this request carries only its path and headers. The int
        // that invokeAPI returns is handed back to the caller unchanged.
        final int status = apiInvoker.invokeAPI(baseUrl, resourcePath, "POST", queryParams, null, headerParams,
                acceptHeader,apiResponseCallback);
        return status;
    }

    /**
     * objectTransfer
     * Transfers an object to a mesh.
     * @param CsrmeshApplicationCode String
     * @param tenant_id String
     * @param site_id String
     * @param mesh_id String
     * @param body ObjectTransferRequest
     * @return the result of the API invocation
     */
    public int objectTransfer(String CsrmeshApplicationCode, String tenant_id, String site_id, String mesh_id,
            ObjectTransferRequest body, RequestSentCallback requestSentCallback,
            final ObjectTransferedResponseCallback objectTransferedResponseCallback) {
        // Follows the same steps as blacklistDeviceStateRequest. Its path stops at the mesh, and
        // body is sent as the request payload.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        final String baseUrl = Config.getCONFIGServerUrl();
        // The path has placeholders for three ids only; no device id is taken.
        String resourcePath = "/objecttransfer/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}".replaceAll(
                "\\{format\\}", "json");
        // create path and map variables
        resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id
                .toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // As in the blacklist request, this map is shared with any response-link fetch after a
        // 202.
        Map<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);
        // Uses the same config media type as the other two methods,
        // application/vnd.csrmesh.config.v1+json once stripped.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", ""));
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        // queryParams stays empty here too, so both flags are false and the status-specific branch
        // runs.
        final boolean isSync = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
        final boolean ackRequested = queryParams.get("ack") != null;
        final Boolean useHttpGet = false;
        final String acceptHeader = contentType;

        final ApiInvoker.ApiResponseCallback apiResponseCallback = new ApiInvoker.ApiResponseCallback() {

            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                ErrorResponse errResp = null;
                if (apiResponse.errResponse != null) {
                    // The error body is parsed for any status and passed unchanged to whichever
                    // callback fires.
                    errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                }
                switch (apiResponse.status) {
                case 200:
                case 202:
                    if (ackRequested && !isSync) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                        }
                    } else {
                        switch (apiResponse.status) {
                        case 200:
                            // On 200 the body is read as an ObjectTransferedResponse and reported
                            // with code 0.
                            final ObjectTransferedResponse obj = (ObjectTransferedResponse) ApiInvoker.deserialize(apiResponse.response, "",
                                    ObjectTransferedResponse.class);
                            if (objectTransferedResponseCallback != null) {
                                objectTransferedResponseCallback.onAckReceived(obj,
                                        0, apiResponse.requestID, errResp);
                            }
                            break;
                        case 202:
                            // Acceptance is signalled before the transfer result is fetched
                            // through the link.
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                            }
                            // Accepted: the result is fetched through the returned response link
                            final ResponseLink response_link = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // Final copy for capture by the link callback, because errResp itself
                            // is reassigned.
                            final ErrorResponse linkErrResp = errResp;
                            ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {

                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response) {
                                    // A non-200 link status is passed through as the code, with a
                                    // null result.
                                    if (response.status == 200) {
                                        final ObjectTransferedResponse obj = (ObjectTransferedResponse) ApiInvoker.deserialize(
                                                response.response, "", ObjectTransferedResponse.class);
                                        if (objectTransferedResponseCallback != null) {
                                            objectTransferedResponseCallback.onAckReceived(obj,
                                                    0, response.requestID, linkErrResp);
                                        }
                                    } else if (objectTransferedResponseCallback != null) {
                                        objectTransferedResponseCallback.onAckReceived(null,
                                                response.status, response.requestID, linkErrResp);
                                    }

                                }
                            };
                            // The follow-up fetch reuses this call's invoker, base URL and headers
                            // along with the first reply's request id.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,
                                    baseUrl, acceptHeader, headerParams, useHttpGet, response_link,
                                    apiResponse.requestID, callback);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                default:
                    // Failure statuses reach only requestSentCallback;
                    // objectTransferedResponseCallback is not notified.
                    if (requestSentCallback != null) {
                        requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
                    }
                    break;
                }
            }
        };
        // Unlike the blacklist request, the body is sent as the POST payload; the invoker's return
        // value is returned directly.
        return apiInvoker.invokeAPI(baseUrl, resourcePath, "POST", queryParams, body, headerParams, acceptHeader, apiResponseCallback);
    }

    /**
     * Register for Response Opcode
     * CsrmeshApplicationCode(Header) String: application code
     * tenant_id String: tenant id
     * site_id String: site id
     * mesh_id String: mesh id of the mesh for which this request is sent
     * body RegisterResponseOpcodesRequest: opcodes to register for
     */
    public int registerForReponseOpcode(String CsrmeshApplicationCode, String tenant_id, String site_id, String mesh_id,
            RegisterResponseOpcodesRequest body, RequestSentCallback requestSentCallback,
            final RegisterRespOpcodesResponseCallback registerRespOpcodesResponseCallback) {
        // Same flow as the other two methods, for registering the opcodes listed in body.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        final String baseUrl = Config.getCONFIGServerUrl();
        // This path has no leading resource segment: it starts at /tenants and ends with /opcode
        // under the mesh.
        String resourcePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/opcode".replaceAll("\\{format\\}",
                "json");
        // create path and map variables
        resourcePath = resourcePath.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id
                .toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
        resourcePath = resourcePath
                .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // The header value is the caller's application code as given; it is stored without any
        // null check.
        headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", ""));
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "")
                .replaceAll("\\{", "").replaceAll("\\}", "");
        // With no "ack" query entry, both flags are false.
        final boolean isSync = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
        final boolean ackRequested = queryParams.get("ack") != null;
        final Boolean useHttpGet = false;
        final String acceptHeader = contentType;

        final ApiInvoker.ApiResponseCallback apiResponseCallback = new ApiInvoker.ApiResponseCallback() {

            @Override
            public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                ErrorResponse errResp = null;
                if (apiResponse.errResponse != null) {
                    // A parsed error body travels with both the success and the failure callbacks.
                    errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                }
                switch (apiResponse.status) {
                case 200:
                case 202:
                    if (ackRequested && !isSync) {
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                        }
                    } else {
                        switch (apiResponse.status) {
                        case 200:
                            // A 200 reply is read as a RegisterRespOpcodesResponse and reported
                            // with code 0.
                            final RegisterRespOpcodesResponse obj = (RegisterRespOpcodesResponse) ApiInvoker.deserialize(apiResponse.response, "",
                                    RegisterRespOpcodesResponse.class);
                            if (registerRespOpcodesResponseCallback != null) {
                                registerRespOpcodesResponseCallback.onAckReceived(obj, 0,
                                        apiResponse.requestID, errResp);
                            }
                            break;
                        case 202:
                            if (requestSentCallback != null) {
                                // Acceptance is reported first; the registration result comes
                                // later through the link.
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                            }
                            // Accepted: the result is fetched through the returned response link
                            final ResponseLink response_link = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // Final copy so the link callback can capture the first reply's error.
                            final ErrorResponse linkErrResp = errResp;
                            ApiInvoker.ApiResponseCallback callback = new ApiInvoker.ApiResponseCallback() {

                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response) {
                                    // The link fetch succeeds only on 200; for other statuses
                                    // registerRespOpcodesResponseCallback receives null with that
                                    // status.
                                    if (response.status == 200) {
                                        final RegisterRespOpcodesResponse obj = (RegisterRespOpcodesResponse) ApiInvoker.deserialize(
                                                response.response, "", RegisterRespOpcodesResponse.class);
                                        if (registerRespOpcodesResponseCallback != null) {
                                            registerRespOpcodesResponseCallback.onAckReceived(obj,
                                                    0, response.requestID, linkErrResp);
                                        }
                                    } else if (registerRespOpcodesResponseCallback != null) {
                                        registerRespOpcodesResponseCallback.onAckReceived(null,
                                                response.status, response.requestID, linkErrResp);
                                    }

                                }
                            };
                            // Reuses the invoker, base URL, accept header and header map from this
                            // call.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,
                                    baseUrl, acceptHeader, headerParams, useHttpGet, response_link,
                                    apiResponse.requestID, callback);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                default:
                    if (requestSentCallback != null) {
                        // A non-success status reaches only requestSentCallback, carrying the raw
                        // status code.
                        requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
                    }
                    break;
                }

            }
        };
        // Posts the opcode registration body; the invoker's int result is returned as is.
        return apiInvoker.invokeAPI(baseUrl, resourcePath, "POST", queryParams, body, headerParams, acceptHeader,apiResponseCallback);
    }

}
