package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.ExtensionConflictResponse;
import com.calterex.internal.mesh.client.api.model.ExtensionConflictResponseCallback;
import com.calterex.internal.mesh.client.api.model.ExtensionRequestRequest;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class ExtensionModelApi {
	/**
	 * Sends an extension request message to a device.
	 * <p/>
	 * A status other than 200 or 202 is passed to the request-sent callback. With status 202 the request-sent callback
	 * gets 0 and the acknowledgement is awaited through the response link in the body; with status 200 the
	 * acknowledgement is read from the body directly.
	 * <p/>
	 * 
	 * @param tenantId - The ID of the tenant (required).
	 * @param siteId - The ID of the site (required).
	 * @param meshId - The ID of the mesh (required).
	 * @param deviceId - The ID of the device (required).
	 * @param applicationCode - The application code of the product (required).
	 * @param meshType - The mesh type (optional).
	 * @param multiple - The multiple value; a value above 1 marks the message as multiple (optional).
	 * @param repeats - How many times the message will be repeated (optional).
	 * @param extensionRequestBase64Encode - The extension request, sent as the request body.
	 * @param requestSentCallback - Callback for when the command has been sent to the server
	 * @param ackCallback - Callback for receiving the acknowledgement of the request.
	 */
	public int request (final String tenantId,final String siteId,final String meshId, final String deviceId,final String applicationCode,final String meshType,final Integer multiple,final Integer repeats,final ExtensionRequestRequest extensionRequestBase64Encode, 
						RequestSentCallback requestSentCallback ,final ExtensionConflictResponseCallback ackCallback)
	{
		// Same flow as the bearer calls. The acknowledgement is an ExtensionConflictResponse.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String serverUrl = Config.getCNCServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/extension/messages/request".replaceAll("\\{" + "format\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

		// query params
        Map<String, String> queryParams = new HashMap<String, String>();
        //header params
        Map<String, String> headerParams = new HashMap<String, String>();
		//query params
	    if (meshType != null && !"null".equals(meshType.toString())) 
        	queryParams.put("mesh_type", meshType.toString());
	    if (multiple != null && !"null".equals(multiple.toString())) 
        	queryParams.put("multiple", multiple.toString());
	    if (repeats != null && !"null".equals(repeats.toString())) 
        	queryParams.put("repeats", repeats.toString());
        
        //Header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
 		// Gives "application/vnd.csrmesh.vd08r16+json", which is used as both Accept and
 		// Content-Type.
 		String acceptType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");
        headerParams.put("Accept", acceptType);	
        String contentType = acceptType;
		// No "ack" query parameter is set in this method, so both flags are false and the "no
		// wait" branch is never taken.
		boolean ack = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		boolean isAckExist = queryParams.get("ack") != null ;

		final boolean ack_final = ack;
		final boolean isAckExist_final = isAckExist;
		// A multiple of 2 or more marks the message as multiple. A null or 1 does not.
		Boolean multipleMsg = (multiple != null && multiple > 1)?true:false;
		try{
			//Body 
			Object postBody = extensionRequestBase64Encode;
			
			
		    return apiInvoker.invokeAPI(serverUrl,path, "POST",  queryParams, postBody, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){
				@Override
				public void onResponse(final ApiInvoker.ApiResponse apiResponse)
				{
					// The error object is captured here and reused by the link callback below.
					final ErrorResponse errorResponse = apiResponse.errResponse != null ? 
											(ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse
													,"ErrorResponse"
													, ErrorResponse.class):null;
					//Case: a status other than 200 or 202 means an error
					if((apiResponse.status != 200) &&
						(apiResponse.status != 202))
					{
						if(requestSentCallback != null)
							requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
						
					}
					else if (isAckExist_final && !ack_final)
					{
						if(requestSentCallback != null)
							requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
					}
					else 
					{
						//Case: response code is 200 or 202
						if(apiResponse.status == 202)
						{ 
							if(requestSentCallback != null)
								requestSentCallback.onRequestSent(0, apiResponse.requestID, errorResponse);
							// The 202 body is the response link to wait on.
							final ResponseLink responseLink = (ResponseLink)  ApiInvoker.deserialize(apiResponse.response
									,""
									, ResponseLink.class);
							
							// The link is already in the body, we can pass this one.
							ResponseLinkHandler handler = ResponseLinkHandler.getInstance();
							//Wait for the acknowledgement through the response link
							
							handler.responseWithApiClient(
									apiInvoker, 
									serverUrl, 
									contentType, 
									headerParams, 
									multipleMsg, 
									responseLink, 
									apiResponse.requestID, 
									new ApiInvoker.ApiResponseCallback (){
								public void onResponse(final ApiInvoker.ApiResponse apiResponse){
									// Only a 200 from the link is deserialized. Any other status
									// gives the ack callback a null response with that status.
									if(apiResponse.status == 200)
									{
										final ExtensionConflictResponse conflictRespone= 
												(ExtensionConflictResponse)  ApiInvoker.deserialize(apiResponse.response
												,""
												, ExtensionConflictResponse.class);
										
										if(ackCallback != null)
											ackCallback.onAckReceived(conflictRespone, 0, apiResponse.requestID, errorResponse);
										
									}
									else{
										if(ackCallback != null)
											ackCallback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResponse);
									}
								}
							 });
								
								
						}
						else if (apiResponse.status == 200)
						{
							//The acknowledgement is returned directly in the response
							final ExtensionConflictResponse conflictRespone = 
									(ExtensionConflictResponse)  ApiInvoker.deserialize(apiResponse.response
									,""
									, ExtensionConflictResponse.class);
							// A 200 on the first call holds the response itself, so no link is
							// followed.
							if(ackCallback != null)
								ackCallback.onAckReceived(conflictRespone, 0, apiResponse.requestID, errorResponse);
						}
						
					}
				}
			});
			
		} catch (ApiException ex) {
		      // ApiException is rethrown unchanged.
		      throw ex;
		}
		
	}
}
