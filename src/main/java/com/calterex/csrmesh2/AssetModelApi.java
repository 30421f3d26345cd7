/*
 * Reads and writes an asset device's configuration through MeshService's active bearer: interval,
 * side effects, destination ID, transmit power, announce count and announce interval. Both methods
 * check the device ID, then either call the shared cloud client or a ConfigCommands sender for
 * Bluetooth, and throw IllegalStateException for any other bearer. On the cloud path the send
 * callback reports only failures, through MeshIdChecker.sendErrorMessage with 248. The ack
 * callback copies every returned state into a new AssetState list and posts it on MeshService's
 * handler under 202. getState and setState share this ack handling and Bundle layout.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.AssetSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AssetState;
import com.calterex.internal.mesh.client.api.model.AssetStateResponse;
import com.calterex.internal.mesh.client.api.model.AssetStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ConfigCommands;

import java.util.ArrayList;

/** Class to wrap MeshService calls relating to the 'Asset' model. */
public class AssetModelApi
{
    /**
     * One client instance, created with the class, serves both cloud calls. The fully qualified
     * name is needed because the client class has the same simple name as this class.
     */
    private static final com.calterex.internal.mesh.client.api.AssetModelApi cloudApi =
        new com.calterex.internal.mesh.client.api.AssetModelApi();
    /** The model number of this model. */
    public static final int MODEL_NUMBER = 6;
    /** Send request to retrieve state values of the specified device. */
    public static int getState (final int deviceIdDst)
    {
        // The device ID is checked before the bearer is read, so a bad ID fails before any request
        // is built.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // Assigned on every path that leaves the switch normally; the rest throw.
        int meshRequestId = 0;
        
        // The bearer is read once. CLOUD and BLUETOOTH have their own paths, and every other value
        // throws.
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                // Runs before the tenant, site, mesh and application-code getters are read for the
                // call below.
                MeshService.getInstance ().validateRestParams ();

                // Both counters are fixed at 1 and passed through unchanged to the client, as in
                // every cloud call in this class.
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {
                    // getState sends no request body, only the path IDs, the counters and the two
                    // callbacks. The ID comes back at once, and state arrives later in the ack
                    // callback. deviceIdDst is final so those callbacks can capture it.
                    meshRequestId =
                        cloudApi.getState (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                           String.valueOf (MeshService.getInstance ().getSiteId ()),
                                           String.valueOf (MeshService.getInstance ().getMeshId ()),
                                           String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                         .getApplicationCode (),
                                           "csrmesh", numberOfApis, nextApiNumber, new RequestSentCallback ()
                                           {
                                               // Only send failures are posted, under 248. A
                                               // successful send posts nothing.
                                               @Override
                                               public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker
                                                                    .sendErrorMessage (deviceIdDst, 248, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }

                                               }
                                           }, new AssetStateResponseCallback ()
                                           {
                                               // An error wins over data. If both are null, nothing
                                               // is posted for the request.
                                               @Override
                                               public void onAckReceived (AssetStateResponse data, int requestStatusCode,
                                                                          int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   // Errors are posted under 248, but successes go out
                                                   // under 202 below, so a receiver waiting for this
                                                   // request must watch both codes.
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 248, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                                   else if (data != null)
                                                   {

                                                       // The message is obtained from MeshService's
                                                       // handler, so sendToTarget below delivers it there.
                                                       Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (202);
                                                       Bundle callbackData = new Bundle ();
                                                       // The status code given to this callback and the
                                                       // response's status URL are passed on unchanged
                                                       // under "AssetStateStatus" and
                                                       // "AssetStateStatusUrl".
                                                       callbackData.putInt ("AssetStateStatus", requestStatusCode);
                                                       callbackData.putString ("AssetStateStatusUrl",
                                                                               data.getStatusUrl ());
                                                       // Unlike the other models' callbacks, this one
                                                       // copies every state entry, not just the first. An
                                                       // empty state list posts an empty "AssetStateList".
                                                       ArrayList<AssetState> assetStateList =
                                                                                              new ArrayList<AssetState> ();
                                                       for (int i = 0; i < data.getState ().size (); i++)
                                                       {
                                                           // Each response entry is copied field by field into
                                                           // a new AssetState, so the posted list holds no
                                                           // entry object from the response itself.
                                                           AssetState assetState = new AssetState ();
                                                           assetState.setDeviceId (data.getState ()
                                                                                       .get (i)
                                                                                       .getDeviceId ());
                                                           assetState.setTxPower (data.getState ()
                                                                                      .get (i)
                                                                                      .getTxPower ());
                                                           assetState.setInterval (data.getState ()
                                                                                       .get (i)
                                                                                       .getInterval ());
                                                           assetState.setSideEffects (data.getState ()
                                                                                          .get (i)
                                                                                          .getSideEffects ());
                                                           assetState.setAnnounceInterval (data.getState ()
                                                                                               .get (i)
                                                                                               .getAnnounceInterval ());
                                                           assetState.setNumAnnounces (data.getState ()
                                                                                           .get (i)
                                                                                           .getNumAnnounces ());
                                                           assetState.setToDestinationId (data.getState ()
                                                                                              .get (i)
                                                                                              .getToDestinationId ());
                                                           assetStateList.add (assetState);
                                                       }
                                                       // The list goes in as a Serializable. ArrayList is
                                                       // one, and its AssetState elements must also be
                                                       // serializable when the Bundle is parceled.
                                                       callbackData.putSerializable ("AssetStateList",
                                                                                     assetStateList);
                                                       // The request ID is added after the list, under the
                                                       // same "MESHREQUESTID" key the other models use.
                                                       callbackData.putInt ("MESHREQUESTID", meshRequestId);
                                                       callbackMsg.setData (callbackData);
                                                       // Success is posted once per ack, after all entries
                                                       // have been copied.
                                                       callbackMsg.sendToTarget ();
                                                   }
                                               }
                                           });

                }
                catch (ApiException e)
                {
                    // The ApiException is rethrown as CloudApiException.
                    throw new CloudApiException (e.getMessage ());
                }
                break;

