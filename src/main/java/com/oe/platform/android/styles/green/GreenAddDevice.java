/*
 * Recolours the inherited add-device header once the base view is built: a theme-coloured bar,
 * white title and refresh icon, and a green back arrow.
 */
package com.oe.platform.android.styles.green;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.fragment.AddDevice;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.ThemeUtils;

public class GreenAddDevice extends AddDevice {
	private static String TAG_NAME = "b";
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mRlTop.setBackgroundColor(ThemeUtils.getThemeColor());
		// Tinting is switched off before the image is set, so the green back drawable keeps its
		// own colours.
		mIvBack.setTint(false);
		mIvBack.setImageResource(R.drawable.green_back);
		mTvTitle.setTextColor(Color.WHITE);
		mIvRefresh.setTintColor(Color.WHITE);
	}
}
