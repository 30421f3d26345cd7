/*
 * Callback that hands one boolean result to the caller.
 */
package com.oe.platform.android.callback;

public interface BoolCallback {
	void onResponse(boolean result);
}
