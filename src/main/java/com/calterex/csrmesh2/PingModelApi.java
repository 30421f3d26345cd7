/*
 * Sends a ping carrying one to four bytes to a mesh device over whichever bearer MeshService
 * reports as active, after checking the device ID, payload length and response TTL. On the cloud
 * bearer the bytes are widened into an integer list and sent through a shared REST client, along
 * with the service's tenant, site and mesh IDs and its application code. The acknowledgement is
 * unpacked into a Bundle and posted as message 210 to the service's handler, and errors go to
 * MeshIdChecker under the same code 210. On the Bluetooth bearer the raw bytes and TTL go straight
 * to SettingApi.sendSetting.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.PingRequestRequest;
import com.calterex.internal.mesh.client.api.model.PingResponse;
import com.calterex.internal.mesh.client.api.model.PingResponseResponse;
import com.calterex.internal.mesh.client.api.model.PingResponseResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.SettingApi;

import java.util.ArrayList;
import java.util.List;

public class PingModelApi {
    /**
     * The Mesh Model number
     */
    public static final int MODEL_NUMBER = 0x0C;

    /**
     * One client instance shared by every cloud call from this class.
     */
    private static final com.calterex.internal.mesh.client.api.PingModelApi clientApi = new com.calterex.internal.mesh.client.api.PingModelApi();

    /**
     * The maximum length of the arbitary ping data
     */
    public static final int MAX_PING_DATA_LENGTH = 4;

    /**
     * Send an arbitrary ping data to a remote mesh device
     *
     * @param deviceId The mesh device ID of the remote device where the data is sent
     * @param arbitraryData The arbitrary data to send
     * @param rspTtl The maximum number of hops allowed before the message is no longer forwarded
     */
    public static int request(final int deviceId, final byte[] arbitraryData, int rspTtl) {
        // Runs before any other check, so an invalid device ID fails before the payload, the TTL
        // or the bearer are looked at.
        MeshIdChecker.checkMeshId(deviceId);

        // Accepts only 1 to MAX_PING_DATA_LENGTH bytes: a null or empty array fails, and so does a
        // 5-byte one.
        if(arbitraryData == null || arbitraryData.length == 0 || arbitraryData.length > MAX_PING_DATA_LENGTH) {
            throw new IllegalArgumentException("Invalid data field. Max data length is " + MAX_PING_DATA_LENGTH);
        }

        // The range 0 to 255 keeps the TTL within one unsigned byte, which the Bluetooth path
        // depends on when it narrows the value.
        if(rspTtl < 0 || rspTtl > 0xFF) {
            throw new IllegalArgumentException("rspTTL must be between 0 and 255");
        }

        // The bearer is read on every call, so switching bearers on the service takes effect on
        // the next request.
        MeshService.Bearer bearer = MeshService.getInstance().getActiveBearer();

        switch(bearer) {
            case CLOUD:
                 // Checked before the tenant, site and mesh IDs are read for the REST call below.
                 MeshService.getInstance().validateRestParams();

                PingRequestRequest pingRequestRequest = new PingRequestRequest();
                List<Integer> genericListInteger = new ArrayList<Integer>();
                // Each signed byte is sign-extended, so 0xF0 becomes -16 in the list, not 240.
                for (byte b : arbitraryData)
                {
                    genericListInteger.add((int)b);
                }

                pingRequestRequest.setArbitraryData(genericListInteger);
                pingRequestRequest.setRspTTl(rspTtl);

                try {
                    // The returned int comes straight from the client; both callbacks run later,
                    // when the send completes and when the acknowledgement arrives.
                    return clientApi.request(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            pingRequestRequest,
                            new RequestSentCallback() {
                                // Only reports failures; a successful send produces no message.
                                @Override
                                public void onRequestSent(int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 210, statusCode, error.getStatusCode());
                                }
                            },
                            new PingResponseResponseCallback() {
                                // An error takes precedence and is reported through MeshIdChecker;
                                // a reply is turned into a handler message only when there is no
                                // error and the data is non-null.
                                @Override
                                public void onAckReceived(PingResponseResponse data, int requestId, int statusCode, ErrorResponse error) {
                                    // Error checking done by the checkMeshId method
                                    if(error != null)
                                        MeshIdChecker.checkMeshId(deviceId, 210, statusCode, error.getStatusCode());
                                    else if(data != null) {

                                        // Uses the same code, 210, that the error path passes to
                                        // checkMeshId, so the handler receives both outcomes under
                                        // one message code.
                                        Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(210);

                                        Bundle bndl = new Bundle();
                                        // Only the first entry of the response list is read, and
                                        // the entry is cast to PingResponse.
                                        bndl.putInt("DeviceIdSrc", ((PingResponse)data.getResponse().get(0)).getDeviceId());
                                        bndl.putInt("MESHREQUESTID",statusCode);
                                        bndl.putInt("TTLAtRx", ((PingResponse)data.getResponse().get(0)).getTTLAtRx());
                                        bndl.putInt("RSSIAtRx", ((PingResponse)data.getResponse().get(0)).getRSSIAtRx());
                                        // The key is spelled exactly as written here, and handlers
                                        // must read it with that spelling.
                                        bndl.putByteArray("ArbitaryData", toByteArray(((PingResponse)data.getResponse().get(0)).getArbitraryData()));

                                        msg.setData(bndl);
                                        // Delivers the Bundle to the handler that created the
                                        // message.
                                        msg.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // The client's checked exception is rethrown as CloudApiException, keeping
                    // only its message.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The mask and cast keep the low eight bits: a TTL of 200 (0xC8) becomes the byte
                // -56, which has the same bit pattern.
                return SettingApi.sendSetting(deviceId, arbitraryData, (byte) (rspTtl & 0xFF));

            default:
                // Reached when the active bearer is neither CLOUD nor BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Keeps only the low eight bits of each Integer, so -16 becomes 0xF0 and 200 becomes -56,
     * which reverses the widening done on the outgoing request.
     */
    private static byte[] toByteArray(List<Integer> inputList)
    {
        byte[] byteArray = new byte[inputList.size()];

        int i = 0;
        for(Integer b : inputList)
            byteArray[i++] = b.byteValue();

        return byteArray;
    }
}
