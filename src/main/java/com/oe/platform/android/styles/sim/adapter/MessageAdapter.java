/*
 * RecyclerView adapter that shows a list of string resource ids as rows, each with a tinted circle
 * icon. The first row is drawn in red and every other row in the default icon colour. Rows are
 * inflated from item_msg and wrapped in MessageHolder, which bindHolder then fills for each
 * position.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;

import java.util.ArrayList;

public final class MessageAdapter extends RecyclerView.Adapter {
    /**
     * Each element is passed to setText(int), so it must be a string resource id, not display
     * text.
     */
    private final ArrayList<Integer> messages;

    public MessageAdapter(final ArrayList<Integer> messages) {
        super();
        this.messages = messages;
    }

    public MessageHolder inflateHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
        return new MessageHolder(view);
    }

    public void bindHolder(final MessageHolder holder, final int n) {
        int n2;
        // Position 0 is highlighted. For example, with three messages only the top row is red and
        // the other two use simIconDefaultColor.
        if (n == 0) {
            n2 = AppHelper.getColor(R.color.red);
        }
        else {
            n2 = AppHelper.getColor(R.color.simIconDefaultColor);
        }
        // The icon drawable and the TintImageView's own tint colour both get the same value as the
        // text colour.
        holder.getIcon().setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, n2));
        holder.getIcon().setTintColor(n2);
        final TextView message = holder.getMessage();
        final Object value = this.messages.get(n);
        message.setText(((Number) value).intValue());
        holder.getMessage().setTextColor(n2);
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        this.bindHolder((MessageHolder) viewHolder, n);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return this.inflateHolder(viewGroup, n);
    }
}
