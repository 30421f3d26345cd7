/*
 * Restyles the shared network screen in green: after the base view setup, the back arrow gets
 * tinting turned off and a green drawable, the top bar takes the green colour and the title text
 * turns white.
 */
package com.oe.platform.android.styles.green;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.fragment.ShareNetworkFragment;
import com.oe.platform.android.main.R;

public class GreenStyleFragment extends ShareNetworkFragment implements View.OnClickListener {

    private static final String TAG = "i";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tintBackImage.setTint(false);
        tintBackImage.setImageResource(R.drawable.green_back);
        topBar.setBackgroundColor(getResources().getColor(R.color.greenDefault));
        titleText.setTextColor(Color.WHITE);
    }
}
