package com.calterex.internal.mesh.client.api.model;

public interface BeaconBeaconStatusResponseCallback {
  /**
   * Delivers the beacon status list with the junction and status of the reply.
   */
  void onAckReceived(BeaconBeaconStatusResponse response,int junctionID,int status,ErrorResponse errorResponse);
}
