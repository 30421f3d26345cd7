package com.calterex.internal.mesh.client.api.model;

public interface AttentionStateResponseCallback  {
  /**
   * Called once per acknowledged request; junctionID and status travel alongside the body, and
   * errorResponse carries failure details when present.
   */
  void onAckReceived(AttentionStateResponse response,int junctionID,int status,ErrorResponse errorResponse);
}
