/*
 * Sends two tuning-model commands to one device as JSON POSTs through the shared ApiInvoker and
 * reports the outcome through caller-supplied callbacks rather than return values. Both methods
 * follow the same path. First they fill the tenant, site, mesh and device ids into a URL template,
 * add optional query values and two fixed headers, and post the request body. A 202 reply tells
 * the RequestSentCallback the request went out, then is followed through ResponseLinkHandler until
 * a typed reply reaches the response callback. A plain 200 carries that reply directly, and any
 * other status goes to the RequestSentCallback only.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.TuningAckConfigResponse;
import com.calterex.internal.mesh.client.api.model.TuningAckConfigResponseCallback;
import com.calterex.internal.mesh.client.api.model.TuningGetStatsRequest;
import com.calterex.internal.mesh.client.api.model.TuningSetConfigRequest;
import com.calterex.internal.mesh.client.api.model.TuningStatsResponse;
import com.calterex.internal.mesh.client.api.model.TuningStatsResponseCallback;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no fields, so calls share only the ApiInvoker and ResponseLinkHandler instances from
 * getInstance; the server URL is read from Config on every call and both maps are built fresh each
 * time, so a Config change applies to the next request.
 */
public class TuningModelApi {

    /**
     * Posts a get_stats request and returns the int that invokeAPI yields; the statistics arrive
     * later through tuningStatsResponseCallback. Either callback may be null and is then skipped.
     * tenantId, siteId, meshId and deviceId must not be null, since toString is called on each
     * before anything is sent, which would throw NullPointerException.
     */
    public int getStats (String tenantId, String siteId, String meshId, String deviceId, String applicationCode ,String meshType ,Integer multiple ,Integer repeats ,TuningGetStatsRequest requestBody , final RequestSentCallback requestSentCallback, final TuningStatsResponseCallback tuningStatsResponseCallback) {

        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tuning/messages/get_stats";

        path = path.replaceAll("\\{format\\}", "json");
        // Each id goes through ApiInvoker.escapeString before it replaces its {name} placeholder;
        // the four replacements touch different tokens, so their order does not matter.
        path = path.replaceAll("\\{" + "tenant_id}", ApiInvoker.getInstance().escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id}", ApiInvoker.getInstance().escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id}", ApiInvoker.getInstance().escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id}", ApiInvoker.getInstance().escapeString(deviceId.toString()));

        // headerParams is also captured by the response handler and handed to ResponseLinkHandler,
        // so the same header map goes with the followed link.
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // String.valueOf turns a null argument into the text "null", so null values are left out
        // of the query: multiple = 2 adds multiple=2, while multiple = null adds nothing. A
        // meshType whose text is literally "null" is left out the same way.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));


