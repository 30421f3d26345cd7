/*
 * Provides large-object transfer operations, each usable on one bearer only. announce and interest
 * work over Bluetooth through KeyDerivation and throw on cloud, while objectTransfer works over
 * cloud through a shared MeshConfigModelApi client and throws on Bluetooth. Cloud results come
 * back through a send callback and an acknowledgement callback, which post either an error or a
 * result bundle under message code 523 to MeshService's message handler. computeServiceUUID is a
 * byte-array helper that doesn't depend on the bearer.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.MeshConfigModelApi;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.ObjectTransfer;
import com.calterex.internal.mesh.client.api.model.ObjectTransferRequest;
import com.calterex.internal.mesh.client.api.model.ObjectTransferedResponse;
import com.calterex.internal.mesh.client.api.model.ObjectTransferedResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.KeyDerivation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LargeObjectTransferModelApi
{
    public static final int MODEL_NUMBER                      = 30;
    
    /**
     * The shared REST client, used only by objectTransfer.
     */
    private static final MeshConfigModelApi meshConfigClient = new MeshConfigModelApi();
    
    /**
     * Derives a key map over Bluetooth from the announce fields. csrFileId contributes only the
     * transfer ID that unpackTransferId extracts from its first three bytes.
     */
    public static Map<byte[], byte[]> announce(int deviceId, int csrCompanyId, int fileId, int majorVersion, int minorVersion, int maxConcurrent, byte[] csrFileId, int flags)
    {
        MeshIdChecker.checkDeviceId(deviceId);
        // The transfer ID is unpacked before the bearer check, so a null csrFileId, or one shorter
        // than three bytes, throws even when the active bearer is cloud.
        int transferId = unpackTransferId(csrFileId);
        
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                throw new IllegalStateException("REST does not support this method.");
                
            case BLUETOOTH:
                return KeyDerivation.deriveKeyMap(deviceId, csrCompanyId, fileId, majorVersion, minorVersion, maxConcurrent, transferId, flags);
                
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Concatenates uuid followed by filterData into a new array. For example, a 16-byte uuid plus
     * 4 bytes of filter data gives 20 bytes, with the filter starting at index 16. Neither input
     * array is changed, and a null input throws NullPointerException.
     */
    public static byte[] computeServiceUUID(byte[] uuid, byte[] filterData)
    {
        byte[] serviceUUID = new byte[uuid.length + filterData.length];
        System.arraycopy(uuid, 0, serviceUUID, 0, uuid.length);
        System.arraycopy(filterData, 0, serviceUUID, uuid.length, filterData.length);
        
        return serviceUUID;
    }
    
    /**
     * Sends the timestamp to the device over Bluetooth. It returns nothing, and it throws on cloud
     * or when no bearer is set.
     */
    public static void interest(final int deviceId, long timestamp)
    {
        MeshIdChecker.checkDeviceId(deviceId);
        
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                throw new IllegalStateException("REST does not support this method.");
                
            case BLUETOOTH:
                KeyDerivation.sendTimestamp(deviceId, timestamp);
                break;

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Asks the cloud service to transfer the named object to one device. The int from the client
     * call is returned, and the per-device statuses arrive later in a code-523 message.
     */
    public static int objectTransfer(String objectId, final int deviceId, int companyCode, ObjectTransferRequest.FileTypeEnum fileTypeEnum, int majorApplicationVersion, int minorApplicationVersion,
                                        int maxConcurrentTransfers)
    {
        // REST parameters are validated before the bearer is checked, so this check runs for every
        // bearer, including Bluetooth, which then throws.
        MeshService.getInstance().validateRestParams();
        
        String tenantId = String.valueOf(MeshService.getInstance().getTenantId());
        String siteId = MeshService.getInstance().getSiteId();
        String meshId = MeshService.getInstance().getMeshId();
        
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                try
                {
                    ObjectTransferRequest objectTransferRequest = new ObjectTransferRequest();
                    // The request takes a list of devices, and here that list holds exactly one
                    // entry, deviceId.
                    List<Integer> devices = new ArrayList<Integer>();
                    devices.add(deviceId);
                    objectTransferRequest.setFileName(objectId);
                    objectTransferRequest.setDevices(devices);
                    objectTransferRequest.setCompanyCode(companyCode);
                    objectTransferRequest.setFileType(fileTypeEnum);
                    objectTransferRequest.setMajorVersion(majorApplicationVersion);
                    objectTransferRequest.setMinorVersion(minorApplicationVersion);
                    objectTransferRequest.setTimeout(maxConcurrentTransfers);
                    
                    return meshConfigClient.objectTransfer(MeshService.getInstance().getApplicationCode(), 
                                                               tenantId,
                                                               siteId, 
                                                               meshId, 
                                                               objectTransferRequest, 
                                                               new RequestSentCallback()
                                                               {
                        @Override
                        public void onRequestSent(int requesterId, int meshRequestId, ErrorResponse errorResponse)
                        {
                            // There is nothing for this function to do if the request was
                        	// successful. If it failed, send out the error callback.
                            if (errorResponse != null)
                            {
                                // A send failure is reported under 523 with the captured deviceId.
                                MeshIdChecker.sendErrorMessage(deviceId, 523, meshRequestId, errorResponse.getStatusCode());
                            }
                        }
                    },
                    new ObjectTransferedResponseCallback()
                    {
                        @Override
                        public void onAckReceived(ObjectTransferedResponse objectTransferedResponse, int requesterId, int meshRequestId, ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                MeshIdChecker.sendErrorMessage(deviceId, 523, meshRequestId, errorResponse.getStatusCode());
                            }
                            else
                            {
                                // On success, DeviceIdSrc is the captured deviceId rather than any
                                // ID taken from the reply.
                                Bundle bundle = new Bundle();
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                bundle.putInt("DeviceIdSrc", deviceId);
                                // Statuses are posted as enum ordinals, so their meaning depends
                                // on the declaration order of the status enums. The per-device
                                // list keeps the order returned by getTransfer().
                                bundle.putInt("LOTOBJECTTRANSFEREDREQUESTSTATUS", objectTransferedResponse.getStatus().ordinal());
                                bundle.putString("LOTOBJECTTRANSFEREDREQUESTSTATUSURL", objectTransferedResponse.getStatusUrl());
                                ArrayList<Integer> transferedList = new ArrayList<Integer>();
                                for (ObjectTransfer item : objectTransferedResponse.getTransfer())
                                {
                                    transferedList.add(item.getStatus().ordinal());
                                }
                                bundle.putIntegerArrayList("LOTOBJECTTRANSFEREDLISTACTUALSTATUS", transferedList);
                                
                                Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(523);
                                msg.setData(bundle);
                                msg.sendToTarget();
                            }
                        }
                    });
                }
                catch (ApiException e)
                {
                    throw new CloudApiException(e.getMessage());
                }
                
            case BLUETOOTH:
                throw new IllegalStateException("objectTransfer not supported for Bluetooth.");
                
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Builds a 16-bit transfer ID from three bytes. The low 6 bits of buffer[0] become bits 10 to
     * 15, the low 4 bits of buffer[1] become bits 6 to 9, and the low 6 bits of buffer[2] become
     * bits 0 to 5. The bit ranges don't overlap, so += acts like OR: for example, {0x01, 0x02,
     * 0x03} gives 1024 + 128 + 3 = 1155. Bytes past index 2 are ignored.
     */
    private static int unpackTransferId(byte[] buffer)
    {
        int tranferId = (buffer[0] & 0x3f) << 10;
        tranferId += (buffer[1] & 0xf) << 6;
        tranferId += buffer[2] & 0x3f;
        
        return tranferId;
    }
}
