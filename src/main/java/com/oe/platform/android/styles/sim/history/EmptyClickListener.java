/*
 * Stateless click handler, kept as one shared instance, that opens CategoryPage with the mall main
 * page URL built by MallUrls.
 */
package com.oe.platform.android.styles.sim.history;

import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.MallUrls;
import com.oe.platform.android.styles.sim.CategoryPage;

final class EmptyClickListener implements View.OnClickListener {
	public static final EmptyClickListener INSTANCE = new EmptyClickListener();
	
	@Override
	public final void onClick(View it) {
		MainActivity mainActivity = App.mainActivity;
		// Without a main activity or a current fragment, the click is ignored.
		if (mainActivity != null) {
			BaseFragment fragment = mainActivity.getCurrentFragment();
			if (fragment != null) {
				final Bundle data = new Bundle();
				data.putString("url", MallUrls.mallPageUrl("#/main/mall"));
				fragment.openPageKeepBack(CategoryPage.class, data);
			}
		}
	}
}
