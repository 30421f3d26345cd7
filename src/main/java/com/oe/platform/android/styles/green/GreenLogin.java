/*
 * Binds the shared Login flow to green pages: the green layout, GreenRegister as the sign-up page,
 * and GreenMain as the main target class.
 */
package com.oe.platform.android.styles.green;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.Login;
import com.oe.platform.android.main.R;

/**
 * Login page for the green theme.
 */
public class GreenLogin extends Login {
	private static final String TAG = "e";

	@Override
	protected Class<? extends BaseFragment> getRegisterPage() {
		return GreenRegister.class;
	}
	
	@Override
	protected Class<? extends BaseFragment> getMainTargetClass() {
		return GreenMain.class;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_green_login;
	}
}
