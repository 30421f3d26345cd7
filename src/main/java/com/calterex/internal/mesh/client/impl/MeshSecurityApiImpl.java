/*
 * Runs client-side authentication and session-key exchange against a REST authentication server,
 * using one eagerly created, process-wide instance. startAuthentication checks its inputs, stores
 * the network key, DHM key, application code, device UUID and mesh id in instance fields, and
 * installs an inner helper that derives HMAC-SHA256 values from those keys. It then calls
 * performAuthentication and doKeyExchange in that order; each sends an HTTP request and blocks on
 * a CountDownLatch until the response callback runs or 30 seconds pass. The three private request
 * methods map any 2xx reply to status 0 and pass it to a typed callback. The exchanged keys are
 * written into the shared SessionData, and the static authState is pushed to the registered
 * AuthListener.
 */
package com.calterex.internal.mesh.client.impl;

import android.util.Base64;
import android.util.Log;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.AuthListener;
import com.calterex.internal.mesh.client.api.MeshSecurityApi;
import com.calterex.internal.mesh.client.api.MeshSecurityApi.AuthenticationState;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.common.EncryptionUtils;
import com.calterex.internal.mesh.client.api.model.AuthSeedResponse;
import com.calterex.internal.mesh.client.api.model.AuthSeedResponseCallback;
import com.calterex.internal.mesh.client.api.model.AuthenticationRequest;
import com.calterex.internal.mesh.client.api.model.AuthenticationResponse;
import com.calterex.internal.mesh.client.api.model.AuthenticationResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.KeyExchangeRequest;
import com.calterex.internal.mesh.client.api.model.KeyExchangeResponse;
import com.calterex.internal.mesh.client.api.model.KeyExchangeResponseCallback;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.spongycastle.util.encoders.Hex;

/**
 * Starts authentication with the network and exchanges the session keys.
 *
 */
public class MeshSecurityApiImpl {
	/**
	 * HTTP status codes compared against ApiResponse.status. Only 200, 201, 202 and 204 count as
	 * success in the three request methods; every other code is passed unchanged to the callback
	 * as a failure status.
	 */
	public static final int CSR_MESH_API_HTTP_OK = 200;
	public static final int CSR_MESH_API_HTTP_CREATED = 201;
	public static final int CSR_MESH_API_HTTP_ACCEPTED = 202;
	public static final int CSR_MESH_API_HTTP_NO_CONTENT = 204;
	public static final int CSR_MESH_API_HTTP_BAD_REQUEST = 400;
	public static final int CSR_MESH_API_HTTP_UNAUTHORIZED = 401;
	public static final int CSR_MESH_API_HTTP_AUTH_EXPIRY = 403;
	public static final int CSR_MESH_API_HTTP_NOT_FOUND = 404;
	public static final int CSR_MESH_API_HTTP_SESSION_EXPIRY = 419;
	public static final int CSR_MESH_API_HTTP_SERVER_ERROR = 500;
	public static final int CSR_MESH_API_HTTP_BAD_GATEWAY = 502;
	/**
	 * Byte size of the seeds and of each session key. It is also the start offset used to keep the
	 * last 16 bytes of a 32-byte HMAC-SHA256, for example copyOfRange(mac, 16, 32).
	 */
	public static final int CSR_MESH_API_SECURITY_KEY_SIZE = 16;
	/**
	 * Seconds each latch wait allows for the server callback before the calling method gives up
	 * and returns -1.
	 */
	public static final int CSR_MESH_API_SECURITY_REQUEST_TIMEOUT = 30;
	/**
	 * Start offset into a 32-byte MAC for the truncated challenge. Copying 16 bytes from offset 16
	 * takes exactly the second half, bytes 16 to 31.
	 */
	public static final int CSR_MESH_API_SECURITY_REQUEST_OFFSET = 16;
	/**
	 * Length of the client IV, read once from EncryptionUtils when the class loads.
	 */
	private static final int ivLength = EncryptionUtils.getIvLen();
	/**
	 * Static authentication state, starting at NOT_AUTHENTICATED. It is written by
	 * startAuthentication, doKeyExchangeAsync and its callback, and reportAuthFailure, and read by
	 * getAuthenticationState.
	 */
	private static AuthenticationState authState = AuthenticationState.NOT_AUTHENTICATED;
	/**
	 * Created when the class loads; the constructor is private, so getInstance only ever hands out
	 * this object.
	 */
	private static MeshSecurityApiImpl sharedInstance = new MeshSecurityApiImpl();

	/**
	 * Receives the IVs, session keys, sequence numbers and authenticated flag produced by a
	 * successful key exchange; it is reset by clearSessionState.
	 */
	private SessionData sessionData;

	/**
	 * Seed decoded from the server's seed reply in performAuthentication. Both key-exchange
	 * methods reuse it in the signed data and in the CE id hash, so it must already be set before
	 * either one runs.
	 */
	private byte[] authSeed;
	/**
	 * Status fields are written inside response callbacks and read after the matching latch wait;
	 * 0 means success, and any other value is an HTTP status.
	 */
	private int authSeedStatus;
	/**
	 * Gateway answer to the identity challenge and the mask seed. Both come from the authenticate
	 * reply and are checked by computeChallengeResponse.
	 */
	private byte[] gatewayChallenge;
	private byte[] authMaskSeed;
	private int authenticateStatus;
	/**
	 * Key material stored by startAuthentication. networkKey is the HMAC key for the
	 * identity-challenge key, and dhmKey feeds the session keys and the shared-secret key.
	 */
	private byte[] networkKey;
	private byte[] dhmKey;
	/**
	 * Gateway diversifier, IV and signature decoded from the key-exchange reply. clearSessionState
	 * clears them before every exchange.
	 */
	private byte[] diversifierGw;
	private byte[] ivGw;
	private byte[] signatureGw;
	private int keyExchangeStatus;
	/**
	 * Request parameters stored by startAuthentication. doKeyExchangeAsync checks that they are
	 * non-empty before it reuses them.
	 */
	private String deviceUuid;
	private String meshId;
	private String applicationCode;

	/**
	 * Listener notified of authentication state changes.
	 */
	private AuthListener authListener;
	/**
	 * Helper created in startAuthentication. performAuthentication and doKeyExchange throw
	 * ApiException 408 while it is still null.
	 */
	private AuthListenerInternal authListenerInternal;

