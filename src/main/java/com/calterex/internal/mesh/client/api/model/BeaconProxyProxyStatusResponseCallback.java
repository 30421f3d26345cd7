package com.calterex.internal.mesh.client.api.model;

/**
 * Implemented by callers to get the ProxyStatus result with the status, request id and error.
 */
public interface BeaconProxyProxyStatusResponseCallback {


    /**
     * The callback function when a Beacon_proxy ProxyStatusResponse is received
     * @param response The actual response object received.
     */
    public void onAckReceived(BeaconProxyProxyStatusResponse response, int status, int requestId ,ErrorResponse errorCode);
}
