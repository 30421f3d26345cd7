/*
 * Routes time-model requests to whichever bearer MeshService reports as active. broadcastTime
 * works only over Bluetooth and sends the time without a device id. getState and setState go
 * either through ControlPackets on Bluetooth or through the shared cloudTimeApi on cloud. Cloud
 * replies come back through a send callback that reports only failures and an acknowledgement
 * callback that posts handler message 232 with DeviceIdSrc, MESHREQUESTID and TimeInterval, or
 * reports an error with the same code. Any other bearer value throws IllegalStateException.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.TimeSetStateRequest;
import com.calterex.internal.mesh.client.api.model.TimeState;
import com.calterex.internal.mesh.client.api.model.TimeStateResponse;
import com.calterex.internal.mesh.client.api.model.TimeStateResponseCallback;
import com.calterex.internal.mesh_le.ControlPackets;

public class TimeModelApi {
    /**
     * Taken from ControlPackets, so the public number matches the one the Bluetooth layer uses.
     */
    public static final int MODEL_NUMBER = ControlPackets.MODEL_NUMBER;
    
    /**
     * Single shared client for every cloud time call; each call supplies its own callbacks.
     */
    private static final com.calterex.internal.mesh.client.api.TimeModelApi cloudTimeApi = new com.calterex.internal.mesh.client.api.TimeModelApi();
    
    /**
     * Sends UTC time, timezone offset and daylight-saving flag without addressing a device. The
     * offset is checked only on Bluetooth, because CLOUD throws before the range check is reached.
     */
    public static void broadcastTime(long utcTime, byte timezoneOffset, boolean dst)
    {
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                throw new IllegalStateException("Not supported in CLOUD.");
            case BLUETOOTH:
                // Accepts -48 through 56 inclusive, so 56 and -48 pass while 57 and -49 are
                // rejected; as a byte, the argument is already limited to -128..127.
                if (timezoneOffset > 56 || timezoneOffset < -48) {
                    throw new IllegalArgumentException("Timezone value must be between -48 and 56" + timezoneOffset);
                }
                ControlPackets.broadcastTime(utcTime, timezoneOffset, dst);
                return;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Requests a device's time interval and returns the bearer call's integer result; on cloud,
     * the interval arrives later as message 232.
     */
    public static int getState(final int deviceId)
    {
        MeshIdChecker.checkDeviceId(deviceId);
        switch (MeshService.getInstance().getActiveBearer())
                {
                case BLUETOOTH:
                    return ControlPackets.requestStatus(deviceId);
                case CLOUD:
                    MeshService.getInstance().validateRestParams();
                    try {
                        return cloudTimeApi.getState(String.valueOf(MeshService.getInstance().getTenantId()), String
                                .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                                .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1,
                                new RequestSentCallback() {

                                    @Override
                                    public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse errorResponse) {
                                        // Send-time failures use code 232 like the
                                        // acknowledgement, so the handler has one error path.
                                        if (errorResponse != null) {
                                            MeshIdChecker.sendCloudError(
                                                    deviceId, 232,
                                                    meshRequestId,
                                                    errorResponse.getStatusCode());
                                        }
                                    }
                                }, new TimeStateResponseCallback() {

                                    @Override
                                    public void onAckReceived(TimeStateResponse timeStateResponseRsp, int appContextId, int meshRequestId,
                                            ErrorResponse errorResponse) {
                                        if (errorResponse != null) {
                                            MeshIdChecker.sendCloudError(
                                                    deviceId, 232,
                                                    meshRequestId,
                                                    errorResponse.getStatusCode());
                                        } else {
                                            // A null reply with no error posts nothing.
                                            if (timeStateResponseRsp != null) {
                                                Message message = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                        232);
                                                Bundle b = new Bundle();
                                                b.putInt("MESHREQUESTID", meshRequestId);
                                                // Only the first state entry is read, so the reply
                                                // is relied on to hold at least one.
                                                TimeState timeStateRsp = timeStateResponseRsp.getState().get(0);
                                             
                                                b.putInt("DeviceIdSrc",
                                                        timeStateRsp.getDeviceId());
                                                b.putInt("TimeInterval", timeStateRsp.getInterval());
                                                
                                                message.setData(b);
                                                message.sendToTarget();
                                            }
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
     * Sets a device's time interval after checking that it fits in 16 bits. Cloud replies echo the
     * stored interval as message 232, in the same shape getState uses.
     */
    public static int setState(final int deviceId, int timeInterval)
    {
        MeshIdChecker.checkDeviceId(deviceId);
       
        // Accepts 0 through 65535 inclusive; negative values and anything over 16 bits, e.g.
        // 65536, are rejected before any bearer is touched.
        if ( timeInterval < 0 || timeInterval > 0xFFFF ) {
            throw new IllegalArgumentException(
                    "timeInterval should be between 0 and 65535");
        }
                switch (MeshService.getInstance().getActiveBearer())
                {
                case BLUETOOTH:
                    // After the range check the mask changes nothing: 65535 & 0xFFFF stays 65535
                    // and 300 stays 300.
                    return ControlPackets.setTimeInterval(deviceId, 0xFFFF & timeInterval);
                case CLOUD:
                    MeshService.getInstance().validateRestParams();
                    // Time Set
                    TimeSetStateRequest req = new TimeSetStateRequest();
                    req.setInterval(0xFFFF & timeInterval);
                    try {
                        return cloudTimeApi.setState(String.valueOf(MeshService.getInstance().getTenantId()), String
                                .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                                .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1,
                                req, new RequestSentCallback() {

                                    @Override
                                    public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse errorResponse) {
                                        if (errorResponse != null) {
                                            // Uses the same code 232 as getState, so set and get
                                            // replies reach the handler identically.
                                            MeshIdChecker.sendCloudError(
                                                    deviceId, 232,
                                                    meshRequestId,
                                                    errorResponse.getStatusCode());
                                        }
                                    }
                                }, new TimeStateResponseCallback() {

                                    @Override
                                    public void onAckReceived(TimeStateResponse timeStateResponseRsp, int appContextId, int meshRequestId,
                                            ErrorResponse errorResponse) {
                                        if (errorResponse != null) {
                                            MeshIdChecker.sendCloudError(
                                                    deviceId, 232,
                                                    meshRequestId,
                                                    errorResponse.getStatusCode());
                                        } else {
                                            if (timeStateResponseRsp != null) {
                                                Message message = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                        232);
                                                Bundle b = new Bundle();
                                                b.putInt("MESHREQUESTID", meshRequestId);
                                                TimeState timeStateRsp = timeStateResponseRsp.getState().get(0);
                                      
                                                b.putInt("DeviceIdSrc",
                                                        timeStateRsp.getDeviceId());
                                                // Reports the interval echoed by the device's reply,
                                                // not the value this call sent.
                                                b.putInt("TimeInterval", timeStateRsp.getInterval());
                                                
                                                message.setData(b);
                                                message.sendToTarget();
                                            }
                                        }
                                    }
                                });
                    } catch (ApiException e) {
                        throw new CloudApiException(e.getMessage());
                    }
                default:
                    // Reached only when the bearer is neither BLUETOOTH nor CLOUD, because the
                    // CLOUD branch always returns or throws.
                    throw new IllegalStateException("No bearer selected.");
                }
    }
}
