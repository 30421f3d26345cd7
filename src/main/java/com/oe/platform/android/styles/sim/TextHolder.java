/*
 * Holds a row whose root view is the TextView itself. The constructor casts itemView, so a root of
 * any other type throws ClassCastException.
 */
package com.oe.platform.android.styles.sim;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public final TextView getTextView() {
        return this.textView;
    }

    public TextHolder(View itemView) {
        super(itemView);
        this.textView = (TextView)itemView;
    }
}
