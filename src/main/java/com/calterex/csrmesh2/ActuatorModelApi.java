/*
 * Exposes three static actuator operations: reading a device's type list, reading a value, and
 * setting a value. Each is routed by MeshService's active bearer. Each method checks its arguments
 * first. It then either builds a REST request for the shared cloud client or hands off to a
 * SensorPackets sender for Bluetooth. Any other bearer throws IllegalStateException. On the cloud
 * path the request ID comes back at once, and results arrive later through two anonymous callbacks
 * that post a Message on MeshService's handler: through MeshIdChecker.sendErrorMessage on failure,
 * or with a Bundle built from the first entry of the response on success.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorTypes;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.SensorPackets;
import com.calterex.internal.mesh_le.ByteArrayUtil;

import java.util.ArrayList;
import java.util.List;

/** Class to wrap MeshService calls relating to the 'Actuator' model. */
public class ActuatorModelApi
{
    /**
     * One client instance is created with the class and shared by every cloud call below. The
     * fully qualified name is needed because the client class has the same simple name as this
     * class.
     */
    private static final com.calterex.internal.mesh.client.api.ActuatorModelApi cloudApi =
        new com.calterex.internal.mesh.client.api.ActuatorModelApi();
    
    /** The model number of this model. */
    public static final int MODEL_NUMBER = SensorPackets.MODEL_NUMBER;
    
    /**
     * Send request to retrieve the actuator types of the specified device.
     * 
     * @param deviceIdDst The ID of the device to get sensor types for.
     * @param firstType The next sensor type to read.
     * @return The request ID.
     */
    public static int getTypes (final int deviceIdDst, SensorValue.SensorType firstType)
    {
        // The device ID is checked before the type and before any bearer is read, so a bad ID is
        // reported ahead of every other problem.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // A null type must be rejected here, since the ordinal() call on the next branch and in
        // the cloud mapping would otherwise throw NullPointerException.
        if (firstType == null)
        {
            throw new IllegalArgumentException ("firstType cannot be null.");
        }
        else if (firstType.ordinal () > SensorValue.SensorType.values ().length - 1)
        {
            // The message names the highest ordinal the enum allows, values().length - 1; with ten
            // SensorType constants it would read "bigger than 9".
            throw new IllegalArgumentException ("firstType cannot be bigger than " +
                                                (SensorValue.SensorType.values ().length - 1));
        }
        
        // Zero is only an initial value: each path that leaves the switch normally assigns it,
        // either from the cloud client or from SensorPackets, and the other paths throw.
        int meshRequestId = 0;
        
        // The bearer is read once per call. CLOUD and BLUETOOTH each have their own path, and
        // every other value falls to the default branch.
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                // Runs before any of MeshService's tenant, site, mesh or application-code getters
                // are read to build the URL arguments below.
                MeshService.getInstance ().validateRestParams ();

                // The cloud enum is picked by position using the SensorType ordinal, so both enums
                // must list their constants in the same order. For example, the SensorType with
                // ordinal 3 becomes FirstTypeEnum.values()[3], and a cloud enum with fewer
                // constants would throw ArrayIndexOutOfBoundsException.
                ActuatorGetTypesRequest request = new ActuatorGetTypesRequest ();
                // Do not change the order of the list.
                request.setFirstType (ActuatorGetTypesRequest.FirstTypeEnum.values ()[firstType.ordinal ()]);
                // Both counters are fixed at 1 here and in every other cloud call in this class,
                // and are passed through unchanged to the cloud client.
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {
                    // The client returns the request ID straight away, and both callbacks run
                    // later. All IDs are sent as decimal strings, so device 32769 is sent as
                    // "32769". deviceIdDst is final so the anonymous callbacks can capture it.
                    meshRequestId =
                        cloudApi.getTypes (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                           String.valueOf (MeshService.getInstance ().getSiteId ()),
                                           String.valueOf (MeshService.getInstance ().getMeshId ()),
                                           String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                         .getApplicationCode (),
                                           "csrmesh", numberOfApis, nextApiNumber, request, new RequestSentCallback ()
                                           {
                                               // This callback reports only failures; a successful
                                               // send posts nothing, so the handler hears nothing
                                               // for this request until the ack arrives. Its
                                               // meshRequestId parameter shadows the method's local
                                               // of the same name.
                                               @Override
                                               public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   // A non-null errorResponse is turned into an error
                                                   // message carrying the request ID and the numeric
                                                   // status from the response.
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker
                                                                    .sendErrorMessage (deviceIdDst, 220, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }

                                               }
                                           }, new ActuatorTypesResponseCallback ()
                                           {
                                               // An error takes precedence over data. If both are
                                               // null, nothing at all is posted for this request.
                                               @Override
                                               public void onAckReceived (ActuatorTypesResponse data, int requestStatusCode,
                                                                          int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 220, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                                   else if (data != null)
                                                   {

                                                       // Success is posted under 220, the same value this
                                                       // method passes to sendErrorMessage on both error
                                                       // paths.
                                                       Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (220);
                                                       Bundle callbackData = new Bundle ();
                                                       // Only the first entry of getTypes() is read. An
                                                       // empty list makes get(0) throw
                                                       // IndexOutOfBoundsException, and any later entries
                                                       // are ignored.
                                                       callbackData.putInt ("DeviceIdSrc", data.getTypes ().get (0)
                                                                                                .getDeviceId ());
                                                       callbackData.putInt ("MESHREQUESTID", meshRequestId);
                                                       // Each cloud TypesEnum constant is turned into its
                                                       // ordinal, using the same positional mapping as the
                                                       // request; the third constant becomes 2. Receivers
                                                       // can index SensorType.values() with these numbers
                                                       // only while the enum orders match.
                                                       ArrayList<Integer> types = new ArrayList<Integer> ();
                                                       for (ActuatorTypes.TypesEnum type : data.getTypes ().get (0)
                                                                                                       .getTypes ())
                                                       {
                                                           types.add (type.ordinal ());
                                                       }
                                                       // Receivers read the type list under the exact key
                                                       // "Types", next to "DeviceIdSrc" and
                                                       // "MESHREQUESTID".
                                                       callbackData.putIntegerArrayList ("Types", types);
                                                       callbackMsg.setData (callbackData);
                                                       // obtainMessage tied the message to MeshService's
                                                       // handler, so sendToTarget delivers it there.
                                                       callbackMsg.sendToTarget ();
                                                   }
                                               }
                                           });

                }
                catch (ApiException e)
                {
                    // The ApiException is rethrown as CloudApiException, so callers never
                    // have to catch it.
                    throw new CloudApiException (e.getMessage ());
                }
                break;

