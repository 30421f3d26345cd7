/*
 * Defines the handler that receives a site info response, status, request ID and error.
 */
package com.calterex.internal.mesh.client.api.model;

public interface SiteInfoResponseCallback {
	public void onAckReceived(SiteInfoResponse response, int status, int requestId, ErrorResponse errorRsp);
}
