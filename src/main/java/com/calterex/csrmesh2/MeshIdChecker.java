package com.calterex.csrmesh2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Checks of mesh ids made by the model APIs before a request is built, and the error message
 * that a failed cloud request posts to the application handler.
 */
final class MeshIdChecker {

    private MeshIdChecker() {
    }

    /**
     * Throws if the device id does not fit in the 16 bits of a mesh address.
     */
    static void checkId(int deviceId) {
        if (deviceId < 0x0000 || deviceId > 0xffff) {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0000, 0xffff));
        }
    }

    static void check(int deviceId) {
        checkId(deviceId);
    }

    static void checkDeviceId(int deviceId) {
        checkId(deviceId);
    }

    static void checkMeshId(int deviceId) {
        checkId(deviceId);
    }

    static void validate(int deviceId) {
        checkId(deviceId);
    }

    /**
     * Throws if the hash is not a 31-bit unsigned value, as made by UuidUtil.uuidToId.
     */
    static void checkUuidHash(int deviceUuidHash) {
        if (deviceUuidHash < 0) {
            throw new IllegalArgumentException("Device UUID hash must be a 31-bit unsigned value.");
        }
    }

    /**
     * Posts the failure of a cloud request to the application handler: message 228 carrying the
     * device id, the request id, the message that was expected and the error code.
     */
    static void reportError(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        Handler handler = MeshService.getInstance().getMessageHandler();
        if (handler == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putInt("DeviceIdSrc", deviceId);
        b.putInt("MESHREQUESTID", meshRequestId);
        b.putInt("_EXPECTEDMESSAGE", expectedMessage);
        b.putInt("ERRORCODE", errorCode);
        Message msg = handler.obtainMessage(228);
        msg.setData(b);
        msg.sendToTarget();
    }

    static void checkMeshId(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        reportError(deviceId, expectedMessage, meshRequestId, errorCode);
    }

    static void reportStatus(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        reportError(deviceId, expectedMessage, meshRequestId, errorCode);
    }

    static void sendCloudError(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        reportError(deviceId, expectedMessage, meshRequestId, errorCode);
    }

    static void sendErrorMessage(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        reportError(deviceId, expectedMessage, meshRequestId, errorCode);
    }

    static void sendStatus(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        reportError(deviceId, expectedMessage, meshRequestId, errorCode);
    }
}
