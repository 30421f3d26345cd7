/*
 * Loads IR code and index tables through JNI and memoizes each non-null result, so repeated
 * lookups with the same arguments return the cached array.
 */
package com.ws.up.frame.devices.ir;

import android.util.SparseArray;

import java.util.HashMap;

public class NativeIRCode implements IRCodeSource {

	private SparseArray<byte[][]> codesCache = new SparseArray<>();
	private HashMap<String, int[][]> indexesCache = new HashMap<>();

	// Used to load the 'native-lib' library on application startup.
	static {
		System.loadLibrary("native-lib");
	}

	private native static byte[][] getCodes(int $devicetype);
	private native static int[][] getIndexes(int $devicetype4, int $irsort4);

	@Override
	public byte[][] findCodes(int $devicetype) {
		byte[][] codes = codesCache.get($devicetype);
		if(codes==null){
			codes = getCodes($devicetype);
			if(codes!=null) codesCache.put($devicetype,codes);
		}
		return codes;
	}

	@Override
	public int[][] findIndexes(int $devicetype, int $irsort) {
		// Index tables are cached under a composite key, e.g. type 1 with sort 0 becomes "1_0"; a
		// null native result is not stored and is fetched again on the next call.
		String key = $devicetype+"_"+$irsort;
		int[][] codes = indexesCache.get(key);
		if(codes==null){
			codes = getIndexes($devicetype, $irsort);
			if(codes!=null) indexesCache.put(key,codes);
		}
		return codes;
	}
}
