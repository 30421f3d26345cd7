/*
 * Click handler for one device's timers: it stores its target under the timer editor's key in
 * AppConfig and then opens the timer editor. The editor gets a free timer slot and the target's
 * raw type as arguments, and the current page stays on the back stack.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.recent.TimerManager;

final class ItemClickListener implements View.OnClickListener {
    final Target target;
    final BaseFragment fragment;

    ItemClickListener(Target target, BaseFragment fragment) {
        this.target = target;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AppConfig.putObject(TimerEditFragment.Companion.getTargetKey(), target);
        Bundle args = new Bundle();
        // TimerManager picks the slot among the positions still free for this target's uniId.
        args.putInt("usablePosition", TimerManager.getInstance().findFreePosition(target.uniId()));
        args.putInt("type", target.rawType());
        fragment.openPageKeepBack(TimerEditFragment.class, args);
    }
}
