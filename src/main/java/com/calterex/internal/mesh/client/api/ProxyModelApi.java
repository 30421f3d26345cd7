/*
 * Sends commands for a mesh device's beacon_proxy model to the server address from Config, as REST
 * calls through the shared ApiInvoker singleton. Each of the four methods builds a path with
 * tenant, site, mesh and device ids, adds optional query parameters and two headers, and passes an
 * anonymous response callback to invokeAPI. Failures go to the RequestSentCallback. In add,
 * getDevices and getStatus, a 200 is parsed at once and given to the typed ack callback. A 202 is
 * a link that ResponseLinkHandler follows, with the final result sent to that ack callback later.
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

/**
 * Holds no state: every method gets the ApiInvoker singleton and the server URL again on each
 * call, so a changed Config URL applies from the next call on.
 */
public class ProxyModelApi {
	
	/**
	 * Posts addData to the add message of the device's beacon proxy model and returns the value
	 * invokeAPI returns. The outcome arrives later: requestCallback gets the send result, and ack
	 * gets the parsed command status either straight from a 200 or after a 202 link is followed.
	 */
	public int add(String tenant_id, String site_id, String mesh_id, final String device_id, String appCode, String meshType, 
			Integer timeout, Integer repeats, BeaconProxyAddRequest addData, final RequestSentCallback requestCallback, final BeaconProxyCommandStatusDevicesResponseCallback ack) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The base URL is read on every call and is reused below when the 202 link is followed, so
        // both requests go to the same server.
        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/add".replaceAll("\\{format\\}","json");
        // Each id is escaped and then placed into its own token; a null id fails here with a
        // NullPointerException, so all four ids must be non-null.
        path = path.replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // String.valueOf turns a null into the text "null", so a null parameter is left out of the
        // query; a meshType whose text is exactly "null" is left out too.
        if (!"null".equals(String.valueOf(meshType))) {
            queryParams.put("mesh_type", meshType.toString());
        }
        // The timeout value is sent under the query name multiple; it also sets isMultipleRequests
        // below.
        if (!"null".equals(String.valueOf(timeout))) {
            queryParams.put("multiple", timeout.toString());
        }
        if (!"null".equals(String.valueOf(repeats))) {
            queryParams.put("repeats", repeats.toString());
        }

