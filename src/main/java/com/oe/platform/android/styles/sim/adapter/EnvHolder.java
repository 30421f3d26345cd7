/*
 * Holds the "more" text and vertical pager of an environment card, looked up once by id in the
 * constructor and read by EnvAdapter through its getters.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.peldebex.widget.VerticalViewPager;

public final class EnvHolder extends RecyclerView.ViewHolder {
    private final TextView moreText;
    private final VerticalViewPager envPager;

    public final TextView getMoreText() {
        return this.moreText;
    }

    public final VerticalViewPager getEnvPager() {
        return this.envPager;
    }

    public EnvHolder(View itemView) {
        super(itemView);
        this.moreText = (TextView) itemView.findViewById(R.id.tvMore);
        this.envPager = (VerticalViewPager) itemView.findViewById(R.id.envPager);
    }
}
