package com.calterex.internal.mesh.client.api.model;

/**
 * AssetAnnounce Callback interface
 */
public interface AssetAnnounceResponseCallback {

	/**
	 * Called when values are acknowledged back
	 * @param assetAnnounceResponse The actual response
	 * @param status 0 on success, otherwise the HTTP status of the failed reply
	 * @param requestId the id of the request that this reply answers
	 * @param error ErrorResponse object
	 */
	void onAckReceived(AssetAnnounceResponse assetAnnounceResponse,
			int status, int requestId, ErrorResponse error);

}
