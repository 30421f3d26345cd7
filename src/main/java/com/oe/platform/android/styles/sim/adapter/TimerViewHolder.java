/*
 * Holds the views of a timer card, looked up once by id so TimerItemBinder can fill them on each
 * bind. TimerItemBinder shows the empty label alone, or the action row, info row and main text
 * together, depending on whether a timer record is set.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.main.R;

public final class TimerViewHolder extends RecyclerView.ViewHolder {

  /**
   * Text widgets of the timer item.
   */
  private final TextView moreText, actionText, labelText, whenText, mainText, emptyText;

  /**
   * Layouts holding the action and info rows.
   */
  private final LinearLayout actionLayout, infoLayout;

  /**
   * Icon showing the color the timer action sets.
   */
  private final ImageView actionIcon;

  /**
   * Constructor for TimerViewHolder.
   *
   * @param itemView View reference by LayoutInflater.
   */
  public TimerViewHolder(View itemView) {
    super(itemView);

    // Available in both card states, because the binder gives it a click listener before checking
    // for a timer.
    moreText = (TextView) itemView.findViewById(R.id.tvMore);

    // The action row holds the description of what the timer does and a circular swatch, which the
    // binder hides for on/off actions.
    actionLayout = (LinearLayout) itemView.findViewById(R.id.llAction);
    actionText = (TextView) itemView.findViewById(R.id.tvAction);
    actionIcon = (ImageView) itemView.findViewById(R.id.ivAction);

    // The info row pairs the timer's label with its schedule text.
    infoLayout = (LinearLayout) itemView.findViewById(R.id.llInfo);
    labelText = (TextView) itemView.findViewById(R.id.tvLabel);
    whenText = (TextView) itemView.findViewById(R.id.tvWhen);

    // These two are shown alternately: mainText for the next run time, emptyText when there is no
    // timer.
    mainText = (TextView) itemView.findViewById(R.id.tvMain);
    emptyText = (TextView) itemView.findViewById(R.id.tvEmpty);
  }

  public final TextView getMoreText() {
    return moreText;
  }

  public final LinearLayout getActionLayout() {
    return actionLayout;
  }

  public final TextView getActionText() {
    return actionText;
  }

  public final ImageView getActionIcon() {
    return actionIcon;
  }

  public final LinearLayout getInfoLayout() {
    return infoLayout;
  }

  public final TextView getLabelText() {
    return labelText;
  }

  public final TextView getWhenText() {
    return whenText;
  }

  public final TextView getMainText() {
    return mainText;
  }

  public final TextView getEmptyText() {
    return emptyText;
  }
}
