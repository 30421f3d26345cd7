/*
 * Sends beacon-proxy list commands to one mesh device over whichever bearer MeshService reports as
 * active. On BLUETOOTH each call is passed straight to DeviceListCommands; on CLOUD a REST request
 * is built and sent through one shared cloud client. The add and flush paths share updateProxies,
 * while listing, status and removal each repeat the same pattern: check the device id, switch on
 * the bearer, and throw IllegalStateException when neither bearer applies. Cloud replies arrive
 * later in callbacks that post a Message to MeshService's handler, carrying the request id and
 * source device in a Bundle, or a failure message with an error code.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.BeaconProxyAddRequest;
import com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevicesResponse;
import com.calterex.internal.mesh.client.api.model.BeaconProxyCommandStatusDevicesResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconProxyDevices;
import com.calterex.internal.mesh.client.api.model.BeaconProxyDevicesResponse;
import com.calterex.internal.mesh.client.api.model.BeaconProxyDevicesResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatus;
import com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatusResponse;
import com.calterex.internal.mesh.client.api.model.BeaconProxyProxyStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.BeaconProxyRemoveRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.DeviceListCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the BEACON PROXY model.
 * <p>
 * APIs for controlling the beacon and proxy states.
 * </p>
 */
public class BeaconProxyModelApi {

    /** Beacon Proxy Model Number */
    public final static int MODEL_NUMBER = 33;

    /** Maximum number of addresses that may be specified in a single request */
    public static final int MAX_ADDRESS_LENGTH = 8;

    /** Minimum number of addresses that may be specified in a single request */
    public static final int MIN_ADDRESS_LENGTH = 1;

    /**
     * One cloud client instance is shared by every static method here, so all cloud requests from
     * this class go through the same object.
     */
    private static final com.calterex.internal.mesh.client.api.BeaconProxyModelApi cloudApi = new com.calterex.internal.mesh.client.api.BeaconProxyModelApi();

