/*
 * Plain holder for a static row; it keeps no view references and only rejects a null itemView.
 */
package com.oe.platform.android.styles.sim;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class NoTimerViewHolder extends RecyclerView.ViewHolder {
    public NoTimerViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }
}
