/*
 * Binds a single environment card whose vertical pager shows envDataRows through one shared
 * EnvDataPagerAdapter, with a "more" link that dispatches the env service info. The pager
 * auto-advances one page every 3000 ms while the card is attached. The pager field is set on bind
 * and attach and cleared on detach; the self-rescheduling runnable stops once it finds no pager.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.EnvDataRow;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.main.R;
import com.peldebex.widget.VerticalViewPager;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

public final class EnvAdapter extends ItemViewBinder {

    private final ArrayList<EnvDataRow> envDataRows;
    private final ServiceInfoListener dispatcher;
    private final Handler handler;
    private final EnvDataPagerAdapter adapter;
    private final Runnable autoScroll;
    private VerticalViewPager pager;

    /**
     * Item ids come from the String item's hash code, so a non-String item fails at the cast in
     * getItemId.
     */
    protected long hashItemId(String item) {
        return (long) item.hashCode();
    }

    @Override
    public long getItemId(Object item) {
        return this.hashItemId((String) item);
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public EnvHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_common_env, parent, false);
        return new EnvHolder(view);
    }

    /**
     * Attach records the holder's pager before starting the scroll loop, because the runnable
     * reads it through getPager().
     */
    protected void attachHolder(EnvHolder holder) {
        super.onViewAttachedToWindow(holder);
        this.pager = holder.getEnvPager();
        this.startAutoScroll();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.attachHolder((EnvHolder) holder);
    }

    public void bindHolder(EnvHolder holder, String item) {
        holder.getMoreText().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                dispatcher.onServiceInfo(ServiceInfo.Companion.getEnv());
            }
        });
        VerticalViewPager envPager = holder.getEnvPager();
        // The same pager adapter instance is set on every bound holder.
        envPager.setAdapter(this.adapter);
        this.pager = holder.getEnvPager();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindHolder((EnvHolder) holder, (String) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return this.createHolder(inflater, parent);
    }

    public final EnvDataPagerAdapter getPagerAdapter() {
        return this.adapter;
    }

    protected void detachHolder(EnvHolder holder) {
        super.onViewDetachedFromWindow(holder);
        this.stopAutoScroll();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        this.detachHolder((EnvHolder) holder);
    }

    public final VerticalViewPager getPager() {
        return this.pager;
    }

    /**
     * Scrolling starts only with more than one row; removing the callback first keeps at most one
     * pending. The row count is checked only at start.
     */
    public final void startAutoScroll() {
        if (this.envDataRows.size() > 1) {
            this.handler.removeCallbacks(this.autoScroll);
            this.handler.postDelayed(this.autoScroll, 3000L);
        }

    }

    /**
     * Clearing the pager also makes a callback already running do nothing and not reschedule
     * itself.
     */
    public final void stopAutoScroll() {
        this.pager = null;
        this.handler.removeCallbacks(this.autoScroll);
    }

    public final ServiceInfoListener getDispatcher() {
        return this.dispatcher;
    }

    public EnvAdapter(ArrayList<EnvDataRow> envDataRows, ServiceInfoListener dispatcher) {
        super();
        this.envDataRows = envDataRows;
        this.dispatcher = dispatcher;
        this.handler = new Handler(Looper.getMainLooper());
        this.adapter = new EnvDataPagerAdapter(this.envDataRows);
        // Each tick advances the pager by one page and reposts itself after 3000 ms; with no pager
        // it exits without reposting.
        this.autoScroll = new Runnable() {
            @Override
            public void run() {
                VerticalViewPager pager = EnvAdapter.this.getPager();
                if (pager != null) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    EnvAdapter.this.getHandler().removeCallbacks(this);
                    EnvAdapter.this.getHandler().postDelayed(this, 3000L);
                }

            }
        };
    }
}
