/*
 * Subclass of EditGroup that adds nothing but one private tag string.
 */
package com.oe.platform.android.styles.green;

import com.oe.platform.android.fragment.EditGroup;

public class GreenEditGroup2 extends EditGroup {
	private static final String TAG = "c";
}
