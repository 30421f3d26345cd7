/*
 * Reads and writes the three 16-bit bearer masks (relay, enabled, promiscuous) of one mesh device
 * over the active bearer. On BLUETOOTH both calls go to ConfigCommands2; on CLOUD they send a REST
 * call through a shared client whose later acknowledgement posts message 205 to MeshService's
 * handler with the masks, or reports the error status through MeshIdChecker. Both methods check
 * the device id first and throw IllegalStateException when no bearer matches.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.BearerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.BearerStateResponse;
import com.calterex.internal.mesh.client.api.model.BearerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ConfigCommands2;

public class BearerModelApi {

    /**
     * Shared cloud client used by both methods.
     */
    private static final com.calterex.internal.mesh.client.api.BearerModelApi cloudApi = new com.calterex.internal.mesh.client.api.BearerModelApi();
    /**
     * Reuses the value defined by ConfigCommands2, so the two always match.
     */
    public final static int MODEL_NUMBER = ConfigCommands2.MODEL_NUMBER;


    /**
     * Gets the state of the bearers.
     * <p>
     * Retrieves the state of the bearer layers of a device.
     * </p>
     * <p>
     * <i>Target devices: </i>One target device.
     * </p>
     * <p>
     * The device processing the request will respond with a model event containing its own bearer
     * state.
     * </p>
     *
     * @param deviceId Device specifed by deviceid
     */
    public static int getState(final int deviceId) {

        // The device id is checked before the bearer is read, on both paths.
        MeshIdChecker.checkDeviceId(deviceId);

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth the result of the node-config request is returned directly.
                return ConfigCommands2.requestNodeConfig(deviceId);

            case CLOUD:
                MeshService.getInstance().validateRestParams();
                final int dev = deviceId;
                try {
                    return cloudApi.getState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", dev),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1,
                            1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int statusCode,
                                                          int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        // Send-time errors and acknowledgement errors are both
                                        // reported under code 205, so a listener sees one code for
                                        // either failure.
                                        MeshIdChecker.reportStatus(dev, 205, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new BearerStateResponseCallback() {
                                @Override
                                public void onAckReceived(
                                        BearerStateResponse response,
                                        int statusCode, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    Message msg;
                                    // The error check comes first: when errorResponse is set, any
                                    // response is ignored, and when both are null nothing is
                                    // posted.
                                    if (errorResponse != null) {
                                        MeshIdChecker.reportStatus(dev, 205, meshRequestId, errorResponse.getStatusCode());
                                    }else if (response != null) {
                                        msg = MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(205);

                                        Bundle b = new Bundle();
                                        // DeviceIdSrc is read from the first state entry of the
                                        // response, not from the captured id, so it reflects the
                                        // device the cloud reports.
                                        b.putInt("DeviceIdSrc", response.getState().get(0).getDeviceId());
                                        b.putInt("MESHREQUESTID",meshRequestId);
                                        b.putInt("BearerRelayActive", response.getState().get(0).getBearerRelayActive());
                                        b.putInt("BearerEnabled", response.getState().get(0).getBearerEnabled());
                                        b.putInt("BearerPromiscuous", response.getState().get(0).getBearerPromiscuous());

                                        msg.setData(b);

                                        msg.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sets the state of the bearers.
     * <p>
     * Configures the peer node to enable or disable certain bearers.
     * </p>
     * <p>
     * <i>Target devices: </i>One target device.
     * </p>
     * <p>
     * <i>Response formula: </i>A single message event containing the complete bearer state.
     * </p>
     *
     * @param deviceId            Target mesh node
     * @param bearerRelayActive   Mask indicating which bearers should do relay traffic
     * @param bearerEnabled       Mask indicating which bearer layers are enabled
     * @param bearerPromiscuous   Mask indicating which bearers should do all-pass traffic
     */
    public static int setState(final int deviceId, int bearerRelayActive,
                               int bearerEnabled, int bearerPromiscuous) {

        MeshIdChecker.checkDeviceId(deviceId);

        // Each mask must fit in 16 bits before anything is sent: 0xFFFF passes, while 0x10000 or
        // -1 throws IllegalArgumentException.
        if (bearerRelayActive < 0 || bearerRelayActive > 0xFFFF)
            throw new IllegalArgumentException("bearerRelayActive is a 16-bit field.");

        if (bearerEnabled < 0 || bearerEnabled > 0xFFFF)
            throw new IllegalArgumentException("bearerEnabled is a 16-bit field.");

        if (bearerPromiscuous < 0 || bearerPromiscuous > 0xFFFF)
            throw new IllegalArgumentException("promiscuous is a 16-bit field.");

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Masks go to ConfigCommands2 in relay, enabled, promiscuous order.
                return ConfigCommands2.setNodeConfig(deviceId, bearerRelayActive, bearerEnabled, bearerPromiscuous);
            case CLOUD:
                MeshService.getInstance().validateRestParams();

                // The request carries the three masks as given; they were range-checked above.
                BearerSetStateRequest request = new BearerSetStateRequest();
                final int dev = deviceId;

                request.setBearerEnabled(bearerEnabled);
                request.setBearerRelayActive(bearerRelayActive);
                request.setBearerPromiscuous(bearerPromiscuous);

                try {
                    return cloudApi.setState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", dev),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1,
                            1,
                            request,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int statusCode,
                                                          int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        // Send-time errors use code 205, the same code as the
                                        // state reply.
                                        MeshIdChecker.reportStatus(dev, 205, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new BearerStateResponseCallback() {
                                @Override
                                public void onAckReceived(
                                        BearerStateResponse response,
                                        int statusCode, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    Message msg;
                                    if (errorResponse != null) {
                                        // Same handling as in getState: error first, then the
                                        // first state entry's masks copied into message 205.
                                        MeshIdChecker.reportStatus(dev, 205, meshRequestId, errorResponse.getStatusCode());
                                    }else if (response != null) {
                                        msg = MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(205);

                                        Bundle b = new Bundle();
                                        b.putInt("DeviceIdSrc", response.getState().get(0).getDeviceId());
                                        b.putInt("MESHREQUESTID",meshRequestId);
                                        b.putInt("BearerRelayActive", response.getState().get(0).getBearerRelayActive());
                                        b.putInt("BearerEnabled", response.getState().get(0).getBearerEnabled());
                                        b.putInt("BearerPromiscuous", response.getState().get(0).getBearerPromiscuous());

                                        msg.setData(b);

                                        msg.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            default:
                // Reached for any bearer value other than BLUETOOTH or CLOUD.
                throw new IllegalStateException("No bearer selected.");

        }
    }
}
