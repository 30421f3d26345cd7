/*
 * Posts sensor-model messages (get_state, get_types, read_value, set_state and write_value) to one
 * mesh device through the ApiInvoker instance, then passes the server's reply to callbacks the
 * caller supplies. Each public method runs the same steps: it fills the device path from four
 * escaped ids, collects optional query parameters plus the application-code and Accept headers,
 * posts the typed body, and in the response callback picks a branch by status code. A 200 reply is
 * parsed straight into the typed response. A 202 reply instead carries a ResponseLink, which goes
 * with the same headers to ResponseLinkHandler, and that handler's later reply arrives through a
 * nested callback. Only writeValue adds an ack parameter that can stop the reply from being
 * parsed; the other four methods differ only in path suffix, body type and response type.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.SensorGetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.SensorReadValueRequest;
import com.calterex.internal.mesh.client.api.model.SensorSetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorStateResponse;
import com.calterex.internal.mesh.client.api.model.SensorStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponse;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorValueResponse;
import com.calterex.internal.mesh.client.api.model.SensorValueResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

/**
 * The class has no fields. Every method fetches the ApiInvoker instance and the server URL afresh
 * on each call and builds new parameter and header maps, so nothing one call puts in those maps is
 * seen by another call.
 */
@SuppressWarnings("all")
public class SensorModelApi {

    /**
     * Posts a get_state message to the sensor model of a device.
     *
     * @param tenantId         id of the tenant
     * @param siteId           id of the site
     * @param meshId           id of the mesh
     * @param deviceId         id of the device
     * @param applicationCode  sent in the CsrmeshApplicationCode header
     * @param meshType         sent as the mesh_type query parameter, if not null
     * @param multiple         sent as the multiple query parameter, if not null
     * @param repeats          sent as the repeats query parameter, if not null
     * @param body             request body
     * @param callback         notified when the request was sent or failed
     * @param responseCallback notified with the state response
     * @return the value returned by the api invoker
     */
    @SneakyThrows
    public int getState(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, SensorGetStateRequest body, RequestSentCallback callback, SensorStateResponseCallback responseCallback) {
        // This one invoker escapes the path ids, posts the request and parses every reply, and it
        // is also handed to ResponseLinkHandler for a 202 follow-up, so all of these steps go
        // through the same client object.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // basePath is a local String that the callbacks capture, so the follow-up request made for
        // a 202 reply goes to the URL read here, even if Config returns a different value later.
        String basePath = Config.getCNCServerUrl();
        // Each {name} placeholder is replaced by apiInvoker.escapeString of the matching id, so
        // the path holds the escaped form and not the raw id. All four ids are required: calling
        // toString on a null id throws NullPointerException before any request is built or sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/get_state".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        Map<String, String> headerParams = new HashMap<String, String>();

        // Optional query parameters are added only when non-null. A meshType that is the literal
        // string "null" is also left out, so passing either null or "null" sends no mesh_type. For
        // the Integer parameters toString never yields "null", so only the null test matters
        // there.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        // multiple is read again below to set isMultipleResponse, so this one value shapes both
        // the query that is sent and how a 202 follow-up is handled.
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());

