/*
 * Routes sensor requests for a mesh device to whichever bearer MeshService reports as active. On
 * Bluetooth each method hands its arguments to the internal mesh_le sensor API and returns that
 * call's result. On cloud it builds a REST request object and calls the shared cloudSensorApi with
 * tenant, site, mesh and application identifiers read from MeshService. Cloud replies arrive later
 * through two callbacks per request: a send callback that reports only failures, and an
 * acknowledgement callback that either reports an error through MeshIdChecker.sendCloudError or
 * packs the first reply entry into a Bundle and posts it to MeshService's message handler. Every
 * public method checks the device id first and throws IllegalStateException when neither bearer is
 * active.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.csrmesh2.SensorValue.SensorType;
import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.SensorGetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.SensorReadValueRequest;
import com.calterex.internal.mesh.client.api.model.SensorSetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorStateResponse;
import com.calterex.internal.mesh.client.api.model.SensorStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorTypes;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponse;
import com.calterex.internal.mesh.client.api.model.SensorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorValueResponse;
import com.calterex.internal.mesh.client.api.model.SensorValueResponseCallback;
import com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest;
import com.calterex.internal.mesh_le.ByteArrayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only facade; callers pick no bearer themselves, because each call reads
 * MeshService.getInstance().getActiveBearer() at the moment it is made.
 */
public class SensorModelApi
{
    /**
     * Re-exported from the Bluetooth-layer class so both bearers report the same model number.
     */
    public static final int MODEL_NUMBER                            = com.calterex.internal.mesh_le.SensorModelApi.MODEL_NUMBER;

    /**
     * One client instance shared by every cloud call in this class; it holds no per-request state
     * here, because each call passes its own request object and callbacks.
     */
    private static final com.calterex.internal.mesh.client.api.SensorModelApi cloudSensorApi = new com.calterex.internal.mesh.client.api.SensorModelApi();

    /**
     * Requests a device's sensor state for one sensor type and returns the bearer call's integer
     * result. On cloud, the state itself comes back asynchronously as a handler message with code
     * 219 carrying DeviceIdSrc, MESHREQUESTID, Type and RepeatInterval.
     */
    public static int getState(final int deviceId, SensorValue.SensorType sensorType)
    {
        // Runs before the null check, so an invalid id is reported even when sensorType is also
        // null.
        MeshIdChecker.checkDeviceId(deviceId);
        if (sensorType == null)
        {
            throw new IllegalArgumentException("sensorType can't be null");
        }

        // Bearer is read once per call; switching bearer later does not affect callbacks already
        // registered with the cloud client.
        switch (MeshService.getInstance().getActiveBearer())
        {
            case BLUETOOTH:
                return com.calterex.internal.mesh_le.SensorModelApi.requestSensorHistory(deviceId, sensorType);
            case CLOUD:
                // Called before the request is built, as on every cloud path in this class.
                MeshService.getInstance().validateRestParams();
                SensorGetStateRequest sensorGetStateReq = new SensorGetStateRequest();
                // Maps the public enum to the REST enum by ordinal, so both enums must declare
                // their constants in the same order; a SensorType whose ordinal is past the end of
                // TypeEnum throws ArrayIndexOutOfBoundsException.
                sensorGetStateReq.setType(SensorGetStateRequest.TypeEnum.values()[sensorType.ordinal()]);
                try {
                    // The device id is formatted as a plain decimal string, e.g. 32770 becomes
                    // "32770"; tenant, site and mesh ids are stringified the same way.
                    return cloudSensorApi.getState(String.valueOf(MeshService.getInstance().getTenantId()), String
                            .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                            .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1,
                            sensorGetStateReq, new RequestSentCallback() {
                                
                                @Override
                                public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse erroResponse) {
                                    // Success at send time is silent; the caller hears about a
                                    // successful request only through the acknowledgement callback
                                    // below.
                                    if (erroResponse != null) {
                                        MeshIdChecker.sendCloudError(deviceId,
                                                219, meshRequestId, erroResponse
                                                        .getStatusCode());
                                    }
                                }
                            }, new SensorStateResponseCallback() {
                                
                                @Override
                                public void onAckReceived(SensorStateResponse sensorStateResponseRsp, int appContextId,
                                        int meshRequestId, ErrorResponse errorResponse) {
                                    // An error response takes precedence over any payload, and a
                                    // null reply with no error posts nothing at all.
                                    if (errorResponse != null) {
                                        MeshIdChecker.sendCloudError(deviceId,
                                                219, meshRequestId, errorResponse
                                                        .getStatusCode());
                                    } else {
                                        if (sensorStateResponseRsp != null) {
                                            // Message code 219 is also what setState's cloud
                                            // replies use, so a handler receives both in the same
                                            // shape.
                                            Message message = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                    219);
                                            Bundle b = new Bundle();
                                            // Only the first entry of the state list is read, so
                                            // the reply is relied on to hold at least one entry.
                                            b.putInt("DeviceIdSrc", sensorStateResponseRsp.getState()
                                                    .get(0).getDeviceId());
                                            b.putInt("MESHREQUESTID", meshRequestId);
                                            // Type is sent as the reply enum's ordinal, so the
                                            // receiver must map it back with the same constant
                                            // order.
                                            b.putInt("Type", sensorStateResponseRsp.getState()
                                                    .get(0).getType().ordinal());
                                            b.putInt("RepeatInterval", sensorStateResponseRsp
                                                    .getState().get(0).getRepeatInterval());
                                            message.setData(b);
                                            // Delivery happens on the handler's thread, not on the
                                            // thread running this callback.
                                            message.sendToTarget();
                                        }
                                    }

                                }
                            });
                } catch (ApiException e) {
                    // The ApiException is rethrown as CloudApiException, and only its
                    // message is kept.
                    throw new CloudApiException(e.getMessage());
                }

