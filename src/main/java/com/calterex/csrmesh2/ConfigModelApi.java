/*
 * Routes CSRmesh Config Model requests for one target device to the bearer that MeshService
 * reports as active. For the cloud bearer each method builds a REST request and passes it, with
 * two callbacks, to a single shared client. Acknowledgements become Bundles posted to
 * MeshService's message handler, and error responses go to MeshIdChecker.reportError under the
 * same code the success message uses, where one exists. For Bluetooth the work goes to
 * DeviceInfoCommands. Each request method checks the device id and its other arguments before
 * reading the bearer, so bad input throws even when no bearer is set.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponse;
import com.calterex.internal.mesh.client.api.model.ConfigDeviceIdentifierResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest;
import com.calterex.internal.mesh.client.api.model.ConfigInfo;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponse;
import com.calterex.internal.mesh.client.api.model.ConfigInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigMessageParams;
import com.calterex.internal.mesh.client.api.model.ConfigMessageParamsResponse;
import com.calterex.internal.mesh.client.api.model.ConfigMessageParamsResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigParameters;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponse;
import com.calterex.internal.mesh.client.api.model.ConfigParametersResponseCallback;
import com.calterex.internal.mesh.client.api.model.ConfigResetDeviceRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetMessageParamsRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ByteArrayUtil;
import com.calterex.internal.mesh_le.Crypto;
import com.calterex.internal.mesh_le.DeviceInfoCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Allows you to send requests to the CSRmesh Config Model.
 */
public class ConfigModelApi {

    /**
     * Holds the mesh defined model number for the CSRmesh Config Model.
     */
    public static final int MODEL_NUMBER = 0x0001;

    /**
     * One client instance, created when the class loads, serves every cloud-bearer request in this
     * class. Each method passes it the tenant, site, mesh and device ids and the request body as
     * arguments.
     */
    private static final com.calterex.internal.mesh.client.api.ConfigModelApi cloudApi =
      new com.calterex.internal.mesh.client.api.ConfigModelApi();
    
