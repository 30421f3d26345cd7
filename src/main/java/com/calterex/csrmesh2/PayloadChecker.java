package com.calterex.csrmesh2;

/**
 * Argument check and cloud failure report of the light model, on the rules of MeshIdChecker.
 */
final class PayloadChecker {

    private PayloadChecker() {
    }

    /**
     * Throws if the device address does not fit in 16 bits.
     */
    static void checkDeviceAddressIsNotNull(int deviceId) {
        MeshIdChecker.checkId(deviceId);
    }

    /**
     * Posts message 228 for a failed cloud request to the application handler.
     */
    static void postFailedRequest(int deviceId, int expectedMessage, int meshRequestId, int errorCode) {
        MeshIdChecker.reportError(deviceId, expectedMessage, meshRequestId, errorCode);
    }
}
