package com.calterex.internal.mesh.client.api.model;

/**
 *  Interface that defines a call back for an NumberOfModelGroupids response for the Group
 */
public interface GroupNumberOfModelGroupidsResponseCallback {


	/**
	 * Called with the reply, a client id, a sequence number and an error response.
	 */
	public void onAckReceived(GroupNumberOfModelGroupidsResponse modelResp, int clientId, int sequenceNumber, ErrorResponse errorResp);


}
