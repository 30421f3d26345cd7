/*
 * Sends configuration-model messages for one mesh device to a remote server and reports the
 * outcome through caller-supplied callbacks. Each method builds a REST path from tenant, site,
 * mesh and device IDs, gathers optional query parameters and headers, and passes them to the
 * shared ApiInvoker singleton with an anonymous response callback. It returns the int that
 * invokeAPI yields. For the methods that take an ackCallback, a 200 reply is decoded right away,
 * while a 202 reply carries a ResponseLink that ResponseLinkHandler follows, delivering the final
 * answer to a second callback. lastSequenceNumber and resetDevice only report whether the request
 * was accepted and decode no reply.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponse;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponse;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigLastSequenceNumberRequest;
import com.calterex.internal.mesh.client.api.model.ConfigMessageParamsResponse;
import com.calterex.internal.mesh.client.api.model.ConfigMessageParamsResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponse;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigResetDeviceRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetMessageParamsRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Holds no fields, so each call fetches the ApiInvoker and server URL afresh. The methods that
 * take an ackCallback share one reporting scheme. RequestSentCallback gets 0 when the request is
 * accepted, or the HTTP status when it is not. The typed ackCallback gets the decoded payload with
 * status 0, or null with the follow-up status when the linked request fails.
 */
public class ConfigModelApi {

