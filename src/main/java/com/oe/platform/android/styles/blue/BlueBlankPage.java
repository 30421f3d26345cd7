/*
 * Music control page in the blue style that differs from its base only by forcing a white
 * background on the root view.
 */
package com.oe.platform.android.styles.blue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.fragment.MusicControlFragment;

public class BlueBlankPage extends MusicControlFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);

    }
}
