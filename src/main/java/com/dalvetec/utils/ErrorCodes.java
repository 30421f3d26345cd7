/*
 * Classifies a code as retryable by matching it against NetworkModels.DeviceCatalog entries.
 */
package com.dalvetec.utils;

import com.ws.up.frame.network.NetworkModels;

public class ErrorCodes {
    /**
     * True when rc passes the isLight or isSwitchCompat checks or equals any of the listed catalog
     * constants. Every other value, including codes not in the catalog, gives false.
     */
    public static boolean isRetryable (int rc) {
        return NetworkModels.DeviceCatalog.LightTypes.isLight(rc)
                || NetworkModels.DeviceCatalog.SwitchTypes.isSwitchCompat(rc)
                || NetworkModels.DeviceCatalog.GeneralTypes.extendedType == rc
                || NetworkModels.DeviceCatalog.AirDevices.fanLight == rc
                || NetworkModels.DeviceCatalog.SensorTypes2.floodDetector == rc
                || NetworkModels.DeviceCatalog.SensorTypes2.smogDetector == rc
                || NetworkModels.DeviceCatalog.SensorTypes2.coalGasDetector == rc
                || NetworkModels.DeviceCatalog.SensorTypes2.naturalGasDetector == rc
                || NetworkModels.DeviceCatalog.SensorTypes2.airQualityDetector == rc
                || NetworkModels.DeviceCatalog.MixedTypes.secondKind == rc
                || NetworkModels.DeviceCatalog.MixedTypes.thirdKind == rc
                || NetworkModels.DeviceCatalog.GeneralTypes.baseType == rc
                || NetworkModels.DeviceCatalog.MixedTypes.firstKind == rc;
    }
}
