/*
 * Blue-styled register page with its own layout; its login page is BlueLogin, which links back
 * here in turn.
 */
package com.oe.platform.android.styles.blue;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.Register;
import com.oe.platform.android.main.R;

public class BlueRegister extends Register {
    @Override
    protected Class<? extends BaseFragment> getLoginPage() {
        return BlueLogin.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_register;
    }
}
