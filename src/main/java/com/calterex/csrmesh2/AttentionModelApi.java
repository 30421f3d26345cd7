/*
 * Turns a device's attention state on or off for a given duration through MeshService's active
 * bearer. setState checks the device ID and an upper bound on duration. It then either builds a
 * cloud request for the shared client or calls ModeCommands.sendModeChange for Bluetooth; any
 * other bearer throws IllegalStateException. On the cloud path, failures are posted through
 * MeshIdChecker.sendErrorMessage, and a successful ack is posted on MeshService's handler with the
 * first state's device ID and attention flag. Errors and successes both use 211.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AttentionState;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponse;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ModeCommands;

/** Class to wrap MeshService calls relating to the 'Attention' model. */
public class AttentionModelApi
{
    /**
     * A single client instance, created with the class, serves the cloud call. The fully qualified
     * name is needed because the client has the same simple name as this class.
     */
    private static final com.calterex.internal.mesh.client.api.AttentionModelApi cloudApi =
        new com.calterex.internal.mesh.client.api.AttentionModelApi();
    
    /** The model number of this model. */
    public static final int MODEL_NUMBER = 0x000E;
    
    /** The 'duration' value which specifies Attention is permanently on. */
    public static final int DURATION_INFINITE = 0xFFFF;
    
    /**
     * Send request to the specified device to set the attention state.
     * 
     * @param deviceIdDst
     *            The ID of the device to set the state of.
     * @param attractAttention
     *            Turn the device attention on or off.
     * @param duration
     *            How long the device should pulse its attention light. Cannot be larger than DURATION_INFINITE.
     * @return The Mesh request ID.
     */
    public static int setState (final int deviceIdDst, boolean attractAttention, int duration)
    {
        // The device ID is checked before the duration, so a bad ID is reported first.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // 65535 (DURATION_INFINITE) itself passes and 65536 throws. No lower bound is checked
        // here.
        if (duration > DURATION_INFINITE)
        {
            throw new IllegalArgumentException ("Duration cannot be larger than " + DURATION_INFINITE);
        }
        
        // Assigned on every path that leaves the switch normally.
        int meshRequestId = 0;
        
        // CLOUD and BLUETOOTH have their own paths; every other bearer throws.
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                // Runs before the MeshService getters used for the call below.
                MeshService.getInstance ().validateRestParams ();

                // The boolean is mapped to the cloud enum's True or False constant.
                AttentionSetStateRequest request = new AttentionSetStateRequest ();
                request.setAttractAttention (attractAttention ? AttentionSetStateRequest.AttractAttentionEnum.True
                                                           : AttentionSetStateRequest.AttractAttentionEnum.False);
                // The duration goes into the request unchanged, the same value the Bluetooth path
                // passes on.
                request.setDuration (duration);
                // Both counters are fixed at 1 and passed through unchanged to the client.
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {

                    // The client returns the ID at once, and the callbacks run later. deviceIdDst
                    // is final so they can capture it.
                    meshRequestId =
                        cloudApi.setState (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                           String.valueOf (MeshService.getInstance ().getSiteId ()),
                                           String.valueOf (MeshService.getInstance ().getMeshId ()),
                                           String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                         .getApplicationCode (),
                                           "csrmesh", numberOfApis, nextApiNumber, request, new RequestSentCallback ()
                                           {
                                               // Only send failures are posted, under 211. A
                                               // successful send posts nothing.
                                               @Override
                                               public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 211, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }

                                               }
                                           }, new AttentionStateResponseCallback ()
                                           {
                                               // An error takes precedence over data. If both are
                                               // null, nothing is posted.
                                               @Override
                                               public void onAckReceived (AttentionStateResponse data, int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 211, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                                   else if (data != null)
                                                   {

                                                       // Success uses 211, the same value passed to
                                                       // sendErrorMessage on both error paths.
                                                       Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (211);
                                                       Bundle callbackData = new Bundle ();
                                                       // Only the first state is read, and an empty list
                                                       // throws IndexOutOfBoundsException.
                                                       callbackData.putInt ("DeviceIdSrc", data.getState ()
                                                                                                .get (0)
                                                                                                .getDeviceId ());
                                                       callbackData.putInt ("MESHREQUESTID", meshRequestId);
                                                       // The flag is true only for the True constant. A
                                                       // null enum compares unequal under ==, so it yields
                                                       // false instead of throwing.
                                                       callbackData.putBoolean ("AttractAttention", data.getState ()
                                                                                                            .get (0)
                                                                                                            .getAttractAttention () == AttentionState.AttractAttentionEnum.True);
                                                       callbackMsg.setData (callbackData);
                                                       callbackMsg.sendToTarget ();
                                                   }
                                               }
                                           });

                }
                catch (ApiException e)
                {
                    // The ApiException is rethrown as CloudApiException with its message.
                    throw new CloudApiException (e.getMessage ());
                }
                break;

            case BLUETOOTH:
                // Bluetooth passes the same three values to ModeCommands and returns its ID. No
                // callbacks are set up on that path.
                meshRequestId = ModeCommands.sendModeChange(deviceIdDst, attractAttention, duration);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
        
        // On the cloud path this ID exists before either callback runs, so callers can match the
        // later 211 message by "MESHREQUESTID".
        return meshRequestId;
    }
}
