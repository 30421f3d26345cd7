/*
 * Shows and edits the six-byte trigger configuration of a door or motion sensor, along with the
 * two targets bound to it. The saved bytes are read from the device's TrigSensorConfig into
 * deviceState and copied into editState. The edit controls, the color picker and the yes/no dialog
 * change editState, and deviceState takes those edits only after the device reports success. Bound
 * targets are resolved in a background task, shown on the UI thread, and resolved again whenever
 * the registered network observer reports a relevant change. Saving sends the edited bytes on a
 * repeating schedule until a success result arrives or the user closes the waiting dialog. On
 * success the config is then stored through a network transaction.
 */
package com.oe.platform.android.styles.sim;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.dialog.TimerDialog;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.input.DelayTextWatcher;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ColorUtils;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.TRTextView;
import com.oe.platform.android.widget.TTextView;
import com.oe.platform.android.widget.TintImageView;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;
import com.dalvetec.utils.Util.UIColor;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans.UpdateDeviceConfTrans;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.LightTypes;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.RemoteTypes;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SensorTypes2;
import com.ws.up.frame.network.NetworkModels.DeviceConfig;
import com.ws.up.frame.network.NetworkModels.DeviceConfig.TrigSensorConfig;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;

import java.lang.ref.WeakReference;
import java.util.List;

public class DoorSensorFragment extends BaseFragment implements View.OnClickListener {

    // TAG
    private static final String TAG = "au";

    // state
    private int shortId;
    /**
     * Device record looked up by shortId. Its prop supplies the saved config, and its devId keys
     * the member lookup and the config update.
     */
    private DeviceInfo device;
    /**
     * Added to CoreData's network observers in createContentView and removed in onDestroyViewHook.
     * Each callback reloads targets only for events from this fragment's network.
     */
    private NetworkDispatcher.NoOpListener networkListener;
    /**
     * Device handle the edited bytes are sent through. When it is null, saving only leaves edit
     * mode and nothing is sent.
     */
    private BaseDevice shortDevice;
    /**
     * Saved configuration, indexed 0 type, 1 open command, 2 open parameter, 3 close command, 4
     * close parameter, 5 delay. refreshViews renders from it, and it changes only on a confirmed
     * save.
     */
    private byte[] deviceState = new byte[6];
    /**
     * Working copy with the same layout. Edits write here, cancel copies deviceState back over it,
     * and hasChanges compares the two.
     */
    private byte[] editState = new byte[6];
    /**
     * Targets bound to the open and close actions. Either one is null when unbound, which blocks
     * its color picker and labels its row as not bound.
     */
    private Target openTarget, closeTarget = null;
    /**
     * initialized turns true once targets are first shown and gates the save button. saveSucceeded
     * and pendingSave coordinate the repeating save task with the waiting dialog.
     */
    private boolean initialized, saveSucceeded, pendingSave;

    // views
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView iconView;
    private TTextView cancelButton;
    private TRTextView saveButton;
    private TextView dayText;
    private LinearLayout dayLayout;
    private LinearLayout openFunLayout;
    private TextView openFunText;
    private TintImageView openFunIcon;
    private ImageView minDelayButton;
    private EditText delayEdit;
    private ImageView plusDelayButton;
    private LinearLayout closeFunLayout;
    private TextView closeFunText;
    private TintImageView closeFunIcon;
    private RelativeLayout item0Layout;
    private TextView target0Name;
    private RelativeLayout item1Layout;
    private TextView target1Name;