        // applicationCode is stored as given; HashMap accepts a null value, so a null code is not
        // rejected at this point.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        // Removing "mediaType=" and both braces leaves the bare vendor JSON media type; the accept
        // string below is the same text, passed separately to invokeAPI and ResponseLinkHandler.
        headerParams.put("Accept", ((String) ("{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")).replaceAll("\\{", "").replaceAll("\\}", "")));

        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");


        // The ack flags are read from the query map before sending; the short branch in the
        // handler is taken only when an ack value is present and is anything other than "true",
        // for example "false".
        String ackFieldValueString = queryParams.get("ack");
        boolean ackBooleanTrue = ackFieldValueString != null && ackFieldValueString.equals("true");
        boolean containsAckField = ackFieldValueString != null;
        // Tells ResponseLinkHandler whether more than one reply is expected: 3 gives true, while
        // 1, 0 or null give false; the null test runs first so unboxing cannot throw.
        Boolean multipleBooleanTrue = (multiple != null) && (multiple > 1);

        try {
            // The anonymous handler runs when the reply comes back; every local it reads
            // (basePath, accept, headerParams and the flags) is effectively final, as Java
            // requires for an anonymous class.
            return ApiInvoker.getInstance().invokeAPI(basePath, path, "POST", queryParams, requestBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    final ErrorResponse error;
                    // The error body, when present, is parsed once here, and the same object is
                    // passed to every callback, including the one fired after the link is
                    // followed.
                    if (apiResponse.errResponse != null) {
                        error = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse ,"ErrorResponse", ErrorResponse.class);
                    } else {
                        error = null;
                    }
                    // Only 200 and 202 count as success; any other status falls to the final else.
                    if ((apiResponse.status == 200) || (apiResponse.status == 202)) {
                        // With an ack value other than "true", success is reported through
                        // onRequestSent with status 0 and nothing further is awaited, even on 202.
                        if (containsAckField && !ackBooleanTrue) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                        } else if (apiResponse.status == 202) {
                            // On 202 the body holds a ResponseLink rather than the result;
                            // onRequestSent fires with 0 first, so the send is confirmed before
                            // the link is followed.
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                            try {
                                ResponseLink rl = (ResponseLink) ApiInvoker.deserialize(apiResponse.response ,"", ResponseLink.class);
                                // The handler gets the same ApiInvoker, base URL, accept value,
                                // headers and request ID plus the multiple flag; its callback
                                // below delivers the typed result.
                                ResponseLinkHandler.getInstance().responseWithApiClient(ApiInvoker.getInstance(), basePath, accept, headerParams, multipleBooleanTrue, rl, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                        // Here apiResponse is the linked reply and shadows the
                                        // outer one, so status and requestID come from it. A 200
                                        // yields a TuningStatsResponse reported with status 0.
                                        if (apiResponse.status == 200) {
                                            TuningStatsResponse ret = null;
                                            try {
                                                ret = (TuningStatsResponse) ApiInvoker.deserialize(apiResponse.response ,"", TuningStatsResponse.class);
                                                if (tuningStatsResponseCallback != null) {
                                                    tuningStatsResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                                }
                                            }
                                            catch (ApiException ex) {
                                                throw ex;
                                            }
                                        } else {
                                            // Any non-200 linked reply, for example 404, calls
                                            // onAckReceived with a null result and that status.
                                            if (tuningStatsResponseCallback != null) {
                                                tuningStatsResponseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, error);
                                            }
                                        }
                                    }
                                });
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        } else if (apiResponse.status == 200) {
                            // On a direct 200 the body already holds the TuningStatsResponse; this
                            // branch skips onRequestSent and only calls onAckReceived with status
                            // 0.
                            TuningStatsResponse ret = null;
                            try {
                                ret = (TuningStatsResponse) ApiInvoker.deserialize(apiResponse.response ,"", TuningStatsResponse.class);
                                if (tuningStatsResponseCallback != null) {
                                    tuningStatsResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                }
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        }
                    }
                    else {
                        // A failed request passes its HTTP status, such as 500, to onRequestSent
                        // with any parsed error; the response callback is never called.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, error);
                        }
                    }
                }
            });
        }
        catch (ApiException ex) {
           // ApiException is rethrown unchanged, so a failure inside invokeAPI reaches the caller.
           throw ex;
        }
    }
    /**
     * Posts a set_config request with a TuningSetConfigRequest body and reports a
     * TuningAckConfigResponse, using the same steps and callback rules as getStats; only the path
     * and the result type differ. The four ids must be non-null because toString is called on
     * each.
     */
    public int setConfig (String tenantId, String siteId, String meshId, String deviceId, String applicationCode ,String meshType ,Integer multiple ,Integer repeats ,TuningSetConfigRequest requestBody , final RequestSentCallback requestSentCallback, final TuningAckConfigResponseCallback tuningAckConfigResponseCallback) {

        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tuning/messages/set_config";

        path = path.replaceAll("\\{format\\}", "json");
        path = path.replaceAll("\\{" + "tenant_id}", ApiInvoker.getInstance().escapeString(tenantId.toString()));
        path = path.replaceAll("\\{" + "site_id}", ApiInvoker.getInstance().escapeString(siteId.toString()));
        path = path.replaceAll("\\{" + "mesh_id}", ApiInvoker.getInstance().escapeString(meshId.toString()));
        path = path.replaceAll("\\{" + "device_id}", ApiInvoker.getInstance().escapeString(deviceId.toString()));

        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Null optional values are dropped because String.valueOf(null) gives "null"; repeats = 4
        // adds repeats=4.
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
        // True only for multiple above 1; null short-circuits to false before unboxing.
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
                        // A present ack value other than "true" ends handling with
                        // onRequestSent(0, ...).
                        if (containsAckField && !ackBooleanTrue) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                        } else if (apiResponse.status == 202) {
                            if (requestSentCallback != null) {
                                requestSentCallback.onRequestSent(0, apiResponse.requestID, error);
                            }
                            try {
                                // The 202 body is parsed as a ResponseLink and handed with the
                                // original headers, accept value and request ID to
                                // ResponseLinkHandler.
                                ResponseLink rl = (ResponseLink) ApiInvoker.deserialize(apiResponse.response ,"", ResponseLink.class);
                                ResponseLinkHandler.getInstance().responseWithApiClient(ApiInvoker.getInstance(), basePath, accept, headerParams, multipleBooleanTrue, rl, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                    @Override
                                    public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                        // The shadowing apiResponse is the linked reply; 200 gives
                                        // a TuningAckConfigResponse with status 0, anything else
                                        // null and that status, while error still comes from the
                                        // first reply.
                                        if (apiResponse.status == 200) {
                                            TuningAckConfigResponse ret = null;
                                            try {
                                                ret = (TuningAckConfigResponse) ApiInvoker.deserialize(apiResponse.response ,"", TuningAckConfigResponse.class);
                                                if (tuningAckConfigResponseCallback != null) {
                                                    tuningAckConfigResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                                }
                                            }
                                            catch (ApiException ex) {
                                                throw ex;
                                            }
                                        } else {
                                            if (tuningAckConfigResponseCallback != null) {
                                                tuningAckConfigResponseCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, error);
                                            }
                                        }
                                    }
                                });
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        } else if (apiResponse.status == 200) {
                            TuningAckConfigResponse ret = null;
                            try {
                                // Direct 200: the body is the TuningAckConfigResponse itself, and
                                // onRequestSent is not called on this path.
                                ret = (TuningAckConfigResponse) ApiInvoker.deserialize(apiResponse.response ,"", TuningAckConfigResponse.class);
                                if (tuningAckConfigResponseCallback != null) {
                                    tuningAckConfigResponseCallback.onAckReceived(ret, 0, apiResponse.requestID, error);
                                }
                            }
                            catch (ApiException ex) {
                                throw ex;
                            }
                        }
                    }
                    else {
                        // Non-success status goes to onRequestSent;
                        // tuningAckConfigResponseCallback stays silent.
                        if (requestSentCallback != null) {
                            requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, error);
                        }
                    }
                }
            });
        }
        catch (ApiException ex) {
           throw ex;
        }
    }
}
