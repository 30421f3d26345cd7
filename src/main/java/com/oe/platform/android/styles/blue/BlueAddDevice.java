/*
 * Blue-styled add-device page that reuses the base AddDevice screen and only recolors its header.
 */
package com.oe.platform.android.styles.blue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.fragment.AddDevice;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.ThemeUtils;

public class BlueAddDevice extends AddDevice {
    /**
     * Runs the base view setup first, then paints the top bar in the theme color and tints the
     * back arrow, title and refresh icon white.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRlTop.setBackgroundColor(ThemeUtils.getThemeColor());
        mIvBack.setTintColor(Color.WHITE);
        mIvBack.setImageResource(R.drawable.blue_back);
        mTvTitle.setTextColor(Color.WHITE);
        mIvRefresh.setTintColor(Color.WHITE);
    }
}
