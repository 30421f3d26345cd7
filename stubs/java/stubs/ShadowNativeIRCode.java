// Host stand-in for the native library "native-lib" that NativeIRCode loads (the IR code tables of the remotes), which
// the project does not hold: a Robolectric shadow of NativeIRCode's two native methods, registered in
// src/test/resources/robolectric.properties (Robolectric then makes the loadLibrary of its static block a no-op).
// Its small table is computed from the arguments, in the shapes that the callers read; it holds no real vendor codes:
// - getCodes(type): SETS code sets. An air conditioner's (type 0, BaseDevice.sendIrCode) is {n, n bytes}; any other
//   type's (BaseDevice.sendIrKey) is a lead byte (the type), 2 bytes (set, slot) for each key slot 1..SLOTS, and a
//   4-byte tail (0x5A, 0xA5, type, set).
// - getIndexes(type, way): one row per brand (way 0, BrandLists.brandNames order) or per model (way 1, brandAliases
//   order), each {2, c1, c2}: two code sets from FIRST up (no row holds a code set equal to its count in front).
// The learned-code lists of RemoteMatcher (src/main/assets: ac, tv, iptv, tvbox, pjt, dvd) list these code sets.
package stubs;

import com.ws.up.frame.devices.ir.BrandLists;
import com.ws.up.frame.devices.ir.NativeIRCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeIRCode.class)
public class ShadowNativeIRCode {
    public static final int SETS = 12, FIRST = 3, SLOTS = 25;

    @Implementation
    protected static byte[][] getCodes(int type) {
        byte[][] sets = new byte[SETS][];
        for (int set = 0; set < SETS; set++) {
            if (type == 0) {
                sets[set] = new byte[]{4, 0x5A, (byte) 0xA5, 0, (byte) set};
                continue;
            }
            byte[] row = new byte[1 + 2 * SLOTS + 4];
            row[0] = (byte) type;
            for (int slot = 1; slot <= SLOTS; slot++) {
                row[2 * slot - 1] = (byte) set;
                row[2 * slot] = (byte) slot;
            }
            System.arraycopy(new byte[]{0x5A, (byte) 0xA5, (byte) type, (byte) set}, 0, row, row.length - 4, 4);
            sets[set] = row;
        }
        return sets;
    }

    @Implementation
    protected static int[][] getIndexes(int type, int way) {
        String[] names = way == 0 ? BrandLists.brandNames(type) : BrandLists.brandAliases(type);
        int[][] rows = new int[names.length][];
        for (int i = 0; i < names.length; i++)
            rows[i] = new int[]{2, FIRST + i % (SETS - FIRST), FIRST + (i + 4) % (SETS - FIRST)};
        return rows;
    }
}
