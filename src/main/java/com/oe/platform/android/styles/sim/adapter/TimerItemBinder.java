/*
 * Binds a single timer summary card. The String items only supply ids, and all content comes from
 * state set on the binder through setItem, setTimestamp and setTarget. So every row bound by this
 * binder shows the same timer, and callers must set that state before the adapter binds or
 * rebinds. With no timer record the card shows only the empty label. Otherwise it shows the next
 * run time, the action performed on the target with a color swatch for color actions, the timer's
 * label and its schedule. The "more" link always forwards the timer ServiceInfo to the dispatcher.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.DayRangeUtil;
import com.oe.platform.android.util.ThemeUtils;
import com.ws.up.base.protocol.ProtocolMessages.MessageBase.RgbcwCurve.CurveNode;
import com.ws.up.frame.network.NetworkModels.ActionSpec;
import com.ws.up.frame.network.NetworkModels.ActionSpec.ColorTrigger;
import com.ws.up.frame.network.NetworkModels.ActionSpec.OnOffTrigger;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.TimerType;
import com.dalvetec.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public final class TimerItemBinder extends ItemViewBinder<String, TimerViewHolder> {

  /**
   * Timer record shown by this item.
   */
  private HistoryQuery item;

  /**
   * Current timer trigger target.
   */
  private Target target;

  /**
   * Event dispatcher to send event to.
   */
  private final ServiceInfoListener dispatcher;

  /**
   * Formats the time of the next timer.
   */
  private final SimpleDateFormat timeFormat;

  /**
   * The timestamp of the next timer.
   */
  private long timestamp;

  /**
   * Constructor for TimerItemBinder.
   *
   * @param dispatcher Event dispatcher to send event to.
   */
  public TimerItemBinder(ServiceInfoListener dispatcher) {
    this.dispatcher = dispatcher;
    // The pattern and locale are fixed at construction, giving 24-hour times such as 07:30.
    timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
  }

  @Override
  protected long getItemId(String item) {
    // The id comes from the string's hashCode, so equal strings share one id.
    return item.hashCode();
  }

  public final ServiceInfoListener getDispatcher() {
    return dispatcher;
  }

  @Override
  protected TimerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
    return new TimerViewHolder(inflater.inflate(R.layout.item_common_timer, parent, false));
  }

  @Override
  public void onBindViewHolder(TimerViewHolder holder, String s) {
    // Set before the null check, so the link works on the empty card too.
    holder.getMoreText().setOnClickListener(v -> dispatcher.onServiceInfo(ServiceInfo.Companion.getTimer()));

    // The four visibilities are always set together, so a recycled card cannot keep rows from the
    // other state.
    if (item == null) {
      holder.getEmptyText().setVisibility(View.VISIBLE);
      holder.getActionLayout().setVisibility(View.GONE);
      holder.getInfoLayout().setVisibility(View.GONE);
      holder.getMainText().setVisibility(View.GONE);
    } else {
      holder.getEmptyText().setVisibility(View.GONE);
      holder.getActionLayout().setVisibility(View.VISIBLE);
      holder.getInfoLayout().setVisibility(View.VISIBLE);
      holder.getMainText().setVisibility(View.VISIBLE);

      Pair<Long, Long> dateRange = DayRangeUtil.CommonUtils.getTodayRange();
      boolean for_today;

      // Both bounds are inclusive, so a timestamp exactly at either edge of today's range counts
      // as today.
      if (dateRange.first <= timestamp && dateRange.second >= timestamp) {
        for_today = true;
      } else {
        for_today = false;
      }

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(timestamp);
      // Short weekday name in the device locale, for example "Mon"; a timestamp never set stays 0,
      // which is the epoch.
      String weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

      // Today's timers show only the time, and other days get a prefix such as "Mon," before it.
      holder.getMainText().setText(AppHelper.getFormattedString(R.string.next_timer_at, for_today ? "" : weekday + ",", timeFormat.format(timestamp)));

      ActionSpec action = item.action;
      if (action instanceof ColorTrigger) {
        ColorTrigger afterTrigger = (ColorTrigger) action;
        // With no curve nodes, the action text and icon are not set on this bind.
        if (!afterTrigger.rgbcw.packet.nodes.isEmpty()) {
          String targetName = target != null ? target.name() : null;
          holder.getActionText().setText(AppHelper.getFormattedString(R.string.change_target_color, targetName != null ? targetName : ""));

          // Only the first curve node decides the swatch.
          CurveNode node = afterTrigger.rgbcw.packet.nodes.get(0);
          // An explicit color takes precedence over cool-warm, and a node with neither hides the
          // icon.
          if (node.hasColor()) {
            Util.UIColor color = node.getColor();
            holder.getActionIcon().setVisibility(View.VISIBLE);
            Drawable drawable = AppHelper.getTintedDrawable(R.drawable.shape_circle, color.toArgb());
            holder.getActionIcon().setImageDrawable(drawable);
          } else if (node.hasCoolWarm()) {
            holder.getActionIcon().setVisibility(View.VISIBLE);
            // The swatch tint is computed by ThemeUtils.coolWarmColor from the node's brightness
            // value.
            Drawable drawable = AppHelper.getTintedDrawable(R.drawable.shape_circle, ThemeUtils.coolWarmColor(node.getCoolWarm().brightness));
            holder.getActionIcon().setImageDrawable(drawable);
          } else {
            holder.getActionIcon().setVisibility(View.GONE);

          }
        }
      } else if (action instanceof OnOffTrigger) {
        OnOffTrigger afterTrigger = (OnOffTrigger) action;
        String targetName = target != null ? target.name() : null;
        // Picks the "on" or "off" string, and a missing target name becomes an empty string.
        holder.getActionText().setText(AppHelper.getFormattedString(afterTrigger.onOff ? R.string.target_execute_on : R.string.target_execute_off, targetName != null ? targetName : ""));
        holder.getActionIcon().setVisibility(View.GONE);
      }

      // A timer with no name is labeled as ungrouped.
      holder.getLabelText().setText(TextUtils.isEmpty(item.name) ? AppHelper.getString2(R.string.ungrouped) : item.name);
      // Weekly timers list their weekdays, and any other type shows the date of its next run.
      holder.getWhenText().setText(item.getType() == TimerType.WEEKLY ? AppHelper.formatWeekdays(item.weekly) : AppHelper.formatDate(item.getNextInvokeUtc()));
    }

  }

  /**
   * Sets the next-timer timestamp.
   */
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Set the trigger target for the timer item display.
   */
  public void setTarget(Target target) {
    this.target = target;
  }

  /**
   * Set the timer record to item binder.
   */
  public void setItem(HistoryQuery item) {
    this.item = item;
  }

}
