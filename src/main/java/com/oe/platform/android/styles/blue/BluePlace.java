/*
 * Blue-styled place page with its own layout, whose target page is BlueLogin, which leads into the
 * blue login flow.
 */
package com.oe.platform.android.styles.blue;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.Place;
import com.oe.platform.android.main.R;

public class BluePlace extends Place {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_place;
    }

    @Override
    protected Class<? extends BaseFragment> getTargetClass() {
        return BlueLogin.class;
    }
}
