package com.calterex.internal.mesh.client.api.model;

/**
 *  Interface that defines a call back for an ModelGroupid response for the Group
 */
public interface GroupModelGroupidResponseCallback {


	/**
	 * Called with the reply, a client id, a sequence number and an error response.
	 */
	public void onAckReceived(GroupModelGroupidResponse modelResp, int clientId, int sequenceNumber, ErrorResponse errorResp);


}