            // Reached only when the bearer is neither BLUETOOTH nor CLOUD; the CLOUD branch above
            // always returns or throws, so it never falls through to here.
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Requests a device's sensor types, with firstType placed in the request's first-type field on
     * cloud. Cloud results arrive as handler message 218 with DeviceIdSrc, MESHREQUESTID and a
     * Types list of ordinals.
     */
    public static int getTypes(final int deviceId, SensorValue.SensorType firstType) {
        MeshIdChecker.checkDeviceId(deviceId);
        if (firstType == null) {
            throw new IllegalArgumentException("firstType cannot be null.");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
            case BLUETOOTH:
                return com.calterex.internal.mesh_le.SensorModelApi.requestSensorValue(deviceId, firstType);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                SensorGetTypesRequest req = new SensorGetTypesRequest();
                // Same ordinal mapping as elsewhere, here into FirstTypeEnum; its constants must
                // line up with SensorType's.
                req.setFirstType(SensorGetTypesRequest.FirstTypeEnum.values()[firstType.ordinal()]);
                try {
                    return cloudSensorApi.getTypes(String.valueOf(MeshService.getInstance().getTenantId()), String
                            .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                            .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1, req, new RequestSentCallback() {
                                
                                @Override
                                public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse aMErrorResponse) {
                                    // Send-time failures are reported with the same code 218 as
                                    // the acknowledgement, so a handler sees one error path for
                                    // both stages.
                                    if (aMErrorResponse != null) {
                                        MeshIdChecker.sendCloudError(deviceId,
                                                218, meshRequestId, aMErrorResponse
                                                        .getStatusCode());
                                    }                            
                                }
                            }, new SensorTypesResponseCallback() {
                                
                                @Override
                                public void onAckReceived(SensorTypesResponse sensorTypesResponseRsp, int appContextId, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        MeshIdChecker.sendCloudError(deviceId,
                                                218, meshRequestId, errorResponse
                                                        .getStatusCode());
                                    } else {
                                        if (sensorTypesResponseRsp != null) {  
                                            Message message = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                    218);
                                            Bundle b = new Bundle();                                            
                                            // Reads only the first entry of the types list.
                                            b.putInt("DeviceIdSrc", sensorTypesResponseRsp.getTypes().get(0).getDeviceId());
                                            b.putInt("MESHREQUESTID", meshRequestId);
                                            // Bundle cannot hold enum lists, so each type is
                                            // stored as its ordinal: a reply naming the third and
                                            // sixth enum constants becomes [2, 5], and an empty
                                            // list posts an empty array.
                                            List<SensorTypes.TypesEnum> types = sensorTypesResponseRsp.getTypes().get(0).getTypes();
                                            ArrayList<Integer> typesRes = new ArrayList<Integer>();
                                            for(SensorTypes.TypesEnum type : types) {
                                                typesRes.add(type.ordinal());
                                            }
                                            
                                            b.putIntegerArrayList("Types", typesRes);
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
     * Reads one or two sensor values from a device; type2 may be null to ask for a single value.
     * Cloud results arrive as handler message 217 carrying Value and Value2 as SensorValue
     * parcelables.
     */
    public static int getValue(final int deviceId, SensorType type1, SensorType type2) {
        MeshIdChecker.checkDeviceId(deviceId);
        if (type1 == null) {
            throw new IllegalArgumentException("type1 cannot be null.");
        }
        // UNKNOWN is rejected for either type, while a null type2 is allowed and simply means no
        // second value.
        if (type1 == SensorType.UNKNOWN || (type2 != null && type2 == SensorType.UNKNOWN)) {
            throw new IllegalArgumentException("Invalid sensor type.");
        }

        switch (MeshService.getInstance().getActiveBearer())
        {
            case BLUETOOTH:
                return com.calterex.internal.mesh_le.SensorModelApi.requestSensorValues(deviceId, type1, type2);
            case CLOUD:
                MeshService.getInstance().validateRestParams(); 
                try {
                SensorReadValueRequest sensorReadValueReq = new SensorReadValueRequest();
                sensorReadValueReq.setType(SensorReadValueRequest.TypeEnum.values()[type1.ordinal()]);
                // With no type2, the request's Type2 stays null rather than being mapped, which
                // would throw on null.ordinal().
                sensorReadValueReq.setType2(type2 == null? null : SensorReadValueRequest.Type2Enum.values()[type2.ordinal()]);
                return cloudSensorApi.readValue(String.valueOf(MeshService.getInstance().getTenantId()), String
                        .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                        .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1,
                        sensorReadValueReq, new RequestSentCallback() {
                    
                    @Override
                    public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse errorResponse) {
                        if (errorResponse != null) {
                            MeshIdChecker.sendCloudError(deviceId,
                                    217, meshRequestId, errorResponse
                                            .getStatusCode());
                        }
                        
                    }
                }, new SensorValueResponseCallback() {

                    @Override
                    public void onAckReceived(SensorValueResponse sensorValueResponseRsp, int appContextId,
                            int meshRequestId, ErrorResponse errorResponse) {
                        if (errorResponse != null) {
                            MeshIdChecker.sendCloudError(deviceId,
                                    217, meshRequestId, errorResponse
                                            .getStatusCode());
                        } else {
                            if (sensorValueResponseRsp != null) {
                                // Code 217 is shared with setValue's cloud replies, so both post
                                // the same Bundle keys.
                                Message message = MeshService.getInstance().getMessageHandler().obtainMessage(217);
                                Bundle b = new Bundle();
                                b.putInt("DeviceIdSrc", sensorValueResponseRsp.getValue().get(0).getDeviceId());
                                b.putInt("MESHREQUESTID", meshRequestId);
                            
                                // Each value stays null when the reply carries no data for it, and
                                // putParcelable stores that null, so receivers must handle a
                                // missing Value or Value2.
                                SensorValue tmpValue = null, tmpValue2 = null;
                                if (sensorValueResponseRsp.getValue()
                                        .get(0).getValue() != null) {
                                    // Reverse ordinal mapping: the reply's type constant picks the
                                    // SensorType at the same position, e.g. reply ordinal 3 gives
                                    // SensorType.values()[3].
                                    tmpValue = new SensorValue(SensorType.values()[sensorValueResponseRsp.getValue()
                                            .get(0).getType().ordinal()]);                              
                                    // The reply value is turned back into encoded bytes with
                                    // ByteArrayUtil, the reverse of the toIntegerList conversion
                                    // setValue uses when writing.
                                    tmpValue.setEncodedValue(ByteArrayUtil.toByteArray(sensorValueResponseRsp.getValue().get(0).getValue()));
                                }
                                // The second value is decoded independently of the first, so a
                                // reply may carry Value2 even when Value is null.
                                if (sensorValueResponseRsp.getValue() .get(0).getValue2() != null) {
                                    tmpValue2 = new SensorValue(SensorType.values()[sensorValueResponseRsp.getValue()
                                            .get(0).getType2().ordinal()]);                              
                                    tmpValue2.setEncodedValue(ByteArrayUtil.toByteArray(sensorValueResponseRsp.getValue().get(0).getValue2()));
                                }

                                b.putParcelable("Value", tmpValue);
                                b.putParcelable("Value2", tmpValue2);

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
     * Sets the repeat interval for one sensor type on a device. repeatInterval is passed to both
     * bearers without a range check. Cloud replies come back as message 219 in the same form as
     * getState.
     */
    public static int setState(final int deviceId, SensorType type, int repeatInterval) {
        MeshIdChecker.checkDeviceId(deviceId);
        if(type == null) {
            throw new IllegalArgumentException("sensorType can't be null");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
            case BLUETOOTH:
                return com.calterex.internal.mesh_le.SensorModelApi.setSensorConfig(deviceId, type, repeatInterval);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                SensorSetStateRequest bodySetState = new SensorSetStateRequest();
                // Ordinal mapping into SensorSetStateRequest.TypeEnum, relying on the same
                // constant order as SensorType.
                bodySetState.setType(SensorSetStateRequest.TypeEnum.values()[type.ordinal()]);
                bodySetState.setRepeatInterval(repeatInterval);
                try {
                    return cloudSensorApi.setState(String.valueOf(MeshService.getInstance().getTenantId()), String
                            .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                            .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1, bodySetState,
                            new RequestSentCallback() {

                                @Override
                                public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        // Code 219 here matches getState, so a set reply is
                                        // indistinguishable from a state read once it reaches the
                                        // handler.
                                        MeshIdChecker.sendCloudError(deviceId,
                                                219, meshRequestId, errorResponse
                                                        .getStatusCode());
                                    }

                                }
                            }, new SensorStateResponseCallback()
                                    {
                                        @Override
                                        public void onAckReceived(SensorStateResponse aMSensorStateResponseRsp, int appContextId,
                                                int meshRequestId, ErrorResponse errorResponse) {
                                            if (errorResponse != null) {
                                                MeshIdChecker.sendCloudError(deviceId,
                                                        219, meshRequestId, errorResponse
                                                                .getStatusCode());
                                            } else {
                                                if (aMSensorStateResponseRsp != null) {
                                                    Message message = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                            219);
                                                    Bundle b = new Bundle();
                                                    // Reports the state echoed in the reply's first
                                                    // entry, not the values this call sent.
                                                    b.putInt("DeviceIdSrc", aMSensorStateResponseRsp.getState()
                                                            .get(0).getDeviceId());
                                                    b.putInt("MESHREQUESTID", meshRequestId);
                                                    b.putInt("Type", aMSensorStateResponseRsp.getState()
                                                            .get(0).getType().ordinal());
                                                    b.putInt("RepeatInterval", aMSensorStateResponseRsp
                                                            .getState().get(0).getRepeatInterval());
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
     * Writes one or two encoded sensor values to a device; value2 may be null. The discard flag is
     * passed unchanged to either bearer. Cloud acknowledgements post message 217 in the same shape
     * as getValue.
     */
    public static int setValue(final int deviceId, SensorValue value1, SensorValue value2, boolean discard) {
        MeshIdChecker.checkDeviceId(deviceId);
        if (value1 == null) {
            throw new IllegalArgumentException("sensor1 cannot be null.");
        }
        // Only value1's type is checked here.
        if (value1.getType() == SensorType.UNKNOWN) {
            throw new IllegalArgumentException("Invalid sensor1 type.");
        }

        switch (MeshService.getInstance().getActiveBearer())
        {
            case BLUETOOTH:
                // Bluetooth takes encoded type and value bytes directly; a null value2 passes null
                // for both its type and its value.
                return com.calterex.internal.mesh_le.SensorModelApi.sendSensorData(
                        deviceId,
                        value1.getEncodedType(),
                        value1.getEncodedValue(),
                        value2 == null? null : value2.getEncodedType(),
                        value2 == null? null : value2.getEncodedValue(),
                            discard);
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                SensorWriteValueRequest sensorWriteValueReq = new SensorWriteValueRequest();
                // The REST body carries the type by ordinal and the value as an integer list built
                // from the encoded bytes.
                sensorWriteValueReq.setType(SensorWriteValueRequest.TypeEnum.values()[value1.getType().ordinal()]);
                sensorWriteValueReq.setValue(ByteArrayUtil.toIntegerList(value1.getEncodedValue()));
                // Second-value fields are set only when value2 is given, leaving them null on the
                // request otherwise.
                if (value2 != null) {
                    sensorWriteValueReq.setType2(SensorWriteValueRequest.Type2Enum.values()[value2.getType().ordinal()]);
                    sensorWriteValueReq.setValue2(ByteArrayUtil.toIntegerList(value2.getEncodedValue()));
                }
                try {
                    return cloudSensorApi.writeValue(String.valueOf(MeshService.getInstance().getTenantId()), String
                            .valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String
                            .format("%d", deviceId), MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1, discard,
                            sensorWriteValueReq, new RequestSentCallback() {

                                @Override
                                public void onRequestSent(int appContextId, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        MeshIdChecker.sendCloudError(deviceId,
                                                217, meshRequestId, errorResponse
                                                        .getStatusCode());
                                    }
                                }
                            }, new SensorValueResponseCallback() {
                                        @Override
                                        public void onAckReceived(SensorValueResponse sensorValueResponseRsp, int appContextId, int meshRequestId,
                                                ErrorResponse errorResponse) {
                                            if (errorResponse != null) {
                                                MeshIdChecker.sendCloudError(deviceId,
                                                        217, meshRequestId, errorResponse
                                                                .getStatusCode());
                                            } else {
                                                if (sensorValueResponseRsp != null) {
                                                    Message message = MeshService.getInstance().getMessageHandler().obtainMessage(217);
                                                    Bundle b = new Bundle();
                                                    b.putInt("DeviceIdSrc", sensorValueResponseRsp.getValue().get(0).getDeviceId());
                                                    b.putInt("MESHREQUESTID", meshRequestId);
                                                    SensorValue tmpValue = null, tmpValue2 = null;
                                                    // Value fields are read only when the list is
                                                    // non-null and non-empty and the value is present;
                                                    // otherwise the Bundle carries a null Value.
                                                    if (sensorValueResponseRsp.getValue() != null && sensorValueResponseRsp.getValue().size() > 0 
                                                        && sensorValueResponseRsp.getValue().get(0).getValue() != null) {
                                                        tmpValue = new SensorValue(SensorType.values()[sensorValueResponseRsp.getValue()
                                                                .get(0).getType().ordinal()]);                               
                                                        tmpValue.setEncodedValue(ByteArrayUtil.toByteArray(sensorValueResponseRsp.getValue().get(0).getValue()));
                                                      }
                                                    // Value2 is decoded under the same guards but
                                                    // independently, so either slot may be null on its
                                                    // own.
                                                    if (sensorValueResponseRsp.getValue() != null 
                                                        && sensorValueResponseRsp.getValue().size() > 0 
                                                        && sensorValueResponseRsp.getValue() .get(0).getValue2() != null) {
                                                        tmpValue2 = new SensorValue(SensorType.values()[sensorValueResponseRsp.getValue()
                                                                .get(0).getType2().ordinal()]);                              
                                                        tmpValue2.setEncodedValue(ByteArrayUtil.toByteArray(sensorValueResponseRsp.getValue().get(0).getValue2()));
                                                    }
                                                    b.putParcelable("Value", tmpValue);
                                                    b.putParcelable("Value2", tmpValue2);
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
}
