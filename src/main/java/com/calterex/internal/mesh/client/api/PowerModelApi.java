package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PowerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.PowerStateResponse;
import com.calterex.internal.mesh.client.api.model.PowerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to the Power Model resource
 * 
 */
@SuppressWarnings("unused")
public class PowerModelApi {

/**
 * Requests the current power state of the device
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
 * @param requestSentCallback Called when the request has been sent, or with
 * the error status if the request failed.
 * @param responseCallback Receives the device response.
 * @return The value returned by the API invoker for this request.
 */
    public int getState (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, final RequestSentCallback requestSentCallback, final PowerStateResponseCallback responseCallback) {
        // Each call builds its own query and header maps, so no request state is shared between
        // calls through this method.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        
        // create path and map variables
        String serverUrl = Config.getCNCServerUrl();
        // The path is filled by plain text substitution. A null tenantId, siteId, meshId or
        // deviceId throws a NullPointerException before any request is sent. The "{format}"
        // substitution matches nothing in this template.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/power/messages/get_state".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        
        // An optional parameter is left out of the query when it is null or its text is exactly
        // "null". Only meshType can have that text.
        if (meshType != null && !"null".equals(meshType.toString()))
          queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
          queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
          queryParams.put("repeats", repeats.toString());
        // The Accept value reduces from "{mediaType=application/vnd.csrmesh.vd08r16+json}" to
        // "application/vnd.csrmesh.vd08r16+json". applicationCode is stored even when it is null.
        headerParams.put("CsrmeshApplicationCode", applicationCode);headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // This is the same media type as the Accept header, passed separately to the invoker and
        // to the link handler.
        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // getState never adds "ack" to the query, so both acknowledgement flags stay false here.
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
        // multiple enables repeated responses only above 1. For example, null or 1 gives false,
        // and 2 gives true.
        Boolean MULTIPLE = false;
        if (multiple != null && multiple > 1) {
            MULTIPLE = true;
        }
        // This final copy exists so the anonymous callbacks can capture the flag.
        final Boolean MULTIPLE_FINAL = MULTIPLE;
        // No body is sent with this POST. The result reaches the caller only through the
        // callbacks.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, null, headerParams, acceptHeader,
                        new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse response) {

                                // The error body is decoded before the status is checked, so all
                                // callbacks receive it. It is null when the server sent none.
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
                                // is reported as the error code, and responseCallback is never
                                // called.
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
                                // Never true in getState, because no ack parameter is sent.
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

                                // A 202 means the reply arrives later. requestSentCallback gets 0
                                // first, then the returned link is followed.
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

                                    // The handler gets the original headers and media type, plus
                                    // whether more than one reply is expected.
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
                                                        // Here response is the follow-up reply and hides the
                                                        // outer one. requestID comes from the follow-up,
                                                        // while error comes from the first response.
                                                        PowerStateResponse data = (PowerStateResponse) ApiInvoker.deserialize(
                                                                response.response
                                                                , ""
                                                                , PowerStateResponse.class);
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
                                    // A direct 200 carries the state at once, and
                                    // requestSentCallback is not called on this path.
                                    PowerStateResponse data = (PowerStateResponse) ApiInvoker.deserialize(response.response, "", PowerStateResponse.class);
                                    if (responseCallback != null) {
                                        responseCallback.onAckReceived(data, 0, response.requestID, error);
                                    }
                                    return;
                                }
                            }
                        });
            
    }

