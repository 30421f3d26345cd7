/*
 * Holds one no-argument callback interface whose onAction carries no data.
 */
package com.oe.platform.android.util;

public class Callbacks {

	public interface Callback {

		void onAction();
	}
}
