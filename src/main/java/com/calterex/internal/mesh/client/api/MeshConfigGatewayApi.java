/*
 * Sends requests to the config server to read the gateway profile, start a new-device broadcast,
 * read that broadcast's status, and delete a mesh network. Each of the four methods builds a URL,
 * path and header map and passes them to the shared ApiInvoker. It then returns the invoker's
 * result straight away and hands the server's reply to the caller's callback later, through an
 * anonymous ApiResponseCallback. In every reply handler, 200, 201, 202 and 204 count as success
 * and are reported with code 0; any other status is passed to the callback unchanged.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.AssociationStatusLink;
import com.calterex.internal.mesh.client.api.model.AssociationStatusLinkCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponse;
import com.calterex.internal.mesh.client.api.model.GetGatewayProfileResponseCallback;
import com.calterex.internal.mesh.client.api.model.NewDeviceBroadCastStatusResponse;
import com.calterex.internal.mesh.client.api.model.NewDeviceBroadCastStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ApiInvoker.ApiResponse;
import com.calterex.internal.mesh.client.impl.ApiInvoker.ApiResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so all per-request state lives in locals and in the callback captured by each
 * anonymous handler.
 */
public class MeshConfigGatewayApi 
{
	/**
	 * Get the gateway profile from the config server.
	 * @param csrmeshApplicationCode application code sent in the request header
	 * @param callback callback function for returning the result
	 * @return requestID request ID
	 * @throws ApiException in case of invoke error
	 */
    public int gatewayProfile (String csrmeshApplicationCode, final GetGatewayProfileResponseCallback callback) throws ApiException 
    {
        // Uses the shared invoker instance rather than a new one, so these calls go through
        // whatever state getInstance keeps.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The base URL is read from Config on each call, so a changed config server address takes
        // effect on the next request.
        String URL = Config.getCONFIGServerUrl();
        // create path and map variables
        String requestMethodString = "GET";
        // The path holds no {format} placeholder, so this replacement leaves "/gateways/profile"
        // as it is.
        String path = "/gateways/profile".replaceAll("\\{format\\}","json");

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        // The application code is sent as a header on every request, with no null or empty check
        // here.
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);

