/*
 * Sends light-model messages to one mesh device through a REST server and reports each outcome
 * through two caller-supplied callbacks. Each public method builds an escaped URL path from the
 * tenant, site, mesh and device ids, collects optional query parameters plus the authorization and
 * Accept headers, and hands them to the shared ApiInvoker, returning its int result straight back.
 * The reply is handled in an anonymous callback: a status other than 200 or 202 goes to the sent
 * callback, a 200 body is parsed straight into the ack callback, and a 202 body is parsed as a
 * ResponseLink that ResponseLinkHandler follows with the same headers before the ack callback
 * fires. Checked ApiExceptions from every stage are rethrown unchecked through sneakyThrow.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightStateResponse;
import com.calterex.internal.mesh.client.api.model.LightStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponse;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; every method looks up ApiInvoker.getInstance() and Config.getCNCServerUrl() on
 * each call, so a changed server URL applies to the next request, while a link follow-up already
 * under way keeps the basePath that was read when its request was sent.
 */
public class LightModelApi {
    
  /**
   * Reads the light state of one device with a GET that carries no body. There is no ack argument,
   * so nothing puts "ack" into queryParams and the no-ACK branch below can't run: a 200 or 202
   * always goes on to the ack callback. The four id arguments must be non-null, because toString()
   * is called on each while the path is built.
   */
  public int getState (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, final RequestSentCallback sentCallback, final LightStateResponseCallback ackCallback) {
    // The same instance is later passed to ResponseLinkHandler, so a 202 follow-up goes through
    // the invoker that sent the first request.
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    // Each placeholder is replaced by the output of escapeString for its id, so ids are escaped
    // before they reach the path; a null id fails here with a NullPointerException before any
    // request is made.
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/get_state".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    // Kept in a separate map that the callbacks below capture and pass again to
    // ResponseLinkHandler, so the link request repeats the authorization code and Accept value of
    // the first request.
    Map<String, String> headerParams = new HashMap<String, String>();

    // String.valueOf(null) yields "null", so a null argument leaves the key out of the query
    // entirely; a meshType whose text is exactly "null" is dropped the same way.
    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    // A multiple of 3 becomes the query value "3"; a null multiple leaves the key absent and also
    // makes multipleAboveOne false.
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    // Unlike the query parameters this header has no null check, so a null authorization is still
    // put into the map as a null value.
    headerParams.put("CsrmeshApplicationCode", authorization);

    // Stripping "mediaType=" and both braces leaves application/vnd.csrmesh.vd08r16+json, which is
    // sent as the Accept header; here, unlike the POST methods, it is not also passed as
    // invokeAPI's seventh argument.
    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // Both ack flags are read back from queryParams rather than from an argument; this method
    // never adds "ack", so ackIsTrue and hasAck are both false here.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // True only for a non-null multiple greater than one: 3 gives true, while 1, 0 or null give
    // false. The flag is handed to ResponseLinkHandler along with the link.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // Whatever invokeAPI returns is passed back unchanged; the outcome of the request reaches
      // the caller only through sentCallback and ackCallback, called from this anonymous callback.
      return apiInvoker.invokeAPI(basePath, path, "GET", queryParams, null, headerParams, "", new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            // An error body is parsed whenever one is present, even with a 200 or 202 status, and
            // the resulting ErrorResponse, or null, goes along with every callback call below.
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            // Any status other than 200 or 202, such as 404, is reported only to sentCallback with
            // that status; ackCallback is not called on this path.
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              // Taken only when ack was sent with a value other than "true", for example
              // ack=false: the request counts as sent with status 0 and no response body is
              // parsed, even on a 200.
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // A 202 means the result must be fetched from a link, so sentCallback hears 0
                // first and the body is read as a ResponseLink. A 200 skips sentCallback and goes
                // straight to ackCallback, so a caller can't count on sentCallback running before
                // every ack.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  // errResp is assigned after its declaration and so can't be captured by the
                  // inner class; this final copy carries the first response's error, if any, into
                  // the link callback.
                  final ErrorResponse errRespClosure = errResp;
                  // The handler gets the same invoker, base path, headers and request ID plus the
                  // multiple flag; the Accept argument is "" here, matching the first call.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, "", headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        // Only a 200 on the link response yields a parsed LightStateResponse,
                        // reported with status 0.
                        if (linkApiResponse.status == 200) {
                          LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightStateResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // Any other link status, such as 500, is passed on unchanged with a null
                          // response object, so ackCallback must check the status before using its
                          // first argument.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        // A failure to parse the link body leaves this callback as an ApiException
                        // thrown unchecked; ackCallback is not called for it.
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(apiResponse.response, "", LightStateResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            // Covers failures to parse the error body, the ResponseLink and the direct 200 body;
            // none of these reaches a callback, and for a 202 sentCallback has already been told 0
            // before a ResponseLink parse can fail.
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      // Catches an ApiException thrown by invokeAPI itself; since sneakyThrow never returns
      // normally, the method needs no return value after this catch, and it declares no checked
      // exception even though one can escape.
      throw sneakyThrow(ex);
    }
  }


    
  /**
   * Requests the white setting of one device and parses replies as LightWhiteResponse for a
   * LightWhiteResponseCallback. Like getState it has no ack argument, so the no-ACK branch is
   * never taken; unlike getState it sends a POST with a null body and passes accept to both
   * invokeAPI and the link handler.
   */
  public int getWhite (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, final RequestSentCallback sentCallback, final LightWhiteResponseCallback ackCallback) {
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    // Same template as getState with get_white as the last segment; the id arguments are
    // dereferenced here too and must be non-null.
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/get_white".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    // A null meshType, multiple or repeats is left out of the query rather than sent as the text
    // "null".
    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    // Sent on every request and, through headerParams, again on the link follow-up.
    headerParams.put("CsrmeshApplicationCode", authorization);

    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // No "ack" key is ever added in this method, so hasAck is false and every 200 or 202 continues
    // to the ack callback.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // For example multiple=2 gives true, multiple=1 gives false; the value only travels to
    // ResponseLinkHandler.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // The body argument is null because this request carries no payload; accept is passed as the
      // seventh argument, as in the set methods.
      return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, null, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            // A non-200/202 status ends here with sentCallback only; the ack callback for white
            // responses is not called.
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // On 202, sentCallback is told 0 before the link is followed, so a caller sees the
                // sent notice before the white response arrives.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  // Final copy so the first response's parsed error can be handed to ackCallback
                  // from inside the link callback.
                  final ErrorResponse errRespClosure = errResp;
                  // Passes accept where getState passes "", so the link request gets the same
                  // media type in both places.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        if (linkApiResponse.status == 200) {
                          // The link body is parsed as LightWhiteResponse, not LightStateResponse,
                          // to match this method's callback type.
                          LightWhiteResponse resp = (LightWhiteResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightWhiteResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // On a non-200 link status the callback gets a null response and that
                          // status, for instance null with 404.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        // A parse failure here propagates out of the link callback unchecked
                        // instead of reaching ackCallback.
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightWhiteResponse resp = (LightWhiteResponse) ApiInvoker.deserialize(apiResponse.response, "", LightWhiteResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            // Exceptions from parsing the first response leave this callback unchecked; no
            // callback reports them.
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      // Failures raised by invokeAPI while sending are rethrown here without being declared.
      throw sneakyThrow(ex);
    }
  }


    
  /**
   * Posts a LightSetColorTempRequest to set_color_temp and reports the resulting state through a
   * LightStateResponseCallback. It has no ack argument, so hasAck stays false and any 200 or 202
   * proceeds to ackCallback.
   */
  public int setColorTemp (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, LightSetColorTempRequest body, final RequestSentCallback sentCallback, final LightStateResponseCallback ackCallback) {
    // The body is passed to invokeAPI as given; nothing here checks it for null.
    Object postBody = body;
    
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    // Ids are escaped into the path in the same order as in the other methods; each must be
    // non-null.
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_color_temp".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    headerParams.put("CsrmeshApplicationCode", authorization);

    // Resolves to the same Accept value as every other method, which is both sent as a header and
    // passed along to invokeAPI and the link handler.
    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // Without an ack argument the map never holds "ack", so both flags are false here.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // Evaluated once at send time and captured, so the link follow-up sees the multiple value of
    // this call.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // postBody carries the colour-temperature request; the int from invokeAPI is returned
      // unchanged.
      return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            // Error statuses go to sentCallback with the server's status, together with any parsed
            // ErrorResponse.
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              // Unreachable in this method because hasAck is false; kept in step with the methods
              // that take an ack.
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // A 202 leads to a sentCallback notice followed by a ResponseLink fetch; a 200
                // goes straight to ackCallback.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  // Captures the first response's error for use in the link callback.
                  final ErrorResponse errRespClosure = errResp;
                  // The follow-up reuses the Accept value and headers of the original POST.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        if (linkApiResponse.status == 200) {
                          // A 200 link reply is parsed as the device state after the colour
                          // temperature change.
                          LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightStateResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // Other link statuses reach ackCallback with a null state and the link's
                          // status code.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(apiResponse.response, "", LightStateResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      // Send-time ApiExceptions escape the method unchecked.
      throw sneakyThrow(ex);
    }
  }


    
  /**
   * Posts a LightSetLevelRequest to set_level and reports the device state through a
   * LightStateResponseCallback. Unlike the methods above it takes an ack argument, which decides
   * whether a successful reply ends with sentCallback alone or goes on to ackCallback.
   */
  public int setLevel (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, Boolean ack, LightSetLevelRequest body, final RequestSentCallback sentCallback, final LightStateResponseCallback ackCallback) {
    // The body is forwarded unchanged as the POST payload.
    Object postBody = body;
    
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    // Path built as in the other methods; the ids must be non-null.
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_level".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    // ack=true adds "true" and ack=false adds "false"; a null ack adds nothing, which below is
    // handled just like true.
    if (!"null".equals(String.valueOf(ack)))
      queryParams.put("ack", String.valueOf(ack));
    headerParams.put("CsrmeshApplicationCode", authorization);

    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // Trace: ack=TRUE gives hasAck true and ackIsTrue true, so the ack path runs; ack=FALSE gives
    // hasAck true and ackIsTrue false, so only sentCallback runs; ack=null gives both false, so
    // the ack path runs.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // multiple=4 gives true and multiple=null gives false; the flag is captured for
    // ResponseLinkHandler.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // The level request goes out as the POST body with accept passed alongside.
      return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            // Server errors are reported through sentCallback with their own status, whatever ack
            // was.
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              // With ack=false even a 200 reply goes only to sentCallback with status 0 and its
              // body is never parsed.
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // With ack true or absent, a 202 triggers the link follow-up after sentCallback
                // reports 0.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  // Final copy of the first error so the link callback can pass it on.
                  final ErrorResponse errRespClosure = errResp;
                  // Headers and Accept are reused so the link request is authorised like the
                  // original.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        if (linkApiResponse.status == 200) {
                          // A 200 link reply becomes the state reported after the level change.
                          LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightStateResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // A failed link fetch reaches ackCallback as a null state plus the link
                          // status.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(apiResponse.response, "", LightStateResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            // Parse failures in the first reply are thrown unchecked rather than reported.
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      throw sneakyThrow(ex);
    }
  }


    
  /**
   * Posts a LightSetPowerLevelRequest to set_power_level and reports the state through a
   * LightStateResponseCallback, with the same ack handling as setLevel: ack=false ends a
   * successful reply at sentCallback, while true or null waits for the state.
   */
  public int setPowerLevel (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, Boolean ack, LightSetPowerLevelRequest body, final RequestSentCallback sentCallback, final LightStateResponseCallback ackCallback) {
    // The body is passed through unchanged; no null check is made here.
    Object postBody = body;
    
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_power_level".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    // A null ack is omitted from the query, so hasAck stays false and a 200 or 202 still reaches
    // ackCallback.
    if (!"null".equals(String.valueOf(ack)))
      queryParams.put("ack", String.valueOf(ack));
    headerParams.put("CsrmeshApplicationCode", authorization);

    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // hasAck is true only when ack was non-null, as only then is the key in the map.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // For example multiple=5 makes the link handler receive true.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // Sends the power-level body with the shared headers; the int from invokeAPI is returned
      // unchanged.
      return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              // ack=false makes a 200 or 202 reply end here with sentCallback reporting 0; no
              // ResponseLink is followed.
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // With ack true or absent, a 202 means the state must be fetched through the link.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  final ErrorResponse errRespClosure = errResp;
                  // The follow-up request carries the same Accept value and headers as the POST.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        if (linkApiResponse.status == 200) {
                          // A 200 link reply is parsed as the state after the power-level change.
                          LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightStateResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // Any other link status gives ackCallback a null state and that status.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(apiResponse.response, "", LightStateResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      // An ApiException from invokeAPI leaves the method unchecked.
      throw sneakyThrow(ex);
    }
  }


    
  /**
   * Posts a LightSetRgbRequest to set_rgb and reports the resulting state through a
   * LightStateResponseCallback; ack=false stops at sentCallback, while ack true or null continues
   * to the state reply.
   */
  public int setRgb (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, Boolean ack, LightSetRgbRequest body, final RequestSentCallback sentCallback, final LightStateResponseCallback ackCallback) {
    // Forwards the RGB request body unchanged.
    Object postBody = body;
    
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_rgb".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    // As in setLevel, null omits the ack key and so behaves like ack=true below.
    if (!"null".equals(String.valueOf(ack)))
      queryParams.put("ack", String.valueOf(ack));
    headerParams.put("CsrmeshApplicationCode", authorization);

    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // False whenever ack was null, which lets a 200 or 202 continue to ackCallback.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // Computed before the request so the captured value matches this call's multiple.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // The RGB request is sent as the POST body with accept alongside.
      return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              // With ack=false the reply's body is ignored and only sentCallback hears 0.
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // A 202 with ack true or absent leads to the link follow-up once sentCallback has
                // heard 0.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  final ErrorResponse errRespClosure = errResp;
                  // Passes the original headers, base path and request ID to the link handler.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        if (linkApiResponse.status == 200) {
                          // A 200 link reply is parsed into the state after the RGB change.
                          LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightStateResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // Non-200 link statuses reach ackCallback with a null state.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightStateResponse resp = (LightStateResponse) ApiInvoker.deserialize(apiResponse.response, "", LightStateResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      // Send-time failures escape unchecked.
      throw sneakyThrow(ex);
    }
  }


    
  /**
   * Posts a LightSetWhiteRequest to set_white and parses replies as LightWhiteResponse for a
   * LightWhiteResponseCallback, with the same ack rules as setLevel: ack=false ends at
   * sentCallback, ack true or null waits for the white response.
   */
  public int setWhite (String tenantId, String siteId, String meshId, String deviceId, String authorization, String meshType, Integer multiple, Integer repeats, Boolean ack, LightSetWhiteRequest body, final RequestSentCallback sentCallback, final LightWhiteResponseCallback ackCallback) {
    // The white-setting body is forwarded unchanged.
    Object postBody = body;
    
    ApiInvoker apiInvoker = ApiInvoker.getInstance();
    // create path and map variables
    String basePath=Config.getCNCServerUrl();
    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/light/messages/set_white".replaceAll("\\{format\\}","json").replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
    

    // query params
    Map<String, String> queryParams = new HashMap<String, String>();
    Map<String, String> headerParams = new HashMap<String, String>();

    if (!"null".equals(String.valueOf(meshType)))
      queryParams.put("mesh_type", String.valueOf(meshType));
    if (!"null".equals(String.valueOf(multiple)))
      queryParams.put("multiple", String.valueOf(multiple));
    if (!"null".equals(String.valueOf(repeats)))
      queryParams.put("repeats", String.valueOf(repeats));
    // true and false both add the key; only false makes hasAck true with ackIsTrue false.
    if (!"null".equals(String.valueOf(ack)))
      queryParams.put("ack", String.valueOf(ack));
    headerParams.put("CsrmeshApplicationCode", authorization);

    String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
    headerParams.put("Accept", accept);

    // Create final variables for any params used in anonymous inner class
    final boolean ackIsTrue = (queryParams.get("ack") != null && queryParams.get("ack").equals("true")) ? true : false;
    // False for a null ack, so success replies continue to ackCallback.
    final boolean hasAck = (queryParams.get("ack") != null) ? true : false;
    // multiple above one, e.g. 2, yields true; otherwise false.
    final Boolean multipleAboveOne = (multiple != null && multiple.intValue() > 1) ? true : false;

    try {
      // Sends the white request as the POST body; the invoker's int is returned unchanged.
      return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, postBody, headerParams, accept, new ApiInvoker.ApiResponseCallback() {
        @Override
        public void onResponse(ApiInvoker.ApiResponse apiResponse) {
          try {
            ErrorResponse errResp = null;
            if (apiResponse.errResponse != null)
              errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse, "ErrorResponse", ErrorResponse.class);
            
            if ((apiResponse.status != 200) && (apiResponse.status != 202)) { // Error from the Server
              if (sentCallback != null)
                sentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errResp);
            } else {
              // ack=false ends a successful reply here, reporting status 0 without parsing a
              // LightWhiteResponse.
              if (hasAck && !ackIsTrue) { // no ACK
                if (sentCallback != null)
                  sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
              } else {
                // With ack true or absent, a 202 triggers the link fetch after sentCallback has
                // been told 0.
                if (apiResponse.status == 202) { // ACK received to come
                  // Notify status update
                  if (sentCallback != null)
                    sentCallback.onRequestSent(0, apiResponse.requestID, errResp);
                  
                  // Wait for link request
                  ResponseLink lnkResp = (ResponseLink) ApiInvoker.deserialize(apiResponse.response, "", ResponseLink.class);
                  final ErrorResponse errRespClosure = errResp;
                  // The link request reuses the headers and Accept value of the POST.
                  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, multipleAboveOne, lnkResp, apiResponse.requestID, new ApiInvoker.ApiResponseCallback() {
                    @Override
                    public void onResponse(ApiInvoker.ApiResponse linkApiResponse) {
                      try {
                        if (linkApiResponse.status == 200) {
                          // A 200 link reply is parsed as LightWhiteResponse to match this
                          // method's callback.
                          LightWhiteResponse resp = (LightWhiteResponse) ApiInvoker.deserialize(linkApiResponse.response, "", LightWhiteResponse.class);
                          // call class callback with parsed data
                          if (ackCallback != null)
                            ackCallback.onAckReceived(resp, 0, linkApiResponse.requestID, errRespClosure);
                        }
                        else {
                          // A failed link fetch yields a null white response and the link's
                          // status.
                          if (ackCallback != null)
                            ackCallback.onAckReceived(null, linkApiResponse.status, linkApiResponse.requestID, errRespClosure);
                        }
                      } catch (ApiException ex) {
                        throw sneakyThrow(ex);
                      }
                    }
                  });
                } else if (apiResponse.status == 200){ // closed loop response
                  // Handle the closed-loop response
                  LightWhiteResponse resp = (LightWhiteResponse) ApiInvoker.deserialize(apiResponse.response, "", LightWhiteResponse.class);
                  // call class callback with parsed data
                  if (ackCallback != null)
                    ackCallback.onAckReceived(resp, 0, apiResponse.requestID, errResp);
                }
              }
            }
          } catch (ApiException ex) {
            // Parse failures in the first reply propagate unchecked and reach no callback.
            throw sneakyThrow(ex);
          }
        }
      });
    } catch (ApiException ex) {
      // An ApiException raised while sending is rethrown without being declared.
      throw sneakyThrow(ex);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generics are erased, so this cast does no check at run time and the original checked
    // exception is thrown as it is; the RuntimeException return type only lets callers write throw
    // sneakyThrow(ex) so the compiler treats that path as ending.
    throw (T) thrown;
  }
    
}
