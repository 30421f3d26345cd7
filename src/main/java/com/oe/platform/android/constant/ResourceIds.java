/*
 * Groups fixed lists of Android resource ids as plain int arrays: string ids in StringIds, icon
 * sets in DrawableIds, and two default numbers in Defaults. The arrays are public, static and not
 * final, so callers share them and can replace or edit them. Any code that picks an entry by
 * position sees later entries shift if one is inserted or removed.
 */
package com.oe.platform.android.constant;

public class ResourceIds {

    public static class StringIds {
        /**
         * 17 string ids.
         */
        public static int[] ids = new int[]{
                2131756522,
                2131755125,
                2131755356,
                2131755610,
                2131755634,
                2131755651,
                2131755768,
                2131755801,
                2131755815,
                2131756143,
                2131756362,
                2131756379,
                2131756691,
                2131756776,
                2131756255,
                2131756524,
                2131755587
        };
    }

    public static class DrawableIds {

        /**
         * 12 icon ids, none of which appear in allIcons.
         */
        public static int[] iconIds = new int[]{
                2131231068,
                2131231072,
                2131231073,
                2131231074,
                2131231075,
                2131231076,
                2131231077,
                2131231078,
                2131231079,
                2131231069,
                2131231070,
                2131231071
        };

        /**
         * 15 ids; ten of them recur in listIcons in a different order.
         */
        public static int[] statusIcons = new int[]{
                2131231755,
                2131231762,
                2131231769,
                2131231767,
                2131231766,
                2131231759,
                2131231760,
                2131231768,
                2131231763,
                2131231758,
                2131231757,
                2131231765,
                2131231761,
                2131231764,
                2131231756
        };

        /**
         * 13 ids, repeated in the same order as the second group of allIcons.
         */
        public static int[] cloudIcons = new int[]{
                2131231355,
                2131230972,
                2131230978,
                2131231098,
                2131231116,
                2131231155,
                2131231252,
                2131231770,
                2131231408,
                2131231413,
                2131231874,
                2131231487,
                2131231565
        };

        public static int[] arrowIcons = new int[]{
                2131231258,
                2131231259,
                2131231260,
                2131231261,
                2131231262,
                2131231263,
                2131231264
        };

        public static int[] toggleIcons = new int[]{
                2131231559,
                2131231560,
                2131231561,
                2131231562,
                2131231563,
                2131231564
        };
        /**
         * 17 ids. One value is shared with cloudIcons, and the other 16 form the third group of
         * allIcons in the same order.
         */
        public static int[] menuIcons = new int[]{
                2131231365,
                2131230823,
                2131231006,
                2131231131,
                2131231140,
                2131231149,
                2131231266,
                2131231288,
                2131231355,
                2131231551,
                2131231692,
                2131231726,
                2131231936,
                2131231957,
                2131231642,
                2131231868,
                2131231121
        };

        /**
         * 41 ids in three groups: 12 of its own, then all of cloudIcons, then menuIcons without
         * the value already taken from cloudIcons, so no id appears twice.
         */
        public static int[] allIcons = new int[]{
                2131231231,
                2131231234,
                2131231237,
                2131231243,
                2131231225,
                2131231240,
                2131231249,
                2131231219,
                2131231222,
                2131231228,
                2131231246,
                2131231216,

                2131231355,
                2131230972,
                2131230978,
                2131231098,
                2131231116,
                2131231155,
                2131231252,
                2131231770,
                2131231408,
                2131231413,
                2131231874,
                2131231487,
                2131231565,

                2131231365,
                2131230823,
                2131231006,
                2131231131,
                2131231140,
                2131231149,
                2131231266,
                2131231288,
                2131231551,
                2131231692,
                2131231726,
                2131231936,
                2131231957,
                2131231642,
                2131231868,
                2131231121
        };

        /**
         * Six entries, none shared with sceneIcons2, which also has six.
         */
        public static int[] sceneIcons = new int[]{
                2131231277,
                2131231273,
                2131231274,
                2131231275,
                2131231276,
                2131231278
        };

        public static int[] sceneIcons2 = new int[]{
                2131231279,
                2131231280,
                2131231281,
                2131231282,
                2131231283,
                2131231284
        };

        public static int[] badgeIcons = new int[]{
                2131231554,
                2131231555,
                2131231556,
                2131231557
        };

        /**
         * 14 ids: ten from statusIcons in another order, plus four that appear in no other array
         * here.
         */
        public static int[] listIcons = new int[]{
                2131231761,
                2131231755,
                2131231762,
                2131231859,
                2131231769,
                2131231767,
                2131231759,
                2131231766,
                2131231573,
                2131231760,
                2131231477,
                2131231765,
                2131231757,
                2131231903
        };
    }

    public static class Defaults {
        /**
         * In milliseconds, so 10 seconds.
         */
        public static int timeoutMillis = 10000;
        /**
         * Public and mutable, like the arrays.
         */
        public static int retryCount = 14;
    }
}