        // The application code header is always put, even when appCode is null, so the map may
        // hold a null value for it.
        headerParams.put("CsrmeshApplicationCode", appCode);
        // The strip calls take off the braces and the mediaType= prefix, so for example
        // "{mediaType=application/vnd.csrmesh.vd08r09+json}" becomes
        // "application/vnd.csrmesh.vd08r09+json".
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r09+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));

        // Same media type as the Accept header, given to invokeAPI and again to
        // ResponseLinkHandler so the follow-up request asks for the same format.
        String accept ="{mediaType=application/vnd.csrmesh.vd08r09+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}","");
   
        boolean ack1 = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
        boolean ack2 = queryParams.get("ack") != null;
        // True only for a timeout above 1: a timeout of 3 gives true, while 1, 0 or null give
        // false. It is handed to ResponseLinkHandler along with the link.
        final Boolean isMultipleRequests = (timeout != null && timeout > 1) ? true : false ;
        
        // invokeAPI is given the method, the query and header maps, the body and the accept type;
        // its return value is passed straight back to the caller, and the callback below handles
        // the server's answer.
        return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, addData, headerParams,
                accept, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse result) {
                // Any error body is parsed first so the same ErrorResponse, or null, goes with
                // every callback for this response.
                ErrorResponse error = null;
                if (result.errResponse != null )
                    error = (ErrorResponse)ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
                // Only 200 and 202 count as accepted; any other status goes to the final else
                // branch, which reports that status to requestCallback.
                if (result.status == 200 || result.status ==  202) {
                	if (ack2 && !ack1) {
                        if (requestCallback != null) {
                            requestCallback.onRequestSent(0, result.requestID, error);
                        }
                	} else if (result.status ==  202) {
                        // On 202 the sender is told at once, with code 0, that the request was
                        // accepted, before the link in the body is followed.
                        if (requestCallback != null) {
                            requestCallback.onRequestSent(0, result.requestID, error);
                        }
                        try {
							// The 202 body is parsed as a ResponseLink, which tells
							// ResponseLinkHandler where to fetch the final result.
							ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
							// Copied into a final local so the inner anonymous callback can still
							// pass the first response's error to ack.
							final ErrorResponse error2 = error;
		                    // ResponseLinkHandler gets the same invoker, base URL, accept type and
		                    // headers, so the follow-up carries the application code; its callback
		                    // runs when the linked result comes back.
		                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, accept, headerParams, isMultipleRequests, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
								
								@Override
								public void onResponse(ApiInvoker.ApiResponse result) {
								   	 // In the follow-up, only a 200 gives a parsed result; the ack
								   	 // is called with status 0 and the result, but nothing is sent
								   	 // if ack is null.
								   	 if (result.status == 200) {
									        try {
											BeaconProxyCommandStatusDevicesResponse res = (BeaconProxyCommandStatusDevicesResponse)ApiInvoker.deserialize(result.response, "", BeaconProxyCommandStatusDevicesResponse.class);
									            if(ack != null)
									    			ack.onAckReceived(res, 0, result.requestID, error2);		
											} catch (ApiException e) {
												throw e;
											}
								   	 }
								   	 else {
								    	// Any other follow-up status is passed to ack with a null
								    	// result, so ack must handle a null response with a
								    	// non-zero status.
								    	if (ack != null) {
									    	ack.onAckReceived(null, result.status, result.requestID, error2);				    		
								    	}			   		 
								   	 }
									
								}
							});
							return;
						} catch (ApiException e) {
							throw e;
						}						
                	} else if (result.status ==  200) {
						// A direct 200 skips requestCallback: the parsed status goes straight to
						// ack with code 0 as the only notice.
						try {
							BeaconProxyCommandStatusDevicesResponse res = (BeaconProxyCommandStatusDevicesResponse)ApiInvoker.deserialize(result.response, "", BeaconProxyCommandStatusDevicesResponse.class);
					            if(ack != null)
					    			ack.onAckReceived(res, 0, result.requestID, error);		
						    } catch (ApiException e) {
							throw e;
						}							
                	} 
               }
                else {       
                    // A rejected request gets the HTTP status itself, for example 404, with the
                    // parsed error if there was a body, and ack is never called.
                    if (requestCallback != null) {
                        requestCallback.onRequestSent(result.status, result.requestID, error);
                    }
                }	
            }
        }
        );
    }
	
	/**
	 * Asks the device for its beacon proxy device list with a GET and no body, and returns what
	 * invokeAPI returns. The response flow matches add, but ack receives a
	 * BeaconProxyDevicesResponse.
	 */
	public int getDevices(String tenant_id, String site_id, String mesh_id, final String device_id, String appCode, String meshType, 
			Integer timeout, Integer repeats, final RequestSentCallback requestCallback, final BeaconProxyDevicesResponseCallback ack) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/get_devices".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        if (!"null".equals(String.valueOf(meshType))) {
            queryParams.put("mesh_type", meshType.toString());
        }
        if (!"null".equals(String.valueOf(timeout))) {
            queryParams.put("multiple", timeout.toString());
        }
        if (!"null".equals(String.valueOf(repeats))) {
            queryParams.put("repeats", repeats.toString());
        }

        // The Accept header is still set here, though an empty accept type is given to invokeAPI
        // and to the link handler.
        headerParams.put("CsrmeshApplicationCode", appCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r09+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));

        boolean ack1 = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
        boolean ack2 = queryParams.get("ack") != null;
        // Same rule as in add: only a timeout above 1 makes the linked result count as multiple
        // requests.
        final Boolean isMultipleRequests = (timeout != null && timeout > 1) ? true : false ;
        
        // GET with a null body; the empty string takes the place of the accept type that add
        // passes.
        return apiInvoker.invokeAPI(basePath, path, "GET", queryParams, null, headerParams,
                "", new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse result) {
                ErrorResponse error = null;
                if (result.errResponse != null )
                    error = (ErrorResponse)ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
                if (result.status == 200 || result.status ==  202)	{
                	if (ack2 && !ack1) {
                        if (requestCallback != null) {
                            requestCallback.onRequestSent(0, result.requestID, error);
                        }
                	} else if (result.status ==  202) {
                        if (requestCallback != null) {
                            requestCallback.onRequestSent(0, result.requestID, error);
                        }
                        try {
							ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
							final ErrorResponse error2 = error;
		                    // The follow-up is made with an empty accept type too, and
		                    // headerParams still carries the application code and Accept header.
		                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, "", headerParams, isMultipleRequests, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
								
								@Override
								public void onResponse(ApiInvoker.ApiResponse result) {
								   	 if (result.status == 200) {
									        try {
											// A 200 from the linked request is parsed as the
											// device list and given to ack with status 0.
											BeaconProxyDevicesResponse res = (BeaconProxyDevicesResponse)ApiInvoker.deserialize(result.response, "", BeaconProxyDevicesResponse.class);
									            if(ack != null)
									    			ack.onAckReceived(res, 0, result.requestID, error2);		
											} catch (ApiException e) {
												throw e;
											}
								   	 }
								   	 else {
								    	if (ack != null) {
									    	ack.onAckReceived(null, result.status, result.requestID, error2);				    		
								    	}			   		 
								   	 }
									
								}
							});
							return;
						} catch (ApiException e) {
							throw e;
						}						
                	} else if (result.status ==  200) {
						try {
							// A direct 200 carries the device list in its own body, so no link is
							// followed and requestCallback is not called.
							BeaconProxyDevicesResponse res = (BeaconProxyDevicesResponse)ApiInvoker.deserialize(result.response, "", BeaconProxyDevicesResponse.class);
					            if(ack != null)
					    			ack.onAckReceived(res, 0, result.requestID, error);		
						    } catch (ApiException e) {
							throw e;
						}							
                	} 
                }
                else {       
                    if (requestCallback != null) {
                        requestCallback.onRequestSent(result.status, result.requestID, error);
                    }
                }
            }
        }
        );
    }
	
	/**
	 * Asks for the beacon proxy status with a GET and no body, and returns what invokeAPI returns.
	 * The flow is the same as in getDevices, but ack receives a BeaconProxyProxyStatusResponse.
	 */
	public int getStatus(String tenant_id, String site_id, String mesh_id, final String device_id, String appCode, String meshType, 
			Integer timeout, Integer repeats, final RequestSentCallback requestCallback, final BeaconProxyProxyStatusResponseCallback ack) {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/get_status".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        if (!"null".equals(String.valueOf(meshType))) {
            queryParams.put("mesh_type", meshType.toString());
        }
        if (!"null".equals(String.valueOf(timeout))) {
            queryParams.put("multiple", timeout.toString());
        }
        if (!"null".equals(String.valueOf(repeats))) {
            queryParams.put("repeats", repeats.toString());
        }

        headerParams.put("CsrmeshApplicationCode", appCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r09+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));

        boolean ack1 = (queryParams.get("ack") != null && queryParams.get("ack").equals("true"));
        boolean ack2 = queryParams.get("ack") != null;
        // A timeout of 2 or more marks the linked status result as multiple requests; null or 1
        // does not.
        final Boolean isMultipleRequests = (timeout != null && timeout > 1) ? true : false ;
        
        return apiInvoker.invokeAPI(basePath, path, "GET", queryParams, null, headerParams,
                "", new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse result) {
                ErrorResponse error = null;
                if (result.errResponse != null )
                    error = (ErrorResponse)ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
                if (result.status == 200 || result.status ==  202) {
                	if (ack2 && !ack1) {
                        if (requestCallback != null) {
                            requestCallback.onRequestSent(0, result.requestID, error);
                        }
                	} else if (result.status ==  202) {
                        if (requestCallback != null) {
                            requestCallback.onRequestSent(0, result.requestID, error);
                        }
                        try {
							ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(result.response, "", ResponseLink.class);
							final ErrorResponse error2 = error;
		                    // The empty accept type and the shared headers are used again when the
		                    // 202 link is followed.
		                    ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, basePath, "", headerParams, isMultipleRequests, responseLink, result.requestID, new ApiInvoker.ApiResponseCallback() {
								
								@Override
								public void onResponse(ApiInvoker.ApiResponse result) {
							  	 if (result.status == 200) {
								        try {
										// A 200 from the linked request is parsed as the proxy
										// status and given to ack with code 0.
										BeaconProxyProxyStatusResponse res = (BeaconProxyProxyStatusResponse)ApiInvoker.deserialize(result.response, "", BeaconProxyProxyStatusResponse.class);
								            if(ack != null)
								    			ack.onAckReceived(res, 0, result.requestID, error2);		
										} catch (ApiException e) {
											throw e;
										}
							  	 }
							  	 else {
							    	if (ack != null) {
								    	ack.onAckReceived(null, result.status, result.requestID, error2);				    		
							    	}			   		 
							  	 }
									
								}
							});
							return;
						} catch (ApiException e) {
							throw e;
						}						
                	} else if (result.status ==  200) {
						try {
							// The status is parsed straight from a 200 body and given to ack with
							// the error parsed from this response, if any.
							BeaconProxyProxyStatusResponse res = (BeaconProxyProxyStatusResponse)ApiInvoker.deserialize(result.response, "", BeaconProxyProxyStatusResponse.class);
					            if(ack != null)
					    			ack.onAckReceived(res, 0, result.requestID, error);		
						    } catch (ApiException e) {
							throw e;
						}							
                	} 
               }
                else {       
                    if (requestCallback != null) {
                        requestCallback.onRequestSent(result.status, result.requestID, error);
                    }
                }
            }
        }
        );
    }
	
	/**
	 * Posts removeData to the remove message and returns what invokeAPI returns. It takes no
	 * timeout and no ack callback, so only requestCallback hears back, and a 202 link is never
	 * followed.
	 */
	public int remove(String tenant_id, String site_id, String mesh_id, final String device_id, String appCode, String meshType, Integer repeats, BeaconProxyRemoveRequest removeData, final RequestSentCallback requestCallback) throws ApiException {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String basePath = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/beacon_proxy/messages/remove".replaceAll("\\{format\\}","json");
        path = path.replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenant_id.toString()));
        path = path.replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(site_id.toString()));
        path = path.replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(mesh_id.toString()));
        path = path.replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(device_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Only mesh_type and repeats can go in the query here; with no timeout there is no
        // multiple parameter.
        if (!"null".equals(String.valueOf(meshType))) {
            queryParams.put("mesh_type", meshType.toString());
        }
        if (!"null".equals(String.valueOf(repeats))) {
            queryParams.put("repeats", repeats.toString());
        }

        headerParams.put("CsrmeshApplicationCode", appCode);
        headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd08r09+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}",""));

        String accept ="{mediaType=application/vnd.csrmesh.vd08r09+json}".replaceAll("mediaType=","").replaceAll("\\{","").replaceAll("\\}","");
   
        // The accept type is passed here as in add, so the server is asked for the same media
        // type.
        return apiInvoker.invokeAPI(basePath, path, "POST", queryParams, removeData, headerParams,
                accept, new ApiInvoker.ApiResponseCallback() {
            @Override
            public void onResponse(ApiInvoker.ApiResponse result) {
                ErrorResponse error = null;
                if (result.errResponse != null )
                    error = (ErrorResponse)ApiInvoker.deserialize(result.errResponse, "ErrorResponse", ErrorResponse.class);
                // 200 and 202 are both reported as code 0 with no result body; any other status is
                // passed on as it is.
                if (result.status == 200 || result.status ==  202)	{
                    if (requestCallback != null) {
                        requestCallback.onRequestSent(0, result.requestID, error);
                    }
                }
                else {       
                    if (requestCallback != null) {
                        requestCallback.onRequestSent(result.status, result.requestID, error);
                    }
                }
            }
        }
        );
    }
	
}
