/*
 * Sends beacon-model messages for one device in a mesh to the server whose base URL comes from
 * Config, by way of the shared ApiInvoker singleton. Each method fills the device path from four
 * IDs, adds optional query values and two headers, then posts or gets with an anonymous
 * ApiResponseCallback. That callback sorts the reply by HTTP status. Error statuses go to the
 * RequestSentCallback. A 200 body is decoded straight into the result for the ack callback. A 202
 * reports 0 to RequestSentCallback, then hands a ResponseLink to the ResponseLinkHandler
 * singleton, which later calls back with the final reply.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BeaconBeaconStatusResponse;
import com.calterex.internal.mesh.client.api.model.BeaconBeaconStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconGetBeaconStatusRequest;
import com.calterex.internal.mesh.client.api.model.BeaconGetPayloadRequest;
import com.calterex.internal.mesh.client.api.model.BeaconPayloadAckRequest;
import com.calterex.internal.mesh.client.api.model.BeaconPayloadAckResponse;
import com.calterex.internal.mesh.client.api.model.BeaconPayloadAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayloadRequest;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayloadResponse;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayloadResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconSetStatusRequest;
import com.calterex.internal.mesh.client.api.model.BeaconTypesResponse;
import com.calterex.internal.mesh.client.api.model.BeaconTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ApiInvoker.ApiResponse;
import com.calterex.internal.mesh.client.impl.ApiInvoker.ApiResponseCallback;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields, so all per-call state lives in locals captured by the anonymous callbacks, and
 * the methods can be called in any order.
 */
public class BeaconModelApi {

    /**
     * Reports in two stages: RequestSentCallback learns whether the server took the request, and
     * ack receives the decoded BeaconBeaconStatusResponse, either from a 200 body or later through
     * a 202's response link. Either callback may be null, which drops that report. Returns
     * whatever int invokeAPI returns.
     */
    public int getBeaconStatus(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats,
        BeaconGetBeaconStatusRequest body, final RequestSentCallback callback,
        final BeaconBeaconStatusResponseCallback ack
    ) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String baseUrl = Config.getCNCServerUrl();
        // Each {name} placeholder is replaced by the escaped ID. Calling toString() on a null ID
        // throws NullPointerException before any request goes out, so all four IDs must be
        // non-null. The {format} replacement matches nothing in this template.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon/messages/get_beacon_status".replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()))
                ;
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // String.valueOf turns a null argument into the text "null", so null optional values are
        // left out of the query. A meshType whose text is exactly "null" is left out the same way.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        // The application code goes out as a header on this request and, because the same map is
        // handed on after a 202, on the follow-up too.
        headerParams.put("CsrmeshApplicationCode",applicationCode);

