package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.TrackerFindRequest;
import com.calterex.internal.mesh.client.api.model.TrackerFoundResponse;
import com.calterex.internal.mesh.client.api.model.TrackerFoundResponseCallback;
import com.calterex.internal.mesh.client.api.model.TrackerSetProximityConfigRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends Tracker model requests to the CNC server. clearCache and setProximityConfig only report
 * whether the request went out. find also delivers a TrackerFoundResponse through ackCallback.
 */
public class TrackerModelApi {
	
	/**
	   * This API sends a clear cache request for the Tracker model.
	   * @param tenantId TenantId (required)
	   * @param siteId SiteId (required)
	   * @param meshId MeshId (required)
	   * @param deviceId DeviceId (required)
	   * @param applicationCode Application Code (required)
	   * @param meshType Mesh Type (optional)
	   * @param repeats Repeats (optional)
	   * @param callback - Request Sent callback. This needs to be implemented for getting to know whether the Request has been sent or Failed
	   * @return Response Id - When the Request is successfully sent or Error code.
	   */
	  public int clearCache (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer repeats, final RequestSentCallback callback) throws ApiException {
	    // There is no ackCallback here. callback hears 0 for 200 or 202, otherwise the HTTP
	    // status.
	    ApiInvoker apiInvoker = ApiInvoker.getInstance();

	    // create path and map variables
	    String cncURL = Config.getCNCServerUrl();	    
	    // tenantId, siteId, meshId and deviceId must be non-null, because toString() throws
	    // NullPointerException on a null id.
	    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tracker/messages/clear_cache".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

	    Map<String, String> map = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    
	    // Omitted when null or the literal text "null". repeats is dropped only when null.
	    if(meshType != null && !"null".equals(meshType.toString())) {
	    	map.put("mesh_type", meshType.toString());
	    }
	    
	    if(repeats != null && !"null".equals(repeats.toString())) {
	    	map.put("repeats", repeats.toString());
	    }
	    
	    headerParams.put("CsrmeshApplicationCode", applicationCode);
	    // Stripping "mediaType=" and the braces gives "application/vnd.csrmesh.vd08r16+json".
	    String acceptTmp = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
	    headerParams.put("Accept",acceptTmp);
	  
	    int responseId = -1;
	    
	    final Map<String, String> finalHeader = headerParams;
	    try {
	        // GET with no body and an empty content type. The returned id comes from invokeAPI,
	        // and the outcome arrives through onResponse.
	        responseId = apiInvoker.invokeAPI(cncURL,path, "GET", map, null ,finalHeader, "", new ApiInvoker.ApiResponseCallback() {
	            public void onResponse(ApiInvoker.ApiResponse response) {
	                ErrorResponse errResponse = null;
	                if(response.errResponse != null) {
	                  errResponse = (com.calterex.internal.mesh.client.api.model.ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
	                }
	                

	                // Any status other than 200 or 202 is passed to callback unchanged.
	                if(response.status != 200 && response.status != 202) {
	                  if(callback!=null)
	                    callback.onRequestSent(response.status, response.requestID, errResponse);
	                  return;
	                }else if(response.status == 202 || response.status == 200) {
	                  // Both 200 and 202 count as sent (0). A 202 body is never followed here, so
	                  // nothing further is delivered.
	                  if(callback!=null)
	                    callback.onRequestSent(0, response.requestID, errResponse);
	                }
	            }
	        });
	    }catch(ApiException ex) {
	      throw ex;
	    }
	    
	    return responseId;
	 }
	  
	  
	  /**
	   * This API sends a find request for the Tracker model.
	   * @param tenantId TenantId (required)
	   * @param siteId SiteId (required)
	   * @param meshId MeshId (required)
	   * @param deviceId DeviceId (required)
	   * @param applicationCode Application Code (required)
	   * @param meshType Mesh Type (optional)
	   * @param multiple Multiple (optional)
	   * @param repeats Repeats (optional)
	   * @param data request body
	   * @param callback - Request Sent callback. This needs to be implemented for getting to know whether the Request has been sent or Failed
	   * @param ackCallback - Ack or Confirmation callback. This needs to be implemented for getting ACK Message.
	   * @return Request Id - When the Request is successfully sent or Error code.
	   */
	  public int find (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, TrackerFindRequest data, final RequestSentCallback callback, final TrackerFoundResponseCallback ackCallback) {
	    // The four ids must be non-null. data is the POST body.
	    final ApiInvoker apiInvoker = ApiInvoker.getInstance();

	    // create path and map variables
	    String cncURL = Config.getCNCServerUrl();
	    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tracker/messages/find".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

	    Map<String, String> map = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    
	    if(meshType != null && !"null".equals(meshType.toString())) {
	    	map.put("mesh_type", meshType.toString());
	    }
	    
	    if(multiple != null && !"null".equals(multiple.toString())) {
	    	map.put("multiple", multiple.toString());
	    }
	    
	    if(repeats != null && !"null".equals(repeats.toString())) {
	    	map.put("repeats", repeats.toString());
	    }
	    
	    headerParams.put("CsrmeshApplicationCode", applicationCode);
	    
	    String acceptTmp = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
	    headerParams.put("Accept",acceptTmp);
	    // Same media type as the Accept header. It is used as the POST content type and again for
	    // the linked fetch.
	    final String accept = acceptTmp;
	    
	    final boolean ack_enabled = (map.get("ack") != null && map.get("ack").equals("true"));
	    final boolean ack_requested = (map.get("ack") != null);
	  
	    int responseId = -1;

	    // For example, multiple = 2 gives true, while null or 1 give false. This flag is only
	    // handed to the link handler on a 202.
	    final Boolean isMulti = multiple != null && multiple > 1;

	    // Final alias so the anonymous callbacks can capture the headers.
	    final Map<String, String> finalHeader = headerParams;

	    try {
			responseId = apiInvoker.invokeAPI(cncURL,path, "POST", map, data ,finalHeader, accept, new ApiInvoker.ApiResponseCallback() {
			    public void onResponse(ApiInvoker.ApiResponse response) {
			        // A parsed error body, if any, accompanies whichever callback fires.
			        ErrorResponse errResponse = null;
			        if(response.errResponse != null) {
			          errResponse = (com.calterex.internal.mesh.client.api.model.ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
			        }

				    if((response.status == 200 || response.status == 202) && ack_requested && !ack_enabled) {
				      if(callback!=null)
				        callback.onRequestSent(0, response.requestID, errResponse);
				      return;
				    }

			        // Failures end here with the HTTP status, and ackCallback is never called.
			        if(response.status != 200 && response.status != 202) {
			          if(callback!=null)
			              callback.onRequestSent(response.status, response.requestID, errResponse);
			        	return;
			        }else if(response.status == 202) {
				        // 202: reported as sent (0). The body is a ResponseLink followed to obtain
				        // the TrackerFoundResponse.
				        if(callback!=null)
				            callback.onRequestSent(0, response.requestID, errResponse);
			            
			            // errResponse is reassigned above, so this final copy is what the link
			            // callback can capture.
			            final ErrorResponse linkErrorResponse = errResponse;

			            ResponseLink responseLink;
			            final ResponseLinkHandler linkHandler = ResponseLinkHandler.getInstance();
			            
			            try {
				            responseLink = (com.calterex.internal.mesh.client.api.model.ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

				            linkHandler.responseWithApiClient(apiInvoker, cncURL,  accept, finalHeader, isMulti, responseLink, response.requestID,
                                    new ApiInvoker.ApiResponseCallback() {
                                            public void onResponse(ApiInvoker.ApiResponse response) {
                                                // Only a 200 from the link is parsed. Any other
                                                // status reaches ackCallback with a null response
                                                // and that status.
                                                if(response.status == 200) {
                                                    TrackerFoundResponse resp;
                                                    try {
                                                    resp = (com.calterex.internal.mesh.client.api.model.TrackerFoundResponse) ApiInvoker.deserialize(response.response, "", TrackerFoundResponse.class);
                                                    if(ackCallback!=null)
                                                    	ackCallback.onAckReceived(resp, 0, response.requestID, linkErrorResponse);
			            	        	}catch(ApiException ex) {
			            	        		throw ex;
			            	        	}
                                                }else {
                                                    if(ackCallback!=null)
                                                    	ackCallback.onAckReceived(null, response.status, response.requestID, linkErrorResponse);
                                                }
                                            }
                            });
				        }catch(ApiException ex) {
	        		        throw ex;
	        	        }

			        } else if(response.status == 200) {
			        	// A direct 200 carries the TrackerFoundResponse itself, so it goes only to
			        	// ackCallback with status 0. callback is not called.
			        	TrackerFoundResponse resp;
			        	try {
				        resp = (com.calterex.internal.mesh.client.api.model.TrackerFoundResponse) ApiInvoker.deserialize(response.response, "", TrackerFoundResponse.class);
				        if(ackCallback!=null)
			            	ackCallback.onAckReceived(resp, 0, response.requestID, errResponse);
			        	} catch (ApiException ex) {
			        		throw ex;
			        	}
                    }
			    }
		  });
		} catch (ApiException ex) {
			throw ex;
	  	}

	    return responseId;
	 }
	  
	  /**
	   * This API sends a set proximity config API for Tracker.
	   * @param tenantId TenantId (required)
	   * @param siteId SiteId (required)
	   * @param meshId MeshId (required)
	   * @param deviceId DeviceId (required)
	   * @param applicationCode Application Code (required)
	   * @param meshType Mesh Type (optional)
	   * @param repeats Repeats (optional)
	   * @param data request body
	   * @param callback - Request Sent callback. This needs to be implemented for getting to know whether the Request has been sent or Failed
	   * @return Response Id - When the Request is successfully sent or Error code.
	   */
	  public int setProximityConfig (String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer repeats, TrackerSetProximityConfigRequest data, final RequestSentCallback callback) throws ApiException {
	    // The ids must be non-null. data is posted as the body. Only callback is reported to.
	    ApiInvoker apiInvoker = ApiInvoker.getInstance();

	    // create path and map variables
	    String cncURL = Config.getCNCServerUrl();	    
	    String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/tracker/messages/set_proximity_config".replaceAll("\\{" + "format" + "\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

	    Map<String, String> map = new HashMap<String, String>();
	    Map<String, String> headerParams = new HashMap<String, String>();
	    
	    if(meshType != null && !"null".equals(meshType.toString())) {
	    	map.put("mesh_type", meshType.toString());
	    }
	    
	    if(repeats != null && !"null".equals(repeats.toString())) {
	    	map.put("repeats", repeats.toString());
	    }
	    
	    headerParams.put("CsrmeshApplicationCode", applicationCode);
	    
	    String acceptTmp = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");
	    headerParams.put("Accept",acceptTmp);
	    // Used as the POST content type, matching the Accept header.
	    final String accept = acceptTmp;
	    
	    int responseId = -1;
	    final Map<String, String> finalHeader = headerParams;

	    try {
	        // POST with data and the JSON media type as content type.
	        responseId = apiInvoker.invokeAPI(cncURL,path, "POST", map, data ,finalHeader, accept, new ApiInvoker.ApiResponseCallback() {
	            public void onResponse(ApiInvoker.ApiResponse response) {
	                ErrorResponse errResponse = null;
	                if(response.errResponse != null) {
	                  errResponse = (com.calterex.internal.mesh.client.api.model.ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
	                }

	                // Statuses other than 200 or 202 are passed to callback as they are.
	                if(response.status != 200 && response.status != 202) {
	                  if(callback!=null)
	                    callback.onRequestSent(response.status, response.requestID, errResponse);
	                  return;
	                }else if(response.status == 202 || response.status == 200) {
	                  // Success in either form is reported as 0, and a 202 link is not followed.
	                  if(callback!=null)
	                    callback.onRequestSent(0, response.requestID, errResponse);
	                } 
	            }
	        });
	    }catch(ApiException ex) {
	    	throw ex;
	    }
	    return responseId;
	 }
	  
	  
	  
}
