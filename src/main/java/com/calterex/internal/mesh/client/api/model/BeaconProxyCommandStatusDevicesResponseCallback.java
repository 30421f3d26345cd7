package com.calterex.internal.mesh.client.api.model;

/**
 * Implemented by callers to get the CommandStatusDevices result with the status, request id
 * and error.
 */
public interface BeaconProxyCommandStatusDevicesResponseCallback {


    /**
     * The callback function when a Beacon_proxy CommandStatusDevicesResponse is received
     * @param response The actual response object received.
     */
    public void onAckReceived(BeaconProxyCommandStatusDevicesResponse response, int status, int requestId ,ErrorResponse errorCode);
}