	/**
	 * Sends the authenticate request as a POST to the auth server, with the application code in a
	 * header, and returns the int from invokeAPIauth. The reply arrives later through onResponse,
	 * which passes status 0 for any 2xx, or the raw HTTP code otherwise, to the callback.
	 */
	private int authenticate(String appCode, AuthenticationRequest requestBody,
			final AuthenticationResponseCallback callback) throws ApiException {
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String basePath = Config.getAUTHServerUrl();
		Object postBody = requestBody;

		// create path and map variables
		String path = "/authenticate".replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("CsrmeshApplicationCode", appCode);
		// The chained replaceAll turns "{mediaType=application/json}" into plain
		// "application/json": removing "mediaType=" leaves "{application/json}", and stripping
		// both braces finishes it.
		headerParams.put("Accept", "{mediaType=application/json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		try {
			return apiInvoker.invokeAPIauth(basePath, path, "POST", queryParams,
					postBody, headerParams, "{mediaType=application/json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""), new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {
							try {
									AuthenticationResponse authResp = null;
									ErrorResponse errResp = null;
									// An error body is deserialized whenever one is present,
									// whatever the status, so even a success callback can carry an
									// ErrorResponse.
									if(response.errResponse!=null)
										errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);

									// The four success codes are collapsed into status 0, which is
									// the only value the callers treat as success.
									if(response.status==CSR_MESH_API_HTTP_OK || response.status==CSR_MESH_API_HTTP_CREATED || response.status==CSR_MESH_API_HTTP_ACCEPTED || response.status==CSR_MESH_API_HTTP_NO_CONTENT)
									{
										try {
											// An empty body, as with 204, leaves authResp null, so
											// the callback receives a null response together with
											// status 0.
											if(response.response.length()>0)
												authResp = (AuthenticationResponse) ApiInvoker.deserialize(response.response, "", AuthenticationResponse.class);
											if(callback!=null)
												callback.onAckReceived(authResp, 0, response.requestID,errResp);
										} catch (ApiException e) {
											throw e;
										}
									}
									else
									{
										// On failure the raw HTTP status, such as 401 or 419, is
										// forwarded, and the response object stays null.
										if(callback!=null)
											callback.onAckReceived(authResp, response.status, response.requestID,errResp);
									}
							} catch (Throwable thrown) {
								// onResponse cannot declare ApiException, so sneakyThrow rethrows
								// the deserialization error unchanged instead of wrapping it.
								throw sneakyThrow(thrown);
							}
						}
							
					});

		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Sends the key-exchange request as a POST to /secrets/exchange on the auth server. Its reply
	 * handling follows the same status mapping as authenticate.
	 */
	private int exchangeKeys(String appCode, KeyExchangeRequest requestBody,
			final KeyExchangeResponseCallback callback) throws ApiException {
		ApiInvoker apiInvoker = ApiInvoker.getInstance();

		String basePath = Config.getAUTHServerUrl();
		Object postBody = requestBody;

		// create path and map variables
		String path = "/secrets/exchange".replaceAll("\\{format\\}", "json");

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("CsrmeshApplicationCode", appCode);
		headerParams.put("Accept", "{mediaType=application/json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		try {
			return apiInvoker.invokeAPIauth(basePath, path, "POST", queryParams,
					postBody, headerParams, "{mediaType=application/json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""), new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {
							try {
									KeyExchangeResponse authResp = null;
									ErrorResponse errResp = null;
									if(response.errResponse!=null)
										errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);

									if(response.status==CSR_MESH_API_HTTP_OK || response.status==CSR_MESH_API_HTTP_CREATED || response.status==CSR_MESH_API_HTTP_ACCEPTED || response.status==CSR_MESH_API_HTTP_NO_CONTENT)
									{
										try {
											if(response.response.length()>0)
												authResp = (KeyExchangeResponse) ApiInvoker.deserialize(response.response, "", KeyExchangeResponse.class);
											if(callback!=null)
												callback.onAckReceived(authResp, 0, response.requestID,errResp);
										} catch (ApiException e) {
											throw e;
										}
									}
									else
									{
										if(callback!=null)
											callback.onAckReceived(authResp, response.status, response.requestID,errResp);
									}
							} catch (Throwable thrown) {
								throw sneakyThrow(thrown);
							}
						}

					});
		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Sends a POST with no body to ask the server for an authentication seed for one device. The
	 * UUID is placed into the path, so deviceUuid must be non-null; startAuthentication checks
	 * this before any call is made.
	 */
	private int requestAuthSeed(String appCode,String deviceUuid,
			final AuthSeedResponseCallback callback) throws ApiException
	{
		ApiInvoker apiInvoker = ApiInvoker.getInstance();
		String basePath = Config.getAUTHServerUrl();
		Object postBody = null;

		// create path and map variables
		String path = "/random/device/{device_uuid}".replaceAll("\\{format\\}", "json").replaceAll("\\{" + "device_uuid" + "\\}",apiInvoker.escapeString(deviceUuid.toString()));

		// query params
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("CsrmeshApplicationCode", appCode);
		headerParams.put("Accept", "{mediaType=application/json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

		try {
			return apiInvoker.invokeAPIauth(basePath, path, "POST", queryParams, postBody,
					headerParams,
					"{mediaType=application/json}".replaceAll("mediaType=", "")
							.replaceAll("\\{", "").replaceAll("\\}", ""), new ApiInvoker.ApiResponseCallback() {

						@Override
						public void onResponse(ApiInvoker.ApiResponse response) {
							try {
							AuthSeedResponse authResp = null;
							ErrorResponse errResp = null;
							if(response.errResponse!=null)
								errResp = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);

							if(response.status==CSR_MESH_API_HTTP_OK || response.status==CSR_MESH_API_HTTP_CREATED || response.status==CSR_MESH_API_HTTP_ACCEPTED || response.status==CSR_MESH_API_HTTP_NO_CONTENT)
							{
								try {
									if(response.response.length()>0)
										authResp = (AuthSeedResponse) ApiInvoker.deserialize(response.response, "", AuthSeedResponse.class);
									if(callback!=null)
										callback.onAckReceived(authResp, 0, response.requestID,errResp);
								} catch (ApiException e) {
									throw e;
								}
							}
							else
							{
								if(callback!=null)
									callback.onAckReceived(authResp, response.status, response.requestID,errResp);
							}
							} catch (Throwable thrown) {
								throw sneakyThrow(thrown);
							}
						}

					});
		} catch (ApiException ex) {
			throw ex;
		}
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return Singleton instance of this class.
	 */
	public static synchronized MeshSecurityApiImpl getInstance() {
		// Returns the instance created at class load; no instance is created lazily.
		return sharedInstance;
	}

	/**
	 * Instantiates a new mesh security api.
	 */
	private MeshSecurityApiImpl() {
		// A new SessionData starts out marked unauthenticated until a key exchange succeeds.
		sessionData = new SessionData();
		sessionData.setAuthenticated(false);
	}

	/**
	 * Clears the gateway values from the previous exchange and resets the session data before a
	 * new exchange, so stale gateway data is never reused. The network key, DHM key and authSeed
	 * are kept.
	 */
	void clearSessionState() {
		diversifierGw = null;
		ivGw = null;
		signatureGw = null;
		keyExchangeStatus = 0;
		getSessionData().reset();
	}

	/**
	 * Method to generate the Random number.
	 * 
	 * @param keySize
	 *            {@link Integer} random number size.
	 * @return byte[] of size keySize.
	 */
	byte[] generateRandomKey(int keySize) {
		SecretKey secretKey;
		KeyGenerator generator;
		// The byte count is converted to bits for KeyGenerator. A 16-byte request asks for a
		// 128-bit AES key; an 8-byte request asks for 64 bits, which AES KeyGenerator rejects, so
		// the diversifier always takes the SecureRandom path below.
		int bitLength = keySize * 8;
		SecureRandom random = new SecureRandom();

		try {
			generator = KeyGenerator.getInstance("AES");
			generator.init(bitLength, random);
			secretKey = generator.generateKey();
			CSRLog.d("MeshSecurityApiImpl",
					"RandomNumberKG: " + Hex.toHexString(secretKey.getEncoded()));
			return secretKey.getEncoded();
		} catch (Exception e) {

			// Any failure, whether an unsupported size or a missing algorithm, falls through to
			// plain SecureRandom bytes instead of propagating.
			CSRLog.d("MeshSecurityApiImpl", "Info: NoSuchAlgorithmException");
		}

		// The fallback returns exactly keySize random bytes from the same SecureRandom.
		byte[] bytes = new byte[keySize];
		random.nextBytes(bytes);

		CSRLog.d("MeshSecurityApiImpl", "RandomNumberSR: " + Hex.toHexString(bytes));
		return bytes;
	}

	/**
	 * Drops the stored keys as well as all authentication and session state; startAuthentication
	 * calls it before storing new inputs.
	 */
	void resetAll() {
		networkKey = null;
		dhmKey = null;
		resetAuthState();
		clearSessionState();
	}

	/**
	 * Clears every value produced by an earlier authentication, so a failed run cannot leave an
	 * old seed or challenge behind.
	 */
	void resetAuthState() {
		authSeed = null;
		authSeedStatus = 0;
		gatewayChallenge = null;
		authMaskSeed = null;
		authenticateStatus = 0;
	}

	/**
	 * Runs the challenge handshake: it requests a seed, sends a 16-byte random response and the
	 * computed mesh-id challenge, waits for the gateway's answer and verifies it locally. It
	 * returns 0 on success and -1 on a timeout, a non-zero status or a failed check, and throws
	 * ApiException 408 if the helper is missing or a wait is interrupted.
	 */
	int performAuthentication() throws ApiException {
		if (authListenerInternal == null) {
			throw new ApiException(408,
					"Internal listener failure.");
		}

		// Initialize local variables.
		resetAuthState();

		// Request for authentication seed (authSeed).
		final CountDownLatch awaitSignal = new CountDownLatch(1);
		// The callback stores the status and, on success, the decoded seed, and then always
		// releases the latch so the wait below can finish.
		requestAuthSeed(applicationCode, deviceUuid,
				new AuthSeedResponseCallback() {

					@Override
					public void onAckReceived(AuthSeedResponse response,
							int status, int requestID, ErrorResponse errResponse) {
						Log.d("MeshSecurityApiImpl", "AuthSeed status: " + status);
						authSeedStatus = status;
						if (status == 0) {
							Log.d("MeshSecurityApiImpl", "AuthSeedBase64: "
									+ response.getAuthSeed());
							// The seed is decoded with Base64.DEFAULT, so a wrapped or unwrapped
							// encoding is accepted.
							authSeed = Base64.decode(
									response.getAuthSeed(), Base64.DEFAULT);
							Log.d("MeshSecurityApiImpl",
									"AuthSeed: " + Hex.toHexString(authSeed));
						} else {
							Log.d("MeshSecurityApiImpl", "AuthSeed failed! #status: "
									+ status);
						}
						awaitSignal.countDown();
					}

				});

		// Wait for request to get a response or timeout.
		try {
			long start = System.currentTimeMillis();
			// A false result from await means 30 seconds passed without any callback.
			if (!awaitSignal.await(CSR_MESH_API_SECURITY_REQUEST_TIMEOUT,
					TimeUnit.SECONDS)) {
				Log.d("MeshSecurityApiImpl", "Failed! AuthSeed api timed out");
				return -1;
			}
			long end = System.currentTimeMillis();
			long responseTime = end - start;
			Log.d("MeshSecurityApiImpl", " AuthSeed: response in "
					+ responseTime + " secs");
		} catch (Exception ex) {
			throw new ApiException(408, ex.getMessage());
		}
		// A non-2xx seed reply ends the handshake here, before any challenge is computed.
		if (authSeedStatus != 0) {
			Log.d("MeshSecurityApiImpl", "Failed! Status: " + authSeedStatus);
			return -1;
		}

		// Generate 16bytes Random number call (authSeedResponse).
		SecureRandom secRandom = new SecureRandom();
		// This is the client's 16-byte contribution. It is sent to the gateway and mixed into both
		// the challenge and the expected response.
		byte[] authSeedRsp = new byte[CSR_MESH_API_SECURITY_KEY_SIZE];
		secRandom.nextBytes(authSeedRsp);
		Log.d("MeshSecurityApiImpl", "AuthSeedResponse:"
				+ Hex.toHexString(authSeedRsp));

		// Compute the local MeshIdChallenge (HMACSHA256).

		byte[] meshIdChallenge = authListenerInternal.getMeshIdChallenge(authSeed,
				authSeedRsp);

		Log.d("MeshSecurityApiImpl",
				"Computed MeshIdChallenge: " + Hex.toHexString(meshIdChallenge));
		// Authentication request to gateway.
		final CountDownLatch awaitAuthSignal = new CountDownLatch(1);
		// Every byte field in the request is Base64 encoded with NO_WRAP, so the JSON strings
		// contain no line breaks.
		AuthenticationRequest authRequest = new AuthenticationRequest();
		authRequest.setDeviceUuid(deviceUuid);
		authRequest.setMeshId(meshId);
		String encodedAuthResponseSeed = Base64.encodeToString(
				authSeedRsp, Base64.NO_WRAP);

		authRequest.setAuthResponseSeed(encodedAuthResponseSeed);
		String encodedMeshIdChallenge = Base64.encodeToString(
				meshIdChallenge, Base64.NO_WRAP);
		authRequest.setAuthChallenge(encodedMeshIdChallenge);
		String encodedAuthSeed = Base64.encodeToString(authSeed,
				Base64.NO_WRAP);
		authRequest.setAuthSeed(encodedAuthSeed);

		Log.d("MeshSecurityApiImpl", "Complete Authenticate request: "
				+ authRequest.toString());
		// On status 0 the callback decodes the gateway challenge and the mask seed; in every case
		// it then releases the latch.
		authenticate(applicationCode, authRequest,
				new AuthenticationResponseCallback() {

					@Override
					public void onAckReceived(AuthenticationResponse response,
							int status, int requestID, ErrorResponse errResponse) {
						Log.d("MeshSecurityApiImpl",
								" Authenticate API response - status: " + status);
						authenticateStatus = status;

						if (status == 0) {
							// The gateway challenge is later compared with a 16-byte value, and
							// indices 14 and 15 are read right below, so a shorter reply throws
							// inside the callback.
							gatewayChallenge = Base64.decode(response.getResponse(), Base64.NO_WRAP);
							authMaskSeed = Base64.decode(response.getAuthMaskSeed(), Base64.NO_WRAP);
							Log.d("MeshSecurityApiImpl", " Authenticate API response - GW CHALLENGE: "
									+ Hex.toHexString(gatewayChallenge));
							Log.d("MeshSecurityApiImpl", " Authenticate API response - AuthMaskSeed: "
									+ Hex.toHexString(authMaskSeed));
							Log.d("MeshSecurityApiImpl", " Authenticate API response - Last 2 bytes [14]: " + (gatewayChallenge[14] & 0xff) + " [15]:" + (gatewayChallenge[15] & 0xff));
						}
						awaitAuthSignal.countDown();
					}
				});
		// Wait for request to get a response or timeout.
		try {
			Log.d("MeshSecurityApiImpl", " Waiting for authenticate api to notify");
			// This is the second 30-second wait, this time for the authenticate reply.
			if (!awaitAuthSignal.await(CSR_MESH_API_SECURITY_REQUEST_TIMEOUT, TimeUnit.SECONDS)) {
				Log.d("MeshSecurityApiImpl", "Failed! Authenticate api timed out");
				return -1;
			}
			Log.d("MeshSecurityApiImpl", " Authenticate api notified");
		} catch (Exception ex) {
			throw new ApiException(408, ex.getMessage());
		}
		if (authenticateStatus != 0) {
			Log.d("MeshSecurityApiImpl", "Failed! Status: " + authenticateStatus);
			return -1;
		}

		// Validate the gateway challenge against the locally computed
		// challenge response.
		Log.d("MeshSecurityApiImpl", "GW->ReST: Received - AuthResp: "
				+ Hex.toHexString(gatewayChallenge)
				+ "mAuthMaskSeed: " + Hex.toHexString(authMaskSeed));

		// Recomputes the expected answer from the seed, the client response, the mask seed and the
		// mesh id; any mismatch makes authentication fail with -1.
		boolean status = authListenerInternal.computeChallengeResponse(
				gatewayChallenge, authSeed, authSeedRsp, authMaskSeed, meshId);
		Log.d("MeshSecurityApiImpl", "Computed Channel Response - status: "
				+ status);
		if (!status) {
			return -1;
		}

		return 0;
	}

	/**
	 * Performs key exchange with network.
	 * 
	 * @return {@link Integer}: 0 = success, -1 = failure.
	 * @throws ApiException
	 *             if not able to perform key exchange
	 */
	public int doKeyExchange() throws ApiException {
		// Unlike the async variant, this method checks only the helper. It also relies on
		// authSeed, deviceUuid and meshId from an earlier performAuthentication.
		if (authListenerInternal == null) {
			throw new ApiException(408,
					"Internal listener failure.");
		}

		// Initialize local variables.
		clearSessionState();

		// Generate random 8byte diversifier.
		byte[] diversifier = generateRandomKey(CSR_MESH_API_SECURITY_KEY_SIZE / 2);
		// The 8-byte diversifier fixes the client session key, which is derived from it and
		// dhmKey, and it is sent to the gateway so the gateway can derive the same key.
		CSRLog.d("MeshSecurityApiImpl",
				"Diversifier: " + Hex.toHexString(diversifier));

		// Generate Local Session Key call.
		byte[] ceSessionKey = authListenerInternal.getSessionKey(diversifier);

		// Generate random iv passed to gateway server.
		byte[] iv = generateRandomKey(ivLength);
		Log.d("MeshSecurityApiImpl", "iv: " + Hex.toHexString(iv));

		// Generate 16bytes random number into authSeed2.
		byte[] authSeed2 = generateRandomKey(CSR_MESH_API_SECURITY_KEY_SIZE);
		Log.d("MeshSecurityApiImpl",
				"AuthSeed2: " + Hex.toHexString(authSeed2));

		// Compute MeshDeviceSharedSecret (HMACSHA256).
		byte[] ceIdHash = authListenerInternal.getCEIdHash(authSeed, authSeed2);
		// Only bytes 16 to 31 of the 32-byte CE id hash are kept and sent.
		byte[] ceIdHashTrunc = Arrays.copyOfRange(ceIdHash,
				CSR_MESH_API_SECURITY_KEY_SIZE, ceIdHash.length);
		Log.d("MeshSecurityApiImpl",
				"CeIdhash: " + Hex.toHexString(ceIdHashTrunc));

		// sign using HMACSHA256.
		byte[] signData = new byte["POST".getBytes().length
				+ deviceUuid.getBytes().length + meshId.getBytes().length
				+ authSeed.length + authSeed2.length + ceIdHashTrunc.length
				+ iv.length + diversifier.length];

		// The signed data is "POST", then the deviceUuid bytes, meshId bytes, authSeed, authSeed2,
		// the truncated hash, iv and diversifier. With 16-byte seeds that is 4 + uuid + mesh + 16
		// + 16 + 16 + ivLength + 8 bytes. The strings use the platform default charset.
		System.arraycopy("POST".getBytes(), 0, signData, 0,
				"POST".getBytes().length);
		// Each field starts where the previous one ends, starting after the 4 bytes of "POST".
		int offset = "POST".getBytes().length + 0;
		System.arraycopy(deviceUuid.getBytes(), 0, signData, offset,
				deviceUuid.getBytes().length);
		offset += deviceUuid.getBytes().length;
		System.arraycopy(meshId.getBytes(), 0, signData, offset,
				meshId.getBytes().length);
		offset += meshId.getBytes().length;
		System.arraycopy(authSeed, 0, signData, offset, authSeed.length);
		offset += authSeed.length;
		System.arraycopy(authSeed2, 0, signData, offset, authSeed2.length);
		offset += authSeed2.length;
		System.arraycopy(ceIdHashTrunc, 0, signData, offset,
				ceIdHashTrunc.length);
		offset += ceIdHashTrunc.length;
		System.arraycopy(iv, 0, signData, offset, iv.length);
		offset += iv.length;
		System.arraycopy(diversifier, 0, signData, offset, diversifier.length);

		Log.d("MeshSecurityApiImpl",
				"Sign Data: " + Hex.toHexString(signData));

		// The signature is keyed with the client session key, so only a party holding dhmKey can
		// check it.
		byte[] sign = EncryptionUtils.hmacSHA256(ceSessionKey, signData);
		Log.d("MeshSecurityApiImpl", "Sign: " + Hex.toHexString(sign));

		// Drop the first 16 bytes of the computed signature.
		byte[] signature = Arrays.copyOfRange(sign,
				CSR_MESH_API_SECURITY_KEY_SIZE, sign.length);
		Log.d("MeshSecurityApiImpl",
				"Signature: " + Hex.toHexString(signature));

		// Key Exchange request to gateway.
		KeyExchangeRequest keyExchangeRequest = new KeyExchangeRequest();
		keyExchangeRequest.setDeviceUuid(deviceUuid);
		keyExchangeRequest.setMeshId(meshId);
		final String encodedAuthSeed = Base64.encodeToString(
				authSeed, Base64.NO_WRAP);
		keyExchangeRequest.setAuthSeed(encodedAuthSeed);
		String encodedAuthSeed2 = Base64.encodeToString(authSeed2,
				Base64.NO_WRAP);
		keyExchangeRequest.setAuthSeed2(encodedAuthSeed2);
		keyExchangeRequest.setCeidHash(Base64.encodeToString(
				ceIdHashTrunc, Base64.NO_WRAP));
		String encodedIv = Base64.encodeToString(iv, Base64.NO_WRAP);
		keyExchangeRequest.setInitialVector(encodedIv);
		String encodedSignature = Base64.encodeToString(signature,
				Base64.NO_WRAP);
		keyExchangeRequest.setSignature(encodedSignature);
		String encodedDiversifier = Base64.encodeToString(diversifier,
				Base64.NO_WRAP);
		keyExchangeRequest.setDiversifier(encodedDiversifier);
		// The latch pairs the request with the wait below.
		final CountDownLatch awaitSignal = new CountDownLatch(1);
		exchangeKeys(applicationCode, keyExchangeRequest,
				new KeyExchangeResponseCallback() {

					@Override
					public void onAckReceived(KeyExchangeResponse response,
							int status, int requestID, ErrorResponse errResponse) {
						Log.d("MeshSecurityApiImpl",
								" onAckReceived: " + status);
						// The status is saved for the check after the wait. On status 0 the
						// gateway diversifier, IV and signature are decoded before the latch is
						// released.
						keyExchangeStatus = status;

						if (keyExchangeStatus == 0) {
							diversifierGw = Base64.decode(response.getDiversifier()
									.getBytes(), Base64.DEFAULT);
							ivGw = Base64.decode(response.getInitialVector()
									.getBytes(), Base64.DEFAULT);
							signatureGw = Base64.decode(response.getSignature()
									.getBytes(), Base64.DEFAULT);
							Log.d("MeshSecurityApiImpl",
									"mDivGW: " + Hex.toHexString(diversifierGw));
							Log.d("MeshSecurityApiImpl",
									"mIvGW: " + Hex.toHexString(ivGw));
							Log.d("MeshSecurityApiImpl",
									"mSignature: " + Hex.toHexString(signatureGw));
							awaitSignal.countDown();
						}
					}
				});

		// Wait for request to get a response or timeout.
		try {
			Log.d("MeshSecurityApiImpl", " Waiting for signal to notify");
			// This is the 30-second wait for the key-exchange reply.
			if (!awaitSignal.await(CSR_MESH_API_SECURITY_REQUEST_TIMEOUT,
					TimeUnit.SECONDS)) {
				Log.d("MeshSecurityApiImpl", "Key Exchange Failed! Timed out");
				return -1;
			}
		} catch (Exception ex) {
			throw new ApiException(408, ex.getMessage());
		}
		if (keyExchangeStatus != 0) {
			Log.d("MeshSecurityApiImpl", "Key Exchange Failed! Status: " + keyExchangeStatus);
			return -1;
		}

		// Generate gateway session key.
		byte[] gwSessionKey = authListenerInternal.getSessionKey(diversifierGw);
		Log.d("MeshSecurityApiImpl",
				"---------------------------------------------------------------------------------");
		Log.d("MeshSecurityApiImpl",
				"---------------------------------------------------------------------------------");

		// Compute gateway signature.
		byte[] signBuffer = new byte["POST".getBytes().length + ivGw.length
				+ diversifierGw.length];
		// The gateway's signed data is "POST", then diversifierGw, then ivGw. The allocation adds
		// the same lengths in a different order, so the buffer is filled exactly.
		System.arraycopy("POST".getBytes(), 0, signBuffer, 0,
				"POST".getBytes().length);
		int signBufferOffset = "POST".getBytes().length + 0;
		System.arraycopy(diversifierGw, 0, signBuffer, signBufferOffset,
				diversifierGw.length);
		signBufferOffset += diversifierGw.length;
		System.arraycopy(ivGw, 0, signBuffer, signBufferOffset, ivGw.length);

		Log.d("MeshSecurityApiImpl", "signBuffer: " + Hex.toHexString(signBuffer));
		byte[] signDataGW32 = EncryptionUtils.hmacSHA256(gwSessionKey, signBuffer);
		Log.d("MeshSecurityApiImpl", "signDataGW32: " + Hex.toHexString(signDataGW32));
		// The expected gateway signature is the last 16 bytes of HMAC-SHA256 under the gateway
		// session key.
		byte[] signDataGW16 = Arrays.copyOfRange(signDataGW32,
				CSR_MESH_API_SECURITY_KEY_SIZE, signDataGW32.length);
		Log.d("MeshSecurityApiImpl", "signDataGW16: " + Hex.toHexString(signDataGW16));

		// Validate local and gateway signature.
		boolean bSignValidation = Arrays.equals(signatureGw, signDataGW16);
		// On a mismatch -1 is returned and the session data stays in its cleared state.
		if (!bSignValidation) {
			return -1;
		}

		// Store the session keys.
		sessionData.setIvCE(iv);
		// Both directions' IVs and keys are stored, both sequence numbers restart at 0, and the
		// session is marked authenticated.
		sessionData.setIvGW(ivGw);
		sessionData.setKeyCE(ceSessionKey);
		sessionData.setKeyGW(gwSessionKey);
		sessionData.setSeqNoCE(0);
		sessionData.setSeqNoGW(0);
		sessionData.setAuthenticated(true);
		sessionData.setDeviceUUID(deviceUuid);

		return 0;
	}

	/**
	 * Asynchronous Key exchange.
	 *
	 */
	public void doKeyExchangeAsync() throws ApiException
	{
		// The state is set to in progress and reported before any checks, so reportAuthFailure
		// ignores failures while this renewal runs.
		authState = AuthenticationState.AUTHENTICATION_INPROGRESS;
		if (authListener != null) {
			authListener.notifyAuthenticationState(authState);

		}
		CSRLog.d("MeshSecurityApiImpl", " ~~~~~~~~~ Session renewal start ~~~~~~~~~");

		// The stored fields must be non-empty; otherwise the state becomes AUTHENTICATION_FAILED
		// and the method returns without sending anything.
		if(authListenerInternal == null || meshId.isEmpty() ||
				deviceUuid.isEmpty() || applicationCode.isEmpty()) {
			CSRLog.d("MeshSecurityApiImpl",
					"Required data - MeshId, AppId, DeviceId or Listener missing.");
			authState = AuthenticationState.AUTHENTICATION_FAILED;
			if (authListener != null) {
				authListener.notifyAuthenticationState(authState);

			}
			return;
		}

		// Clears the previous gateway values and session data before the new exchange.
		this.clearSessionState();
		// Generate random 8byte diversifier.
		byte[] ceDiversifier = this.generateRandomKey(CSR_MESH_API_SECURITY_KEY_SIZE / 2);
		CSRLog.d("MeshSecurityApiImpl", "Diversifier: " + Hex.toHexString(ceDiversifier));

		// Generate Local Session Key call.
		byte[] ceSessionKey = authListenerInternal.getSessionKey(ceDiversifier);

		// Generate random iv passed to gateway server.
		byte[] ivCE = generateRandomKey(ivLength);
		Log.d("MeshSecurityApiImpl", "ivCE: " + Hex.toHexString(ivCE));

		// Generate 16bytes random number into authSeed2.
		byte[] authSeed2 = generateRandomKey(CSR_MESH_API_SECURITY_KEY_SIZE);
		Log.d("MeshSecurityApiImpl", "AuthSeed2: " + Hex.toHexString(authSeed2));

		// Compute MeshDeviceSharedSecret (HMACSHA256).
		byte[] ceIdHash = authListenerInternal.getCEIdHash(authSeed, authSeed2);

		// As in doKeyExchange, bytes 16 to 31 of the CE id hash are kept.
		byte[] ceIdHashTrunc = Arrays.copyOfRange(ceIdHash, CSR_MESH_API_SECURITY_KEY_SIZE, ceIdHash.length);
		Log.d("MeshSecurityApiImpl","CeIdhash: " + Hex.toHexString(ceIdHashTrunc));

		// sign using HMACSHA256.
		byte[] signData = new byte["POST".getBytes().length + deviceUuid.getBytes().length + meshId.getBytes().length +authSeed.length + authSeed2.length + ceIdHashTrunc.length + ivCE.length + ceDiversifier.length];
		// The layout matches doKeyExchange byte for byte, so the gateway checks both variants the
		// same way.
		System.arraycopy("POST".getBytes(),0, signData, 0, "POST".getBytes().length);
		int offset = "POST".getBytes().length + 0;
		System.arraycopy(deviceUuid.getBytes(), 0, signData, offset , deviceUuid.getBytes().length);
		offset += deviceUuid.getBytes().length;
		System.arraycopy(meshId.getBytes(), 0, signData, offset, meshId.getBytes().length);
		offset += meshId.getBytes().length;
		System.arraycopy(authSeed,0, signData, offset, authSeed.length);
		offset += authSeed.length;
		System.arraycopy(authSeed2, 0, signData, offset, authSeed2.length);
		offset += authSeed2.length;
		System.arraycopy(ceIdHashTrunc, 0, signData, offset, ceIdHashTrunc.length);
		offset += ceIdHashTrunc.length;
		System.arraycopy(ivCE, 0, signData, offset , ivCE.length);
		offset += ivCE.length;
		System.arraycopy(ceDiversifier, 0, signData, offset , ceDiversifier.length);

		Log.d("MeshSecurityApiImpl", "Sign Data: " + Hex.toHexString(signData));

		byte[] sign = EncryptionUtils.hmacSHA256(ceSessionKey, signData);
		Log.d("MeshSecurityApiImpl", "Sign: " + Hex.toHexString(sign));

		// Drop the first 16 bytes of the computed signature.
		byte[] signature = Arrays.copyOfRange(sign, CSR_MESH_API_SECURITY_KEY_SIZE , sign.length);
		Log.d("MeshSecurityApiImpl", "Signature: " + Hex.toHexString(signature));

		// Key Exchange request to gateway.
		KeyExchangeRequest keyExchangeRequest = new KeyExchangeRequest();
		keyExchangeRequest.setDeviceUuid(deviceUuid);
		keyExchangeRequest.setMeshId(meshId);
		String encodedAuthSeed = Base64.encodeToString(authSeed, Base64.NO_WRAP);
		keyExchangeRequest.setAuthSeed(encodedAuthSeed);
		String encodedAuthSeed2 = Base64.encodeToString(authSeed2, Base64.NO_WRAP);
		keyExchangeRequest.setAuthSeed2(encodedAuthSeed2);
		String encodedceIdHashTrunc = Base64.encodeToString(ceIdHashTrunc, Base64.NO_WRAP);
		keyExchangeRequest.setCeidHash(encodedceIdHashTrunc);
		String encodedIvCe = Base64.encodeToString(ivCE, Base64.NO_WRAP);
		keyExchangeRequest.setInitialVector(encodedIvCe);
		String encodedSignature = Base64.encodeToString(signature, Base64.NO_WRAP);
		keyExchangeRequest.setSignature(encodedSignature);
		String encodedDiversifier = Base64.encodeToString(ceDiversifier, Base64.NO_WRAP);
		keyExchangeRequest.setDiversifier(encodedDiversifier);
		// Both keys are required, if gateway sends failure response.
		sessionData.setIvCE(ivCE);
		sessionData.setKeyCE(ceSessionKey);

		// The method returns as soon as the request is sent. The outcome is applied and reported
		// only inside this callback, through authState and the listener.
		exchangeKeys(applicationCode, keyExchangeRequest, new KeyExchangeResponseCallback() {

			@Override
			public void onAckReceived(KeyExchangeResponse response, int status, int requestID,ErrorResponse errResponse) {
				try {
				Log.d("MeshSecurityApiImpl"," onAckReceived: "+status);
				keyExchangeStatus =status;

				if (keyExchangeStatus == 0) {
					diversifierGw = Base64.decode(response.getDiversifier().getBytes(), Base64.DEFAULT);
					ivGw = Base64.decode((response.getInitialVector().getBytes()), Base64.DEFAULT);
					signatureGw = Base64.decode(response.getSignature().getBytes(), Base64.DEFAULT);
					Log.d("MeshSecurityApiImpl", "mDivGW: " + Hex.toHexString(diversifierGw));
					Log.d("MeshSecurityApiImpl", "mIvGW: " + Hex.toHexString(ivGw));
					Log.d("MeshSecurityApiImpl", "mSignature: " + Hex.toHexString(signatureGw));

					// Generate gateway session key.
					byte[] gwSessionKey;

					try {
						gwSessionKey = authListenerInternal.getSessionKey(diversifierGw);
					} catch(Exception ex)
					{
						// A failure while deriving the gateway key is reported as ApiException 400
						// and rethrown through sneakyThrow.
						throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, ex.getMessage());
					}

					// Compute gateway signature.
					byte[] signBuffer = new byte["POST".getBytes().length + ivGw.length + diversifierGw.length];
					System.arraycopy("POST".getBytes(), 0, signBuffer, 0, "POST".getBytes().length);
					int signBufferOffset = "POST".getBytes().length + 0;
					System.arraycopy(diversifierGw, 0, signBuffer, signBufferOffset, diversifierGw.length);
					signBufferOffset += diversifierGw.length;
					System.arraycopy(ivGw, 0, signBuffer, signBufferOffset, ivGw.length);

					Log.d("MeshSecurityApiImpl", "signBuffer: " + Hex.toHexString(signBuffer));
					byte[] signDataGW32 = EncryptionUtils.hmacSHA256(gwSessionKey, signBuffer);
					Log.d("MeshSecurityApiImpl", "signDataGW32: " + Hex.toHexString(signDataGW32));
					byte[] signDataGW16 = Arrays.copyOfRange(signDataGW32,
							CSR_MESH_API_SECURITY_KEY_SIZE, signDataGW32.length);
					Log.d("MeshSecurityApiImpl", "signDataGW16: " + Hex.toHexString(signDataGW16));

					// Validate local and gateway signature.
					boolean bSignValidation = Arrays.equals(signatureGw, signDataGW16);
					// A mismatch sets AUTHENTICATION_FAILED and leaves the client key and IV
					// stored while the gateway values stay unset.
					if (!bSignValidation) {
						Log.d("MeshSecurityApiImpl", "signature validation failed.");
						authState = AuthenticationState.AUTHENTICATION_FAILED;
						if (authListener != null) {
							authListener.notifyAuthenticationState(authState);

						}
						return;
					}
					// Store the gateway session data.
					sessionData.setIvGW(ivGw);
					// The gateway IV and key complete the session, both sequence numbers restart
					// at 0, and the session is marked authenticated.
					sessionData.setKeyGW(gwSessionKey);
					sessionData.setSeqNoCE(0);
					sessionData.setSeqNoGW(0);
					sessionData.setAuthenticated(true);
					sessionData.setDeviceUUID(deviceUuid);
					CSRLog.d("MeshSecurityApiImpl"," ~~~~~~~~~ Session renewal done ~~~~~~~~~");
					// The renewal only counts as finished once the gateway signature has been
					// checked.
					authState = MeshSecurityApi.AuthenticationState.AUTHENTICATED;
					if (authListener != null) {
						authListener.notifyAuthenticationState(authState);
					}
				}
				else
				{
					// Any non-2xx reply to the exchange is reported as AUTHENTICATION_FAILED.
					authState = AuthenticationState.AUTHENTICATION_FAILED;
					if (authListener != null) {
						authListener.notifyAuthenticationState(authState);
					}
				}
				} catch (Throwable thrown) {
					// Lets the checked ApiException from key derivation escape onResponse without
					// wrapping.
					throw sneakyThrow(thrown);
				}
			}
		});
	}

	/**
	 * Get the current authentication state.
	 * 
	 * @return {@link AuthenticationState}
	 */
	public synchronized AuthenticationState getAuthenticationState() {
		// Returns the static state, which the other authentication paths set as they progress.
		return authState;
	}

	/**
	 * Gets the session data object
	 * 
	 * @return SessionData Session data object
	 */
	public SessionData getSessionData() {
		return this.sessionData;
	}

	/**
	 * Report authentication problem. Marks the session as expired unless
	 * authentication is in progress.
	 */
	public void reportAuthFailure() {
		// Does nothing while authentication is in progress, so an error seen during a renewal
		// cannot overwrite its state; otherwise it marks the session expired.
		if (authState != AuthenticationState.AUTHENTICATION_INPROGRESS) {
			authState = AuthenticationState.AUTHENTICATION_EXPIRED;
			if (authListener != null) {
				authListener.notifyAuthenticationState(authState);
			}
		}
	}

	/**
	 * Start authentication with network to get session keys.
	 * 
	 * @param appCode
	 *            Application code of the calling application.
	 * @param deviceUuid
	 *            Device UUID.
	 * @param meshId
	 *            MeshId of existing communication device which already
	 *            provisioned to network.
	 * @param networkKey
	 *            Network Key
	 * @param dhmKey
	 *            DHMKey
	 * @param listener
	 *            Interface for reporting authentication status.
	 * @return {@link Integer}: 0 = success, -1 = failure.
	 * @throws ApiException
	 *             if not able to perform authenticate
	 */
	public synchronized int startAuthentication(final String appCode,
			final String deviceUuid, final String meshId,
			final byte[] networkKey, final byte[] dhmKey, AuthListener listener)
			throws ApiException {
		// The result holds the outcome of each step; the method returns -1 as soon as a step
		// fails.
		int result = -1;

		// Initialize interfaces.
		authListenerInternal = new AuthListenerInternal() {
			private final String tag = this.getClass().getSimpleName();

			/**
			 * Method to generate the DeviceMesh Identity Challenge Key
			 * 
			 * @param authSeed
			 *            {@link Byte} array random number
			 * @return byte[] HMACSHA256 challenge key.
			 */
			private byte[] meshIdChallengeKey(byte[] authSeed) throws ApiException {
				try
				{
					// The identity-challenge key is HMAC-SHA256 under networkKey of authSeed
					// followed by the UTF-8 bytes of "Identify Challenge Key", giving 32 bytes.
					byte[] meshIDChallengeKey = new String(
							"Identify Challenge Key").getBytes("UTF-8");
					byte[] meshIDChallengeBuffer = new byte[meshIDChallengeKey.length
							+ authSeed.length];
					System.arraycopy(authSeed, 0, meshIDChallengeBuffer, 0,
							authSeed.length);
					System.arraycopy(meshIDChallengeKey, 0, meshIDChallengeBuffer,
							authSeed.length, meshIDChallengeKey.length);
					byte[] meshIDChallengKeyMac = EncryptionUtils.hmacSHA256(MeshSecurityApiImpl.this.networkKey,
							meshIDChallengeBuffer);
					return meshIDChallengKeyMac;
				}
				catch (Exception e) {
					Log.d(tag, "Exception in getMeshIdChallengeKey: " + e.toString());
					throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, e.getMessage());
				}
			}

			/**
			 * Method to generate the CEId HashKey
			 * 
			 * @param authSeed
			 *            {@link Byte} array random number
			 * @return byte[] of CEId HashKey.
			 */
			private byte[] ceIdHashKey(byte[] authSeed) throws ApiException
			{
				 try
				 {
					// The shared-secret key is HMAC-SHA256 keyed by authSeed over "Shared Secret
					// Key" followed by dhmKey; here the seed is the key and dhmKey is the message.
					byte[] ceIdHashKey = new String("Shared Secret Key").getBytes("UTF-8");
					byte[] ceIdHashKeyBuffer = new byte[ceIdHashKey.length
							+ MeshSecurityApiImpl.this.dhmKey.length];
					System.arraycopy(ceIdHashKey, 0, ceIdHashKeyBuffer, 0,
							ceIdHashKey.length);
					System.arraycopy(MeshSecurityApiImpl.this.dhmKey, 0, ceIdHashKeyBuffer,
							ceIdHashKey.length, MeshSecurityApiImpl.this.dhmKey.length);
					byte[] ceIdHashKeyMac = EncryptionUtils.hmacSHA256(authSeed,
							ceIdHashKeyBuffer);
					return ceIdHashKeyMac;
				 }
				catch (Exception e) {
					Log.d(tag, "Exception in ceIDHashKey: " + e.toString());
					throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, e.getMessage());
				}
			}

			@Override
			public byte[] getSessionKey(byte[] ivCE) throws ApiException
			{
				try
				{
					// Session key is the first 16 bytes of the HMACSHA256.
					byte[] session = new String("Session Key").getBytes();
					// Both callers pass a diversifier as ivCE. Each gives the 11 bytes of "Session
					// Key" followed by 8 diversifier bytes, which is 19 bytes, HMACed under
					// dhmKey.
					byte[] sessionBuffer = new byte[session.length + ivCE.length];
					System.arraycopy(session, 0, sessionBuffer, 0, session.length);
					System.arraycopy(ivCE, 0, sessionBuffer, session.length,
							ivCE.length);
					byte[] sessionHmac = EncryptionUtils.hmacSHA256(MeshSecurityApiImpl.this.dhmKey,
							sessionBuffer);
					byte[] sessionKey = new byte[CSR_MESH_API_SECURITY_KEY_SIZE];
					System.arraycopy(sessionHmac, 0, sessionKey, 0,
							CSR_MESH_API_SECURITY_KEY_SIZE);
					return sessionKey;
				}
				catch (Exception e) {
					Log.d(tag, "Exception in SessionKey: " + e.toString());
					throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, e.getMessage());
				}
			}

			@Override
			public byte[] getMeshIdChallenge(byte[] authSeed, byte[] authSeedRsp) throws ApiException
			{
				try
				{
					// This is a two-level HMAC: the challenge key from authSeed keys a MAC over
					// "Identify Challenge" plus authSeedRsp, and bytes 16 to 31 are returned.
					byte[] meshIDChallengeKey = meshIdChallengeKey(authSeed);
	
					byte[] meshIDChallenge = new String("Identify Challenge")
							.getBytes("UTF-8");
					byte[] meshIDChallengeBuffer = new byte[meshIDChallenge.length
							+ authSeedRsp.length];
					System.arraycopy(meshIDChallenge, 0, meshIDChallengeBuffer, 0,
							meshIDChallenge.length);
					System.arraycopy(authSeedRsp, 0, meshIDChallengeBuffer,
							meshIDChallenge.length, authSeedRsp.length);
					byte[] meshChallengeTrunc = new byte[CSR_MESH_API_SECURITY_KEY_SIZE];
					byte[] meshChallengeMac = EncryptionUtils.hmacSHA256(
							meshIDChallengeKey, meshIDChallengeBuffer);
					Log.d(tag, "meshIDChallenge Data: "
							+ Hex.toHexString(meshChallengeMac));
					System.arraycopy(meshChallengeMac,
							CSR_MESH_API_SECURITY_REQUEST_OFFSET, meshChallengeTrunc,
							0, CSR_MESH_API_SECURITY_KEY_SIZE);
					Log.d(tag, "meshIDChallenge: " + Hex.toHexString(meshChallengeMac));
					return meshChallengeTrunc;
				}
				catch (Exception e) {
					Log.d(tag, "Exception in meshIDChallenge: " + e.toString());
					throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, e.getMessage());
				}
			}

			@Override
			public byte[] getCEIdHash(byte[] authSeed, byte[] authSeed2) throws ApiException
			{
				try
				{
					// Returns the full 32-byte MAC over "Shared Secret" plus authSeed2, keyed by
					// the shared-secret key; the callers cut it down to 16 bytes.
					byte[] ceIdHashKey = ceIdHashKey(authSeed);
	
					byte[] ceIdHash = new String("Shared Secret").getBytes();
					byte[] ceIdHashBuffer = new byte[ceIdHash.length + authSeed2.length];
					System.arraycopy(ceIdHash, 0, ceIdHashBuffer, 0, ceIdHash.length);
					System.arraycopy(authSeed2, 0, ceIdHashBuffer, ceIdHash.length,
							authSeed2.length);
					Log.d(tag, "CeidHashChallenge Data: "
							+ Hex.toHexString(ceIdHashBuffer));
					byte[] cigMac = EncryptionUtils.hmacSHA256(ceIdHashKey,
							ceIdHashBuffer);
					Log.d(tag, "ceIDHashChallenge Key: " + Hex.toHexString(cigMac));
					return cigMac;
				}
				catch (Exception e) {
					Log.d(tag, "Exception in ceIDHashChallenge: " + e.toString());
					throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, e.getMessage());
				}
			}

			@Override
			public Boolean computeChallengeResponse(byte[] authResponse,
					byte[] authSeed, byte[] authSeedRsp, byte[] authMaskSeed, String meshId) throws ApiException {
				try
				{
					// The MAC is taken over "Identify Response", authSeed, authSeedRsp and
					// authMaskSeed in that order, using the same challenge key as
					// getMeshIdChallenge.
					byte[] meshIDChallengeKey = meshIdChallengeKey(authSeed);
	
					// Response buffer: "Identify Response" + AuthSeed +
					// AuthSeedResponse + AuthMaskSeed.
					byte[] responseChallenge = new String("Identify Response")
							.getBytes("UTF-8");
					byte[] responseChallengeBuffer = new byte[responseChallenge.length
							+ authSeed.length + authSeedRsp.length + authMaskSeed.length];
					int index = 0;
					System.arraycopy(responseChallenge, 0, responseChallengeBuffer, 0,
							responseChallenge.length);
					index += responseChallenge.length;
					System.arraycopy(authSeed, 0, responseChallengeBuffer, index,
							authSeed.length);
					index += authSeed.length;
					System.arraycopy(authSeedRsp, 0, responseChallengeBuffer,
							index, authSeedRsp.length);
					index += authSeedRsp.length;
					System.arraycopy(authMaskSeed, 0, responseChallengeBuffer,
							index, authMaskSeed.length);
					Log.d(tag, "CE computedResponse content: " + Hex.toHexString(responseChallengeBuffer) + " len: " + responseChallengeBuffer.length);

					byte[] responseChallengeMac = EncryptionUtils.hmacSHA256(
							meshIDChallengeKey, responseChallengeBuffer);

					Log.d(tag, "CE computedResponse Challenge: " + Hex.toHexString(responseChallengeMac));
					byte[] challengResponse = new byte[CSR_MESH_API_SECURITY_KEY_SIZE];
					System.arraycopy(responseChallengeMac,
							CSR_MESH_API_SECURITY_REQUEST_OFFSET, challengResponse,
							0, CSR_MESH_API_SECURITY_KEY_SIZE);
					// Dashes are removed and the mesh id is read as hex. For a UUID-style id, 32
					// hex digits give 16 bytes, which is the length compared below.
					byte[] meshIdBytes = EncryptionUtils.hexStringToByteArray(meshId.replaceAll("-",""));
					Log.d(tag, "MeshID(Hex)  : " + Hex.toHexString(meshIdBytes));

					// Only the last two bytes are masked with MAC bytes 30 and 31. For example,
					// 0x12 XOR 0x0F gives 0x1D, so the gateway answer must match the first 14 mesh
					// id bytes unchanged.
					meshIdBytes[14] = (byte) (meshIdBytes[14] ^ responseChallengeMac[30]);
					meshIdBytes[15] = (byte) (meshIdBytes[15] ^ responseChallengeMac[31]);
					Log.d(tag, "14 XOR: " +  meshIdBytes[14]);
					Log.d(tag, "15 XOR: " + meshIdBytes[15]);
					Log.d(tag, "CE Hex Challenge: " + Hex.toHexString(meshIdBytes));

					return Arrays.equals(meshIdBytes, authResponse);
				}
				catch (Exception e) {
					Log.d(tag, "Exception in Challenge Response Verification: " + e.toString());
					throw new ApiException(CSR_MESH_API_HTTP_BAD_REQUEST, e.getMessage());
				}
			}
		};
		// The inputs are validated only after the helper is installed. appCode and listener are
		// not checked, and a null listener simply disables notifications.
		if( (null == deviceUuid) || (deviceUuid.isEmpty()) ){
			throw new IllegalArgumentException("Invalid parameter: Device UUID");
		} else if ( (null == meshId) || (meshId.isEmpty()) ){
			throw new IllegalArgumentException("Invalid parameter: Mesh ID");
		} else if( (null == networkKey) || (networkKey.length == 0) ){
			throw new IllegalArgumentException("Invalid parameter: Network Key");
		} else if( (null == dhmKey) || (dhmKey.length == 0) ){
			throw new IllegalArgumentException("Invalid parameter: DHM Key");
		} else {
			CSRLog.d("MeshSecurityApiImpl"," ~~~~~~~~~ Authentication start ~~~~~~~~~");
			// Synchronously authenticate to get new session key.
			resetAll();
			// The new inputs replace the old ones only after resetAll has cleared all earlier
			// state.
			authListener = listener;
			this.networkKey = networkKey;
			this.dhmKey = dhmKey;
			this.applicationCode = appCode;
			this.deviceUuid = deviceUuid;
			this.meshId = meshId;

			// The in-progress state is reported before the blocking steps, which can take up to 30
			// seconds per wait.
			authState = AuthenticationState.AUTHENTICATION_INPROGRESS;
			if (authListener != null) {
				authListener.notifyAuthenticationState(authState);
			}

			// Runs the challenge handshake first; the key exchange needs the authSeed that this
			// step sets.
			result = performAuthentication();
			if (result != 0) {
				// Both failure paths report NOT_AUTHENTICATED rather than AUTHENTICATION_FAILED
				// and return -1.
				authState = AuthenticationState.NOT_AUTHENTICATED;
				if (authListener != null) {
					authListener.notifyAuthenticationState(authState);
				}
				CSRLog.d("MeshSecurityApiImpl", "~~~~~~~~~ Authentication failed ~~~~~~~~~");
				return -1;
			}

			// Synchronously exchange session keys with network. This method can
			// be used to change session keys.
			result = doKeyExchange();
			// The key exchange runs only after a successful handshake; it fills sessionData on
			// success.
			if (result != 0) {
				authState = AuthenticationState.NOT_AUTHENTICATED;
				if (authListener != null) {
					authListener.notifyAuthenticationState(authState);
				}
				CSRLog.d("MeshSecurityApiImpl", "~~~~~~~~~ Authentication failed ~~~~~~~~~");
				return -1;
			}

			CSRLog.d("MeshSecurityApiImpl", "~~~~~~~~~ Authentication done ~~~~~~~~~");
			// The state becomes AUTHENTICATED only after both steps succeed.
			authState = AuthenticationState.AUTHENTICATED;
			if (authListener != null) {
				authListener.notifyAuthenticationState(authState);
			}
			return result;
		}
	}

	/**
	 * Rethrows checked exceptions from callbacks that cannot declare them.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is. The
		// RuntimeException return type lets callers write "throw sneakyThrow(x)" to satisfy the
		// compiler.
		throw (T) thrown;
	}
}
