/*
 * A CategoryPage that loads a fixed forum list address with no login parameters and, on its first
 * resume ever, shows a one-off tips dialog.
 */
package com.oe.platform.android.styles.sim;

import android.support.v4.app.FragmentActivity;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.peldebex.widget.dialog.DialogBuilder;

import java.util.HashMap;

/**
 * 论坛模块，显示网络上的论坛页面
 */
public final class BbsModule extends CategoryPage {

	private HashMap cache;


	@Override
	protected String updateDivider() {
		return "http://bbs.smarthome.example/forum.php?forumlist=1";
	}

    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
	public void onResumeHook() {
		super.onResumeHook();

		/*只在第一次打开论坛时弹出提示*/
		if (AppHelper.getPrefBoolean("config", "firstClickBbs", true)){
			// The flag is cleared before the activity check, so if no activity is attached at that
			// moment the tip is skipped for good.
			AppHelper.putPrefBoolean("config", "firstClickBbs", false);


			FragmentActivity ctx = getActivity();
			if (ctx != null) {
				// Only one button is shown, and it just dismisses the dialog.
				new DialogBuilder(ctx).setCancelButtonVisible(false)
						.setButtonListener(DismissClickListener.DISMISS_LISTENER)
						.setTitle(getString(R.string.cozy_tips))
						.setMsg(getString(R.string.bbs_tips))
						.show();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearCache();
	}
}
