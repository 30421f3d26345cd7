package com.calterex.internal.mesh.client.api.model;

/**
 * Implemented by callers to get the CommandStatusDevices result with the retry count, payload id
 * and error code.
 */
public interface BeaconProxyCommandStatusDevicesResponseCallback {


    /**
     * The callback function when a Beacon_proxy CommandStatusDevicesResponse is received
     * @param response The actual response object received.
     */
    public void onAckReceived(BeaconProxyCommandStatusDevicesResponse response, int retryCount, int payloadId ,ErrorResponse errorCode);
}