    /**
     * Discover a device on the mesh.
     * 
     * @param deviceId The id of the device to target for this request.
     */
    public static void discoverDevice(final int deviceId) {
        // The device id is checked before the bearer is read, so an invalid id fails the same way
        // whichever bearer is active.
        MeshIdChecker.checkDeviceId(deviceId);
        // The transport is chosen from the bearer reported at call time. Any value other than
        // CLOUD or BLUETOOTH reaches the default branch and throws, and a null bearer makes the
        // switch itself throw NullPointerException.
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                // Runs ahead of reading the tenant, site and mesh ids for the REST path. Keep it
                // first if the steps below are reordered.
                MeshService.getInstance().validateRestParams();
                try {
                    // Ids are sent as strings: tenant, site and mesh through String.valueOf, and
                    // the device id through %d, so device id 32769 becomes "32769". The first
                    // callback receives the send outcome and the second receives the
                    // acknowledgement data.
                    cloudApi.discoverDevice(String.valueOf(MeshService.getInstance().getTenantId()),
                      String.valueOf(MeshService.getInstance().getSiteId()),
                      String.valueOf(MeshService.getInstance().getMeshId()), 
                      String.format("%d",deviceId),
                      MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                      MODEL_NUMBER, 1, 
                      new RequestSentCallback() {
                          @Override
                          public void onRequestSent(int statusCode, 
                            int requestId, ErrorResponse errorResponse) {
                              // Only a non-null error response is acted on. A successful send
                              // posts nothing, so the handler hears about this request only on
                              // failure or when the acknowledgement arrives.
                              if(errorResponse != null)
                                  MeshIdChecker.reportError(deviceId,202,requestId,errorResponse.getStatusCode());
                          }
                      }, 
                      new ConfigDeviceIdentifierResponseCallback() {
                          @Override
                          public void onAckReceived(ConfigDeviceIdentifierResponse responseData,
                          int statusCode, int requestId, ErrorResponse errorResponse) {
                              // Error and data are exclusive here. When an error response is
                              // present the payload is ignored even if it is non-null, and when
                              // both are null nothing is posted.
                              if(errorResponse != null) { // report the error
                                  MeshIdChecker.reportError(deviceId,202,requestId,errorResponse.getStatusCode());
                              } else if(responseData != null){                                  
                                  // The message code matches the one passed to reportError, so a
                                  // single handler case sees both the success and the failure for
                                  // this request.
                                  Message message = MeshService.getInstance().getMessageHandler().obtainMessage(202);
                                  Bundle bundle = new Bundle();
                                  // Only the first entry of the identifier list is read. An empty
                                  // list makes get(0) throw IndexOutOfBoundsException inside the
                                  // callback.
                                  bundle.putInt("DeviceIdSrc", responseData.getDeviceIdentifier().get(0).getDeviceId());
                                  // The hash arrives as a list of Integers. toByteArray keeps the
                                  // low 8 bits of each value, and eight bytes from offset 0 are
                                  // then assembled into the long stored under UUIDHASH64.
                                  final byte[] deviceHashByteArray = toByteArray(responseData.getDeviceIdentifier().get(0).getDeviceHash());
                                  long uuidhash = ByteArrayUtil.readLong(deviceHashByteArray, 0, 8, true);
                                  bundle.putLong("UUIDHASH64", uuidhash);
                                  // MESHREQUESTID carries the request id from the callback, so the
                                  // receiver can match this reply to the request that produced it.
                                  bundle.putInt("MESHREQUESTID", requestId);
                                  message.setData(bundle);
                                  message.sendToTarget();
                              }
                          }
                      }
                    );
                } catch (ApiException e) {
                    // An ApiException thrown while the request is being issued is rethrown as
                    // CloudApiException with only its message passed on. Errors that arrive later
                    // through the callbacks go to reportError instead.
                    throw new CloudApiException(e.getMessage());
                }
                // The cloud case breaks rather than returning, so control continues to the
                // device-info read after the switch.
                break;
            case BLUETOOTH:
                // The Bluetooth case adds nothing of its own. On that bearer, discovery is only
                // the device-info read after the switch.
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
        // Runs for both bearers
        DeviceInfoCommands.readDeviceInfo(deviceId);
    }

