package com.calterex.internal.mesh.client.api.model;

/**
 * Implemented by callers to get the Devices result with the status, request id and error.
 */
public interface BeaconProxyDevicesResponseCallback {


    /**
     * The callback function when a Beacon_proxy DevicesResponse is received
     * @param response The actual response object received.
     */
    public void onAckReceived(BeaconProxyDevicesResponse response, int status, int requestId ,ErrorResponse errorCode);
}
