package com.calterex.internal.mesh.client.api.model;

/**
 * Callback interface for Watchdog Message API
 */
public interface WatchdogMessageResponseCallback
{
    /**
     *
     * @param wdResponse - object with response
     * @param errorResponse object with error, if any, in case of negative response
     */
    void onAckReceived(WatchdogMessageResponse wdResponse, int status, int requestID, ErrorResponse errorResponse);

}
