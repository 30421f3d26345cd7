/*
 * Holds static lookup tables for the IR remote layer: one shared code source, a key enum whose
 * ordinals key every map, converters between SmartDeviceType constants and the internal type
 * numbers used by BrandLists and RemoteMatcher, and two tables that turn key ordinals into numeric
 * key codes.
 */
package com.ws.up.frame.devices.ir;

import android.util.SparseIntArray;

import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SmartDeviceType;

public class RemoteKeyMaps {
    /**
     * Because this is static, this single instance and the caches inside it are shared by
     * RemoteMatcher and every other user of this class.
     */
    public static final IRCodeSource codeSource = new NativeIRCode();

    /**
     * The maps below key on ordinal(), so inserting or reordering constants shifts every entry;
     * e.g. VOL_MIN is 0, POWER is 5, PLAY is 25 and GUIDE is 26.
     */
    public enum Key {VOL_MIN, CH_PLUS, MENU, CH_MIN, VOL_PLUS, POWER, SILENCE, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9, KEY__, KEY_0, AV_TV, BACK, OK, UP, LEFT, RIGHT, DOWN, PLAY, GUIDE}

    public static final class KeyCodeMapper {

        public static boolean isSpecialRange(int keyCode) {
            return keyCode >= 4 && keyCode <= 5;
        }

        public static boolean isMiddleRange(int keyCode) {
            return keyCode >= 1 && keyCode <= 3;
        }

        /**
         * True for internal types 0 to 3; RemoteMatcher.match refuses every other type with result
         * code -2.
         */
        public static boolean isMainGroup(int keyCode) {
            return keyCode == 2 || keyCode == 1 || keyCode == 3 || keyCode == 0;
        }

        /**
         * Folds 4 and 5 into 1 and returns anything else unchanged, e.g. 5 gives 1 and 6 gives 6.
         */
        public static int normalizeCode(int code) {
            return isSpecialRange(code) ? 1 : code;
        }

        /**
         * Checks run in this order and the first equal constant wins; unlisted types give -1, and
         * 7, 9 and 11, which BrandLists accepts, are never produced here.
         */
        public static int toInternalCode(int type) {
            if (type == SmartDeviceType.IR_TV) return 1;
            if (type == SmartDeviceType.IR_AC) return 0;
            if (type == SmartDeviceType.IR_CAMERA) return 8;
            if (type == SmartDeviceType.IR_PROJECTOR) return 6;
            if (type == SmartDeviceType.IR_TV_BOX) return 3;
            if (type == SmartDeviceType.IR_WATER_HEATER) return 10;
            if (type == SmartDeviceType.IR_IPTV) return 2;
            if (type == SmartDeviceType.IR_OTHER) return 12;
            return -1;
        }

        /**
         * Inverse of toInternalCode for the eight codes it produces; any other code, including 7,
         * 9 and 11, gives -1.
         */
        public static int fromInternalCode(int internalCode) {
            switch (internalCode) {
                case 0:
                    return SmartDeviceType.IR_AC;
                case 1:
                    return SmartDeviceType.IR_TV;
                case 2:
                    return SmartDeviceType.IR_IPTV;
                case 3:
                    return SmartDeviceType.IR_TV_BOX;
                case 6:
                    return SmartDeviceType.IR_PROJECTOR;
                case 8:
                    return SmartDeviceType.IR_CAMERA;
                case 10:
                    return SmartDeviceType.IR_WATER_HEATER;
                case 12:
                    return SmartDeviceType.IR_OTHER;
                default:
                    return -1;
            }
        }
    }

    /**
     * Links each key to the one declared after it, e.g. VOL_MIN (0) to CH_PLUS (1); the last entry
     * is DOWN (24) to PLAY, so PLAY and GUIDE have no entry and get() returns 0 for them.
     */
    public static SparseIntArray nextKeyMap = new SparseIntArray() {
        {
            for (Key value : Key.values()) {
                if (value.ordinal() < RemoteKeyMaps.Key.PLAY.ordinal())
                    put(value.ordinal(), value.ordinal() + 1);
            }
        }
    };

