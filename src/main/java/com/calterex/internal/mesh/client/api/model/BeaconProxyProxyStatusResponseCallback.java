package com.calterex.internal.mesh.client.api.model;

/**
 * Implemented by callers to get the ProxyStatus result with the retry count, payload id and error
 * code.
 */
public interface BeaconProxyProxyStatusResponseCallback {


    /**
     * The callback function when a Beacon_proxy ProxyStatusResponse is received
     * @param response The actual response object received.
     */
    public void onAckReceived(BeaconProxyProxyStatusResponse response, int retryCount, int payloadId ,ErrorResponse errorCode);
}
