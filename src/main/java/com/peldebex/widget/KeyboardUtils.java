/*
 * Static helpers that hide the soft keyboard for a window token or show it for a view, both
 * through the application's InputMethodManager, passing no flags and doing nothing when that
 * service lookup returns null.
 */
package com.peldebex.widget;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	public static void hideSoftInput(IBinder token, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null == imm) {return;}
		imm.hideSoftInputFromWindow(token, 0);
	}

	public static void showSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null == imm) {return;}
		imm.showSoftInput(view, 0);
	}
}
