package com.calterex.internal.mesh.client.api.model;

/**
 * AssetState Callback interface
 */

public interface AssetStateResponseCallback {

	/**
	 * Called when values are acknowledged back
	 * @param assetStateResponse The actual response
	 * @param status 0 on success, otherwise the HTTP status of the failed reply
	 * @param requestId the id of the request that this reply answers
	 * @param error ErrorResponse object
	 */
	void onAckReceived(AssetStateResponse assetStateResponse, int status,
			int requestId, ErrorResponse error);

}
