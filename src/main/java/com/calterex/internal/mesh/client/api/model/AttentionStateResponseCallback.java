package com.calterex.internal.mesh.client.api.model;

public interface AttentionStateResponseCallback  {
  /**
   * Called once per acknowledged request; status and requestId travel alongside the body, and
   * errorResponse carries failure details when present.
   */
  void onAckReceived(AttentionStateResponse response,int status,int requestId,ErrorResponse errorResponse);
}
