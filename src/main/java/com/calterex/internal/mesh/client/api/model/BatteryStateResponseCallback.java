package com.calterex.internal.mesh.client.api.model;

public interface BatteryStateResponseCallback {
  /**
   * Same shape as the other model callbacks, typed for battery state.
   */
  void onAckReceived(BatteryStateResponse response,int status,int requestId,ErrorResponse errorResponse);
}
