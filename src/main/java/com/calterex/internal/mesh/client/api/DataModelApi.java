/*
 * Sends a data message to one mesh device by POSTing the given body to that device's send_data
 * endpoint, and reports the outcome through two optional callbacks. The int from
 * ApiInvoker.invokeAPI is returned at once, and the server's answer is handled later in the
 * response callback. An error status goes to the request-sent callback. A 202 hands the body's
 * response link to ResponseLinkHandler to wait for the data reply, and a 200 reads that reply
 * straight from the body.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.DataReceivedResponse;
import com.calterex.internal.mesh.client.api.model.DataReceivedResponseCallback;
import com.calterex.internal.mesh.client.api.model.DataSendRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class DataModelApi {
	/**
	 * The four IDs are dereferenced with toString while the path is built, so a null one throws
	 * NullPointerException before any request is sent.
	 */
	public int sendData (final String tenantId,final String siteId,final String meshId, final String deviceId,final String applicationCode,final String meshType, final Integer multiple, final Integer repeats, final Boolean ack, final DataSendRequest dataBase64encode, RequestSentCallback requestSentCallback,DataReceivedResponseCallback ackResponse )
	{
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String serverUrl =Config.getCNCServerUrl();
		
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/data/messages/send_data".replaceAll("\\{format\\}","json").replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString())).replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString())).replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString())).replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        //query params
	    if (meshType != null && !"null".equals(meshType.toString())) 
        	queryParams.put("mesh_type", meshType.toString());
	    // Optional arguments that are null are left out of the query string.
	    if (multiple != null && !"null".equals(multiple.toString())) 
        	queryParams.put("multiple", multiple.toString());
	    if (repeats != null && !"null".equals(repeats.toString())) 
        	queryParams.put("repeats", repeats.toString());
	    // Of the optional arguments, only ack also steers the response handling below;
	    // Boolean.toString gives "true" or "false".
	    if (ack != null && !"null".equals(ack.toString())) 
        	queryParams.put("ack", ack.toString());
        //Header params
        headerParams.put("CsrmeshApplicationCode", applicationCode);
        // The replacements strip the wrapper and leave application/vnd.csrmesh.vd08r16+json, which
        // is sent as the Accept header and as the body's content type.
        String acceptType = "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","");
        headerParams.put("Accept", acceptType);	
        String contentType = acceptType;

		// If ack is true, both flags are true. If ack is false, this flag is false and isAckExist
		// is true, so waiting for a reply is skipped. If ack is null, both are false, so the reply
		// is still awaited.
		boolean ackRequest = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
		boolean isAckExist = queryParams.get("ack") != null ;

		final boolean ackRequest_final = ackRequest;
		final boolean isAckExist_final = isAckExist;
		// For example, multiple 3 gives true, and 1, 0 or null give false; the flag is passed on
		// to the response-link handler.
		Boolean multipleMsg = (multiple != null && multiple > 1)?true:false;
		//Body 
		Object postBody = dataBase64encode;
		try{

			return apiInvoker.invokeAPI(serverUrl,path, "POST", queryParams, postBody, headerParams, contentType, new ApiInvoker.ApiResponseCallback(){

 			public void onResponse(final ApiInvoker.ApiResponse apiResponse) 
 				{
				// The error body is parsed once here and captured, so the same ErrorResponse, or
				// null, also reaches the acknowledgement callback of a 202 reply.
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
 					else if (isAckExist_final && !ackRequest_final)
 					{
 						// The request-sent callback gets 0 here, and the acknowledgement callback
 						// is never called.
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
	 							
											// This apiResponse is the link handler's result and
											// shadows the outer one, so its status and requestID
											// belong to the reply, not to the POST.
											public void onResponse(final ApiInvoker.ApiResponse apiResponse){
												if(apiResponse.status == 200)
												{
													final DataReceivedResponse dataReceivedResponse = 
															(DataReceivedResponse)  ApiInvoker.deserialize(apiResponse.response
															,""
															, DataReceivedResponse.class);
													if(ackResponse != null)
														ackResponse.onAckReceived(dataReceivedResponse, 0, apiResponse.requestID, errorResponse);
													
												}
												else{
													// A reply other than 200 gives the acknowledgement
													// callback a null response and the reply's status
													// instead of 0.
													if(ackResponse != null)
														ackResponse.onAckReceived(null, apiResponse.status, apiResponse.requestID, errorResponse);
												}
											}
									});
 							}
 						else if (apiResponse.status == 200)
 						{
 							//The acknowledgement is returned directly in the response
 							final DataReceivedResponse dataReceivedResponse = 
 									(DataReceivedResponse)  ApiInvoker.deserialize(apiResponse.response
 									,""
 									, DataReceivedResponse.class);
 							// With 200 the request-sent callback is not called; only the
 							// acknowledgement callback reports, with status 0.
 							if(ackResponse !=null)
 								ackResponse.onAckReceived(dataReceivedResponse, 0, apiResponse.requestID, errorResponse);
 						}
				}
 			}
 		});
		}
		catch (ApiException ex){
			throw ex;		
		}
	}
}
