/*
 * Binds trigger history entries (NetMessage) into list rows: the time of occurrence, the device's
 * icon and name, and a text describing what happened. The device is looked up by the message's
 * target id in the map given at construction. A known device also makes the row open its page
 * through TargetClickListener. The description comes from the message's trigger if it has one,
 * else from its first tag, else from a generic status-change text.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.history.TriggerHistoryHolder;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.base.protocol.ProtocolFields;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.NetMessage;
import com.ws.up.frame.network.NetworkModels.TriggerMessages.MessageTrigger;
import com.ws.up.frame.network.NetworkModels.NetMessage.NetTag;

import java.util.ArrayList;
import java.util.HashMap;

import me.drakeet.multitype.ItemViewBinder;

public final class TriggerHistoryAdapter extends ItemViewBinder {
    /**
     * Stored as passed in, so entries the caller adds later are seen on the next bind.
     */
    private final HashMap<UniId, DeviceInfo> devices;

    public TriggerHistoryAdapter(final HashMap<UniId, DeviceInfo> deviceMap) {
        super();
        this.devices = deviceMap;
    }

    /**
     * The row id is the message's hashCode widened from int, so messages with equal hashes share
     * an id.
     */
    protected long itemIdOf(final NetMessage item) {
        return item.hashCode();
    }

    @Override
    public long getItemId(final Object o) {
        return this.itemIdOf((NetMessage) o);
    }

    /**
     * The inflater argument is not used; an inflater is taken from the parent's context instead.
     */
    protected TriggerHistoryHolder createHolder(final LayoutInflater inflater, final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_history, parent, false);
        return new TriggerHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final Object o) {
        this.bindItem((TriggerHistoryHolder) viewHolder, (NetMessage) o);
    }

    protected void bindItem(final TriggerHistoryHolder holder, final NetMessage item) {
        holder.getTimeView().setText((CharSequence) AppHelper.formatDateTime(item.occurUtc));
        // A null result means an unknown target. The name stays empty and the unknown icon is
        // shown.
        final DeviceInfo deviceInfo = this.devices.get(item.targetId);
        final StringBuilder stringBuilder = new StringBuilder();
        if (deviceInfo != null) {
            stringBuilder.append(deviceInfo.name);
            AppConfig.imageCache.setDeviceIcon(deviceInfo, holder.getIconView());
            // The else branch clears the listener, so a recycled view does not keep the click
            // listener of a device it showed before.
            holder.itemView.setOnClickListener((View.OnClickListener) new TargetClickListener(deviceInfo));
        }
        else {
            holder.getIconView().setImageResource(R.drawable.icon_unknown);
            holder.itemView.setOnClickListener(null);
        }
        final MessageTrigger trigger = item.getTrigger();
        final ArrayList<NetTag> tags = item.tags;
        String sensorDescription;
        if (trigger != null) {
            // The flag tells getSensorDescription whether the device is unknown; the text itself
            // is built from the trigger's tlv.
            sensorDescription = NetworkUiHelper.getSensorDescription(deviceInfo == null, trigger.tlv);
        }
        else if (tags != null && !tags.isEmpty()) {
            // Only the first tag is read. Its key and raw value go through
            // ProtocolFields.RangeTable.convert, and the converted number fills the format
            // argument of the string the key selects.
            final double convert = ProtocolFields.RangeTable.convert(tags.get(0).key, tags.get(0).value);
            // Keys not listed give an empty description, so the row shows only the device name.
            switch (tags.get(0).key) {
                case 16: {
                    final Object[] array2 = { convert };
                    sensorDescription = AppHelper.getFormattedString(R.string.battery_n_percent, array2);
                    break;
                }
                case 17: {
                    final Object[] array = { convert };
                    sensorDescription = AppHelper.getFormattedString(R.string.internal_temp_n_degree, array);
                    break;
                }
                case 35: {
                    final Object[] array3 = { convert };
                    sensorDescription = AppHelper.getFormattedString(R.string.temp_n_degree, array3);
                    break;
                }
                case 36: {
                    final Object[] array5 = { convert };
                    sensorDescription = AppHelper.getFormattedString(R.string.humidity_n_percent, array5);
                    break;
                }
                case 41: {
                    final int n4 = R.string.air_quality_n_level;
                    final Object[] fullContent2 = new Object[1];
                    // levels 1..3 are great, good and mild; anything else is severe
                    final long level = (long) convert;
                    // The cast truncates toward zero. For example, a converted 2.7 becomes level 2
                    // and shows good.
                    int n5 = R.string.great;
                    if (level != 1L) {
                        if (level == 2L) {
                            n5 = R.string.good;
                        }
                        else if (level == 3L) {
                            n5 = R.string.mild_pollution;
                        }
                        else {
                            n5 = R.string.severe_pollution;
                        }
                    }
                    fullContent2[0] = AppHelper.getString(n5);
                    sensorDescription = AppHelper.getFormattedString(n4, fullContent2);
                    break;
                }
                // Uses the same level-to-string mapping as the case above, with the PM2.5 format.
                case 42: {
                    final int n2 = R.string.pm25_n_level;
                    final Object[] fullContent = new Object[1];
                    final long level = (long) convert;
                    int n3 = R.string.great;
                    if (level != 1L) {
                        if (level == 2L) {
                            n3 = R.string.good;
                        }
                        else if (level == 3L) {
                            n3 = R.string.mild_pollution;
                        }
                        else {
                            n3 = R.string.severe_pollution;
                        }
                    }
                    fullContent[0] = AppHelper.getString(n3);
                    sensorDescription = AppHelper.getFormattedString(n2, fullContent);
                    break;
                }
                // These three keys show a fixed text and ignore the converted value.
                case 46: {
                    sensorDescription = AppHelper.getString(R.string.over_current);
                    break;
                }
                case 47: {
                    sensorDescription = AppHelper.getString(R.string.over_voltage);
                    break;
                }
                case 48: {
                    sensorDescription = AppHelper.getString(R.string.noload);
                    break;
                }
                case 160: {
                    final Object[] array4 = { convert };
                    sensorDescription = AppHelper.getFormattedString(R.string.power_consum_n_kwh, array4);
                    break;
                }
                default: {
                    sensorDescription = "";
                    break;
                }
            }
        }
        else {
            // A message with neither a trigger nor tags gets the generic status-change text.
            sensorDescription = AppHelper.getString(R.string.status_change);
        }
        // Appended directly after the device name with no separator. For an unknown device the
        // text stands alone.
        stringBuilder.append(sensorDescription);
        holder.getMessageView().setText((CharSequence) stringBuilder.toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater inflater, final ViewGroup group) {
        return this.createHolder(inflater, group);
    }
}