        // None of "mediaType=", "{" or "}" occurs in the literal, so Accept and ret both hold the
        // plain vendor media type unchanged.
        headerParams.put("Accept", "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}",""));
        String ret = "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}","");
        boolean waitOnResponse = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        boolean hasAckParam = queryParams.get("ack") != null;
        // True only for a non-null multiple above 1. For example, multiple 3 gives true, while 1,
        // 0 or null give false. The value is used only when a 202 is passed to
        // ResponseLinkHandler.
        final Boolean multipleResponse = multiple != null && multiple > 1 ? true : false;
        try {
            // Results reach the caller only through the callbacks fired from onResponse below, not
            // through the returned int.
            return apiInvoker.invokeAPI(baseUrl, path, "POST", queryParams, (Object)body, headerParams, ret, new ApiResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Any error body is decoded whatever the status and passed to whichever
                    // callback fires. A callback can therefore receive status 0 together with a
                    // non-null error.
                    ErrorResponse errResp = null;

                    if (response.errResponse != null) {
                        errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // Checked first, so any status other than 200 or 202 reaches callback with the
                    // raw status. For example, a 404 gives onRequestSent(404, requestID, errResp),
                    // and ack is never called for that request.
                    if (response.status != 200 && response.status != 202) {
                        if (callback != null)
                            callback.onRequestSent(response.status, response.requestID, errResp);
                    }

                    else if (hasAckParam && !waitOnResponse) {
                        if (callback != null)
                            callback.onRequestSent(0, response.requestID, errResp);
                        return;
                    }

                    else if(response.status == 202){
                        // A 202 means accepted without a result yet. The caller hears 0 at once,
                        // and the body is read as a ResponseLink for ResponseLinkHandler to
                        // follow.
                        if(callback!=null)
                            callback.onRequestSent(0,response.requestID,errResp);
                        ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                        // errResp is assigned twice, so it is not effectively final and the inner
                        // anonymous class cannot capture it. This final copy carries the first
                        // reply's error into the later ack.
                        final ErrorResponse finalErrResp = errResp;
                        // The handler gets the same invoker, base URL, media type, header map and
                        // requestID. Its callback receives the final reply, which is decoded
                        // below.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseUrl,ret,headerParams,multipleResponse,responseLink,response.requestID,new ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                // A final 200 is decoded and reported with code 0. Any other final
                                // status reports a null result with that status, so each inner
                                // reply produces one ack call.
                                if (response.status == 200) {
                                    BeaconBeaconStatusResponse res=(BeaconBeaconStatusResponse)ApiInvoker.deserialize(response.response, "", BeaconBeaconStatusResponse.class);
                                    if(ack!=null){
                                        ack.onAckReceived(res,0,response.requestID, finalErrResp);
                                    }
                                }

                                else {
                                    if(ack!=null)
                                        ack.onAckReceived(null,response.status,response.requestID, finalErrResp);
                                }
                            }
                        });
                    }

                    else if (response.status == 200) {
                        // On a direct 200 the result arrives in this body and only ack is told.
                        // RequestSentCallback gets no report on this path.
                        BeaconBeaconStatusResponse res = (BeaconBeaconStatusResponse)ApiInvoker.deserialize(response.response, "", BeaconBeaconStatusResponse.class);
                        if(ack!=null){
                            ack.onAckReceived(res,0,response.requestID,errResp);
                            return;
                        }
                    }

                }

            });
        } catch (ApiException ex) {
            // Rethrows the exception unchanged, so it reaches the caller as it would without the
            // try.
            throw ex;
        }
    }


    /**
     * Same two-stage flow as getBeaconStatus, aimed at get_payload. The result, direct or through
     * the link, is decoded as BeaconSetPayloadResponse for a BeaconSetPayloadResponseCallback.
     */
    public int getPayload(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats,
        BeaconGetPayloadRequest body, final RequestSentCallback callback,
        final BeaconSetPayloadResponseCallback ack
    ) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String baseUrl = Config.getCNCServerUrl();
        // A null tenant, site, mesh or device ID throws NullPointerException here, before anything
        // is sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon/messages/get_payload".replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()))
                ;
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // A null meshType, multiple or repeats is skipped. A set value becomes its decimal text,
        // for example repeats 2 becomes "2".
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        headerParams.put("CsrmeshApplicationCode",applicationCode);

        // Accept and ret end up equal to the untouched vendor media type, since none of the
        // removed pieces appear in it.
        headerParams.put("Accept", "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}",""));
        String ret = "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}","");
        boolean waitOnResponse = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        boolean hasAckParam = queryParams.get("ack") != null;
        // For example, multiple 2 gives true and null gives false. Used only when a 202 reply is
        // handed to ResponseLinkHandler.
        final Boolean multipleResponse = multiple != null && multiple > 1 ? true : false;
        try {
            // The request body is passed as a plain Object. The anonymous callback below decides
            // which caller callback fires for each status.
            return apiInvoker.invokeAPI(baseUrl, path, "POST", queryParams, (Object)body, headerParams, ret, new ApiResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    ErrorResponse errResp = null;

                    // Decoded before the status is examined, so the same errResp travels with
                    // every later report for this request.
                    if (response.errResponse != null) {
                        errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // Non-success statuses end here with the raw code. Note that 200 and 202 both
                    // fall through to the branches below.
                    if (response.status != 200 && response.status != 202) {
                        if (callback != null)
                            callback.onRequestSent(response.status, response.requestID, errResp);
                    }

                    else if (hasAckParam && !waitOnResponse) {
                        if (callback != null)
                            callback.onRequestSent(0, response.requestID, errResp);
                        return;
                    }

                    else if(response.status == 202){
                        // Reports 0 first, then the body must decode as a ResponseLink for the
                        // follow-up to start.
                        if(callback!=null)
                            callback.onRequestSent(0,response.requestID,errResp);
                        ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                        // A final copy is needed because errResp is reassigned above and so cannot
                        // be captured by the inner callback.
                        final ErrorResponse finalErrResp = errResp;
                        // Hands over the same header map, so the application code and Accept
                        // header go with the follow-up. multipleResponse is passed through
                        // unchanged.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseUrl,ret,headerParams,multipleResponse,responseLink,response.requestID,new ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                // Only a final 200 yields a decoded result. Other statuses reach
                                // ack with a null result and that status.
                                if (response.status == 200) {
                                    BeaconSetPayloadResponse res=(BeaconSetPayloadResponse)ApiInvoker.deserialize(response.response, "", BeaconSetPayloadResponse.class);
                                    if(ack!=null){
                                        ack.onAckReceived(res,0,response.requestID, finalErrResp);
                                    }
                                }

                                else {
                                    if(ack!=null)
                                        ack.onAckReceived(null,response.status,response.requestID, finalErrResp);
                                }
                            }
                        });
                    }

                    else if (response.status == 200) {
                        // A direct 200 goes to ack alone. With a null ack, the decoded value is
                        // discarded and no callback fires.
                        BeaconSetPayloadResponse res = (BeaconSetPayloadResponse)ApiInvoker.deserialize(response.response, "", BeaconSetPayloadResponse.class);
                        if(ack!=null){
                            ack.onAckReceived(res,0,response.requestID,errResp);
                            return;
                        }
                    }

                }

            });
        } catch (ApiException ex) {
            throw ex;
        }
    }


    /**
     * Differs from the other result-bearing calls: it uses GET with no body, and it passes an
     * empty string where the others pass the media type. That empty string goes both to invokeAPI
     * and to ResponseLinkHandler. Results are decoded as BeaconTypesResponse for a
     * BeaconTypesResponseCallback.
     */
    public int getTypes(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats,
        final RequestSentCallback callback,
        final BeaconTypesResponseCallback ack
    ) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String baseUrl = Config.getCNCServerUrl();
        // The IDs are escaped before substitution. A null ID throws NullPointerException from
        // toString().
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon/messages/get_types".replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()))
                ;
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional values join the query only when non-null, for example multiple 4 becomes
        // multiple=4.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        headerParams.put("CsrmeshApplicationCode",applicationCode);

        // Only the Accept header carries the media type here. No ret string is built, because this
        // request has no body.
        headerParams.put("Accept", "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}",""));
        boolean waitOnResponse = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        boolean hasAckParam = queryParams.get("ack") != null;
        // For example, multiple 5 gives true and multiple 1 gives false. Used only when following
        // a 202.
        final Boolean multipleResponse = multiple != null && multiple > 1 ? true : false;
        try {
            // The null body and the empty string replace the body and media type used by the POST
            // calls.
            return apiInvoker.invokeAPI(baseUrl, path, "GET", queryParams, null, headerParams, "", new ApiResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    ErrorResponse errResp = null;

                    // Decoded whenever present, even on 200 or 202, and forwarded with whichever
                    // callback fires.
                    if (response.errResponse != null) {
                        errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // Any status outside 200 and 202 reaches callback with that status, and ack is
                    // not called.
                    if (response.status != 200 && response.status != 202) {
                        if (callback != null)
                            callback.onRequestSent(response.status, response.requestID, errResp);
                    }

                    else if (hasAckParam && !waitOnResponse) {
                        if (callback != null)
                            callback.onRequestSent(0, response.requestID, errResp);
                        return;
                    }

                    else if(response.status == 202){
                        // Accepted: the caller hears 0, then the reply body is read as a
                        // ResponseLink.
                        if(callback!=null)
                            callback.onRequestSent(0,response.requestID,errResp);
                        ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                        // Final copy for capture by the inner class, since errResp was reassigned.
                        final ErrorResponse finalErrResp = errResp;
                        // The empty string matches what the first request used in place of a media
                        // type.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseUrl,"",headerParams,multipleResponse,responseLink,response.requestID,new ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                // A final 200 decodes BeaconTypesResponse. Any other status gives
                                // ack a null result with that status.
                                if (response.status == 200) {
                                    BeaconTypesResponse res=(BeaconTypesResponse)ApiInvoker.deserialize(response.response, "", BeaconTypesResponse.class);
                                    if(ack!=null){
                                        ack.onAckReceived(res,0,response.requestID, finalErrResp);
                                    }
                                }

                                else {
                                    if(ack!=null)
                                        ack.onAckReceived(null,response.status,response.requestID, finalErrResp);
                                }
                            }
                        });
                    }

                    else if (response.status == 200) {
                        // A direct 200 skips RequestSentCallback and reports only through ack.
                        BeaconTypesResponse res = (BeaconTypesResponse)ApiInvoker.deserialize(response.response, "", BeaconTypesResponse.class);
                        if(ack!=null){
                            ack.onAckReceived(res,0,response.requestID,errResp);
                            return;
                        }
                    }

                }

            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Only sends: it takes no ack callback and no multiple value, so there is no response link to
     * follow and no result to decode. Unlike the other methods, it declares throws ApiException.
     */
    public int payloadAck(String tenantId,
        String siteId,
        String meshId,
        String deviceId,
        String applicationCode,
        String meshType,
        Integer repeats,
        BeaconPayloadAckRequest body,
        final RequestSentCallback callback
    ) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String baseUrl = Config.getCNCServerUrl();
        // Each placeholder is filled with an escaped ID. All four IDs must be non-null, or
        // toString() throws.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon/messages/payload_ack".replaceAll("\\{format\\}","json")
            .replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString()))
            .replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString()))
            .replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString()))
            .replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()))
            ;
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Only mesh_type and repeats can appear in this query, each only when non-null.
        if(!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if(!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        headerParams.put("CsrmeshApplicationCode",applicationCode);

        // Both strings hold the vendor media type unchanged.
        headerParams.put("Accept", "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}",""));
        String ret = "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}","");
        try {
            // The callback below reports through the single RequestSentCallback, so the returned
            // int and that callback are the only outputs.
            return apiInvoker.invokeAPI(baseUrl, path, "POST", queryParams, (Object)body, headerParams, ret, new ApiResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    ErrorResponse errResp = null;

                    // The error body is decoded whenever present, including on success statuses.
                    if (response.errResponse != null) {
                        errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // Treats 200 and 202 alike as sent and reports 0. A 202 link is not followed
                    // here.
                    if (response.status == 200 || response.status == 202) {
                        if (callback != null)
                            callback.onRequestSent(0, response.requestID, errResp);
                        return;
                    }

                    // Reached only for other statuses, which are reported with their raw code, for
                    // example 500.
                    if (callback != null)
                        callback.onRequestSent(response.status, response.requestID, errResp);
                }

            });
        } catch (ApiException ex) {
            throw ex;
        }
    }


    /**
     * Same two-stage flow, aimed at set_payload. The result is decoded as BeaconPayloadAckResponse
     * for a BeaconPayloadAckResponseCallback.
     */
    public int setPayload(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats,
        BeaconSetPayloadRequest body, final RequestSentCallback callback,
        final BeaconPayloadAckResponseCallback ack
    ) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String baseUrl = Config.getCNCServerUrl();
        // A null ID fails on toString() here, before the invoker is used.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon/messages/set_payload".replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()))
                ;
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Null values are skipped. A set multiple or repeats goes out as its decimal text.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        headerParams.put("CsrmeshApplicationCode",applicationCode);

        headerParams.put("Accept", "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}",""));
        // ret equals the Accept value. It is passed to invokeAPI and, on a 202, to
        // ResponseLinkHandler.
        String ret = "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}","");
        boolean waitOnResponse = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        boolean hasAckParam = queryParams.get("ack") != null;
        // True only for multiple above 1. For example, 2 gives true, while 1 or null give false.
        final Boolean multipleResponse = multiple != null && multiple > 1 ? true : false;
        try {
            // Caller callbacks fire from onResponse, depending on status, not from the returned
            // int.
            return apiInvoker.invokeAPI(baseUrl, path, "POST", queryParams, (Object)body, headerParams, ret, new ApiResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    ErrorResponse errResp = null;

                    if (response.errResponse != null) {
                        // Any error body rides along with every report for this request, even on
                        // 200 or 202.
                        errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // Non-success statuses stop here and are reported with their raw code.
                    if (response.status != 200 && response.status != 202) {
                        if (callback != null)
                            callback.onRequestSent(response.status, response.requestID, errResp);
                    }

                    else if (hasAckParam && !waitOnResponse) {
                        if (callback != null)
                            callback.onRequestSent(0, response.requestID, errResp);
                        return;
                    }

                    else if(response.status == 202){
                        // The caller hears 0 before the link is followed. A second report follows
                        // through ack.
                        if(callback!=null)
                            callback.onRequestSent(0,response.requestID,errResp);
                        ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                        // Needed because the reassigned errResp cannot be captured by the inner
                        // class.
                        final ErrorResponse finalErrResp = errResp;
                        // The follow-up reuses the same header map, media type and requestID as
                        // the first request.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseUrl,ret,headerParams,multipleResponse,responseLink,response.requestID,new ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                // A final 200 decodes the result with code 0. Other statuses send
                                // a null result with their code.
                                if (response.status == 200) {
                                    BeaconPayloadAckResponse res=(BeaconPayloadAckResponse)ApiInvoker.deserialize(response.response, "", BeaconPayloadAckResponse.class);
                                    if(ack!=null){
                                        ack.onAckReceived(res,0,response.requestID, finalErrResp);
                                    }
                                }

                                else {
                                    if(ack!=null)
                                        ack.onAckReceived(null,response.status,response.requestID, finalErrResp);
                                }
                            }
                        });
                    }

                    else if (response.status == 200) {
                        // A direct 200 reports only through ack, and only when ack is non-null.
                        BeaconPayloadAckResponse res = (BeaconPayloadAckResponse)ApiInvoker.deserialize(response.response, "", BeaconPayloadAckResponse.class);
                        if(ack!=null){
                            ack.onAckReceived(res,0,response.requestID,errResp);
                            return;
                        }
                    }

                }

            });
        } catch (ApiException ex) {
            // Propagates the exception to the caller unchanged.
            throw ex;
        }
    }


    /**
     * Same flow as getBeaconStatus but aimed at set_status. It decodes the same
     * BeaconBeaconStatusResponse type, so one BeaconBeaconStatusResponseCallback can serve both
     * calls.
     */
    public int setStatus(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats,
        BeaconSetStatusRequest body, final RequestSentCallback callback,
        final BeaconBeaconStatusResponseCallback ack
    ) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String baseUrl = Config.getCNCServerUrl();
        // Escaped IDs fill the path. A null ID throws NullPointerException before sending.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon/messages/set_status".replaceAll("\\{format\\}", "json")
                .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()))
                ;
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional query values appear only when non-null, for example meshType "x" becomes
        // mesh_type=x.
        if (!"null".equals(String.valueOf(meshType)))
            queryParams.put("mesh_type", String.valueOf(meshType));
        if (!"null".equals(String.valueOf(multiple)))
            queryParams.put("multiple", String.valueOf(multiple));
        if (!"null".equals(String.valueOf(repeats)))
            queryParams.put("repeats", String.valueOf(repeats));
        headerParams.put("CsrmeshApplicationCode",applicationCode);

        headerParams.put("Accept", "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}",""));
        // ret is the unchanged media type, reused for the follow-up after a 202.
        String ret = "application/vnd.csrmesh.vd08r16+json".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("}","");
        boolean waitOnResponse = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        boolean hasAckParam = queryParams.get("ack") != null;
        // For example, multiple 3 gives true. Only read when a 202 is handed to
        // ResponseLinkHandler.
        final Boolean multipleResponse = multiple != null && multiple > 1 ? true : false;
        try {
            // Dispatches on the reply status in onResponse below: error, accepted with link, or
            // direct result.
            return apiInvoker.invokeAPI(baseUrl, path, "POST", queryParams, (Object)body, headerParams, ret, new ApiResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    ErrorResponse errResp = null;

                    if (response.errResponse != null) {
                        // Decoded before any branch, so it reaches every callback this request
                        // triggers.
                        errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // The raw status goes to callback for anything other than 200 or 202, and ack
                    // stays silent.
                    if (response.status != 200 && response.status != 202) {
                        if (callback != null)
                            callback.onRequestSent(response.status, response.requestID, errResp);
                    }

                    else if (hasAckParam && !waitOnResponse) {
                        if (callback != null)
                            callback.onRequestSent(0, response.requestID, errResp);
                        return;
                    }

                    else if(response.status == 202){
                        // Reports 0 immediately, then the body must decode as a ResponseLink.
                        if(callback!=null)
                            callback.onRequestSent(0,response.requestID,errResp);
                        ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                        // A final copy of the reassigned errResp, so the inner callback can
                        // capture it.
                        final ErrorResponse finalErrResp = errResp;
                        // ResponseLinkHandler gets the same headers and requestID and calls back
                        // with the final reply.
                        ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker,baseUrl,ret,headerParams,multipleResponse,responseLink,response.requestID,new ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                // Only a final 200 decodes a status. Any other status gives ack
                                // null with that code.
                                if (response.status == 200) {
                                    BeaconBeaconStatusResponse res=(BeaconBeaconStatusResponse)ApiInvoker.deserialize(response.response, "", BeaconBeaconStatusResponse.class);
                                    if(ack!=null){
                                        ack.onAckReceived(res,0,response.requestID, finalErrResp);
                                    }
                                }

                                else {
                                    if(ack!=null)
                                        ack.onAckReceived(null,response.status,response.requestID, finalErrResp);
                                }
                            }
                        });
                    }

                    else if (response.status == 200) {
                        // A direct 200 goes to ack only, and is dropped when ack is null.
                        BeaconBeaconStatusResponse res = (BeaconBeaconStatusResponse)ApiInvoker.deserialize(response.response, "", BeaconBeaconStatusResponse.class);
                        if(ack!=null){
                            ack.onAckReceived(res,0,response.requestID,errResp);
                            return;
                        }
                    }

                }

            });
        } catch (ApiException ex) {
            // Rethrown unchanged to the caller.
            throw ex;
        }
    }


}
