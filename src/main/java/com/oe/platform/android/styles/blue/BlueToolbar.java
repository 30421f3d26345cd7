/*
 * Device edit page in the blue style that recolors its top bar after the base setup.
 */
package com.oe.platform.android.styles.blue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.fragment.ModifyDeviceFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

public class BlueToolbar extends ModifyDeviceFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up by id here rather than taken from base fields; iv_back and
        // iv_confirm must be TintImageViews.
        TintImageView mIvBack = (TintImageView) view.findViewById(R.id.iv_back);
        mIvBack.setImageResource(R.drawable.blue_back);
        mIvBack.setTintColor(Color.WHITE);
        ((TintImageView) view.findViewById(R.id.iv_confirm)).setTintColor(Color.WHITE);
        // The bar uses the fixed blueDefault color rather than ThemeUtils' theme color, and the
        // title id is resolved through com.yalantis.ucrop.R.
        view.findViewById(R.id.rl_top).setBackgroundColor(getResources().getColor(R.color.blueDefault));

        ((TextView) view.findViewById(com.yalantis.ucrop.R.id.title)).setTextColor(Color.WHITE);
    }
}
