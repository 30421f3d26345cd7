/*
 * Callback that hands one String result to the caller.
 */
package com.oe.platform.android.callback;

public interface StringCallback {
	void onResponse(String result);
}
