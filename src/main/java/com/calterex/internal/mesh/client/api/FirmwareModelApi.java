package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.FirmwareVersionResponse;
import com.calterex.internal.mesh.client.api.model.FirmwareVersionResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Client for the firmware model messages of a mesh device.
 */
public class FirmwareModelApi {

    /**
     * Get Firmware Version
     * Get firmware version
     * @param tenantId tenant id of the tenant
     * @param siteId site id of the site
     * @param meshId mesh id of the mesh
     * @param deviceId device id of the device
     * @param applicationCode unique identification of application which wants to call this method
     * @param meshType mesh type, sent as query parameter
     * @param multiple number of messages; more than one marks a multiple message
     * @param repeats amount of repeats
     * @param requestSentCallback Used to notify when the request was sent
     * @param versionCallback Used to notify when the firmware version is received
     * @return The requestID of the sent request
     */
    @SneakyThrows
    public int getVersion(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, RequestSentCallback requestSentCallback, final FirmwareVersionResponseCallback versionCallback) {
        // getVersion sends a GET and returns the id that invokeAPI gives back. The version itself
        // arrives later through versionCallback. @SneakyThrows lets checked exceptions from
        // invokeAPI and deserialize pass without a throws clause.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        Object postBody = null;

        // create path and map variables
        String serverUrl = Config.getCNCServerUrl();
        String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/firmware/messages/get_version".replaceAll("\\{format\\}", "json");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        Map<String, String> headerParams = new HashMap<String, String>();

        // Each id is escaped before it replaces its placeholder. A null id throws
        // NullPointerException from toString here, before any request is made.
        path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));

        path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));

        path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));

        path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

        // A query parameter is left out when it is null. A mesh type whose text is "null" is left
        // out too, so that literal never reaches the server.
        if (meshType != null && !"null".equals(meshType.toString()))
            queryParams.put("mesh_type", meshType.toString());
        if (multiple != null && !"null".equals(multiple.toString()))
            queryParams.put("multiple", multiple.toString());
        if (repeats != null && !"null".equals(repeats.toString()))
            queryParams.put("repeats", repeats.toString());
        
        // applicationCode is stored as given, so a null value goes into the header map unchanged.
        headerParams.put("CsrmeshApplicationCode",  applicationCode);
        // Removing "mediaType=" and the braces leaves "application/vnd.csrmesh.vd08r16+json",
        // which is sent as the Accept header.
        String[] mediaType = {"{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "")};

        headerParams.put("Accept", mediaType[0]);

        // determine response content-type
        String contentType = "";

        boolean ack = queryParams.get("ack") !=null && queryParams.get("ack").equals("true");

        boolean deviceResponse = queryParams.get("ack") !=null;

        // For example, multiple 2 gives true, while 1, 0 or null give false. The flag is passed to
        // ResponseLinkHandler when the follow-up response is fetched.
        final Boolean multipleMessage = (multiple != null && multiple > 1 ) ? true : false;
        //make the request and return response

        Integer requestId = -1;
        try {
        	requestId = apiInvoker.invokeAPI(serverUrl, path, "GET", queryParams, postBody, headerParams, contentType, new ApiInvoker.ApiResponseCallback() {

            @Override
            @SneakyThrows
            public void onResponse(final ApiInvoker.ApiResponse response) {

                    ErrorResponse errorResponse = null;
                    // The error body is parsed first so that every callback below receives it. It
                    // stays null when the server sent none.
                    if ( response.errResponse != null )
                    {
                        errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
                    }

                    // Any status other than 200 or 202 goes only to requestSentCallback, with the
                    // HTTP status as its code. versionCallback is not called.
                    if ( response.status != 200 && response.status != 202)  // error while sending request
                    {
                        if ( requestSentCallback != null )
                        {
                            requestSentCallback.onRequestSent(response.status, response.requestID, errorResponse);
                        }
                    }
                    else if ( deviceResponse && !ack ) // ack parameter given but not true: only report the sent request
                    {
                        if ( requestSentCallback != null )
                        {
                            requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                        }
                    }
                    else if ( response.status == 202 ) // request accepted
                    {
                    	// the return value is "ResponseLink" which will be used
                    	// to retrieve the actual response
                        
                        if ( requestSentCallback != null )
                        {
                            // On 202 the send is reported with code 0 before the result is
                            // fetched, so requestSentCallback always fires ahead of
                            // versionCallback.
                            requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
                        }
                        
                        try {
                            // errorResponse is assigned twice, so it is not effectively final and
                            // the anonymous callback cannot capture it. This final copy can be
                            // captured.
                            final ErrorResponse innerErrorResponse = errorResponse;

                            ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

                            final ApiInvoker.ApiResponseCallback responseCallback = new ApiInvoker.ApiResponseCallback() {
                           

                            @Override
                            @SneakyThrows
                            public void onResponse(final ApiInvoker.ApiResponse response2) {

                               
                                // A 200 on the follow-up delivers the parsed version with code 0.
                                // Any other status delivers null data with that status.
                                if ( response2.status == 200 )
                                {
                                    try {
                                        FirmwareVersionResponse fmData2 = (FirmwareVersionResponse) ApiInvoker.deserialize(response2.response, "", FirmwareVersionResponse.class);
                                        if (versionCallback != null)
                                            versionCallback.onAckReceived(fmData2, 0, response2.requestID, innerErrorResponse);
                                    } catch (ApiException e) {
                                        throw e;  // rethrow this exception
                                    }

                                }
                                else
                                {
                                    if (versionCallback != null)
                                        versionCallback.onAckReceived(null, response2.status, response2.requestID, innerErrorResponse);
                                }
                            }
                            };

                            // The first response's requestID links the follow-up to this request.
                            // responseCallback receives whatever the ResponseLink yields.
                            ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,
                                    contentType, headerParams, multipleMessage, responseLink, response.requestID, responseCallback);

                        } catch (ApiException e) {
                            throw e;  // rethrow this exception
                        }

                    }
                    else if ( response.status == 200 ) // the response carries the value directly
                    {
                        try {
                            // On a direct 200 only versionCallback is called, with code 0.
                            // requestSentCallback is not notified in this case.
                            final FirmwareVersionResponse fmData = (FirmwareVersionResponse) ApiInvoker.deserialize(response.response, "", FirmwareVersionResponse.class);
        
                            if (versionCallback != null)
                            	versionCallback.onAckReceived(fmData, 0, response.requestID, errorResponse);

                        } catch (ApiException e) {
                            throw e;  // rethrow this exception
                        }
                    }

            }
        }
        );
        
        } catch (ApiException e) {
        	throw e; // rethrow this exception
        }
       
        return requestId;
    }

}
