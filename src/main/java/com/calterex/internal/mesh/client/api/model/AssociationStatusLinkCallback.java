package com.calterex.internal.mesh.client.api.model;

/**
 * AssociationStatusLink Callback interface
 */
public interface AssociationStatusLinkCallback {

	/**
	 * Called when values are acknowledged back
	 * @param associationStatusLink The actual response
	 * @param status 0 on success, otherwise the HTTP status of the failed reply
	 * @param requestId the id of the request that this reply answers
	 * @param error ErrorResponse object
	 */
	void onAckReceived(AssociationStatusLink associationStatusLink, int status,
			int requestId, ErrorResponse error);
}
