package com.calterex.internal.mesh.client.api.model;

/**
 *  Interface that defines a call back for Key Exchange response
 */
public interface KeyExchangeResponseCallback {


	/**
	 * Called with the key exchange reply, a status, a request id and an error response.
	 */
	public void onAckReceived(KeyExchangeResponse modelResp, int status, int requestId, ErrorResponse errorResp);


}
