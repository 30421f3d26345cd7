/*
 * Sends actuator model messages to one mesh device through the REST server at the configured base
 * URL and reports the outcome through caller callbacks. Each public method builds a POST request
 * from the tenant, site, mesh and device ids, optional query values and a fixed vendor media type,
 * then hands it to the shared ApiInvoker with a response callback. That callback reports failed
 * sends and 202 acceptances to the request-sent callback. A 200 reply is decoded at once for the
 * ack callback, while a 202 reply carries a link that ResponseLinkHandler follows to fetch the
 * result. Callers must pass non-null ids; either callback may be null.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Mesh client API to perform actuator model operations.
 */
public class ActuatorModelApi {

	/**
	 * Sends the actuator get_types message to a device.
	 * The request sent callback reports the send status, the ack callback receives the types response.
	 */
	@SneakyThrows
	public int getTypes(String tenant_id, String site_id, String mesh_id, String device_id, String CsrmeshApplicationCode, String mesh_type, Integer multiple, Integer repeats, 
			ActuatorGetTypesRequest actuatorGetTypesRequestData, RequestSentCallback requestSentCallback, ActuatorTypesResponseCallback ackCallback) {
		// Singleton invoker used to escape path segments and send the request; the same instance
		// is later passed to ResponseLinkHandler for the 202 follow-up.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		  // The base URL is read from Config on every call rather than cached here, and the same
		  // value is reused for the follow-up link.
		  String basePath = Config.getCNCServerUrl();

	    // Placeholders are filled with replaceAll, whose first argument is a regex, which is why
	    // the braces are escaped in the patterns below.
	    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/actuator/messages/get_types".replaceAll("\\{format\\}","json");
	       
	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    // This header map is also passed unchanged to ResponseLinkHandler together with the 202
	    // link.
	    Map<String, String> headerParams = new HashMap<String, String>();

	    // create path and map variables
	    path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
	    // Each id goes through toString, so a null id throws NullPointerException before any
	    // request is sent; the value passes through escapeString before it is spliced into the
	    // path.
	    path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
	    path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
	    path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));
	    
	    // query params
	    if (mesh_type != null && !"null".equals(mesh_type.toString()))
	      queryParams.put("mesh_type", mesh_type.toString());
	    // query params
	    if (multiple != null && !"null".equals(multiple.toString()))
	      queryParams.put("multiple", multiple.toString());
	    // query params
	    if (repeats != null && !"null".equals(repeats.toString()))
	      queryParams.put("repeats", repeats.toString());
	    
	    // header params
	    headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);
	    // HTTP header accept
	    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
	    
	    // Stripping "mediaType=" and both braces turns the literal into
	    // application/vnd.csrmesh.vd08r16+json, the same value put in the Accept header; it is the
	    // content type given to invokeAPI and to the follow-up.
	    String contentType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
	    
	    // expectedStatus needs an ack query value equal to "true", while ack only needs one to be
	    // present. This method puts no ack value into queryParams, so both are false and a reply
	    // is routed purely on its status code.
	    boolean expectedStatus = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
	    		
	    boolean ack = (queryParams.get("ack") != null);
	    		
	    // Batch flag for the follow-up fetch: multiple = 3 gives true, while 1, 0, a negative
	    // count or null gives false; the null check also keeps a null Integer from being unboxed.
	    Boolean batchRequest = ((multiple != null && multiple > 1))? true: false;
	    
		try {
			// Returns the int that invokeAPI yields; the reply itself is handled in the anonymous
			// callback, which captures the callbacks, headers, content type and flags built above.
			return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, actuatorGetTypesRequestData, headerParams, contentType, 
			new ApiInvoker.ApiResponseCallback() {
			@Override
			@SneakyThrows
			public void onResponse(ApiInvoker.ApiResponse response) {
				
				// Error response sent by the server, if any
				ErrorResponse errResponse = null;
				// A server error body, when present, is decoded once and passed to whichever
				// callback fires, including the ack callback after a 202 follow-up.
				if (response.errResponse != null){
					errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
				}
				
				// Request Not Sent
				if(response.status != 200 && response.status != 202) {
					// Any status other than 200 or 202 counts as not sent: the raw status, for
					// example 404, goes to the request-sent callback and the ack callback is never
					// called for this request.
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
				}
				// Request Accepted Synchronously
				else if(ack == true && expectedStatus == false)
				{
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(0, response.requestID, errResponse);
				}
				// Request sent, waiting for asynch response
				else if(response.status == 202)
				{					
					// Status 202 means the message was accepted but its result comes later: the
					// request-sent callback gets 0 first, then the body is read as a ResponseLink
					// to follow.
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(0, response.requestID, errResponse);
					try {
						ResponseLink link = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
						// errResponse is assigned twice above, so it is not effectively final and
						// cannot be captured by the inner anonymous class; this final copy can.
						final ErrorResponse error = errResponse;
						 // The follow-up gets the same invoker, base URL, content type, headers
						 // and batch flag plus the original request id; its outcome arrives in the
						 // nested callback below.
						 ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, contentType, headerParams, batchRequest, link, response.requestID, new ApiInvoker.ApiResponseCallback() {
						
							@Override
							@SneakyThrows
							public void onResponse(ApiInvoker.ApiResponse response) {
							
								// Here response is the follow-up reply, shadowing the outer one.
								// Only 200 is decoded; any other status reaches the ack callback
								// as null data with that status, for example (null, 504, id,
								// error), where error still comes from the first reply.
								if(response.status == 200){
									
									ActuatorTypesResponse responseData = (ActuatorTypesResponse)ApiInvoker.deserialize(response.response, "", ActuatorTypesResponse.class);
									if(ackCallback != null)
										ackCallback.onAckReceived(responseData, 0, response.requestID, error);

								}else{
									if(ackCallback != null)
										ackCallback.onAckReceived(null, response.status, response.requestID, error);
								}
							}
	     				});
	     			} catch (ApiException ex) {
						throw ex;
					}

				}else if(response.status == 200){		
					// A 200 reply already holds the result, so it is decoded straight into
					// ActuatorTypesResponse for the ack callback with status 0; the request-sent
					// callback is not called on this path.
					try {
						ActuatorTypesResponse responseData = (ActuatorTypesResponse)ApiInvoker.deserialize(response.response, "", ActuatorTypesResponse.class);
						if(ackCallback != null)
							ackCallback.onAckReceived(responseData, 0, response.requestID, errResponse);
					} catch (ApiException ex) {
						throw ex;
					}
				}
			}
		});
		} catch (ApiException ex) {
			// ApiException extends RuntimeException, so this catch rethrows it unchanged; checked
			// exceptions from the calls above escape through @SneakyThrows without a throws
			// clause.
			throw ex;
		}
	}

	/**
	 * Sends the actuator get_value_ack message to a device.
	 * The request sent callback reports the send status, the ack callback receives the value response.
	 */
	@SneakyThrows
	public int getValueAck(String tenant_id, String site_id, String mesh_id, String device_id, String CsrmeshApplicationCode, String mesh_type, Integer multiple, Integer repeats, 
			ActuatorGetValueAckRequest actuatorGetValueAckRequestData, RequestSentCallback requestSentCallback, ActuatorValueAckResponseCallback ackCallback) {
		// Same flow as getTypes; only the endpoint, the request body type and the decoded response
		// type, ActuatorValueAckResponse, differ.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		  String basePath = Config.getCNCServerUrl();

	    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/actuator/messages/get_value_ack".replaceAll("\\{format\\}","json");
	       
	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();

	    // create path and map variables
	    path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
	    path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
	    path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
	    path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));
	    
	    // query params
	    if (mesh_type != null && !"null".equals(mesh_type.toString()))
	      queryParams.put("mesh_type", mesh_type.toString());
	    // query params
	    if (multiple != null && !"null".equals(multiple.toString()))
	      queryParams.put("multiple", multiple.toString());
	    // query params
	    if (repeats != null && !"null".equals(repeats.toString()))
	      queryParams.put("repeats", repeats.toString());
	    
	    // header params
	    headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);
	    // HTTP header accept
	    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
	    
	    String contentType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
	    
	    // As in getTypes, no ack value is put into queryParams here, so both flags stay false and
	    // routing depends on the status alone.
	    boolean expectedStatus = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
	    boolean ack = (queryParams.get("ack") != null);
	    
	    Boolean batchRequest = ((multiple != null && multiple > 1))? true: false;
	    
		try {
			return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, actuatorGetValueAckRequestData, headerParams, contentType, 
			new ApiInvoker.ApiResponseCallback() {
			@Override
			@SneakyThrows
			public void onResponse(ApiInvoker.ApiResponse response) {
				
				// Error response sent by the server, if any
				ErrorResponse errResponse = null;
				if (response.errResponse != null){
					errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
				}
				
				// Request Not Sent
				if(response.status != 200 && response.status != 202) {
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
				}
				// Request Accepted Synchronously
				else if(ack == true && expectedStatus == false)
				{
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(0, response.requestID, errResponse);
				}
				// Request sent, waiting for asynch response
				else if(response.status == 202)
				{					
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(0, response.requestID, errResponse);
					try {
						ResponseLink link = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
						final ErrorResponse error = errResponse;
						 // The nested callback decodes a 200 follow-up as
						 // ActuatorValueAckResponse; any other status reaches the ack callback
						 // with null data and that status.
						 ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, contentType, headerParams, batchRequest, link, response.requestID, new ApiInvoker.ApiResponseCallback() {
						
							@Override
							@SneakyThrows
							public void onResponse(ApiInvoker.ApiResponse response) {
							
								if(response.status == 200){
								
									ActuatorValueAckResponse responseData = (ActuatorValueAckResponse)ApiInvoker.deserialize(response.response, "", ActuatorValueAckResponse.class);
									if(ackCallback != null)
										ackCallback.onAckReceived(responseData, 0, response.requestID, error);

								}else{
									if(ackCallback != null)
										ackCallback.onAckReceived(null, response.status, response.requestID, error);
								}
							}
	     				});
	     			} catch (ApiException ex) {
						throw ex;
					}

				}else if(response.status == 200){		
					try {
						// A direct 200 is reported to the ack callback with status 0 and the
						// decoded value, without a request-sent notice.
						ActuatorValueAckResponse responseData = (ActuatorValueAckResponse)ApiInvoker.deserialize(response.response, "", ActuatorValueAckResponse.class);
						if(ackCallback != null)
							ackCallback.onAckReceived(responseData, 0, response.requestID, errResponse);
					} catch (ApiException ex) {
						throw ex;
					}
				}
			}
		});
		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Sends the actuator set_value message to a device.
	 * The request sent callback reports the send status, the ack callback receives the value response.
	 */
	@SneakyThrows
	public int setValue(String tenant_id, String site_id, String mesh_id, String device_id, String CsrmeshApplicationCode, String mesh_type, Integer multiple, Integer repeats, Boolean ack, 
			ActuatorSetValueRequest actuatorSetValueRequestData, RequestSentCallback requestSentCallback, ActuatorValueAckResponseCallback ackCallback) {
		// Unlike the two getters, this method takes an optional ack flag that is sent as a query
		// value and changes how a successful reply is routed.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		  String basePath = Config.getCNCServerUrl();

	    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/actuator/messages/set_value".replaceAll("\\{format\\}","json");
	       
	    // query params
	    Map<String, String> queryParams = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();

	    // create path and map variables
	    path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenant_id.toString()));
	    path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(site_id.toString()));
	    path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(mesh_id.toString()));
	    path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(device_id.toString()));
	    
	    // query params
	    if (mesh_type != null && !"null".equals(mesh_type.toString()))
	      queryParams.put("mesh_type", mesh_type.toString());
	    // query params
	    if (multiple != null && !"null".equals(multiple.toString()))
	      queryParams.put("multiple", multiple.toString());
	    // query params
	    if (repeats != null && !"null".equals(repeats.toString()))
	      queryParams.put("repeats", repeats.toString());
	    // query params
	    if (ack != null && !"null".equals(ack.toString()))
	      queryParams.put("ack", ack.toString());
	    
	    // header params
	    headerParams.put("CsrmeshApplicationCode", CsrmeshApplicationCode);
	    // HTTP header accept
	    headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));
	    
	    // Same media type as the Accept header, used for the request body and the follow-up fetch.
	    String contentType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
	    
	    // Three cases: ack true makes both flags true, so a 200 or 202 goes on to the ack
	    // callback; ack false makes acknowledgement true and expectedStatus false, so the
	    // synchronous branch below handles success; ack null leaves both false and routing uses
	    // the status alone.
	    boolean expectedStatus = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
	    // Named acknowledgement because a local variable cannot reuse the name of the ack
	    // parameter.
	    boolean acknowledgement = (queryParams.get("ack") != null);
	    
	    // Same rule as in the getters: only a multiple above 1 marks the follow-up as a batch.
	    Boolean batchRequest = ((multiple != null && multiple > 1))? true: false;
	    
		try {
			return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, actuatorSetValueRequestData, headerParams, contentType, 
			new ApiInvoker.ApiResponseCallback() {
			@Override
			@SneakyThrows
			public void onResponse(ApiInvoker.ApiResponse response) {
				
				// Error response sent by the server, if any
				ErrorResponse errResponse = null;
				if (response.errResponse != null){
					errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
				}
				
				// Request Not Sent
				if(response.status != 200 && response.status != 202) {
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
				}
				// Request Accepted Synchronously
				else if(acknowledgement == true && expectedStatus == false)
				{
					// With ack false, both 200 and 202 land here, so no link is followed and the
					// ack callback is not called; the request-sent callback gets 0, and other
					// statuses were already handled above.
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(0, response.requestID, errResponse);
				}
				// Request sent, waiting for asynch response
				else if(response.status == 202)
				{					
					if(requestSentCallback != null)
						requestSentCallback.onRequestSent(0, response.requestID, errResponse);
					try {
						 ResponseLink link = (ResponseLink)ApiInvoker.deserialize(response.response, "", ResponseLink.class);
						 final ErrorResponse error = errResponse;
						 // Reached for ack true or null; the 202 link is followed as in the
						 // getters, and the outcome reaches the ack callback with the first
						 // reply's error body.
						 ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, contentType, headerParams, batchRequest, link, response.requestID, new ApiInvoker.ApiResponseCallback() {
						
							@Override
							@SneakyThrows
							public void onResponse(ApiInvoker.ApiResponse response) {
							
								// Only a 200 follow-up is decoded; other statuses are passed on
								// with null data.
								if(response.status == 200){
								
									ActuatorValueAckResponse responseData = (ActuatorValueAckResponse)ApiInvoker.deserialize(response.response, "", ActuatorValueAckResponse.class);
									if(ackCallback != null)
										ackCallback.onAckReceived(responseData, 0, response.requestID, error);
								
								}else{
									if(ackCallback != null)
										ackCallback.onAckReceived(null, response.status, response.requestID, error);
								}
							}
    					});
					} catch (ApiException ex) {
						throw ex;
					}

				}else if(response.status == 200){		
					try {
						// A direct 200 with ack true or null is decoded into
						// ActuatorValueAckResponse and reported with status 0.
						ActuatorValueAckResponse responseData = (ActuatorValueAckResponse)ApiInvoker.deserialize(response.response, "", ActuatorValueAckResponse.class);
						if(ackCallback != null)
							ackCallback.onAckReceived(responseData, 0, response.requestID, errResponse);
					} catch (ApiException ex) {
						throw ex;
					}
				}
			}
		});
		} catch (ApiException ex) {
			throw ex;
		}
	}

}
