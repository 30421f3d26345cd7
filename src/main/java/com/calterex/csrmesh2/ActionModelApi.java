package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.model.ActionActionStatusResponse;
import com.calterex.internal.mesh.client.api.model.ActionActionStatusResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionDeleteAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionDeleteAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionDeleteRequest;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionGetRequest;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionSetActionAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActionSetActionRequest;
import com.calterex.internal.mesh.client.api.model.CSRModelMessage;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.MeshCommands;

/**
 * ActionModel api
 * <p>
 * This class will receive its input and provide it to the MeshService.
 *
 */
public class ActionModelApi {

    /**
     * One shared client serves every cloud call from this class, so every request goes through the
     * same instance.
     */
    private static final com.calterex.internal.mesh.client.api.ActionModelApi cloudApi = new com.calterex.internal.mesh.client.api.ActionModelApi();

    /**
     * Time type values
     */
    public static final class TIME_TYPE {
        /**
         * Absolute time.
         */
        public static final int ABSOLUTE = 2;

        /**
         * Absolute recurring time. The recurring interval is in seconds.
         */
        public static final int ABSOLUTE_RECURRING = 3;

        /**
         * Relative time.
         */
        public static final int RELATIVE = 4;

        /**
         * Relative recurring time. The recurring interval is in seconds.
         */
        public static final int RELATIVE_RECURRING = 5;
    }

    /**
     * Maximum action Id for an action model
     */
    public static final int MAX_ACTION_ID = 32;

    /**
     * Model Number
     */
    public static final int MODEL_NUMBER = MeshCommands.MODEL_NUMBER;

