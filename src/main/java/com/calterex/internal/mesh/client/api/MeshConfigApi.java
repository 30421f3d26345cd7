/*
 * Sends configuration-server requests for tenants, sites, files and device blacklisting, one
 * public method per endpoint. Each method reads the base URL from Config, fills a path template
 * with escaped identifiers, adds optional query parameters only when they are set, puts the API
 * key and an Accept media type into the headers, and passes all of it to ApiInvoker.invokeAPI
 * together with an anonymous response handler. The handler reports statuses 200, 201, 202 and 204
 * as code 0 and passes any other status through unchanged. It also deserializes any error body
 * and, for the typed callbacks, any non-empty success body. Each method returns the int that
 * invokeAPI returns.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.BlacklistDeviceRequest;
import com.calterex.internal.mesh.client.api.model.CreateFileRequest;
import com.calterex.internal.mesh.client.api.model.CreateFileResponse;
import com.calterex.internal.mesh.client.api.model.CreateFileResponseCallback;
import com.calterex.internal.mesh.client.api.model.CreateSiteRequest;
import com.calterex.internal.mesh.client.api.model.CreateSiteResponse;
import com.calterex.internal.mesh.client.api.model.CreateSiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.CreateTenantRequest;
import com.calterex.internal.mesh.client.api.model.CreateTenantResponse;
import com.calterex.internal.mesh.client.api.model.CreateTenantResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetFileResponse;
import com.calterex.internal.mesh.client.api.model.GetFileResponseCallback;
import com.calterex.internal.mesh.client.api.model.GetSitesResponse;
import com.calterex.internal.mesh.client.api.model.GetSitesResponseCallback;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponse;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponse;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponse;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.UpdateSiteInfoRequest;
import com.calterex.internal.mesh.client.api.model.UpdateTenantInfoRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields. Every method gets its ApiInvoker and base URL anew on each call, so an
 * instance holds no state and the methods can be called in any order.
 */
public class MeshConfigApi {

