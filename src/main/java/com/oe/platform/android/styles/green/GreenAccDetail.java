/*
 * Subclass of AccDetail that swaps in the green layout resource and returns GreenRegister as the
 * page class the base opens next.
 */
package com.oe.platform.android.styles.green;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.fragment.AccDetail;
import com.oe.platform.android.main.R;

public class GreenAccDetail extends AccDetail {
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_green_acc_detail;
	}
	
	@Override
	protected Class<? extends BaseFragment> getNextActivityClass() {
		return GreenRegister.class;
	}
}
