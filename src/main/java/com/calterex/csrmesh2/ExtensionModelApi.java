/*
 * Carries out vendor-extension opcode operations on the mesh, choosing the path by the active
 * bearer that MeshService reports. On Bluetooth, each call goes straight to DataCommands2. On
 * cloud, a call first runs validateRestParams, then builds a REST request object and passes it
 * with callbacks to one of the static cloud clients. Results come back later on those callbacks.
 * Successes are posted as Messages with codes 264 to 267 to MeshService's message handler, and
 * failures go through MeshIdChecker.reportError under the same codes. The cloud path of
 * sendMessage works in two steps: it registers the opcode as a response opcode, and only when that
 * registration is acknowledged does issueExtendedOpcode send the payload. All cloud calls take
 * their tenant, site, mesh and application code from the MeshService singleton at call time.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.MeshConfigModelApi;
import com.calterex.internal.mesh.client.api.OpcodeManagementApi;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.ExtensionConflict;
import com.calterex.internal.mesh.client.api.model.ExtensionConflictResponse;
import com.calterex.internal.mesh.client.api.model.ExtensionConflictResponseCallback;
import com.calterex.internal.mesh.client.api.model.ExtensionRequestRequest;
import com.calterex.internal.mesh.client.api.model.IssueExtendedOpcodeMessageRequest;
import com.calterex.internal.mesh.client.api.model.OpcodeMessageResponse;
import com.calterex.internal.mesh.client.api.model.OpcodeMessageResponseCallback;
import com.calterex.internal.mesh.client.api.model.RegisterRespOpcodesResponse;
import com.calterex.internal.mesh.client.api.model.RegisterRespOpcodesResponseCallback;
import com.calterex.internal.mesh.client.api.model.RegisterResponseOpcodesRequest;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ConfigPackets;
import com.calterex.internal.mesh_le.Crypto;
import com.calterex.internal.mesh_le.DataCommands2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The methods in this class allow registering and using vendor-extension opcodes.
 */
public class ExtensionModelApi
{
    /**
     * The extension model number.
     */
    public static final int MODEL_NUMBER = ConfigPackets.MODEL_NUMBER;

    /**
     * The cloud api interface to be used in this class.
     */
    private static final com.calterex.internal.mesh.client.api.ExtensionModelApi cloudApi =
        new com.calterex.internal.mesh.client.api.ExtensionModelApi();

    /**
     * Shared client for the opcode-management REST calls: issueExtendedOpcode uses it to send
     * payloads and opcodeMessage uses it to fetch response messages.
     */
    private static final OpcodeManagementApi opcodeManagementApi = new OpcodeManagementApi();

    /**
     * Shared client for response-opcode registration, used both by registerForResponseOpcode and
     * by the first step of the cloud path in sendMessage.
     */
    private static final MeshConfigModelApi meshConfigApi = new MeshConfigModelApi();
    
    /**
     * Posts event 267 with an empty bundle. The Bluetooth path of registerForResponseOpcode uses
     * it, so its callers get the same event code as a cloud acknowledgement, but with no
     * MESHREQUESTID extra.
     */
    private static void postRegistrationEvent()
    {
        final Bundle bundle = new Bundle();
        // obtainMessage takes a message from the handler's pool with what set to 267, and
        // sendToTarget delivers it to that same handler.
        final Message message =
            MeshService.getInstance().getMessageHandler().obtainMessage(267);
        message.setData(bundle);        
        message.sendToTarget();
    }    
    
