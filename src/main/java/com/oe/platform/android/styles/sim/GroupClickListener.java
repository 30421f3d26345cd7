/*
 * Click handler for group targets: it stores the target under the timer editor's key in AppConfig
 * and opens the timer editor with no arguments. Unlike ItemClickListener, it passes no free slot
 * or type.
 */
package com.oe.platform.android.styles.sim;

import android.view.View;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;

final class GroupClickListener implements View.OnClickListener {
    final Target target;
    final BaseFragment fragment;

    GroupClickListener(Target target, BaseFragment fragment) {
        this.target = target;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppConfig.putObject(TimerEditFragment.Companion.getTargetKey(), target);
        fragment.openPage(TimerEditFragment.class);
    }
}
