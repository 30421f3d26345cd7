/*
 * Restyles the inherited device-edit page header after the base view setup: green back and confirm
 * icons, white title text, and a green default background on the top bar.
 */
package com.oe.platform.android.styles.green;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.fragment.ModifyDeviceFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

/**
 * Applies the green theme to the top bar.
 */
public class GreenTopBarFragment extends ModifyDeviceFragment {
    private static final String TAG19 = "f";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both icon views are cast to TintImageView, so the layout must declare them with that
        // type.
        TintImageView ivBack = (TintImageView) view.findViewById(R.id.iv_back);
        ivBack.setImageResource(R.drawable.green_back);
        ivBack.setTintColor(Color.WHITE);

        TintImageView ivConfirm = (TintImageView) view.findViewById(R.id.iv_confirm);
        ivConfirm.setTint(false);
        ivConfirm.setImageResource(R.drawable.green_confirm);

        // The title id that follows comes from the uCrop library's R class, not the app's.
        view.findViewById(R.id.rl_top).setBackgroundColor(getResources().getColor(R.color.greenDefault));
        ((TextView) view.findViewById(com.yalantis.ucrop.R.id.title)).setTextColor(Color.WHITE);
    }
}
