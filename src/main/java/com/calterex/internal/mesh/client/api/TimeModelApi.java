/*
 * Sends Time-model get and set messages for one device to the configured server and reports the
 * outcome through two callbacks. Each method builds a device-scoped path from the escaped ids. It
 * puts the optional mesh_type, multiple and repeats values in a query map and the application code
 * and Accept media type in headers. It then hands everything to the shared ApiInvoker and returns
 * the id that call gives back. In the response callback, status goes to RequestSentCallback; a 202
 * body is a link that ResponseLinkHandler follows with a second callback, while a 200 body holds
 * the TimeStateResponse directly, and in both cases the decoded state goes to
 * TimeStateResponseCallback. The two methods differ only in HTTP verb, request body and the
 * media-type argument.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.api.model.TimeSetStateRequest;
import com.calterex.internal.mesh.client.api.model.TimeStateResponse;
import com.calterex.internal.mesh.client.api.model.TimeStateResponseCallback;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; every call fetches the ApiInvoker and ResponseLinkHandler singletons itself.
 */
public class TimeModelApi {

	/**
	 * This API sends a get state message from the Time model.
	 * 
	 * @param tenantId
	 *            TenantId (required)
	 * @param siteId
	 *            SiteId (required)
	 * @param meshId
	 *            MeshId (required)
	 * @param deviceId
	 *            DeviceId (required)
	 * @param applicationCode
	 *            Application Code (required)
	 * @param meshType
	 *            Mesh Type (optional)
	 * @param multiple
	 *            Multiple (optional)
	 * @param repeats
	 *            Repeats (optional)
	 * @param callback
	 *            - Request Sent callback. This needs to be implemented for
	 *            getting to know whether the Request has been sent or Failed
	 * @param ackCallback
	 *            - Ack or Confirmation callback. This needs to be implemented
	 *            for getting ACK Message.
	 * @return Request Id - When the Request is successfully sent or Error code.
	 */
	public int getState(final String tenantId, final String siteId,
			final String meshId, final String deviceId,
			final String applicationCode, String meshType, Integer multiple,
			Integer repeats, final RequestSentCallback callback,
			final TimeStateResponseCallback ackCallback) {

		// Final because the anonymous callbacks below capture it and pass it on to the link
		// handler.
		final ApiInvoker apiInvoker = ApiInvoker.getInstance();

		// create path and map variables
		String cncURL = Config.getCNCServerUrl();
		// toString is called on each id, so all four must be non-null or a NullPointerException is
		// thrown before any request is made.
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/time/messages/get_state"
				.replaceAll("\\{" + "format" + "\\}", "json")
				.replaceAll("\\{" + "tenant_id" + "\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{" + "site_id" + "\\}",
						apiInvoker.escapeString(siteId.toString()))
				.replaceAll("\\{" + "mesh_id" + "\\}",
						apiInvoker.escapeString(meshId.toString()))
				.replaceAll("\\{" + "device_id" + "\\}",
						apiInvoker.escapeString(deviceId.toString()));

		// map holds query parameters and headerParams the HTTP headers; options that are left out
		// simply produce no entry.
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// Optional values are sent only when non-null and not the literal text "null"; for example
		// multiple = 3 adds multiple=3, while multiple = null adds nothing.
		if (meshType != null && !"null".equals(meshType.toString())) {
			map.put("mesh_type", meshType.toString());
		}

		if (multiple != null && !"null".equals(multiple.toString())) {
			map.put("multiple", multiple.toString());
		}

		if (repeats != null && !"null".equals(repeats.toString())) {
			map.put("repeats", repeats.toString());
		}

		String tmp = applicationCode;
		// The application code is stored as given, so a null code becomes a null header value in
		// the HashMap.
		headerParams.put("CsrmeshApplicationCode", tmp);

		// Removing "mediaType=" and both braces turns the template into
		// application/vnd.csrmesh.vd08r16+json, the value sent as Accept.
		String accepttmp = "{mediaType=application/vnd.csrmesh.vd08r16+json}"
				.replaceAll("mediaType=", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");
		headerParams.put("Accept", accepttmp);

		final boolean ack_enabled = (map.get("ack") != null && map.get("ack")
				.equals("true"));
		final boolean ack_requested = (map.get("ack") != null);

		int responseId = -1;
		// True only when multiple is greater than one: 3 gives true, 1 or null gives false; it is
		// passed to the link handler when a 202 link is followed.
		final Boolean isMulti = multiple != null && multiple > 1;

		// The same map object as headerParams, so the link handler receives exactly the headers
		// used for the first request.
		final Map<String, String> finalHeader = headerParams;

		try {
			// GET with no body and an empty media-type argument; the id returned by invokeAPI
			// becomes this method's result.
			responseId = apiInvoker.invokeAPI(cncURL, path, "GET", map, null,
					finalHeader, "", new ApiInvoker.ApiResponseCallback() {
						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {
							ErrorResponse errResponse = null;
							// An error body, when present, is decoded once and forwarded with
							// every callback below, including the ack that follows a link.
							if (response.errResponse != null) {
								errResponse = (com.calterex.internal.mesh.client.api.model.ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);
							}

							if ((response.status == 200 || response.status == 202)
									&& ack_requested && !ack_enabled) {
								if (callback != null)
									callback.onRequestSent(
											0,
											response.requestID, errResponse);
								return;
							}

							// Any status other than 200 or 202 goes to the sent callback as its
							// code, and no ack follows.
							if (response.status != 200 && response.status != 202) {
								if (callback != null)
									callback.onRequestSent(response.status,
											response.requestID, errResponse);
								return;
							} else if (response.status == 202) {
								// A 202 reports code 0 to the sent callback, then the body is read
								// as a link to the eventual state.
								if (callback != null)
									callback.onRequestSent(
											0,
											response.requestID, errResponse);

								// errResponse is assigned twice, so it is not effectively final
								// and cannot be captured by the inner callback; this final copy
								// can.
								final ErrorResponse linkErrorResponse = errResponse;

								final ResponseLinkHandler linkHandler = ResponseLinkHandler
										.getInstance();
								ResponseLink responseLink;
								try {
									responseLink = (com.calterex.internal.mesh.client.api.model.ResponseLink) ApiInvoker
											.deserialize(response.response, "",
													ResponseLink.class);

									// The link is followed with the same base URL and headers,
									// together with isMulti and the first request's id.
									linkHandler
											.responseWithApiClient(apiInvoker,
													cncURL, "", finalHeader,
													isMulti, responseLink,
													response.requestID,
													new ApiInvoker.ApiResponseCallback() {
														@Override
														public void onResponse(
																ApiInvoker.ApiResponse response) {
															// Only a 200 from the followed link is decoded into
															// a TimeStateResponse; other statuses reach the ack
															// callback with a null state and that status as the
															// code.
															if (response.status == 200) {
																TimeStateResponse resp;
																try {
																	resp = (com.calterex.internal.mesh.client.api.model.TimeStateResponse) ApiInvoker
																			.deserialize(
																					response.response,
																					"",
																					TimeStateResponse.class);

																	if (ackCallback != null)
																		ackCallback
																				.onAckReceived(
																						resp,
																						0,
																						response.requestID,
																						linkErrorResponse);
																} catch (ApiException ex) {
																	// A decoding failure leaves this inner onResponse
																	// unchanged, so the ack callback is not called.
																	throw ex;
																}

															} else {
																if (ackCallback != null)
																	ackCallback
																			.onAckReceived(
																					null,
																					response.status,
																					response.requestID,
																					linkErrorResponse);

															}
														}
													});
								} catch (ApiException ex) {
									throw ex;
								}

							} else if (response.status == 200) {
								TimeStateResponse resp;
								try {
									resp = (com.calterex.internal.mesh.client.api.model.TimeStateResponse) ApiInvoker
											.deserialize(response.response, "",
													TimeStateResponse.class);
									if (ackCallback != null)
										ackCallback.onAckReceived(resp,
												0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							}
						}
					});
		} catch (ApiException ex) {
			// Failures raised while sending are rethrown to the caller, who then gets no request
			// id.
			throw ex;
		}

		return responseId;
	}

	/**
	 * This API sends a set state message from the Time model.
	 * 
	 * @param tenantId
	 *            TenantId (required)
	 * @param siteId
	 *            SiteId (required)
	 * @param meshId
	 *            MeshId (required)
	 * @param deviceId
	 *            DeviceId (required)
	 * @param applicationCode
	 *            Application Code (required)
	 * @param meshType
	 *            Mesh Type (optional)
	 * @param multiple
	 *            Multiple (optional)
	 * @param repeats
	 *            Repeats (optional)
	 * @param data
	 *            request body
	 * @param callback
	 *            - Request Sent callback. This needs to be implemented for
	 *            getting to know whether the Request has been sent or Failed
	 * @param ackCallback
	 *            - Ack or Confirmation callback. This needs to be implemented
	 *            for getting ACK Message.
	 * @return Request Id - When the Request is successfully sent or Error code.
	 */
	public int setState(String tenantId, String siteId, String meshId,
			String deviceId, String applicationCode, String meshType,
			Integer multiple, Integer repeats, TimeSetStateRequest data,
			final RequestSentCallback callback,
			final TimeStateResponseCallback ackCallback) {

		// Follows the same flow as getState, except that data is POSTed as the body and the media
		// type is also passed to invokeAPI and the link handler.
		final ApiInvoker apiInvoker = ApiInvoker.getInstance();

		// create path and map variables
		String cncURL = Config.getCNCServerUrl();
		// As in getState, all four ids must be non-null because toString is called on each.
		String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/time/messages/set_state"
				.replaceAll("\\{" + "format" + "\\}", "json")
				.replaceAll("\\{" + "tenant_id" + "\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{" + "site_id" + "\\}",
						apiInvoker.escapeString(siteId.toString()))
				.replaceAll("\\{" + "mesh_id" + "\\}",
						apiInvoker.escapeString(meshId.toString()))
				.replaceAll("\\{" + "device_id" + "\\}",
						apiInvoker.escapeString(deviceId.toString()));

		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// The optional query values behave as in getState: repeats = 2 adds repeats=2, while null
		// adds nothing.
		if (meshType != null && !"null".equals(meshType.toString())) {
			map.put("mesh_type", meshType.toString());
		}

		if (multiple != null && !"null".equals(multiple.toString())) {
			map.put("multiple", multiple.toString());
		}

		if (repeats != null && !"null".equals(repeats.toString())) {
			map.put("repeats", repeats.toString());
		}

		String tmp = applicationCode;
		headerParams.put("CsrmeshApplicationCode", tmp);

		String accepttmp = "{mediaType=application/vnd.csrmesh.vd08r16+json}"
				.replaceAll("mediaType=", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");
		headerParams.put("Accept", accepttmp);

		// Yields the same application/vnd.csrmesh.vd08r16+json as accepttmp; this final copy is
		// what the callbacks capture and pass on as the media-type argument.
		final String accept = "{mediaType=application/vnd.csrmesh.vd08r16+json}"
				.replaceAll("mediaType=", "").replaceAll("\\{", "")
				.replaceAll("\\}", "");

		final boolean ack_enabled = (map.get("ack") != null && map.get("ack")
				.equals("true"));

		final boolean ack_requested = (map.get("ack") != null);

		int responseId = -1;
		// multiple = 2 gives true, while 1 or null gives false.
		final Boolean isMulti = multiple != null && multiple > 1;

		final Map<String, String> finalHeader = headerParams;
		try {
			// POST with data as the body; the id returned by invokeAPI is this method's result.
			responseId = apiInvoker.invokeAPI(cncURL, path, "POST", map, data,
					finalHeader, accept, new ApiInvoker.ApiResponseCallback() {
						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {
							ErrorResponse errResponse = null;
							if (response.errResponse != null) {
								errResponse = (com.calterex.internal.mesh.client.api.model.ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);
							}

							if ((response.status == 200 || response.status == 202)
									&& ack_requested && !ack_enabled) {
								if (callback != null)
									callback.onRequestSent(
											0,
											response.requestID, errResponse);
								return;
							}

							// Statuses other than 200 and 202 end here, with that status as the
							// sent code.
							if (response.status != 200 && response.status != 202) {
								if (callback != null)
									callback.onRequestSent(response.status,
											response.requestID, errResponse);
								return;
							} else if (response.status == 202) {
								// A 202 reports code 0 to the sent callback, then follows the link
								// in the body to fetch the resulting state.
								if (callback != null)
									callback.onRequestSent(
											0,
											response.requestID, errResponse);

								// A final copy so the inner callback can capture an error that was
								// decoded from the first reply.
								final ErrorResponse linkErrorResponse = errResponse;

								ResponseLink responseLink;
								final ResponseLinkHandler linkHandler = ResponseLinkHandler
										.getInstance();

								try {
									responseLink = (com.calterex.internal.mesh.client.api.model.ResponseLink) ApiInvoker
											.deserialize(response.response, "",
													ResponseLink.class);

									// Unlike getState, the media type is passed here instead of an
									// empty string.
									linkHandler
											.responseWithApiClient(apiInvoker,
													cncURL, accept, finalHeader,
													isMulti, responseLink,
													response.requestID,
													new ApiInvoker.ApiResponseCallback() {
														@Override
														public void onResponse(
																ApiInvoker.ApiResponse response) {
															// A 200 is decoded into the new time state; any
															// other status gives the ack callback a null state
															// and that status.
															if (response.status == 200) {
																TimeStateResponse resp;

																try {
																	resp = (com.calterex.internal.mesh.client.api.model.TimeStateResponse) ApiInvoker
																			.deserialize(
																					response.response,
																					"",
																					TimeStateResponse.class);
																	if (ackCallback != null)
																		ackCallback
																				.onAckReceived(
																						resp,
																						0,
																						response.requestID,
																						linkErrorResponse);
																} catch (ApiException ex) {
																	// If decoding fails, the exception leaves this inner
																	// onResponse and the ack callback is skipped.
																	throw ex;
																}

															} else {
																if (ackCallback != null)
																	ackCallback
																			.onAckReceived(
																					null,
																					response.status,
																					response.requestID,
																					linkErrorResponse);

															}
														}
													});
								} catch (ApiException ex) {
									throw ex;
								}

							} else if (response.status == 200) {
								// A direct 200 carries the state in its body and reaches only the
								// ack callback.
								TimeStateResponse resp;
								try {
									resp = (com.calterex.internal.mesh.client.api.model.TimeStateResponse) ApiInvoker
											.deserialize(response.response, "",
													TimeStateResponse.class);
									if (ackCallback != null)
										ackCallback.onAckReceived(resp,
												0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							}

						}
					});
		} catch (ApiException ex) {
			// Send failures propagate to the caller unchanged.
			throw ex;
		}
		return responseId;
	}

}
