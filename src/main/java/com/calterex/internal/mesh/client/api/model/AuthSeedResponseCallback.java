package com.calterex.internal.mesh.client.api.model;

public interface AuthSeedResponseCallback {
  /**
   * Delivers the auth seed reply together with the junction and status values from the transport.
   */
  void onAckReceived(AuthSeedResponse response,int junctionID,int status,ErrorResponse errorResponse);
}
