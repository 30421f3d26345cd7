package com.calterex.internal.mesh.client.api.model;

/**
 *  Interface that defines a call back for an NumberOfModelGroupids response for the Group
 */
public interface GroupNumberOfModelGroupidsResponseCallback {


	/**
	 * Called with the reply, a status, a request id and an error response.
	 */
	public void onAckReceived(GroupNumberOfModelGroupidsResponse modelResp, int status, int requestId, ErrorResponse errorResp);


}
