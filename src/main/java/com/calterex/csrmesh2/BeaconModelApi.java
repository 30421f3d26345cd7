package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.BeaconBeaconStatusResponse;
import com.calterex.internal.mesh.client.api.model.BeaconBeaconStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconGetBeaconStatusRequest;
import com.calterex.internal.mesh.client.api.model.BeaconGetPayloadRequest;
import com.calterex.internal.mesh.client.api.model.BeaconPayloadAckResponse;
import com.calterex.internal.mesh.client.api.model.BeaconPayloadAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayload;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayloadRequest;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayloadResponse;
import com.calterex.internal.mesh.client.api.model.BeaconSetPayloadResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconSetStatusRequest;
import com.calterex.internal.mesh.client.api.model.BeaconTypes;
import com.calterex.internal.mesh.client.api.model.BeaconTypesResponse;
import com.calterex.internal.mesh.client.api.model.BeaconTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.BeaconCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a full API for configuring the beaconing properties of models.
 */
public class BeaconModelApi {

    public static final int MODEL_NUMBER = 0x20;

    /**
     * One client instance, shared by every static call in this class.
     */
    private static final com.calterex.internal.mesh.client.api.BeaconModelApi beaconApi
            = new com.calterex.internal.mesh.client.api.BeaconModelApi();