            // On Bluetooth the request ID comes straight from SensorPackets.sendSensorValue with
            // the first type. This method sets up no callbacks on that path.
            case BLUETOOTH:
                meshRequestId = SensorPackets.sendSensorValue (deviceIdDst, firstType);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH, before any request is
                // sent.
                throw new IllegalStateException("No bearer selected.");
        }
        
        // On the cloud path this ID exists before either callback runs, so callers can match later
        // messages by their "MESHREQUESTID" value.
        return meshRequestId;
    }
    
    /**
     * Get the value of a sensor for the specified device.
     * 
     * @param deviceIdDst The ID of the device to get a sensor value from.
     * @param type The type of sensor to read.
     * @return The request ID.
     */
    public static int getValue (final int deviceIdDst, SensorValue.SensorType type)
    {
        // The device ID is checked before the type, as in getTypes.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // Null is rejected here, before ordinal() is called on the next branch.
        if (type == null)
        {
            throw new IllegalArgumentException ("type can't be null");
        }
        else if (type.ordinal() <= 0)
        {
            // Ordinal 0, the first SensorType constant, is refused, so only types from index 1
            // upward can be requested. For example, ordinal 1 passes and ordinal 0 throws.
            throw new IllegalArgumentException ("type can't be 0 or less");
        }
        
        // Set on every path that leaves the switch normally; the remaining paths throw.
        int meshRequestId = 0;
        
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                // Runs before the MeshService getters used in the call below.
                MeshService.getInstance ().validateRestParams ();

                ActuatorGetValueAckRequest request = new ActuatorGetValueAckRequest ();
                // Uses the same positional mapping as getTypes: a type with ordinal 5 becomes
                // TypeEnum.values()[5], so the two enums must keep matching orders.
                request.setType (ActuatorGetValueAckRequest.TypeEnum.values ()[type.ordinal ()]);
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {
                    // getValueAck returns the request ID at once, and the value itself comes later
                    // through the ack callback.
                    meshRequestId =
                        cloudApi.getValueAck (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                              String.valueOf (MeshService.getInstance ().getSiteId ()),
                                              String.valueOf (MeshService.getInstance ().getMeshId ()),
                                              String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                            .getApplicationCode (),
                                              "csrmesh", numberOfApis, nextApiNumber, request, new RequestSentCallback ()
                                              {
                                                  // Only send failures are reported, under 221. A
                                                  // successful send stays silent.
                                                  @Override
                                                  public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                                  {
                                                      if (errorResponse != null)
                                                      {
                                                          MeshIdChecker
                                                                       .sendErrorMessage (deviceIdDst, 221, meshRequestId,
                                                                           errorResponse.getStatusCode ()
                                                                                        .intValue ());
                                                      }

                                                  }
                                              }, new ActuatorValueAckResponseCallback ()
                                              {
                                                  // An error wins over data; when both are null
                                                  // nothing is posted.
                                                  @Override
                                                  public void onAckReceived (ActuatorValueAckResponse data, int requestStatusCode,
                                                                             int meshRequestId, ErrorResponse errorResponse)
                                                  {
                                                      if (errorResponse != null)
                                                      {
                                                          MeshIdChecker.sendErrorMessage (deviceIdDst, 221, meshRequestId,
                                                                           errorResponse.getStatusCode ()
                                                                                        .intValue ());
                                                      }
                                                      else if (data != null)
                                                      {

                                                          // setValue also posts under 221. There the "Value"
                                                          // key holds a SensorValue instead of a byte array,
                                                          // so receivers must tell the two apart by type.
                                                          Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (221);
                                                          Bundle callbackData = new Bundle ();
                                                          // Only the first ack is read. An empty list throws
                                                          // IndexOutOfBoundsException here, before the size
                                                          // check further down is reached.
                                                          callbackData.putInt ("DeviceIdSrc", data.getValueAck ().get (0)
                                                                                                   .getDeviceId ());
                                                          callbackData.putInt ("MESHREQUESTID", meshRequestId);
                                                          // The type is sent as the cloud enum's ordinal. It
                                                          // maps back to SensorType only while the enum orders
                                                          // match.
                                                          callbackData.putInt ("Type", data.getValueAck ()
                                                                                               .get (0).getType ()
                                                                                               .ordinal ());

                                                          // The array starts sized by the number of acks. It
                                                          // is replaced below whenever the first ack has a
                                                          // value list, so in that case there is one byte per
                                                          // value.
                                                          byte [] value = new byte [data.getValueAck ().size ()];
                                                          if (data.getValueAck () != null && data.getValueAck ()
                                                                                                  .size () > 0)
                                                          {
                                                              // Without a value list, the array keeps its initial
                                                              // size and zeroed contents.
                                                              if (data.getValueAck ().get (0).getValue () != null)
                                                              {
                                                                  // One byte per value entry of the first ack.
                                                                  value = new byte [data.getValueAck ().get (0)
                                                                                        .getValue ().size ()];
                                                                  // byteValue keeps only the low 8 bits of each entry.
                                                                  // An entry of 200 becomes (byte) -56, and 300
                                                                  // becomes 44.
                                                                  for (int i = 0; i < data.getValueAck ()
                                                                                          .get (0).getValue ()
                                                                                          .size (); i++)
                                                                  {
                                                                      value [i] =
                                                                          data.getValueAck ().get (0)
                                                                              .getValue ().get (i)
                                                                              .byteValue ();
                                                                  }
                                                              }
                                                          }
                                                          // On every success path some byte array is stored
                                                          // under "Value", so receivers never find the key
                                                          // missing.
                                                          callbackData.putByteArray ("Value", value);
                                                          callbackMsg.setData (callbackData);
                                                          callbackMsg.sendToTarget ();
                                                      }
                                                  }
                                              });

                }
                catch (ApiException e)
                {
                    // As in getTypes, the ApiException is rethrown as CloudApiException with the
                    // same message.
                    throw new CloudApiException (e.getMessage ());
                }
                break;

            case BLUETOOTH:
                // On Bluetooth the ID comes from SensorPackets.sendSensorSubscribe with the
                // requested type. No callbacks are set up here.
                meshRequestId = SensorPackets.sendSensorSubscribe (deviceIdDst, type);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
        
        return meshRequestId;
    }
    
    /**
     * Set the value of a sensor for the specified device. Requires the
     * device to be turned on and able to receive / answer the message.
     * 
     * @param deviceIdDst The ID of the device to set a sensor value to.
     * @param sensor The sensor to set the value of.
     * @param ackReq Should this message receive an acknowledge.
     * @return The request ID.
     */
    public static int setValue (final int deviceIdDst, SensorValue sensor, boolean ackReq)
    {
        // The device ID is checked before the sensor, so an invalid ID is reported first.
        MeshIdChecker.checkDeviceId (deviceIdDst);
        
        // Null must be rejected before getType() and getEncodedValue() are called below.
        if (sensor == null)
        {
            throw new IllegalArgumentException ("Sensor cannot be null.");
        }
        else if (sensor.getType () == SensorValue.SensorType.UNKNOWN)
        {
            // Only UNKNOWN is refused here; every other type goes on to be encoded and sent.
            throw new IllegalArgumentException ("Invalid sensor type.");
        }
        
        // Assigned on each path that leaves the switch normally.
        int meshRequestId = 0;
        
        switch (MeshService.getInstance ().getActiveBearer ())
        {
            case CLOUD:
                MeshService.getInstance ().validateRestParams ();

                ActuatorSetValueRequest request = new ActuatorSetValueRequest ();
                // The encoded value is read here for the cloud request. The Bluetooth path reads
                // it again on its own.
                byte[] sensorValue = sensor.getEncodedValue ();
                List<Integer> list = new ArrayList<Integer> ();
                for (byte b : sensorValue)
                {

                    // Masking with 0xFF turns each signed byte into 0 to 255, so (byte) 0xF0,
                    // which is -16, is sent as 240. Without the mask the request would carry
                    // negative numbers.
                    list.add (b & 0xFF);
                }
                // The type is mapped by position into the cloud enum, the same way as in getValue;
                // the two enum orders must match.
                request.setType (ActuatorSetValueRequest.TypeEnum.values ()[sensor.getType ()
                                                                              .ordinal ()]);
                request.setValue (list);
                int nextApiNumber = 1;
                int numberOfApis = 1;
                try
                {
                    // Unlike the get methods, ackReq is passed to the cloud client alongside the
                    // request body.
                    meshRequestId =
                        cloudApi.setValue (String.valueOf (MeshService.getInstance ().getTenantId ()),
                                           String.valueOf (MeshService.getInstance ().getSiteId ()),
                                           String.valueOf (MeshService.getInstance ().getMeshId ()),
                                           String.format ("%d", deviceIdDst), MeshService.getInstance ()
                                                                                         .getApplicationCode (),
                                           "csrmesh", numberOfApis, nextApiNumber, ackReq, request, new RequestSentCallback ()
                                           {
                                               // Send failures are posted under 221, the same code
                                               // the ack path uses.
                                               @Override
                                               public void onRequestSent (int requestStatusCode, int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker
                                                                    .sendErrorMessage (deviceIdDst, 221, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                               }
                                           }, new ActuatorValueAckResponseCallback ()
                                           {
                                               // An error takes precedence; if both data and error
                                               // are null, nothing is posted.
                                               @Override
                                               public void onAckReceived (ActuatorValueAckResponse data, int requestStatusCode,
                                                                          int meshRequestId, ErrorResponse errorResponse)
                                               {
                                                   if (errorResponse != null)
                                                   {
                                                       MeshIdChecker.sendErrorMessage (deviceIdDst, 221, meshRequestId,
                                                                        errorResponse.getStatusCode ()
                                                                                     .intValue ());
                                                   }
                                                   else if (data != null)
                                                   {

                                                       // The code 221 is shared with getValue's results.
                                                       Message callbackMsg = MeshService.getInstance ().getMessageHandler ().obtainMessage (221);
                                                       Bundle callbackData = new Bundle ();
                                                       // Only the first ack is read, and an empty list
                                                       // throws IndexOutOfBoundsException.
                                                       callbackData.putInt ("DeviceIdSrc", data.getValueAck ().get (0)
                                                                                                .getDeviceId ());
                                                       callbackData.putInt ("MESHREQUESTID", meshRequestId);
                                                       callbackData.putInt ("Type", data.getValueAck ()
                                                                                            .get (0).getType ()
                                                                                            .ordinal ());

                                                       // When the first ack has no value list, the Bundle
                                                       // filled above is never sent, so the handler gets no
                                                       // message for this request.
                                                       if (data.getValueAck ().get (0).getValue () != null)
                                                       {
                                                           // This is the reverse of the request mapping: the
                                                           // cloud type's ordinal picks the SensorType constant
                                                           // by position. The new local shadows the method's
                                                           // sensor parameter, and sensorValue below shadows
                                                           // the outer array.
                                                           SensorValue sensor =
                                                                                new SensorValue (
                                                                                                 SensorValue.SensorType.values ()[data.getValueAck ()
                                                                                                                                      .get (0)
                                                                                                                                      .getType ()
                                                                                                                                      .ordinal ()]);

                                                           List<Integer> s = data.getValueAck ().get (0)
                                                                                           .getValue ();
                                                           // ByteArrayUtil turns the returned Integer list back
                                                           // into the byte form that setEncodedValue takes.
                                                           byte [] sensorValue = ByteArrayUtil.toByteArray (s);
                                                           sensor.setEncodedValue (sensorValue);
                                                           // Here "Value" holds a SensorValue put in as a
                                                           // Parcelable, not the raw byte array that getValue
                                                           // posts.
                                                           callbackData.putParcelable ("Value", sensor);
                                                           callbackMsg.setData (callbackData);
                                                           callbackMsg.sendToTarget ();
                                                       }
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
                // The Bluetooth path sends the encoded type and value together with ackReq, and
                // takes its request ID from SensorPackets.sendEncrypted.
                meshRequestId = SensorPackets.sendEncrypted (deviceIdDst, sensor.getEncodedType (),
                                               sensor.getEncodedValue (), ackReq);
                break;

            default:
                // Reached for any bearer other than CLOUD and BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
        
        // On the cloud path this ID exists before the ack callback runs, so callers can match the
        // later 221 message by "MESHREQUESTID".
        return meshRequestId;
    }
}
