/*
 * Place subclass that uses the green layout and hands back GreenLogin as the target page class for
 * the base navigation.
 */
package com.oe.platform.android.styles.green;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.Place;
import com.oe.platform.android.main.R;

/**
 * Place page for the green theme.
 */
public class GreenPlace extends Place {
	private static final String TAG20 = "g";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_green_place;
	}
	
	@Override
	protected Class<? extends BaseFragment> getTargetClass() {
		return GreenLogin.class;
	}
}