/**
 * Sends a Set Power State message to the device. The reply Power-State will
 * contain the device response.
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
 * @param ack Set to TRUE to request a response confirming receipt, sent as
 * the ack query parameter.
 * @param body Request body
 * @param requestSentCallback Called when the request has been sent, or with
 * the error status if the request failed.
 * @param responseCallback Receives the device response.
 * @return The value returned by the API invoker for this request.
 */
    public int setState (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, Boolean ack, PowerSetStateRequest body, final RequestSentCallback requestSentCallback, final PowerStateResponseCallback responseCallback) {
        // Each call builds its own query and header maps, so no request state is shared between
        // calls through this method.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        
        // create path and map variables
        String serverUrl = Config.getCNCServerUrl();
        // The path is filled by plain text substitution. A null tenantId, siteId, meshId or
        // deviceId throws a NullPointerException before any request is sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/power/messages/set_state".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        
        // An optional parameter is left out of the query when it is null or its text is exactly
        // "null".
        if (meshType != null && !"null".equals(meshType.toString()))
          queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
          queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
          queryParams.put("repeats", repeats.toString());
        // ack goes into the query as "true" or "false". The two flags below are derived from this
        // query entry, not from the argument itself.
        if (ack != null && !"null".equals(ack.toString()))
          queryParams.put("ack", ack.toString());
        // The Accept value reduces from "{mediaType=application/vnd.csrmesh.vd08r16+json}" to
        // "application/vnd.csrmesh.vd08r16+json".
        headerParams.put("CsrmeshApplicationCode", applicationCode);headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // This flag is true only when ack was sent as "true".
        final boolean ErrorResponseAcknowledged;
        if (queryParams.get("ack") != null && queryParams.get("ack").equals("true"))
        ErrorResponseAcknowledged=true;
        else
        ErrorResponseAcknowledged=false;
        // This flag is true whenever ack was sent at all. For ack false, Acknowledged is true and
        // ErrorResponseAcknowledged is false. For ack null, both are false.
        final boolean Acknowledged;
        if (queryParams.get("ack") != null)
        Acknowledged=true;
        else
        Acknowledged=false;
        // multiple enables repeated responses only above 1. For example, 1 gives false and 4 gives
        // true.
        Boolean MULTIPLE = false;
        if (multiple != null && multiple > 1) {
            MULTIPLE = true;
        }
        // This final copy exists so the anonymous callbacks can capture the flag.
        final Boolean MULTIPLE_FINAL = MULTIPLE;
        // The result reaches the caller only through the callbacks, not through the return value.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, body, headerParams, acceptHeader,
                        new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse response) {

                                // The error body is decoded before the status is checked and is
                                // passed to every callback. It is null when the server sent none.
                                ErrorResponse error;
                                if (response.errResponse != null) {
                                    error = (ErrorResponse) ApiInvoker.deserialize(
                                                response.errResponse
                                                , "ErrorResponse"
                                                , ErrorResponse.class);
                                } else {
                                    error = null;
                                }
 
                                // Any status other than 200 or 202 ends the exchange with the
                                // status as the error code, and no response callback is made.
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
                                // When ack was sent as false, a successful status is reported to
                                // requestSentCallback as 0 and the exchange ends. No link is
                                // followed and responseCallback is never called.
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

                                // Reached only when ack was true or absent. A 202 reports 0 to
                                // requestSentCallback, then the returned link is followed for the
                                // device reply.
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

                                    // The handler reuses the original headers and media type.
                                    // MULTIPLE_FINAL says whether more than one reply is expected.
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
                                                        // Here response is the follow-up reply and hides the
                                                        // outer one. requestID comes from the follow-up,
                                                        // while error comes from the first response.
                                                        PowerStateResponse data = (PowerStateResponse) ApiInvoker.deserialize(
                                                                response.response
                                                                , ""
                                                                , PowerStateResponse.class);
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
                                    // A direct 200 carries the state at once, and
                                    // requestSentCallback is not called on this path.
                                    PowerStateResponse data = (PowerStateResponse) ApiInvoker.deserialize(response.response, "", PowerStateResponse.class);
                                    if (responseCallback != null) {
                                        responseCallback.onAckReceived(data, 0, response.requestID, error);
                                    }
                                    return;
                                }
                            }
                        });
            
    }