    /**
     * Second step of the cloud path in sendMessage, run from the registration acknowledgement
     * callback after sendMessage has already returned. Failures are reported under code 266: with
     * the cloud request id when the REST call fails, and with request id 0 when the client throws
     * ApiException.
     */
    private static void issueExtendedOpcode(final int deviceId, int opcode, final byte[] payload)
    {
        try
        {
            // Only errors are acted on here; a successful completion posts no event, so callers
            // learn of delivery only through failures or later device responses.
            final RequestCompleteCallback requestCompleteCallback = new RequestCompleteCallback()
                {
                    @Override
                    public void onRequestCompleted(final int tenantId, final int requestId,
                                                   final ErrorResponse errorResponse)
                    {
                        if (errorResponse != null)
                        {
                            // Request failed.
                            MeshIdChecker.reportError(0, 266, requestId,
                                errorResponse.getStatusCode().intValue());
                        }
                    }
                };

            IssueExtendedOpcodeMessageRequest issueExtendedOpcodeMessageRequest =
                new IssueExtendedOpcodeMessageRequest();
            // The mask keeps the low 16 bits. sendMessage has already limited the opcode to
            // 0..0xFFFF, so the value passes unchanged; for example 0x8001 stays 0x8001.
            issueExtendedOpcodeMessageRequest.setOpcode(
                (int) opcode & 0xFFFF);
            // NO_WRAP gives a single-line Base64 string with no embedded line breaks, so the
            // payload travels as one JSON string value.
            issueExtendedOpcodeMessageRequest.setPayload(
                Base64.encodeToString(payload, Base64.NO_WRAP));

            // The tenant, site, mesh and device ids are sent as decimal strings; for example
            // device 5 becomes "5". The call returns nothing that this method keeps, so its
            // outcome is seen only through the callback or the catch block.
            opcodeManagementApi.issueOpcode(String.valueOf(MeshService.getInstance().getTenantId()),
                String.valueOf(MeshService.getInstance().getSiteId()),
                String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId),
                "csrmesh", MeshService.getInstance().getApplicationCode(), 1, 1,
                issueExtendedOpcodeMessageRequest, requestCompleteCallback);
        }
        catch (ApiException e)
        {
            // The caller of sendMessage has already returned, so the failure is posted as an event.
            MeshIdChecker.reportError(0, 266, 0, e.getCode());
        }
    }    

    /**
     * Sends an extension conflict message.
     *
     * @param destinationDeviceId A device ID destination for the data.
     * @param providerCode Provided code for the extension
     * @param proposedOpcode Proposed opcode for the extension
     * @param reason Reason for the conflict
     */
    public static void conflict(final int destinationDeviceId, final String providerCode,
                                final int proposedOpcode, final int reason)
    {
        // The device id is checked before the other arguments, so a bad destination fails first
        // even when the other arguments are also invalid.
        MeshIdChecker.check(destinationDeviceId);

        if (providerCode == null)
        {
            throw new IllegalArgumentException("providerCode value can't be null.");
        }
        // Unlike the other methods here, conflict accepts every 16-bit value, including 0x80
        // through 0x7FFF.
        if ((proposedOpcode < 0) || (proposedOpcode > 0xFFFF))
        {
            throw new IllegalArgumentException("proposedOpcode value must be between 0 and 0xFFFF");
        }
        // The reason must fit in one unsigned byte, 0 to 255.
        if ((reason < 0) || (reason > 0xFF))
        {
            throw new IllegalArgumentException("Reason value must be between 0 and 0xFF");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            // Conflict messages have no cloud route; the arguments are still validated before this
            // exception is thrown.
            throw new IllegalStateException("Not supported for cloud bearer.");
        case BLUETOOTH:
            // The provider code is passed as the raw string, unlike request, which passes a 6-byte
            // hash or list on both bearers.
            DataCommands2.sendHashedName(destinationDeviceId, providerCode, proposedOpcode, reason);
            return;
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Allows sending of a response opcode message - valid for cloud control only.
     *
     * @param responseOpcode An extended model opcode.
     * @param messageId The id of the message to fetch.
     * @return requestId Generated by the cloud
     */
    public static int opcodeMessage(final int responseOpcode, final long messageId)
    {
        // Because && binds tighter than ||, this rejects values below 0, values from 128 to 32767,
        // and values above 65535. So 0x7F passes, 0x80 fails, 0x8000 passes and 0x10000 fails.
        if (((responseOpcode < 0) || (responseOpcode >= 128) && (responseOpcode <= 32767))
            || (responseOpcode > 65535))
        {
            throw new IllegalArgumentException(
                "Valid responseOpcode ranges are 0x00 to 0x7F and " + "0x8000 to 0xFFFF");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            // Missing or invalid REST settings surface here, before any network call is made.
            MeshService.getInstance().validateRestParams();
            int requestId;
            try
            {
                // The request id is returned at once, while the message content arrives later in
                // onAckReceived under the same id. The caller can match the two through the
                // MESHREQUESTID extra.
                requestId =
                    opcodeManagementApi
                        .opcodeMessage(String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.valueOf(responseOpcode),
                            MeshService.getInstance().getApplicationCode(), messageId,
                            new OpcodeMessageResponseCallback()
                            {
                                @Override
                                public void onAckReceived(final OpcodeMessageResponse response,
                                                          final int tenantId, final int requestId,
                                                          final ErrorResponse errorResponse)
                                {
                                    // A failed fetch is reported under event code 265, the same
                                    // code a successful result is posted with, so receivers need
                                    // to tell them apart by the error report path.
                                    if (errorResponse != null)
                                    {
                                        // Request failed.
                                        MeshIdChecker.reportError(0, 265, requestId,
                                            errorResponse.getStatusCode().intValue());
                                    }
                                    else if (response != null)
                                    {
                                        // Request completed.
                                        final byte[] encodedPayloadData =
                                            Base64.decode(response
                                                .getMessage().get(0).getPayload()
                                                .getBytes(StandardCharsets.UTF_8),
                                                Base64.NO_WRAP);
                                        // Only the first message in the response list is decoded.
                                        // Its Base64 payload is turned back into raw bytes and
                                        // posted under DatagramOctets, together with the request
                                        // id.
                                        final Message message =
                                            MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(265);
                                        final Bundle bundle = new Bundle();
                                        bundle.putInt("MESHREQUESTID", requestId);
                                        bundle.putByteArray("DatagramOctets", encodedPayloadData);
                                        message.setData(bundle);
                                        message.sendToTarget();
                                    }
                                }
                            });
                return requestId;
            }
            catch (ApiException e)
            {
                // The checked ApiException is rethrown as CloudApiException with the same message,
                // so cloud failures reach the caller synchronously, without the callback running.
                throw new CloudApiException(e.getMessage());
            }
        case BLUETOOTH:
            // Fetching response messages exists only on the cloud path, because Bluetooth
            // responses are not retrieved by message id.
            throw new IllegalArgumentException("This method is only valid for CLOUD bearer.");
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Registers for a range of response opcodes.
     *
     * @param responseOpcode An extended model opcode.
     * @param range The range of the extended model opcode.
     * @return The request id generated by the cloud (cloud control), otherwise 0.
     */
    public static int registerForResponseOpcode(final int responseOpcode, final int range)
    {
        // The bearer is checked before any argument validation, so the opcode and range checks
        // below apply to the cloud branch only.
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            // REST settings are checked before the opcode and range, so a missing configuration is
            // reported even when the arguments are also invalid.
            MeshService.getInstance().validateRestParams();
            int requestId;
            // Same split range as the other methods: 0x00 to 0x7F, or 0x8000 to 0xFFFF.
            if (((responseOpcode < 0) || (responseOpcode >= 128) && (responseOpcode <= 32767))
                || (responseOpcode > 65535))
            {
                throw new IllegalArgumentException(
                    "Valid responseOpcode ranges are 0x00 to 0x7F and " + "0x8000 to 0xFFFF");
            }
            // The range counts consecutive opcodes starting at responseOpcode, from 1 to 127; for
            // example 0x8000 with range 4 covers 0x8000 to 0x8003.
            if ((range < 1) || (range > 127))
            {
                throw new IllegalArgumentException("range value must be between 1 and 127");
            }

            final RegisterResponseOpcodesRequest registerResponseOpcodesRequest =
                new RegisterResponseOpcodesRequest();
            registerResponseOpcodesRequest.setProposedOpCode(responseOpcode);
            registerResponseOpcodesRequest.setRange(range);
            try
            {
                // Two callbacks are involved: the RequestSentCallback reports a send failure under
                // code 267, and the acknowledgement callback either reports a failure or posts
                // event 267 with the request id.
                requestId = meshConfigApi.registerForReponseOpcode(MeshService.getInstance().getApplicationCode(),
                    String.valueOf(MeshService.getInstance().getTenantId()), String
                        .valueOf(MeshService.getInstance().getSiteId()), String
                        .valueOf(MeshService.getInstance().getMeshId()),
                    registerResponseOpcodesRequest, new RequestSentCallback()
                    {
                        @Override
                        public void onRequestSent(final int tenantId, final int requestId,
                                                  final ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                // Request not sent, report error.
                                MeshIdChecker.reportError(0, 267, requestId,
                                                          errorResponse.getStatusCode().intValue());
                            }
                        }
                    }, new RegisterRespOpcodesResponseCallback()
                    {
                        @Override
                        public void onAckReceived(final RegisterRespOpcodesResponse response,
                                                  final int tenantId, final int requestId,
                                                  final ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                // Request failed.
                                MeshIdChecker.reportError(0, 267, requestId,
                                    errorResponse.getStatusCode().intValue());
                            }
                            else
                            {
                                // Request completed.
                                final Bundle bundle = new Bundle();
                                // The request id lets the receiver match this acknowledgement to
                                // the value registerForResponseOpcode returned.
                                bundle.putInt("MESHREQUESTID", requestId);
                                final Message message =
                                    MeshService.getInstance().getMessageHandler().obtainMessage(267);
                                message.setData(bundle);
                                message.sendToTarget();
                            }
                        }
                    });
                // The returned id is the one later carried in MESHREQUESTID, or passed to
                // reportError if the request fails.
                return requestId;
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }
        case BLUETOOTH:
            // On Bluetooth, the opcode and range are passed to DataCommands2.repeatCommand as
            // given, with none of the cloud branch's checks.
            DataCommands2.repeatCommand(responseOpcode, range);
            // Event 267 is posted right after the command is queued, without waiting for any
            // device reply, so it does not confirm that a device accepted the registration.
            postRegistrationEvent();
                return 0;
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Allows registration of vendor-extensible opcodes.
     *
     * @param providerCode A string uniquely identifying the vendor
     * @param proposedOpcode An extended model opcode.
     * @param range The range of the extended model opcode.
     */
    public static void request(final String providerCode, final int proposedOpcode, final int range)
    {
        // The provider code is reduced to a 6-byte hash before either bearer sends it.
        byte[] hashedProviderCode;
        if (providerCode == null)
        {
            throw new IllegalArgumentException("providerCode value can't be null.");
        }
        // Same split range check as opcodeMessage: 0x00 to 0x7F and 0x8000 to 0xFFFF are the only
        // accepted values.
        if (((proposedOpcode < 0) || (proposedOpcode >= 128) && (proposedOpcode <= 32767))
            || (proposedOpcode > 65535))
        {
            throw new IllegalArgumentException("Valid opcode ranges are 0x00 to 0x7F and " + "0x8000 to 0xFFFF");
        }
        if ((range < 1) || (range > 127))
        {
            throw new IllegalArgumentException("range value must be between 1 and 127");
        }
        hashedProviderCode = Crypto.sha256(providerCode);

        // A null hash stops the request here, before the copy below would index into a missing
        // array.
        if (hashedProviderCode == null)
        {
            throw new IllegalArgumentException("Hash of providerCode could not be calculated.");
        }

        // Only the last six bytes of the digest are kept. For a 32-byte digest, these are indices
        // 26 through 31.
        byte[] hashedProviderCodeTmp = new byte[6];
        System.arraycopy(hashedProviderCode, hashedProviderCode.length - 6, hashedProviderCodeTmp, 0,
                         hashedProviderCodeTmp.length);
        hashedProviderCode = hashedProviderCodeTmp;
        
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            MeshService.getInstance().validateRestParams();
            final ExtensionRequestRequest request = new ExtensionRequestRequest();
            final List<Integer> list = new ArrayList<Integer>();

            // The cloud request lists the six bytes in reverse order, as unsigned ints: the byte
            // at index 5 goes first, and a byte of -16 (0xF0) is stored as 240.
            for (int i = hashedProviderCode.length-1; i >= 0; i--)
            {
                list.add(hashedProviderCode[i] & 0xFF);
            }
            request.setExtensionHash(list);
            request.setProposedOpCode(proposedOpcode);
            request.setRange(range);
            try
            {
                // The destination device is given as "0". The request id from this call is not
                // kept, so callers learn the outcome only through event 264.
                cloudApi.request(String.valueOf(MeshService.getInstance().getTenantId()),
                    String.valueOf(MeshService.getInstance().getSiteId()),
                    String.valueOf(MeshService.getInstance().getMeshId()), "0",
                    MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1, request,
                    new RequestSentCallback()
                    {
                        @Override
                        public void onRequestSent(final int tenantId, final int requestId,
                                                  final ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                // Request not sent, report error.
                                MeshIdChecker.reportError(0, 264, requestId,
                                    errorResponse.getStatusCode().intValue());
                            }
                        }
                    }, new ExtensionConflictResponseCallback()
                    {
                        @Override
                        public void onAckReceived(final ExtensionConflictResponse response,
                                                  final int tenantId, final int requestId,
                                                  final ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                // Request failed.
                                MeshIdChecker.reportError(0, 264, requestId,
                                    errorResponse.getStatusCode().intValue());
                            }
                            else if (response != null)
                            {
                                // Request completed.
                                final Message message =
                                    MeshService.getInstance().getMessageHandler().obtainMessage(264);
                                final Bundle bundle = new Bundle();
                                // The status is sent as its enum ordinal, so receivers must use
                                // the same enum order. The key strings are literal, and receiving
                                // code must match their spelling exactly.
                                bundle.putInt("ExtentionStatus", response.getStatus().ordinal());
                                bundle.putString("ExtentionStatusUrl", response.getStatusUrl());
                                // Each conflict entry is copied into a new ExtensionConflict with
                                // only its device id, proposed opcode and hash. An empty conflict
                                // list yields an empty ArrayList rather than a missing extra.
                                final ArrayList<ExtensionConflict> extensionConflict =
                                    new ArrayList<ExtensionConflict>();
                                for (int i = 0; i < response.getConflict().size(); i++)
                                {
                                    final ExtensionConflict eachExtensionConflictRecord =
                                        new ExtensionConflict();
                                    eachExtensionConflictRecord.setDeviceId(
                                        response.getConflict().get(i).getDeviceId());
                                    eachExtensionConflictRecord.setProposedOpCode(
                                        response.getConflict().get(i).getProposedOpCode());
                                    eachExtensionConflictRecord.setExtensionHash(
                                        response.getConflict().get(i).getExtensionHash());
                                    extensionConflict.add(eachExtensionConflictRecord);
                                }
                                // ArrayList is Serializable, which lets the whole list travel in
                                // the bundle as a single extra.
                                bundle.putSerializable("ExtentionConflict", extensionConflict);
                                bundle.putInt("MESHREQUESTID", requestId);
                                message.setData(bundle);
                                message.sendToTarget();
                            }
                        }
                    });
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }
            break;
        case BLUETOOTH:
            // The Bluetooth path sends the six bytes in digest order, while the cloud list above
            // has them reversed.
            DataCommands2.sendHash(hashedProviderCode, proposedOpcode, range);
            break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sends a device message message with the given opcode and data.
     *
     * @param deviceId A device ID destination for the data.
     * @param opcode An extended model opcode.
     * @param data A byte array.
     */
    public static void sendMessage(final int deviceId, final int opcode, final byte[] data)
    {
        // Checks run in this order: device id, null data, data length, and then opcode range.
        MeshIdChecker.check(deviceId);
        if (data == null)
        {
            throw new IllegalArgumentException("Data can't be null.");
        }
        // The length limit depends on the opcode value, so an out-of-range opcode with too much
        // data fails with the length message first.
        int maxDataLength;
        // Opcodes above 255 count as two bytes. For example 0x8001 allows 9 data bytes and 0x05
        // allows 10.
        if (opcode > 255)
        {
            // A two-byte opcode leaves room for 9 bytes of data.
            maxDataLength = 9;
        }
        else
        {
            // A one-byte opcode leaves room for 10 bytes of data.
            maxDataLength = 10;
        }
        if (data.length > maxDataLength)
        {
            throw new IllegalArgumentException("Data length must not be greater than " + maxDataLength);
        }
        // Same split range check as request: only 0x00 to 0x7F and 0x8000 to 0xFFFF are accepted.
        if (((opcode < 0) || (opcode >= 128) && (opcode <= 32767)) || (opcode > 65535))
        {
            throw new IllegalArgumentException("Valid opcode ranges are 0x00 to 0x7F and " + "0x8000 to 0xFFFF");
        }
        switch (MeshService.getInstance().getActiveBearer())
        {
        case CLOUD:
            MeshService.getInstance().validateRestParams();
            final IssueExtendedOpcodeMessageRequest issueExtendedOpcodeMessageRequest = new IssueExtendedOpcodeMessageRequest();
            issueExtendedOpcodeMessageRequest.setOpcode(opcode & 0xFFFF);
            issueExtendedOpcodeMessageRequest.setPayload(Base64.encodeToString(data, Base64.NO_WRAP));
            try
            {
                // The cloud path first registers this opcode as a response opcode, with range 1
                // covering just this one opcode, before any payload is sent.
                final RegisterResponseOpcodesRequest registerResponseOpcodesRequest =
                    new RegisterResponseOpcodesRequest();
                registerResponseOpcodesRequest.setProposedOpCode(opcode);
                registerResponseOpcodesRequest.setRange(1);

                // The request id returned here is discarded, and sendMessage returns before the
                // payload has been issued.
                meshConfigApi.registerForReponseOpcode(MeshService.getInstance().getApplicationCode(),
                    String.valueOf(MeshService.getInstance().getTenantId()), String
                        .valueOf(MeshService.getInstance().getSiteId()),
                    String.valueOf(MeshService.getInstance().getMeshId()), registerResponseOpcodesRequest, new RequestSentCallback()
                    {
                        @Override
                        public void onRequestSent(final int tenantId, final int requestId,
                                                  final ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                // Request not sent, report error.
                                MeshIdChecker.reportError(0, 266, requestId,
                                                          errorResponse.getStatusCode().intValue());
                            }
                        }
                    }, new RegisterRespOpcodesResponseCallback()
                    {
                        @Override
                        public void onAckReceived(final RegisterRespOpcodesResponse response,
                                                  final int tenantId, final int requestId,
                                                  final ErrorResponse errorResponse)
                        {
                            if (errorResponse != null)
                            {
                                // Request failed.
                                MeshIdChecker.reportError(0, 266, requestId,
                                    errorResponse.getStatusCode().intValue());
                            }
                            else
                            {
                                // Only a successful registration acknowledgement triggers the
                                // actual send, using the deviceId, opcode and data captured from
                                // the enclosing call.
                                issueExtendedOpcode(deviceId, opcode, data);
                            }
                        }
                    });
            }
            catch (ApiException e)
            {
                throw new CloudApiException(e.getMessage());
            }
            break;
        case BLUETOOTH:
            // On Bluetooth the payload goes straight to the device, with no registration step
            // first.
            DataCommands2.sendPayload(deviceId, opcode, data);
            break;
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }
}
