/*
 * Binds timer records (HistoryQuery) into list rows that show the next run time, the action and an
 * enable switch. Toggling the switch flips the record's disable flag at once and sends an
 * AreaItemSessionTrans through sendWithProgress. If the result code is not CODE_1, the flip is
 * undone on the main thread. sendWithProgress wraps the transaction's existing callback: a shared
 * progress dialog stays up for at least one second, then a result toast appears, and the result is
 * also forwarded to that callback. Tapping a row resolves the record's target from the global
 * network, stores the record in AppConfig and opens TimerEditFragment.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.SceneDetailFragment;
import com.oe.platform.android.styles.sim.TimerEditFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.BluetoothLocationHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.util.TimeFormatter;
import com.peldebex.widget.dialog.DialogBuilder;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.TransDispatcher.TransListener;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetTrans.AreaItemSessionTrans;
import com.ws.up.frame.network.NetworkModels.ActionSpec;
import com.ws.up.frame.network.NetworkModels.ActionSpec.ColorTrigger;
import com.ws.up.frame.network.NetworkModels.ActionSpec.OnOffTrigger;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.TimerType;
import com.dalvetec.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public final class OnlineTimerAdapter extends ItemViewBinder {
    /**
     * Bound to the main looper. Result callbacks post through it so that toasts, the dialog and
     * switch updates run on the UI thread, whatever thread reports the result.
     */
    private final Handler handler;
    /**
     * Created lazily on the first send and reused for every later transaction of this adapter. It
     * stays tied to the MainActivity it was first built with.
     */
    private ProgressDialog progressDialog;
    private final String tag;
    /**
     * Formats one-shot timer times as 24-hour hour:minute, for example 07:05, in the device's
     * default locale.
     */
    private final SimpleDateFormat timeFormat;

    public OnlineTimerAdapter() {
        super();
        this.handler = new Handler(Looper.getMainLooper());
        this.tag = OnlineTimerAdapter.class.getSimpleName();
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * Shows the shared progress dialog, puts a timing callback in front of the transaction's own
     * one, then dispatches the transaction. If App.mainActivity is null it returns before
     * dispatching, so neither callback ever runs.
     */
    private final void sendWithProgress(final NetTrans netTrans) {
        final MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog((Context) mainActivity);
        }
        final ProgressDialog progressDialog = this.progressDialog;
        progressDialog.setMessage((CharSequence) AppHelper.getString(R.string.processing));
        final ProgressDialog progressDialog2 = this.progressDialog;
        progressDialog2.setCancelable(false);
        final ProgressDialog progressDialog3 = this.progressDialog;
        progressDialog3.show();
        final long currentTimeMillis = System.currentTimeMillis();
        // Captured before setCallback replaces it, so the caller's listener (the switch rollback,
        // for example) still receives the result afterwards.
        final TransListener behaviour = netTrans.getCallbackRef();
        netTrans.setCallback((TransListener) new TransListener() {
            @Override
            public void TransProcessed(final Object o, final int n, final String s) {
                this.onTransResult((NetTrans) o, n, s);
            }

            public final void onTransResult(final NetTrans netTrans, final int n, final String s) {
                // Elapsed time since the dialog was shown, used to work out the delay. For
                // example, 300 ms elapsed gives a 700 ms delay, and 1500 ms elapsed gives 0.
                final long n2 = System.currentTimeMillis() - currentTimeMillis;
                // keep the progress dialog visible for at least one second
                OnlineTimerAdapter.this.getHandler().postDelayed((Runnable) new Runnable() {
                    @Override
                    public final void run() {
                        int message;
                        // Only CODE_1 counts as success; any other code shows the failure toast.
                        if (n == TransDispatcher.CODE_1) {
                            message = R.string.operate_success;
                        }
                        else {
                            message = R.string.operate_failed;
                        }
                        AppHelper.showShortToastRes(message);
                        final ProgressDialog dialog = OnlineTimerAdapter.this.getProgressDialog();
                        // Cancelable is restored before dismissing, because sendWithProgress set
                        // it to false while the request was running.
                        dialog.setCancelable(true);
                        final ProgressDialog dialog2 = OnlineTimerAdapter.this.getProgressDialog();
                        dialog2.dismiss();
                    }
                }, (n2 < 1000L) ? (1000L - n2) : 0L);
                // The forwarded call happens right away, not after the delay, and on the reporting
                // thread rather than through the handler.
                if (behaviour != null) {
                    behaviour.TransProcessed((Object) netTrans, n, s);
                }
            }
        });
        NetworkUiHelper.dispatchTrans(netTrans);
    }

    /**
     * Shows a tip saying the timer action needs internet. It is not cancelable, so only its button
     * closes it, via DismissListener. Nothing is shown without a main activity.
     */
    private final void showNoInternetDialog() {
        final MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        new DialogBuilder((Context) mainActivity).setTitle(R.string.cozy_tips).setMsg(R.string.online_timer_action_need_internet).setCancelable(false).setButtonListener((DialogInterface.OnClickListener) DismissListener.INSTANCE).show();
    }

    /**
     * Row ids are the record's creation time in ms. The same value is compared with the row view's
     * tag when a failed toggle is rolled back.
     */
    protected long itemIdOf(final HistoryQuery historyQuery) {
        return historyQuery.createUtc;
    }

    @Override
    public long getItemId(final Object o) {
        return this.itemIdOf((HistoryQuery) o);
    }

    public final Handler getHandler() {
        return this.handler;
    }

    protected OnlineTimerHolder createHolder(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        final View inflate = layoutInflater.inflate(R.layout.item_onine_timer, viewGroup, false);
        return new OnlineTimerHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final Object o) {
        this.bindItem((OnlineTimerHolder) viewHolder, (HistoryQuery) o);
    }

    /**
     * Fills the time, detail, overdue marker, action text, colour dot and switch. It then installs
     * new switch and row listeners that close over this record and holder.
     */
    protected void bindItem(final OnlineTimerHolder onlineTimerHolder, final HistoryQuery historyQuery) {
        // b ends up as the switch's enabled state. It is always true for weekly timers; for
        // one-shot timers it is true only while the next run is still in the future.
        final int n = 1;
        boolean b;
        // Weekly timers show the next run through TimeFormatter.formatDurationHm plus the weekday
        // set, and never show the overdue marker.
        if (historyQuery.getType() == TimerType.WEEKLY) {
            onlineTimerHolder.getTimeView().setText((CharSequence) TimeFormatter.formatDurationHm(historyQuery.getNextInvokeUtc()));
            onlineTimerHolder.getDetailView().setText(AppHelper.formatWeekdays(historyQuery.weekly));
            onlineTimerHolder.getOverdueView().setVisibility(View.GONE);
            b = (n != 0);
        }
        else {
            // One-shot timers show the time above the date. For example, a next run at 7:05 local
            // time shows 07:05.
            onlineTimerHolder.getTimeView().setText((CharSequence) this.timeFormat.format(Long.valueOf(historyQuery.getNextInvokeUtc())));
            onlineTimerHolder.getDetailView().setText((CharSequence) AppHelper.formatDate(historyQuery.getNextInvokeUtc()));
            // A next run at or before now counts as expired. The overdue marker becomes visible (0
            // is VISIBLE, 8 is GONE) and the switch is disabled.
            final boolean b2 = historyQuery.getNextInvokeUtc() > System.currentTimeMillis();
            onlineTimerHolder.getOverdueView().setVisibility(b2 ? 8 : 0);
            b = b2;
        }
        final ActionSpec action = historyQuery.action;
        // Only the first curve node decides the label and dot. An RGB colour is shown directly;
        // cool/warm shows a colour derived from the node's brightness via ThemeUtils.toColorInt;
        // otherwise only the RGB label appears, with no dot.
        if (action instanceof ColorTrigger) {
            final ArrayList<ProtocolMessages.MessageBase.RgbcwCurve.CurveNode> nodes = ((ColorTrigger) action).rgbcw.packet.nodes;
            if (!nodes.isEmpty()) {
                final ProtocolMessages.MessageBase.RgbcwCurve.CurveNode curveNode = ((ColorTrigger) action).rgbcw.packet.nodes.get(0);
                if (curveNode.hasColor()) {
                    final Util.UIColor color = curveNode.getColor();
                    onlineTimerHolder.getActionView().setText(R.string.execute_rgb);
                    onlineTimerHolder.getColorView().setVisibility(View.VISIBLE);
                    onlineTimerHolder.getColorView().setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, color.toArgb()));
                }
                else if (curveNode.hasCoolWarm()) {
                    onlineTimerHolder.getActionView().setText(R.string.execute_cw);
                    onlineTimerHolder.getColorView().setVisibility(View.VISIBLE);
                    onlineTimerHolder.getColorView().setImageDrawable(AppHelper.getTintedDrawable(R.drawable.shape_circle, ThemeUtils.toColorInt(curveNode.getCoolWarm().brightness)));
                }
                else {
                    onlineTimerHolder.getActionView().setText(R.string.execute_rgb);
                    onlineTimerHolder.getColorView().setVisibility(View.GONE);
                }
            }
        }
        else if (action instanceof OnOffTrigger) {
            int n2;
            if (((OnOffTrigger) action).onOff) {
                n2 = R.string.execute_on;
            }
            else {
                n2 = R.string.execute_off;
            }
            onlineTimerHolder.getActionView().setText(n2);
            onlineTimerHolder.getColorView().setVisibility(View.GONE);
        }
        // Checked means the timer is active, that is, disable is false. The state is set before
        // the new listener is attached below.
        onlineTimerHolder.getSwitchView().setChecked(historyQuery.disable ^ true);
        onlineTimerHolder.getSwitchView().setEnabled(b);
        onlineTimerHolder.getSwitchView().setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                // Guard for programmatic changes. The rollback setChecked calls produce a state
                // equal to !disable, so they return here instead of sending another request.
                if (b == !historyQuery.disable) {
                    return;
                }
                // Without network the switch is flipped back and nothing is sent. That setChecked
                // call re-enters this listener and stops at the guard above.
                if (!BluetoothLocationHelper.isNetworkAvailable(compoundButton.getContext())) {
                    OnlineTimerAdapter.this.showNoInternetDialog();
                    onlineTimerHolder.getSwitchView().setChecked(b ^ true);
                    return;
                }
                // Flipped before the transaction is built, so the request carries the new state.
                // This in-memory change is what the failure path undoes.
                historyQuery.disable ^= true;
                final AreaItemSessionTrans areaItemSessionTrans = new AreaItemSessionTrans(historyQuery);
                areaItemSessionTrans.setCallback((TransListener) new TransListener() {
                    @Override
                    public void TransProcessed(final Object o, final int n, final String s) {
                        this.onTransResult((NetTrans) o, n, s);
                    }

                    public final void onTransResult(final NetTrans netTrans, final int n, final String s) {
                        // Posted to the main thread because the result may arrive on another
                        // thread. Success needs no work, since the record and the switch already
                        // match.
                        OnlineTimerAdapter.this.getHandler().post((Runnable) new Runnable() {
                            @Override
                            public final void run() {
                                if (n != TransDispatcher.CODE_1) {
                                    // roll the toggle back when the request failed
                                    historyQuery.disable ^= true;
                                    final View itemView = onlineTimerHolder.itemView;
                                    final Object tag = itemView.getTag();
                                    // The holder may have been rebound to another record while
                                    // waiting. So the switch is only touched when the row's view
                                    // tag still equals this record's id; otherwise the whole list
                                    // is refreshed.
                                    if (tag != null && tag.equals(Long.valueOf(OnlineTimerAdapter.this.itemIdOf(historyQuery)))) {
                                        onlineTimerHolder.getSwitchView().setChecked(historyQuery.disable ^ true);
                                    }
                                    else {
                                        OnlineTimerAdapter.this.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                });
                // Goes through sendWithProgress, which keeps the callback set above and calls it
                // after scheduling its own toast.
                OnlineTimerAdapter.this.sendWithProgress(areaItemSessionTrans);
            }
        });
        onlineTimerHolder.itemView.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Without a loaded network there is nothing to resolve, so the tap is ignored.
                final GlobalNetwork network = CoreData.getInstance().getNetwork();
                if (network == null) {
                    return;
                }
                BaseFragment currentFragment = null;
                Target target = null;
                final String targetType = historyQuery.targetType;
                // targetType picks the lookup for targetId: tag resolves a config, group a group,
                // scene a policy, and dev the device handler's info. A failed lookup, or any other
                // type, ends the tap silently.
                if (targetType != null) {
                    switch (targetType) {
                        case "tag": {
                            final ConditionRecord config = network.getConfig(historyQuery.targetId);
                            if (config == null) {
                                return;
                            }
                            target = new Target(config);
                            break;
                        }
                        case "group": {
                            final GroupItem group = network.getGroup(historyQuery.targetId);
                            if (group == null) {
                                return;
                            }
                            target = new Target(group);
                            break;
                        }
                        case "scene": {
                            final BatchRecord policy = network.getPolicy(historyQuery.targetId);
                            if (policy == null) {
                                return;
                            }
                            target = new Target(policy);
                            break;
                        }
                        case "dev": {
                            final BaseDevice deviceHandler = network.getDeviceHandler(historyQuery.targetId);
                            if (deviceHandler == null) {
                                return;
                            }
                            final DeviceInfo info = deviceHandler.getInfo();
                            if (info == null) {
                                return;
                            }
                            target = new Target(info);
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (target == null) {
                    return;
                }
                // Target resolution comes first, so the no-internet dialog appears only for
                // targets that could be resolved.
                if (!BluetoothLocationHelper.isNetworkAvailable(AppHelper.getContext())) {
                    OnlineTimerAdapter.this.showNoInternetDialog();
                    return;
                }
                final MainActivity mainActivity = App.mainActivity;
                if (mainActivity != null) {
                    currentFragment = mainActivity.getCurrentFragment();
                }
                if (currentFragment == null) {
                    return;
                }
                // The record is handed over through AppConfig under the timer key. The bundle
                // carries only the target's raw type.
                AppConfig.putObject(SceneDetailFragment.Companion.getTimerKey(), historyQuery);
                final Bundle bundle = new Bundle();
                bundle.putInt("type", target.rawType());
                currentFragment.openPageKeepBack(TimerEditFragment.class, bundle);
            }
        });
    }

    /**
     * Null until sendWithProgress has created it. The delayed result runnable relies on that call
     * having run first.
     */
    public final ProgressDialog getProgressDialog() {
        return this.progressDialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
        return this.createHolder(layoutInflater, viewGroup);
    }
}
