/*
 * Wraps four REST calls on a device's beacon proxy model: two POSTs that send add and remove
 * messages, and two GETs that request status and the device list. Each public method fills the ids
 * into a path template, turns the non-null optional settings into query parameters, sets the
 * application-code and Accept headers, and hands everything to ApiInvoker along with an anonymous
 * response callback. A 200 reply is deserialized and passed to ackCallback. A 202 reply first
 * notifies callback and then gives the returned ResponseLink to ResponseLinkHandler, whose reply
 * is routed to ackCallback the same way. Any other status goes to callback only.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BeaconProxyAddRequest;
import com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevicesResponse;
import com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevicesResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconProxyDevicesResponse;
import com.calterex.internal.mesh.client.api.model.BeaconProxyDevicesResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatusResponse;
import com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconProxyRemoveRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Declares no fields. Each call obtains the invoker through ApiInvoker.getInstance and reads the
 * base URL itself, so the four methods can be called in any order and do not depend on each other.
 */
public class BeaconProxyModelApi {

    /**
     * Sends an add message to the beacon proxy model of a device.
     * 
     * expects: application/vnd.csrmesh.vd08r16+json 
     * returns: 200 - ok, the result goes to ackCallback
     * returns: 202 - accepted, the returned link is followed for the result
     * 
     * @return the value returned by ApiInvoker.invokeAPI
    */
    @SneakyThrows
    public int add(
    	final String tenantId, 
    	final String siteId, 
    	final String meshId, 
    	final String deviceId, 
    	final String applicationCode,
    	final String meshType, 
    	final Integer multiple, 
    	final Integer repeats	
    	,final BeaconProxyAddRequest payload
  	, final RequestSentCallback callback
   	, final BeaconProxyCommandStatusDevicesResponseCallback ackCallback) {
    	
    	// Starts at -1 but is overwritten by invokeAPI's return value before being returned. If
    	// invokeAPI throws, @SneakyThrows lets the exception propagate instead of -1 coming back.
    	Integer result = -1;
    	    	
		final ApiInvoker apiInvoker = ApiInvoker.getInstance();
		// Read once per call and captured by the callback, so a 202 follow-up goes to the same
		// base URL as the original request.
		final String basePath = Config.getCNCServerUrl();
		
        // The template has four brace placeholders, which are filled one at a time below with ids
        // escaped by the invoker.
        String addPath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/add".replaceAll("\\{format\\}", "json");
        
        
        // All four ids must be non-null, because calling toString() on null throws
        // NullPointerException before any request is sent. For example, tenantId "t1" replaces
        // {tenant_id} with the escaped form of "t1".
        addPath = addPath.replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString()));
        
        addPath = addPath.replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString()));
        
        addPath = addPath.replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString()));
        
        addPath = addPath.replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
        
        // query params
        final Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        final Map<String, String> headerParams = new HashMap<String, String>();

		String[] contentTypes = {
			"application/vnd.csrmesh.vd08r16+json"
		};
        // contentTypes always holds exactly one entry here, so the application/json fallback is
        // never taken and the vendor JSON type becomes the request content type.
        final String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

        String[] accepts = {
			"application/vnd.csrmesh.vd08r16+json"
		};
		// accepts also has one entry, so accept is the same vendor type and is never null here.
		String accept = accepts.length > 0 ? accepts[0] : null;

		// String.valueOf turns a null argument into the text "null", so the comparison leaves out
		// absent values. With meshType null, multiple 3 and repeats null, only multiple=3 is
		// added. A meshType whose text is literally "null" is dropped as well.
		if (!"null".equals(String.valueOf(meshType)))
             queryParams.put("mesh_type", String.valueOf(meshType));
		if (!"null".equals(String.valueOf(multiple)))
             queryParams.put("multiple", String.valueOf(multiple));
		if (!"null".equals(String.valueOf(repeats)))
             queryParams.put("repeats", String.valueOf(repeats));

        // This same header map is later handed to the link handler on a 202, so the follow-up is
        // given the same application code and Accept values.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
		// The replaceAll chain strips "mediaType=" and any braces. The constant here contains none
		// of them, so the header value equals accept.
		headerParams.put("Accept", accept.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		// ack handling and multi-reply mode are fixed before the request is sent
		final boolean expectAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		final boolean hasExpectAck = queryParams.get("ack") != null;
		// True only when more than one reply was asked for. For example, multiple 3 gives true,
		// while 1, 0 or null give false. It is final so the anonymous callback can pass it to the
		// link handler.
		final Boolean multiReply = multiple != null && multiple > 1;
		
		// POST with the add payload as body. The reply is handled by the anonymous callback that
		// follows, and the method itself returns only invokeAPI's value.
		result = apiInvoker.invokeAPI(basePath, addPath, "POST", queryParams, payload, headerParams, contentType.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""), 
		new ApiInvoker.ApiResponseCallback() {
    			@Override
    			@SneakyThrows
    			public void onResponse(final ApiInvoker.ApiResponse response) {

    				// The error body is parsed before the status is checked, so every branch can
    				// use errMsg, including the nested link callback. It stays null when the reply
    				// has no error body, and a parse failure escapes onResponse through
    				// @SneakyThrows.
    				final ErrorResponse errMsg = response.errResponse != null ? (ErrorResponse)ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class) : null;

    				// Any status other than 200 or 202 is a failure that only callback hears
    				// about, with the real status. For example, a 404 becomes onRequestSent(404,
    				// requestID, errMsg), and ackCallback is never called for this request.
    				if (response.status != 200 && response.status != 202) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(response.status, response.requestID, errMsg);
    	        		}
    				} else if (hasExpectAck && !expectAck) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}
    				} else if (response.status == 202) {
    	        		if (callback != null) {
    	        			// A 202 reply means the request was accepted but the result must be
    	        			// fetched. callback gets 0, the code both callbacks use for success,
    	        			// before the link is followed.
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}

                       	try {
                       		// The 202 body is read as a ResponseLink. The handler then uses it
                       		// with the same invoker, base URL, content type and header map as the
                       		// original request.
                       		ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                   			final ResponseLinkHandler responseLinkHandler = ResponseLinkHandler.getInstance();
               			   // The handler also receives the 202 reply's request ID and multiReply.
               			   // Whatever replies it obtains are routed into the inner callback, which
               			   // mirrors the direct-200 branch.
               			   responseLinkHandler.responseWithApiClient(
               							apiInvoker,
               							basePath,
               							contentType.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""),
               							headerParams,
               							multiReply,
               							responseLink, 
               							response.requestID,
               							new ApiInvoker.ApiResponseCallback() {
               		            			@Override
               		            			@SneakyThrows
               		            			public void onResponse(final ApiInvoker.ApiResponse response) {
               		            				// Inner 200: the body is deserialized into the
               		            				// command-status type and delivered with code 0. Any
               		            				// other status delivers a null result with that
               		            				// status, so ackCallback sees both outcomes of the
               		            				// follow-up.
               		            				if (response.status == 200) {
               		            			        BeaconProxyCommandStatusDevicesResponse responseObject = null;
               				                		try {
               				                			responseObject = (BeaconProxyCommandStatusDevicesResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyCommandStatusDevicesResponse.class);
               				                		} catch (ApiException e) {
               				                			// Rethrows the same exception unchanged. Because
               				                			// onResponse is @SneakyThrows, the exception leaves
               				                			// the callback without a throws clause.
               				                			throw(e);
               				                		}
               				                		if (ackCallback != null) {
               				                			// errMsg here comes from the first, 202, reply,
               				                			// because the inner callback never parses an error
               				                			// body of its own.
               				                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
               				                		}
               	                           		} else {
               	                           			if (ackCallback != null) {
               	                           				ackCallback.onAckReceived(null, response.status, response.requestID, errMsg);
               	                           			}
               	                           		}
               		            			}
               							});
               			} catch (ApiException e) {
               				throw(e);
               			}

    				} else if (response.status == 200) {
		                // Direct 200: the result arrived in the same reply, so callback is not
		                // called at all. Only ackCallback receives the deserialized body, with
		                // code 0.
		                BeaconProxyCommandStatusDevicesResponse responseObject = null;
                		try {
                			responseObject = (BeaconProxyCommandStatusDevicesResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyCommandStatusDevicesResponse.class);
                		} catch (ApiException e) {
                			throw(e);
                		}
                		if (ackCallback != null) {
                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
                		}
    				}
    			}
		});
		// Status codes and parsed bodies never reach this value. They reach the caller only
		// through callback and ackCallback.
		return result;
    }
    /**
     * Sends a remove message to the beacon proxy model of a device.
     * 
     * expects: application/vnd.csrmesh.vd08r16+json 
     * returns: 200 - ok, the result goes to ackCallback
     * returns: 202 - accepted, the returned link is followed for the result
     * 
     * @return the value returned by ApiInvoker.invokeAPI
    */
    @SneakyThrows
    public int remove(
    	final String tenantId, 
    	final String siteId, 
    	final String meshId, 
    	final String deviceId, 
    	final String applicationCode,
    	final String meshType, 
    	final Integer multiple, 
    	final Integer repeats	
    	,final BeaconProxyRemoveRequest payload
  	, final RequestSentCallback callback
   	, final BeaconProxyCommandStatusDevicesResponseCallback ackCallback) {
    	
    	// Same flow as add. Only the path's last segment and the payload type differ, and
    	// ackCallback receives the same command-status type.
    	Integer result = -1;
    	    	
		final ApiInvoker apiInvoker = ApiInvoker.getInstance();
		final String basePath = Config.getCNCServerUrl();
		
        // Only the trailing "remove" segment sets this path apart from add's. The ids are
        // substituted in the same order.
        String removePath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/remove".replaceAll("\\{format\\}", "json");
        
        
        // A null tenantId, siteId, meshId or deviceId throws NullPointerException here, before the
        // request is built.
        removePath = removePath.replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString()));
        
        removePath = removePath.replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString()));
        
        removePath = removePath.replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString()));
        
        removePath = removePath.replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
        
        // query params
        final Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        final Map<String, String> headerParams = new HashMap<String, String>();

		String[] contentTypes = {
			"application/vnd.csrmesh.vd08r16+json"
		};
        final String contentType = contentTypes.length > 0 ? contentTypes[0] : "application/json";

        String[] accepts = {
			"application/vnd.csrmesh.vd08r16+json"
		};
		String accept = accepts.length > 0 ? accepts[0] : null;

		// Null arguments print as "null" and are skipped, so only the settings the caller supplied
		// become query parameters.
		if (!"null".equals(String.valueOf(meshType)))
             queryParams.put("mesh_type", String.valueOf(meshType));
		if (!"null".equals(String.valueOf(multiple)))
             queryParams.put("multiple", String.valueOf(multiple));
		if (!"null".equals(String.valueOf(repeats)))
             queryParams.put("repeats", String.valueOf(repeats));

        // The header map is shared with the link follow-up if the reply is a 202.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
		headerParams.put("Accept", accept.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		// ack handling and multi-reply mode are fixed before the request is sent
		final boolean expectAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		final boolean hasExpectAck = queryParams.get("ack") != null;
		// For example, multiple 2 makes the link handler run in multi-reply mode, while null or 1
		// does not.
		final Boolean multiReply = multiple != null && multiple > 1;
		
		// POST with the BeaconProxyRemoveRequest body and the vendor JSON content type.
		result = apiInvoker.invokeAPI(basePath, removePath, "POST", queryParams, payload, headerParams, contentType.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""), 
		new ApiInvoker.ApiResponseCallback() {
    			@Override
    			@SneakyThrows
    			public void onResponse(final ApiInvoker.ApiResponse response) {

    				// Parsed once from the first reply and reused by every branch and by the
    				// nested callback.
    				final ErrorResponse errMsg = response.errResponse != null ? (ErrorResponse)ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class) : null;

    				// Failures go only to callback with their real status, and ackCallback stays
    				// silent.
    				if (response.status != 200 && response.status != 202) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(response.status, response.requestID, errMsg);
    	        		}
    				} else if (hasExpectAck && !expectAck) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}
    				} else if (response.status == 202) {
    	        		if (callback != null) {
    	        			// Reports 0 to callback for the accepted request before following the
    	        			// link.
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}

                       	try {
                       		// The link handler fetches the result using the original base path,
                       		// content type and headers.
                       		ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                   			final ResponseLinkHandler responseLinkHandler = ResponseLinkHandler.getInstance();
               			   responseLinkHandler.responseWithApiClient(
               							apiInvoker,
               							basePath,
               							contentType.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""),
               							headerParams,
               							multiReply,
               							responseLink, 
               							response.requestID,
               							new ApiInvoker.ApiResponseCallback() {
               		            			@Override
               		            			@SneakyThrows
               		            			public void onResponse(final ApiInvoker.ApiResponse response) {
               		            				// A follow-up 200 yields a deserialized result with
               		            				// code 0. Any other status yields null plus that
               		            				// status.
               		            				if (response.status == 200) {
               		            			        BeaconProxyCommandStatusDevicesResponse responseObject = null;
               				                		try {
               				                			responseObject = (BeaconProxyCommandStatusDevicesResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyCommandStatusDevicesResponse.class);
               				                		} catch (ApiException e) {
               				                			throw(e);
               				                		}
               				                		if (ackCallback != null) {
               				                			// Passes the error message from the initial 202
               				                			// reply, not from this follow-up.
               				                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
               				                		}
               	                           		} else {
               	                           			if (ackCallback != null) {
               	                           				ackCallback.onAckReceived(null, response.status, response.requestID, errMsg);
               	                           			}
               	                           		}
               		            			}
               							});
               			} catch (ApiException e) {
               				throw(e);
               			}

    				} else if (response.status == 200) {
		                // On a direct 200 only ackCallback is called, and callback is skipped.
		                BeaconProxyCommandStatusDevicesResponse responseObject = null;
                		try {
                			responseObject = (BeaconProxyCommandStatusDevicesResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyCommandStatusDevicesResponse.class);
                		} catch (ApiException e) {
                			throw(e);
                		}
                		if (ackCallback != null) {
                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
                		}
    				}
    			}
		});
		// Returns invokeAPI's value. Outcomes arrive through the callbacks only.
		return result;
    }
    /**
     * Requests the status of the beacon proxy model of a device.
     * 
     * accepts: application/vnd.csrmesh.vd08r16+json 
     * returns: 200 - ok, the result goes to ackCallback
     * returns: 202 - accepted, the returned link is followed for the result
     * 
     * @return the value returned by ApiInvoker.invokeAPI
    */
    @SneakyThrows
    public int getStatus(
    	final String tenantId, 
    	final String siteId, 
    	final String meshId, 
    	final String deviceId, 
    	final String applicationCode,
    	final String meshType, 
    	final Integer multiple, 
    	final Integer repeats		, final RequestSentCallback callback
   	, final BeaconProxyProxyStatusResponseCallback ackCallback) {
    	
    	// Unlike add and remove, this call sends no body and builds no contentTypes array. An
    	// empty string is passed as the content type to both invokeAPI and the link handler.
    	Integer result = -1;
    	    	
		final ApiInvoker apiInvoker = ApiInvoker.getInstance();
		final String basePath = Config.getCNCServerUrl();
		
        // Same placeholders as the POST paths, ending in get_status.
        String getStatusPath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/get_status".replaceAll("\\{format\\}", "json");
        
        
        // The ids must be non-null, because toString() is called on each.
        getStatusPath = getStatusPath.replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString()));
        
        getStatusPath = getStatusPath.replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString()));
        
        getStatusPath = getStatusPath.replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString()));
        
        getStatusPath = getStatusPath.replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
        
        // query params
        final Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        final Map<String, String> headerParams = new HashMap<String, String>();


        String[] accepts = {
			"application/vnd.csrmesh.vd08r16+json"
		};
		// accepts has a single entry, so the Accept header is the vendor JSON type.
		String accept = accepts.length > 0 ? accepts[0] : null;

		// For example, meshType null and repeats 2 add only repeats=2.
		if (!"null".equals(String.valueOf(meshType)))
             queryParams.put("mesh_type", String.valueOf(meshType));
		if (!"null".equals(String.valueOf(multiple)))
             queryParams.put("multiple", String.valueOf(multiple));
		if (!"null".equals(String.valueOf(repeats)))
             queryParams.put("repeats", String.valueOf(repeats));

        // The same header map is reused if the reply points to a link.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
		headerParams.put("Accept", accept.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		// ack handling and multi-reply mode are fixed before the request is sent
		final boolean expectAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		final boolean hasExpectAck = queryParams.get("ack") != null;
		// Decides single or multiple replies for the link handler. For example, multiple 4 gives
		// true.
		final Boolean multiReply = multiple != null && multiple > 1;
		
		// GET with a null body and an empty content type, matching a request that carries only
		// path, query and headers.
		result = apiInvoker.invokeAPI(basePath, getStatusPath, "GET", queryParams, null, headerParams, "", 
		new ApiInvoker.ApiResponseCallback() {
    			@Override
    			@SneakyThrows
    			public void onResponse(final ApiInvoker.ApiResponse response) {

    				// errMsg is null unless the reply includes an error body, and it is shared
    				// with the nested callback.
    				final ErrorResponse errMsg = response.errResponse != null ? (ErrorResponse)ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class) : null;

    				// Non-200/202 statuses reach only callback, with the actual code.
    				if (response.status != 200 && response.status != 202) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(response.status, response.requestID, errMsg);
    	        		}
    				} else if (hasExpectAck && !expectAck) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}
    				} else if (response.status == 202) {
    	        		if (callback != null) {
    	        			// Signals acceptance with 0 before the status result is fetched
    	        			// through the link.
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}

                       	try {
                       		// The link body is parsed here, and a parse failure is rethrown
                       		// unchanged.
                       		ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                   			final ResponseLinkHandler responseLinkHandler = ResponseLinkHandler.getInstance();
               			   // The empty content type is passed here as well, consistent with the
               			   // original GET.
               			   responseLinkHandler.responseWithApiClient(
               							apiInvoker,
               							basePath,
               							"",
               							headerParams,
               							multiReply,
               							responseLink, 
               							response.requestID,
               							new ApiInvoker.ApiResponseCallback() {
               		            			@Override
               		            			@SneakyThrows
               		            			public void onResponse(final ApiInvoker.ApiResponse response) {
               		            				// A follow-up 200 is deserialized as
               		            				// BeaconProxyProxyStatusResponse. Otherwise
               		            				// ackCallback receives null and the status.
               		            				if (response.status == 200) {
               		            			        BeaconProxyProxyStatusResponse responseObject = null;
               				                		try {
               				                			responseObject = (BeaconProxyProxyStatusResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyProxyStatusResponse.class);
               				                		} catch (ApiException e) {
               				                			throw(e);
               				                		}
               				                		if (ackCallback != null) {
               				                			// errMsg is the one captured from the 202 reply.
               				                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
               				                		}
               	                           		} else {
               	                           			if (ackCallback != null) {
               	                           				ackCallback.onAckReceived(null, response.status, response.requestID, errMsg);
               	                           			}
               	                           		}
               		            			}
               							});
               			} catch (ApiException e) {
               				throw(e);
               			}

    				} else if (response.status == 200) {
		                // A direct 200 carries the status body itself, so it goes straight to
		                // ackCallback with code 0 and callback is not called.
		                BeaconProxyProxyStatusResponse responseObject = null;
                		try {
                			responseObject = (BeaconProxyProxyStatusResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyProxyStatusResponse.class);
                		} catch (ApiException e) {
                			throw(e);
                		}
                		if (ackCallback != null) {
                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
                		}
    				}
    			}
		});
		// The proxy status reaches the caller only through ackCallback, never through this value.
		return result;
    }
    /**
     * Requests the device list of the beacon proxy model of a device.
     * 
     * accepts: application/vnd.csrmesh.vd08r16+json 
     * returns: 200 - ok, the result goes to ackCallback
     * returns: 202 - accepted, the returned link is followed for the result
     * 
     * @return the value returned by ApiInvoker.invokeAPI
    */
    @SneakyThrows
    public int getDevices(
    	final String tenantId, 
    	final String siteId, 
    	final String meshId, 
    	final String deviceId, 
    	final String applicationCode,
    	final String meshType, 
    	final Integer multiple, 
    	final Integer repeats		, final RequestSentCallback callback
   	, final BeaconProxyDevicesResponseCallback ackCallback) {
    	
    	// Same GET flow as getStatus, except that the result type is BeaconProxyDevicesResponse
    	// and the path ends in get_devices.
    	Integer result = -1;
    	    	
		final ApiInvoker apiInvoker = ApiInvoker.getInstance();
		final String basePath = Config.getCNCServerUrl();
		
        // The four placeholders are filled in tenant, site, mesh, device order below.
        String getDevicesPath = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/get_devices".replaceAll("\\{format\\}", "json");
        
        
        // A null id throws NullPointerException here.
        getDevicesPath = getDevicesPath.replaceAll("\\{tenant_id\\}", apiInvoker.escapeString(tenantId.toString()));
        
        getDevicesPath = getDevicesPath.replaceAll("\\{site_id\\}", apiInvoker.escapeString(siteId.toString()));
        
        getDevicesPath = getDevicesPath.replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString()));
        
        getDevicesPath = getDevicesPath.replaceAll("\\{device_id\\}", apiInvoker.escapeString(deviceId.toString()));
        
        // query params
        final Map<String, String> queryParams = new HashMap<String, String>();
        // header params
        final Map<String, String> headerParams = new HashMap<String, String>();


        String[] accepts = {
			"application/vnd.csrmesh.vd08r16+json"
		};
		// accept is always the single vendor type listed.
		String accept = accepts.length > 0 ? accepts[0] : null;

		// Only non-null optional settings become query parameters.
		if (!"null".equals(String.valueOf(meshType)))
             queryParams.put("mesh_type", String.valueOf(meshType));
		if (!"null".equals(String.valueOf(multiple)))
             queryParams.put("multiple", String.valueOf(multiple));
		if (!"null".equals(String.valueOf(repeats)))
             queryParams.put("repeats", String.valueOf(repeats));

        // The application code header also travels with any link follow-up.
        headerParams.put("CsrmeshApplicationCode", applicationCode);
		headerParams.put("Accept", accept.replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		// ack handling and multi-reply mode are fixed before the request is sent
		final boolean expectAck = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		final boolean hasExpectAck = queryParams.get("ack") != null;
		// For example, multiple 5 gives true, and null gives false.
		final Boolean multiReply = multiple != null && multiple > 1;
		
		// GET with no body and an empty content type, with the reply handled by the callback
		// below.
		result = apiInvoker.invokeAPI(basePath, getDevicesPath, "GET", queryParams, null, headerParams, "", 
		new ApiInvoker.ApiResponseCallback() {
    			@Override
    			@SneakyThrows
    			public void onResponse(final ApiInvoker.ApiResponse response) {

    				// Parsed from the first reply only and reused in the nested callback.
    				final ErrorResponse errMsg = response.errResponse != null ? (ErrorResponse)ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class) : null;

    				// Failure statuses go to callback alone, so ackCallback is not called.
    				if (response.status != 200 && response.status != 202) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(response.status, response.requestID, errMsg);
    	        		}
    				} else if (hasExpectAck && !expectAck) {
    	        		if (callback != null) {
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}
    				} else if (response.status == 202) {
    	        		if (callback != null) {
    	        			// 0 tells callback the request was accepted, and the device list then
    	        			// comes through the link.
    	        			callback.onRequestSent(0, response.requestID, errMsg);
    	        		}

                       	try {
                       		// The 202 body must deserialize as a ResponseLink, otherwise the
                       		// exception propagates out of onResponse.
                       		ResponseLink responseLink = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
                   			final ResponseLinkHandler responseLinkHandler = ResponseLinkHandler.getInstance();
               			   // An empty content type is passed, consistent with the original GET.
               			   responseLinkHandler.responseWithApiClient(
               							apiInvoker,
               							basePath,
               							"",
               							headerParams,
               							multiReply,
               							responseLink, 
               							response.requestID,
               							new ApiInvoker.ApiResponseCallback() {
               		            			@Override
               		            			@SneakyThrows
               		            			public void onResponse(final ApiInvoker.ApiResponse response) {
               		            				// A follow-up 200 is parsed as
               		            				// BeaconProxyDevicesResponse and any other status
               		            				// yields a null result, so ackCallback handles both.
               		            				if (response.status == 200) {
               		            			        BeaconProxyDevicesResponse responseObject = null;
               				                		try {
               				                			responseObject = (BeaconProxyDevicesResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyDevicesResponse.class);
               				                		} catch (ApiException e) {
               				                			throw(e);
               				                		}
               				                		if (ackCallback != null) {
               				                			// errMsg still refers to the initial reply's error
               				                			// body.
               				                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
               				                		}
               	                           		} else {
               	                           			if (ackCallback != null) {
               	                           				ackCallback.onAckReceived(null, response.status, response.requestID, errMsg);
               	                           			}
               	                           		}
               		            			}
               							});
               			} catch (ApiException e) {
               				throw(e);
               			}

    				} else if (response.status == 200) {
		                // A direct 200 holds the device list itself, so only ackCallback is
		                // called.
		                BeaconProxyDevicesResponse responseObject = null;
                		try {
                			responseObject = (BeaconProxyDevicesResponse)ApiInvoker.deserialize(response.response, "", BeaconProxyDevicesResponse.class);
                		} catch (ApiException e) {
                			throw(e);
                		}
                		if (ackCallback != null) {
                			ackCallback.onAckReceived(responseObject, 0, response.requestID, errMsg);
                		}
    				}
    			}
		});
		// Returns invokeAPI's value. The device list reaches the caller only through ackCallback.
		return result;
    }
  
}
