/*
 * Sends light commands to one mesh device through whichever bearer MeshService reports as active,
 * and returns the request id of that command. Each public method checks its arguments first. On
 * the cloud bearer it then builds a request body and calls the shared cloud client with tenant,
 * site and mesh ids read from MeshService; on Bluetooth it passes the same values to MeshCommands2
 * instead. Cloud outcomes come back through two callbacks per call, which turn send failures and
 * acknowledgements into Messages for the MeshService message handler: code 207 for light state and
 * 231 for white level.
 */
package com.calterex.csrmesh2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightState;
import com.calterex.internal.mesh.client.api.model.LightStateResponse;
import com.calterex.internal.mesh.client.api.model.LightStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.LightWhite;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponse;
import com.calterex.internal.mesh.client.api.model.LightWhiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.MeshCommands2;

/**
 * The Light Model API.
 * <p/>
 * The API is used to control a light, either over the cloud or over Bluetooth,
 * depending on the active bearer.
 */

public class LightModelApi {
    public static final int MODEL_NUMBER = 0x0014;

    /**
     * Inclusive upper bounds for the timing arguments and for colour temperature; 65535 is the
     * largest value an unsigned 16-bit number can hold. Each setter throws
     * IllegalArgumentException for anything above its bound or below 0.
     */
    static final public int MAX_DURATION = 65535;
    static final public int MAX_SUSTAIN = 65535;
    static final public int MAX_DECAY = 65535;
    static final public int MAX_COLOR_TEMPERATURE = 65535;
    /**
     * Inclusive upper bounds for 8-bit colour and level values. setRgb does not range-check its
     * channels because Color.red, green, blue and alpha each yield a value from 0 to 255 by
     * construction.
     */
    public static final int MAX_RED = 255;
    public static final int MAX_GREEN = 255;
    public static final int MAX_BLUE = 255;
    public static final int MAX_WHITE_LEVEL = 255;
    static final public int MAX_LEVEL = 255;

    /**
     * One cloud client, created when the class loads and shared by every cloud call in this class;
     * all cloud requests and their callbacks go through it.
     */
    private static final com.calterex.internal.mesh.client.api.LightModelApi cloudApi = new com.calterex.internal.mesh.client.api.LightModelApi();