    @SneakyThrows
    public int getInfo(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, ConfigGetInfoRequest body, RequestSentCallback callback,
            final ConfigInfoResponseCallback ackCallback) {
        // ApiInvoker is obtained as a singleton. The inner callbacks capture this same reference,
        // so the ResponseLink follow-up runs through the same invoker as the first request.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        // Fetched per call rather than cached. The callbacks capture it, so the follow-up request
        // goes to the same server as the original.
        String serverUrl = Config.getCNCServerUrl();

        // Each {name} token is replaced with the escaped ID by replaceAll, which treats its first
        // argument as a regex, hence the escaped braces. Every ID must be non-null because
        // toString() is called on it. Example: tenant t1, site s2, mesh m3 and device d4 give
        // /tenants/t1/sites/s2/meshes/m3/devices/d4/models/config/messages/get_info, provided
        // escapeString leaves such plain text as is.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/get_info"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // headerParams is also handed to ResponseLinkHandler, so the follow-up request carries the
        // same application code and Accept header as this one.
        Map<String, String> headerParams = new HashMap<String, String>();
        // A query parameter is added only when the argument is non-null and its text is not the
        // literal "null". A meshType of "null" is therefore dropped exactly like a null one.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        // The toString of an Integer can never be "null", so only a null multiple is left out.
        // Values such as 0 or -1 are still sent, e.g. multiple=0.
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        // repeats follows the same rule, e.g. repeats 3 adds repeats=3 to the query.
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        // The brace-wrapped template is reduced to a bare media type by removing the mediaType=
        // prefix and then both braces. The header ends up holding just the type string.
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // The same media type is built again and passed separately to invokeAPI and to the link
        // handler as the accept argument.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        // True only when queryParams holds an ack entry whose value equals "true". A missing entry
        // gives false without calling equals, so there is no null dereference.
        boolean isAckTrue = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        // True whenever queryParams holds any ack entry, whatever its value. Together with
        // isAckTrue it decides whether the response callback stops after confirming the send.
        boolean isAckRequired = queryParams.get("ack") == null ? false : true;
        // A boxed flag handed to ResponseLinkHandler. A null or 1 gives false, and 2 or more gives
        // true; for example multiple 3 yields true and multiple 1 yields false. These locals are
        // effectively final, which lets the anonymous callbacks read them.
        Boolean isGreaterThanOne = multiple == null ? false : (multiple > 1 ? true : false);
        // The catch below only rethrows ApiException unchanged, so callers see the invoker's
        // exception as is.
        try {
            // Sends the POST and registers the response callback. Whether the callback runs before
            // or after this call returns depends on ApiInvoker, so callers should rely on the
            // callbacks rather than on return order.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, body, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    // An error body may arrive with any status. It is decoded first so that each
                    // branch below can pass it on, and it stays null when none came.
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    // Both 200 and 202 count as success. Any other status falls to the final else
                    // and is reported only through callback.
                    if (apiResponse.status == 200 || apiResponse.status == 202) {
                        // When an ack value is present but not "true", only the send is confirmed.
                        // callback gets 0, ackCallback is never called, and no reply is decoded
                        // even on a 200.
                        if (isAckRequired && !isAckTrue) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {
                            // A 202 means the request was accepted for later. The sender is told
                            // first with status 0, and then the reply is fetched through the
                            // returned link.
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }

                            // The 202 body is read as a ResponseLink, which ResponseLinkHandler
                            // uses to obtain the eventual result.
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // responseError is assigned twice above, so it is not effectively
                            // final and the inner class cannot capture it. This final copy can be
                            // captured.
                            final ErrorResponse requestError = responseError;
                            // Hands over the invoker, URL, accept type, headers, multiple flag,
                            // link and original request ID. The handler later calls the callback
                            // below with the follow-up response.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,accept,headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    // Inside this callback, apiResponse is the follow-up response
                                    // and shadows the outer one. Its status and requestID are the
                                    // ones reported to ackCallback.
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // Decoding runs before the null check on ackCallback.
                                            // A body that cannot be read as ConfigInfoResponse
                                            // still throws when no ackCallback is given.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigInfoResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigInfoResponse response = (ConfigInfoResponse) s;
                                                // Status 0 signals success. The error passed is the
                                                // one decoded from the first response, not from this
                                                // follow-up.
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            // Rethrown unchanged. @SneakyThrows on onResponse lets
                                            // a checked ApiException leave the interface method.
                                            throw e;
                                        }
                                    } else {
                                        // Any non-200 follow-up status, such as 404, goes to
                                        // ackCallback with a null payload so the caller can see
                                        // the failure code.
                                        if (null != ackCallback) {
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }

                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            // A 200 means the reply came back inline. It is decoded directly
                            // without a link step, and on this path callback is not invoked, only
                            // ackCallback.
                            Object s = null;
                            try {
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigInfoResponse.class);
                                if (null != ackCallback) {
                                    final ConfigInfoResponse response = (ConfigInfoResponse) s;
                                    // Success is again reported as status 0, with the request ID
                                    // of the same response that carried the payload.
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }
                        }

                    } else {
                        // On failure the raw HTTP status, e.g. 500, is passed instead of 0
                        // together with any decoded error body. ackCallback is never called on
                        // this path.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Follows the same flow as getInfo but sends a GET with no body. An empty accept argument goes
     * to both invokeAPI and the link handler, while the Accept header still names the media type.
     * Replies are decoded as ConfigDeviceIdentifierResponse.
     */
    @SneakyThrows
    public int discoverDevice(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, RequestSentCallback callback, final ConfigDeviceIdentifierResponseCallback ackCallback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // A GET carries no payload, so postBody stays null.
        Object postBody = null;

        // Same substitution as getInfo, ending in discover_device. Each ID must be non-null.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/discover_device"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // Query parameters use the same rule: non-null and not the text "null". The Integer checks
        // can only be defeated by null.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        // The Accept header is set to the bare media type even though the accept argument below is
        // empty.
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "")
                        .replaceAll("\\}", ""));