    /**
     * Turns key ordinals into codes 1 to 23 for one key layout; KEY__, AV_TV and GUIDE are absent
     * and read as 0 through get().
     */
    public static SparseIntArray primaryKeyCodes = new SparseIntArray() {
        {
            put(Key.POWER.ordinal(), 1);
            put(Key.SILENCE.ordinal(), 2);
            put(Key.VOL_PLUS.ordinal(), 3);
            put(Key.VOL_MIN.ordinal(), 4);
            put(Key.CH_PLUS.ordinal(), 5);
            put(Key.CH_MIN.ordinal(), 6);
            put(Key.UP.ordinal(), 7);
            put(Key.LEFT.ordinal(), 8);
            put(Key.OK.ordinal(), 9);
            put(Key.RIGHT.ordinal(), 10);
            put(Key.DOWN.ordinal(), 11);
            put(Key.PLAY.ordinal(), 12);
            put(Key.KEY_1.ordinal(), 13);
            put(Key.KEY_2.ordinal(), 14);
            put(Key.KEY_3.ordinal(), 15);
            put(Key.KEY_4.ordinal(), 16);
            put(Key.KEY_5.ordinal(), 17);
            put(Key.KEY_6.ordinal(), 18);
            put(Key.KEY_7.ordinal(), 19);
            put(Key.KEY_8.ordinal(), 20);
            put(Key.KEY_9.ordinal(), 21);
            put(Key.KEY_0.ordinal(), 22);
            put(Key.BACK.ordinal(), 23);
            put(Key.MENU.ordinal(), 6);
        }
    };

    /**
     * A second layout with its own codes 1 to 23; here SILENCE, KEY__, AV_TV and PLAY are absent
     * and read as 0.
     */
    public static SparseIntArray secondaryKeyCodes = new SparseIntArray() {
        {
            put(Key.POWER.ordinal(), 1);
            put(Key.KEY_1.ordinal(), 2);
            put(Key.KEY_2.ordinal(), 3);
            put(Key.KEY_3.ordinal(), 4);
            put(Key.KEY_4.ordinal(), 5);
            put(Key.KEY_5.ordinal(), 6);
            put(Key.KEY_6.ordinal(), 7);
            put(Key.KEY_7.ordinal(), 8);
            put(Key.KEY_8.ordinal(), 9);
            put(Key.KEY_9.ordinal(), 10);
            put(Key.GUIDE.ordinal(), 11);
            put(Key.KEY_0.ordinal(), 12);
            put(Key.BACK.ordinal(), 13);
            put(Key.UP.ordinal(), 14);
            put(Key.LEFT.ordinal(), 15);
            put(Key.OK.ordinal(), 16);
            put(Key.RIGHT.ordinal(), 17);
            put(Key.DOWN.ordinal(), 18);
            put(Key.VOL_PLUS.ordinal(), 19);
            put(Key.VOL_MIN.ordinal(), 20);
            put(Key.CH_PLUS.ordinal(), 21);
            put(Key.CH_MIN.ordinal(), 22);
            put(Key.MENU.ordinal(), 23);
        }

    };

    /**
     * Failure reasons for remote operations, each paired with a fixed message string.
     */
    public enum ErrorCode {
        Success("Nothing wrong"),
        NetNUll("Current network is null"),
        TypeNotSupport("Current network is null"),
        TooLarge("Data is larger then we need"),
        IndexOutOfBounds("The index is larger then length of code table or smaller then 0"),
        KeyNotSupport("The index is larger then length of code table"),
        ParentNotFound("Parent of this virtual remote is not found"),
        KeyOutOfBounds("The key index is larger possible. Either key map or code table is wrong"),
        ConfigNotFound("Remote config not found"),
        PayloadNotFound("Payload remote config not found");

        public final String message;

        ErrorCode(String txt) {
            message = txt;
        }
    }

}
