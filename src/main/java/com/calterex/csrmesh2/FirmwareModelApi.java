/*
 * Reads a device's firmware version and flags a device as needing an update, choosing the path by
 * the active bearer. On cloud, getVersionInfo sends a REST request whose id it returns at once.
 * The acknowledgement callback later posts event 206 with the source device id, the major and
 * minor versions, and the request id. A send failure is reported under 206 and an acknowledgement
 * failure under 255, both against the queried device id. On Bluetooth, both operations call
 * StatusCommands, and setUpdateRequired has no cloud route.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.FirmwareVersionResponse;
import com.calterex.internal.mesh.client.api.model.FirmwareVersionResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;

/**
 * The methods in this class allow obtaining information regarding the firmware version of a device.
 */
public class FirmwareModelApi
{
    /**
     * The firmware model number.
     */
    public static final int MODEL_NUMBER = 9;

    /**
     * The cloud api interface to be used in this class.
     */
    private static final com.calterex.internal.mesh.client.api.FirmwareModelApi cloudApi =
        new com.calterex.internal.mesh.client.api.FirmwareModelApi();

    /**
     * Calls a firmware model cloudApi to obtain device versions of firmware.
     *
     * @param deviceId A device Id
     * @return A request id to be used to identity the request.
     */
    public static int getVersionInfo(final int deviceId)
    {
        // The device id is validated before the bearer is checked, so an invalid id fails even
        // when no bearer is selected.
        MeshIdChecker.check(deviceId);
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            // REST settings are checked before any network call is made.
            MeshService.getInstance().validateRestParams();
            try
            {
                // The returned id matches the MESHREQUESTID later posted with event 206, or the id
                // passed to reportError.
                int requestId =
                    cloudApi.getVersion(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()),
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d", deviceId),
                        MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1,
                        new RequestSentCallback()
                        {
                            @Override
                            public void onRequestSent(final int tenantId, final int requestId,
                                                      final ErrorResponse errorResponse)
                            {
                                // A send failure uses code 206, the same code as the success
                                // event, while an acknowledgement failure below uses 255.
                                if (errorResponse != null)
                                {
                                    // Request not sent, report error.
                                    MeshIdChecker.reportError(deviceId, 206, requestId,
                                        errorResponse.getStatusCode().intValue());
                                }
                            }
                        }, new FirmwareVersionResponseCallback()
                        {
                            @Override
                            public void onAckReceived(final FirmwareVersionResponse response,
                                                      final int tenantId, final int requestId,
                                                      final ErrorResponse errorResponse)
                            {
                                // Both failure reports pass the queried deviceId, unlike
                                // ExtensionModelApi, which reports against device 0.
                                if (errorResponse != null)
                                {
                                    // Request failed.
                                    MeshIdChecker.reportError(deviceId, 255, requestId,
                                        errorResponse.getStatusCode().intValue());
                                }
                                else if (response != null)
                                {
                                    // Request completed.
                                    final Message message =
                                        MeshService.getInstance().getMessageHandler().obtainMessage(206);
                                    final Bundle bundle = new Bundle();
                                    // Only the first entry of the version list is read, and
                                    // DeviceIdSrc comes from that entry, not from the queried id.
                                    bundle.putInt("DeviceIdSrc", response.getVersion().get(0)
                                        .getDeviceId());
                                    bundle.putInt("Major", response.getVersion().get(0)
                                        .getMajorVersion());
                                    bundle.putInt("Minor", response.getVersion().get(0)
                                        .getMinorVersion());
                                    bundle.putInt("MESHREQUESTID", requestId);
                                    message.setData(bundle);
                                    message.sendToTarget();
                                }
                            }
                        });
                // This id is the cloud request id; the Bluetooth branch instead returns whatever
                // getStatus returns.
                return requestId;
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }
        case BLUETOOTH:
            // The Bluetooth result comes straight from the status command, and no event from this
            // method is posted.
            return com.calterex.internal.mesh_le.StatusCommands.getStatus(deviceId);
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set Update required for the device.
     *
     * @param deviceId A device Id
     */
    public static void setUpdateRequired(final int deviceId)
    {
        MeshIdChecker.check(deviceId);
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            // REST settings are validated before the unsupported-operation exception, so a missing
            // configuration is reported first.
            MeshService.getInstance().validateRestParams();
            throw new CloudApiException("Method not supported for Cloud API.");
        case BLUETOOTH:
            // On Bluetooth the device is flagged through resetStatus, and the method returns
            // without any event or request id.
            com.calterex.internal.mesh_le.StatusCommands.resetStatus(deviceId);
            break;
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }
}
