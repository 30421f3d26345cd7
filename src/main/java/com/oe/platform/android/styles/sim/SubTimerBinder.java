/*
 * Binds a footer row below a target's timers, with an add button and, for non-group targets, a
 * refresh button. Binding needs the main activity and its current fragment, because the click
 * handlers open the timer editor from that fragment. If either is missing, the row keeps its
 * inflated or previously bound state. Groups get a GroupClickListener and a hidden refresh button.
 * Single targets get an ItemClickListener and a refresh button that reloads timers through the
 * network captured when the binder was created.
 */
package com.oe.platform.android.styles.sim;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.TimerManager;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;

import me.drakeet.multitype.ItemViewBinder;

public final class SubTimerBinder extends ItemViewBinder<Target, SubTimerHolder> {
    /**
     * Read once when the binder is created; if it is null, refresh taps do nothing.
     */
    private final GlobalNetwork network = CoreData.getInstance().getNetwork();

    @Override
    protected long getItemId(Target item) {
        // Combines this binder instance's hash with the target's hash. For example, a binder hash
        // of 2 and a target hash of 5 give 2*31+5 = 67.
        return (long) (hashCode() * 31) + item.hashCode();
    }

    @Override
    protected SubTimerHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.footer_sub_timer, parent, false);
        return new SubTimerHolder(view);
    }

    @Override
    protected void onBindViewHolder(SubTimerHolder holder, Target target) {
        MainActivity activity = App.mainActivity;
        if(activity != null) {
            BaseFragment fragment = activity.getCurrentFragment();
            if(fragment != null) {
                // The same drawable object is set as the background of both layouts.
                Drawable drawable = AppHelper.getDrawable(R.drawable.round_rect_bordered);
                holder.getRefreshLayout().setBackground(drawable);
                holder.getAddLayout().setBackground(drawable);

                LinearLayout layout;
                View.OnClickListener listener;
                if(target.isGroup()) {
                    // Visibility is set in both branches because recycled holders can move between
                    // group and non-group targets.
                    holder.getRefreshLayout().setVisibility(View.GONE);
                    holder.getSpacer().setVisibility(View.GONE);
                    layout = holder.getAddLayout();
                    listener = new GroupClickListener(target, fragment);
                }
                else {
                    holder.getRefreshLayout().setVisibility(View.VISIBLE);
                    holder.getSpacer().setVisibility(View.VISIBLE);
                    holder.getRefreshLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            GlobalNetwork network1 = network;
                            if(network1 != null) {
                                AppHelper.pulseView(view);
                                // pulseView gives tap feedback first. The reload then uses the
                                // device handler looked up by the target's uniId.
                                TimerManager.getInstance().load(
                                        network1.getDeviceHandler(target.uniId()), true);
                            }
                        }
                    });
                    layout = holder.getAddLayout();
                    listener = new ItemClickListener(target, fragment);
                }
                layout.setOnClickListener(listener);
            }
        }
    }
}
