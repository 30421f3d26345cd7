package com.calterex.internal.mesh.client.api.model;

/**
 * AssociationStatusLink Callback interface
 */
public interface AssociationStatusLinkCallback {

	/**
	 * Called when values are acknowledged back
	 * @param associationStatusLink The actual response
	 * @param sequence the sequence number of the request
	 * @param timeout the TTL for the request
	 * @param error ErrorResponse object
	 */
	void onAckReceived(AssociationStatusLink associationStatusLink, int sequence,
			int timeout, ErrorResponse error);
}
