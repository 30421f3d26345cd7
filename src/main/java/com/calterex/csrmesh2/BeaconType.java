/*
 * Maps the integer beacon format codes 0 to 5 to named constants and display strings, folding
 * every other code into RESERVED.
 */
package com.calterex.csrmesh2;

public enum BeaconType {
    CSR(0),
    I_BEACON(1), /*!< I_BEACON format */
    EDDY_STONE_URL(2), /*!< EDDY_STONE_URL format */
    EDDY_STONE_UID(3), /*!< EDDY_STONE_UID format */
    LTE(4), /*!< LTE format */
    LUMICAST(5), /*!< LUMICAST format */
    RESERVED(6), /*!< Any other value */
    ;

    /**
     * Numeric code given to each constant; RESERVED holds 6.
     */
    private int value;

    BeaconType(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0..5, including 6 and negatives, returns RESERVED.
     */
    public static BeaconType fromValue(int beaconType) {

        switch (beaconType) {
            case 0:
                return CSR;
            case 1:
                return I_BEACON;
            case 2:
                return EDDY_STONE_URL;
            case 3:
                return EDDY_STONE_UID;
            case 4:
                return LTE;
            case 5:
                return LUMICAST;
            default:
                return RESERVED;
        }
    }

    /**
     * Works from the argument, not from this constant, so LTE.getString(1) returns "iBEACON";
     * unknown codes give "RESERVED".
     */
    public String getString(int beaconType) {

        switch (beaconType) {
            case 0:
                return "CSR";
            case 1:
                return "iBEACON";
            case 2:
                return "EDDYSTONE URL";
            case 3:
                return "EDDYSTONE UID";
            case 4:
                return "LTE";
            case 5:
                return "LUMICAST";
            default:
                return "RESERVED";
        }
    }

    public int getValue() {
        return value;
    }

}
