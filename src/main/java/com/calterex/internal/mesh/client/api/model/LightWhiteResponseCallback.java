package com.calterex.internal.mesh.client.api.model;

/**
 * Called per device for a Light White request. Its parameters are the same as in
 * LightStateResponseCallback.
 */
public interface LightWhiteResponseCallback {

	/**
	 *
	 * Callback function which will be called for both SUCCESS and ERROR case. At any point of time
	 * this function will be called with either success or error depending on the
	 * destination device response. If successful, response parameter will have information about the
	 * device white level. And if failure, then error parameter will have information about
	 * error code and message for that particular device.
	 *
	 * @param response LightWhiteResponse to the API call.
	 * @param status 0 on success, otherwise the HTTP status of the failed reply
	 * @param requestId the id of the request that this reply answers
	 * @param error Error to the API call.
	 */
	void onAckReceived(LightWhiteResponse response,int status,int requestId, ErrorResponse error);
}
