package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PingRequestRequest;
import com.calterex.internal.mesh.client.api.model.PingResponseResponse;
import com.calterex.internal.mesh.client.api.model.PingResponseResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to the Ping Model resource
 * 
 */
@SuppressWarnings("unused")
public class PingModelApi {

/**
 * Sends a ping request message to the device.
 * @param tenantId Tenant that owns the device.
 * @param siteId Site that owns the device.
 * @param meshId Mesh network unique identifier
 * @param deviceId Device unique identifier
 * @param applicationCode Application code associated with provisioning 
 * @param meshType Mesh network type, sent as the mesh_type query parameter.
 * @param multiple Number of results; more than 1 enables multiple response
 * callbacks.
 * @param repeats Number of times the message is resent, sent as the repeats
 * query parameter.
 * @param body Request body
 * @param requestSentCallback Called when the request has been sent, or with
 * the error status if the request failed.
 * @param responseCallback Receives the device response.
 * @return The value returned by the API invoker for this request.
 */
    public int request (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, PingRequestRequest body, final RequestSentCallback requestSentCallback, final PingResponseResponseCallback responseCallback) {
        // Each call builds its own query and header maps, so no request state is shared between
        // calls through this method.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        
        // create path and map variables
        String serverUrl = Config.getCNCServerUrl();
        // The path is filled by plain text substitution. A null tenantId, siteId, meshId or
        // deviceId throws a NullPointerException here, before any request is sent. The "{format}"
        // substitution matches nothing in this template and leaves it unchanged.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/ping/messages/request".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        
        // An optional parameter is left out of the query when it is null or when its text is
        // exactly "null". Only meshType can have that text; an Integer never prints as "null".
        if (meshType != null && !"null".equals(meshType.toString()))
          queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
          queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
          queryParams.put("repeats", repeats.toString());
        // The Accept value is the braced template with "mediaType=" and the braces removed.
        // "{mediaType=application/vnd.csrmesh.vd08r16+json}" becomes
        // "application/vnd.csrmesh.vd08r16+json". applicationCode is stored even when it is null.
        headerParams.put("CsrmeshApplicationCode", applicationCode);headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // This is the same media type as the Accept header. It is passed separately because both
        // the invoker and the link handler take it as its own argument.
        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // This method never adds "ack" to the query, so this flag and Acknowledged below are
        // always false here. The ack branch in the callback is then never taken.
        final boolean ErrorResponseAcknowledged;
        if (queryParams.get("ack") != null && queryParams.get("ack").equals("true"))
        ErrorResponseAcknowledged=true;
        else
        ErrorResponseAcknowledged=false;
        final boolean Acknowledged;
        if (queryParams.get("ack") != null)
        Acknowledged=true;
        else
        Acknowledged=false;
        // multiple enables repeated responses only above 1. For example, null, 0 or 1 gives false,
        // and 3 gives true.
        Boolean MULTIPLE = false;
        if (multiple != null && multiple > 1) {
            MULTIPLE = true;
        }
        // This final copy exists so the anonymous callbacks below can capture the flag.
        final Boolean MULTIPLE_FINAL = MULTIPLE;
        // The method returns whatever invokeAPI returns. The outcome of the request reaches the
        // caller only through the two callbacks.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, body, headerParams, acceptHeader,
                        new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse response) {

                                // The error body is decoded before the status is checked, so every
                                // callback below receives it. It is null when the server sent no
                                // error body.
                                ErrorResponse error;
                                if (response.errResponse != null) {
                                    error = (ErrorResponse) ApiInvoker.deserialize(
                                                response.errResponse
                                                , "ErrorResponse"
                                                , ErrorResponse.class);
                                } else {
                                    error = null;
                                }
 
                                // Any status other than 200 or 202 ends the exchange. The status
                                // code is reported as the error code, and responseCallback is
                                // never called.
                                if ((response.status != 200) && (response.status != 202)) {
                                    /*
                                     * This is if there is a general failure of
                                     * the request.
                                     */
                                    if (requestSentCallback != null) {
                                        int error_code;
                                        error_code = response.status;
                                        requestSentCallback.onRequestSent(error_code, response.requestID, error);
                                    }
                                    return;
                                }
                                // Never true in this method, because no ack parameter is sent.
                                if (Acknowledged && !ErrorResponseAcknowledged) {
                                    /*
                                     * This is if the client send the ack
                                     * parameter with a value other than true
                                     */
                                    if (requestSentCallback != null) {
                                        requestSentCallback.onRequestSent(0, response.requestID, error);
                                    }
                                    return;

                                }

                                // A 202 means the reply arrives later. requestSentCallback first
                                // gets 0, then the returned link is followed to fetch the device
                                // reply.
                                if (response.status == 202) {
                                    /*
                                     * The request was accepted. This is the
                                     * RequestSent callback.
                                     */
                                    if (requestSentCallback != null) {
                                        requestSentCallback.onRequestSent(0, response.requestID, error);
                                    }

                                    /*
                                     * The next step is to get the ResponseLink
                                     * object and follow it. The
                                     * ResponseLinkHandler is used to follow the
                                     * ResponseLink, the api invoker, server
                                     * address, headers and the media type of
                                     * the response object are needed as well.
                                     */
                                    ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(
                                            response.response
                                            , ""
                                            , ResponseLink.class);

                                    // MULTIPLE_FINAL tells the handler whether more than one reply
                                    // is expected. The same header map that went with the first
                                    // request is reused for the follow-up.
                                    ResponseLinkHandler.getInstance().responseWithApiClient(
                                            apiInvoker, serverUrl,
                                            acceptHeader, headerParams, MULTIPLE_FINAL, responseLink,
                                            response.requestID,
                                            new ApiInvoker.ApiResponseCallback() {

                                                @Override
                                                public void onResponse(
                                                        ApiInvoker.ApiResponse response) {

                                                    /*
                                                     * If the response code
                                                     * is 200, it is an
                                                     * actual response.
                                                     */
                                                    if (response.status == 200) {
                                                        // In this inner callback, response is the follow-up
                                                        // reply and hides the outer response. requestID
                                                        // therefore comes from the follow-up, while error
                                                        // still comes from the first response.
                                                        PingResponseResponse data = (PingResponseResponse) ApiInvoker.deserialize(
                                                                response.response
                                                                , ""
                                                                , PingResponseResponse.class);
                                                        if (responseCallback != null) {
                                                            responseCallback.onAckReceived(data, 0, response.requestID, error);
                                                        }
                                                        return;
                                                    }
                                                    if (responseCallback != null) {
                                                        // A follow-up reply that is not 200 is reported with
                                                        // null data and its own status as the error code.
                                                        responseCallback.onAckReceived(null, response.status, response.requestID, error);
                                                    }
                                                    return;
                                                }
                                            });
                                    return;
                                }

                                /*
                                 * A 200 status carries the actual response.
                                 */
                                if (response.status == 200) {
                                    // A direct 200 carries the device reply at once.
                                    // requestSentCallback is not called on this path.
                                    PingResponseResponse data = (PingResponseResponse) ApiInvoker.deserialize(response.response, "", PingResponseResponse.class);
                                    if (responseCallback != null) {
                                        responseCallback.onAckReceived(data, 0, response.requestID, error);
                                    }
                                    return;
                                }
                            }
                        });
            
    }

}
