/*
 * Blue-styled login page with its own layout; its register page is BlueRegister and its main
 * target is BlueMain.
 */
package com.oe.platform.android.styles.blue;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.Login;
import com.oe.platform.android.main.R;

public class BlueLogin extends Login {
    @Override
    protected Class<? extends BaseFragment> getRegisterPage() {
        return BlueRegister.class;
    }

    @Override
    protected Class<? extends BaseFragment> getMainTargetClass() {
        return BlueMain.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blue_login;
    }
}
