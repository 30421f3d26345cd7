package com.calterex.internal.mesh.client.api.model;

public interface BeaconBeaconStatusResponseCallback {
  /**
   * Delivers the beacon status list with the status and request id of the reply.
   */
  void onAckReceived(BeaconBeaconStatusResponse response,int status,int requestId,ErrorResponse errorResponse);
}