/**
 * Sends a Toggle of the Power State message to the device. The reply
 * Power-State will contain the device response with the states toggled.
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
 * @param ack Set to TRUE to request a response confirming receipt, sent as
 * the ack query parameter.
 * @param requestSentCallback Called when the request has been sent, or with
 * the error status if the request failed.
 * @param responseCallback Receives the device response.
 * @return The value returned by the API invoker for this request.
 */
    public int toggleState (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, Boolean ack, final RequestSentCallback requestSentCallback, final PowerStateResponseCallback responseCallback) {
        // Each call builds its own query and header maps, so no request state is shared between
        // calls through this method.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        
        // create path and map variables
        String serverUrl = Config.getCNCServerUrl();
        // The path is filled by plain text substitution. A null tenantId, siteId, meshId or
        // deviceId throws a NullPointerException before any request is sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/power/messages/toggle_state".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        
        // An optional parameter is left out of the query when it is null or its text is exactly
        // "null".
        if (meshType != null && !"null".equals(meshType.toString()))
          queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
          queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
          queryParams.put("repeats", repeats.toString());
        // ack goes into the query as "true" or "false". The flags below read this query entry.
        if (ack != null && !"null".equals(ack.toString()))
          queryParams.put("ack", ack.toString());
        // The Accept value reduces from "{mediaType=application/vnd.csrmesh.vd08r16+json}" to
        // "application/vnd.csrmesh.vd08r16+json".
        headerParams.put("CsrmeshApplicationCode", applicationCode);headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        String acceptHeader = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // This flag is true only when ack was sent as "true".
        final boolean ErrorResponseAcknowledged;
        if (queryParams.get("ack") != null && queryParams.get("ack").equals("true"))
        ErrorResponseAcknowledged=true;
        else
        ErrorResponseAcknowledged=false;
        // This flag is true whenever ack was sent. ack false therefore leads to the early return
        // in the callback.
        final boolean Acknowledged;
        if (queryParams.get("ack") != null)
        Acknowledged=true;
        else
        Acknowledged=false;
        // multiple enables repeated responses only above 1. For example, 1 gives false and 2 gives
        // true.
        Boolean MULTIPLE = false;
        if (multiple != null && multiple > 1) {
            MULTIPLE = true;
        }
        // This final copy exists so the anonymous callbacks can capture the flag.
        final Boolean MULTIPLE_FINAL = MULTIPLE;
        // No body is sent with this POST, and the result reaches the caller only through the
        // callbacks.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, null, headerParams, acceptHeader,
                        new ApiInvoker.ApiResponseCallback() {
                            @Override
                            public void onResponse(ApiInvoker.ApiResponse response) {

                                // The error body is decoded before the status is checked and is
                                // passed to every callback. It is null when the server sent none.
                                ErrorResponse error;
                                if (response.errResponse != null) {
                                    error = (ErrorResponse) ApiInvoker.deserialize(
                                                response.errResponse
                                                , "ErrorResponse"
                                                , ErrorResponse.class);
                                } else {
                                    error = null;
                                }
 
                                // Any status other than 200 or 202 ends the exchange with the
                                // status as the error code, and responseCallback is never called.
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
                                // With ack false, a successful status is reported as 0 and the
                                // exchange ends without following the link.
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

                                // A 202 reports 0 to requestSentCallback, then the returned link
                                // is followed for the toggled state.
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

                                    // The handler reuses the original headers and media type, plus
                                    // whether more than one reply is expected.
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
                                                        // Here response is the follow-up reply and hides the
                                                        // outer one. requestID comes from the follow-up,
                                                        // while error comes from the first response.
                                                        PowerStateResponse data = (PowerStateResponse) ApiInvoker.deserialize(
                                                                response.response
                                                                , ""
                                                                , PowerStateResponse.class);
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
                                    // A direct 200 carries the state at once, and
                                    // requestSentCallback is not called on this path.
                                    PowerStateResponse data = (PowerStateResponse) ApiInvoker.deserialize(response.response, "", PowerStateResponse.class);
                                    if (responseCallback != null) {
                                        responseCallback.onAckReceived(data, 0, response.requestID, error);
                                    }
                                    return;
                                }
                            }
                        });
            
    }

}
