/*
 * Reads, sets or toggles the power state of a mesh device, routing each call through the bearer
 * that MeshService reports as active. Each public method first checks the device ID. On the cloud
 * bearer it then calls validateRestParams and passes the service's tenant, site and mesh IDs, its
 * application code and two callbacks to a REST client; on the Bluetooth bearer it delegates to the
 * mesh_le PowerModelApi. All three methods handle cloud acknowledgements the same way: errors go
 * to MeshIdChecker with code 208, and a successful reply becomes a Bundle holding the source
 * device and power ordinal, posted as message 208 to the service's handler.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PowerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.PowerStateResponse;
import com.calterex.internal.mesh.client.api.model.PowerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;

public final class PowerModelApi {
    /**
     * The Mesh Model number
     */
    public static final int MODEL_NUMBER = 0x13;

    /**
     * Shared client used by setState and toggleState; getState builds its own client instead.
     */
    private static final com.calterex.internal.mesh.client.api.PowerModelApi clientApi = new com.calterex.internal.mesh.client.api.PowerModelApi();
    /**
     * Request the state of power of the mesh deviceId
     * @param deviceId The mesh device ID of the remote device to interrogate
     */
    public static int getState(final int deviceId) {
        // An invalid device ID throws before the bearer is consulted.
        MeshIdChecker.checkMeshId(deviceId);

        MeshService.Bearer bearer = MeshService.getInstance().getActiveBearer();

        switch(bearer) {
            case CLOUD:
                // Must run before the tenant, site and mesh IDs are read for the request.
                MeshService.getInstance().validateRestParams();
                // A new client is built for this call, and the local name hides the static field
                // inside this case.
                final com.calterex.internal.mesh.client.api.PowerModelApi clientApi = new com.calterex.internal.mesh.client.api.PowerModelApi();
                try {
                    // Returns the client's int result at once; the callbacks fire later, as the
                    // send and the acknowledgement complete.
                    return clientApi.getState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            new RequestSentCallback() {
                                // Only failures are reported; a successful send posts nothing.
                                @Override
                                public void onRequestSent(int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 208, statusCode, error.getStatusCode());
                                }
                            },
                            new PowerStateResponseCallback() {
                                // When error is set it is reported and the data is ignored;
                                // otherwise a non-null reply is posted to the handler.
                                @Override
                                public void onAckReceived(PowerStateResponse data, int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 208, statusCode, error.getStatusCode());
                                    else if(data != null) {
                                        // Code 208 matches the one passed to checkMeshId, so
                                        // handlers see success and failure under the same code.
                                        Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(208);

                                        Bundle bndl = new Bundle();
                                        bndl.putInt("MESHREQUESTID", statusCode);

                                        // Only the first state in the reply list is read.
                                        com.calterex.internal.mesh.client.api.model.PowerState state = data.getState().get(0);

                                        bndl.putInt("DeviceIdSrc", state.getDeviceId());
                                        // Sends the position of the reply's enum constant, not its
                                        // name: the second constant gives 1; the mask keeps the
                                        // value within 0 to 255.
                                        bndl.putInt("Power", state.getState().ordinal() & 0xFF);

                                        msg.setData(bndl);
                                        msg.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // The checked client exception is rethrown as the unchecked CloudApiException,
                    // carrying only the message text.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // Over Bluetooth the request goes directly to the mesh_le API, and its int result
                // is returned.
                return com.calterex.internal.mesh_le.PowerModelApi.requestPowerState(deviceId);

            default:
                // Thrown when the active bearer is neither CLOUD nor BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set the state of power of the mesh deviceId
     * @param deviceId The mesh device ID of the remote device to alter
     * @param state The new state of power for the remote device
     * @param ack Whether or not a mesh message is sent upon executing of this function
     */
    public static int setState(final int deviceId, final PowerState state, final boolean ack) {
        MeshIdChecker.checkMeshId(deviceId);

        // A null state is rejected before the bearer lookup, so neither transport receives one.
        if (state == null) {
            throw new IllegalStateException("state can't be null.");
        }

        MeshService.Bearer bearer = MeshService.getInstance().getActiveBearer();

        switch(bearer) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                PowerSetStateRequest pssr = new PowerSetStateRequest();

                // Maps by position, so the REST enum must list its constants in the same order as
                // PowerState and have at least as many: STANDBY, at position 2, selects
                // StateEnum.values()[2].
                pssr.setState(PowerSetStateRequest.StateEnum.values()[state.ordinal()]);

                try {
                    // The ack flag is passed through to the client unchanged.
                    return clientApi.setState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1, ack,
                            pssr,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 208, statusCode, error.getStatusCode());
                                }
                            },
                            new PowerStateResponseCallback() {
                                // Reports results exactly as getState does, under code 208.
                                @Override
                                public void onAckReceived(PowerStateResponse data, int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 208, statusCode, error.getStatusCode());
                                    else if(data != null) {
                                        Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(208);

                                        Bundle bndl = new Bundle();
                                        bndl.putInt("MESHREQUESTID", statusCode);

                                        // This local name hides the method's state parameter
                                        // inside the callback.
                                        com.calterex.internal.mesh.client.api.model.PowerState state = data.getState().get(0);

                                        bndl.putInt("DeviceIdSrc", state.getDeviceId());
                                        bndl.putInt("Power", state.getState().ordinal() & 0xFF);

                                        msg.setData(bndl);
                                        msg.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // Wrapped the same way as in getState.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth path takes the PowerState value and the ack flag as given.
                return com.calterex.internal.mesh_le.PowerModelApi.setPowerState(deviceId, state, ack);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Toggle the state of power on the deviceId
     * If on, the device will switch to off, and vice-versa
     * @param deviceId The mesh device ID of the remote device to alter
     * @param ack Whether or not a mesh message is sent upon executing of this function
     */
    public static int toggleState(final int deviceId, final boolean ack) {
        MeshIdChecker.checkMeshId(deviceId);

        MeshService.Bearer bearer = MeshService.getInstance().getActiveBearer();

        switch(bearer) {
            case CLOUD:

                // No state argument is sent; toggleState passes only the device and the ack flag.
                MeshService.getInstance().validateRestParams();
                try {
                    // Unlike setState, no request body is built here, only path parameters and the
                    // ack flag.
                    return clientApi.toggleState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1, ack,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 208, statusCode, error.getStatusCode());
                                }
                            },
                            new PowerStateResponseCallback() {
                                // Posts the state from the reply under code 208, in the same way
                                // as the other two methods.
                                @Override
                                public void onAckReceived(PowerStateResponse data, int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 208, statusCode, error.getStatusCode());
                                    else if(data != null) {
                                        Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(208);

                                        Bundle bndl = new Bundle();
                                        bndl.putInt("MESHREQUESTID", statusCode);

                                        com.calterex.internal.mesh.client.api.model.PowerState state = data.getState().get(0);

                                        bndl.putInt("DeviceIdSrc", state.getDeviceId());
                                        bndl.putInt("Power", state.getState().ordinal() & 0xFF);

                                        msg.setData(bndl);
                                        msg.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth toggle passes only the device ID and the ack flag.
                return com.calterex.internal.mesh_le.PowerModelApi.setPowerMode(deviceId, ack);

            default:
                // Reached when no known bearer is active.
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