    /**
     * Set the power state and level, with sustain and decay times.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId  device to send the command to.
     * @param powerState Power On/Off
     * @param level The target level (0 to {@link #MAX_LEVEL}).
     * @param duration Time duration in which to achieve target (0 to {@link #MAX_DURATION}).
     * @param sustain Time to keep the light on. (0 to {@link #MAX_SUSTAIN}).
     * @param decay Time for the light to decay. (0 to {@link #MAX_DECAY})
     * @param ackRequired  Whether the required node will acknowledge the command.
     * @return a meshRequestId
     */
    static public int setPowerLevel(final int deviceId, final PowerState powerState, final int level,
                                    final int duration, final int sustain, final int decay, final boolean ackRequired) {
            // All checks run before the bearer is read, so an invalid argument throws without
            // touching MeshService or sending anything. Bounds are inclusive: level 255 passes and
            // 256 throws, and the same holds for duration, sustain and decay at 65535 and 65536.
            PayloadChecker.checkDeviceAddressIsNotNull(deviceId);
            if (powerState == null) {
                throw new IllegalArgumentException("powerState can't be null.");
            }
            if (level < 0 || level > MAX_LEVEL) {
                throw new IllegalArgumentException("level field range is 0 to "+MAX_LEVEL);
            }
            if (duration < 0 || duration > MAX_DURATION) {
                throw new IllegalArgumentException("duration field range is 0 to "+MAX_DURATION);
            }
            if (sustain < 0 || sustain > MAX_SUSTAIN) {
                throw new IllegalArgumentException("sustain field range is 0 to "+MAX_SUSTAIN);
            }
            if (decay < 0 || decay > MAX_DECAY) {
                throw new IllegalArgumentException("decay field range is 0 to "+MAX_DECAY);
            }

        // If the active bearer is null, the switch throws NullPointerException rather than
        // reaching default, as switching on a null enum reference does in Java.
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                LightSetPowerLevelRequest requestBody = new LightSetPowerLevelRequest();

                // Maps the SDK power state to the cloud enum by position, so both enums must list
                // their constants in the same order. A PowerState ordinal past the end of
                // PowerEnum.values() would throw ArrayIndexOutOfBoundsException.
                requestBody.setPower(LightSetPowerLevelRequest.PowerEnum.values()[powerState.ordinal()]);
                requestBody.setLevel(level);
                requestBody.setLevelDuration(duration);
                requestBody.setSustain(sustain);
                requestBody.setDecay(decay);

                try {
                    // The cloud client's return value is the meshRequestId handed back to the
                    // caller. Ids are passed as decimal strings: deviceId 32769 becomes "32769".
                    return cloudApi.setPowerLevel(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId),
                            MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            ackRequired, requestBody,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    // A successful send posts nothing here; only a non-null
                                    // errorResponse is reported, through postFailedRequest under
                                    // code 207 with the deviceId argument captured by this
                                    // callback and errorResponse's status code.
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse response, int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    // errorResponse is checked first, so an acknowledgement
                                    // carrying both an error and a response is reported only as a
                                    // failure. When both are null, nothing is posted.
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        // The Message comes from the MeshService handler, so
                                        // sendToTarget below delivers it to that handler on its
                                        // own thread.
                                        Message newMessage = MeshService.getInstance().getMessageHandler().obtainMessage(207);
                                        final Bundle data = new Bundle();
                                        // The meshRequestId the callback receives is copied into
                                        // every posted Bundle, which lets the handler tie this
                                        // result to a request.
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        /* Copy the first state into the bundle */
                                        LightState state = response.getState().get(0);
                                        // Only the first LightState is forwarded; any further
                                        // entries are dropped, and an empty list makes get(0)
                                        // throw IndexOutOfBoundsException. DeviceIdSrc comes from
                                        // the reported state, not from the deviceId argument.
                                        data.putInt("DeviceIdSrc", state.getDeviceId());
                                        // Power is sent as the ordinal of the cloud enum, so a
                                        // receiver decodes it by position, matching the positional
                                        // mapping used when the request was built.
                                        data.putInt("Power", state.getPower().ordinal());
                                        data.putInt("Level", state.getLevel());
                                        data.putInt("Red", state.getRed());
                                        data.putInt("Green", state.getGreen());
                                        data.putInt("Blue", state.getBlue());
                                        data.putInt("ColorTemperature", state.getColorTemperature());
                                        data.putInt("Supports", state.getSupports());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    // CloudApiException must be unchecked, since no throws clause is declared;
                    // only the ApiException's message is passed on. Because the try either returns
                    // or throws, the CLOUD case never falls through into BLUETOOTH.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth path hands the already validated arguments to MeshCommands2 and
                // returns its request id; this class posts no Message on this path.
                return MeshCommands2.setPowerState(deviceId, powerState, level, duration, sustain, decay, ackRequired);

            default:
                // Reached for any non-null bearer value other than CLOUD or BLUETOOTH.
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set the light level.
     *
     * Use this method to control the light intensity.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId device to send the command to.
     * @param level 0 to {@link #MAX_LEVEL}
     * @param ackRequired  Whether the required node will acknowledge the command.
     * @return a meshRequestId
     */
    static public int setLevel(final int deviceId, final int level, final boolean ackRequired) {
        // Only level is range-checked: 0 and 255 are accepted, while -1 or 256 throw before the
        // bearer is read.
        PayloadChecker.checkDeviceAddressIsNotNull(deviceId);
        if (level < 0 || level > MAX_LEVEL) {
            throw new IllegalArgumentException("Level must be between 0 and "+MAX_LEVEL);
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                // The cloud request carries only the level; no duration, sustain or decay is set
                // on it.
                LightSetLevelRequest requestBody = new LightSetLevelRequest();
                requestBody.setLevel(level);
                try {
                    // Uses the same identifier arguments as setPowerLevel and reports through the
                    // same 207 code, so level changes and power changes reach the handler as the
                    // same kind of light-state message.
                    return cloudApi.setLevel(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            ackRequired, requestBody,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse response,
                                                          int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    // Error takes priority over response here too, and with
                                    // neither present the acknowledgement is dropped.
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        Message newMessage = MeshService.getInstance().getMessageHandler()
                                                .obtainMessage(207);
                                        final Bundle data = new Bundle();
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        /* Copy the first state into the bundle */
                                        LightState state = response.getState().get(0);
                                        // As in setPowerLevel, only the first state of the
                                        // acknowledgement is copied, under the same Bundle keys.
                                        data.putInt("DeviceIdSrc", state.getDeviceId());
                                        data.putInt("Power", state.getPower().ordinal());
                                        data.putInt("Level", state.getLevel());
                                        data.putInt("Red", state.getRed());
                                        data.putInt("Green", state.getGreen());
                                        data.putInt("Blue", state.getBlue());
                                        data.putInt("ColorTemperature", state.getColorTemperature());
                                        data.putInt("Supports", state.getSupports());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    // Wrapped the same way as in setPowerLevel; the CLOUD case ends here by return
                    // or throw.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // Over Bluetooth only the level and the ack flag are sent, with no timing values.
                return MeshCommands2.setPowerMode(deviceId, level, ackRequired);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set the light to a certain white level.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId device to send the command to.
     * @param level 0 to {@link #MAX_WHITE_LEVEL}
     * @param duration 0 to {@link #MAX_DURATION}
     * @param ackRequired  Whether the required node will acknowledge the command.
     * @return a meshRequestId
     */
    static public int setWhite(final int deviceId, final int level,
            final int duration, final boolean ackRequired) {
        // Level is checked against MAX_WHITE_LEVEL before duration is checked against
        // MAX_DURATION, so a call with both out of range reports the level.
        PayloadChecker.checkDeviceAddressIsNotNull(deviceId);
        if (level < 0 || level > MAX_WHITE_LEVEL) {
            throw new IllegalArgumentException("level field range is 0 to "+MAX_WHITE_LEVEL);
        }
        if (duration < 0 || duration > MAX_DURATION) {
            throw new IllegalArgumentException("duration field range is 0 to "+MAX_DURATION);
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                LightSetWhiteRequest requestBody = new LightSetWhiteRequest();
                requestBody.setLevel(level);
                requestBody.setDuration(duration);
                try {
                    // Both white-level failures and white-level results use message code 231
                    // instead of 207, so they reach the handler apart from light-state results.
                    return cloudApi.setWhite(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            ackRequired, requestBody,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 231, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightWhiteResponseCallback() {
                                @Override
                                public void onAckReceived(LightWhiteResponse response, int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    // errorResponse wins over response here as well; with neither
                                    // present nothing is posted.
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 231, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        Message newMessage = MeshService.getInstance().getMessageHandler().obtainMessage(231);
                                        final Bundle data = new Bundle();
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        /* Copy the first white into the bundle */
                                        LightWhite white = response.getWhite().get(0);
                                        // Only the first LightWhite entry is forwarded, as
                                        // DeviceIdSrc and White; an empty list makes get(0) throw
                                        // IndexOutOfBoundsException.
                                        data.putInt("DeviceIdSrc", white.getDeviceId());
                                        data.putInt("White", white.getLevel());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            }

                    );
                } catch (ApiException e) {
                    // The try returns or throws, so the CLOUD case does not fall through.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth path passes level and duration unchanged and returns the
                // MeshCommands2 request id.
                return MeshCommands2.setSchedule(deviceId, level, duration, ackRequired);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set the RGB and level.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId  device to send the command to.
     * @param color The target color: use Color.argb() to construct the color. The alpha is used as the level.
     * @param colorDuration 0 to {@link #MAX_DURATION}
     * @param ackRequired  Whether the required node will acknowledge the command.
     * @return a meshRequestId
     */
    static public int setRgb(final int deviceId, final int color, final int colorDuration, final boolean ackRequired) {
        // Only the duration needs a range check; the colour's four components are each 0 to 255 by
        // construction.
        PayloadChecker.checkDeviceAddressIsNotNull(deviceId);
        if (colorDuration < 0 || colorDuration > MAX_DURATION) {
            throw new IllegalArgumentException("duration field range is 0 to "+MAX_DURATION);
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                LightSetRgbRequest requestBody = new LightSetRgbRequest();
                // The alpha channel becomes the level. Example: Color.argb(128, 255, 0, 64) is
                // 0x80FF0040, giving level 128, red 255, green 0 and blue 64.
                requestBody.setLevel(Color.alpha(color));
                requestBody.setRed(Color.red(color));
                requestBody.setGreen(Color.green(color));
                requestBody.setBlue(Color.blue(color));
                requestBody.setColorDuration(colorDuration);

                try {
                    return cloudApi.setRgb(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            ackRequired, requestBody,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        // RGB send failures are reported under 207, the same code
                                        // as light-state results.
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightStateResponseCallback() {

                                @Override
                                public void onAckReceived(LightStateResponse response,
                                                          int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        Message newMessage = MeshService.getInstance().getMessageHandler().obtainMessage(207);
                                        final Bundle data = new Bundle();
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        /* Copy the first state into the bundle */
                                        LightState state = response.getState().get(0);
                                        // The acknowledgement is forwarded as a full light state,
                                        // so the handler reads Red, Green, Blue and Level from the
                                        // same keys as for the other light commands.
                                        data.putInt("DeviceIdSrc", state.getDeviceId());
                                        data.putInt("Power", state.getPower().ordinal());
                                        data.putInt("Level", state.getLevel());
                                        data.putInt("Red", state.getRed());
                                        data.putInt("Green", state.getGreen());
                                        data.putInt("Blue", state.getBlue());
                                        data.putInt("ColorTemperature", state.getColorTemperature());
                                        data.putInt("Supports", state.getSupports());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            });
                } catch (ApiException e) {
                    // The try returns or throws, so control never reaches the BLUETOOTH case from
                    // here.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // Bluetooth receives the components in red, green, blue, alpha order, with alpha
                // again used as level, followed by the duration and ack flag.
                return MeshCommands2.setColorConfig(deviceId, Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color), colorDuration, ackRequired);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Set the colour temperature.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId  device to send the command to.
     * @param colorTemperature 0 to {@link #MAX_COLOR_TEMPERATURE}
     * @param tempDuration 0 to {@link #MAX_DURATION}
     * @return a meshRequestId
     */
    static public int setColorTemperature(final int deviceId, final int colorTemperature, final int tempDuration) {
        // Duration is checked before temperature, so when both are out of range the duration
        // message is thrown. Both bounds are inclusive: 65535 passes and 65536 throws.
        if (tempDuration < 0 || tempDuration > MAX_DURATION) {
            throw new IllegalArgumentException("duration field range is 0 to "+MAX_DURATION);
        }
        if (colorTemperature < 0 || colorTemperature > MAX_COLOR_TEMPERATURE) {
            throw new IllegalArgumentException("colorTemperature field range is 0 to "+MAX_COLOR_TEMPERATURE);
        }

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                // The body carries temperature and duration only; this method takes no ack flag,
                // and the cloud call below passes none.
                LightSetColorTempRequest requestBody = new LightSetColorTempRequest();
                requestBody.setColorTemperature(colorTemperature);
                requestBody.setTempDuration(tempDuration);

                try {
                    return cloudApi.setColorTemp(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            requestBody, new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse response,
                                                          int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        // Acknowledgements come back as a full light state under
                                        // 207, and the ColorTemperature key holds the value the
                                        // device reported.
                                        Message newMessage = MeshService.getInstance().getMessageHandler().obtainMessage(207);
                                        final Bundle data = new Bundle();
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        /* Copy the first state into the bundle */
                                        LightState state = response.getState().get(0);
                                        data.putInt("DeviceIdSrc", state.getDeviceId());
                                        data.putInt("Power", state.getPower().ordinal());
                                        data.putInt("Level", state.getLevel());
                                        data.putInt("Red", state.getRed());
                                        data.putInt("Green", state.getGreen());
                                        data.putInt("Blue", state.getBlue());
                                        data.putInt("ColorTemperature", state.getColorTemperature());
                                        data.putInt("Supports", state.getSupports());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            }

                    );
                } catch (ApiException e) {
                    // The try returns or throws, so the CLOUD case does not fall through.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth path receives temperature then duration and returns the
                // MeshCommands2 request id.
                return MeshCommands2.setTimerConfig(deviceId, colorTemperature, tempDuration);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Ask for the current state. This requests that the destination node sends a LightStateResponse with its
     * current state.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId  device to send the command to.
     * @return a meshRequestId
     */
    static public int getState(final int deviceId) {
        // Only the device id is validated, since this request has no payload to check.
        PayloadChecker.checkDeviceAddressIsNotNull(deviceId);

        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                try {
                    // No request body and no ack flag are passed. The state arrives through
                    // onAckReceived under 207, in the same form as the acknowledgements of the
                    // setters.
                    return cloudApi.getState(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightStateResponseCallback() {
                                @Override
                                public void onAckReceived(LightStateResponse response,
                                                          int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 207, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        Message newMessage = MeshService.getInstance().getMessageHandler().obtainMessage(207);
                                        final Bundle data = new Bundle();
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        /* Copy the first state into the bundle */
                                        LightState state = response.getState().get(0);
                                        // Only the first reported state is copied; an empty list
                                        // makes get(0) throw IndexOutOfBoundsException.
                                        data.putInt("DeviceIdSrc", state.getDeviceId());
                                        data.putInt("Power", state.getPower().ordinal());
                                        data.putInt("Level", state.getLevel());
                                        data.putInt("Red", state.getRed());
                                        data.putInt("Green", state.getGreen());
                                        data.putInt("Blue", state.getBlue());
                                        data.putInt("ColorTemperature", state.getColorTemperature());
                                        data.putInt("Supports", state.getSupports());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    // The try returns or throws, so the CLOUD case does not fall through.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth request takes only the device id and returns the MeshCommands2
                // request id.
                return MeshCommands2.sendRequestStatus(deviceId);
            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }

    /**
     * Get the current white level.
     *
     * Cloud responses are sent back as messages to the MeshService handler.
     *
     * @param deviceId  device to send the command to.
     * @return a meshRequestId
     */
    static public int getWhite(final int deviceId) {
        PayloadChecker.checkDeviceAddressIsNotNull(deviceId);
        switch (MeshService.getInstance().getActiveBearer()) {
            case CLOUD:
                /* Cloud messaging */
                MeshService.getInstance().validateRestParams();

                try {
                    // Results and failures use 231, so they arrive under the same code and the
                    // same DeviceIdSrc and White keys as setWhite acknowledgements.
                    return cloudApi.getWhite(
                            String.valueOf(MeshService.getInstance().getTenantId()),
                            String.valueOf(MeshService.getInstance().getSiteId()),
                            String.valueOf(MeshService.getInstance().getMeshId()),
                            String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(),
                            "csrmesh", 1, 1,
                            new RequestSentCallback() {
                                @Override
                                public void onRequestSent(int httpStatusCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 231, meshRequestId, errorResponse.getStatusCode());
                                    }
                                }
                            }, new LightWhiteResponseCallback() {
                                @Override
                                public void onAckReceived(LightWhiteResponse response, int errorCode, int meshRequestId, ErrorResponse errorResponse) {
                                    if (errorResponse != null) {
                                        PayloadChecker.postFailedRequest(deviceId, 231, meshRequestId, errorResponse.getStatusCode());
                                    } else if (response != null) {
                                        Message newMessage = MeshService.getInstance().getMessageHandler().obtainMessage(231);
                                        final Bundle data = new Bundle();
                                        data.putInt("MESHREQUESTID", meshRequestId);
                                        // copy the first white into the bundle.
                                        LightWhite white = response.getWhite().get(0);
                                        // Only the first LightWhite entry reaches the handler; any
                                        // further entries are dropped.
                                        data.putInt("DeviceIdSrc", white.getDeviceId());
                                        data.putInt("White", white.getLevel());
                                        newMessage.setData(data);
                                        newMessage.sendToTarget();
                                    }
                                }
                            }
                    );
                } catch (ApiException e) {
                    // The try returns or throws, so control never falls into the BLUETOOTH case.
                    throw new CloudApiException(e.getMessage());
                }

            case BLUETOOTH:
                // The Bluetooth path returns the MeshCommands2 request id as this method's result
                // and builds no Bundle.
                return MeshCommands2.sendRequestVersion(deviceId);

            default:
                throw new IllegalStateException("No bearer selected.");
        }
    }
}
