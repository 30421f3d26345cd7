package com.calterex.internal.mesh.client.api.model;

/**
 * AssetAnnounce Callback interface
 */
public interface AssetAnnounceResponseCallback {

	/**
	 * Called when values are acknowledged back
	 * @param assetAnnounceResponse The actual response
	 * @param sequence the sequence number of the request
	 * @param timeout the TTL for the request
	 * @param error ErrorResponse object
	 */
	void onAckReceived(AssetAnnounceResponse assetAnnounceResponse,
			int sequence, int timeout, ErrorResponse error);

}
