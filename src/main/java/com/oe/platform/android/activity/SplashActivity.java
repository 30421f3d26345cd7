/*
 * Launch screen that starts MainActivity at once and finishes itself, so going back from
 * MainActivity does not return here.
 */
package com.oe.platform.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.oe.platform.android.base.BaseActivity;

public class SplashActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}
}