            case BLUETOOTH:
                // On Bluetooth the ID comes from ConfigCommands.sendStatusQuery. This method sets
                // up no callbacks on that path.
                meshRequestId = ConfigCommands.sendStatusQuery (deviceIdDst);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
        
        // On the cloud path this ID exists before either callback runs, so callers can match the
        // later message by "MESHREQUESTID".
        return meshRequestId;
    }
    
    /**
     * Set configuration values of the asset device.
     * 
     * @param deviceIdDst The device ID
     * @param interval The interval value
     * @param sideEffects The side effects value
     * @param toDestinationId The destination device ID
     * @param txPower The transmit power
     * @param numAnnounces The number of announces
     * @param announceInterval The announce interval
     * @return The request ID
     */
    public static int setState (final int deviceIdDst, int interval, int sideEffects, int toDestinationId, int txPower,
                         int numAnnounces, int announceInterval)
    {
        // Only the device ID is checked. The six configuration values are passed on as given, with
        // no range checks in this method.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // Set on every path that leaves the switch normally.
        int meshRequestId = 0;
        
        // Same bearer dispatch as getState.
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                // Runs before the MeshService getters used for the call below.
                MeshService.getInstance ().validateRestParams ();

                // All six values go into the request body unchanged; the Bluetooth path below gets
                // the same raw values.
                AssetSetStateRequest request = new AssetSetStateRequest ();
                request.setInterval (interval);
                request.setNumAnnounces (numAnnounces);
                request.setToDestinationId (toDestinationId);
                request.setTxPower (txPower);
                request.setSideEffects (sideEffects);
                request.setAnnounceInterval (announceInterval);
                // Both counters are fixed at 1, as in getState.
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {
                    // Unlike getState, this call carries the request body. The ID comes back at
                    // once, and the device's resulting state arrives through the ack callback.
                    meshRequestId =
                        cloudApi.setState (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                           String.valueOf (MeshService.getInstance ().getSiteId ()),
                                           String.valueOf (MeshService.getInstance ().getMeshId ()),
                                           String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                         .getApplicationCode (),
                                           "csrmesh", numberOfApis, nextApiNumber, request, new RequestSentCallback ()
                                           {
                                               // Send failures are posted under 248, the same code
                                               // as in getState.
                                               @Override
                                               public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 248, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                               }
                                           }, new AssetStateResponseCallback ()
                                           {
                                               // An error takes precedence; with neither data nor
                                               // error, nothing is posted.
                                               @Override
                                               public void onAckReceived (AssetStateResponse data, int requestStatusCode,
                                                                          int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 248, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                                   else if (data != null)
                                                   {

                                                       // Uses the same code 202 and the same Bundle keys as
                                                       // getState, so a receiver cannot tell a set reply
                                                       // from a get reply except by "MESHREQUESTID".
                                                       Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (202);
                                                       Bundle callbackData = new Bundle ();
                                                       callbackData.putInt ("AssetStateStatus", requestStatusCode);
                                                       callbackData.putString ("AssetStateStatusUrl",
                                                                               data.getStatusUrl ());
                                                       ArrayList<AssetState> assetStateList =
                                                                                              new ArrayList<AssetState> ();
                                                       // Every returned state is copied, as in getState; an
                                                       // empty list posts an empty "AssetStateList".
                                                       for (int i = 0; i < data.getState ().size (); i++)
                                                       {
                                                           AssetState assetState = new AssetState ();
                                                           assetState.setDeviceId (data.getState ()
                                                                                       .get (i)
                                                                                       .getDeviceId ());
                                                           assetState.setTxPower (data.getState ()
                                                                                      .get (i)
                                                                                      .getTxPower ());
                                                           assetState.setInterval (data.getState ()
                                                                                       .get (i)
                                                                                       .getInterval ());
                                                           assetState.setSideEffects (data.getState ()
                                                                                          .get (i)
                                                                                          .getSideEffects ());
                                                           assetState.setAnnounceInterval (data.getState ()
                                                                                               .get (i)
                                                                                               .getAnnounceInterval ());
                                                           assetState.setNumAnnounces (data.getState ()
                                                                                           .get (i)
                                                                                           .getNumAnnounces ());
                                                           assetState.setToDestinationId (data.getState ()
                                                                                              .get (i)
                                                                                              .getToDestinationId ());
                                                           assetStateList.add (assetState);
                                                       }
                                                       // The same Serializable list and key as getState.
                                                       callbackData.putSerializable ("AssetStateList",
                                                                                     assetStateList);
                                                       callbackData.putInt ("MESHREQUESTID", meshRequestId);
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
                // ConfigCommands takes the values in this method's own parameter order: interval,
                // sideEffects, toDestinationId, txPower, numAnnounces, announceInterval. The order
                // of the setters above does not matter, but this call's argument order does.
                meshRequestId = ConfigCommands.sendConfigUpdate (deviceIdDst, interval, sideEffects, toDestinationId, txPower, numAnnounces,
                                  announceInterval);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
        
        // On the cloud path, callers can match this ID against the later 202 message.
        return meshRequestId;
    }
}
