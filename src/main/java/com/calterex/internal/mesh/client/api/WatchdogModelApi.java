/*
 * Sends two watchdog-model commands, a plain message and an interval setting, to one device as
 * JSON POSTs through the shared ApiInvoker, with results delivered through callbacks rather than
 * return values. Each method substitutes escaped ids into a URL template, adds only the non-null
 * optional query values and two fixed headers, then posts the body. The response handler sorts
 * replies by status. A 202 carries a ResponseLink that ResponseLinkHandler follows to the typed
 * reply, a 200 carries that reply itself, and anything else is reported as a failed send. Success
 * is signalled by status 0 and failure by the HTTP status.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogIntervalResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponse;
import com.calterex.internal.mesh.client.api.model.WatchdogMessageResponseCallback;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores nothing between calls; each method builds its own path, query map and header map, and the
 * only objects calls have in common are those returned by the getInstance methods.
 */
public class WatchdogModelApi {

    /**
     * Posts a watchdog message with a WatchdogMessageRequest body and returns invokeAPI's int at
     * once; the WatchdogMessageResponse arrives later through watchdogMessageResponseCallback.
     * Either callback may be null and is then skipped. The four ids must be non-null because
     * toString is called on each.
     */
    public int message (String tenantId, String siteId, String meshId, String deviceId, String applicationCode ,String meshType ,Integer multiple ,Integer repeats ,WatchdogMessageRequest requestBody , final RequestSentCallback requestSentCallback, final WatchdogMessageResponseCallback watchdogMessageResponseCallback) {

        // The base URL is looked up on every call, so the target server follows whatever Config
        // returns at that moment.
        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/watchdog/messages/message";

        path = path.replaceAll("\\{format\\}", "json");
        // Each placeholder is swapped for the escaped id; the ids fill distinct tokens, so
        // reordering these four lines changes nothing.
        path = path.replaceAll("\\{" + "tenant_id}", ApiInvoker.getInstance().escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id}", ApiInvoker.getInstance().escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id}", ApiInvoker.getInstance().escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id}", ApiInvoker.getInstance().escapeString(deviceId.toString()));

        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Null optional values are dropped: String.valueOf(null) yields "null", which the test
        // filters out. With repeats = 5 the query gets repeats=5; with repeats = null no key is
        // added.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));


        // The application code is sent as a header on every call, and the same map later goes to
        // ResponseLinkHandler.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept", ((String) ("{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")).replaceAll("\\{", "").replaceAll("\\}", "")));

        // Same bare media type as the Accept header above, with the placeholder key and braces
        // stripped.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");


        // These flags are fixed before sending and captured by the handler, so later changes to
        // queryParams would not alter which branch runs.
        String ackFieldValueString = queryParams.get("ack");
        boolean ackBooleanTrue = ackFieldValueString != null && ackFieldValueString.equals("true");
        boolean containsAckField = ackFieldValueString != null;
        // True only for multiple greater than 1, for example 2 gives true and 1 gives false; a
        // null multiple short-circuits to false before unboxing.
        Boolean multipleBooleanTrue = (multiple != null) && (multiple > 1);

