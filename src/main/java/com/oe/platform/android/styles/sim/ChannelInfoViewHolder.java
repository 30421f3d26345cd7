/*
 * Caches the icon, title, condition and count views of one list row so a binder can fill them
 * without repeated lookups. Each view is found by id once in the constructor; if the layout lacks
 * one of the four ids, the Kotlin null check throws there rather than at bind time. The getters
 * only hand out these cached views.
 */
package com.oe.platform.android.styles.sim;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.main.R;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelInfoViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView conditionView;
    private final TextView countView;

    public ChannelInfoViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        // The casts expect ivIcon to be an ImageView and the three tv ids to be TextViews; a
        // different widget type fails with ClassCastException during construction.
        View view = itemView.findViewById(R.id.ivIcon);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.ivIcon)");
        this.iconView = (ImageView) view;
        view = itemView.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.tvTitle)");
        this.titleView = (TextView) view;
        view = itemView.findViewById(R.id.tvCondition);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.tvCondition)");
        this.conditionView = (TextView) view;
        view = itemView.findViewById(R.id.tvCount);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.tvCount)");
        this.countView = (TextView) view;
    }

    public final ImageView getIconView() {
        return this.iconView;
    }

    public final TextView getTitleView() {
        return this.titleView;
    }

    public final TextView getConditionView() {
        return this.conditionView;
    }

    public final TextView getCountView() {
        return this.countView;
    }
}
