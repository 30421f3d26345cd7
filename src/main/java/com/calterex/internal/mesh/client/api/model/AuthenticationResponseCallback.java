/*
 * One-method listener receiving an AuthenticationResponse with its status, request id and error.
 */
package com.calterex.internal.mesh.client.api.model;

public interface AuthenticationResponseCallback {
  void onAckReceived(AuthenticationResponse response,int status,int requestId,ErrorResponse errorResponse);
}
