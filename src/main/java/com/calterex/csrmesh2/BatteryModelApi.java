/*
 * Queries a device's battery level and state through MeshService's active bearer. The cloud path
 * calls the shared client and posts the first returned state on MeshService's handler under 222.
 * Failures are posted with the same value through MeshIdChecker.sendErrorMessage. Bluetooth uses
 * StateCommands.sendStateQuery, and any other bearer throws IllegalStateException.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponse;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.StateCommands;

/** Class to wrap MeshService calls relating to the 'Battery' model. */
public class BatteryModelApi
{
    /**
     * One client instance, created with the class, serves every call. The fully qualified name is
     * needed because the client has the same simple name as this class.
     */
    private static final com.calterex.internal.mesh.client.api.BatteryModelApi cloudApi =
        new com.calterex.internal.mesh.client.api.BatteryModelApi();

    /** The model number of this model. */
    public static final int MODEL_NUMBER = StateCommands.MODEL_NUMBER;
    
    /** Request state from a remote device. */
    public static int getState (final int deviceIdDst)
    {
        // The device ID is checked before the bearer is read.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // Assigned on every path that leaves the switch normally.
        int meshRequestId = 0;
        
        // CLOUD and BLUETOOTH have their own paths; every other bearer throws.
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                // Runs before the MeshService getters used for the call below.
                MeshService.getInstance ().validateRestParams ();

                // Both counters are fixed at 1 and passed through unchanged.
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {
                    // No request body is sent. The ID comes back at once and the battery data
                    // arrives later in the ack callback, which is why deviceIdDst is final.
                    meshRequestId =
                        cloudApi.getState (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                           String.valueOf (MeshService.getInstance ().getSiteId ()),
                                           String.valueOf (MeshService.getInstance ().getMeshId ()),
                                           String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                         .getApplicationCode (),
                                           "csrmesh", numberOfApis, nextApiNumber, new RequestSentCallback ()
                                           {
                                               // Only send failures are posted, under 222.
                                               @Override
                                               public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker
                                                                    .sendErrorMessage (deviceIdDst, 222, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }

                                               }
                                           }, new BatteryStateResponseCallback ()
                                           {
                                               // An error wins over data; if both are null, nothing
                                               // is posted.
                                               @Override
                                               public void onAckReceived (BatteryStateResponse data, int requestStatusCode,
                                                                          int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker
                                                                    .sendErrorMessage (deviceIdDst, 222, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                                   else if (data != null)
                                                   {

                                                       // Success uses the same 222 as the error paths.
                                                       Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (222);
                                                       Bundle callbackData = new Bundle ();

                                                       // Only the first state is read, and an empty list
                                                       // throws IndexOutOfBoundsException.
                                                       callbackData.putInt ("DeviceIdSrc", data.getState ()
                                                                                                .get (0)
                                                                                                .getDeviceId ());
                                                       callbackData.putInt ("MESHREQUESTID", meshRequestId);
                                                       // byteValue keeps the low 8 bits, so a level of 100
                                                       // stays 100 but 255 arrives as -1. Receivers must
                                                       // mask with 0xFF to read 0 to 255.
                                                       callbackData.putByte ("BatteryLevel", data.getState ()
                                                                                                 .get (0)
                                                                                                 .getBatteryLevel ()
                                                                                                 .byteValue ());
                                                       // The battery state is narrowed the same way, so
                                                       // values above 127 arrive negative.
                                                       callbackData.putByte ("BatteryState", data.getState ()
                                                                                                 .get (0)
                                                                                                 .getBatteryState ()
                                                                                                 .byteValue ());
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
                // On Bluetooth the ID comes from StateCommands.sendStateQuery, with no callbacks
                // set up here.
                meshRequestId = StateCommands.sendStateQuery (deviceIdDst);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }

        // On the cloud path this ID exists before either callback runs, so callers can match the
        // later 222 message by "MESHREQUESTID".
        return meshRequestId;
    }
}