        // applicationCode is stored without a null check. headerParams is later given to
        // ResponseLinkHandler, so a 202 follow-up carries the same application code and Accept
        // header as this first request.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        // Stripping "mediaType=" and both braces from the literal leaves
        // application/vnd.csrmesh.vd08r16+json, which is the value the Accept header carries.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        // accept comes from the same literal, so it equals the Accept header. It is passed both to
        // invokeAPI and to ResponseLinkHandler, which keeps the first request and the follow-up on
        // one media type.
        final String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        boolean hasAckParam = queryParams.get("ack") != null;
        boolean ackIsTrue = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        // For example, multiple 3 gives true, while multiple 1 or 0 gives false. A null multiple
        // gives false without any unboxing, because the null test runs first. The flag only
        // matters for 202 replies, where it is passed to ResponseLinkHandler.
        final Boolean isMultipleResponse = (multiple != null && multiple > 1);
        // Holds invokeAPI's result, which becomes the method's return value. The -1 is only a
        // starting value: if invokeAPI throws, the exception leaves the method before the return
        // statement.
        Integer response = -1;
        try {
            // invokeAPI gets the POST method, both maps, the body and the accept type, and the
            // anonymous callback receives the reply. This method itself has no wait for that
            // callback; when onResponse runs is up to ApiInvoker.
            response = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @SneakyThrows
                @Override
                public void onResponse(ApiInvoker.ApiResponse responseObject) {
                    // When an error body is present it is parsed into ErrorResponse. That object
                    // is then passed on every branch below, success branches included, so a
                    // callback can receive status 0 together with a non-null errorResponse.
                    ErrorResponse errorResponse = null;
                    if (responseObject.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(responseObject.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    // Only 200 and 202 count as success here. Any other status skips all parsing
                    // and falls to the final else, which reports that status code to callback.
                    if (responseObject.status == 200 || responseObject.status == 202) {
                        // hasAckParam and ackIsTrue are computed before the request and captured
                        // here. Since this method never adds an ack parameter, this condition is
                        // always true.
                        if (!hasAckParam || ackIsTrue) {
                            // A 200 reply carries the state at once, so the body is parsed and
                            // only responseCallback hears of it, with status 0. The
                            // RequestSentCallback is not invoked on this branch.
                            if (responseObject.status == 200) {
                                SensorStateResponse readResponseObject = null;
                                try {
                                    // Parsing runs before the null test on responseCallback, so a
                                    // body that cannot be parsed throws even when the caller
                                    // passed no response callback. The catch rethrows the
                                    // ApiException unchanged, and @SneakyThrows lets onResponse
                                    // throw it without declaring it.
                                    readResponseObject = (SensorStateResponse) apiInvoker.deserialize(responseObject.response, "", SensorStateResponse.class);
                                } catch (ApiException apiException) {
                                    throw apiException;
                                }
                                // A null responseCallback is allowed; in that case the parsed
                                // state is simply dropped.
                                if (responseCallback != null) {
                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponse);
                                }
                            } else if (responseObject.status == 202) {
                                // On 202 the caller first learns that the request was accepted
                                // (status 0) and gets the state only later, through the nested
                                // callback. That order holds because onRequestSent runs before the
                                // link is handed to ResponseLinkHandler.
                                if (callback != null) {
                                    callback.onRequestSent(0, responseObject.requestID, errorResponse);
                                }
                                try {
                                    // errorResponse is assigned twice above, so it is not
                                    // effectively final and the anonymous class below cannot
                                    // capture it. This copy can be captured, which lets the nested
                                    // callback pass on the error from the first reply.
                                    ErrorResponse errorResponseFinal = errorResponse;
                                    // A 202 body is read as a ResponseLink, not as a state. The
                                    // handler gets that link together with the same invoker, base
                                    // path, Accept type, headers and multiple flag, plus the
                                    // request id of the first reply.
                                    ResponseLink responseLink = (ResponseLink) apiInvoker.deserialize(responseObject.response, "", ResponseLink.class);
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, isMultipleResponse, responseLink, responseObject.requestID, new ApiInvoker.ApiResponseCallback() {
                                        @SneakyThrows
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse responseObject) {
                                            // Unlike the outer callback, this one treats every
                                            // status other than 200 as failure, 202 included.
                                            // Either way only responseCallback is told; callback
                                            // is not invoked a second time.
                                            if (responseObject.status == 200) {
                                                SensorStateResponse readResponseObject = null;
                                                try {
                                                    readResponseObject = (SensorStateResponse) apiInvoker.deserialize(responseObject.response, "", SensorStateResponse.class);
                                                } catch (ApiException apiException) {
                                                    throw apiException;
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponseFinal);
                                                }
                                            } else {
                                                if (responseCallback != null) {
                                                    // For example, a follow-up status of 404 is reported
                                                    // as onAckReceived(null, 404, requestID,
                                                    // errorResponseFinal), so callers must check the
                                                    // status before using the response object.
                                                    responseCallback.onAckReceived(null, responseObject.status, responseObject.requestID, errorResponseFinal);
                                                }
                                            }
                                        }
                                    });
                                } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                                    // An ApiException thrown while parsing the link or handing it
                                    // to ResponseLinkHandler is rethrown unchanged out of
                                    // onResponse, and onRequestSent has already been called by
                                    // then.
                                    throw apiException;
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onRequestSent(0, responseObject.requestID, errorResponse);
                            }
                        }
                    } else {
                        // For example, a status of 500 produces onRequestSent(500, requestID,
                        // errorResponse) and responseCallback is never called, so a caller that
                        // needs to see failures must pass a RequestSentCallback.
                        if (callback != null) {
                            callback.onRequestSent(responseObject.status, responseObject.requestID, errorResponse);
                        }
                    }

                }
            });
        } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
            // The catch passes an ApiException from invokeAPI to the caller unchanged;
            // @SneakyThrows means getState need not declare it.
            throw apiException;
        }

        return response;
    }

    /**
     * Posts a get_types message to the sensor model of a device.
     *
     * @param tenantId         id of the tenant
     * @param siteId           id of the site
     * @param meshId           id of the mesh
     * @param deviceId         id of the device
     * @param applicationCode  sent in the CsrmeshApplicationCode header
     * @param meshType         sent as the mesh_type query parameter, if not null
     * @param multiple         sent as the multiple query parameter, if not null
     * @param repeats          sent as the repeats query parameter, if not null
     * @param body             request body
     * @param callback         notified when the request was sent or failed
     * @param responseCallback notified with the types response
     * @return the value returned by the api invoker
     */
    @SneakyThrows
    public int getTypes(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, SensorGetTypesRequest body, RequestSentCallback callback, SensorTypesResponseCallback responseCallback) {
        // Runs the same flow as getState. Only the get_types path suffix, the body type and the
        // parsed SensorTypesResponse differ, and since each method holds its own copy of the flow,
        // editing one leaves the other four as they were.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        // Same placeholder filling as in getState, with the same rule that a null id throws before
        // any request is sent.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/get_types".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        Map<String, String> headerParams = new HashMap<String, String>();

        // The same inclusion rules apply: a null value, or a meshType equal to "null", sends no
        // parameter.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());

        headerParams.put("CsrmeshApplicationCode", applicationCode);
        // The Accept header reduces to the same application/vnd.csrmesh.vd08r16+json value in all
        // five methods, so every sensor message asks for one media type.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        final String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        boolean hasAckParam = queryParams.get("ack") != null;
        boolean ackIsTrue = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        // multiple 2 or more turns the flag on. It never affects a 200 reply and reaches only
        // ResponseLinkHandler.
        final Boolean isMultipleResponse = (multiple != null && multiple > 1);
        Integer response = -1;
        try {
            response = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @SneakyThrows
                @Override
                public void onResponse(ApiInvoker.ApiResponse responseObject) {
                    ErrorResponse errorResponse = null;
                    if (responseObject.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(responseObject.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (responseObject.status == 200 || responseObject.status == 202) {
                        // getTypes never adds an ack parameter, so this test always passes here
                        // and a success reply is always parsed.
                        if (!hasAckParam || ackIsTrue) {
                            if (responseObject.status == 200) {
                                SensorTypesResponse readResponseObject = null;
                                try {
                                    // The reply is read as SensorTypesResponse. A parse failure
                                    // throws out of onResponse before the responseCallback null
                                    // test is reached.
                                    readResponseObject = (SensorTypesResponse) apiInvoker.deserialize(responseObject.response, "", SensorTypesResponse.class);
                                } catch (ApiException apiException) {
                                    throw apiException;
                                }
                                if (responseCallback != null) {
                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponse);
                                }
                            } else if (responseObject.status == 202) {
                                // callback is told first with status 0, meaning the request was
                                // accepted and the types will follow on the nested callback.
                                if (callback != null) {
                                    callback.onRequestSent(0, responseObject.requestID, errorResponse);
                                }
                                try {
                                    ErrorResponse errorResponseFinal = errorResponse;
                                    // The link from the 202 body drives the follow-up request; the
                                    // captured headerParams map sends the same application code
                                    // again.
                                    ResponseLink responseLink = (ResponseLink) apiInvoker.deserialize(responseObject.response, "", ResponseLink.class);
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, isMultipleResponse, responseLink, responseObject.requestID, new ApiInvoker.ApiResponseCallback() {
                                        @SneakyThrows
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse responseObject) {
                                            // Only a follow-up 200 gives a parsed
                                            // SensorTypesResponse; any other status reaches
                                            // responseCallback as a null response plus that
                                            // status.
                                            if (responseObject.status == 200) {
                                                SensorTypesResponse readResponseObject = null;
                                                try {
                                                    readResponseObject = (SensorTypesResponse) apiInvoker.deserialize(responseObject.response, "", SensorTypesResponse.class);
                                                } catch (ApiException apiException) {
                                                    throw apiException;
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponseFinal);
                                                }
                                            } else {
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(null, responseObject.status, responseObject.requestID, errorResponseFinal);
                                                }
                                            }
                                        }
                                    });
                                } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                                    throw apiException;
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onRequestSent(0, responseObject.requestID, errorResponse);
                            }
                        }
                    } else {
                        // A non-success status goes to callback alone, with the raw status code in
                        // place of 0.
                        if (callback != null) {
                            callback.onRequestSent(responseObject.status, responseObject.requestID, errorResponse);
                        }
                    }

                }
            });
        } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
            throw apiException;
        }

        return response;
    }

    /**
     * Posts a read_value message to the sensor model of a device.
     *
     * @param tenantId         id of the tenant
     * @param siteId           id of the site
     * @param meshId           id of the mesh
     * @param deviceId         id of the device
     * @param applicationCode  sent in the CsrmeshApplicationCode header
     * @param meshType         sent as the mesh_type query parameter, if not null
     * @param multiple         sent as the multiple query parameter, if not null
     * @param repeats          sent as the repeats query parameter, if not null
     * @param body             request body
     * @param callback         notified when the request was sent or failed
     * @param responseCallback notified with the value response
     * @return the value returned by the api invoker
     */
    @SneakyThrows
    public int readValue(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, SensorReadValueRequest body, RequestSentCallback callback, SensorValueResponseCallback responseCallback) {
        // Same flow again, posting read_value and parsing replies into SensorValueResponse, the
        // same response type writeValue uses.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        // The path ends in read_value. Ids are escaped through the invoker before they are put
        // into the path.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/read_value".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        Map<String, String> headerParams = new HashMap<String, String>();

        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        // The Integer multiple, if set, is sent as its decimal text; for example 4 is sent as
        // multiple=4.
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());

        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        final String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        boolean hasAckParam = queryParams.get("ack") != null;
        boolean ackIsTrue = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        // For example, multiple 4 gives true and is handed to ResponseLinkHandler on a 202 reply;
        // a 200 reply ignores it.
        final Boolean isMultipleResponse = (multiple != null && multiple > 1);
        Integer response = -1;
        try {
            response = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @SneakyThrows
                @Override
                public void onResponse(ApiInvoker.ApiResponse responseObject) {
                    ErrorResponse errorResponse = null;
                    if (responseObject.errResponse != null) {
                        // The error body is parsed with the type name "ErrorResponse", whereas the
                        // success bodies are parsed with an empty type name; both pass the target
                        // class.
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(responseObject.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (responseObject.status == 200 || responseObject.status == 202) {
                        // With no ack parameter this always passes, so read_value replies are
                        // always parsed on 200 and always followed up on 202.
                        if (!hasAckParam || ackIsTrue) {
                            if (responseObject.status == 200) {
                                SensorValueResponse readResponseObject = null;
                                try {
                                    // A 200 reply yields the value at once; status 0 on
                                    // onAckReceived marks success.
                                    readResponseObject = (SensorValueResponse) apiInvoker.deserialize(responseObject.response, "", SensorValueResponse.class);
                                } catch (ApiException apiException) {
                                    throw apiException;
                                }
                                if (responseCallback != null) {
                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponse);
                                }
                            } else if (responseObject.status == 202) {
                                // Both callbacks can fire for one 202 request: callback here with
                                // 0, then responseCallback later from the nested callback.
                                if (callback != null) {
                                    callback.onRequestSent(0, responseObject.requestID, errorResponse);
                                }
                                try {
                                    ErrorResponse errorResponseFinal = errorResponse;
                                    // The ResponseLink is parsed from the 202 body with the same
                                    // invoker. If it fails to parse, the exception is rethrown
                                    // after callback has already reported success.
                                    ResponseLink responseLink = (ResponseLink) apiInvoker.deserialize(responseObject.response, "", ResponseLink.class);
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, isMultipleResponse, responseLink, responseObject.requestID, new ApiInvoker.ApiResponseCallback() {
                                        @SneakyThrows
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse responseObject) {
                                            // In the follow-up, 200 yields a parsed
                                            // SensorValueResponse and any other status yields null
                                            // plus that status.
                                            if (responseObject.status == 200) {
                                                SensorValueResponse readResponseObject = null;
                                                try {
                                                    readResponseObject = (SensorValueResponse) apiInvoker.deserialize(responseObject.response, "", SensorValueResponse.class);
                                                } catch (ApiException apiException) {
                                                    throw apiException;
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponseFinal);
                                                }
                                            } else {
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(null, responseObject.status, responseObject.requestID, errorResponseFinal);
                                                }
                                            }
                                        }
                                    });
                                } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                                    throw apiException;
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onRequestSent(0, responseObject.requestID, errorResponse);
                            }
                        }
                    } else {
                        // Reports a failed first request. responseCallback is skipped, so only
                        // callback sees statuses other than 200 and 202.
                        if (callback != null) {
                            callback.onRequestSent(responseObject.status, responseObject.requestID, errorResponse);
                        }
                    }

                }
            });
        } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
            throw apiException;
        }

        return response;
    }

    /**
     * Posts a set_state message to the sensor model of a device.
     *
     * @param tenantId         id of the tenant
     * @param siteId           id of the site
     * @param meshId           id of the mesh
     * @param deviceId         id of the device
     * @param applicationCode  sent in the CsrmeshApplicationCode header
     * @param meshType         sent as the mesh_type query parameter, if not null
     * @param multiple         sent as the multiple query parameter, if not null
     * @param repeats          sent as the repeats query parameter, if not null
     * @param body             request body
     * @param callback         notified when the request was sent or failed
     * @param responseCallback notified with the state response
     * @return the value returned by the api invoker
     */
    @SneakyThrows
    public int setState(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, SensorSetStateRequest body, RequestSentCallback callback, SensorStateResponseCallback responseCallback) {
        // Posts set_state with the same flow as getState and parses SensorStateResponse. The reply
        // type is the same one getState uses, so one SensorStateResponseCallback type serves both
        // methods.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        // The path ends in set_state. A null id throws NullPointerException at toString before the
        // request is built.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/set_state".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        Map<String, String> headerParams = new HashMap<String, String>();

        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());

        // The application code goes in a header, not the query, and is reused unchanged for any
        // 202 follow-up.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        final String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        boolean hasAckParam = queryParams.get("ack") != null;
        boolean ackIsTrue = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        // As in the other methods, only multiple above 1 sets the flag, for example multiple 2
        // gives true and 1 gives false.
        final Boolean isMultipleResponse = (multiple != null && multiple > 1);
        Integer response = -1;
        try {
            response = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @SneakyThrows
                @Override
                public void onResponse(ApiInvoker.ApiResponse responseObject) {
                    ErrorResponse errorResponse = null;
                    if (responseObject.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(responseObject.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (responseObject.status == 200 || responseObject.status == 202) {
                        // No ack parameter is ever added in setState, so both 200 and 202 replies
                        // reach the parsing and follow-up branches.
                        if (!hasAckParam || ackIsTrue) {
                            if (responseObject.status == 200) {
                                SensorStateResponse readResponseObject = null;
                                try {
                                    // A 200 reply to set_state is parsed as a state and passed to
                                    // responseCallback with status 0 and the first reply's
                                    // errorResponse.
                                    readResponseObject = (SensorStateResponse) apiInvoker.deserialize(responseObject.response, "", SensorStateResponse.class);
                                } catch (ApiException apiException) {
                                    throw apiException;
                                }
                                if (responseCallback != null) {
                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponse);
                                }
                            } else if (responseObject.status == 202) {
                                // On 202 the request-sent notice comes before the follow-up is
                                // started, the same order as in the other methods.
                                if (callback != null) {
                                    callback.onRequestSent(0, responseObject.requestID, errorResponse);
                                }
                                try {
                                    ErrorResponse errorResponseFinal = errorResponse;
                                    ResponseLink responseLink = (ResponseLink) apiInvoker.deserialize(responseObject.response, "", ResponseLink.class);
                                    // The follow-up reuses every setting of the first request
                                    // except the path, which comes from the ResponseLink.
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, isMultipleResponse, responseLink, responseObject.requestID, new ApiInvoker.ApiResponseCallback() {
                                        @SneakyThrows
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse responseObject) {
                                            if (responseObject.status == 200) {
                                                SensorStateResponse readResponseObject = null;
                                                try {
                                                    readResponseObject = (SensorStateResponse) apiInvoker.deserialize(responseObject.response, "", SensorStateResponse.class);
                                                } catch (ApiException apiException) {
                                                    throw apiException;
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponseFinal);
                                                }
                                            } else {
                                                // A non-200 follow-up is reported with a null state
                                                // and its raw status, so a caller cannot tell a
                                                // missing state from a failed follow-up by the
                                                // object alone.
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(null, responseObject.status, responseObject.requestID, errorResponseFinal);
                                                }
                                            }
                                        }
                                    });
                                } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                                    throw apiException;
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onRequestSent(0, responseObject.requestID, errorResponse);
                            }
                        }
                    } else {
                        // A status such as 400 is passed through unchanged to callback together
                        // with the first reply's request id.
                        if (callback != null) {
                            callback.onRequestSent(responseObject.status, responseObject.requestID, errorResponse);
                        }
                    }

                }
            });
        } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
            throw apiException;
        }

        return response;
    }

    /**
     * Posts a write_value message to the sensor model of a device.
     *
     * @param tenantId         id of the tenant
     * @param siteId           id of the site
     * @param meshId           id of the mesh
     * @param deviceId         id of the device
     * @param applicationCode  sent in the CsrmeshApplicationCode header
     * @param meshType         sent as the mesh_type query parameter, if not null
     * @param multiple         sent as the multiple query parameter, if not null
     * @param repeats          sent as the repeats query parameter, if not null
     * @param ack              sent as the ack query parameter, if not null; when false only the request-sent callback is notified
     * @param body             request body
     * @param callback         notified when the request was sent or failed
     * @param responseCallback notified with the value response
     * @return the value returned by the api invoker
     */
    @SneakyThrows
    public int writeValue(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, Boolean ack, SensorWriteValueRequest body, RequestSentCallback callback, SensorValueResponseCallback responseCallback) {
        // Unlike the other four, this method takes an ack flag, and that flag decides whether a
        // success reply is parsed and followed up or only reported as sent.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        // The path ends in write_value, and the ids are escaped as in the other methods.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/sensor/messages/write_value".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        Map<String, String> headerParams = new HashMap<String, String>();

        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        // ack null adds nothing, so the method behaves like the other four. ack true adds ack=true
        // and ack false adds ack=false, because Boolean.toString gives "true" or "false".
        if (ack != null && !"null".equals(ack.toString()))
            queryParams.put("ack", ack.toString());

        headerParams.put("CsrmeshApplicationCode", applicationCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        final String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

        // hasAckParam is true only when an ack query parameter was added, which only writeValue
        // does, and only for a non-null ack. ackIsTrue is true only when that parameter is the
        // string "true". In the other four methods hasAckParam is always false, so
        // !hasAckParam || ackIsTrue always holds and the reply is always parsed.
        boolean hasAckParam = queryParams.get("ack") != null;
        boolean ackIsTrue = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
        // As elsewhere, for example multiple 5 gives true and a null multiple gives false.
        final Boolean isMultipleResponse = (multiple != null && multiple > 1);
        Integer response = -1;
        try {
            response = apiInvoker.invokeAPI(basePath, path, "POST", queryParams, body, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
                @SneakyThrows
                @Override
                public void onResponse(ApiInvoker.ApiResponse responseObject) {
                    ErrorResponse errorResponse = null;
                    if (responseObject.errResponse != null) {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(responseObject.errResponse, "ErrorResponse", ErrorResponse.class);
                    }
                    if (responseObject.status == 200 || responseObject.status == 202) {
                        // With ack false, hasAckParam is true and ackIsTrue is false, so the test
                        // fails and both 200 and 202 go to the else branch. With ack true or null
                        // the test passes and the reply is handled as in readValue.
                        if (!hasAckParam || ackIsTrue) {
                            if (responseObject.status == 200) {
                                SensorValueResponse readResponseObject = null;
                                try {
                                    // Reached only when ack is true or null; the 200 body is
                                    // parsed as SensorValueResponse before the responseCallback
                                    // null test.
                                    readResponseObject = (SensorValueResponse) apiInvoker.deserialize(responseObject.response, "", SensorValueResponse.class);
                                } catch (ApiException apiException) {
                                    throw apiException;
                                }
                                if (responseCallback != null) {
                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponse);
                                }
                            } else if (responseObject.status == 202) {
                                // On 202 with ack true or null, callback reports status 0 first
                                // and the value arrives later through the nested callback.
                                if (callback != null) {
                                    callback.onRequestSent(0, responseObject.requestID, errorResponse);
                                }
                                try {
                                    ErrorResponse errorResponseFinal = errorResponse;
                                    // A ResponseLink is parsed only when acknowledgement is
                                    // wanted. With ack false no link is read and no follow-up
                                    // request is made.
                                    ResponseLink responseLink = (ResponseLink) apiInvoker.deserialize(responseObject.response, "", ResponseLink.class);
                                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, isMultipleResponse, responseLink, responseObject.requestID, new ApiInvoker.ApiResponseCallback() {
                                        @SneakyThrows
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse responseObject) {
                                            // A follow-up 200 yields the written value; any other
                                            // status reaches responseCallback as null plus that
                                            // status.
                                            if (responseObject.status == 200) {
                                                SensorValueResponse readResponseObject = null;
                                                try {
                                                    readResponseObject = (SensorValueResponse) apiInvoker.deserialize(responseObject.response, "", SensorValueResponse.class);
                                                } catch (ApiException apiException) {
                                                    throw apiException;
                                                }
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(readResponseObject, 0, responseObject.requestID, errorResponseFinal);
                                                }
                                            } else {
                                                if (responseCallback != null) {
                                                    responseCallback.onAckReceived(null, responseObject.status, responseObject.requestID, errorResponseFinal);
                                                }
                                            }
                                        }
                                    });
                                } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                                    throw apiException;
                                }
                            }
                        } else {
                            // Only an ack false request reaches this branch. Both 200 and 202 then
                            // become onRequestSent(0, ...) alone, the body is not parsed, no
                            // ResponseLink is followed, and responseCallback is never called.
                            if (callback != null) {
                                callback.onRequestSent(0, responseObject.requestID, errorResponse);
                            }
                        }
                    } else {
                        // Outside 200 and 202 the ack flag plays no part: callback gets the raw
                        // status, for example 503, whatever ack was.
                        if (callback != null) {
                            callback.onRequestSent(responseObject.status, responseObject.requestID, errorResponse);
                        }
                    }

                }
            });
        } catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
            // An ApiException from invokeAPI reaches the caller unchanged, and @SneakyThrows means
            // writeValue need not declare it.
            throw apiException;
        }

        return response;
    }
}