    /**
     * Request the payload of one specific beacon type from one or more devices
     * in the mesh network using the currently selected bearer.
     *
     * @param requestId Unique integer identifier for this API call. You may use this
     *                  value to prevent processing of duplicate events for individual
     *                  API calls, or by the MeshService instance to prevent sending of
     *                  duplicate commands.
     * @param type      Specifies which beacon's payload to return.
     */
    public static int getBeaconPayload(final int requestId,
            final BeaconType type) {
        // Runs on every call, ahead of the argument checks and the bearer choice.
        MeshIdChecker.checkMeshId(requestId);
        if (type == null) {
            throw new IllegalArgumentException("payloadType cannot be null.");
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                // Runs only on the cloud path, before the tenant, site and mesh ids and the
                // application code are read into the request.
                MeshService.getInstance().validateRestParams();

                BeaconGetPayloadRequest dataModel = new BeaconGetPayloadRequest();
                // The cloud enum is picked by position, so the order of PayloadTypeEnum must match
                // the numbering of BeaconType.getValue(). A value past the end throws
                // ArrayIndexOutOfBoundsException here, before any request is sent.
                dataModel.setPayloadType(
                        BeaconGetPayloadRequest.PayloadTypeEnum.values()[type.getValue()]);

                try {
                    return beaconApi.getPayload(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", requestId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1, 1, dataModel,
                            new RequestSentCallback() {
                        // A non-null response is reported under the caller's requestId with code
                        // 243. That is the same code the result below uses, so a listener for 243
                        // receives both failures and payloads.
                        @Override
                        public void onRequestSent(int i, int MeshRequestId, ErrorResponse response) {
                            if (response != null) {
                                MeshIdChecker.reportError(requestId,
                                        243, MeshRequestId,
                                        response.getStatusCode().intValue());
                            }
                        }
                    }, new BeaconSetPayloadResponseCallback() {
                        @Override
                        public void onAckReceived(BeaconSetPayloadResponse bspr, int i, int MeshRequestId, ErrorResponse error) {
                            if (error != null) {
                                MeshIdChecker.reportError(requestId,
                                        243, MeshRequestId,
                                        error.getStatusCode().intValue());
                            } else if (bspr != null) {
                                final Message msg = MeshService.getInstance().getMessageHandler()
                                        .obtainMessage(243);
                                final Bundle data = new Bundle();
                                // The bundle carries the id the cloud assigned, not the caller's
                                // requestId; only the error reports carry both.
                                data.putInt("MESHREQUESTID", MeshRequestId);
                                // Only the first entry of the response is forwarded, cast to
                                // BeaconSetPayload. An empty list throws IndexOutOfBoundsException
                                // here.
                                final BeaconSetPayload payloadInfo = (BeaconSetPayload) bspr.getSetPayload().get(0);
                                // The ordinal is masked to 0..255 and then narrowed, so ordinals
                                // above 127 read back negative.
                                data.putByte("BeaconPayloadType",
                                        (byte) (payloadInfo.getBeaconType().ordinal() & 0xFF));
                                byte[] octets = new byte[payloadInfo.getPayload().size()];
                                for (int j = 0; j < payloadInfo.getPayload().size(); j++) {
                                    // Each list entry is masked to its low 8 bits and stored as a
                                    // signed byte, so 240 becomes -16 in the array; a reader masks
                                    // with 0xFF to get 240 back.
                                    octets[j] = (byte) (((Integer) payloadInfo.getPayload().get(j)).intValue() & 0xFF);
                                }
                                data.putByteArray("DatagramOctets", octets);
                                data.putInt("BeaconPayloadID",
                                        payloadInfo.getPayloadId());
                                data.putInt("DeviceIdSrc",
                                        payloadInfo.getDeviceId());
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }
                    });
                } catch (ApiException ex) {
                    // Only the message is passed on. The try either returns or ends in this throw,
                    // so the CLOUD case never falls through into BLUETOOTH.
                    throw new CloudApiException(ex.getMessage());
                }
            case BLUETOOTH:
                // The Bluetooth path looks the type up by value through fromValue, while the cloud
                // path above picks it by position.
                return BeaconCommands.getBeaconData(requestId,
                        BeaconCommands.BeaconType.fromValue(type.getValue()));
            default:
                // Any bearer other than CLOUD or BLUETOOTH ends here.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Broadcast a Get Beacon Status message to one or more devices in the mesh
     * network using the currently selected bearer. This requests the
     * configuration of one specific beacon type from one or more mesh
     * (pro)devices.
     *
     * @param requestId Unique integer identifier for this API call. You may use this
     *                  value to prevent processing of duplicate events for individual
     *                  API calls, or by the MeshService instance to prevent sending of
     *                  duplicate commands.
     * @param type      Specifies which beacon's parameters to return.
     */
    public static int getStatus(final int requestId,
            final BeaconType type) {
        // Same steps as getBeaconPayload: id check, null check, then a branch on the active
        // bearer.
        MeshIdChecker.checkMeshId(requestId);
        if (type == null) {
            throw new IllegalArgumentException("beaconType cannot be null.");
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();

                BeaconGetBeaconStatusRequest dataModel = new BeaconGetBeaconStatusRequest();
                dataModel.setBeaconType(
                        BeaconGetBeaconStatusRequest.BeaconTypeEnum.values()[type.getValue()]);

                try {
                    return beaconApi.getBeaconStatus(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", requestId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1, 1, dataModel,
                            new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int i, int MeshRequestId, ErrorResponse response) {
                            if (response != null) {
                                MeshIdChecker.reportError(requestId,
                                        239, MeshRequestId,
                                        response.getStatusCode().intValue());
                            }
                        }
                    }, new BeaconBeaconStatusResponseCallback() {
                        @Override
                        public void onAckReceived(BeaconBeaconStatusResponse bbsr, int i, int MeshRequestId, ErrorResponse error) {
                            if (error != null) {
                                MeshIdChecker.reportError(requestId,
                                        239, MeshRequestId,
                                        error.getStatusCode().intValue());
                            } else if (bbsr != null) {
                                final Message msg = MeshService.getInstance().getMessageHandler()
                                        .obtainMessage(239);
                                final Bundle data = new Bundle();
                                data.putInt("MESHREQUESTID", MeshRequestId);
                                // Every field comes from the first status entry only. Fields
                                // narrowed to byte read back negative above 127, e.g. a battery
                                // level of 200 becomes -56. Mesh interval, payload id and device
                                // id stay int.
                                data.putByte("BeaconType",
                                        (byte) bbsr.getBeaconStatus().get(0).getBeaconType().ordinal());
                                data.putByte("BeaconInterval",
                                        (byte) bbsr.getBeaconStatus().get(0).getBeaconInterval().intValue());
                                data.putInt("BeaconMeshInterval",
                                        bbsr.getBeaconStatus().get(0).getMeshInterval());
                                data.putByte("BeaconMeshTime",
                                        (byte) bbsr.getBeaconStatus().get(0).getMeshTime().intValue());
                                data.putByte("BeaconTxPower",
                                        (byte) bbsr.getBeaconStatus().get(0).getTXPower().intValue());
                                data.putByte("BeaconBatteryLevel",
                                        (byte) bbsr.getBeaconStatus().get(0).getBatteryLevel().intValue());
                                data.putInt("BeaconPayloadId",
                                        (int) bbsr.getBeaconStatus().get(0).getPayloadId());
                                data.putInt("DeviceIdSrc",
                                        bbsr.getBeaconStatus().get(0).getDeviceId());
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }
                    });
                } catch (ApiException ex) {
                    throw new CloudApiException(ex.getMessage());
                }
            case BLUETOOTH:
                // BeaconCommands.BeaconType is picked by position here, so its order must line up
                // with BeaconType.getValue() as well.
                return BeaconCommands.setBeaconType(requestId,
                        BeaconCommands.BeaconType.values()[type.getValue()]);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set the beaconing parameters of a specific beacon type for a specific
     * (Pro)device using the currently selected bearer.
     *
     * @param requestId  Unique integer identifier for this API call. You may use this
     *                   value to prevent processing of duplicate events for individual
     *                   API calls, or by the MeshService instance to prevent sending of
     *                   duplicate commands.
     * @param type       Specifies which beacon's parameters to set, see {@link BeaconType}.
     * @param beaconIntv The interval in centiseconds (1/100 second) with which to
     *                   send this beacon, from 0 to 100.
     * @param meshInterv The send interval in centiseconds (1/100 second) with
     *                   which to relay (mesh) messages for this beacon.
     * @param meshTime   The number of times a mesh message will be relayed for
     *                   this beacon.
     * @param txPower    The Tx Power to be used for the Beacon transmission. The
     *                   value is specified in dBm, from -127 to 127.
     */
    public static int setStatus(final int requestId,
            final BeaconType type,
            final int beaconIntv, final int meshInterv, final int meshTime,
            final int txPower) {
        MeshIdChecker.checkMeshId(requestId);
        // The beacon interval is limited to 0..0x64, i.e. 0 to 100 centiseconds. meshInterv and
        // meshTime get no range check here.
        if ((beaconIntv < 0) || (beaconIntv > 0x64)) {
            throw new IllegalArgumentException(String.format(
                    "Beacon interval must be in range of 0x%4x and 0x%4x centiseconds.", 0,
                    0x64));
        }
        // TX power is kept within -127..127 dBm, so it fits a signed byte.
        if ((txPower < -127) || (txPower > 127)) {
            throw new IllegalArgumentException(String.format(
                    "Beacon TX Power must be in range of 0x%4x and 0x%4x dbM.", -127, 127));
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();

                BeaconSetStatusRequest dataModel = new BeaconSetStatusRequest();
                dataModel.setBeaconType(BeaconSetStatusRequest.BeaconTypeEnum.values()[type.getValue()]);
                dataModel.setBeaconInterval(beaconIntv);
                dataModel.setMeshInterval(meshInterv);
                dataModel.setMeshTime(meshTime);
                dataModel.setTXPower(txPower);

                try {
                    return beaconApi.setStatus(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", requestId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1, 1, dataModel,
                            new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int i, int MeshRequestId, ErrorResponse response) {
                            if (response != null) {
                                MeshIdChecker.reportError(requestId,
                                        239, MeshRequestId,
                                        response.getStatusCode().intValue());
                            }
                        }
                    },
                            new BeaconBeaconStatusResponseCallback() {
                        // The reply to a set is a beacon status, unpacked the same way as in
                        // getStatus.
                        @Override
                        public void onAckReceived(BeaconBeaconStatusResponse bbsr, int i, int MeshRequestId, ErrorResponse error) {
                            if (error != null) {
                                MeshIdChecker.reportError(requestId,
                                        239, MeshRequestId,
                                        error.getStatusCode().intValue());
                            } else if (bbsr != null) {
                                final Message msg = MeshService.getInstance().getMessageHandler()
                                        .obtainMessage(239);
                                final Bundle data = new Bundle();
                                data.putInt("MESHREQUESTID", MeshRequestId);
                                data.putByte("BeaconType",
                                        (byte) bbsr.getBeaconStatus().get(0).getBeaconType().ordinal());
                                data.putByte("BeaconInterval",
                                        (byte) bbsr.getBeaconStatus().get(0).getBeaconInterval().intValue());
                                data.putInt("BeaconMeshInterval",
                                        bbsr.getBeaconStatus().get(0).getMeshInterval());
                                data.putByte("BeaconMeshTime",
                                        (byte) bbsr.getBeaconStatus().get(0).getMeshTime().intValue());
                                data.putByte("BeaconTxPower",
                                        (byte) bbsr.getBeaconStatus().get(0).getTXPower().intValue());
                                data.putByte("BeaconBatteryLevel",
                                        (byte) bbsr.getBeaconStatus().get(0).getBatteryLevel().intValue());
                                data.putInt("BeaconPayloadId",
                                        (int) bbsr.getBeaconStatus().get(0).getPayloadId());
                                data.putInt("DeviceIdSrc",
                                        bbsr.getBeaconStatus().get(0).getDeviceId());
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }
                    });
                } catch (ApiException ex) {
                    throw new CloudApiException(ex.getMessage());
                }
            case BLUETOOTH:
                return BeaconCommands.setBeaconParams(requestId,
                        BeaconCommands.BeaconType.fromValue(type.getValue()),
                        (byte) beaconIntv, meshInterv, (byte) meshTime, txPower);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Broadcast a Get Beacon Types message to one or more devices in the mesh
     * network using the currently selected bearer.
     *
     * @param requestId Unique integer identifier for this API call. You may use this
     *                  value to prevent processing of duplicate events for individual
     *                  API calls, or by the MeshService instance to prevent sending of
     *                  duplicate commands.
     */
    public static int getBeaconTypes(final int requestId) {
        // There is no beacon type argument, so there is no enum lookup on either path.
        MeshIdChecker.checkMeshId(requestId);

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();

                try {
                    return beaconApi.getTypes(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", requestId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1, 1,
                            new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int i, int MeshRequestId, ErrorResponse response) {
                            if (response != null) {
                                MeshIdChecker.reportError(requestId,
                                        242, MeshRequestId,
                                        response.getStatusCode().intValue());
                            }
                        }
                    }, new BeaconTypesResponseCallback() {
                        @Override
                        public void onAckReceived(BeaconTypesResponse btr, int i, int MeshRequestId, ErrorResponse error) {
                            if (error != null) {
                                MeshIdChecker.reportError(requestId,
                                        242, MeshRequestId,
                                        error.getStatusCode().intValue());
                            } else if (btr != null) {
                                final Message msg = MeshService.getInstance().getMessageHandler()
                                        .obtainMessage(242);
                                final Bundle data = new Bundle();
                                data.putInt("MESHREQUESTID", MeshRequestId);
                                int bTypes = 0;

                                // One bit per reported beacon type.
                                List<BeaconTypes> types = btr.getTypes();
                                // A null list leaves the mask at 0.
                                if (types != null) {
                                    for (BeaconTypes type : types) {
                                        // Each reported type sets the bit at its own number, e.g.
                                        // types 0 and 2 give 0b101 = 5, and a duplicate type sets
                                        // the same bit again. Java uses only the low five bits of
                                        // an int shift distance, so type 32 lands on the same bit
                                        // as type 0.
                                        bTypes |= 1 << type.getBeaconType();
                                    }
                                }

                                data.putInt("BeaconType", bTypes);
                                // Battery level, time since last message and source device are
                                // taken from the first entry only.
                                data.putByte("BeaconBatteryLevel",
                                        (byte) btr.getTypes().get(0).getBatteryLevel().intValue());
                                data.putInt("BeaconTypeTime",
                                        btr.getTypes().get(0).getTimeSinceLastMessage());
                                data.putInt("DeviceIdSrc",
                                        btr.getTypes().get(0).getDeviceId());
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }
                    });
                } catch (ApiException ex) {
                    throw new CloudApiException(ex.getMessage());
                }
            case BLUETOOTH:
                // The Bluetooth path needs nothing but the request id.
                return BeaconCommands.requestBeaconStatus(requestId);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Broadcast a Set Payload message to one or more devices in the mesh network
     * using the currently selected bearer. This requests the (partial) download
     * of a beacon payload for a specific beacon type to one (Pro)device. The full
     * payload can be sent via multiple calls to this method using different
     * values for {@code fragmentOffset}.
     *
     * @param requestId      Unique integer identifier for this API call. You may use this
     *                       value to prevent processing of duplicate events for individual
     *                       API calls, or by the MeshService instance to prevent sending of
     *                       duplicate commands.
     * @param type           A {@link BeaconType} to specify which beacon's payload to
     *                       set/cancel.
     * @param payloadId      Unique identifier for the payload (chunk).
     * @param fragmentOffset Offset of the payload chunk in the full payload. This
     *                       data will start this far inside the full payload.
     * @param payload        The actual bytes of the payload chunk to be transmitted.
     * @return -1 if {@code fragmentOffset} is outside 0..255, otherwise the result
     * of sending the request.
     */
    public static int setPayload(final int requestId,
            final int payloadId,
            final BeaconType type,
            final int fragmentOffset, final byte[] payload) {
        // The fragment offset is checked before type and before the bearer branch.
        MeshIdChecker.checkMeshId(requestId);
        List<Integer> pl;

        // Check arguments.
        if ((fragmentOffset < 0) || (fragmentOffset > 255)) {
            // Offsets outside 0..255 give -1 instead of an exception. This runs before the null
            // check on type, so a null type with offset 300 still returns -1.
            return -1;
        }

        if (type == null) {
            throw new IllegalArgumentException("type cannot be null.");
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();

                BeaconSetPayloadRequest dataModel = new BeaconSetPayloadRequest();
                // payloadId is sent unchanged and without a range check.
                dataModel.setPayloadId(payloadId);
                dataModel.setPayloadOffset(fragmentOffset);
                dataModel.setBeaconType(BeaconSetPayloadRequest.BeaconTypeEnum.values()[type.getValue()]);
                pl = new ArrayList<Integer>();
                for (int i = 0; i < payload.length; i++) {
                    // Widens each signed byte to 0..255 before sending, e.g. (byte) 0xF0, which
                    // Java holds as -16, goes out as 240. An empty array sends an empty list.
                    pl.add((int) (payload[i] & 0xFF));
                }

                dataModel.setPayload(pl);

                try {
                    return beaconApi.setPayload(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", requestId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1, 1, dataModel,
                            new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int i, int MeshRequestId, ErrorResponse response) {
                            if (response != null) {
                                MeshIdChecker.reportError(requestId,
                                        240, MeshRequestId,
                                        response.getStatusCode().intValue());
                            }
                        }
                    },
                            new BeaconPayloadAckResponseCallback() {
                        @Override
                        public void onAckReceived(BeaconPayloadAckResponse bpar, int i, int MeshRequestId, ErrorResponse error) {
                            if (error != null) {
                                MeshIdChecker.reportError(requestId,
                                        240, MeshRequestId,
                                        error.getStatusCode().intValue());
                            } else if (bpar != null) {
                                final Message msg = MeshService.getInstance().getMessageHandler()
                                        .obtainMessage(240);
                                final Bundle data = new Bundle();
                                data.putInt("MESHREQUESTID", MeshRequestId);
                                data.putByte("BeaconPayloadType",
                                        (byte) bpar.getPayloadAck().get(0).getPayloadType().ordinal());
                                // The ack or nack value is passed through as an int, unchanged.
                                data.putInt("BeaconPayloadAck",
                                        bpar.getPayloadAck().get(0).getAckOrNack());
                                data.putInt("BeaconPayloadID",
                                        (int) bpar.getPayloadAck().get(0).getPayloadId());
                                data.putInt("DeviceIdSrc",
                                        bpar.getPayloadAck().get(0).getDeviceId());
                                msg.setData(data);
                                msg.sendToTarget();
                            }
                        }
                    });
                } catch (ApiException ex) {
                    throw new CloudApiException(ex.getMessage());
                }
            case BLUETOOTH:
                // The Bluetooth path sends the caller's byte array, offset and payload id as
                // given.
                return BeaconCommands.sendBeacon(requestId, payloadId,
                        BeaconCommands.BeaconType.values()[type.getValue()],
                        fragmentOffset, payload);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

}
