/*
 * Blue-styled account detail page: it supplies its own layout and sends the user on to
 * BlueRegister as the next page.
 */
package com.oe.platform.android.styles.blue;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.AccDetail;
import com.oe.platform.android.main.R;

public class BlueAccDetail extends AccDetail {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_acc_detail;
    }

    @Override
    protected Class<? extends BaseFragment> getNextActivityClass() {
        return BlueRegister.class;
    }
}
