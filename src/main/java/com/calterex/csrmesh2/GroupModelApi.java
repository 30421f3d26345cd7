/*
 * Checks model, group index, instance and group ID arguments, then reads or writes a device's
 * model group IDs over whichever bearer MeshService reports as active. On Bluetooth each public
 * method passes the same arguments to GroupModelLe and returns its int. On cloud it first requires
 * the REST parameters, then builds a request object and calls a shared REST client with tenant,
 * site, mesh and device IDs read from MeshService. Each cloud call registers two callbacks, one
 * for the send and one for the acknowledgement; both turn errors into sendErrorMessage calls, and
 * the acknowledgement turns a successful reply into a Bundle posted to MeshService's message
 * handler. The get and set paths share message code 204, and the count path uses 203.
 */
package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupid;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponse;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupids;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponse;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.GroupModelLe;

/**
 * Holds only static members, and every call reads MeshService.getInstance() again, so a bearer or
 * connection change between calls takes effect on the next call.
 */
public class GroupModelApi
{
    public static final int MODEL_NUMBER             = 2;
    

    /**
     * These are the upper bounds for the argument checks. Group IDs fit 16 bits (0 to 65535),
     * while instance, model and group index each fit one byte (0 to 255). A value one past its
     * bound, such as 256 for model, throws IllegalArgumentException before any bearer is
     * consulted.
     */
    public static final int MAX_GROUP_ID = 0xffff;
    public static final int MAX_INSTANCE = 0xff;
    public static final int MAX_MODEL_NUMBER= 0xff;
    public static final int MAX_GROUP_INDEX= 0xff;
    
    /**
     * Created once when the class loads and shared by all three cloud paths in this class.
     */
    private static final com.calterex.internal.mesh.client.api.GroupModelApi groupModelClient = new com.calterex.internal.mesh.client.api.GroupModelApi();
    