        // These are the same ack flags as in getInfo under other names. isAck is true when the ack
        // entry equals "true", and isAckSet is true when any ack entry exists.
        boolean isAck = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        boolean isAckSet = queryParams.get("ack") == null ? false : true;
        // multiple null or 1 gives false, and 2 or more gives true, before it is forwarded to the
        // link handler.
        Boolean isGreaterThanOne = multiple == null ? false : ( multiple > 1 ? true:false);
        try {
            // The empty accept argument here differs from the POST methods, which pass the media
            // type.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "GET", queryParams, postBody, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                    {
                        // The error body is decoded before branching so it reaches whichever
                        // callback fires, and stays null otherwise.
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    if (apiResponse.status == 200 || apiResponse.status == 202 ) {
                        // An ack entry that is present but not "true" ends handling after callback
                        // gets 0, so ackCallback is skipped.
                        if (isAckSet && !isAck) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {//RequestSent success callback
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                            //accepted, responseLink
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // then make response with link API call
                            final ErrorResponse requestError = responseError;
                            // The link handler also gets the empty accept string and the shared
                            // headerParams. When it finishes, it calls the callback below.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,"",headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    // This status belongs to the follow-up response, because the
                                    // parameter shadows the outer apiResponse.
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // Decoded as ConfigDeviceIdentifierResponse even if
                                            // ackCallback is null, so an unreadable body throws
                                            // regardless.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigDeviceIdentifierResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigDeviceIdentifierResponse response = (ConfigDeviceIdentifierResponse) s;
                                                // Reports success as 0 together with the error
                                                // captured from the first response, which is null
                                                // when none was sent.
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            throw e;
                                        }
                                    } else {
                                        if (null != ackCallback) {
                                            // A failed follow-up reaches ackCallback as a null
                                            // payload with its status code.
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }

                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            // An inline 200 reply is decoded at once, and callback is not told of
                            // the send on this path.
                            Object s = null;
                            try {
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigDeviceIdentifierResponse.class);
                                if (null != ackCallback) {
                                    final ConfigDeviceIdentifierResponse response = (ConfigDeviceIdentifierResponse) s;
                                    // The request ID here is the one from the single 200 response.
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }

                        }

                    } else {
                        // Statuses outside 200 and 202 go to callback unchanged, e.g. 403, and
                        // ackCallback stays silent.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Identical to discoverDevice except that it uses the get_message_params path and decodes
     * replies as ConfigMessageParamsResponse. It sends a GET with no body and an empty accept
     * argument.
     */
    @SneakyThrows
    public int getMessageParams(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, RequestSentCallback callback, final ConfigMessageParamsResponseCallback ackCallback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // There is no request body for this GET.
        Object postBody = null;

        // Same four-token substitution, ending in get_message_params. A null ID throws
        // NullPointerException at toString().
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/get_message_params"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // mesh_type is sent only when the argument is non-null and its text is not "null".
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // isAck is true only for an ack entry equal to "true", and isAckSet is true for any ack
        // entry. Both are false when no ack entry exists.
        boolean isAck = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        boolean isAckSet = queryParams.get("ack") == null ? false : true;
        // For example, multiple 2 gives true and a null multiple gives false.
        Boolean isGreaterThanOne = multiple == null ? false : (multiple > 1 ? true : false);
        try {
            // Registers the callback and returns the invoker's Integer unboxed.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "GET", queryParams, postBody, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    if (apiResponse.status == 200 || apiResponse.status == 202) {
                        // When an ack entry is present but not "true", only the send is reported.
                        if (isAckSet && !isAck) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }

                            // The accepted reply is read as a ResponseLink for the deferred fetch.
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // This final copy exists because responseError is reassigned and
                            // cannot be captured directly.
                            final ErrorResponse requestError = responseError;
                            // The empty accept string is forwarded here as well, matching the
                            // original GET.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,"",headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // The follow-up body is decoded as
                                            // ConfigMessageParamsResponse before ackCallback is
                                            // checked for null.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigMessageParamsResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigMessageParamsResponse response = (ConfigMessageParamsResponse) s;
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            throw e;
                                        }
                                    } else {
                                        // A non-200 follow-up status reaches ackCallback as null
                                        // plus the code.
                                        if (null != ackCallback) {
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }

                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            // An inline 200 reply is decoded without going through
                            // ResponseLinkHandler.
                            Object s = null;
                            try {
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigMessageParamsResponse.class);
                                if (null != ackCallback) {
                                    final ConfigMessageParamsResponse response = (ConfigMessageParamsResponse) s;
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }

                        }

                    } else {
                        // A failure status is passed through with any decoded error body.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Identical to discoverDevice except that it uses the get_parameters path and decodes replies
     * as ConfigParametersResponse. It sends a GET with no body and an empty accept argument.
     */
    @SneakyThrows
    public int getParameters(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, RequestSentCallback callback, final ConfigParametersResponseCallback ackCallback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // There is no payload for this GET.
        Object postBody = null;

        // Same substitution, ending in get_parameters. All four IDs are required.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/get_parameters"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // The ack flags are computed as in the other methods, and both are false when queryParams
        // has no ack entry.
        boolean isAck = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        boolean isAckSet = queryParams.get("ack") == null ? false : true;
        // multiple above 1 gives true, and null or 1 gives false.
        Boolean isGreaterThanOne = multiple == null ? false : (multiple > 1 ? true : false);
        try {
            // Registers the response handler and returns the unboxed Integer from invokeAPI.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "GET", queryParams, postBody, headerParams, "", new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    if (apiResponse.status == 200 || apiResponse.status == 202 ) {
                        // A present ack value other than "true" stops handling after callback gets
                        // 0.
                        if (isAckSet && !isAck) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }

                            // The 202 body names where the deferred result can be fetched.
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            final ErrorResponse requestError = responseError;
                            // The link handler receives the empty accept string and the same
                            // headers as the GET.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,"",headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // The follow-up body is decoded as
                                            // ConfigParametersResponse.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigParametersResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigParametersResponse response = (ConfigParametersResponse) s;
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            throw e;
                                        }
                                    } else {
                                        // A failed follow-up gives ackCallback a null payload and
                                        // the follow-up status.
                                        if (null != ackCallback) {
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }
                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            // The inline 200 path decodes straight away with no link step.
                            Object s = null;
                            try {
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigParametersResponse.class);
                                if (null != ackCallback) {
                                    final ConfigParametersResponse response = (ConfigParametersResponse) s;
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }

                        }

                    } else {
                        // Statuses other than 200 and 202 reach callback unchanged.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    public int lastSequenceNumber(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer repeats,
            ConfigLastSequenceNumberRequest body, RequestSentCallback callback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // The request object is the payload and is passed straight to invokeAPI.
        Object postBody = body;

        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/last_sequence_number"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // Only mesh_type and repeats can be sent, because this method takes no multiple argument.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // The same bare media type is passed as invokeAPI's accept argument.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        try {
            // The callback carries no @SneakyThrows, unlike the methods that follow a
            // ResponseLink.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    // The error body is decoded, when present, so callback can report it.
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    // A 202 is treated like a 200 here. There is no ResponseLink follow-up, so any
                    // body that came with the 202 is not read.
                    if (apiResponse.status == 200 || apiResponse.status == 202 ) {
                        if (null != callback)
                        {
                            callback.onRequestSent(0,apiResponse.requestID,responseError);
                        }
                    } else {
                        // Any other status is reported as is, e.g. 400.
                        if (null!=callback)
                        {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID,responseError);
                        }
                    }
                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * Follows the same flow as lastSequenceNumber but uses the reset_device path and a
     * ConfigResetDeviceRequest payload. callback receives 0 for 200 or 202 and the HTTP status
     * otherwise, and no reply is decoded.
     */
    public int resetDevice(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer repeats,
            ConfigResetDeviceRequest body, RequestSentCallback callback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // The reset request is the payload, forwarded to invokeAPI unchanged.
        Object postBody = body;

        // Same substitution, ending in reset_device. Every ID must be non-null.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/reset_device"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // Only mesh_type and repeats are possible here, each added under the non-null and
        // not-"null" rule.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        try {
            // POSTs with the media type as the accept argument and a callback that only reports
            // the send.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    // 200 and 202 are treated alike, with no deferred reply to follow.
                    if (apiResponse.status == 200 || apiResponse.status == 202 ) {
                        if (null != callback)
                        {
                            callback.onRequestSent(0,apiResponse.requestID,responseError);
                        }
                    } else {
                        // Failure statuses pass to callback with any decoded error body.
                        if (null!=callback)
                        {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID,responseError);
                        }
                    }
                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * POSTs a set_device_identifier message with body as the payload, following the flow of
     * getInfo. Replies are decoded as ConfigDeviceIdentifierResponse, the same type discoverDevice
     * returns.
     */
    @SneakyThrows
    public int setDeviceIdentifier(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, ConfigSetDeviceIdentifierRequest body, RequestSentCallback callback, final ConfigDeviceIdentifierResponseCallback ackCallback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // The request object becomes the POST payload.
        Object postBody = body;

        // Same substitution, ending in set_device_identifier. A null ID throws before any request
        // is sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/set_device_identifier"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // mesh_type, multiple and repeats each follow the non-null and not-"null" rule.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // Unlike the GET methods, the real media type is passed as accept to both invokeAPI and
        // the link handler.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        // The ack flags are both false when queryParams lacks an ack entry.
        boolean isAck = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        boolean isAckSet = queryParams.get("ack") == null ? false : true;
        // Forwarded to the link handler. For example, multiple 4 gives true.
        Boolean isGreaterThanOne = multiple == null ? false : (multiple > 1 ? true : false);
        try {
            // Sends the POST. The returned Integer is unboxed to the int result.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    if (apiResponse.status == 200 || apiResponse.status == 202) {
                        // An ack value present but not "true" ends handling with callback getting
                        // 0.
                        if (isAckSet && !isAck) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }

                            // The 202 body is decoded as the ResponseLink to follow.
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            // A final copy is needed because responseError is assigned twice.
                            final ErrorResponse requestError = responseError;
                            // The follow-up is made with the same invoker, URL, accept type and
                            // headers as the POST.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,accept,headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // The follow-up body is decoded as
                                            // ConfigDeviceIdentifierResponse before ackCallback is
                                            // checked.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigDeviceIdentifierResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigDeviceIdentifierResponse response = (ConfigDeviceIdentifierResponse) s;
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            throw e;
                                        }
                                    } else {
                                        if (null != ackCallback) {
                                            // A non-200 follow-up is reported to ackCallback as a
                                            // null payload with its status.
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }

                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            Object s = null;
                            try {
                                // An inline 200 reply is decoded without a link step, and callback
                                // is not called.
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigDeviceIdentifierResponse.class);
                                if (null != ackCallback) {
                                    final ConfigDeviceIdentifierResponse response = (ConfigDeviceIdentifierResponse) s;
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }

                        }

                    } else {
                        // The HTTP status of a failed request reaches callback unchanged.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * POSTs a set_message_params message with body as the payload, following the flow of getInfo.
     * Replies are decoded as ConfigMessageParamsResponse.
     */
    @SneakyThrows
    public int setMessageParams(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, ConfigSetMessageParamsRequest body, RequestSentCallback callback, final ConfigMessageParamsResponseCallback ackCallback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // The request object is the POST payload.
        Object postBody = body;

        // Same substitution, ending in set_message_params.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/set_message_params"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // The media type is passed as accept here and again to the link handler.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        // Both ack flags are false unless queryParams has an ack entry.
        boolean isAck = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        boolean isAckSet = queryParams.get("ack") == null ? false : true;
        // multiple null or 1 gives false, and 2 or more gives true.
        Boolean isGreaterThanOne = multiple == null ? false : (multiple > 1 ? true : false);
        try {
            // Sends the POST and returns the unboxed Integer from invokeAPI.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    if (apiResponse.status == 200 || apiResponse.status == 202) {
                        if (isAckSet && !isAck) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }

                            // The accepted reply's body is the ResponseLink used for the deferred
                            // fetch.
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            final ErrorResponse requestError = responseError;
                            // The handler calls the callback below once the linked result is
                            // available.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,accept,headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // The linked body is decoded as
                                            // ConfigMessageParamsResponse.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigMessageParamsResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigMessageParamsResponse response = (ConfigMessageParamsResponse) s;
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            throw e;
                                        }
                                    } else {
                                        if (null != ackCallback) {
                                            // Follow-up failures give ackCallback null and the
                                            // status code.
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }

                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            Object s = null;
                            try {
                                // An inline 200 reply is decoded directly.
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigMessageParamsResponse.class);
                                if (null != ackCallback) {
                                    final ConfigMessageParamsResponse response = (ConfigMessageParamsResponse) s;
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }

                        }

                    } else {
                        // Failure statuses are reported through callback only.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }

    /**
     * POSTs a set_parameters message with body as the payload, following the flow of getInfo.
     * Replies are decoded as ConfigParametersResponse, the same type getParameters returns.
     */
    @SneakyThrows
    public int setParameters(String tenantId, String siteId, String meshId, String deviceId,
            String applicationCode, String meshType, Integer multiple,
            Integer repeats, ConfigSetParametersRequest body, RequestSentCallback callback, final ConfigParametersResponseCallback ackCallback) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();
        String serverUrl = Config.getCNCServerUrl();
        // The request object is the POST payload.
        Object postBody = body;
        // Same substitution, ending in set_parameters. All four IDs must be non-null.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/config/messages/set_parameters"
                            .replaceAll("\\{format\\}", "json")
                            .replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()))
                            .replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()))
                            .replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()))
                            .replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));
        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept",
                "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // The bare media type is used as accept for both the POST and the link follow-up.
        String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        // Both ack flags are false when no ack entry exists in queryParams.
        boolean isAck = queryParams.get("ack") == null ? false : queryParams.get("ack").equals("true") ? true : false;
        boolean isAckSet = queryParams.get("ack") == null ? false : true;
        // For example, multiple 1 gives false and multiple 5 gives true.
        Boolean isGreaterThanOne = multiple == null ? false : (multiple > 1 ? true : false);
        try {
            // Registers the callback and returns the unboxed Integer.
            return (Integer) apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @Override
                @SneakyThrows
                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                    ErrorResponse responseError = null;
                    if (null != apiResponse.errResponse)
                        responseError = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
                    if (apiResponse.status == 200 || apiResponse.status == 202) {
                        if (isAckSet && !isAck) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }
                        } else if (apiResponse.status == 202) {
                            if (null != callback) {
                                callback.onRequestSent(0, apiResponse.requestID, responseError);
                            }

                            // The 202 body is read as a ResponseLink.
                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                            final ErrorResponse requestError = responseError;
                            // Headers and the accept type carry over to the follow-up request.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,accept,headerParams,isGreaterThanOne,responseLink, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                                @Override
                                @SneakyThrows
                                public void onResponse(ApiInvoker.ApiResponse apiResponse) {
                                    if (apiResponse.status == 200) {
                                        Object s = null;
                                        try {
                                            // The linked reply is decoded as
                                            // ConfigParametersResponse even when ackCallback is
                                            // null.
                                            s = ApiInvoker.deserialize(apiResponse.response, "", ConfigParametersResponse.class);
                                            if (null != ackCallback) {
                                                final ConfigParametersResponse response = (ConfigParametersResponse) s;
                                                ackCallback.onAckReceived(response, 0, apiResponse.requestID, requestError);
                                            }
                                        } catch (ApiException e) {
                                            throw e;
                                        }
                                    } else {
                                        if (null != ackCallback) {
                                            // A failed follow-up gives ackCallback null and the
                                            // status.
                                            ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, requestError);
                                        }

                                    }
                                }
                            });

                        } else if (apiResponse.status == 200) {
                            Object s = null;
                            try {
                                // An inline 200 reply is decoded at once, and callback stays
                                // silent on this path.
                                s = ApiInvoker.deserialize(apiResponse.response, "", ConfigParametersResponse.class);
                                if (null != ackCallback) {
                                    final ConfigParametersResponse response = (ConfigParametersResponse) s;
                                    ackCallback.onAckReceived(response, 0, apiResponse.requestID, responseError);
                                }
                            } catch (ApiException e) {
                                throw e;
                            }

                        }

                    } else {
                        // Any status other than 200 or 202 is reported to callback as is.
                        if (null != callback) {
                            callback.onRequestSent(apiResponse.status, apiResponse.requestID, responseError);
                        }
                    }

                    return;
                }
            });
        } catch (ApiException ex) {
            throw ex;
        }
    }


}
