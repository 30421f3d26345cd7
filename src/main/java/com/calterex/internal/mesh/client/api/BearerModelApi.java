package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BearerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.BearerStateResponse;
import com.calterex.internal.mesh.client.api.model.BearerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class BearerModelApi {

	/**
	 * Get state.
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
	 * @param requestSentCallback - Callback for when the command has been sent to the server.
	 * @param ackCallback - Callback for receiving the acknowledgement of the request.
	 */
	public int getState(final String tenantId,final String siteId,final String meshId,final String deviceId,final String applicationCode,final String meshType,final Integer multiple,final Integer repeats,
						RequestSentCallback requestSentCallback ,BearerStateResponseCallback ackCallback) {
		// Returns whatever invokeAPI returns. The outcome of the request is reported only through
		// the callbacks below.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String serverUrl =Config.getCNCServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/bearer/messages/get_state".replaceAll("\\{format\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

        Map<String,  String> queryParams = new HashMap<String, String>();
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

        // The braces and the "mediaType=" prefix are stripped, leaving
        // "application/vnd.csrmesh.vd08r16+json".
        String acceptType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");
        headerParams.put("Accept", acceptType);		
		// Nothing in this method puts "ack" into queryParams, so ack and isAckExist are always
		// false here. The "no need to wait" branch below is never taken.
		boolean ack = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		boolean isAckExist = queryParams.get("ack") != null ;

		final boolean ack_final = ack;
		final boolean isAckExist_final = isAckExist;
		// Only a value of 2 or more marks the message as multiple. A null or 1 gives false, and
		// this flag is passed on to the response-link handler.
		Boolean multipleMsg = (multiple != null && multiple > 1)?true:false;
		try {
			// A GET with a null body and an empty content type. The callback decides how the
			// result is reported.
			return 	apiInvoker.invokeAPI(serverUrl,path, "GET",  queryParams, null,headerParams, "" 
						, new ApiInvoker.ApiResponseCallback(){
				/**
				 * Processes the response of the request.
				 */
				@Override
				public void onResponse(final ApiInvoker.ApiResponse apiResponse)
				{
					// The error body is deserialized once here and handed to every callback,
					// including the later ack callbacks on the response link.
					final ErrorResponse errorResponse = apiResponse.errResponse != null ? 
							(ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse
									,"ErrorResponse"
									, ErrorResponse.class):null;
					//Case: a status other than 200 or 202 means an error, so give the status to the application
					if((apiResponse.status != 200) &&
							(apiResponse.status != 202))
					{
						// Every callback call is guarded, so either callback may be null.
						if(requestSentCallback != null)
							requestSentCallback.onRequestSent(apiResponse.status, apiResponse.requestID, errorResponse);
						
					}
					//Case: no need to wait for an acknowledgement
					else if ((isAckExist_final) && !ack_final)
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
							// A 202 body is expected to hold the link that the acknowledgement is
							// fetched from later.
							final ResponseLink responseLink = (ResponseLink)  ApiInvoker.deserialize(apiResponse.response
									,""
									, ResponseLink.class);
							
							// The link is already in the body, we can pass this one.
							

							ResponseLinkHandler handler = ResponseLinkHandler.getInstance();
							//Wait for the acknowledgement through the response link
							
							handler.responseWithApiClient(
									apiInvoker, 
									serverUrl, 
									"", 
									headerParams, 
									multipleMsg, 
									responseLink, 
									apiResponse.requestID, 
									new ApiInvoker.ApiResponseCallback (){
							
										public void onResponse(final ApiInvoker.ApiResponse apiResponse){
											// Only a 200 from the link carries a state. Any other
											// status reaches the ack callback with a null response
											// and that status.
											if(apiResponse.status == 200)
											{
												final BearerStateResponse bearerStateResponse = 
														(BearerStateResponse)  ApiInvoker.deserialize(apiResponse.response
														,""
														, BearerStateResponse.class);
												if(ackCallback != null)
													ackCallback.onAckReceived(bearerStateResponse, 0, apiResponse.requestID, errorResponse);
												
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
							// A 200 on the first call already holds the state, so the response
							// link is never followed.
							final BearerStateResponse bearerStateResponse = 
									(BearerStateResponse)  ApiInvoker.deserialize(apiResponse.response
									,""
									, BearerStateResponse.class);
							if(ackCallback != null)
								ackCallback.onAckReceived(bearerStateResponse, 0, apiResponse.requestID, errorResponse);
							
						}

					}
				
				}
			});			
      
		} catch (ApiException ex) {
			// ApiException is passed on unchanged to the caller.
			throw ex;
		}
		
	}
	
	/**
	 * Set state.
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
	 * @param selectedStateInfo - The state to set, sent as the request body.
	 * @param requestSentCallback - Callback for when the command has been sent to the server.
	 * @param ackCallback - Callback for receiving the acknowledgement of the request.
	 */
	public int setState(final String tenantId,final String siteId,final String meshId,final String deviceId,final String applicationCode,final String meshType,final Integer multiple,final Integer repeats,final BearerSetStateRequest selectedStateInfo,
						RequestSentCallback requestSentCallback ,BearerStateResponseCallback ackCallback)
	{
		// Same flow as getState, except the state is POSTed as the body.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String serverUrl = Config.getCNCServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/bearer/messages/set_state".replaceAll("\\{format\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

        Map<String,  String> queryParams = new HashMap<String, String>();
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
        // Gives "application/vnd.csrmesh.vd08r16+json". It is used for both Accept and
        // Content-Type.
        String acceptType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");
        headerParams.put("Accept", acceptType);	
        
        String contentType = acceptType;
        
		// No "ack" query parameter is ever set here, so both flags stay false and every 200 or 202
		// goes on to the ack handling.
		boolean ack = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		boolean isAckExist = queryParams.get("ack") != null ;
		// Only a multiple of 2 or more counts as multiple. A null counts as not multiple.
		Boolean multipleMsg = (multiple != null && multiple > 1)?true:false;

		final boolean ack_final = ack;
		final boolean isAckExist_final = isAckExist;
		
		//Body 
		Object postBody = selectedStateInfo;
		try {
			return 		apiInvoker.invokeAPI(serverUrl,path, "POST",  queryParams, postBody, headerParams, contentType 
					, new ApiInvoker.ApiResponseCallback(){
                        /**
                         * Processes the response of the request.
                         */
                        @Override
                        public void onResponse(final ApiInvoker.ApiResponse apiResponse)
                        {
                   		// This error object is also passed to the ack callbacks fired later from
                   		// the link response.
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
								// The 202 body is the link used to wait for the acknowledgement.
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
												// Any non-200 from the link reaches ackCallback with
												// a null state and that status.
												if(apiResponse.status == 200)
												{
													final BearerStateResponse bearerStateResponse = 
															(BearerStateResponse)  ApiInvoker.deserialize(apiResponse.response
															,""
															, BearerStateResponse.class);
													if(ackCallback != null)
														ackCallback.onAckReceived(bearerStateResponse, 0, apiResponse.requestID, errorResponse);
													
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
								final BearerStateResponse bearerStateResponse = 
										(BearerStateResponse)  ApiInvoker.deserialize(apiResponse.response
										,""
										, BearerStateResponse.class);
								// A 200 on the first call carries the acknowledgement, so no link
								// is followed.
								if(ackCallback !=null)
									ackCallback.onAckReceived(bearerStateResponse, 0, apiResponse.requestID, errorResponse);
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