    // color picker
    private TimerDialog colorPicker;

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final LinearLayout rootView = (LinearLayout)
                inflater.inflate(R.layout.frag_sim_door_sensor, container, false);
        initViews(rootView);
        // Falls back to the global network when none is set. With neither, it returns the inflated
        // view before any listener, reload or observer is set up.
        if (network == null) {
            network = getGlobalNetwork();
        }
        if (network == null) {
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004");
            return rootView;
        }
        Bundle args = getArguments();
        if (args != null) {
            // A missing shortId reads as 0. If no device has that id, the method returns here,
            // again before listeners and the observer are set up.
            shortId = args.getInt("shortId", 0);
            device = network.getDeviceInfoByShortId(shortId);
            if (device == null) {
                return rootView;
            }
            // Copies the stored trigger config into deviceState in the same index order the save
            // path later writes back.
            final TrigSensorConfig config = device.prop.get(new TrigSensorConfig());
            deviceState[0] = config.type;
            deviceState[1] = config.oCmd;
            deviceState[2] = config.oPara;
            deviceState[3] = config.cCmd;
            deviceState[4] = config.cPara;
            deviceState[5] = config.delay;
            // Looked up separately from the DeviceInfo; this is the object saving sends the
            // command through.
            shortDevice = network.getDeviceByShortId(shortId);

            String name = args.getString("name", "");
            titleText.setText(name);

            // Motion detectors reuse the layout, relabeling the two action headers as on-trigger
            // and after-trigger.
            if (device.getValue() == SensorTypes2.motionDetector) {
                TextView openFunTitle = rootView.findViewById(R.id.tv_open);
                openFunTitle.setText(R.string.action_when_trigger);
                TextView closeFunTitle = rootView.findViewById(R.id.tv_close);
                closeFunTitle.setText(R.string.action_after_trigger);
            }
        }
        backButton.setOnClickListener(this);
        // loadDevice never writes deviceState, so the copy below makes editState equal to it, and
        // hasChanges stays false until the user edits.
        reload(true);
        System.arraycopy(deviceState, 0, editState, 0, deviceState.length);
        // Event callbacks pass false, so a reload refreshes only the target names without
        // rerendering state or adding another text watcher.
        networkListener = new NetworkDispatcher.NoOpListener() {
            @Override
            public void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo target, int reason) {
                super.onPhoneCodeChanged(network, target, reason);
                // Phone code changes count only for this device on this network, while member and
                // group events on the network reload regardless of which device they concern.
                if (network != null && network.equals(
                        DoorSensorFragment.this.network)) {
                    if (target != null && target.equals(
                            DoorSensorFragment.this.device)) {
                        reload(false);
                    }
                }
            }

            @Override
            public void onOReceived(GlobalNetwork network, GroupItem g) {
                if (network != null && network.equals(
                        DoorSensorFragment.this.network)) {
                    reload(false);
                }
            }

