package com.calterex.internal.mesh.client.api.model;

/**
 * Called per device for a Light White request. Its count parameter is named totalDevices here but
 * totalNumber in LightStateResponseCallback; the documented meaning is the same.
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
	 * @param deviceIndex Device index in the original devices array. Not the deviceUnicastId.
	 * @param totalDevices Total number of the devices to whom set state was intended for.
	 * @param error Error to the API call.
	 */
	void onAckReceived(LightWhiteResponse response,int deviceIndex,int totalDevices, ErrorResponse error);
}