    /**
     * Shared body of addProxy and clearQueue. Rejects address arrays outside 1..8 entries, then
     * either hands the request to DeviceListCommands on Bluetooth or encodes it as a cloud add
     * request; the int returned is whatever the chosen path returns. On the cloud path the method
     * returns from inside the try or throws, so control never falls through to the default case.
     */
    private static int updateProxies(final int deviceId, final boolean add, boolean clearQueue, int[] addresses) {

        MeshIdChecker.checkDeviceId(deviceId);

        // Length must be between MIN_ADDRESS_LENGTH and MAX_ADDRESS_LENGTH inclusive: an empty
        // array or one with 9 entries throws IllegalArgumentException, and a null array throws
        // NullPointerException when its length is read.
        if ((addresses.length < MIN_ADDRESS_LENGTH) || (addresses.length > MAX_ADDRESS_LENGTH))
            throw new IllegalArgumentException(String.format(
                    "Device Addresses array is out of range 0x%4x and 0x%4x.",MIN_ADDRESS_LENGTH,MAX_ADDRESS_LENGTH)) ;

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                return DeviceListCommands.setDeviceList(deviceId, add, clearQueue, addresses);

            case CLOUD:
                // validateRestParams runs before any request object is built or sent.
                MeshService.getInstance().validateRestParams();
                BeaconProxyAddRequest request = new BeaconProxyAddRequest();
                // Final copy captured by the anonymous callbacks, which report against this device
                // id.
                final int dev = deviceId;
                byte numberDevices;
                // Count byte: the low bits hold the number of addresses, bit 6 (0x40) marks add
                // mode and bit 7 (0x80) marks a queue flush. For example 3 addresses with add set
                // and no flush give 0x03 | 0x40 = 0x43.
                numberDevices = (byte) addresses.length;
                if (add)
                    numberDevices |= 0x40;

                if (clearQueue)
                    numberDevices |= 0x80;

                request.setNumDevices(new Integer(numberDevices));

                List<Integer> deviceAddresses = new ArrayList<Integer>();

                // Each address is cut to 16 bits and sent as two list entries, high byte first, so
                // the list is twice as long as the array: 0x1234 becomes 0x12, 0x34, and 0x12345
                // is masked to 0x2345 and becomes 0x23, 0x45.
                for (int idx = 0; idx < addresses.length; idx++) {
                    int addr = addresses[idx] & 0xFFFF;
                    deviceAddresses.add(new Integer((addr >>> 8) & 0xFF));
                    deviceAddresses.add(new Integer((addr) & 0xFF));
                }
                request.setDeviceAddresses(deviceAddresses);

                try {
                    // The tenant, site and mesh ids are sent as strings and the device id as a
                    // decimal string; the remaining literal arguments are the same on every cloud
                    // call in this class.
                    return cloudApi.add(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", dev),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1,
                            1,
                            request,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int statusCode,
                                                          int meshRequestId, ErrorResponse errorResponse) {
                                    // Only a send-time error is reported here, against code 245,
                                    // the same code the ack callback posts on success; a null
                                    // errorResponse means nothing is reported.
                                    if (errorResponse != null) {
                                        MeshIdChecker.reportStatus(dev, 245, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new BeaconProxyCommandStatusDevicesResponseCallback() {
                                @Override
                                public void onAckReceived(
                                        BeaconProxyCommandStatusDevicesResponse response,
                                        int statusCode, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    Message msg;
                                    // A non-null response posts message 245 carrying only the
                                    // request id and source device; no payload fields are copied
                                    // out of this reply.
                                    if (response != null) {
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                245);

                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID", meshRequestId);
                                        b.putInt("DeviceIdSrc", dev);
                                        msg.setData(b);
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putInt("DeviceIdSrc", dev);
                                        b.putInt("MESHREQUESTID",meshRequestId);
                                        b.putInt("_EXPECTEDMESSAGE",245);
                                        b.putInt(
                                                "ERRORCODE",
                                                errorResponse != null ? errorResponse
                                                        .getStatusCode() : statusCode);
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                228);
                                        msg.setData(b);
                                    }
                                    // Both branches end here, so exactly one message is posted per
                                    // acknowledgement.
                                    msg.sendToTarget();
                                }
                            });
                } catch (ApiException e) {
                    // The ApiException is rethrown unchecked, keeping only its message.
                    throw new CloudApiException(e.getMessage());
                }

            default:
                // Reached for any bearer value other than BLUETOOTH or CLOUD.
                throw new IllegalStateException("No bearer selected.");
        }
    }


    /**
     * <p>
     * Adds the specified set of devices to the PROXY LIST to be proxied.
     * </p>
     *
     * @param deviceId             Target device
     * @param add                  Sets the additional mode flag of the request
     * @param addresses            Array of addresses to add to the proxy list
     */
    public static int addProxy(final int deviceId, final boolean add, int[] addresses) {
        // Never sets the flush flag; add only controls bit 6 on the cloud path and is passed
        // through as is on Bluetooth.
        return updateProxies(deviceId, add, false, addresses);
    }

    /**
     * Flush the specified set of devices from the PROXY QUEUE on the device.
     *
     * @param deviceId             Target device
     * @param addresses            Array of addresses to remove from the proxy queue
     */
    public static int clearQueue(final int deviceId, int[] addresses) {
        // Always sends with add false and the flush flag set, so on the cloud path 2 addresses
        // give a count byte of 0x02 | 0x80 = 0x82.
        return updateProxies(deviceId, false,  true, addresses);
    }



    /**
     * <p>
     * Retrieves the PROXY LIST from the specified device.
     * The response carries the proxy group and device lists.
     * </p>
     */


    public static int getProxyDevices(final int deviceId) {

        // There is no address list here, so only the device id is checked before dispatch.
        MeshIdChecker.checkDeviceId(deviceId);

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth the result of requestDeviceList is returned directly; no reply
                // handling happens in this method.
                return DeviceListCommands.requestDeviceList(deviceId);

            case CLOUD:
                MeshService.getInstance().validateRestParams();
                final int dev = deviceId;
                try {
                    return cloudApi.getDevices(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", dev),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1,
                            1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int statusCode,
                                                          int meshRequestId, ErrorResponse errorResponse) {
                                    // Send-time errors are reported against 247, the code the
                                    // listing reply is posted under.
                                    if (errorResponse != null) {
                                        MeshIdChecker.reportStatus(dev, 247, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new BeaconProxyDevicesResponseCallback() {
                                @Override
                                public void onAckReceived(
                                        BeaconProxyDevicesResponse response,
                                        int statusCode, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    Message msg;
                                    if (response != null) {
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                247);
                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID", meshRequestId);
                                        b.putInt("DeviceIdSrc", dev);

                                        // Only the first entry of the devices list is read; when
                                        // the list is null or empty the message still goes out
                                        // with just the request id and device id.
                                        List<BeaconProxyDevices> proxyDevices = response.getDevices();
                                        if(proxyDevices != null && proxyDevices.size() > 0){
                                            int i = 0;
                                            // ProxyGroupsNumber comes from the entry's own count
                                            // field, not from the size of its group list, so the
                                            // two values are independent.
                                            b.putInt("ProxyGroupsNumber", proxyDevices.get(0).getNumberOfGroups());
                                            List<Integer> proxyGroups= proxyDevices.get(0).getGroups();
                                            // The boxed group list is copied into an int array in
                                            // list order; each element is unboxed, so a null
                                            // element would throw NullPointerException.
                                            int[] pGroups = new int[proxyGroups.size()];
                                            for(Integer pgroup : proxyGroups){
                                                pGroups[i] = pgroup;
                                                i++;
                                            }
                                            // The shared index is reset so the device loop below
                                            // fills its own array from position 0.
                                            i = 0;
                                            b.putIntArray("ProxyGroups", pGroups);
                                            b.putInt("ProxyDevicesNumber", proxyDevices.get(0).getNumberOfDevices());

                                            List<Integer> pDevices= proxyDevices.get(0).getDevices();
                                            int[] pDevice = new int[pDevices.size()];
                                            for(Integer pdevice : pDevices){
                                                pDevice[i] = pdevice;
                                                i++;
                                            }
                                            b.putIntArray("ProxyDevices", pDevice);

                                        }
                                        msg.setData(b);
                                    } else {
                                        // Failure path mirrors the other callbacks: message 228
                                        // with the expected code 247 and the best available error
                                        // code.
                                        Bundle b = new Bundle();
                                        b.putInt("DeviceIdSrc", dev);
                                        b.putInt("MESHREQUESTID",meshRequestId);
                                        b.putInt("_EXPECTEDMESSAGE",247);
                                        b.putInt(
                                                "ERRORCODE",
                                                errorResponse != null ? errorResponse
                                                        .getStatusCode() : statusCode);
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                228);
                                        msg.setData(b);
                                    }
                                    msg.sendToTarget();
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
     * <p>
     * Requests the state of the proxy on a device.
     * The response carries the proxy state.
     * </p>
     */
    public static void getProxyStatus(final int deviceId) {

        // Returns nothing on either bearer, so callers get no value back; results arrive only
        // through the posted message.
        MeshIdChecker.checkDeviceId(deviceId);

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                DeviceListCommands.resetDeviceList(deviceId);
                break;

            case CLOUD:
                MeshService.getInstance().validateRestParams();
                final int dev = deviceId;
                try {
                    // The return value of the cloud call is discarded.
                    cloudApi.getStatus(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", dev),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1,
                            1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int statusCode,
                                                          int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        // Send-time errors are reported against 246, the code the
                                        // status reply uses.
                                        MeshIdChecker.reportStatus(dev, 246, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new BeaconProxyProxyStatusResponseCallback() {
                                @Override
                                public void onAckReceived(
                                        BeaconProxyProxyStatusResponse response,
                                        int statusCode, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    Message msg;
                                    if (response != null) {
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                246);

                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID", meshRequestId);
                                        b.putInt("DeviceIdSrc", dev);

                                        // Only the first status entry is read. If the list is null
                                        // or empty, setData is never called, so message 246 is
                                        // posted without the request id or device id.
                                        List<BeaconProxyProxyStatus> proxyStatus = response.getProxyStatus();
                                        if(proxyStatus != null && proxyStatus.size() > 0){
                                            b.putInt("ProxyManagedNodes", proxyStatus.get(0).getNumManagedNodes());
                                            // ProxyManagedGroups is stored as a byte, keeping only
                                            // the low 8 bits: 300 (0x12C) would arrive as 0x2C,
                                            // that is 44.
                                            b.putByte("ProxyManagedGroups", proxyStatus.get(0).getNumManagedGroups().byteValue());
                                            b.putInt("ProxyRxMessages", proxyStatus.get(0).getNumQueuedRxMsgs());
                                            b.putInt("ProxyTxMessages", proxyStatus.get(0).getNumQueuedTxMsgs());
                                            b.putInt("ProxyQueueSize", proxyStatus.get(0).getMaxQueueSize());

                                            msg.setData(b);
                                        }
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putInt("DeviceIdSrc", dev);
                                        b.putInt("MESHREQUESTID",meshRequestId);
                                        b.putInt("_EXPECTEDMESSAGE",246);
                                        b.putInt(
                                                "ERRORCODE",
                                                errorResponse != null ? errorResponse
                                                        .getStatusCode() : statusCode);
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                228);
                                        msg.setData(b);
                                    }
                                    msg.sendToTarget();
                                }
                            });
                    // Leaves the switch after the request is issued; without it control would fall
                    // into default and throw IllegalStateException even on success.
                    break;
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }



    /**
     * <p>
     * Stop this device being a proxy.
     * Sends a remove request with the single address 0x0000.
     * </p>
     *
     * @param deviceId             Target the mesh device
     */
    public static int stopProxy(int deviceId) {
        // Builds the one-element array {0}; on the cloud path this becomes a count byte of 1 with
        // no mode bit and the address bytes 0x00, 0x00.
        int[] deleteAll = new int[1];
        deleteAll[0] = 0;
        // A single address of 0 is used to stop proxying.
        return removeProxy(deviceId, false, deleteAll);
    }

    /**
     * <p>
     * Remove one or more devices (or a group address) to be proxied by the specified device.
     * </p>
     *
     * @param deviceId             Target device
     * @param send                 Sets the mode flag of the request
     * @param addresses            Array of addresses to remove from the proxy list
     */
    public static int removeProxy(final int deviceId, final boolean send,
                                  int[] addresses) {

        MeshIdChecker.checkDeviceId(deviceId);

        // Same length rule as updateProxies: 1 to 8 addresses, otherwise IllegalArgumentException.
        if ((addresses.length < MIN_ADDRESS_LENGTH) || (addresses.length > MAX_ADDRESS_LENGTH))
            throw new IllegalArgumentException(String.format(
                    "Device array is out of range 0x%4x and 0x%4x.",MIN_ADDRESS_LENGTH,MAX_ADDRESS_LENGTH)) ;

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // On Bluetooth the send flag and addresses go to sendDeviceList unchanged and its
                // result is returned.
                return DeviceListCommands.sendDeviceList(deviceId, send, addresses);

            case CLOUD:
                MeshService.getInstance().validateRestParams();
                BeaconProxyRemoveRequest request = new BeaconProxyRemoveRequest();
                final int dev = deviceId;
                byte numberDevices;
                // Only bit 6 (0x40) can be added here, from send; the flush bit is never set on
                // removal. Two addresses with send true give 0x42.
                numberDevices = (byte) addresses.length;
                if (send)
                    numberDevices |= 0x40;

                request.setNumDevices(new Integer(numberDevices));

                List<Integer> deviceAddresses = new ArrayList<Integer>();

                // Same high-byte-first split as in updateProxies: 0x00FF becomes 0x00, 0xFF.
                for (int idx = 0; idx < addresses.length; idx++) {
                    int addr = addresses[idx] & 0xFFFF;
                    deviceAddresses.add(new Integer((addr >>> 8) & 0xFF));
                    deviceAddresses.add(new Integer((addr) & 0xFF));
                }
                request.setDeviceAddresses(deviceAddresses);

                try {
                    return cloudApi.remove(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", dev),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh",
                            1,
                            1,
                            request,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int statusCode,
                                                          int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        // Removal shares code 245 with add and flush, so a handler
                                        // can tell them apart only by MESHREQUESTID, not by
                                        // message code.
                                        MeshIdChecker.reportStatus(dev, 245, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new BeaconProxyCommandStatusDevicesResponseCallback() {
                                @Override
                                public void onAckReceived(
                                        BeaconProxyCommandStatusDevicesResponse response,
                                        int statusCode, int meshRequestId,
                                        ErrorResponse errorResponse) {
                                    Message msg;
                                    if (response != null) {
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                245);

                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID", meshRequestId);
                                        b.putInt("DeviceIdSrc", dev);
                                        msg.setData(b);
                                    } else {
                                        // Failure path posts message 228 with the expected code
                                        // 245 and the best available error code.
                                        Bundle b = new Bundle();
                                        b.putInt("MESHREQUESTID",meshRequestId);
                                        b.putInt("DeviceIdSrc", dev);
                                        b.putInt("_EXPECTEDMESSAGE",245);
                                        b.putInt(
                                                "ERRORCODE",
                                                errorResponse != null ? errorResponse
                                                        .getStatusCode() : statusCode);
                                        msg = MeshService.getInstance().getMessageHandler().obtainMessage(
                                                228);
                                        msg.setData(b);
                                    }
                                    msg.sendToTarget();
                                }
                            });
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }

            default:
                // Reached for any bearer value other than BLUETOOTH or CLOUD.
                throw new IllegalStateException("No bearer selected.");

        }
    }
}
