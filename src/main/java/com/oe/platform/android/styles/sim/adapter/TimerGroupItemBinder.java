/*
 * Builds the rows of a list of local timers, one row per TimerManager.TimerItem, showing its time,
 * its action, its repeat text and, for two commands, a colour swatch. The item id is the item's
 * hashCode. Tapping a row finds the timer's device in the current network, stores the timer and
 * its target under TimerEditFragment's keys in AppConfig, and opens that editor above the current
 * fragment.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.TimerManager;
import com.oe.platform.android.styles.sim.TimerEditFragment;
import com.oe.platform.android.util.ThemeUtils;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public final class TimerGroupItemBinder extends ItemViewBinder {

    private final String TAG = TimerGroupItemBinder.class.getSimpleName();

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Ids come from hashCode, so two timer items with equal hashes share an id.
     */
    protected long getItemKey(TimerManager.TimerItem item) {
        return item.hashCode();
    }

    @Override
    public long getItemId(Object item) {
        return getItemKey((TimerManager.TimerItem) item);
    }

    protected TimeViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_local_timer, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindLocalTimer((TimeViewHolder) holder, (TimerManager.TimerItem) item);
    }

    protected void bindLocalTimer(final TimeViewHolder holder, final TimerManager.TimerItem item) {

        ProtocolMessages.MessageBase.EasyLocalTimerProt prot = item.prot;
        // When isNotFlagSet is true, the time value is treated as seconds, multiplied by 1000 and
        // formatted as HH:mm in the default time zone; otherwise the hour and minute fields are
        // printed directly, for example 7 and 5 become 07:05.
        if (prot.isNotFlagSet()) {
            long time = prot.toTimeLong();
            holder.getTimeView().setText(timeFormat.format(time * 1000));
        } else {
            TextView view = holder.getTimeView();
            Locale locale = Locale.getDefault();
            String format = "%02d:%02d";
            Object[] args = new Object[]{prot.getHour(), prot.getMinute()};
            // Arrays.copyOf passes the same two values on, so the output is just the zero-padded
            // hour and minute.
            String result = String.format(locale, format, Arrays.copyOf(args, args.length));
            view.setText(result);
        }

        holder.getExecuteView().setText(item.describeAction(prot));
        holder.getRepeatView().setText(TimerManager.TimerItem.describe(prot));

        // The swatch is shown only for commands 3 and 2; any other command hides it.
        if (prot.getCmd() == 3 || prot.getCmd() == 2) {
            holder.getColorView().setVisibility(View.VISIBLE);
            // The default of -1 stays when command 3 has no cold channel, and -1 as an ARGB int is
            // opaque white.
            int color = -1;
            if (prot.getCmd() == 3) {
                if (NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(item.flags)) {
                    Util.ColorXY colorWarm = prot.getCoolWarm();
                    double percent = colorWarm.brightness;
                    // Dividing by 255 turns the brightness into a ratio for ratioToColor; for
                    // example, 51 gives 0.2.
                    double x = percent / 255.0;
                    color = ThemeUtils.ratioToColor(x);
                }

            } else {
                Util.UIColor rs = prot.getColor();
                color = rs.toArgb();
            }
            holder.getColorView().setTintColor(color);
        } else {
            holder.getColorView().setVisibility(View.GONE);
        }

        // The click does nothing unless there is a current fragment, a network and a device
        // matching devId.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                MainActivity mainActivity = App.mainActivity;
                BaseFragment frag = mainActivity != null ? mainActivity.getCurrentFragment() : null;
                if (frag == null) {
                    return;
                }

                GlobalNetwork network = CoreData.getInstance().getNetwork();
                if (network == null) {
                    return;
                }
                NetworkModels.DeviceInfo target = network.findDevice(item.devId);
                if (target != null) {
                    // The editor gets the timer and its target through AppConfig keys, while the
                    // bundle carries only the device's value under "type".
                    AppConfig.putObject(TimerEditFragment.Companion.getEditKey(), item);
                    AppConfig.putObject(TimerEditFragment.Companion.getTargetKey(), new Target(target));
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", target.getValue());
                    frag.openPageKeepBack(TimerEditFragment.class, bundle);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }
}
