/*
 * Holder for the loading row; it keeps no view references.
 */
package com.oe.platform.android.styles.sim;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class LoadingHolder extends RecyclerView.ViewHolder {
    public LoadingHolder(View itemView) {
        super(itemView);
    }
}
