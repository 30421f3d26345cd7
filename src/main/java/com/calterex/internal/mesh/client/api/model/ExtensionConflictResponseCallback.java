/*
 * Receives an ExtensionConflictResponse with status, request id and any ErrorResponse.
 */
package com.calterex.internal.mesh.client.api.model;

public interface ExtensionConflictResponseCallback {

	public void onAckReceived(ExtensionConflictResponse input, int status, int requestId, ErrorResponse errorInformation);

}
