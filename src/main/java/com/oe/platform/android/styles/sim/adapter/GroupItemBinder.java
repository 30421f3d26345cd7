/*
 * Binds a group Target to a row that shows the group's icon, name, on/off state and member count.
 * The on/off state is read from and written to the shared NetworkUiHelper.flagsById map, keyed by
 * the target's short id. A tap on "on" or "off" updates that map and sends a switch context to the
 * group. It can also pass the group to RecentStore, and it schedules a refresh that dispatches the
 * group to every network event listener. The member count arrives asynchronously and is written
 * only if the row still shows the same target.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.dalvetec.utils.TaskScheduler;

public class GroupItemBinder extends BaseItemAdapter<RecyclerView.ViewHolder> {

  /**
   * Bound to the main looper, so count updates posted through it run on the UI thread whatever
   * thread computes them.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Whether switching a group on or off also passes it to {@link RecentStore}.
   */
  protected boolean notifyOnSelect = false;

  /**
   * Whether items are drawn on the translucent rounded background.
   */
  protected boolean translucent = false;

  public GroupItemBinder() {
  }

  public GroupItemBinder(boolean notifyOnSelect, boolean translucent) {
    this.notifyOnSelect = notifyOnSelect;
    this.translucent = translucent;
  }

  @Override
  protected long getItemId(Target target) {
    // The id is derived from the target's hashCode, so targets with equal hashCodes get the same
    // stable id.
    return target.longHashCode(target.hashCode());
  }

  @Override
  public GroupViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
    return new GroupViewHolder(inflater.inflate(R.layout.item_common_group, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder _holder, Target item) {
    bindTarget((GroupViewHolder) _holder, item);
  }

  public void bindTarget(GroupViewHolder holder, Target item) {
    long targetId = getItemId(item);
    // The id is stored as the row's tag so the delayed member-count update can tell whether this
    // recycled holder has since been bound to another target.
    holder.itemView.setTag(targetId);

    if (translucent) {
      holder.itemView.setBackgroundResource(R.drawable.round_rect_white_alpha);
    }

    GroupItem subject = (GroupItem) item.getSubject();
    AppConfig.imageCache.setGroupIcon(subject, holder.icon);
    Boolean flag = NetworkUiHelper.flagsById.get(item.shortId());
    // A group with no entry in the shared map is shown as off.
    boolean selected = flag == null ? false : flag;
    holder.icon.setSelected(selected);
    holder.name.setText(item.name());

    View.OnClickListener onClick = v -> {
      // The same listener serves both labels, so a tap on offText gives false and a tap on onText
      // gives true.
      boolean on = v == holder.onText;
      holder.icon.setSelected(on);
      NetworkUiHelper.flagsById.put(item.shortId(), on);

      AppHelper.pulseView(v);

      NetworkUiHelper.sendContext(item.shortId(), new ActContext.SwitchContext(on));

      if (notifyOnSelect) {
        RecentStore.loadWeightAsync(item, null);
      }

      // Observers are notified through TaskScheduler rather than inside the click handler.
      TaskScheduler.getInstance().submit(() -> {
            refreshSubject(subject);
          });
    };

    holder.onText.setOnClickListener(onClick);
    holder.offText.setOnClickListener(onClick);

    GlobalNetwork db_network = CoreData.getInstance().getNetwork();
    if (db_network != null) {
      // Combines this binder's hashCode with the item id, for example 2 * 31 + 5 = 67, so the
      // runnable key differs between binders showing the same target.
      long key = hashCode() * 31 + getItemId(item);
      AppHelper.postToMainThread(new IdRunnable(key) {
        @Override
        public void run() {
          // Read inside the runnable, so the count reflects the network when it runs rather than
          // when the row was bound.
          final int member_count = db_network.getMemberCount(item.uniId());

          handler.post(
              () -> {
                Object tag = holder.itemView.getTag();
                // If the holder was rebound in the meantime, its tag holds another id and the
                // stale count is dropped.
                if (tag != null && tag instanceof Long && ((Long) tag).longValue() == targetId) {
                  holder.count.setText(AppHelper.getString2(R.string.total) + member_count + AppHelper.getString2(R.string.classifer_devices));
                }
              });
        }
      });
    } else {
      // With no current network the row shows a zero count immediately and schedules no lookup.
      holder.count.setText(AppHelper.getString2(R.string.total) + "0" + AppHelper.getString2(R.string.classifer_devices));
    }

    TargetAdapterHelper.setClickListeners(holder, holder.icon, item);
  }

  /**
   * Every listener registered on CoreData's networkEventObservers receives the group through
   * onOCodeReceived, with the current network.
   */
  private static void refreshSubject(GroupItem groupItem) {
    CoreData.getInstance().networkEventObservers.dispatch(listener -> refreshSubject_i(groupItem, listener));
  }

  private static void refreshSubject_i(GroupItem subject, NetworkDispatcher.NetworkListener listener) {
    listener.onOCodeReceived(NetworkUiHelper.getNetwork(), subject, 0);
  }

  /**
   * The fields are package-private and read directly by bindTarget, and tvOn and tvOff act as the
   * two switch buttons.
   */
  public static class GroupViewHolder extends RecyclerView.ViewHolder {

    final TextView name, count, onText, offText;
    final ImageView icon;

    public GroupViewHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.ivIcon);
      name = (TextView) itemView.findViewById(R.id.tvName);
      count = (TextView) itemView.findViewById(R.id.tvCount);
      offText = (TextView) itemView.findViewById(R.id.tvOff);
      onText = (TextView) itemView.findViewById(R.id.tvOn);
    }

  }
}