    /**
     * Asks a device which group ID sits at groupIndex for the given model. The arguments are
     * checked first, so a bad model or index throws before the bearer is read. Over Bluetooth the
     * LE layer's int is returned directly. Over cloud the client's int is returned, and the group
     * ID itself reaches the app only as a code-204 message built in onAckReceived.
     */
    public static int getModelGroupId(final int deviceId, int model, int groupIndex)
    {
        // parameter checks
        MeshIdChecker.checkDeviceId(deviceId);
        if (model < 0 || model > MAX_MODEL_NUMBER)
        {
            throw new IllegalArgumentException("model field range is 0 to " + MAX_MODEL_NUMBER);
        }
        
        if (groupIndex < 0 || groupIndex > MAX_GROUP_INDEX)
        {
            throw new IllegalArgumentException("groupIndex field range is 0 to " + MAX_GROUP_INDEX);
        }

        // The bearer is read once per call. CLOUD and BLUETOOTH are the only handled cases, and
        // any other value ends in IllegalStateException.
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                // make sure the connection details have been set up
                MeshService.getInstance().validateRestParams();
                // Only model and groupIndex go into the request body; the device ID travels as a
                // separate string argument to the client call.
                GroupGetModelGroupidRequest request = new GroupGetModelGroupidRequest();
                
                request.setModel(model);
                request.setGroupIndex(groupIndex);
                
                // The try either returns the client's int or throws CloudApiException from the
                // catch, so control never falls through into the BLUETOOTH case.
                try
                {
                    // Tenant, site and mesh IDs are turned into strings with String.valueOf, and
                    // deviceId is formatted as decimal text, so 32769 becomes "32769".
                    return groupModelClient.getModelGroupid(String.valueOf(MeshService.getInstance().getTenantId()),
                                                                 String.valueOf(MeshService.getInstance().getSiteId()),
                                                                 String.valueOf(MeshService.getInstance().getMeshId()),
                                                                 String.format("%d", deviceId),
                                                                 MeshService.getInstance().getApplicationCode(),
                                                                 "csrmesh", 1, 1,
                                                                 request,
                                                                 new RequestSentCallback()
                                                                 {
                                                                     @Override
                                                                     public void onRequestSent(int requesterId, int meshRequestId, ErrorResponse errorResponse)
                                                                     {
                                                                         // There is nothing for this function to do if the request was
                                                                    	 // successful. If it failed, send out the error callback.
                                                                         if (errorResponse != null)
                                                                         {
                                                                             // A send failure is reported under code 204, the
                                                                             // same code a successful reply uses, together with
                                                                             // the captured deviceId and meshRequestId.
                                                                             MeshIdChecker.sendErrorMessage(deviceId, 204, meshRequestId, errorResponse.getStatusCode());
                                                                         }
                                                                     }
                                                                 },
                                                                 new GroupModelGroupidResponseCallback()
                                                                 {
                                                                     @Override
                                                                     public void onAckReceived(GroupModelGroupidResponse model_groupid_response, int requesterId, int meshRequestId, ErrorResponse errorResponse)
                                                                     {
                                                                         // An error takes priority: when errorResponse is
                                                                         // set, the reply body is ignored. When both
                                                                         // errorResponse and the reply are null, nothing is
                                                                         // posted at all.
                                                                         if (errorResponse != null)
                                                                         {
                                                                             MeshIdChecker.sendErrorMessage(deviceId, 204, meshRequestId, errorResponse.getStatusCode());
                                                                         }
                                                                         else if (model_groupid_response!= null)
                                                                         {
                                                                             // Send a message containing the model response broadcast callback parameters.
                                                                             Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(204);
                                                                             // Every posted field is read from the first entry of
                                                                             // the reply's model group ID list. DeviceIdSrc is
                                                                             // the device named in that reply, not the captured
                                                                             // deviceId argument.
                                                                             Bundle bundle = new Bundle();
                                                                             bundle.putInt("DeviceIdSrc", model_groupid_response.getModelGroupid().get(0).getDeviceId());
                                                                             bundle.putInt("MESHREQUESTID", meshRequestId);
                                                                             // Model and GroupIndex are masked to their low 8
                                                                             // bits, so a value read as -1 is posted as 255.
                                                                             // GroupID is posted unmasked.
                                                                             bundle.putInt("Model", model_groupid_response.getModelGroupid().get(0).getModel() & 0xff);
                                                                             bundle.putInt("GroupIndex", model_groupid_response.getModelGroupid().get(0).getGroupIndex() & 0xff);
                                                                             bundle.putInt("GroupID",model_groupid_response.getModelGroupid().get(0).getGroupId());
                                                                             msg.setData(bundle);
                                                                             // sendToTarget delivers the message to the handler
                                                                             // it was obtained from, so the bundle is processed
                                                                             // by MeshService's message handler rather than on
                                                                             // this callback's thread.
                                                                             msg.sendToTarget();
                                                                         }
                                                                     }
                                                                 });
                }
                catch (ApiException e)
                {
                    // A client failure is rethrown as CloudApiException carrying the same message
                    // text.
                    throw new CloudApiException(e.getMessage());
                }
                
            case BLUETOOTH:
                // Bluetooth path: the arguments, already range-checked, are forwarded unchanged,
                // and the LE layer's int is returned. No REST parameters are needed here.
                return GroupModelLe.getModelGroupId(deviceId, model, groupIndex);
                
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Asks a device how many group IDs it holds for a model. Only deviceId and model are checked.
     * The cloud reply is posted under code 203 with a NumGroups field in place of a group index
     * and group ID.
     */
    public static int getNumberOfModelGroupIds(final int deviceId, final int model)
    {
        // parameter checks
        MeshIdChecker.checkDeviceId(deviceId);
        if (model < 0 || model > MAX_MODEL_NUMBER)
        {
            throw new IllegalArgumentException("model field range is 0 to " + MAX_MODEL_NUMBER);
        }
        
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                // make sure the connection details have been set up
                MeshService.getInstance().validateRestParams();
                GroupGetNumberOfModelGroupidsRequest request = new GroupGetNumberOfModelGroupidsRequest();
                
                // The count request carries the model alone.
                request.setModel(model);
                
                try
                {
                    return groupModelClient.getNumberOfModelGroupids(String.valueOf(MeshService.getInstance().getTenantId()),
                                                                 String.valueOf(MeshService.getInstance().getSiteId()),
                                                                 String.valueOf(MeshService.getInstance().getMeshId()),
                                                                 String.format("%d", deviceId),
                                                                 MeshService.getInstance().getApplicationCode(),
                                                                 "csrmesh", 1, 1,
                                                                 request,
                                                                 new RequestSentCallback()
                                                                 {
                                                                     @Override
                                                                     public void onRequestSent(int requesterId, int meshRequestId, ErrorResponse errorResponse)
                                                                     {
                                                                         // There is nothing for this function to do if the request was
                                                                    	 // successful. If it failed, send out the error callback.
                                                                         if (errorResponse != null)
                                                                         {
                                                                             // Send failures on the count path are reported under
                                                                             // 203, matching the code of its successful reply.
                                                                             MeshIdChecker.sendErrorMessage(deviceId, 203, meshRequestId, errorResponse.getStatusCode());
                                                                         }
                                                                     }
                                                                 },
                                                                 new GroupNumberOfModelGroupidsResponseCallback()
                                                                 {
                                                                     @Override
                                                                     public void onAckReceived(GroupNumberOfModelGroupidsResponse number_of_model_groupids_response, int requesterId, int meshRequestId, ErrorResponse errorResponse)
                                                                     {
                                                                         // As in the get path, an error suppresses the reply,
                                                                         // and a null reply with no error posts nothing.
                                                                         if (errorResponse != null)
                                                                         {
                                                                             MeshIdChecker.sendErrorMessage(deviceId, 203, meshRequestId, errorResponse.getStatusCode());
                                                                         }
                                                                         else if (number_of_model_groupids_response!= null)
                                                                         {
                                                                             // Send a message containing the model response broadcast callback parameters.
                                                                             Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(203);
                                                                             Bundle bundle = new Bundle();
                                                                             // Fields come from the first entry of the reply's
                                                                             // count list, and DeviceIdSrc is taken from that
                                                                             // reply.
                                                                             bundle.putInt("DeviceIdSrc", number_of_model_groupids_response.getNumberOfModelGroupids().get(0).getDeviceId());
                                                                             bundle.putInt("MESHREQUESTID", meshRequestId);
                                                                             bundle.putInt("Model", number_of_model_groupids_response.getNumberOfModelGroupids().get(0).getModel() & 0xff);
                                                                             // NumGroups is masked to 0..255, the same one-byte
                                                                             // treatment as Model.
                                                                             bundle.putInt("NumGroups", number_of_model_groupids_response.getNumberOfModelGroupids().get(0).getNumGroups() & 0xff);
                                                                             msg.setData(bundle);
                                                                             msg.sendToTarget();
                                                                         }
                                                                     }
                                                                 });
                }
                catch (Exception e)
                {
                    throw new CloudApiException(e.getMessage());
                }
                
            case BLUETOOTH:
                // Bluetooth path: deviceId and model are forwarded to GroupModelLe, and its int is
                // returned.
                return GroupModelLe.getNumberOfModelGroupIds(deviceId, model);
                
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
    
    /**
     * Writes groupID into the device's slot at groupIndex for the given model and instance. All
     * four fields are range-checked before any bearer work. Its cloud replies reuse the get path's
     * response type and message code 204, so a handler receives the same bundle keys for both.
     */
    public static int setModelGroupId(final int deviceId, int model, int groupIndex, int instance, int groupID)
    {
        // parameter checks
        MeshIdChecker.checkDeviceId(deviceId);
        if (model < 0 || model > MAX_MODEL_NUMBER)
        {
            throw new IllegalArgumentException("model field range is 0 to " + MAX_MODEL_NUMBER);
        }
        
        if (groupIndex < 0 || groupIndex > MAX_GROUP_INDEX)
        {
            throw new IllegalArgumentException("groupIndex field range is 0 to " + MAX_GROUP_INDEX);
        }
        
        if (instance < 0 || instance > MAX_INSTANCE)
        {
            throw new IllegalArgumentException("instance field range is 0 to " + MAX_INSTANCE);
        }
        
        // groupID has the wider 16-bit bound: 65535 is accepted, while 65536 or any negative value
        // throws.
        if (groupID < 0 || groupID > MAX_GROUP_ID)
        {
            throw new IllegalArgumentException("groupId field range is 0 to "+  MAX_GROUP_ID);
        }
        
        switch (MeshService.getInstance().getActiveBearer())
        {
            case CLOUD:
                // make sure the connection details have been set up
                MeshService.getInstance().validateRestParams();
                GroupSetModelGroupidRequest request = new GroupSetModelGroupidRequest();
                
                request.setModel(model);
                request.setGroupIndex(groupIndex);
                // Instance is sent only by the set request; the get and count requests don't carry
                // it.
                request.setInstance(instance);
                request.setGroupId(groupID);
                
                try
                {
                    return groupModelClient.setModelGroupid(String.valueOf(MeshService.getInstance().getTenantId()),
                                                                 String.valueOf(MeshService.getInstance().getSiteId()),
                                                                 String.valueOf(MeshService.getInstance().getMeshId()),
                                                                 String.format("%d", deviceId),
                                                                 MeshService.getInstance().getApplicationCode(),
                                                                 "csrmesh", 1, 1,
                                                                 request,
                                                                 new RequestSentCallback()
                                                                 {
                                                                     @Override
                                                                     public void onRequestSent(int requesterId, int meshRequestId, ErrorResponse errorResponse)
                                                                     {
                                                                         // There is nothing for this function to do if the request was
                                                                    	 // successful. If it failed, send out the error callback.
                                                                         if (errorResponse != null)
                                                                         {
                                                                             // Send failures here use code 204, the same as the
                                                                             // get path, so a handler can't tell get errors from
                                                                             // set errors by code alone.
                                                                             MeshIdChecker.sendErrorMessage(deviceId, 204, meshRequestId, errorResponse.getStatusCode());
                                                                         }
                                                                     }
                                                                 },
                                                                 new GroupModelGroupidResponseCallback()
                                                                 {
                                                                     @Override
                                                                     public void onAckReceived(GroupModelGroupidResponse model_groupid_response, int requesterId, int meshRequestId, ErrorResponse errorResponse)
                                                                     {
                                                                         if (errorResponse != null)
                                                                         {
                                                                             MeshIdChecker.sendErrorMessage(deviceId, 204, meshRequestId, errorResponse.getStatusCode());
                                                                         }
                                                                         else if (model_groupid_response != null)
                                                                         {
                                                                             // Send a message containing the model response broadcast callback parameters.
                                                                             Message msg = MeshService.getInstance().getMessageHandler().obtainMessage(204);
                                                                             Bundle bundle = new Bundle();
                                                                             // The posted GroupID comes from the device's reply,
                                                                             // not from the groupID argument.
                                                                             bundle.putInt("DeviceIdSrc", model_groupid_response.getModelGroupid().get(0).getDeviceId());
                                                                             bundle.putInt("MESHREQUESTID", meshRequestId);
                                                                             bundle.putInt("Model", model_groupid_response.getModelGroupid().get(0).getModel() & 0xff);
                                                                             bundle.putInt("GroupIndex", model_groupid_response.getModelGroupid().get(0).getGroupIndex() & 0xff);
                                                                             bundle.putInt("GroupID",model_groupid_response.getModelGroupid().get(0).getGroupId());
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
                // Bluetooth path: all five arguments, including instance, are forwarded to
                // GroupModelLe.
                return GroupModelLe.setModelGroupId(deviceId, model, groupIndex, instance, groupID);
                
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