	/**
	 * Blacklist the device.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param siteId
	 *            The site name
	 * @param meshId
	 *            The mesh name
	 * @param deviceId
	 *            The device name
	 * @param action
	 *            The blacklisting operation (optional)
	 * @param validity
	 *            The optional duration of blacklisting (optional)
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int blacklistDevice(final String apiKey, String tenantId,
			String siteId, String meshId, String deviceId, String action,
			Integer validity, BlacklistDeviceRequest body,
			final RequestCompleteCallback callback) throws ApiException {

		// The invoker supplies both escapeString, used for the path segments below, and the static
		// deserialize, used in the response handler.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		// Read on each call rather than stored. In the path built below, toString() is called on
		// tenantId, siteId, meshId and deviceId, so a null in any of them throws
		// NullPointerException before a request is sent.
		String baseUrl = Config.getCONFIGServerUrl();

		// create path and map variables
		String path = "/blacklist/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{site_id\\}",
						apiInvoker.escapeString(siteId.toString()))
				.replaceAll("\\{mesh_id\\}",
						apiInvoker.escapeString(meshId.toString()))
				.replaceAll("\\{device_id\\}",
						apiInvoker.escapeString(deviceId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		// Both maps are created fresh for each call, so parameters from one request never carry
		// into the next.
		Map<String, String> headerParams = new HashMap<String, String>();

		// Optional values are left out when null or when their string form is the literal "null".
		// For example, action "add" adds action=add, while a null action adds nothing.
		if (action != null && !"null".equals(action.toString()))
			queryParams.put("action", action.toString());
		// validity is an Integer, so 30 becomes the query value "30". Null leaves the parameter
		// out entirely.
		if (validity != null && !"null".equals(validity.toString()))
			queryParams.put("validity", validity.toString());

		// The API key travels as a header, not as a query parameter. A null apiKey is still put
		// into the map, since HashMap accepts null values.
		headerParams.put("CsrmeshApplicationCode", apiKey);

		// The three replaceAll calls strip "mediaType=" and both braces from the literal, leaving
		// only the bare JSON media type. The content-type argument passed to invokeAPI below goes
		// through the same transformation.
		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		// Whatever int invokeAPI returns becomes this method's result. An ApiException raised
		// while the request is set up reaches the caller unchanged.
		try {

			// POSTs the caller's BlacklistDeviceRequest. The handler below turns the ApiResponse
			// into a RequestCompleteCallback call.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"POST",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						// Handlers that use RequestCompleteCallback hand the caller only a result
						// code, the request ID and an optional ErrorResponse, never a success
						// body.
						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// The error body is deserialized whenever one is present, whatever the
							// status, so even a success notification may carry a non-null
							// ErrorResponse.
							ErrorResponse errResponse = (response.errResponse != null ? (ErrorResponse) ApiInvoker
									.deserialize(response.errResponse,
											"ErrorResponse", ErrorResponse.class)
									: null);

							// Four statuses count as success and collapse to code 0. For example,
							// 204 is reported as 0, while 409 is reported as 409.
							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								// A null callback is accepted, and the outcome is then silently
								// dropped.
								if (callback != null)
									callback.onRequestCompleted(0,
											response.requestID, errResponse);
							} else {
								// On failure the raw HTTP status becomes the result code, so the
								// caller can tell a 401 from a 404.
								if (callback != null) {
									callback.onRequestCompleted(response.status,
											response.requestID, errResponse);
								}
							}
						}
					});

		} catch (ApiException ex) {
			// Methods without a throws clause rethrow ApiException in the same way, so
			// ApiException must be unchecked.
			throw ex;
		}
	}

	/**
	 * Create a file.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param fileName
	 *            The file name
	 * @param overwrite
	 *            Specifies that an existing file is to be overwritten (optional)
	 * @param parentRev
	 *            The parent revision of the file (optional)
	 * @param deletionPolicy
	 *            The deletion behaviour value to apply (optional)
	 * @param contentLength
	 *            Content-Length header value of the file data
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int createFile(final String apiKey, String contentLength,
			String tenantId, String fileName, Boolean overwrite,
			String parentRev, String deletionPolicy, CreateFileRequest body,
			final CreateFileResponseCallback callback) throws ApiException {

		// Uploads file data with PUT. It is the only method that sets a caller-supplied
		// Content-Length header and sends an octet-stream body while still asking for a JSON
		// reply.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		// tenantId and fileName must be non-null, because toString() is called on each while the
		// path is built.
		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/files/{file_name}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{file_name\\}",
						apiInvoker.escapeString(fileName.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// overwrite is a Boolean: true sends overwrite=true, false sends overwrite=false, and only
		// null leaves the parameter out.
		if (overwrite != null && !"null".equals(overwrite.toString()))
			queryParams.put("overwrite", overwrite.toString());
		// parent_rev follows the same rule as the other optional values, so a parentRev of null or
		// of the string "null" sends no parent_rev parameter.
		if (parentRev != null && !"null".equals(parentRev.toString()))
			queryParams.put("parent_rev", parentRev.toString());
		// deletionPolicy is handled the same way. For example, "keep" adds deletion_policy=keep.
		if (deletionPolicy != null && !"null".equals(deletionPolicy.toString()))
			queryParams.put("deletion_policy", deletionPolicy.toString());

		headerParams.put("CsrmeshApplicationCode", apiKey);

		// The caller supplies the length of the file data. The value goes into the header map
		// exactly as given.
		headerParams.put("Content-Length", contentLength);

		// The reply is JSON metadata, so Accept asks for the JSON media type even though the
		// request body is binary.
		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// After the brace stripping, the content-type argument below resolves to
			// application/octet-stream, which tells invokeAPI to send the body as raw bytes.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"PUT",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/octet-stream}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						// A typed handler: it turns a successful response into a
						// CreateFileResponse for onAckReceived.
						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// Stays null unless a success status arrives with a non-empty body.
							CreateFileResponse respResult = null;
							ErrorResponse errResponse = null;
							// Deserialized whenever present, independently of the status check
							// below.
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							// The same four success statuses as in every handler of this class.
							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								// deserialize can throw ApiException. The handler rethrows it, and
								// the callback is then not called for this response.
								try {
									// An empty body, as a 204 typically has, skips
									// deserialization. The callback then receives a null result
									// together with code 0.
									if (response.response.length() > 0)
										respResult = (CreateFileResponse) ApiInvoker
												.deserialize(response.response,
														"",
														CreateFileResponse.class);
									// Code 0 marks success. The request ID is copied from the
									// response so the caller can relate this acknowledgement to
									// its request.
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// On failure the result is always null and the code is the HTTP
								// status. For example, a 404 gives onAckReceived(null, 404,
								// requestID, error).
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Create a site.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int createSite(final String apiKey, String tenantId,
			CreateSiteRequest body, final CreateSiteResponseCallback callback) {

		// Posts body to the tenant's sites collection, with no site identifier in the path. The
		// overload that also takes siteId posts to that site's own path instead.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		// tenantId is the only path value and must be non-null.
		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		// Accept and the request content type both resolve to the same JSON media type, since this
		// endpoint sends and receives JSON.
		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// POSTs the CreateSiteRequest. The int from invokeAPI is returned as is.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"POST",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// Remains null for failure statuses and for empty success bodies
							// alike.
							CreateSiteResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							// For example, a 201 is passed on as 0, and a 400 is passed on as 400.
							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// Only a non-empty body is deserialized, so code 0 with a null
									// CreateSiteResponse is a valid outcome that callers must
									// handle.
									if (response.response.length() > 0)
										respResult = (CreateSiteResponse) ApiInvoker
												.deserialize(response.response,
														"",
														CreateSiteResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// For a failure the callback gets no result object; the
								// ErrorResponse, if the server sent one, carries the details.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Create a site.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param siteId
	 *            The site name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int createSite(final String apiKey, String tenantId, String siteId,
			CreateSiteRequest body, final CreateSiteResponseCallback callback) {

		// Same request shape as the other createSite, but the path also names the site, as in
		// /tenants/{escaped tenant}/sites/{escaped site}. Both identifiers must be non-null.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{site_id\\}",
						apiInvoker.escapeString(siteId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// Still a POST rather than a PUT, even with the site in the path. The body type,
			// response type and callback match the other overload.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"POST",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// Same result type as the collection variant, so one callback
							// implementation can serve both overloads.
							CreateSiteResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// An empty success body leaves respResult null, just as in the
									// collection variant.
									if (response.response.length() > 0)
										respResult = (CreateSiteResponse) ApiInvoker
												.deserialize(response.response,
														"",
														CreateSiteResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// Failure reporting matches the other overload: a null result, the
								// raw status and any ErrorResponse.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Create a tenant.
	 * 
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int createTenant(final String apiKey,
			final CreateTenantRequest body,
			final CreateTenantResponseCallback callback) {

		// Uses only the fixed collection path, so no identifier is needed and no toString() call
		// here can fail.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants".replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// POSTs the CreateTenantRequest to the tenants collection, with JSON as both the
			// content type and the Accept type.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"POST",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// Filled only from a non-empty success body.
							CreateTenantResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// For example, a 201 with a JSON body yields a
									// CreateTenantResponse and code 0, while a 202 with no body
									// yields null and code 0.
									if (response.response.length() > 0)
										respResult = (CreateTenantResponse) ApiInvoker
												.deserialize(response.response,
														"",
														CreateTenantResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// The callback is skipped when null, and the failure status is
								// then lost.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Create a tenant.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int createTenant(final String apiKey, String tenantId,
			final CreateTenantRequest body,
			final CreateTenantResponseCallback callback) {

		// The variant that takes an identifier: tenantId goes into the path and must be non-null.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// POST to the tenant's own path, using the same body type and callback as the
			// collection variant.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"POST",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							CreateTenantResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// An empty body gives a null CreateTenantResponse even on
									// success.
									if (response.response.length() > 0)
										respResult = (CreateTenantResponse) ApiInvoker
												.deserialize(response.response,
														"",
														CreateTenantResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// Failures pass the status and any ErrorResponse, never a partial
								// result.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Delete the file.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param fileName
	 *            The file name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int deleteFile(final String apiKey, String tenantId,
			String fileName, final RequestCompleteCallback callback) {

		// Deletes a file using the same path that createFile and getFile use, so all three address
		// a given file identically.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/files/{file_name}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{file_name\\}",
						apiInvoker.escapeString(fileName.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// DELETE sends no body (null) and an empty content-type string.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"DELETE",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// Error-body handling is the same as in blacklistDevice: the body is
							// deserialized whenever present, whatever the status.
							ErrorResponse errResponse = (response.errResponse != null ? (ErrorResponse) ApiInvoker
									.deserialize(response.errResponse,
											"ErrorResponse", ErrorResponse.class)
									: null);

							// For example, a 204 is reported as 0, and a 404 for a missing file is
							// reported as 404.
							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								if (callback != null)
									callback.onRequestCompleted(0,
											response.requestID, errResponse);
							} else {
								// The raw status is forwarded so the caller can tell a missing
								// file from a refused request.
								if (callback != null) {
									callback.onRequestCompleted(response.status,
											response.requestID, errResponse);
								}
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Delete a site.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param siteId
	 *            The site name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int deleteSite(final String apiKey, String tenantId, String siteId,
			final RequestCompleteCallback callback) {

		// Uses the same site path as getSiteInfo, updateSite and the createSite overload that
		// takes siteId; only the HTTP method differs.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{site_id\\}",
						apiInvoker.escapeString(siteId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// No body and an empty content type, as for every DELETE in this class.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"DELETE",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							ErrorResponse errResponse = (response.errResponse != null ? (ErrorResponse) ApiInvoker
									.deserialize(response.errResponse,
											"ErrorResponse", ErrorResponse.class)
									: null);

							// Any 2xx other than the four listed, for example 206, is treated as a
							// failure and reported with its own status.
							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								// Only a result code reaches the caller; any response body is not
								// read.
								if (callback != null)
									callback.onRequestCompleted(0,
											response.requestID, errResponse);
							} else {
								if (callback != null) {
									callback.onRequestCompleted(response.status,
											response.requestID, errResponse);
								}
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Delete a tenant.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int deleteTenant(final String apiKey, String tenantId,
			final RequestCompleteCallback callback) {

		// tenantId must be non-null, since the path is built from its toString().
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// DELETE on the tenant's own path, which getTenantInfo and updateTenant also use.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"DELETE",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							ErrorResponse errResponse = (response.errResponse != null ? (ErrorResponse) ApiInvoker
									.deserialize(response.errResponse,
											"ErrorResponse", ErrorResponse.class)
									: null);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								// A null callback is accepted, and the result is then discarded.
								if (callback != null)
									callback.onRequestCompleted(0,
											response.requestID, errResponse);
							} else {
								// The HTTP status is forwarded unchanged as the result code.
								if (callback != null) {
									callback.onRequestCompleted(response.status,
											response.requestID, errResponse);
								}
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Return the file.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param fileName
	 *            The file name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int getFile(final String apiKey, String tenantId, String fileName,
			final GetFileResponseCallback callback) {

		// Downloads file data from the same path that createFile writes to.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/files/{file_name}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{file_name\\}",
						apiInvoker.escapeString(fileName.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		// After stripping, Accept becomes application/octet-stream, so this request asks for the
		// raw file rather than JSON. getFileInfo is the call that asks for JSON.
		headerParams.put("Accept",
				"{mediaType=application/octet-stream}"
						.replaceAll("mediaType=", "").replaceAll("\\{", "")
						.replaceAll("\\}", ""));
		try {

			// GET with no body and an empty content type.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"GET",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// Null unless a success status comes with a non-empty body.
							GetFileResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// The file content is handed to deserialize with
									// GetFileResponse as the target type. A zero-length body, for
									// example from a 204, yields a null result.
									if (response.response.length() > 0)
										respResult = (GetFileResponse) ApiInvoker
												.deserialize(response.response,
														"", GetFileResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// On failure only the status, request ID and any ErrorResponse are
								// passed on.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Return the file metadata.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param fileName
	 *            The file name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int getFileInfo(final String apiKey, String tenantId,
			String fileName, final CreateFileResponseCallback callback) {

		// Reads from the file_metadata path rather than the files path. The result comes back
		// through the same CreateFileResponse type and callback that createFile uses.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/file_metadata/{file_name}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{file_name\\}",
						apiInvoker.escapeString(fileName.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// A plain GET with no body. Accept asks for JSON because this endpoint returns
			// metadata, not file content.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"GET",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							CreateFileResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// Parsed into CreateFileResponse, so createFile and
									// getFileInfo results can share one handling path.
									if (response.response.length() > 0)
										respResult = (CreateFileResponse) ApiInvoker
												.deserialize(response.response,
														"",
														CreateFileResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// A missing file gives a null result and its failure status, for
								// example 404.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Return information about the site.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param siteId
	 *            The site name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int getSiteInfo(final String apiKey, String tenantId, String siteId,
			final SiteInfoResponseCallback callback) {

		// Reads one site's information. tenantId and siteId must both be non-null.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{site_id\\}",
						apiInvoker.escapeString(siteId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// GET with no body. The site is identified only by the path.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"GET",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							SiteInfoResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// An empty success body gives a null SiteInfoResponse with
									// code 0.
									if (response.response.length() > 0)
										respResult = (SiteInfoResponse) ApiInvoker
												.deserialize(response.response,
														"",
														SiteInfoResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// Failure: a null result, the HTTP status and any ErrorResponse.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Get a list of sites of the tenant.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param queryType
	 *            The argument of the query (optional)
	 * @param pattern
	 *            A string for matching against site names (optional)
	 * @param state
	 *            The state of site to match (optional)
	 * @param pageSize
	 *            The size of a page of results (optional)
	 * @param page
	 *            The required page of results (optional)
	 * @param maximum
	 *            The maximum number of site names to return (optional)
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int getSites(final String apiKey, String tenantId, String queryType,
			String pattern, String state, Integer pageSize, Integer page,
			Integer maximum, final GetSitesResponseCallback callback) {

		// Lists the sites of one tenant. Every filter and paging value is optional and travels as
		// a query parameter.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// Each filter is sent only when it is non-null and not the literal string "null". For
		// example, pattern "lab" with all other values null yields the single parameter
		// pattern=lab.
		if (queryType != null && !"null".equals(queryType.toString()))
			queryParams.put("query_type", queryType.toString());
		if (pattern != null && !"null".equals(pattern.toString()))
			queryParams.put("pattern", pattern.toString());
		// state is a free string here; nothing in this method checks it against allowed values.
		if (state != null && !"null".equals(state.toString()))
			queryParams.put("state", state.toString());
		// The Integer paging values are converted to decimal strings, so pageSize 20 and page 3
		// become page_size=20 and page=3.
		if (pageSize != null && !"null".equals(pageSize.toString()))
			queryParams.put("page_size", pageSize.toString());
		if (page != null && !"null".equals(page.toString()))
			queryParams.put("page", page.toString());
		// maximum is added in the same way when it is set. If every optional value is null,
		// queryParams stays empty.
		if (maximum != null && !"null".equals(maximum.toString()))
			queryParams.put("maximum", maximum.toString());

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// GET with no body; the filters exist only in queryParams.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"GET",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							GetSitesResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// A non-empty success body is parsed into GetSitesResponse,
									// and an empty one leaves the result null.
									if (response.response.length() > 0)
										respResult = (GetSitesResponse) ApiInvoker
												.deserialize(response.response,
														"",
														GetSitesResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// A rejected query reports its status with a null result.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Return information about the tenant.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int getTenantInfo(final String apiKey, String tenantId,
			final TenantInfoResponseCallback callback) {

		// tenantId must be non-null; it is the only path value.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// GET on the tenant's own path, which deleteTenant and updateTenant also address.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"GET",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							TenantInfoResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// An empty success body gives a null TenantInfoResponse with
									// code 0.
									if (response.response.length() > 0)
										respResult = (TenantInfoResponse) ApiInvoker
												.deserialize(response.response,
														"",
														TenantInfoResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// Failure: no result object, just the status and any
								// ErrorResponse.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Get a list of tenants.
	 * 
	 * @param queryType
	 *            The argument of the query (optional)
	 * @param pattern
	 *            A string for matching against tenant names (optional)
	 * @param state
	 *            The state of tenant to match (optional)
	 * @param pageSize
	 *            The size of a page of results (optional)
	 * @param page
	 *            The required page of results (optional)
	 * @param maximum
	 *            The maximum number of tenant names to return (optional)
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int getTenants(final String apiKey, String queryType,
			String pattern, String state, Integer pageSize, Integer page,
			Integer maximum, final GetTenantsResponseCallback callback) throws ApiException {

		// Lists tenants using the fixed collection path. With every filter null, this is a GET of
		// /tenants with an empty queryParams map.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants".replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		// Filters follow the same rule as in getSites: each is left out when null or when it is
		// the string "null".
		if (queryType != null && !"null".equals(queryType.toString()))
			queryParams.put("query_type", queryType.toString());
		if (pattern != null && !"null".equals(pattern.toString()))
			queryParams.put("pattern", pattern.toString());
		if (state != null && !"null".equals(state.toString()))
			queryParams.put("state", state.toString());
		// For example, pageSize 50 and maximum 200 add page_size=50 and maximum=200, while a null
		// page adds nothing.
		if (pageSize != null && !"null".equals(pageSize.toString()))
			queryParams.put("page_size", pageSize.toString());
		if (page != null && !"null".equals(page.toString()))
			queryParams.put("page", page.toString());
		if (maximum != null && !"null".equals(maximum.toString()))
			queryParams.put("maximum", maximum.toString());

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// GET with no body and an empty content type. Declared to throw ApiException, though
			// the handling matches the methods that declare nothing.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"GET",
					queryParams,
					null,
					headerParams,
					"",
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							GetTenantsResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// A non-empty success body becomes a GetTenantsResponse.
									if (response.response.length() > 0)
										respResult = (GetTenantsResponse) ApiInvoker
												.deserialize(response.response,
														"",
														GetTenantsResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// On failure the status is passed on and the result is null.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Update the site information.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param siteId
	 *            The site name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int updateSite(final String apiKey, String tenantId, String siteId,
			UpdateSiteInfoRequest body, final SiteInfoResponseCallback callback) {

		// Sends a partial update of a site with PATCH. The outcome comes back through
		// SiteInfoResponseCallback, the same callback type that getSiteInfo uses.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}/sites/{site_id}"
				.replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()))
				.replaceAll("\\{site_id\\}",
						apiInvoker.escapeString(siteId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// PATCH with the caller's UpdateSiteInfoRequest as a JSON body.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"PATCH",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							// On success this holds the site information as the server returns it
							// after the update, if the body is non-empty.
							SiteInfoResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// For example, a 200 with a body yields a SiteInfoResponse and
									// code 0, while a 204 yields null and code 0.
									if (response.response.length() > 0)
										respResult = (SiteInfoResponse) ApiInvoker
												.deserialize(response.response,
														"",
														SiteInfoResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// Failure: a null result with the raw status, for example 400 for
								// a rejected update.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Update the tenant information.
	 * 
	 * @param tenantId
	 *            The tenant name
	 * @param apiKey
	 *            The API key assigned to gain access to the system
	 */
	public int updateTenant(final String apiKey, String tenantId,
			UpdateTenantInfoRequest body, final TenantInfoResponseCallback callback) {

		// Sends a partial update of a tenant with PATCH. tenantId must be non-null, and the result
		// arrives through TenantInfoResponseCallback, as for getTenantInfo.
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String baseUrl = Config.getCONFIGServerUrl();
		// create path and map variables
		String path = "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json")
				.replaceAll("\\{tenant_id\\}",
						apiInvoker.escapeString(tenantId.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();

		headerParams.put("CsrmeshApplicationCode", apiKey);

		headerParams
				.put("Accept",
						"{mediaType=application/vnd.csrmesh.config.v1+json}"
								.replaceAll("mediaType=", "")
								.replaceAll("\\{", "").replaceAll("\\}", ""));
		try {

			// PATCH with the UpdateTenantInfoRequest as a JSON body, using JSON for both the
			// content type and the Accept type.
			return apiInvoker.invokeAPI(
					baseUrl,
					path,
					"PATCH",
					queryParams,
					body,
					headerParams,
					"{mediaType=application/vnd.csrmesh.config.v1+json}"
							.replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""),
					new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {

							TenantInfoResponse respResult = null;
							ErrorResponse errResponse = null;
							if (response.errResponse != null)
								errResponse = (ErrorResponse) ApiInvoker
										.deserialize(response.errResponse,
												"ErrorResponse",
												ErrorResponse.class);

							if (response.status == 200 || response.status == 201
									|| response.status == 202
									|| response.status == 204) {
								try {
									// Parsed into TenantInfoResponse only when the success body is
									// non-empty.
									if (response.response.length() > 0)
										respResult = (TenantInfoResponse) ApiInvoker
												.deserialize(response.response,
														"",
														TenantInfoResponse.class);
									if (callback != null)
										callback.onAckReceived(respResult, 0,
												response.requestID, errResponse);
								} catch (ApiException ex) {
									throw ex;
								}
							} else {
								// On failure the callback receives null, the status and any
								// ErrorResponse.
								if (callback != null)
									callback.onAckReceived(null,
											response.status, response.requestID,
											errResponse);
							}
						}
					});

		} catch (ApiException ex) {
			// Rethrown unchanged, as in every method of this class.
			throw ex;
		}
	}

}
