package com.calterex.internal.mesh.client.api.model;

/**
 * Receives new device broadcast status. Besides the error parameter, a normal response can itself
 * report failure: assoc_flow_state may be failed, with details in error_codes.
 */
public interface NewDeviceBroadCastStatusResponseCallback {

	/**
	 * 
	 * Callback function which will be called for both SUCCESS and ERROR case. At any point of time
	 * this function will be called with either success or error depending on the
	 * destination device response. If successful, response parameter will have information about the
	 * device state. And if failure, then error parameter will have information about 
	 * error code and message for that particular device.
	 * 
	 * @param response NewDeviceBroadCastStatusResponse to the API call.
	 * @param status 0 on success, otherwise the HTTP status of the failed reply
	 * @param requestId the id of the request that this reply answers
	 * @param error Error to the API call.
	 */
	public void onAckReceived(NewDeviceBroadCastStatusResponse response,int status,int requestId, ErrorResponse error);
}