    /**
     * Retrieve information from the given device.
     * 
     * For example 
     * 
     * {@code ConfigModelApi.getInfo(mSelectedDeviceId, DeviceInfo.UUID_LOW);}
     * 
     * Most information fields are represented as 64-bit values. The value will
     * be passed in the Information field of the Bundle sent to the handler.
     * 
     * The exception to this is the {@linkplain DeviceInfo#VID_PID_VERSION
     * VID_PID_VERSION} field which will be represented by three extra fields in
     * the attached Bundle object:
     * <ul>
     * <li><em>VidInformation</em> will contain the Vendor ID</li>
     * <li><em>PidInformation</em> will contain the Product ID</li>
     * <li><em>VersionInformation</em> will be a Byte array containing the
     * Version number.</li>
     * </ul>
     * 
     * @param deviceId The id of the device to target for this request.
     * @param infoType A field on the device that will be returned.
     */
    public static int getInfo(final int deviceId, DeviceInfo infoType) {
        MeshIdChecker.checkDeviceId(deviceId);
        // infoType must be non-null because its ordinal indexes the enum tables used on both
        // bearers.
        if (infoType == null) {
            throw new IllegalArgumentException("infoType cannot be null.");
        }
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                ConfigGetInfoRequest requestData = new ConfigGetInfoRequest();
                // The request enum is chosen by position, not by name: DeviceInfo constant n maps
                // to InfoEnum constant n. Both enums must therefore list their values in the same
                // order, and a DeviceInfo ordinal past the end of InfoEnum throws
                // ArrayIndexOutOfBoundsException here.
                requestData.setInfo(ConfigGetInfoRequest.InfoEnum.values()[infoType.ordinal()]);
                
                try {
                     // Returns the int that the cloud client gives for this call. The decoded
                     // device information reaches the caller only through the handler message
                     // posted by the acknowledgement callback.
                     return cloudApi.getInfo(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 1, 
                        requestData,
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                            int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null)
                                    MeshIdChecker.reportError(deviceId,209,requestId,errorResponse.getStatusCode()); 
                            }
                        }, 
                        new ConfigInfoResponseCallback() {
                          @Override
                          public void onAckReceived(ConfigInfoResponse responseData, 
                            int statusCode, int requestId, ErrorResponse errorResponse) {
                              if(errorResponse != null){
                                  MeshIdChecker.reportError(deviceId,209,requestId,errorResponse.getStatusCode());
                              } else if(responseData != null) {
                                  // Code 209 matches the reportError calls in both callbacks of
                                  // this request.
                                  Message message = MeshService.getInstance().getMessageHandler().obtainMessage(209);
                                  Bundle bundle = new Bundle();
                                  // As in the other callbacks, only the first entry of the
                                  // response list is used, and an empty list throws from get(0).
                                  bundle.putInt("DeviceIdSrc", responseData.getInfo().get(0).getDeviceId());
                                  bundle.putInt("MESHREQUESTID", requestId);
                                  // Info holds the ordinal of the type the device answered with.
                                  // That ordinal maps back to DeviceInfo by the same positional
                                  // rule used when the request was built.
                                  bundle.putInt("Info", responseData.getInfo().get(0).getInfo().ordinal());
                                  ConfigInfo infoData = responseData.getInfo().get(0);
                                  final byte[] informationByteArray = toByteArray(infoData.getInformation());
                                  
                                  // Maps the response enum back to DeviceInfo by ordinal, the
                                  // reverse of the request mapping. The matching case decides how
                                  // many bytes are decoded and which Bundle key receives the
                                  // result.
                                  switch(DeviceInfo.values()[infoData.getInfo().ordinal()]) {
                                  // These five types all store an 8-byte read under the
                                  // Information key. A handler reading Information must also check
                                  // Info to know which field it holds.
                                  case UUID_LOW:
                                  case UUID_HIGH:
                                  case MODEL_LOW:
                                  case MODEL_HIGH:
                                  case LAST_ETAG:
                                      long uuidhash = ByteArrayUtil.readLong(informationByteArray, 0, 8, true);
                                      bundle.putLong("Information", uuidhash);
                                      break;
                                  case VID_PID_VERSION:
                                      // The vendor id comes from bytes 0-1 and the product id from
                                      // bytes 2-3, each read as a 2-byte int. The version bytes
                                      // follow immediately at offset 4.
                                      int vid = ByteArrayUtil.readInt(informationByteArray, 0, 2, true);
                                      int pid = ByteArrayUtil.readInt(informationByteArray, 2, 2, true);
                                      byte[] version = new byte[4];
                                      // This copies 4 bytes starting at offset 4, so the
                                      // information list needs at least 8 entries or arraycopy
                                      // throws.
                                      System.arraycopy(informationByteArray, 4, version, 0, 4);
                                      bundle.putInt("VidInformation", vid);
                                      bundle.putInt("PidInformation", pid);
                                      bundle.putByteArray("VersionInformation", version);
                                      break;
                                  // Conformance and stack version use their own keys rather than
                                  // Information. A handler that expects Information for every type
                                  // finds nothing there for these two.
                                  case CONFORMANCE:
                                      long conformance = ByteArrayUtil.readLong(informationByteArray, 0, 8, true);
                                      bundle.putLong("Conformance", conformance);
                                      break;
                                  case APPEARANCE:
                                      // Appearance is read from only the first 3 bytes, so its
                                      // value fits in 24 bits even though it is stored as a long
                                      // under Information.
                                      long appearance = ByteArrayUtil.readLong(informationByteArray, 0, 3, true);
                                      bundle.putLong("Information", appearance);
                                      break;
                                  case STACK_VERSION:
                                      long version_long = ByteArrayUtil.readLong(informationByteArray, 0, 8, true);
                                      bundle.putLong("StackVersion", version_long);
                                      break;
                                  // Any other info type still posts the message, carrying only the
                                  // DeviceIdSrc, MESHREQUESTID and Info keys.
                                  default:
                                      break;
                                  }
                                  message.setData(bundle);
                                  message.sendToTarget();
                              }
                          }
                      }
                );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            // Reached only when the bearer is BLUETOOTH. The cloud branch above always returns or
            // throws, so it never falls through into this case.
            case BLUETOOTH:
                // DeviceInfoCommands.DEVICE_INFO_TEXT is indexed by the same ordinal, so its
                // constant order must match DeviceInfo too.
                return DeviceInfoCommands.readDeviceInfoField(deviceId, DeviceInfoCommands.DEVICE_INFO_TEXT.values()[infoType.ordinal()]);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Retrieve message tx parameters.
     * 
     * Retrieve message tx parameters: queue size, relay repeat count and device
     * repeat count from a target device.
     * 
     * @param deviceId The id of the device to target for this request.
     */
    public static int getMessageParameters(final int deviceId) {
        MeshIdChecker.checkDeviceId(deviceId);
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                try {
                    return cloudApi.getMessageParams(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()), 
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 1, 
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                            int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null)
                                    MeshIdChecker.reportError(deviceId,255,requestId,errorResponse.getStatusCode());
                            }
                        }, 
                        new ConfigMessageParamsResponseCallback() {
                          @Override
                          public void onAckReceived(ConfigMessageParamsResponse responseData, 
                            int statusCode, int requestId, ErrorResponse errorResponse) {
                              if(errorResponse != null) { // report the error
                                  MeshIdChecker.reportError(deviceId,255,requestId,errorResponse.getStatusCode());
                              } else if(responseData != null){
                                  // Code 255 and these keys are shared with setMessageParameters'
                                  // acknowledgement, so one handler case decodes the replies to
                                  // both requests.
                                  Message message = MeshService.getInstance().getMessageHandler().obtainMessage(255);
                                  Bundle bundle = new Bundle();
                                  // Only the first entry of the message-params list is read. An
                                  // empty list throws from get(0).
                                  ConfigMessageParams responseMessageParams =
                                      responseData.getMessageParams().get(0);
                                  bundle.putInt("DeviceIdSrc", responseMessageParams.getDeviceId());
                                  bundle.putInt("TxQueueSize", responseMessageParams.getTxQueueSize());
                                  bundle.putInt("TxRelayRepeatCount", responseMessageParams.getRelayRepeatCount());
                                  bundle.putInt("TxDeviceRepeatCount", responseMessageParams.getDeviceRepeatCount());
                                  bundle.putInt("MESHREQUESTID", requestId);
                                  message.setData(bundle);
                                  message.sendToTarget();
                              }
                          }
                      }
                  );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            case BLUETOOTH:
                return DeviceInfoCommands.readConformance(deviceId);
        default:
            throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Retrieve mesh device parameters.
     * 
     * Retrieve the mesh parameters: tx interval, tx duration, rxduty cycle, tx
     * power, and TTL from a target device.
     * 
     * @param deviceId The id of the device to target for this request.
     */
    public static int getParameters(final int deviceId) {
        MeshIdChecker.checkDeviceId(deviceId);
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try {
                    return cloudApi.getParameters(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 1, 
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                              int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null)
                                    MeshIdChecker.reportError(deviceId,227,requestId,errorResponse.getStatusCode());
                            }
                        }, 
                        new ConfigParametersResponseCallback() {
                          @Override
                          public void onAckReceived(ConfigParametersResponse responseData, 
                            int statusCode, int requestId, ErrorResponse errorResponse) {
                              if(errorResponse != null) { // report the error
                                  MeshIdChecker.reportError(deviceId,227,requestId,errorResponse.getStatusCode());
                              }
                              if(responseData != null) {
                                  // Code 227 and this key set are shared with setParameters'
                                  // acknowledgement, so one handler case decodes both. The TTL
                                  // value comes from getttl.
                                  Message message = MeshService.getInstance().getMessageHandler().obtainMessage(227);
                                  Bundle bundle = new Bundle();
                                  ConfigParameters parametersData = responseData.getParameters().get(0);
                                  bundle.putInt("DeviceIdSrc", parametersData.getDeviceId());
                                  bundle.putInt("TxInterval", parametersData.getTxInterval());
                                  bundle.putInt("TxDuration", parametersData.getTxDuration());
                                  bundle.putInt("RxDutyCycle", parametersData.getRxDutyCycle());
                                  bundle.putInt("TxPower", parametersData.getTxPower());
                                  bundle.putInt("TTL", parametersData.getttl());
                                  bundle.putInt("MESHREQUESTID", requestId);
                                  message.setData(bundle);
                                  message.sendToTarget();
                              }
                          }
                      }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            case BLUETOOTH:
                return DeviceInfoCommands.readFirmwareRevision(deviceId);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Reset a target device.
     * 
     * The signature that authorises the reset is computed from the device hash
     * and the reset key with {@link #computeResetDeviceSignatureWithDeviceHash}.
     * 
     * @param deviceId The id of the device that will perform the reset in the mesh set.
     * @param deviceHash A 64-bit hash value of the device.
     * @param resetKey The reset key used to generate the signature.
     */
    public static void resetDevice(final int deviceId, long deviceHash, byte[] resetKey) {
        MeshIdChecker.checkDeviceId(deviceId);
        if (resetKey == null) {
            throw new IllegalArgumentException("resetKey cannot be null.");
        }
        // The signature is computed before the bearer is read. A key that the signing step rejects
        // therefore throws IllegalArgumentException on either bearer, and the same bytes feed both
        // branches.
        final byte[] deviceSignature = computeResetDeviceSignatureWithDeviceHash(deviceHash, resetKey);
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                try {
                    // Each signature byte is widened to an Integer with its sign kept, so byte
                    // 0xF0 is sent as -16, not 240.
                    final Integer[] signature = new Integer[deviceSignature.length];
                    for(int i = 0; i < deviceSignature.length; i++) {
                        signature[i] = Integer.valueOf(deviceSignature[i]);
                    }
                    final ConfigResetDeviceRequest requestData =  new ConfigResetDeviceRequest();
                    requestData.setSignature(Arrays.asList(signature));
                    
                    // No acknowledgement callback is passed and the method returns nothing. The
                    // only feedback is an error reported under code 101 when the send fails.
                    cloudApi.resetDevice(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()), 
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 
                        requestData, 
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                              int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null) {
                                    MeshIdChecker.reportError(deviceId,101,requestId,errorResponse.getStatusCode());
                                }
                            }
                        }
                    
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                break;
            case BLUETOOTH:
                // Bluetooth receives the raw signature bytes, without the Integer conversion used
                // for the cloud request.
                DeviceInfoCommands.setSignature(deviceId, deviceSignature);
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Narrows each Integer to its low 8 bits with byteValue, so 200 becomes -56 and 0x1FF becomes
     * -1. An empty list yields an empty array, and a null element throws NullPointerException
     * during unboxing. The array is as long as the list, and callers read fixed byte counts from
     * it.
     */
    private static byte[] toByteArray(List<Integer> integerArray) {
        byte[] byteArray = new byte[integerArray.size()];
        Iterator<Integer> iterator = integerArray.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            byteArray[i++] = iterator.next().byteValue();
        }
        return byteArray;
    }
    
    /**
     * Compute the signature required to reset a device from its 64-bit hash.
     * 
     * @param deviceHash A 64-bit hash value of the device.
     * @param resetKey The reset key used to generate the signature.
     * @return The signature.
     */
    public static byte[] computeResetDeviceSignatureWithDeviceHash(long deviceHash, byte[] resetKey) {
        // The 64-bit hash is written into exactly 8 bytes. These bytes are the input that
        // hmacSha256 signs with resetKey.
        final byte[] hash = new byte[8];
        ByteArrayUtil.writeLong(deviceHash, hash, 0, 8, true);
        // Any exception from the signing call, whatever its cause, is replaced by
        // IllegalArgumentException with a fixed message. The original exception is not attached.
        try {
            return Crypto.hmacSha256(hash, resetKey, 8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid resetKey.");
        }
    }

    /**
     * Designate a new device Id for a device.
     * 
     * The new device Id must be in the range
     * {@code 0x0001 <= newDeviceId <= 0xffff}.
     * 
     * @param newDeviceId A 16 bit value that will be associated with the device.
     * @param deviceId The id of the device to target for this request.
     * @param uuidHash A 64-bit hash value of the device.
     */
    public static int setDeviceId(final int deviceId, long uuidHash, final int newDeviceId) {
        MeshIdChecker.checkDeviceId(deviceId);
        
        // Accepts 1 through 65535: 0x0000 and 0x10000 both throw, and 0xffff passes. The check
        // runs before the bearer is read, so it applies to both branches.
        if (newDeviceId < 0x0001 || newDeviceId > 0xffff) {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0001, 0xffff));
        }
        
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                // Use the Cloud Mesh API
                MeshService.getInstance().validateRestParams();
                try { 
                    // The new id and the hash go into one request body, while the request path
                    // still addresses the device by its current id.
                    ConfigSetDeviceIdentifierRequest requestData =  new ConfigSetDeviceIdentifierRequest();
                    requestData.setDeviceId(newDeviceId);
                    final List<Integer> deviceHash = new ArrayList<Integer>();
                    // Splits the hash into eight byte values, least significant first:
                    // 0x0102030405060708 becomes 8, 7, 6, 5, 4, 3, 2, 1. The 0xffL mask after the
                    // shift keeps each entry in 0-255 even when the top byte is set and the right
                    // shift copies the sign bit.
                    for(int i = 0; i < 64; i+=8) {
                        deviceHash.add((int)(0xffL & ((uuidHash & (0xffL << i))>> i)));
                    }
                    requestData.setDeviceHash(deviceHash);
                    
                    
                    return cloudApi.setDeviceIdentifier(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 1, 
                        requestData, 
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                              int requestId, ErrorResponse errorResponse) {
                                // Code 202 is the same code discoverDevice uses, and the
                                // acknowledgement below fills the same keys. Set-id and discovery
                                // replies therefore reach the same handler case.
                                if(errorResponse != null) {
                                    MeshIdChecker.reportError(deviceId,202,requestId,errorResponse.getStatusCode());
                                }
                            }
                        },
                        new ConfigDeviceIdentifierResponseCallback() {
                            @Override
                            public void onAckReceived(ConfigDeviceIdentifierResponse responseData,
                              int statusCode, int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null) { // report the error
                                    MeshIdChecker.reportError(deviceId,202,requestId,errorResponse.getStatusCode());
                                } else if(responseData != null) {
                                    Message message = MeshService.getInstance().getMessageHandler().obtainMessage(202);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("DeviceIdSrc", responseData.getDeviceIdentifier().get(0).getDeviceId());
                                    final byte[] deviceHashByteArray = toByteArray(responseData.getDeviceIdentifier().get(0).getDeviceHash());
                                    long uuidhash = ByteArrayUtil.readLong(deviceHashByteArray, 0, 8, true);
                                    bundle.putLong("UUIDHASH64", uuidhash);
                                    bundle.putInt("MESHREQUESTID", requestId);
                                    message.setData(bundle);
                                    message.sendToTarget();
                                }
                            }
                        }
                    );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                
            // Reached only for BLUETOOTH. The hash goes to DeviceInfoCommands as a long, without
            // the byte split built for the cloud request.
            case BLUETOOTH:
                return DeviceInfoCommands.setSerialNumber(deviceId, uuidHash, newDeviceId);
            default:
                throw new IllegalStateException("No bearer selected.");
        }

                   
    }

    /**
     * Set message parameters on the target device.
     * 
     * Set message parameters: tx queue size, tx repeat count and device
     * repeat count on a target device.
     * 
     * @param deviceId The id of the device to target for this request.
     */
    public static int setMessageParameters(final int deviceId, final int txQueueSize, 
                                            final int txRepeatCount, final int deviceRepeatCount) {
        MeshIdChecker.checkDeviceId(deviceId);
        
        // Each value must fit an unsigned byte, 0 to 255 inclusive. A value such as 256 or -1 in
        // any of the three throws before a request is built.
        if (txQueueSize < 0 || txRepeatCount < 0 || deviceRepeatCount < 0 || txQueueSize > 255 || txRepeatCount > 255 || deviceRepeatCount > 255) {
            throw new IllegalArgumentException("All parameters must be in range 0-255");
        }
        
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
            // SET_MESSAGE_PARAMS_REQUEST
                ConfigSetMessageParamsRequest requestData =  new ConfigSetMessageParamsRequest();
                // txRepeatCount fills the relay repeat count field, which the acknowledgement
                // returns under the TxRelayRepeatCount key.
                requestData.setTxQueueSize(txQueueSize);
                requestData.setRelayRepeatCount(txRepeatCount);
                requestData.setDeviceRepeatCount(deviceRepeatCount);
                try {
                    return cloudApi.setMessageParams(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 1, 
                        requestData, 
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                              int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null) {
                                    MeshIdChecker.reportError(deviceId,255,requestId,errorResponse.getStatusCode());
                                }
                              }
                        }, 
                        new ConfigMessageParamsResponseCallback() {
                          @Override
                          public void onAckReceived(ConfigMessageParamsResponse responseData, 
                            int statusCode, int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null) {  // report the error
                                    MeshIdChecker.reportError(deviceId,255,requestId,errorResponse.getStatusCode());
                                } else if(responseData != null) {
                                    // Decoded the same way as the reply to getMessageParameters.
                                    // The values posted are those in the acknowledgement, not the
                                    // arguments just sent.
                                    Message message = MeshService.getInstance().getMessageHandler().obtainMessage(255);
                                    Bundle bundle = new Bundle();
                                    ConfigMessageParams responseMessageParams =
                                     responseData.getMessageParams().get(0);
                                    bundle.putInt("DeviceIdSrc", responseMessageParams.getDeviceId());
                                    bundle.putInt("TxQueueSize", responseMessageParams.getTxQueueSize());
                                    bundle.putInt("TxRelayRepeatCount", responseMessageParams.getRelayRepeatCount());
                                    bundle.putInt("TxDeviceRepeatCount", responseMessageParams.getDeviceRepeatCount());
                                    bundle.putInt("MESHREQUESTID", requestId);
                   
                                    message.setData(bundle);
                                    message.sendToTarget();
                              }
                          }
                      }
                  );
            } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            // Reached only for BLUETOOTH. The three checked values are passed through unchanged.
            case BLUETOOTH:
                return DeviceInfoCommands.setDeviceInfo(deviceId, txQueueSize, txRepeatCount, deviceRepeatCount);
            default:
                throw new IllegalStateException("No bearer selected.");
        }       
    }

    /**
     * Set device parameters on the target device.
     * 
     * Set mesh parameters: tx interval, tx duration, rx duty cycle, tx power
     * and time to live on a target device.
     * 
     * @param deviceId The id of the device to target for this request.
     */
    public static int setParameters(final int deviceId, int txInterval, 
                int txDuration, int rxDutyCicle, int txPower, int timeToLive) {
        MeshIdChecker.checkDeviceId(deviceId);
        // txInterval and txDuration allow 0-65535, which is 16 bits; the other three parameters
        // allow 0-255. For example, txPower 300 or timeToLive -1 throws IllegalArgumentException
        // before any bearer work.
        if (txInterval < 0 || txInterval > 65535) {
            throw new IllegalArgumentException("txInterval parameter is out of range.");
        }
        if (txDuration < 0 || txDuration > 65535) {
            throw new IllegalArgumentException("txDuration parameter is out of range.");
        }
        if (rxDutyCicle < 0 || rxDutyCicle > 255) {
            throw new IllegalArgumentException("rxDutyCycle parameter is out of range.");
        }
        if (txPower < 0 || txPower > 255) {
            throw new IllegalArgumentException("txPower parameter is out of range.");
        }
        if (timeToLive < 0 || timeToLive > 255) {
            throw new IllegalArgumentException("timeToLive parameter is out of range.");
        }
        
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                // SET_PARAMETERS
                try {
                    // Every field is set from the range-checked arguments before the call, so the
                    // request body never carries a value outside the limits above.
                    final ConfigSetParametersRequest requestData = new ConfigSetParametersRequest();
                    requestData.setTxInterval(txInterval);
                    requestData.setTxDuration(txDuration);
                    requestData.setRxDutyCycle(rxDutyCicle);
                    requestData.setTxPower(txPower);
                    requestData.setTimeToLive(timeToLive);
                    
                    return cloudApi.setParameters(String.valueOf(MeshService.getInstance().getTenantId()),
                        String.valueOf(MeshService.getInstance().getSiteId()), 
                        String.valueOf(MeshService.getInstance().getMeshId()),
                        String.format("%d",deviceId),
                        MeshService.getInstance().getApplicationCode(), Constants.MESH_TYPE_CSRMESH,
                        MODEL_NUMBER, 1, 
                        requestData, 
                        new RequestSentCallback() {
                            @Override
                            public void onRequestSent(int statusCode, 
                              int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null) { // report the error
                                    MeshIdChecker.reportError(deviceId,227,requestId,errorResponse.getStatusCode());
                                }
                            }
                          }, 
                        new ConfigParametersResponseCallback() {
                            @Override
                            public void onAckReceived(ConfigParametersResponse responseData, 
                            int statusCode, int requestId, ErrorResponse errorResponse) {
                                if(errorResponse != null) {  // report the error
                                    MeshIdChecker.reportError(deviceId,227,requestId,errorResponse.getStatusCode());
                                } else if(responseData != null) {
                                    // The posted values come from the acknowledgement rather than
                                    // from the arguments sent. They use the same keys and code as
                                    // the reply to getParameters.
                                    Message message = MeshService.getInstance().getMessageHandler().obtainMessage(227);
                                    Bundle bundle = new Bundle();
                                    ConfigParameters parametersData = responseData.getParameters().get(0);
                                    bundle.putInt("DeviceIdSrc", parametersData.getDeviceId());
        
                                    bundle.putInt("TxInterval", parametersData.getTxInterval());
                                    bundle.putInt("TxDuration", parametersData.getTxDuration());
                                    bundle.putInt("RxDutyCycle", parametersData.getRxDutyCycle());
                                    bundle.putInt("TxPower", parametersData.getTxPower());
                                    bundle.putInt("TTL", parametersData.getttl());
                                    bundle.putInt("MESHREQUESTID", requestId);
                                    message.setData(bundle);
                                    message.sendToTarget();
                                }
                            }
                    }
    
                  );
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
            case BLUETOOTH:
                // Reached only for BLUETOOTH. All five checked values go to DeviceInfoCommands in
                // the same order as the method's arguments.
                return DeviceInfoCommands.setUuidInfo(deviceId, txInterval, txDuration, rxDutyCicle, txPower, timeToLive);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
