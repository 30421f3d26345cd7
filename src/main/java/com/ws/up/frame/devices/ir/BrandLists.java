/*
 * Maps a numeric device-type code to string arrays from IrDeviceCatalog: brandNames returns the
 * brand list for that code and brandAliases returns a second list, and both accept codes 0-3 and
 * 6-11.
 */
package com.ws.up.frame.devices.ir;

public class BrandLists {
    /**
     * RemoteMatcher treats each name's position in this array as the row number in the same type's
     * index table, so reordering entries changes which brand a row reports.
     */
    public static String[] brandNames(int type) {
        switch (type) {
            case 0:
                return IrDeviceCatalog.getAcBrands();
            case 1:
                return IrDeviceCatalog.getTvBrands();
            case 2:
                return IrDeviceCatalog.getStbBrands();
            case 3:
                return IrDeviceCatalog.getRegionNames();
            case 6:
                return IrDeviceCatalog.getProjectorBrands();
            case 7:
                return IrDeviceCatalog.getDvdBrands();
            case 8:
                return IrDeviceCatalog.getCameraBrands();
            case 9:
                return IrDeviceCatalog.getAirPurifierBrands();
            case 10:
                return IrDeviceCatalog.getWaterHeaterBrands();
            case 11:
                return IrDeviceCatalog.getBrands();
            default:
                // Codes 4, 5, 12 and any other unlisted value get an empty array, not null, so
                // callers can loop over the result directly.
                return new String[]{};
        }
    }

    public static String[] brandAliases(int type) {
        switch (type) {
            case 0:
                return IrDeviceCatalog.getModelNames();
            case 1:
                return IrDeviceCatalog.getModels();
            case 2:
                return IrDeviceCatalog.getStbModels();
            case 3:
                return IrDeviceCatalog.getDeviceModels();
            case 6:
                return IrDeviceCatalog.getProjectorModelNames();
            case 7:
                return IrDeviceCatalog.getDvdModels();
            case 8:
                return IrDeviceCatalog.getCameraModels();
            case 9:
                return IrDeviceCatalog.getAirPurifierModels();
            case 10:
                return IrDeviceCatalog.getWaterHeaterModels();
            case 11:
                return IrDeviceCatalog.getAudioModels();
            default:
                return new String[]{};
        }
    }
}
