package com.calterex.internal.mesh.client.api.model;

/**
 * AssetState Callback interface
 */

public interface AssetStateResponseCallback {

	/**
	 * Called when values are acknowledged back
	 * @param assetStateResponse The actual response
	 * @param sequence the sequence number of the request
	 * @param timeout the TTL for the request
	 * @param error ErrorResponse object
	 */
	void onAckReceived(AssetStateResponse assetStateResponse, int sequence,
			int timeout, ErrorResponse error);

}