        String contentType = "";        
        // Stripping "mediaType=" and both braces turns the template into the plain media type
        // "application/vnd.csrmesh.config.v1+json", which is then sent as the Accept header.
        String[] accepts = {"{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","")};         
        headerParams.put("Accept", accepts[0]);
        
        // No request body is sent, and contentType above is left empty to match.
        String body = null;
        
        
        // The -1 is only a starting value: if invokeAPI throws, the exception leaves the method
        // before the return, so a caller only ever sees the invoker's own result.
        Integer apiResponseCode = -1;
        try
        {
            // The handler below runs when the invoker delivers the reply, so its callback may fire
            // after this method has returned.
            apiResponseCode = apiInvoker.invokeAPI(URL, path, requestMethodString, queryParams, body, headerParams, contentType, new ApiResponseCallback()
			{
				
				public void onResponse(ApiResponse apiResponse)
				{
					
					ErrorResponse errResp = null;
		        	// The error body is parsed whenever one is present, even for a success status,
		        	// and it reaches the callback in both branches.
		        	if(apiResponse.errResponse != null)
		        	{   
		        		errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse,"ErrorResponse", ErrorResponse.class);
		        	}
		        	
		        	// A status counts as success only if it is one of 200, 201, 202 or 204; a 404,
		        	// for example, takes this branch.
		        	if( (apiResponse.status != 200) && (apiResponse.status != 201) && (apiResponse.status != 202) && (apiResponse.status != 204) )
					{ 
						// On failure the callback gets a null result, the raw HTTP status (such as
						// 404), the request ID and any parsed error body.
						if(callback != null) callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errResp);
						
					}
		        	else
		        	{
		        		GetGatewayProfileResponse responseObject = null;
		        		try
		        		{
		        			
		        			// An empty body, as a 204 would have, skips parsing and leaves the
		        			// result null, so a success can still deliver null.
		        			if (apiResponse.response.length() >0) responseObject = (GetGatewayProfileResponse) ApiInvoker.deserialize(apiResponse.response, "", GetGatewayProfileResponse.class);
		        		}
		        		catch (ApiException exception)
		        		{

		            		// A parse failure is rethrown unchanged from inside onResponse, so the
		            		// callback is not called for that reply.
		            		throw exception;
		        		}
		        		// On success the code passed is 0, not the HTTP status, so callers tell
		        		// success from failure by comparing the code with 0.
		        		if(callback != null) callback.onAckReceived(responseObject, 0, apiResponse.requestID, errResp);
		        	}
		        				
					
				}
			});
        }
        catch (ApiException exception)
        {
            throw exception;
        }
        
        // The value returned is the one invokeAPI gave back, which the Javadoc calls the request
        // ID.
        return apiResponseCode;
    }
    
    
	/**
	 * Request a masp_new_device broadcast from the gateways.
	 * @param csrmeshApplicationCode application code sent in the request header
	 * @param callback callback function for returning the result
	 * @return requestID request ID
	 * @throws ApiException in case of invoke error
	 */
    public int newDeviceBroadcast (String csrmeshApplicationCode, final AssociationStatusLinkCallback callback) throws ApiException 
    {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String URL = Config.getCONFIGServerUrl();
        // create path and map variables
        String requestMethodString = "POST";
        // A POST with a null body, so the server starts the broadcast from the path and headers
        // alone.
        String path = "/gateways/masp/new_device_broadcast".replaceAll("\\{format\\}","json");

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);

        String contentType = "";        
        String[] accepts = {"{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","")};         
        headerParams.put("Accept", accepts[0]);
        
        String body = null;

        Integer apiResponseCode = -1;
        try
        {
            // Same reply handling as gatewayProfile, but a successful body is parsed as
            // AssociationStatusLink.
            apiResponseCode = apiInvoker.invokeAPI(URL, path, requestMethodString, queryParams, body, headerParams, contentType, new ApiResponseCallback() 
			{
				
				public void onResponse(ApiResponse apiResponse) 
				{
					
					ErrorResponse errResp = null;
		        	
		        	if(apiResponse.errResponse != null)
		        	{   
		        		errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse,"ErrorResponse", ErrorResponse.class);
		        	}
		        	
		        	if( (apiResponse.status != 200) && (apiResponse.status != 201) && (apiResponse.status != 202) && (apiResponse.status != 204) )
					{ 
						if(callback != null) callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errResp);
						
					}
		        	else
		        	{
		        		AssociationStatusLink responseObject = null;
		        		try
		        		{
		        			
		        			// An empty success body leaves responseObject null, so the callback
		        			// then gets null with code 0.
		        			if (apiResponse.response.length() >0) responseObject = (AssociationStatusLink) ApiInvoker.deserialize(apiResponse.response, "", AssociationStatusLink.class);
		        		}
		        		catch (ApiException exception)
		        		{

		            		throw exception;
		        		}
		        		// errResp is passed along here too, so a success reply may carry an error
		        		// body that was parsed above.
		        		if(callback != null) callback.onAckReceived(responseObject, 0, apiResponse.requestID, errResp);
		        	}
					
				}
			});
        }
        catch (ApiException exception)
        {
            throw exception;
        }

        return apiResponseCode;
    }
    
	/**
	 * Remove the network from the config server.
	 * @param csrmeshApplicationCode application code sent in the request header
	 * @param meshId ID of the mesh network
	 * @param callback callback function for returning the result
	 * @return requestID request ID
	 * @throws ApiException in case of invoke error
	 */
    public int removeNetwork (String csrmeshApplicationCode, String meshId, final RequestCompleteCallback callback) throws ApiException 
    {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String URL = Config.getCONFIGServerUrl();
        // create path and map variables
        String requestMethodString = "DELETE";
        // The mesh ID is escaped before it replaces {mesh_id}, so "/meshes/{mesh_id}" with ID
        // "abc" becomes "/meshes/" followed by the escaped "abc".
        String path = "/meshes/{mesh_id}".replaceAll("\\{format\\}","json").replaceAll("\\{mesh_id\\}", apiInvoker.escapeString(meshId.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);

        String contentType = "";        
        String[] accepts = {"{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","")};         
        headerParams.put("Accept", accepts[0]);
        
        String body = null;
        
        Integer apiResponseCode = -1;
        try
        {
            apiResponseCode = apiInvoker.invokeAPI(URL, path, requestMethodString, queryParams, body, headerParams, contentType, new ApiResponseCallback()
			{
				
				public void onResponse(ApiResponse apiResponse)
				{
					
					ErrorResponse errResp = null;
		        	
		        	if(apiResponse.errResponse != null)
		        	{   
		        		errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse,"ErrorResponse", ErrorResponse.class);
		        	}
		        	
		        	if( (apiResponse.status != 200) && (apiResponse.status != 201) && (apiResponse.status != 202) && (apiResponse.status != 204) )
					{ 
						// RequestCompleteCallback takes no result object, so a failed removal
						// reports only the HTTP status, the request ID and any parsed error body.
						if(callback != null) callback.onRequestCompleted(apiResponse.status, apiResponse.requestID, errResp);
						
					}
		        	else
		        	{
		        		// Any success body is ignored and never parsed; completion is shown by the
		        		// code 0 alone.
		        		if(callback != null) callback.onRequestCompleted(0, apiResponse.requestID, errResp);
		        	}
					
				}
			});
        }
        catch (ApiException exception)
        {
            throw exception;
        }
        
        return apiResponseCode;
    }
    
	/**
	 * Get the status of a new device broadcast request.
	 * @param csrmeshApplicationCode application code sent in the request header
	 * @param callback callback function for returning the result
	 * @return requestID request ID
	 * @throws ApiException in case of invoke error
	 */
    public int statusNewDeviceBroadcast (String csrmeshApplicationCode, final NewDeviceBroadCastStatusResponseCallback callback) throws ApiException 
    {
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        String URL = Config.getCONFIGServerUrl();
        // create path and map variables
        String requestMethodString = "GET";
        // A GET on the status subpath of the broadcast started by newDeviceBroadcast; no broadcast
        // ID goes in the path or the query.
        String path = "/gateways/masp/new_device_broadcast/status".replaceAll("\\{format\\}","json");

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("CsrmeshApplicationCode", csrmeshApplicationCode);

        String contentType = "";        
        String[] accepts = {"{mediaType=application/vnd.csrmesh.config.v1+json}".replaceAll("mediaType=", "").replaceAll("\\{","").replaceAll("\\}","")};         
        headerParams.put("Accept", accepts[0]);
        
        String body = null;
        
        Integer apiResponseCode = -1;
        try 
        {
        	apiResponseCode = apiInvoker.invokeAPI(URL, path, requestMethodString, queryParams, body, headerParams, contentType, new ApiResponseCallback()
			{
				
				public void onResponse(ApiResponse apiResponse)
				{
					
					ErrorResponse errResp = null;
		        	
		        	if(apiResponse.errResponse != null)
		        	{   
		        		errResp = (ErrorResponse) ApiInvoker.deserialize(apiResponse.errResponse,"ErrorResponse", ErrorResponse.class);
		        	}
		        	
		        	if( (apiResponse.status != 200) && (apiResponse.status != 201) && (apiResponse.status != 202) && (apiResponse.status != 204) )
					{ 
						if(callback != null) callback.onAckReceived(null, apiResponse.status, apiResponse.requestID, errResp);
						
					}
		        	else
		        	{
		        		NewDeviceBroadCastStatusResponse responseObject = null;
		        		try
		        		{
		        			// On success the body is parsed as NewDeviceBroadCastStatusResponse,
		        			// and an empty body leaves it null.
		        			if (apiResponse.response.length() >0) responseObject = (NewDeviceBroadCastStatusResponse) ApiInvoker.deserialize(apiResponse.response, "", NewDeviceBroadCastStatusResponse.class);
		        		}
		        		catch (ApiException exception)
		        		{

		            		throw exception;
		        		}
		        	
		        		// Reports code 0 with the parsed status, which may be null if the success
		        		// body was empty.
		        		if(callback != null) callback.onAckReceived(responseObject, 0, apiResponse.requestID, errResp);
		        	}
					
				}
			});
        }
        catch (ApiException exception)
        {
            throw exception;
        }
        
        // Returns as soon as the invoker has accepted the request; the status result arrives later
        // through the callback.
        return apiResponseCode;
    }
    
}