        try {
            return ApiInvoker.getInstance().invokeAPI(basePath, path, "POST", queryParams, requestBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    final ErrorResponse error;
                    if (apiResponse.errResponse != null) {
                        // The error is parsed from errResponse once and shared by every callback
                        // below, including the one for the followed link.
                        error = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse ,"ErrorResponse", ErrorResponse.class);
                    } else {
                        error = null;
                    }
                    // Statuses other than 200 and 202 skip to the final else and count as a failed
                    // send.
                    if ((apiResponse.status == 200) || (apiResponse.status == 202)) {
                        if (containsAckField && !ackBooleanTrue) {
                            if (requestSentCallback != null) {
                                // An ack value present but not "true" means only the send is
                                // reported, with status 0, whatever the success status was.
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                        } else if (apiResponse.status == 202) {
                            // On 202, onRequestSent gets status 0 before the link is followed, so
                            // the send is confirmed even if the later reply fails.
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                            try {
                                // The 202 body is parsed as a ResponseLink, which
                                // ResponseLinkHandler receives together with the original headers,
                                // accept value, request ID and multiple flag.
                                ResponseLink rl = (ResponseLink) ApiInvoker.deserialize(apiResponse.response ,"", ResponseLink.class);
                                ResponseLinkHandler.getInstance().responseWithApiClient(ApiInvoker.getInstance(), basePath, accept, headerParams, multipleBooleanTrue, rl, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                        // Inside this callback apiResponse is the linked reply:
                                        // 200 gives a WatchdogMessageResponse with status 0, any
                                        // other status gives null and that status, while error
                                        // still holds the first reply's parsed error.
                                        if (apiResponse.status == 200) {
                                            WatchdogMessageResponse ret = null;
                                            try {
                                                ret = (WatchdogMessageResponse) ApiInvoker.deserialize(apiResponse.response ,"", WatchdogMessageResponse.class);
                                                if (watchdogMessageResponseCallback != null) {
                                                    watchdogMessageResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                                }
                                            }
                                            catch (ApiException ex) {
                                                throw ex;
                                            }
                                        } else {
                                            if (watchdogMessageResponseCallback != null) {
                                                watchdogMessageResponseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, error);
                                            }
                                        }
                                    }
                                });
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        } else if (apiResponse.status == 200) {
                            WatchdogMessageResponse ret = null;
                            try {
                                // A direct 200 carries the WatchdogMessageResponse in its body;
                                // only onAckReceived fires here, with status 0.
                                ret = (WatchdogMessageResponse) ApiInvoker.deserialize(apiResponse.response ,"", WatchdogMessageResponse.class);
                                if (watchdogMessageResponseCallback != null) {
                                    watchdogMessageResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                }
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        }
                    }
                    else {
                        if (requestSentCallback != null) {
                            // On failure the HTTP status, for example 400, and any parsed error go
                            // to onRequestSent; the message callback is not called.
                            requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, error);
                        }
                    }
                }
            });
        }
        catch (ApiException ex) {
           // ApiException passes through unchanged to the caller of message.
           throw ex;
        }
    }
    /**
     * Posts a set_interval request with a WatchdogSetIntervalRequest body and reports a
     * WatchdogIntervalResponse, following the same status handling as message. The four ids must
     * be non-null, and either callback may be null.
     */
    public int setInterval (String tenantId, String siteId, String meshId, String deviceId, String applicationCode ,String meshType ,Integer multiple ,Integer repeats ,WatchdogSetIntervalRequest requestBody , final RequestSentCallback requestSentCallback, final WatchdogIntervalResponseCallback watchdogIntervalResponseCallback) {

        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/watchdog/messages/set_interval";

        path = path.replaceAll("\\{format\\}", "json");
        path = path.replaceAll("\\{" + "tenant_id}", ApiInvoker.getInstance().escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id}", ApiInvoker.getInstance().escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id}", ApiInvoker.getInstance().escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id}", ApiInvoker.getInstance().escapeString(deviceId.toString()));

        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Each optional value is added only when not null; multiple = 1 still adds multiple=1 even
        // though it leaves the multiple flag false.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));


        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept", ((String) ("{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")).replaceAll("\\{", "").replaceAll("\\}", "")));

        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");


        String ackFieldValueString = queryParams.get("ack");
        boolean ackBooleanTrue = ackFieldValueString != null && ackFieldValueString.equals("true");
        boolean containsAckField = ackFieldValueString != null;
        // Flag for ResponseLinkHandler: false for null or any value up to 1.
        Boolean multipleBooleanTrue = (multiple != null) && (multiple > 1);

        try {
            return ApiInvoker.getInstance().invokeAPI(basePath, path, "POST", queryParams, requestBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    final ErrorResponse error;
                    if (apiResponse.errResponse != null) {
                        error = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse ,"ErrorResponse", ErrorResponse.class);
                    } else {
                        error = null;
                    }
                    if ((apiResponse.status == 200) || (apiResponse.status == 202)) {
                        if (containsAckField && !ackBooleanTrue) {
                            if (requestSentCallback != null) {
                                // With a present ack value other than "true", handling stops after
                                // onRequestSent(0, ...).
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                        } else if (apiResponse.status == 202) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                            try {
                                // The 202 body is read as a ResponseLink and handed to
                                // ResponseLinkHandler with the original request's headers and
                                // request ID.
                                ResponseLink rl = (ResponseLink) ApiInvoker.deserialize(apiResponse.response ,"", ResponseLink.class);
                                ResponseLinkHandler.getInstance().responseWithApiClient(ApiInvoker.getInstance(), basePath, accept, headerParams, multipleBooleanTrue, rl, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                        // This apiResponse is the linked reply; 200 yields a
                                        // WatchdogIntervalResponse with status 0, any other status
                                        // yields null with that status.
                                        if (apiResponse.status == 200) {
                                            WatchdogIntervalResponse ret = null;
                                            try {
                                                ret = (WatchdogIntervalResponse) ApiInvoker.deserialize(apiResponse.response ,"", WatchdogIntervalResponse.class);
                                                if (watchdogIntervalResponseCallback != null) {
                                                    watchdogIntervalResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                                }
                                            }
                                            catch (ApiException ex) {
                                                throw ex;
                                            }
                                        } else {
                                            if (watchdogIntervalResponseCallback != null) {
                                                watchdogIntervalResponseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, error);
                                            }
                                        }
                                    }
                                });
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        } else if (apiResponse.status == 200) {
                            WatchdogIntervalResponse ret = null;
                            try {
                                // Direct 200: the WatchdogIntervalResponse is read from the body
                                // and passed on with status 0, without calling onRequestSent.
                                ret = (WatchdogIntervalResponse) ApiInvoker.deserialize(apiResponse.response ,"", WatchdogIntervalResponse.class);
                                if (watchdogIntervalResponseCallback != null) {
                                    watchdogIntervalResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                }
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        }
                    }
                    else {
                        if (requestSentCallback != null) {
                            // Any status other than 200 or 202 reaches onRequestSent with the
                            // status and parsed error; watchdogIntervalResponseCallback stays
                            // silent.
                            requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, error);
                        }
                    }
                }
            });
        }
        catch (ApiException ex) {
           // Rethrown unchanged so the caller of setInterval sees the ApiException.
           throw ex;
        }
    }
}
