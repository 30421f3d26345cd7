package com.calterex.internal.mesh.client.api.model;

/**
 *  Interface that defines a call back for an ModelGroupid response for the Group
 */
public interface GroupModelGroupidResponseCallback {


	/**
	 * Called with the reply, a status, a request id and an error response.
	 */
	public void onAckReceived(GroupModelGroupidResponse modelResp, int status, int requestId, ErrorResponse errorResp);


}
