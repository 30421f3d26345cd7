/*
 * Sends Action model messages (delete, get, set action and get action status) for one mesh device
 * to the server URL from Config, through the shared ApiInvoker singleton. Each method builds a
 * REST path from the escaped tenant, site, mesh and device IDs, adds optional query parameters and
 * two headers, and passes a response callback to invokeAPI. That callback sends status 200
 * straight to the typed ack callback. It treats 202 as accepted and follows the returned
 * ResponseLink through ResponseLinkHandler to deliver the ack later. Any other status goes to
 * RequestSentCallback. The methods keep no shared state, and each call builds its own maps.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ActionActionStatusResponse;
import com.calterex.internal.mesh.client.api.model.ActionActionStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionDeleteAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionDeleteAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionDeleteRequest;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionGetRequest;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionSetActionRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so calls do not depend on one another. Either callback may be null; each one is
 * checked before it is invoked, so passing null just drops that notification.
 */
public class ActionModelApi {

    /**
     * Converts a Remote Delete request for an Action Model of the device to API message.
     * 
     * @param tenantId UUID of the tenant
     * @param siteId ID of the site
     * @param meshId ID of the mesh
     * @param deviceId The node id of the CSRMesh remote device
     * @param csrmeshApplicationCode The application identification code (CSRmesh application code)
     * @param meshType Specifies the type of the mesh that is targeted by the message.
     * @param callback Integer callback will be invoked when request is sent to CNC service.
     * @param deleteAckResponseCallback ActionDeleteAckResponse callback will be invoked when response is received.
     * @return Integer
     * @throws ApiException
     */
    public int delete (final String tenantId, final String siteId, final String meshId, final String deviceId, 
    		final String csrmeshApplicationCode, final String meshType, final Integer multiple, final Integer repeats, 
    		final ActionDeleteRequest deleteRequest, final RequestSentCallback callback,
    		final ActionDeleteAckResponseCallback deleteAckResponseCallback) throws ApiException {

    	// Uses the process-wide ApiInvoker, which both sends the request and later deserializes
    	// the bodies handed to the response callback.
    	ApiInvoker apiInvoker = ApiInvoker.getInstance();
    	// create path and map variables
    	String serverUrl = Config.getCNCServerUrl();
        // Each placeholder is swapped for the escaped ID. All four IDs must be non-null, because
        // toString on a null reference throws NullPointerException before any request is made. A
        // sample result is /tenants/T/sites/S/meshes/M/devices/D/models/action/messages/delete.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/delete".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        
        // String.valueOf of a null reference gives "null", so a null argument adds no query
        // parameter. A String argument holding the text "null" is left out too.
        if(!"null".equals(String.valueOf(meshType)))
	        queryParams.put("mesh_type", String.valueOf(meshType));
	    
	    // For example, multiple = 3 adds multiple=3 to the query, and multiple = null adds
	    // nothing.
	    if(!"null".equals(String.valueOf(multiple)))
	        queryParams.put("multiple", String.valueOf(multiple));
	    
	    if(!"null".equals(String.valueOf(repeats)))
	        queryParams.put("repeats", String.valueOf(repeats));

        
        // Put in even when the code is null. What the invoker does with a null header value is up
        // to ApiInvoker.
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
         
        // Stripping "mediaType=", "{" and "}" from the template leaves
        // application/vnd.csrmesh.vd08r16+json as the Accept value.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
       
         

        try {
        	
        // Gives the same media type string as the Accept header. It is passed separately to
        // invokeAPI and again when the response link is followed.
        final String accept ="{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        // Both flags are read from queryParams before the request is sent. They decide whether a
        // 200 or 202 reply is only reported as sent (see the first branch inside onResponse).
        final boolean isCallbackWait = queryParams.get("ack")!=null && queryParams.get("ack").equals("true")? true : false;
        final boolean isAsync = queryParams.get("ack")!=null;
        // True only for more than one message. multiple = 2 gives true, while 1, 0 or null give
        // false. ResponseLinkHandler receives it when polling the link.
        final Boolean isMultiple = multiple != null && multiple>1;
        
        // Final alias of the header map, so the nested link-following callback sends the same
        // CsrmeshApplicationCode and Accept headers as the first request.
        final Map<String, String> th = headerParams;
        // POSTs deleteRequest as the body and returns whatever int invokeAPI returns. Results come
        // back later through the callback below, not through the return value.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, deleteRequest, headerParams, accept, new ApiInvoker.ApiResponseCallback(){
				@Override
				public void onResponse(ApiInvoker.ApiResponse result) {
					try {

						ErrorResponse responseError = null;
						// The error body is decoded first so that it travels with every callback
						// below, including the success paths where it may still be null.
						if(result.errResponse!=null){
							responseError = (ErrorResponse) ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
						}
						// Both 200 and 202 count as accepted. Any other status skips to the final
						// else and is reported as the RequestSentCallback result code.
						if(result.status == 200 || result.status == 202){
							// When an ack parameter is present but not "true", the caller only
							// hears that the request went out with code 0. No ack is decoded or
							// followed.
							if(isAsync&&!isCallbackWait){
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
							}
							else if(result.status == 200){
								// A 200 carries the device's ack in the body. It is decoded at
								// once and delivered with result code 0.
								ActionDeleteAckResponse responseObject = (ActionDeleteAckResponse) ApiInvoker.deserialize(result.response, "", ActionDeleteAckResponse.class);
								if(deleteAckResponseCallback!=null){
									deleteAckResponseCallback.onAckReceived(responseObject, 0,result.requestID, responseError);
								}
							}
							else if(result.status == 202){
								// For 202 the sent notification fires first. The ack arrives only
								// after the ResponseLink in the body is followed.
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
								ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
								// responseError is assigned twice above, so it is not effectively
								// final. The inner callback can only capture this final copy.
								final ErrorResponse responseError1 = responseError;
								// Hands over the same invoker, server URL, Accept value and
								// headers along with the link and request ID. The nested callback
								// runs once the linked result comes back.
								ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, accept, th,isMultiple, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
									@Override
									public void onResponse(ApiInvoker.ApiResponse ackResult) {
										// Only a 200 from the link yields a decoded ack. Any other
										// status reaches the ack callback with a null object and
										// that status as the code, so callers must check the code
										// before using the object.
										if(ackResult.status == 200){
											ActionDeleteAckResponse responseObject = (ActionDeleteAckResponse) ApiInvoker.deserialize(ackResult.response, "", ActionDeleteAckResponse.class);
											if(deleteAckResponseCallback!=null){
												deleteAckResponseCallback.onAckReceived(responseObject, 0, ackResult.requestID, responseError1);
											}
										}else{
											if(deleteAckResponseCallback!=null){
												deleteAckResponseCallback.onAckReceived(null, ackResult.status,ackResult.requestID, responseError1);
											}
										}
									}
								});							
							}
						}

						else {
							// A non-200/202 status, for example 404, goes to RequestSentCallback
							// with that status and the decoded error. The ack callback is not
							// called.
							if(callback != null)
								callback.onRequestSent(result.status, result.requestID, responseError);
						}
					} catch (ApiException e) {
						// Re-thrown unchanged, so a deserialization failure inside the response
						// callback propagates out of onResponse.
						throw e;
					}
				} });
		} catch (ApiException ex) {
		// Failures from invokeAPI itself are re-thrown unchanged to the caller.
		throw ex;
		}
      }
    
    /**
     * Converts a Remote Get request for an Action Model of the device.
     * 
     * @param tenantId UUID of the tenant
     * @param siteId ID of the site
     * @param meshId ID of the mesh
     * @param deviceId The node id of the CSRMesh remote device
     * @param meshType Specifies the type of the mesh that is targeted by the message.
     * @param csrmeshApplicationCode The application identification code (CSRmesh application code)
     * @param callback Integer callback will be invoked when request is sent to CNC service.
     * @param getActionAckResponseCallback ActionGetActionAckResponse callback will be invoked when response is received.
     * 
     * @return Integer
     * @throws ApiException
     */
    @SuppressWarnings("null")
	public int get (final String tenantId, final String siteId, final String meshId, final String deviceId, final String meshType, 
    		final String csrmeshApplicationCode, final Integer multiple, final Integer repeats, final ActionGetRequest getRequest, 
    		final RequestSentCallback callback,final ActionGetActionAckResponseCallback getActionAckResponseCallback) throws ApiException {

    	// Same flow as delete; only the path suffix, request body and ack type differ.
    	ApiInvoker apiInvoker = ApiInvoker.getInstance();
    	// create path and map variables
    	String serverUrl = Config.getCNCServerUrl();
        // Targets the messages/get endpoint with the same escaping and non-null ID rule as the
        // other methods.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/get".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        
        // Null meshType, multiple or repeats are omitted from the query, as in delete.
        if(!"null".equals(String.valueOf(meshType)))
	        queryParams.put("mesh_type", String.valueOf(meshType));
	    
	    if(!"null".equals(String.valueOf(multiple)))
	        queryParams.put("multiple", String.valueOf(multiple));
	    
	    if(!"null".equals(String.valueOf(repeats)))
	        queryParams.put("repeats", String.valueOf(repeats));

        
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
         
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
       
         

        try {
        	
        // Parentheses aside, this gives the same application/vnd.csrmesh.vd08r16+json value as the
        // Accept header above.
        final String accept =("{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
        final boolean isCallbackWait = queryParams.get("ack")!=null && queryParams.get("ack").equals("true")? true : false;
        final boolean isAsync = queryParams.get("ack")!=null;
        final Boolean isMultiple = multiple != null && multiple>1;
        final Map<String, String> th = headerParams;
        // Sent as a POST with getRequest as the JSON body, not as an HTTP GET.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, getRequest, headerParams, accept, new ApiInvoker.ApiResponseCallback(){
				@Override
				public void onResponse(ApiInvoker.ApiResponse result) {
					try {

						ErrorResponse responseError = null;
						if(result.errResponse!=null){
							responseError = (ErrorResponse) ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
						}
						if(result.status == 200 || result.status == 202){
							if(isAsync&&!isCallbackWait){
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
							}
							else if(result.status == 200){
								// An immediate 200 reply is decoded as ActionGetActionAckResponse
								// and reported with code 0.
								ActionGetActionAckResponse responseObject = (ActionGetActionAckResponse) ApiInvoker.deserialize(result.response, "", ActionGetActionAckResponse.class);
								if(getActionAckResponseCallback!=null){
									getActionAckResponseCallback.onAckReceived(responseObject, 0,result.requestID, responseError);
								}
							}
							else if(result.status == 202){
								// RequestSentCallback is told about the accepted request before
								// polling starts, so it fires before any ack for a 202.
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
								ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
								
								final ErrorResponse responseError1 = responseError;
								// The link is followed with the original headers and the
								// isMultiple flag. Its result is routed through the nested
								// callback below.
								ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, accept, th,isMultiple, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
									@Override
									public void onResponse(ApiInvoker.ApiResponse ackResult) {
										// Result code 0 signals success to the ack callback. Any
										// other link status is passed through as the code with a
										// null ack object.
										if(ackResult.status == 200){
											ActionGetActionAckResponse responseObject = (ActionGetActionAckResponse) ApiInvoker.deserialize(ackResult.response, "", ActionGetActionAckResponse.class);
											if(getActionAckResponseCallback!=null){
												getActionAckResponseCallback.onAckReceived(responseObject, 0, ackResult.requestID, responseError1);
											}
										}else{
											if(getActionAckResponseCallback!=null){
												getActionAckResponseCallback.onAckReceived(null, ackResult.status,ackResult.requestID, responseError1);
											}
										}
									}
								});							
							}
						}

						else {
							// For error statuses only the sent callback is used, carrying the HTTP
							// status instead of 0.
							if(callback != null)
								callback.onRequestSent(result.status, result.requestID, responseError);
						}
					} catch (ApiException e) {
						throw e;
					}
				} });
		} catch (ApiException ex) {
		throw ex;
		}
      }
    
    /**
     * Get the action status of a device.
     * 
     * @param tenantId UUID of the tenant
     * @param siteId ID of the site
     * @param meshId ID of the mesh
     * @param deviceId The node id of the CSRMesh remote device
     * @param csrmeshApplicationCode The application identification code (CSRmesh application code)
     * @param meshType Specifies the type of the mesh that is targeted by the message.
     * @param callback Integer callback will be invoked when request is sent to CNC service.
     * @param actionActionStatusResponseCallback ActionActionStatusResponse callback will be invoked when response is received.
     * 
     * @return Integer
     * @throws ApiException
     */
    public int getActionStatus (final String tenantId, final String siteId, final String meshId, final String deviceId, 
    		final String csrmeshApplicationCode, final String meshType, final Integer multiple, final Integer repeats, 
    		final RequestSentCallback callback,final ActionActionStatusResponseCallback actionActionStatusResponseCallback) throws ApiException {

    	// Unlike the other methods this one uses HTTP GET with no body, and it has no
    	// request-object parameter.
    	ApiInvoker apiInvoker = ApiInvoker.getInstance();
    	// create path and map variables
    	String serverUrl = Config.getCNCServerUrl();
        // Path ends in messages/get_action_status; the four IDs are escaped and must be non-null.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/get_action_status".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        
        if(!"null".equals(String.valueOf(meshType)))
	        queryParams.put("mesh_type", String.valueOf(meshType));
	    
	    if(!"null".equals(String.valueOf(multiple)))
	        queryParams.put("multiple", String.valueOf(multiple));
	    
	    if(!"null".equals(String.valueOf(repeats)))
	        queryParams.put("repeats", String.valueOf(repeats));

        
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
         
        // The header map still carries the vnd.csrmesh media type as Accept, even though the
        // separate accept argument below is empty.
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

        try {
        	// An empty accept string is what invokeAPI and the link follow-up receive here. The
        	// header map keeps its own Accept entry.
        	final String accept ="";
        final boolean isCallbackWait = queryParams.get("ack")!=null && queryParams.get("ack").equals("true")? true : false;
        final boolean isAsync = queryParams.get("ack")!=null;
        // With multiple = 5 this is true; with multiple absent it is false. It is only used when
        // following a 202 link.
        final Boolean isMultiple = multiple != null && multiple>1;
        final Map<String, String> th = headerParams;
        
        // GET with a null body. The query parameters alone, plus the path, identify what is asked
        // for.
        return apiInvoker.invokeAPI(serverUrl, path, "GET", queryParams, null, headerParams, accept, new ApiInvoker.ApiResponseCallback(){
				@Override
				public void onResponse(ApiInvoker.ApiResponse result) {
					try {

						ErrorResponse responseError = null;
						if(result.errResponse!=null){
							responseError = (ErrorResponse) ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
						}
						if(result.status == 200 || result.status == 202){
							if(isAsync&&!isCallbackWait){
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
							}
							else if(result.status == 200){
								// A 200 body is decoded as ActionActionStatusResponse and passed
								// on with code 0.
								ActionActionStatusResponse responseObject = (ActionActionStatusResponse) ApiInvoker.deserialize(result.response, "", ActionActionStatusResponse.class);
								if(actionActionStatusResponseCallback!=null){
									actionActionStatusResponseCallback.onAckReceived(responseObject, 0,result.requestID, responseError);
								}
							}
							else if(result.status == 202){
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
								// The 202 body is expected to be a ResponseLink that points to
								// where the status result can be fetched.
								ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
								
								final ErrorResponse responseError1 = responseError;
								// Passes the empty string directly rather than the accept
								// variable. Both hold "", so the follow-up matches the first
								// request.
								ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, "", th,isMultiple, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
									@Override
									public void onResponse(ApiInvoker.ApiResponse ackResult) {
										if(ackResult.status == 200){
											// A 200 from the link is decoded as the status
											// response. Other statuses give a null object and that
											// status code.
											ActionActionStatusResponse responseObject = (ActionActionStatusResponse) ApiInvoker.deserialize(ackResult.response, "", ActionActionStatusResponse.class);
											if(actionActionStatusResponseCallback!=null){
												actionActionStatusResponseCallback.onAckReceived(responseObject, 0, ackResult.requestID, responseError1);
											}
										}else{
											if(actionActionStatusResponseCallback!=null){
												actionActionStatusResponseCallback.onAckReceived(null, ackResult.status,ackResult.requestID, responseError1);
											}
										}
									}
								});							
							}
						}

						else {
							// Any status other than 200 or 202 is reported only through
							// RequestSentCallback.
							if(callback != null)
								callback.onRequestSent(result.status, result.requestID, responseError);
						}
					} catch (ApiException e) {
						throw e;
					}
				} });
		} catch (ApiException ex) {
		throw ex;
		}
      }
    
    /**
     * Set actions on a device.
     * 
     * @param tenantId UUID of the tenant
     * @param siteId ID of the site
     * @param meshId ID of the mesh
     * @param deviceId The node id of the CSRMesh remote device
     * @param csrmeshApplicationCode The application identification code (CSRmesh application code)
     * @param meshType Specifies the type of the mesh that is targeted by the message.
     * @param setActionRequest The request body sent to the device
     * @param callback Integer callback will be invoked when request is sent to CNC service.
     * @param actionSetActionAckResponseCallback ActionSetActionAckResponse callback will be invoked when response is received.
     * 
     * @return Integer
     * @throws ApiException
     */
    public int setAction (final String tenantId, final String siteId, final String meshId, final String deviceId, 
    		final String csrmeshApplicationCode, final String meshType, final Integer multiple, final Integer repeats, 
    		final ActionSetActionRequest setActionRequest, final RequestSentCallback callback, 
    		final ActionSetActionAckResponseCallback actionSetActionAckResponseCallback) throws ApiException {

    	ApiInvoker apiInvoker = ApiInvoker.getInstance();
    	// create path and map variables
    	String serverUrl = Config.getCNCServerUrl();
        // Path ends in messages/set_action; a null ID throws before the request is built.
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/action/messages/set_action".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        
        if(!"null".equals(String.valueOf(meshType)))
	        queryParams.put("mesh_type", String.valueOf(meshType));
	    
	    if(!"null".equals(String.valueOf(multiple)))
	        queryParams.put("multiple", String.valueOf(multiple));
	    
	    if(!"null".equals(String.valueOf(repeats)))
	        queryParams.put("repeats", String.valueOf(repeats));

        
        // Header value comes straight from the argument with no null check, unlike the query
        // parameters.
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);
         
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
       
         

        try {
        	
        // Gives the same media type as the Accept header and is reused when the 202 link is
        // followed.
        final String accept ="{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
        final boolean isCallbackWait = queryParams.get("ack")!=null && queryParams.get("ack").equals("true")? true : false;
        final boolean isAsync = queryParams.get("ack")!=null;
        // Computed once before sending so that the nested callback can capture it as a final
        // value.
        final Boolean isMultiple = multiple != null && multiple>1;
        final Map<String, String> th = headerParams;
        // POSTs setActionRequest as the body. The int returned comes from invokeAPI, and the
        // outcome arrives through the callbacks.
        return apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, setActionRequest, headerParams, accept, new ApiInvoker.ApiResponseCallback(){
				@Override
				public void onResponse(ApiInvoker.ApiResponse result) {
					try {

						ErrorResponse responseError = null;
						if(result.errResponse!=null){
							responseError = (ErrorResponse) ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
						}
						if(result.status == 200 || result.status == 202){
							if(isAsync&&!isCallbackWait){
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
							}
							else if(result.status == 200){
								// An immediate 200 yields an ActionSetActionAckResponse delivered
								// with code 0 and any decoded error.
								ActionSetActionAckResponse responseObject = (ActionSetActionAckResponse) ApiInvoker.deserialize(result.response, "", ActionSetActionAckResponse.class);
								if(actionSetActionAckResponseCallback!=null){
									actionSetActionAckResponseCallback.onAckReceived(responseObject, 0,result.requestID, responseError);
								}
							}
							else if(result.status == 202){
								if(callback != null)
									callback.onRequestSent(0, result.requestID, responseError);
								ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
								// Final copy of the error so that the anonymous link callback can
								// refer to it.
								final ErrorResponse responseError1 = responseError;
								// Follows the link with the same invoker, URL, media type and
								// headers that the POST used.
								ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl, accept, th,isMultiple, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
									@Override
									public void onResponse(ApiInvoker.ApiResponse ackResult) {
										// Code 0 with a decoded ack on 200. Otherwise the ack
										// callback gets null and the link's status.
										if(ackResult.status == 200){
											ActionSetActionAckResponse responseObject = (ActionSetActionAckResponse) ApiInvoker.deserialize(ackResult.response, "", ActionSetActionAckResponse.class);
											if(actionSetActionAckResponseCallback!=null){
												actionSetActionAckResponseCallback.onAckReceived(responseObject, 0, ackResult.requestID, responseError1);
											}
										}else{
											if(actionSetActionAckResponseCallback!=null){
												actionSetActionAckResponseCallback.onAckReceived(null, ackResult.status,ackResult.requestID, responseError1);
											}
										}
									}
								});							
							}
						}

						else {
							// Reports the failing HTTP status, for example 400, with the decoded
							// error body.
							if(callback != null)
								callback.onRequestSent(result.status, result.requestID, responseError);
						}
					} catch (ApiException e) {
						throw e;
					}
				} });
		} catch (ApiException ex) {
		// An ApiException from sending the request reaches the caller unchanged.
		throw ex;
		}
      }
    }
