/*
 * Green registration page with the green layout and GreenLogin as the login page; after the base
 * view setup it strips the captcha button's background.
 */
package com.oe.platform.android.styles.green;

import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.Register;
import com.oe.platform.android.main.R;

/**
 * @description: green theme user register page
 */
public class GreenRegister extends Register {
	private static final String TAG = "h";

	@Override
	protected Class<? extends BaseFragment> getLoginPage() {
		return GreenLogin.class;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_green_register;
	}
	
	@Override
    public void onViewCreated(View view, Bundle bundle) {
    	super.onViewCreated(view, bundle);
    	
    	// Colour 0 is fully transparent, and because this runs after super it replaces any
    	// background set there.
    	mBtnCaptcha.setBackgroundColor(0);
    }
}
