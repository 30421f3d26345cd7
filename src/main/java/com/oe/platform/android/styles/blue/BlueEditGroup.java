/*
 * Group editing page in the blue style that tints the device icons and the top bar with the theme
 * color.
 */
package com.oe.platform.android.styles.blue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.fragment.EditGroup;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;

public class BlueEditGroup extends EditGroup {
    /**
     * Tints each device icon in the theme color; holder.icon must be a TImageView or the cast
     * throws.
     */
    @Override
    protected void onBindDeviceItem(EditGroup.DeviceViewHolder holder, int position) {
        ((TImageView) holder.icon).setTintColor(ThemeUtils.getThemeColor());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRlTop.setBackgroundColor(ThemeUtils.getThemeColor());
        mBack.setImageResource(R.drawable.blue_back);
        ((TintImageView) mConfirm).setTintColor(Color.WHITE);
        ((TintImageView) mBack).setTintColor(Color.WHITE);
    }
}
