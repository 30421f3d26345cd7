package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponse;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponse;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Client for the group model messages of a mesh device.
 */
public class GroupModelApi {

	/**
	 * Group Get Modelgroup ID
	 *
	 * @param tenantId
	 *            tenant id of the tenant
	 * @param siteId
	 *            site id of the site
	 * @param meshId
	 *            mesh id of the mesh
	 * @param deviceId
	 *            device id of the device
	 * @param applicationCode
	 *            unique identification of application which wants to call this method
	 * @param meshType
	 *            mesh type, sent as query parameter
	 * @param multiple
	 *            number of messages; more than one marks a multiple message
	 * @param repeats
	 *            amount of repeats
	 * @param body
	 *            request body
	 * @param requestSentCallback
	 *            Used to notify when the request was sent
	 * @param modelgroupidCallback
	 *            Used to notify when the group ID is received
	 * @return The requestID of the sent request
	 */
	@SneakyThrows
	public int getModelGroupid(String tenantId, String siteId, String meshId, String deviceId, String applicationCode,
			String meshType, Integer multiple, Integer repeats, GroupGetModelGroupidRequest body,
			RequestSentCallback requestSentCallback, final GroupModelGroupidResponseCallback modelgroupidCallback) {
		// The request body is sent with POST. The group id itself arrives later through
		// modelgroupidCallback, and the method returns only the request id.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		Object postBody = body;
		// create path and map variables
		String serverUrl = Config.getCNCServerUrl();
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/group/messages/get_model_groupid"
				.replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// Each id is escaped before it replaces its placeholder. A null id throws
		// NullPointerException from toString here, so no request is sent.
		path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));

		path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));

		path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));

		path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

		// Null parameters are left out of the query. A mesh type whose text is "null" is left out
		// as well.
		if (meshType != null && !"null".equals(meshType.toString()))
			queryParams.put("mesh_type", meshType.toString());
		if (multiple != null && !"null".equals(multiple.toString()))
			queryParams.put("multiple", multiple.toString());
		if (repeats != null && !"null".equals(repeats.toString()))
			queryParams.put("repeats", repeats.toString());

		headerParams.put("CsrmeshApplicationCode", applicationCode);
		// Stripping "mediaType=" and the braces leaves "application/vnd.csrmesh.vd08r16+json".
		String[] mediaType = { "{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "")
				.replaceAll("\\{", "").replaceAll("\\}", "") };
		String accept = mediaType[0];

		headerParams.put("Accept", accept);

		// determine response content-type
		String contentType = accept;

		boolean ack = queryParams.get("ack") !=null && queryParams.get("ack").equals("true");

		boolean deviceResponse = queryParams.get("ack") !=null;

		// For example, multiple 3 gives true, while 1 or null give false. ResponseLinkHandler
		// receives this flag for the follow-up.
		final Boolean multipleMessage = (multiple != null && multiple > 1 ) ? true : false;

		// make the request and return response
		Integer requestId = -1;
		try {
			// @SneakyThrows lets checked exceptions from invokeAPI and deserialize leave without a
			// throws clause.
			requestId = apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, contentType,
					new ApiInvoker.ApiResponseCallback() {

						@Override
						@SneakyThrows
						public void onResponse(final ApiInvoker.ApiResponse response) {

							ErrorResponse errorResponse = null;
							// The error body is parsed before the status is checked, so every
							// callback gets it, or null.
							if ( response.errResponse != null )
							{
								errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
							}

							// A status other than 200 or 202 reaches only requestSentCallback,
							// carrying that status. modelgroupidCallback is not called.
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
									// On 202 the send is reported first with code 0. The group id
									// is then fetched through the ResponseLink.
									requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
								}

								try {
									// A final copy is needed for capture, because errorResponse is
									// reassigned and therefore not effectively final.
									final ErrorResponse innerErrorResponse = errorResponse;

									ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

									final ApiInvoker.ApiResponseCallback responseCallback = new ApiInvoker.ApiResponseCallback() {

									@Override
									@SneakyThrows
									public void onResponse(final ApiInvoker.ApiResponse response2) {


										// A 200 delivers the parsed group id with code 0. Any
										// other status passes null data and that status.
										if ( response2.status == 200 )
										{
											try {
												GroupModelGroupidResponse fmData2 = (GroupModelGroupidResponse) ApiInvoker.deserialize(response2.response, "", GroupModelGroupidResponse.class);
												if (modelgroupidCallback != null)
													modelgroupidCallback.onAckReceived(fmData2, 0, response2.requestID, innerErrorResponse);
											} catch (ApiException e) {
												throw e;  // rethrow this exception
											}

										}
										else
										{
											if (modelgroupidCallback != null)
												modelgroupidCallback.onAckReceived(null, response2.status, response2.requestID, innerErrorResponse);
										}
									}
									};

									// The original requestID is handed on so the follow-up result
									// matches this request.
									ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,
											contentType, headerParams, multipleMessage, responseLink, response.requestID, responseCallback);

								} catch (ApiException e) {
									throw e;  // rethrow this exception
								}

							}
							else if ( response.status == 200 ) // the response carries the value directly
							{
								try {
									// On a direct 200 only modelgroupidCallback is called.
									// requestSentCallback is not notified.
									final GroupModelGroupidResponse fmData = (GroupModelGroupidResponse) ApiInvoker.deserialize(response.response, "", GroupModelGroupidResponse.class);

									if (modelgroupidCallback != null)
										modelgroupidCallback.onAckReceived(fmData, 0, response.requestID, errorResponse);

								} catch (ApiException e) {
									throw e;  // rethrow this exception
								}
							}

						}
					});

		} catch (ApiException e) {
			throw e;  // rethrow this exception
		}
		return requestId;		
	}

	/**
	 * Group Get Number of Modelgroup IDs
	 *
	 * @param tenantId
	 *            tenant id of the tenant
	 * @param siteId
	 *            site id of the site
	 * @param meshId
	 *            mesh id of the mesh
	 * @param deviceId
	 *            device id of the device
	 * @param applicationCode
	 *            unique identification of application which wants to call this method
	 * @param meshType
	 *            mesh type, sent as query parameter
	 * @param multiple
	 *            number of messages; more than one marks a multiple message
	 * @param repeats
	 *            amount of repeats
	 * @param body
	 *            request body
	 * @param requestSentCallback
	 *            Used to notify when the request was sent
	 * @param modelgroupidCallback
	 *            Used to notify when the number of group IDs is received
	 * @return The requestID of the sent request
	 */
	@SneakyThrows
	public int getNumberOfModelGroupids(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, String meshType, Integer multiple, Integer repeats, GroupGetNumberOfModelGroupidsRequest body, RequestSentCallback requestSentCallback, final GroupNumberOfModelGroupidsResponseCallback modelgroupidCallback) {
		// This works like getModelGroupid but asks for the number of model group ids. The result
		// arrives through modelgroupidCallback.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		Object postBody = body;
		// create path and map variables
		String serverUrl = Config.getCNCServerUrl();
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/group/messages/get_number_of_model_groupids".replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// A null tenant, site, mesh or device id throws NullPointerException here, before anything
		// is sent.
		path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
		path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
		path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
		path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

		// A parameter is omitted when it is null, or when it is a mesh type with the text "null".
		if (meshType != null && !"null".equals(meshType.toString()))
			queryParams.put("mesh_type", meshType.toString());
		if (multiple != null && !"null".equals(multiple.toString()))
			queryParams.put("multiple", multiple.toString());
		if (repeats != null && !"null".equals(repeats.toString()))
			queryParams.put("repeats", repeats.toString());

		headerParams.put("CsrmeshApplicationCode", applicationCode);
		// This yields "application/vnd.csrmesh.vd08r16+json", which is used for both Accept and
		// the body content type.
		String[] mediaType = {"{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "")};
		String accept = mediaType[0];

		headerParams.put("Accept", accept);

		// determine response content-type
		String contentType = accept;

		boolean ack = queryParams.get("ack") !=null && queryParams.get("ack").equals("true");

		boolean deviceResponse = queryParams.get("ack") !=null;

		// The flag is true only when multiple is greater than 1. For example, 2 gives true and
		// null gives false.
		final Boolean multipleMessage = (multiple != null && multiple > 1 ) ? true : false;

		// make the request and return response

		Integer requestId = -1;
		try {

			requestId = apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, contentType, new ApiInvoker.ApiResponseCallback() {

				@Override
				@SneakyThrows
				public void onResponse(final ApiInvoker.ApiResponse response) {
					ErrorResponse errorResponse = null;
					// The error body is parsed before branching so that each callback receives it.
					if ( response.errResponse != null )
					{
						errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
					}

					// A failed send is reported only through requestSentCallback, with the HTTP
					// status.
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
							// On 202 the send is reported with code 0 before the count is fetched.
							requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
						}

						try {
							// This final copy lets the anonymous callback capture the error body,
							// since errorResponse itself is reassigned.
							final ErrorResponse innerErrorResponse = errorResponse;

							ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

							final ApiInvoker.ApiResponseCallback responseCallback = new ApiInvoker.ApiResponseCallback() {
							

							@Override
							@SneakyThrows
							public void onResponse(final ApiInvoker.ApiResponse response2) {

								// A 200 delivers the parsed count with code 0. Otherwise the
								// callback gets null data and that status.
								if ( response2.status == 200 )
								{
									try {
										GroupNumberOfModelGroupidsResponse fmData2 = (GroupNumberOfModelGroupidsResponse) ApiInvoker.deserialize(response2.response, "", GroupNumberOfModelGroupidsResponse.class);
										if (modelgroupidCallback != null)
											modelgroupidCallback.onAckReceived(fmData2, 0, response2.requestID, innerErrorResponse);
									} catch (ApiException e) {
										throw e;  // rethrow this exception
									}

								}
								else
								{
									if (modelgroupidCallback != null)
										modelgroupidCallback.onAckReceived(null, response2.status, response2.requestID, innerErrorResponse);
								}
							}
							};

							ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,
									contentType, headerParams, multipleMessage, responseLink, response.requestID, responseCallback);

						} catch (ApiException e) {
							throw e;  // rethrow this exception
						}

					}
					else if ( response.status == 200 ) // the response carries the value directly
					{
						try {
							// On a direct 200 only modelgroupidCallback is notified, with code 0.
							final GroupNumberOfModelGroupidsResponse fmData = (GroupNumberOfModelGroupidsResponse) ApiInvoker.deserialize(response.response, "", GroupNumberOfModelGroupidsResponse.class);

							if (modelgroupidCallback != null)
								modelgroupidCallback.onAckReceived(fmData, 0, response.requestID, errorResponse);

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

	/**
	 * Group Set Modelgroup ID
	 *
	 * @param tenantId
	 *            tenant id of the tenant
	 * @param siteId
	 *            site id of the site
	 * @param meshId
	 *            mesh id of the mesh
	 * @param deviceId
	 *            device id of the device
	 * @param applicationCode
	 *            unique identification of application which wants to call this method
	 * @param meshType
	 *            mesh type, sent as query parameter
	 * @param multiple
	 *            number of messages; more than one marks a multiple message
	 * @param repeats
	 *            amount of repeats
	 * @param body
	 *            request body
	 * @param requestSentCallback
	 *            Used to notify when the request was sent
	 * @param modelgroupidCallback
	 *            Used to notify the group ID is set
	 * @return The requestID of the sent request
	 */
	@SneakyThrows
	public int setModelGroupid(String tenantId, String siteId, String meshId, String deviceId, String applicationCode,
			String meshType, Integer multiple, Integer repeats, GroupSetModelGroupidRequest body,
			RequestSentCallback requestSentCallback, final GroupModelGroupidResponseCallback modelgroupidCallback) {
		// The new group id is sent in the POST body. The device's answer arrives through
		// modelgroupidCallback as a GroupModelGroupidResponse.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		Object postBody = body;
		// create path and map variables
		String serverUrl = Config.getCNCServerUrl();
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/group/messages/set_model_groupid"
				.replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// A null id throws NullPointerException here, so the request is never sent.
		path = path.replaceAll("\\{" + "tenant_id" + "\\}", apiInvoker.escapeString(tenantId.toString()));
		path = path.replaceAll("\\{" + "site_id" + "\\}", apiInvoker.escapeString(siteId.toString()));
		path = path.replaceAll("\\{" + "mesh_id" + "\\}", apiInvoker.escapeString(meshId.toString()));
		path = path.replaceAll("\\{" + "device_id" + "\\}", apiInvoker.escapeString(deviceId.toString()));

		// Null parameters and a mesh type whose text is "null" are left out of the query.
		if (meshType != null && !"null".equals(meshType.toString()))
			queryParams.put("mesh_type", meshType.toString());
		if (multiple != null && !"null".equals(multiple.toString()))
			queryParams.put("multiple", multiple.toString());
		if (repeats != null && !"null".equals(repeats.toString()))
			queryParams.put("repeats", repeats.toString());

		headerParams.put("CsrmeshApplicationCode", applicationCode);
		// This yields "application/vnd.csrmesh.vd08r16+json", which is used for Accept and the
		// body content type.
		String[] mediaType = {"{mediaType=application/vnd.csrmesh.vd08r16+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "")};
		String accept = mediaType[0];

		headerParams.put("Accept", accept);

		// determine response content-type
		String contentType = accept;

		boolean ack = queryParams.get("ack") !=null && queryParams.get("ack").equals("true");

		boolean deviceResponse = queryParams.get("ack") !=null;

		// For example, multiple 2 gives true, while 1 or null give false.
		final Boolean multipleMessage = (multiple != null && multiple > 1 ) ? true : false;

		//make the request and return response

		Integer requestId = -1;
		try {
			requestId = apiInvoker.invokeAPI(serverUrl, path, "POST", queryParams, postBody, headerParams, contentType,
					new ApiInvoker.ApiResponseCallback() {

						@Override
						@SneakyThrows
						public void onResponse(final ApiInvoker.ApiResponse response) {
							ErrorResponse errorResponse = null;
							// The error body is parsed first so that every callback below receives
							// it.
							if ( response.errResponse != null )
							{
								errorResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
							}

							// A status other than 200 or 202 goes only to requestSentCallback,
							// with that status.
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
									// On 202 the send is reported with code 0 before the answer is
									// fetched through the ResponseLink.
									requestSentCallback.onRequestSent(0, response.requestID, errorResponse);
								}

								try {
									// This final copy is needed for capture because errorResponse
									// is reassigned.
									final ErrorResponse innerErrorResponse = errorResponse;

									ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);

									final ApiInvoker.ApiResponseCallback responseCallback = new ApiInvoker.ApiResponseCallback() {
									

									@Override
									@SneakyThrows
									public void onResponse(final ApiInvoker.ApiResponse response2) {


										// A 200 passes the parsed answer with code 0. Any other
										// status passes null data with that status.
										if ( response2.status == 200 )
										{
											try {
												GroupModelGroupidResponse fmData2 = (GroupModelGroupidResponse) ApiInvoker.deserialize(response2.response, "", GroupModelGroupidResponse.class);
												if (modelgroupidCallback != null)
													modelgroupidCallback.onAckReceived(fmData2, 0, response2.requestID, innerErrorResponse);
											} catch (ApiException e) {
												throw e;  // rethrow this exception
											}

										}
										else
										{
											if (modelgroupidCallback != null)
												modelgroupidCallback.onAckReceived(null, response2.status, response2.requestID, innerErrorResponse);
										}
									}
									};

									ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, serverUrl,
											contentType, headerParams, multipleMessage, responseLink, response.requestID, responseCallback);

								} catch (ApiException e) {
									throw e;  // rethrow this exception
								}

							}
							else if ( response.status == 200 ) // the response carries the value directly
							{
								try {
									// On a direct 200 only modelgroupidCallback is called.
									// requestSentCallback is not notified.
									final GroupModelGroupidResponse fmData = (GroupModelGroupidResponse) ApiInvoker.deserialize(response.response, "", GroupModelGroupidResponse.class);

									if (modelgroupidCallback != null)
										modelgroupidCallback.onAckReceived(fmData, 0, response.requestID, errorResponse);

								} catch (ApiException e) {
									throw e;  // rethrow this exception
								}
							}
						}
					}
			);
		} catch (ApiException e) {
			throw e;  // rethrow this exception
		}

		return requestId;	
	}

}