    /**
     * Sets the action with the specified id, to be executed after a relative delay.
     *
     * <br><br>Call this method to set an action, the result returned will be sent via the listener.
     *
     * <br><br><b>NOTE:</b> Over the cloud bearer only MeshAction objects that support REST are accepted.
     *
     * @param deviceId interface to destination device.
     * @param actionId identifies the action. Takes a value from 1 - 32.
     * @param action The mesh model message to set in the model::action
     * @param relativeSeconds The delay in seconds before the action is executed.
     * @param recurringSeconds The recurring interval in seconds. 0 means no repetition.
     * @param numRepeats The number of repeats, only used if recurring interval is set.
     * @return The mesh request id for tracking the response.
     * @throws IllegalStateException if no bearer is selected.
     * @throws IllegalArgumentException if action ID (and relative seconds) is invalid.
     */
    public static int setAction(int deviceId, final int actionId, MeshAction action,
                                final int relativeSeconds, final int recurringSeconds,
                                final int numRepeats) {

        // Validate device ID parameter
        MeshIdChecker.validate(deviceId);

        // Verify parameters
        if (action == null) throw new IllegalArgumentException("MeshAction can't be null");

        // Verify the action IDs are in the correct range.
        if (actionId < 1 || actionId > MAX_ACTION_ID) {
            // Callers number actions from 1 to 32, and the model below this layer numbers them
            // from 0 to 31. Every path subtracts one before sending and adds one back on replies.
            throw new IllegalArgumentException("actionIDs must be between 1 and "
                    + MAX_ACTION_ID);
        }

        // Verify relative seconds
        if (relativeSeconds < 0) throw new IllegalArgumentException("RelativeSeconds can't be negative");

        // Verify repetition seconds
        if (recurringSeconds < 0) throw new IllegalArgumentException("RecurringSeconds can't be negative");

        // Only BLUETOOTH and CLOUD are handled. Any other bearer value ends in
        // IllegalStateException.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Over Bluetooth the request goes straight to the model layer, and the REST
                // support check below is skipped.
                return MeshCommands.sendAction(deviceId, actionId - 1, action, relativeSeconds,
                        recurringSeconds, numRepeats);

            case CLOUD:
                // Cloud requests carry the action as a REST model message, so an action without
                // REST support is rejected before anything is built.
                if (!action.isRestSupported()) {
                    throw new IllegalArgumentException(
                            "API not supported over REST for action model.");
                }

                // Load the action data into the REST model message.
                ActionSetActionRequest actionSetRequest = new ActionSetActionRequest();
                // Masking an int with 0xFFFFFFFF leaves it unchanged. The value sent is still
                // relativeSeconds, already checked to be non-negative.
                int actionRelaxSeconds = relativeSeconds & 0xFFFFFFFF;
                actionSetRequest.setStartTime(actionRelaxSeconds);
                int repetitionSeconds = recurringSeconds;
                int repeatNumLimit = numRepeats;

                // Zero-based id, so a caller's action 1 is sent as 0.
                actionSetRequest.setActionId(actionId - 1);

                // See if we need to enable recurrence
                if (repetitionSeconds == 0) {
                    // No recurrence
                    actionSetRequest
                            .setTimeType(ActionSetActionRequest.TimeTypeEnum.RELATIVE_NO_REPEAT);
                    // With no recurrence the interval and repeat count are forced to zero, so any
                    // numRepeats the caller passed is dropped.
                    actionSetRequest.setRepeatInterval(0);
                    actionSetRequest.setNumRepeats(0);
                } else {
                    // Setup recurrence
                    actionSetRequest.setTimeType(ActionSetActionRequest.TimeTypeEnum.RELATIVE_REPEAT);
                    // numRepeats is sent as given here; unlike the two time arguments, it is never
                    // range-checked.
                    actionSetRequest.setRepeatInterval(repetitionSeconds);
                    actionSetRequest.setNumRepeats(repeatNumLimit);
                }

                // The returned value is the request id handed back by the cloud client, the same
                // id later placed under MESHREQUESTID.
                return sendSetAction(deviceId, action, actionSetRequest);

            default:
                // Reached when no bearer is active.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Sets the action with the specified id, to be executed at an absolute time.
     *
     * <br><br>Call this method to set an action, the result returned will be sent via the listener.
     *
     * <br><br><b>NOTE:</b> Over the cloud bearer only MeshAction objects that support REST are accepted.
     *
     * @param deviceId interface to destination device.
     * @param actionId identifies the action. Takes a value from 1 - 32.
     * @param action The mesh model message to set in the model::action
     * @param timeSeconds The absolute time in seconds since the Unix epoch, not before January 1st 2015.
     * @param recurringSeconds The recurring interval in seconds. 0 means no repetition.
     * @param numRepeats The number of repeats, only used if recurring interval is set.
     * @return The mesh request id for tracking the response.
     * @throws IllegalStateException if no bearer is selected.
     * @throws IllegalArgumentException if action ID (and start time) is invalid.
     */
    public static int setAction(int deviceId, final int actionId, MeshAction action,
                                final long timeSeconds, final int recurringSeconds,
                                final int numRepeats) {

        // Validate device ID parameter
        MeshIdChecker.validate(deviceId);

        // Verify parameters
        if (action == null) throw new IllegalArgumentException("MeshAction can't be null");

        // Verify the action IDs are in the correct range.
        if (actionId < 1 || actionId > MAX_ACTION_ID) {
            // Same 1 to 32 range rule as the relative overload.
            throw new IllegalArgumentException("actionIDs must be between 1 and "
                    + MAX_ACTION_ID);
        }

        // Verify absolute time seconds (January 1st 2015 00:00:00 in Unix time)
        if (timeSeconds < 1420070400L) {
            // 1420070400 is the Unix time of the earliest start the doc comment allows. Anything
            // earlier is rejected before the request is built.
            throw new IllegalArgumentException(
                    "Start time cannot be before January 1st 2015 00:00:00.");
        }

        // The bearer is read on every call, so switching bearers affects the next request and not
        // one already sent.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Over Bluetooth the full long time is passed on, while the cloud path below
                // narrows it to 32 bits.
                return MeshCommands.sendActionAtTime(deviceId, actionId - 1, action, timeSeconds,
                        recurringSeconds, numRepeats);

            case CLOUD:
                // Only actions that support REST can be sent over the cloud.
                if (!action.isRestSupported()) {
                    throw new IllegalArgumentException(
                            "API not supported over REST for action model.");
                }

                // Load the action data into the REST model message.
                ActionSetActionRequest actionSetRequest = new ActionSetActionRequest();

                // Convert the Unix time to the mesh time base
                long absoluteTimeGMT = MeshCommands.fromMeshTime(timeSeconds & 0xFFFFFFFF);

                // Cloud expects a 32 bit time value
                actionSetRequest.setStartTime((int) absoluteTimeGMT);

                // As in the relative overload, the repeat fields are sent only when
                // recurringSeconds is nonzero.
                int repetitionSeconds = recurringSeconds;
                int repeatNumLimit = numRepeats;

                // Zero-based id on the wire.
                actionSetRequest.setActionId(actionId - 1);

                // See if we need to enable recurrence
                if (repetitionSeconds == 0) {
                    // No recurrence
                    actionSetRequest
                            .setTimeType(ActionSetActionRequest.TimeTypeEnum.ABSOLUTE_NO_REPEAT);
                    // Without recurrence the repeat interval and count are sent as zero.
                    actionSetRequest.setRepeatInterval(0);
                    actionSetRequest.setNumRepeats(0);
                }
                else {
                    // Setup recurrence
                    actionSetRequest.setTimeType(ActionSetActionRequest.TimeTypeEnum.ABSOLUTE_REPEAT);
                    // Unlike the relative overload, recurringSeconds is never checked for negative
                    // values here, so a negative interval takes this branch.
                    actionSetRequest.setRepeatInterval(repetitionSeconds);
                    actionSetRequest.setNumRepeats(repeatNumLimit);
                }

                // Both setAction overloads share this helper for the cloud send and the
                // acknowledgement handling.
                return sendSetAction(deviceId, action, actionSetRequest);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /*
     * Sends a set action request over the cloud and posts the acknowledgement to the MeshService handler
     */
    static private int sendSetAction(final int deviceId, MeshAction action,
                                     ActionSetActionRequest actionSetRequest) {
        // Extract the destination device ID from the action parameters.
        if (!action.getParameters().containsKey("deviceID"))
            throw new IllegalArgumentException(
                    "Invalid MeshAction object. Couldn't find deviceID");

        // The destination inside the action comes from its own deviceID parameter and can differ
        // from the deviceId the request is addressed to. getIntValue throws if that parameter is a
        // sensor value or longer than 4 bytes.
        int deviceIdDest = action.getParameters().get("deviceID")
                .getIntValue();

        // Set the destination device id
        actionSetRequest.setDeviceId(deviceIdDest);

        // Add the model message to the request
        actionSetRequest.setAction(action.getRestModelMessage());

        // The ApiException from the cloud client is rethrown as CloudApiException, keeping only
        // its message.
        try {
            // The path identifiers are the service's tenant, site and mesh ids as decimal strings,
            // followed by the target device id.
            return cloudApi.setAction(String.valueOf(MeshService.getInstance()
                            .getTenantId()),
                    String.valueOf(MeshService.getInstance().getSiteId()),
                    String.valueOf(MeshService.getInstance().getMeshId()),
                    String.format("%d", deviceId),
                    MeshService.getInstance().getApplicationCode(), "csrmesh", 1, 1,
                    actionSetRequest, new RequestSentCallback() {
                        // Runs once the request has gone out. Only failures are reported here;
                        // success waits for the acknowledgement.
                        @Override
                        public void onRequestSent(int hashCode, int requestId,
                                                  ErrorResponse errorResponse) {

                            // A send failure is reported under message code 235, the same code a
                            // successful set acknowledgement uses.
                            if (errorResponse != null) {

                                MeshIdChecker.reportError(deviceId,
                                        235, requestId,
                                        errorResponse.getStatusCode());
                            }
                        }
                    },
                    new ActionSetActionAckResponseCallback() {
                        // Handles the device's acknowledgement, which may carry an error or a
                        // response.
                        @Override
                        public void onAckReceived(
                                ActionSetActionAckResponse actionSetActionAckResponse,
                                int hashCode, int requestId, ErrorResponse errorResponse) {

                            // An error takes priority, and no handler message is sent when one is
                            // present.
                            if (errorResponse != null) {

                                // The error is reported against the addressed deviceId, not the
                                // action's inner destination.
                                MeshIdChecker.reportError(deviceId,
                                        235, requestId,
                                        errorResponse.getStatusCode());
                            }

                            else if (actionSetActionAckResponse != null) {
                                // Results reach listeners as messages to the MeshService handler,
                                // tagged with code 235.
                                Message meshMsg = MeshService.getInstance().getMessageHandler()
                                        .obtainMessage(235);
                                // Only the first acknowledgement entry is read. An empty list
                                // would throw inside this callback.
                                Bundle b = new Bundle();
                                b.putInt("DeviceIdSrc", deviceId);
                                // Adding one converts the zero-based id back to the caller's 1 to
                                // 32 numbering.
                                b.putInt("ActionId", actionSetActionAckResponse
                                        .getSetActionAck().get(0).getActionId() + 1);
                                // MESHREQUESTID lets listeners match this reply to the id returned
                                // by setAction.
                                b.putInt("MESHREQUESTID", requestId);
                                meshMsg.setData(b);
                                meshMsg.sendToTarget();
                            }
                        }
                    });

        }
        catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
            // Callers see CloudApiException, not the client library's checked exception.
            throw new CloudApiException(apiException.getMessage());
        }
    }

    /**
     * Get the action status of a device.
     *
     * @param deviceId interface to destination device.
     * @return the Mesh request ID used to identify the response
     * @throws IllegalStateException if no bearer is selected.
     */
    public static int getStatus(int deviceId) {
        // Validate device ID parameter
        MeshIdChecker.validate(deviceId);

        // Bearer dispatch is the same as in setAction.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Over Bluetooth no range checks are needed beyond the device id.
                return MeshCommands.sendRequest(deviceId);

            // Message code 237 is used for both status errors and status results.
            case CLOUD:
                try {
                    // The cloud request id is returned straight to the caller.
                    return cloudApi.getActionStatus(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(), "csrmesh",
                            1,
                            1,
                            new RequestSentCallback() {
                                // Only send failures are acted on here.
                                @Override
                                public void onRequestSent(int hashCode, int requestId, ErrorResponse errorResponse) {
                                    // Reported under 237 so a listener can tie the failure to the
                                    // status request.
                                    if (errorResponse != null) {
                                        // The error is keyed by device and request id.
                                        MeshIdChecker.reportError(
                                                deviceId,
                                                237,
                                                requestId,
                                                errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new ActionActionStatusResponseCallback() {
                                // The status reply arrives here, asynchronously.
                                @Override
                                public void onAckReceived(
                                        ActionActionStatusResponse actionActionStatusResponse,
                                        int hashCode, int requestId, ErrorResponse errorResponse) {
                                    // Errors are reported and no data message follows.
                                    if (errorResponse != null) {
                                        MeshIdChecker.reportError(
                                                deviceId,
                                                237,
                                                requestId,
                                                errorResponse.getStatusCode());
                                    }
                                    else if (actionActionStatusResponse != null) {
                                        // The result goes to the service handler as message code
                                        // 237.
                                        Message meshMsg = MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(237);
                                        // Only the first status entry is used.
                                        Bundle b = new Bundle();
                                        // The sender key is the queried device.
                                        b.putInt("DeviceIdSrc", deviceId);
                                        // ActionIds holds the mask exactly as received. No bit
                                        // shift or offset is applied, unlike single ids, which get
                                        // plus one.
                                        b.putInt(
                                                "ActionIds",
                                                actionActionStatusResponse.getActionStatus().get(0)
                                                        .getActionIDs());
                                        // Matches the returned request id.
                                        b.putInt("MESHREQUESTID", requestId);
                                        // The bundle is attached before the message is dispatched.
                                        meshMsg.setData(b);
                                        // Delivery is asynchronous, on the handler's thread.
                                        meshMsg.sendToTarget();
                                    }
                                }
                            });

                }
                catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                    // Cloud client failures are wrapped in CloudApiException.
                    throw new CloudApiException(apiException.getMessage());
                }
            // Reached when no bearer is active.
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Get the action data specified by the action id.
     *
     * @param deviceId interface to destination device.
     * @param actionId the id that is used to identify the action
     * @return the Mesh request ID used to identify the response
     * @throws IllegalStateException if no bearer is selected.
     * @throws IllegalArgumentException if the action id is invalid.
     */
    public static int getAction(int deviceId, final int actionId) {

        // Validate device ID parameter
        MeshIdChecker.validate(deviceId);
        // The valid range is 1 to 32 even though the message text says 0.
        if (actionId < 1 || actionId > MAX_ACTION_ID) {
            throw new IllegalArgumentException("actionIDs must be between 0 and "
                    + MAX_ACTION_ID);
        }

        // Bearer dispatch is the same as the other calls.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Zero-based on the wire.
                return MeshCommands.sendConfig(deviceId, actionId - 1);

            // The cloud get request carries only the action id.
            case CLOUD:
                // The request object holds the zero-based id.
                ActionGetRequest actionGetRequest = new ActionGetRequest();
                // Minus one to match the device numbering.
                actionGetRequest.setActionId(actionId - 1);

                // ApiException is converted below.
                try {
                    // Unlike the other calls, this one passes the "csrmesh" string before the
                    // application code; the argument order differs from the other cloud calls.
                    return cloudApi.get(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            "csrmesh",
                            MeshService.getInstance().getApplicationCode(),
                            1, 1,
                            actionGetRequest,
                            new RequestSentCallback() {
                                // Send failures are reported under code 234.
                                @Override
                                public void onRequestSent(int hashCode, int requestId, ErrorResponse errorResponse) {
                                    // Only the error case is handled here.
                                    if (errorResponse != null) {
                                        // Reported against the requested device.
                                        MeshIdChecker.reportError(
                                                deviceId,
                                                234,
                                                requestId,
                                                errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new ActionGetActionAckResponseCallback() {
                                // Handles the get acknowledgement.
                                @Override
                                public void onAckReceived(
                                        ActionGetActionAckResponse actionGetActionAckResponse,
                                        int hashCode, int requestId, ErrorResponse errorResponse) {
                                    // An error prevents any data message.
                                    if (errorResponse != null) {
                                        MeshIdChecker.reportError(
                                                deviceId,
                                                234,
                                                requestId,
                                                errorResponse.getStatusCode());
                                    }

                                    else if (actionGetActionAckResponse != null) {
                                        // The result goes to the handler as message code 234.
                                        Message meshMsg = MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(234);
                                        // Only the first setAction entry of the reply is read.
                                        Bundle b = new Bundle();
                                        // The sender key is the queried device.
                                        b.putInt("DeviceIdSrc", deviceId);
                                        // Plus one restores the caller's 1 to 32 id.
                                        b.putInt(
                                                "ActionId",
                                                actionGetActionAckResponse.getSetAction().get(0)
                                                        .getActionId() + 1);
                                        // The stored action's device id is masked to its low 16
                                        // bits before the action is rebuilt. For example, 0x12345
                                        // becomes 0x2345.
                                        b.putParcelable(
                                                "Action",
                                                MeshActionFactory2
                                                        .toMeshAction((int) (actionGetActionAckResponse
                                                                .getSetAction().get(0)
                                                                .getDeviceId() & 0xFFFFL),
                                                                (CSRModelMessage) actionGetActionAckResponse
                                                                        .getSetAction().get(0)
                                                                        .getAction()));
                                        // Adding two to the enum ordinal maps to the TIME_TYPE
                                        // constants, which start at 2. This relies on the enum's
                                        // declared order lining up with ABSOLUTE,
                                        // ABSOLUTE_RECURRING, RELATIVE and RELATIVE_RECURRING.
                                        int timeType = actionGetActionAckResponse.getSetAction()
                                                .get(0).getTimeType().ordinal() + 2;
                                        // Listeners read ACTIONTIMETYPE to know which time keys
                                        // follow.
                                        b.putInt("ACTIONTIMETYPE", timeType);
                                        // The raw start time is in the mesh time base for absolute
                                        // types and in seconds of delay for relative ones.
                                        long time = actionGetActionAckResponse.getSetAction()
                                                .get(0).getStartTime();
                                        // Absolute start times are converted back to Unix seconds,
                                        // mirroring fromUnixTime on send.
                                        if (timeType == TIME_TYPE.ABSOLUTE_RECURRING
                                                || timeType == TIME_TYPE.ABSOLUTE) {
                                            // Convert the mesh start time to Unix time.
                                            time = MeshCommands.toMeshTime(time);
                                            // The value is stored as a long.
                                            b.putLong("ACTIONSTARTTIME", time);
                                        }
                                        else if (timeType == TIME_TYPE.RELATIVE
                                                || timeType == TIME_TYPE.RELATIVE_RECURRING) {
                                            // A relative delay is passed through unchanged.
                                            b.putLong("ACTIONSTARTTIME", time);
                                        }

                                        // The repeat keys are present only for the recurring
                                        // types.
                                        if (timeType == TIME_TYPE.ABSOLUTE_RECURRING
                                                || timeType == TIME_TYPE.RELATIVE_RECURRING) {
                                            // ACTIONREPEATTIME holds the repeat interval in
                                            // seconds.
                                            b.putLong(
                                                    "ACTIONREPEATTIME",
                                                    actionGetActionAckResponse.getSetAction().get(0)
                                                            .getRepeatInterval());
                                            // ACTIONNUMREPEATS holds the number of repeats.
                                            b.putLong(
                                                    "ACTIONNUMREPEATS",
                                                    actionGetActionAckResponse.getSetAction().get(0)
                                                            .getNumRepeats());
                                        }
                                        // Matches the returned request id.
                                        b.putInt("MESHREQUESTID", requestId);
                                        // The bundle is attached before sending.
                                        meshMsg.setData(b);
                                        // The message is dispatched to the handler.
                                        meshMsg.sendToTarget();
                                    }
                                }
                            });
                }
                catch (com.calterex.internal.mesh.client.api.ApiException apiException) {
                    // Wrapped as CloudApiException.
                    throw new CloudApiException(apiException.getMessage());
                }
            // Reached when no bearer is active.
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Deletes the actions associated with the specified device and action ids.
     *
     * @param deviceId interface to destination device.
     * @param actionIDs int array identifying which actions to delete. Takes values from 1 - 32.
     * @return The mesh request ID used to identify the response from the device.
     * @throws IllegalStateException if no bearer is selected.
     * @throws IllegalArgumentException if any action ID's are invalid.
     */
    public static int deleteAction(int deviceId, final int[] actionIDs) {
        // The ids are packed into a bitmask, one bit per id: id 1 is bit 0 and id 32 is bit 31.
        // For example, {1, 3} gives 0b101 = 5.
        int intActionIDs = 0;
        // A null array throws NullPointerException. An empty array leaves the mask at 0, which the
        // check below rejects. Duplicates set the same bit once.
        for (int element : actionIDs) {
            // Ids are not range-checked. Java masks shift counts to 5 bits, so id 33 wraps to bit
            // 0, and id 0 shifts by -1, which becomes bit 31.
            intActionIDs |= 1 << (element - 1);
        }

        // The device id is validated after the mask is built, so a null array throws before this
        // check.
        MeshIdChecker.validate(deviceId);
        // Including id 32 sets bit 31, making the mask negative, which is still a valid set; only
        // an empty mask is rejected here.
        if (intActionIDs == 0) {
            throw new IllegalArgumentException("actionIDs must be higher than 0");
        }

        // Bearer dispatch is the same as the other calls.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // Bluetooth receives the mask directly.
                return MeshCommands.sendValueCommand(deviceId, intActionIDs);

            // The cloud path sends the same mask.
            case CLOUD:
                // The request carries only the mask.
                ActionDeleteRequest actionDeleteRequest = new ActionDeleteRequest();
                // Masking with 0xFFFFFFFF leaves the int unchanged.
                int actionsMask = intActionIDs & 0XFFFFFFFF;
                // The mask is sent as the action ids.
                actionDeleteRequest.setActionIDs(actionsMask);

                // ApiException is converted below.
                try {
                    // The request id is returned to the caller.
                    return cloudApi.delete(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(), "csrmesh",
                            1, 1,
                            actionDeleteRequest,
                            new RequestSentCallback() {
                                // Send failures use code 236.
                                @Override
                                public void onRequestSent(int hashCode, int requestId,
                                                          ErrorResponse errorResponse) {
                                    // Only errors are handled here.
                                    if (errorResponse != null) {
                                        // Reported against the device.
                                        MeshIdChecker.reportError(
                                                deviceId,
                                                236,
                                                requestId,
                                                errorResponse.getStatusCode());
                                    }
                                }
                            },
                            new ActionDeleteAckResponseCallback() {
                                // Handles the delete acknowledgement.
                                @Override
                                public void onAckReceived(
                                        ActionDeleteAckResponse actionDeleteAckResponse, int hashCode,
                                        int requestId, ErrorResponse errorResponse) {
                                    // An error prevents any data message.
                                    if (errorResponse != null) {
                                        MeshIdChecker.reportError(
                                                deviceId,
                                                236,
                                                requestId,
                                                errorResponse.getStatusCode());
                                    }
                                    else if (actionDeleteAckResponse != null) {
                                        // The result goes to the handler as code 236.
                                        Message meshMsg = MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(
                                                        236);
                                        // Only the first acknowledgement entry is read.
                                        Bundle b = new Bundle();
                                        // The sender key is the device.
                                        b.putInt("DeviceIdSrc", deviceId);
                                        // ActionIds is the mask as received.
                                        b.putInt("ActionIds", actionDeleteAckResponse.getDeleteAck()
                                                .get(0).getActionIDs());
                                        // Matches the returned request id.
                                        b.putInt("MESHREQUESTID", requestId);
                                        // The bundle is attached before sending.
                                        meshMsg.setData(b);
                                        // The message is dispatched to the handler.
                                        meshMsg.sendToTarget();
                                    }
                                }
                            });

                }
                catch (com.calterex.internal.mesh.client.api.ApiException e) {
                    // Wrapped as CloudApiException.
                    throw new CloudApiException(e.getMessage());
                }
            // Reached when no bearer is active.
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
