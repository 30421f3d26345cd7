/*
 * Callback that hands one int result to the caller.
 */
package com.oe.platform.android.callback;

public interface IntCallback {
	void onResponse(int result);
}