            @Override
            public void onPReceived(GlobalNetwork network, GroupItemConf gic) {
                if (network != null && network.equals(
                        DoorSensorFragment.this.network)) {
                    reload(false);
                }
            }
        };
        CoreData.getInstance().networkEventObservers.add(networkListener);

        return rootView;
    }

    /**
     * Edit mode starts off. setEditable(false) disables every edit control and writes
     * editState[5], still 0 at this point, into the delay field.
     */
    private void initViews(LinearLayout rootView) {
        titleLayout = rootView.findViewById(R.id.rl_title);
        backButton = rootView.findViewById(R.id.iv_back);
        titleText = rootView.findViewById(R.id.tv_title);
        moreButton = rootView.findViewById(R.id.iv_more);
        iconView = rootView.findViewById(R.id.iv_icon);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        saveButton = rootView.findViewById(R.id.tv_save);
        dayText = rootView.findViewById(R.id.tv_day);
        dayLayout = rootView.findViewById(R.id.ll_day);
        openFunLayout = rootView.findViewById(R.id.ll_open_fun);
        openFunText = rootView.findViewById(R.id.tv_open_fun);
        openFunIcon = rootView.findViewById(R.id.iv_open_fun);
        minDelayButton = rootView.findViewById(R.id.iv_min_delay);
        delayEdit = rootView.findViewById(R.id.et_delay);
        plusDelayButton = rootView.findViewById(R.id.iv_plus_delay);
        closeFunLayout = rootView.findViewById(R.id.ll_close_fun);
        closeFunText = rootView.findViewById(R.id.tv_close_fun);
        closeFunIcon = rootView.findViewById(R.id.iv_close_fun);
        item0Layout = rootView.findViewById(R.id.rl_item0);
        target0Name = rootView.findViewById(R.id.tv_target0_name);
        item1Layout = rootView.findViewById(R.id.rl_item1);
        target1Name = rootView.findViewById(R.id.tv_target1_name);

        cancelButton.setVisibility(View.GONE);
        setEditable(false);
    }

    /**
     * Runs loadDevice in a background task. showPop is true only from createContentView, so only
     * the first load binds the state views and their listeners.
     */
    private void reload(final boolean showPop) {
        postBackgroundTask(new Runnable() {
            @Override
            public void run() {
                loadDevice(showPop);
            }
        });
    }

    /**
     * The member lookup and target binding run in place, while the icon and all view updates are
     * handed to postRunnable. It returns early on no device, on a type that is neither
     * remote/panel nor sensor (after a toast), or on no network. In those cases onTargetsLoaded
     * never runs, so initialized stays false and the save button keeps showing the wait toast.
     */
    private void loadDevice(final boolean showPop) {
        if (TextUtils.isEmpty(NetworkUiHelper.getDeviceName(0))) {
            getString(R.string.all);
        }
        postRunnable(() -> AppConfig.imageCache.setDeviceIcon(device, iconView));
        if (device == null) {
            return;
        }
        boolean isRemote = RemoteTypes.isRemoteOrPanel(device.getValue());
        boolean isSensor = SensorTypes2.isSensor(device.getValue());
        if (!isRemote && !isSensor) {
            AppHelper.showToastRes(R.string.device_not_support, false);
            return;
        }
        if (isRemote) {
            RemoteTypes.channelOf(device.getValue());
        }
        if (network == null) {
            network = getGlobalNetwork();
        }
        if (network == null) {
            return;
        }
        // find members
        final List<GroupItemConf> glist = network.getSortedMembers(device.devId);
        // Both slots are cleared before rebinding, so a member that is gone shows as not bound.
        openTarget = null;
        closeTarget = null;
        // Only the first two sorted members are considered; any beyond index 1 are not read.
        if (glist != null && !glist.isEmpty()) {
            bindTarget(glist, 0);
            if (glist.size() > 1) {
                bindTarget(glist, 1);
            }
        }
        postRunnable(new Runnable() {
            @Override
            public void run() {
                onTargetsLoaded(showPop);
            }
        });
    }

    /**
     * The slot comes from the member's groupIdx, not its list position: groupIdx 0 fills
     * openTarget and any other value fills closeTarget. For example, two members that both have
     * groupIdx 0 end with the second as the open target. The shortId is tried as a device first,
     * then as a group node, and if neither exists the slot is set to null.
     */
    private void bindTarget(List<GroupItemConf> gic, int index) {
        GroupItemConf item = gic.get(index);
        Target target = null;
        DeviceInfo e = network.getDeviceInfoByShortId(item.shortId);
        if (e != null) {
            target = new Target(e);
        } else {
            GroupItem g = network.getNodeByShortId(item.shortId);
            if (g != null) {
                target = new Target(g);
            }
        }
        if (item.groupIdx == 0) {
            openTarget = target;
        } else {
            closeTarget = target;
        }
    }

    /**
     * Runs on the UI thread after binding. The row listeners are set again on each load, and
     * setOnClickListener replaces rather than adds.
     */
    private void onTargetsLoaded(final boolean showPop) {
        if (openTarget == null) {
            target0Name.setText(R.string.not_bind);
        } else {
            target0Name.setText(openTarget.name());
        }
        if (closeTarget == null) {
            target1Name.setText(R.string.not_bind);
        } else {
            target1Name.setText(closeTarget.name());
        }
        initialized = true;
        item1Layout.setOnClickListener(this);
        item0Layout.setOnClickListener(this);
        if (showPop) {
            refreshAndBindViews();
        }
    }

    /**
     * Renders deviceState, then attaches the edit handlers. It is called once, since each call
     * would add one more text watcher to delayEdit.
     */
    private void refreshAndBindViews() {
        refreshViews();
        moreButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // This lambda replaces the listener set above, so the more button opens the device menu
        // instead of reaching onClick.
        moreButton.setOnClickListener(
                v -> showDeviceMore(v));
        dayLayout.setOnClickListener(
                v -> showDayOptionDialog(v));
        openFunLayout.setOnClickListener(this);
        closeFunLayout.setOnClickListener(this);
        // The watcher is given editState, its last index (the delay byte) and the bounds 0 and
        // 255.
        delayEdit.addTextChangedListener(
                new DelayTextWatcher(delayEdit, editState, editState.length - 1, 0, 255));
        plusDelayButton.setOnClickListener(this);
        minDelayButton.setOnClickListener(this);
    }

    /**
     * Menu callbacks: the mode result is dropped, a rename updates the local name and title on the
     * UI thread, and a deletion leaves the page.
     */
    private void showDeviceMore(View v) {
        Target t = new Target(device);
        NetworkUiHelper.showTargetMore(this,
                t,
                false,
                mode -> ignoreInt(mode),
                txt -> renameDevice(txt),
                deleted -> leaveIfDeleted(deleted),
                null);
    }

    private static void ignoreInt(int i) {
    }

    private void renameDevice(final String txt) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                setDeviceName(txt);
            }
        });
    }

    private void setDeviceName(final String newName) {
        if (newName != null) {
            // Only the local DeviceInfo and the title change here; a null name leaves both as they
            // were.
            device.name = newName;
            titleText.setText(newName);
        }
    }

    private void leaveIfDeleted(boolean deleted) {
        if (deleted) {
            popBack();
        }
    }

    /**
     * Bottom sheet with yes, no and cancel. Yes stores 0 and no stores -128 in editState[0].
     * refreshViews shows yes only when that byte is exactly 0.
     */
    private void showDayOptionDialog(final View v) {
        AppHelper.showBottomDialog(getActivity(),
                R.layout.dialog_yes_or_no,
                (d, w) -> bindYesNoDialog(d, w));
    }

    private void bindYesNoDialog(final Dialog dlg, Window w) {
        TextView yesText = w.findViewById(R.id.tvYes);
        yesText.setOnClickListener(
                v -> setYesState(dlg, v));
        TextView noText = w.findViewById(R.id.tvNo);
        noText.setOnClickListener(
                v -> setNoState(dlg, v));
        TextView cancelText = w.findViewById(R.id.tvCancel);
        cancelText.setOnClickListener(
                v -> dismissDialog(dlg, v));
    }

    private static void dismissDialog(final Dialog dlg, final View v) {
        dlg.dismiss();
    }

    private void setYesState(final Dialog dlg, final View v) {
        dlg.dismiss();
        editState[0] = 0;
        dayText.setText(R.string.yes);
    }

    private void setNoState(final Dialog dlg, final View v) {
        dlg.dismiss();
        editState[0] = -128;
        dayText.setText(R.string.no);
    }

    /**
     * Switches every edit control together. The save button doubles as the edit toggle, and its
     * selected state means edit mode is on. Leaving edit mode rewrites the delay field from
     * editState[5] read unsigned, so a stored byte of -1 shows as 255.
     */
    private void setEditable(boolean editable) {
        cancelButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        saveButton.setSelected(editable);
        saveButton.setText(editable ? R.string.saved : R.string.edit);
        minDelayButton.setEnabled(editable);
        plusDelayButton.setEnabled(editable);
        delayEdit.setEnabled(editable);
        openFunLayout.setEnabled(editable);
        closeFunLayout.setEnabled(editable);
        dayLayout.setEnabled(editable);
        item0Layout.setEnabled(editable);
        item1Layout.setEnabled(editable);
        if (!editable) {
            delayEdit.setText(String.valueOf((editState[5] & 0xFF)));
        }
    }

    /**
     * Renders deviceState rather than editState, so it shows the last saved values. Edits reach
     * the views through applyColor, the yes/no handlers and the delay field instead. Commands 3
     * and 2 show a tinted icon decoded from their parameter byte (temperature tint for 3, RGB for
     * 2), and any other command hides the icon.
     */
    private void refreshViews() {
        dayText.setText(deviceState[0] == 0 ? R.string.yes : R.string.no);
        openFunText.setText(getStateStringRes(deviceState[1]));
        if (deviceState[1] == 3) {
            openFunIcon.setVisibility(View.VISIBLE);
            final Util.ColorXY colorXY = ColorUtils.decodeColorXY(deviceState[2]);
            openFunIcon.setTintColor(ColorUtils.coolWarmTint(colorXY.temp));
        } else if (deviceState[1] == 2) {
            openFunIcon.setVisibility(View.VISIBLE);
            final UIColor color = ColorUtils.decodeColor(deviceState[2]);
            openFunIcon.setTintColor(color.toArgb());
        } else {
            openFunIcon.setVisibility(View.GONE);
        }
        closeFunText.setText(getStateStringRes(deviceState[3]));
        if (deviceState[3] == 3) {
            closeFunIcon.setVisibility(View.VISIBLE);
            final Util.ColorXY colorXY = ColorUtils.decodeColorXY(deviceState[4]);
            closeFunIcon.setTintColor(ColorUtils.coolWarmTint(colorXY.temp));
        } else if (deviceState[3] == 2) {
            closeFunIcon.setVisibility(View.VISIBLE);
            final UIColor uiColor = ColorUtils.decodeColor(deviceState[4]);
            closeFunIcon.setTintColor(uiColor.toArgb());
        } else {
            closeFunIcon.setVisibility(View.GONE);
        }
        delayEdit.setText(String.valueOf(AppHelper.unsignedByte(deviceState[deviceState.length - 1])));
    }

    /**
     * Maps a command byte to its label: 1 on, 0 off, 2 color, 3 cool/warm. Unknown codes fall back
     * to the color label.
     */
    private int getStateStringRes(byte code) {
        switch (code) {
            case 1:
                return R.string.on;
            case 0:
                return R.string.off;
            case 2:
                return R.string.color_light;
            case 3:
                return R.string.cool_warm_light;
            default:
                return R.string.color_light;
        }
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean hasNavBarPadding() {
        return false;
    }

    /**
     * Pairs with the add in createContentView, so the observer stops triggering reloads once the
     * view is gone.
     */
    @Override
    public void onDestroyViewHook() {
        super.onDestroyViewHook();
        CoreData.getInstance().networkEventObservers.remove(networkListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View statusBar = getStatusBarView();
        if (statusBar != null) {
            statusBar.setBackgroundColor(resolveColor(R.color.bg220));
        }
    }

    /**
     * Single handler for the views registered with this. Disabled views deliver no clicks, so
     * outside edit mode the target rows, action rows and delay buttons do nothing.
     */
    @Override
    public void onClick(final View view) {
        Bundle args;
        boolean isModify;
        int position;
        switch (view.getId()) {
            case R.id.rl_item1:
            case R.id.rl_item0:
                // Opens the bind page for the tapped slot, with position 0 for the open action and
                // 1 for the close action. isModify tells whether that slot is bound, and old
                // carries the bound target's id only in that case.
                args = new Bundle();
                position = view.getId() == R.id.rl_item0 ? 0 : 1;
                Target target = (view.getId() == R.id.rl_item0) ? openTarget : closeTarget;
                isModify = target != null;
                args.putInt("shortId", shortId);
                args.putInt("position", position);
                args.putString("name", titleText.getText().toString());
                args.putBoolean("isModify", isModify);
                if (target != null) {
                    args.putString("old", target.uniId().toString());
                }
                openPageWithArgs(SensorBindFragment.class, args);
                break;
            case R.id.tv_save:
                // The toggle is blocked until the first target load has finished.
                if (!initialized) {
                    AppHelper.showShortToastRes(R.string.wait_for_init);
                    break;
                }
                // Leaving edit mode needs at least one bound target; entering it does not.
                if (saveButton.isSelected() && openTarget == null && closeTarget == null) {
                    AppHelper.showToast(getString(R.string.bind_device_first));
                    break;
                }
                // Toggles edit mode; the transition out of it is what starts the save.
                boolean editable = !saveButton.isSelected();
                setEditable(editable);
                if (!editable) {
                    // save
                    showSaveProgress();
                }
                break;
            case R.id.tv_cancel:
                // Discards edits by restoring editState from deviceState, then rerenders the saved
                // values.
                System.arraycopy(deviceState, 0, editState, 0, editState.length);
                setEditable(false);
                refreshViews();
                break;
            case R.id.iv_back:
                // With all six bytes unchanged the page closes at once; otherwise the user must
                // confirm dropping the edits.
                if (!hasChanges()) {
                    popBack();
                    break;
                }
                showExitConfirm();
                break;
            case R.id.ll_open_fun:
                openColorPicker(true, openTarget);
                break;
            case R.id.ll_close_fun:
                openColorPicker(false, closeTarget);

                break;
            case R.id.iv_plus_delay:
                // These buttons only rewrite the text as editState[5] plus or minus one and do not
                // write editState themselves. For example, a delay of 255 is written as 256, and 0
                // as -1.
                delayEdit.setText((AppHelper.unsignedByte(editState[editState.length - 1]) + 1) + "");
                // Keeps the cursor at the end of the new number.
                delayEdit.setSelection(delayEdit.getText().length());
                break;
            case R.id.iv_min_delay:
                delayEdit.setText((AppHelper.unsignedByte(editState[editState.length - 1]) - 1) + "");
                delayEdit.setSelection(delayEdit.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * Requires a bound target. Groups get the picker for LightTypes.lightW, while single devices
     * use their own raw type, and the picker's result goes to applyColor for the chosen action.
     */
    private void openColorPicker(final boolean open, final Target target) {
        if (target == null) {
            AppHelper.showToast(getString(R.string.bind_device_first));
            return;
        }
        int type =
                target.isGroup() ?
                        LightTypes.lightW :
                        target.rawType();
        colorPicker = new TimerDialog(getActivity(), type);
        colorPicker.setOnChangeListener((final int state,
                final double[] data) -> applyColor(open, state, data));
        colorPicker.show();
    }

    /**
     * Turns the picker result into a command byte and a parameter byte, writes them to editState
     * 1–2 for open or 3–4 for close, and updates that row directly. State 2 packs the RGB triple
     * data[0..2] into one byte. State 3 packs data[0] and data[1] as a ColorXY and tints by
     * data[0]. Other states become plain on/off with parameter 2.
     */
    private void applyColor(final boolean open, final int state, final double[] data) {
        byte editStateValue, editParaValue;
        int textRes, tintColor;
        int visible = View.VISIBLE;
        switch (state) {
            case 2: {
                UIColor uiColor = new UIColor(data[0], data[1], data[2]);
                editParaValue = ColorUtils.encodeColor(uiColor);
                tintColor = uiColor.toArgb();
                textRes = R.string.color_light;
                editStateValue = 2;
                break;
            }
            case 3:
                tintColor = ColorUtils.coolWarmTint(data[0]);
                textRes = R.string.cool_warm_light;
                editParaValue = ColorUtils.encodeColorXY(new Util.ColorXY(data[0], data[1]));
                editStateValue = 3;
                break;
            default:
                // plain on/off: no color parameter, icon hidden
                textRes = state == 0 ? R.string.on : R.string.off;
                // Picker state 0 becomes command 1 and state 1 becomes command 0, matching
                // getStateStringRes where 1 reads on and 0 off. For example, state 0 yields the on
                // label with command 1.
                editStateValue = (byte) (state == 1 ? 0 : 1);
                editParaValue = 2;
                visible = View.GONE;
                tintColor = 0;
                break;
        }
        if (open) {
            editState[1] = editStateValue;
            editState[2] = editParaValue;
            openFunText.setText(textRes);
            openFunIcon.setVisibility(visible);
            openFunIcon.setTintColor(tintColor);
        } else {
            editState[3] = editStateValue;
            editState[4] = editParaValue;
            closeFunText.setText(textRes);
            closeFunIcon.setVisibility(visible);
            closeFunIcon.setTintColor(tintColor);
        }
    }

    /**
     * True when any of the six bytes differs; only the back button uses it.
     */
    private boolean hasChanges() {
        for (int i = 0; i < deviceState.length; i++) {
            if (deviceState[i] != editState[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called after edit mode is turned off. Without a device handle it returns with nothing sent
     * and deviceState unchanged. Otherwise it disables save, shows a non-cancelable waiting dialog
     * and schedules saveTask. The dialog's button stops the schedule, and after success that
     * button reads OK and just closes the dialog.
     */
    private void showSaveProgress() {
        // Both flags are reset so a previous cancel or success does not stop or mark this run.
        pendingSave = false;
        saveSucceeded = false;
        setEditable(false);
        if (shortDevice != null) {
            saveButton.setEnabled(false);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog dialog = builder.setView(R.layout.dialog_low_power_tip).create();
            // The task reaches the dialog through a weak reference, so the scheduled task does not
            // keep the dialog alive after dismissal.
            final WeakReference<Dialog> weakDialog = new WeakReference<>(dialog);
            final Runnable saveTask = new Runnable() {
                @Override
                public void run() {
                    // Set when the user closes the dialog before success; the next tick removes
                    // the task instead of sending again.
                    if (pendingSave) {
                        TaskScheduler.getInstance().cancel(this);
                        return;
                    }
                    ProtocolMessages.MessageBase.ColorParams params = new ProtocolMessages.MessageBase.ColorParams();
                    // Mode 1 plus the six edited bytes, in the same order as the config fields
                    // (ColorParams' seven bytes: version = mode, then type, open cmd/para, close cmd/para, delay).
                    params.setVersion((byte) 1).setTimeA(editState[0]).setTimeB(editState[1]).setRed(editState[2]).setGreen(
                            editState[3]).setBlue(editState[4]).setCold(editState[5]);
                    // The result callback goes through postResult, which hands onResult to
                    // postRunnable so the view changes are posted rather than made in the
                    // callback.
                    shortDevice.sendCommand(5, params, (resultCode, data) -> postResult(
                            weakDialog, resultCode, data));
                }

                private void postResult(final WeakReference<Dialog> weakDialog, final int resultCode,
                        final String data) {
                    postRunnable(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onResult(resultCode, data, weakDialog);
                                }
                            });
                }

                private void onResult(final int resultCode, final String data,
                        WeakReference<Dialog> weakDialog) {
                    // Only success acts. Other codes leave the schedule running, so the command is
                    // sent again on the next tick. On success, a still-showing dialog switches to
                    // the success text with an OK button, deviceState takes editState, and the
                    // config is stored via UpdateDeviceConfTrans. The toast and cancel run even
                    // when the dialog is no longer showing, and in that case deviceState is not
                    // updated.
                    if (resultCode == ProcCodes.SUCC) {
                        final Dialog dialog = weakDialog.get();
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                Window w = dialog.getWindow();
                                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                ((TextView) w.findViewById(
                                        R.id.tv_waiting)).setText(
                                        R.string.operate_success);
                                ((Button) w.findViewById(R.id.btn_cancel)).setText(
                                        android.R.string.ok);
                                saveSucceeded = true;
                                // From here a later cancel keeps the saved values, and hasChanges
                                // reads false.
                                System.arraycopy(editState, 0, deviceState, 0,
                                        deviceState.length);
                                if (device != null) {
                                    // Uses the same field order createContentView reads, so
                                    // reopening the page shows what was saved.
                                    TrigSensorConfig config = new TrigSensorConfig();
                                    config.type = deviceState[0];
                                    config.oCmd = deviceState[1];
                                    config.oPara = deviceState[2];
                                    config.cCmd = deviceState[3];
                                    config.cPara = deviceState[4];
                                    config.delay = deviceState[5];
                                    DeviceConfig pc = new DeviceConfig("");
                                    pc.put(config);
                                    NetworkUiHelper.dispatchTrans(
                                            new UpdateDeviceConfTrans(device.devId, pc));
                                }
                            }
                        }
                        AppHelper.showShortToastRes(R.string.operate_success);
                        TaskScheduler.getInstance().cancel(this);
                    }
                }
            };
            // Not cancelable, so the only way out is the button bound in bindWaitingDialog.
            dialog.setCancelable(false);
            dialog.setOnShowListener(
                    di -> bindWaitingDialog(dialog, saveTask, di));
            dialog.show();
            // Sends at once, then every 500 ms until the task cancels itself.
            TaskScheduler.getInstance().schedule(saveTask, 500L, 0L);
        }
    }

    /**
     * Runs once the dialog is shown. It fills in the waiting text and the device icon, and binds
     * the button that ends the save.
     */
    private void bindWaitingDialog(AlertDialog dialog, final Runnable saveTask,
            DialogInterface dlg) {
        Window w = dialog.getWindow();
        TextView waitingText = w.findViewById(R.id.tv_waiting);
        waitingText.setText(R.string.waiting_to_active);
        ImageView icon = w.findViewById(R.id.iv_icon);
        AppConfig.imageCache.setDeviceIcon(device, icon);
        Button cancel = w.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(
                v -> onCancelWaiting(dlg, saveTask, v));
    }

    /**
     * Closing before success sets pendingSave and returns to edit mode, so the unsaved bytes in
     * editState can be saved again; after success it only closes. Either way, save is re-enabled
     * and the task is cancelled.
     */
    private void onCancelWaiting(DialogInterface dlg,
            final Runnable taskInstance, final View v) {
        dlg.dismiss();
        if (!saveSucceeded) {
            pendingSave = true;
            setEditable(true);
        }
        saveButton.setEnabled(true);
        TaskScheduler.getInstance().cancel(taskInstance);
    }

    /**
     * Confirming leaves without restoring editState, dropping the edits; the cancel button stays
     * on the page.
     */
    private void showExitConfirm() {
        (new AlertDialog.Builder(this.getContext())).setMessage(
                R.string.exit_without_saving).setNegativeButton(android.R.string.cancel,
                (dialog, which) -> dismissDialogOnClick(dialog, which)).setPositiveButton(android.R.string.ok,
                (dialog, which) -> leaveWithoutSaving(dialog, which)).show();
    }

    private static void dismissDialogOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void leaveWithoutSaving(DialogInterface dialog, int which) {
        dialog.dismiss();
        popBack();
    }
}
