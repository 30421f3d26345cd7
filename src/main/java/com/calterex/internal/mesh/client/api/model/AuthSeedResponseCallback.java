package com.calterex.internal.mesh.client.api.model;

public interface AuthSeedResponseCallback {
  /**
   * Delivers the auth seed reply together with the status and request id from the transport.
   */
  void onAckReceived(AuthSeedResponse response,int status,int requestId,ErrorResponse errorResponse);
}
