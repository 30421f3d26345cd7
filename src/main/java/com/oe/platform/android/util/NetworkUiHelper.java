/*
 * Static helpers that turn UI actions on the local network's devices, groups, scenes and rooms
 * into device commands and NetTrans transactions. Device control runs from setPower, setColor and
 * setColorXy through sendContext. That step may stop audio or pass a Bluetooth check, then hands
 * each PendingUpdate to one lazily built command sender, which sends it on the background queue
 * and replays the latest one on a repeat timer. Deletes, renames, creation and sharing open
 * dialogs, submit transactions to the network's dispatcher and report through toasts and the
 * caller's callback; pendingOps holds delete keys between submission and answer. init must run
 * first, since dialog wiring, countdowns and result handling post to its handler and the delete
 * dialogs read resources from its context.
 */
package com.oe.platform.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.ResourceIds;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.entity.VRemote;
import com.oe.platform.android.fragment.DeviceMonitorFragment;
import com.oe.platform.android.callback.BoolCallback;
import com.oe.platform.android.callback.IntCallback;
import com.oe.platform.android.callback.StringCallback;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.service.AudioAnalyzer;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.styles.sim.RoomEditFragment;
import com.oe.platform.android.styles.sim.SimMonitorCenterFragment;
import com.oe.platform.android.styles.sim.SimStyleFragment;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.peldebex.widget.dialog.DialogBuilder;
import com.peldebex.widget.dialog.SpinnerDialog;
import com.ws.api.Account;
import com.ws.datachannel.DataChannel;
import com.ws.up.base.protocol.format.data.StatusInfo;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.TransDispatcher.TransListener;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkShare;
import com.ws.up.frame.network.NetworkStatus;
import com.ws.up.frame.network.NetworkSync;
import com.ws.up.frame.scene.SceneController;
import com.ws.up.pull.PullScheduler;
import com.dalvetec.utils.DeviceInfo;
import com.dalvetec.utils.Refs;
import com.dalvetec.utils.TaskQueue;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

@SuppressLint("UseSparseArrays")
public class NetworkUiHelper {
    public static final HashMap<Integer, Boolean> flagsById = new HashMap<>();
    public static final HashMap<Integer, int[]> iconsById = new HashMap<>();
    public static final HashMap<Integer, Boolean> statusById = new HashMap<>();
    public static final HashMap<Integer, StatusInfo> infoById = new HashMap<>();
    private static final String TAG = "m";
    /**
     * Gate built with a 60000 ms span. On API 23 and above, sendContext routes a call through the
     * Bluetooth check only when tryPass returns true; otherwise it sends at once with refreshFirst
     * false.
     */
    private static final Util.Gap forceThrottle = new Util.Gap(60000L);
    private static boolean initialized = false;
    /**
     * Main-thread handler supplied once through init. Dialogs, countdown ticks and UI updates from
     * background callbacks are posted to it, so init must run before any of those paths.
     */
    private static Handler handler;
    /**
     * Separate 60000 ms gate for refreshDevice; when tryPass returns false the whole refresh is
     * skipped.
     */
    private static Util.Gap refreshThrottle = new Util.Gap(60000L);
    /**
     * Context captured by init. The delete dialogs load their button drawable from it, so it must
     * be set before they are shown.
     */
    private static Context appContext;
    /**
     * Holds the delete-failed dialog while it is open. showDeleteFailedDialog refuses to open
     * another while this is non-null, and the dialog's dismiss handler clears it.
     */
    private static Dialog activeDialog = null;
    /**
     * Keys of deletes in flight. A key is added when a delete is confirmed or sent and removed by
     * onOperationResponse or onDeleteDeviceResult; deleteTarget refuses a second delete of an
     * equal key meanwhile.
     */
    private static Set<OperationKey> pendingOps = new HashSet<>();
    /**
     * Maps a device type to its ordered status ranges. It is filled once by the static block and
     * read by getStatusText and getStatusItems.
     */
    private static SparseArray<ArrayList<StatusItem>> statusItemsByType = new SparseArray<>();
    /**
     * Created on first use by enqueueUpdate and reused afterwards, so every queued device command
     * passes through this one sender.
     */
    private static Util.CommandSender<PendingUpdate> commandSender;

    static {
        // Each StatusItem matches values v with from <= v < to. For the type 33 entries a value of
        // 0 gives the closed text and 1 gives the opened text; any other value matches nothing in
        // this list.
        ArrayList<StatusItem> doorSensorItems = new ArrayList<>();
        doorSensorItems.add(new StatusItem(new NetworkModels.TagCondition(33, 0, 1), R.string.door_sensor_closed));
        doorSensorItems.add(new StatusItem(new NetworkModels.TagCondition(33, 1, 2), R.string.door_sensor_opened));
        statusItemsByType.put(33, doorSensorItems);

        // Type 32 follows the same pattern: 0 maps to the leaving text and 1 to the coming text.
        ArrayList<StatusItem> infraredItems = new ArrayList<>();
        infraredItems.add(new StatusItem(new NetworkModels.TagCondition(32, 0, 1), R.string.people_leaving));
        infraredItems.add(new StatusItem(new NetworkModels.TagCondition(32, 1, 2), R.string.people_coming));
        statusItemsByType.put(32, infraredItems);

        // Key entries use 16-wide ranges. For example 0x25 falls in [0x20, 0x30) and reads as key
        // two pressed, while values from 0x30 to 0x3F and from 0x50 to 0x7F match no entry.
        ArrayList<StatusItem> keyItems = new ArrayList<>();
        keyItems.add(new StatusItem(new NetworkModels.TagCondition(34, 0x10, 0x20), R.string.key_one_pressed));
        keyItems.add(new StatusItem(new NetworkModels.TagCondition(34, 0x20, 0x30), R.string.key_two_pressed));
        keyItems.add(new StatusItem(new NetworkModels.TagCondition(34, 0x40, 0x50), R.string.key_three_pressed));
        keyItems.add(new StatusItem(new NetworkModels.TagCondition(34, 0x80, 0x90), R.string.key_four_pressed));
        statusItemsByType.put(34, keyItems);

        // The single-entry lists for types 45, 43 and 44 match only the value 1; a value of 0
        // falls through to the none text in getStatusText.
        ArrayList<StatusItem> smogItems = new ArrayList<>();
        smogItems.add(new StatusItem(new NetworkModels.TagCondition(45, 1, 2), R.string.smog_alarm));
        statusItemsByType.put(45, smogItems);

        ArrayList<StatusItem> gasItems = new ArrayList<>();
        gasItems.add(new StatusItem(new NetworkModels.TagCondition(43, 1, 2), R.string.gas_leak));
        statusItemsByType.put(43, gasItems);

        ArrayList<StatusItem> waterItems = new ArrayList<>();
        waterItems.add(new StatusItem(new NetworkModels.TagCondition(44, 1, 2), R.string.flooding));
        statusItemsByType.put(44, waterItems);
    }

    /**
     * Derives one light category for a set of group members from the capabilities of their device
     * types. Color with white gives COLOR, color with switch but no white gives COMPLEX, and color
     * alone gives COLOR_ONLY. White without color gives WHITE_ONLY, switch alone gives
     * SWITCH_ONLY, and no capability at all gives COLOR.
     */
    public static int getGroupType(List<NetworkModels.GroupItemConf> list) {
        boolean hasColor = false, hasWhite = false, hasSwitch = false;
        GlobalNetwork globalNetwork = getNetwork();

        // Without a local network, or with a null or empty member list, the result is the COLOR
        // fallback.
        if (globalNetwork == null) {
            return NetworkModels.DeviceCatalog.LightTypes.COLOR;
        }
        // If findDevice or getType throws for a member, the catch keeps the flags gathered from
        // earlier members. The result then reflects only the members read before the failure.
        try {
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    int type = globalNetwork.findDevice(list.get(i).devId).getType();
                    if (NetworkModels.DeviceCatalog.LightTypes.supportsColor(type)) {
                        hasColor = true;
                    }
                    if (NetworkModels.DeviceCatalog.LightTypes.supportsWhite(type)) {
                        hasWhite = true;
                    }
                    if (NetworkModels.DeviceCatalog.LightTypes.supportsSwitch(type)) {
                        hasSwitch = true;
                    }
                    // Once all three flags are set no later member can change the outcome, so the
                    // loop stops early.
                    if (hasColor && hasWhite && hasSwitch) {
                        break;
                    }
                }
            } else {
                return NetworkModels.DeviceCatalog.LightTypes.COLOR;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a member whose type supports only color plus one whose type supports only white
        // set hasColor and hasWhite, giving COLOR. A color-only member plus a switch-only member
        // gives COMPLEX.
        if (hasColor) {
            if (hasWhite) {
                return NetworkModels.DeviceCatalog.LightTypes.COLOR;
            }
            return hasSwitch ? NetworkModels.DeviceCatalog.LightTypes.COMPLEX : NetworkModels.DeviceCatalog.LightTypes.COLOR_ONLY;
        }
        if (hasWhite) {
            return NetworkModels.DeviceCatalog.LightTypes.WHITE_ONLY;
        }
        if (hasSwitch) {
            return NetworkModels.DeviceCatalog.LightTypes.SWITCH_ONLY;
        }
        return NetworkModels.DeviceCatalog.LightTypes.COLOR;
    }

    /**
     * Called by commandSender for each PendingUpdate. It posts the send to the background queue,
     * stores the newest update for the repeat timer, and returns a delay in ms. The delay is 80
     * when no sender exists for the shortId, 120 for a plain send, 180 for an update, or a
     * computed value for multi-node color sequences.
     */
    private static long scheduleUpdate(final Refs.MutableRef<PendingUpdate> pendingUpdateMutableRef, Util.RepeatTimer repeatTimer, long msec, final PendingUpdate pendingUpdate) {
        long delay = 120;
        // The shortId is resolved to a UniId and then to an ActionSender. A missing network or
        // sender returns 80 without posting anything and without touching the stored update or the
        // timer.
        final ActionSender actionSender = getNetwork() != null ? getNetwork().getDevice(getNetwork().getUniIdByShortId(pendingUpdate.shortId)) : null;
        if (actionSender == null) {
            return 80;
        }
        TaskQueue taskQueue;

        // An update and a plain send both use actionSender.send; an update only waits longer. Both
        // run on the background queue, so this method never blocks on the radio.
        if (pendingUpdate.update) {
            taskQueue = TaskScheduler.getBackground();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sendUpdateCommand(actionSender, pendingUpdate);
                }
            };
            taskQueue.post(runnable);
        } else {
            taskQueue = TaskScheduler.getBackground();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sendCommand(actionSender, pendingUpdate);
                }
            };
            taskQueue.post(runnable);
        }

        if (pendingUpdate.update) {
            delay = 180;
        }
        // Identity check: only a different PendingUpdate object replaces the stored one and
        // restarts the timer. A resend of the same object by runPending passes through without
        // restarting it or recomputing the delay.
        if (pendingUpdateMutableRef.value != pendingUpdate) {
            pendingUpdateMutableRef.value = pendingUpdate;
            repeatTimer.start();

            // multi-step color sequences need more time before the next command
            if (pendingUpdate.context != null && (pendingUpdate.context instanceof ActContext.RGBCWContext)) {
                // Example: an RGBCW packet with 3 nodes gives 3 * 120 + 400 = 760 ms, which is
                // both set as the timer delay and returned. A single-node packet keeps 120 or 180.
                if (((ActContext.RGBCWContext) pendingUpdate.context).packet.nodes.size() > 1) {
                    delay = (((ActContext.RGBCWContext) pendingUpdate.context).packet.nodes.size() * 120 + 400);
                    repeatTimer.setDelay(delay);
                }
            }
        }

        return delay;
    }

    /**
     * Writes a RemoteConfig into a Bundle under the keys brand, model, manu, index, code, ver and
     * type. Null strings and a null code are left out; fromBundle reads the same keys back.
     */
    public static Bundle toBundle(NetworkModels.DeviceConfig.RemoteConfig remoteConfig) {
        Bundle bundle = new Bundle();
        if (remoteConfig.brand != null) {
            bundle.putString("brand", remoteConfig.brand);
        }
        if (remoteConfig.model != null) {
            bundle.putString("model", remoteConfig.model);
        }
        if (remoteConfig.manu != null) {
            bundle.putString("manu", remoteConfig.manu);
        }
        bundle.putInt("index", remoteConfig.index);
        if (remoteConfig.code != null) {
            bundle.putByteArray("code", remoteConfig.code);
        }
        bundle.putInt("ver", remoteConfig.ver);
        bundle.putInt("type", remoteConfig.type);
        return bundle;
    }

    /**
     * Splits the scene's targets into those that already have an item in the scene and those that do not.
     * Devices that are not switchable never appear in either device list.
     */
    public static NetworkItems classifyItems(GlobalNetwork globalNetwork, UniId id) {
        final NetworkItems networkItems = new NetworkItems();
        // The scene's records decide the assigned lists. Every device and group in the network
        // forms the starting pool for the unassigned lists.
        List<NetworkModels.ChannelRecord> records = globalNetwork.getSceneRecords(id);

        // Non-switchable devices are dropped from this pool only. The record loop below does not
        // apply this filter, so a record that targets such a device still puts it in devices.
        List<NetworkModels.DeviceInfo> exclude = globalNetwork.getAllDevices();
        List<NetworkModels.DeviceInfo> toRemove = new ArrayList<>();

        for (NetworkModels.DeviceInfo deviceInfo : exclude) {
            if (!isSwitchable(deviceInfo.getType())) {
                toRemove.add(deviceInfo);
            }
        }
        exclude.removeAll(toRemove);
        List<NetworkModels.GroupItem> groups = globalNetwork.getGroups();
        // Records without an action, or whose target is neither a group nor a device, are
        // removed from the list that getChannelRecords returned. Only matching records end up in
        // cardsById.
        Iterator<NetworkModels.ChannelRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            NetworkModels.ChannelRecord record = iterator.next();
            if (record.act != null) {
                // The group lookup comes first, so an id that resolves to a group is never also
                // checked as a device.
                NetworkModels.GroupItem group = globalNetwork.getGroup(record.targetId);
                if (group != null) {
                    // The contains checks keep each group or device once even when several records
                    // name it. cardsById then holds the last record seen for that target.
                    if (!networkItems.groups.contains(group)) {
                        networkItems.groups.add(group);
                    }

                    networkItems.cardsById.put(record.targetId, record);
                    continue;
                }
                NetworkModels.DeviceInfo device = globalNetwork.findDevice(record.targetId);
                if (device != null) {
                    if (!networkItems.devices.contains(device)) {
                        networkItems.devices.add(device);
                    }

                    networkItems.cardsById.put(record.targetId, record);
                    continue;
                }
            }
            iterator.remove();
        }
        // Unassigned devices are the switchable devices with no record, and unassigned groups are
        // all groups with no record. Both removals edit the lists returned by getAllDevices and
        // getGroups.
        exclude.removeAll(networkItems.devices);
        networkItems.unassignedDevices.addAll(exclude);
        groups.removeAll(networkItems.groups);
        networkItems.unassignedGroups.addAll(groups);

        return networkItems;
    }

    /**
     * Returns the groupId of a GroupItem or the uniId of a DeviceInfo; any other object, including
     * null, yields null.
     */
    public static UniId getUniId(Object obj) {
        UniId uniId = null;
        try {
            if (obj instanceof NetworkModels.GroupItem) {
                uniId = ((NetworkModels.GroupItem) obj).groupId;
            } else if (obj instanceof NetworkModels.DeviceInfo) {
                uniId = ((NetworkModels.DeviceInfo) obj).uniId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uniId;
    }

    /**
     * Returns the local network from the core network manager. Callers in this class treat a null
     * result as an internal error, shown with code 1011 in several places.
     */
    public static GlobalNetwork getNetwork() {
        return CoreData.getInstance().networkManager.getLocalNetwork();
    }

    /**
     * Inverse of toBundle. Missing keys give index 0, ver 1 and type 0, and leave brand, model,
     * manu and code at the values a new RemoteConfig starts with.
     */
    public static NetworkModels.DeviceConfig.RemoteConfig fromBundle(Bundle bundle) {
        NetworkModels.DeviceConfig.RemoteConfig remoteConfig = new NetworkModels.DeviceConfig.RemoteConfig();
        String string = bundle.getString("brand", null);
        if (string != null) {
            remoteConfig.brand = string;
        }
        string = bundle.getString("model", null);
        if (string != null) {
            remoteConfig.model = string;
        }
        string = bundle.getString("manu", null);
        if (string != null) {
            remoteConfig.manu = string;
        }
        remoteConfig.index = bundle.getInt("index", 0);
        byte[] byteArray = bundle.getByteArray("code");
        if (byteArray != null) {
            remoteConfig.code = byteArray;
        }
        remoteConfig.ver = bundle.getInt("ver", 1);
        remoteConfig.type = bundle.getInt("type", 0);
        return remoteConfig;
    }

    /**
     * Any exception from the lookup is printed and turned into null, so callers must handle null
     * whether the lookup failed or found nothing.
     */
    public static NetworkModels.DeviceInfo getDevice(UniId uniId) {
        try {
            return CoreData.getInstance().networkManager.getLocalNetwork().findDevice(uniId);
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Scans the type's ranges in order and returns the text of the first range with from <= value
     * < to. Example: type 33 with value 1 matches [1, 2) and returns the opened text. An unknown
     * type or an unmatched value returns the none text.
     */
    public static String getStatusText(int type, int value) {
        ArrayList<StatusItem> arrayList = statusItemsByType.get(type);
        if (arrayList != null) {
            for (StatusItem statusItem : arrayList) {
                NetworkModels.TagCondition condition = statusItem.condition;
                if (condition.from <= value && value < condition.to) {
                    return AppHelper.getString(statusItem.textRes);
                }
            }
        }

        return AppHelper.getString(R.string.none);
    }

    /**
     * Joins the localized default network name and the model entry reported by DeviceInfo. With a
     * context the result is name, space, space, model; without one it is a single space followed
     * by the model.
     */
    public static String getNetworkDisplayName(Context context) {
        Map deviceInfo = DeviceInfo.getDeviceInfo();
        return (context != null ? context.getResources().getString(R.string.default_net_name) + " " : "") + " " + (String) deviceInfo.get("model");
    }

    /**
     * Checks tag, then group, then device. Any other target yields null, which bindTargetDialog
     * and showTargetOptions use to hide or refuse sharing.
     */
    public static String getTargetCategory(Target target) {
        String category = null;
        if (target.isTag()) {
            category = "tags";
        } else if (target.isGroup()) {
            category = "groups";
        } else if (target.isDevice()) {
            category = "devices";
        }
        return category;
    }

    /**
     * With withName set, the sensor name is put before the state text. A null state gives an empty
     * string.
     */
    public static String getSensorDescription(boolean withName, NetworkModels.NetMessage.MessageTrigger.SensorState2 sensorState) {
        String description = "";
        if (sensorState == null) {
            return description;
        }
        // The door part is checked before motion, so a state carrying both reports only the door.
        // A door state of 1 reads as opened and any other value as closed.
        if (sensorState.door != null) {
            String stateText = AppHelper.getString(sensorState.door.state == 1 ? R.string.was_opened : R.string.was_closed);

            description = withName ? AppHelper.getString(R.string.door_sensor) + stateText : stateText;
        } else if (sensorState.motion != null) {
            String stateText = AppHelper.getString(R.string.detected_someone);
            description = withName ? AppHelper.getString(R.string.pir) + stateText : stateText;
        } else {
            description = AppHelper.getString(R.string.unknown);
        }

        return description;
    }


    /**
     * Uses the two-argument color context with false as its second argument. The two-argument
     * sendContext then derives update as false, because the context is not a SwitchContext.
     */
    public static void setColorXy(int shortId, double temp, double brightness) {
        sendContext(shortId, new ActContext.RGBCWContext(new Util.ColorXY(temp, brightness), false));
    }


    public static void setColorXy(int shortId, double temp, double brightness, boolean manual, boolean update) {
        // With manual set, the color context is built with the negation of update. Without manual, the
        // one-argument color constructor is used. In both cases update is also passed on as the update flag.
        sendContext(shortId, manual ? new ActContext.RGBCWContext(new Util.ColorXY(temp, brightness), !update) : new ActContext.RGBCWContext(new Util.ColorXY(temp, brightness)), update);
    }

    /**
     * Handles the answer to a delete sent by performDelete. Success shows a toast, a failed device
     * delete opens the force-delete dialog on the main thread instead of a toast, and other
     * failures show a toast. The callback learns whether the code was SUCCESS, and the key leaves
     * pendingOps in every case so the target can be deleted again.
     */
    private static void onOperationResponse(final int type,
                                            final MainActivity mainActivity,
                                            final UniId id, final GlobalNetwork network,
                                            final BoolCallback boolCallback, final OperationKey key, final NetTrans netTrans,
                                            final int responseCode, final String message) {
        if (responseCode == TransDispatcher.SUCCESS) {
            AppHelper.showToastRes(R.string.operate_success, false);
        } else if (type == Target.Type.TYPE_DEVICE.ordinal()) {
            handler.post(() -> showDeleteFailedDialog(mainActivity, id, network));
        } else {
            AppHelper.showToastRes(R.string.operate_failed, false);
        }
        if (boolCallback != null) {
            boolCallback.onResponse(responseCode == TransDispatcher.SUCCESS);
        }
        pendingOps.remove(key);
    }


    /**
     * Wires the bottom sheet opened by showMoreDialog. On and off mark their own selection and
     * send a power command; delete, rename, monitor and about close the sheet and run their
     * action. Monitor is hidden for groups. About is hidden for groups or when no aboutPage is
     * given, and in that case its listener is null too.
     */
    private static void bindMoreDialog(final int shortId,
                                       final BaseFragment baseFragment,
                                       final ResultCallback resultCallback,
                                       final String title,
                                       final boolean isGroup,
                                       final Class groupPage,
                                       final Class devicePage,
                                       final Class aboutPage,
                                       final Dialog dialog,
                                       final Window window) {
        final View offView = window.findViewById(R.id.off);
        final View onView = window.findViewById(R.id.on);

        offView.setOnClickListener(v -> selectOther(onView, offView, shortId, v));
        onView.setOnClickListener(v -> selectOption(onView, offView, shortId, v));
        window.findViewById(R.id.rl_delete).setOnClickListener(v -> onDeleteClick(dialog, shortId, baseFragment, resultCallback, v));
        final TextView textView = (TextView) window.findViewById(R.id.tv_modify);
        // A non-empty title replaces the default rename label, which otherwise depends on isGroup.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        } else {
            textView.setText(!isGroup ? R.string.modify_device_name : R.string.modify_group_name);
        }
        ((TextView) window.findViewById(R.id.tv_delete)).setText(!isGroup ? R.string.delete_device : R.string.delete_group);
        window.findViewById(R.id.rl_modify_name).setOnClickListener(v -> onModifyClick(dialog, shortId, isGroup, baseFragment, groupPage, devicePage, v));
        final View monitorRow = window.findViewById(R.id.rl_monitor);
        monitorRow.setVisibility(isGroup ? View.GONE : View.VISIBLE);
        monitorRow.setOnClickListener(v -> onMonitorClick(dialog, shortId, isGroup, baseFragment, v));
        final RelativeLayout relativeLayout = (RelativeLayout) window.findViewById(R.id.rl_about);
        relativeLayout.setVisibility(isGroup || aboutPage == null ? View.GONE : View.VISIBLE);
        relativeLayout.setOnClickListener(!isGroup && aboutPage != null ? (v -> onOpenClick(dialog, shortId, baseFragment, aboutPage, v)) : null);
    }

    /**
     * Short form: switch contexts are sent with update true and every other context with update
     * false.
     */
    public static void sendContext(int shortId, ActContext.BaseContext baseContext) {
        sendContext(shortId, baseContext, baseContext instanceof ActContext.SwitchContext);
    }


    /**
     * Entry point for device control. A null context is ignored. The flag update chooses update-style
     * sending and, further down, whether the device is refreshed first.
     */
    public static void sendContext(final int shortId, final ActContext.BaseContext baseContext, final boolean update) {
        if (baseContext == null) {
            return;
        }
        try {
            boolean stopped;
            // The condition reads: the context is a SwitchContext, it switches off, and its
            // shortId equals MusicController.getGainLeft(). Only in that case are music playback
            // and audio recording stopped before the command goes out.
            if (!(!(baseContext instanceof ActContext.SwitchContext) || ((ActContext.SwitchContext) baseContext).payload.isOn() || MusicController.getGainLeft() != shortId)) {
                if (MusicController.isPlaying()) {
                    MusicController.stopMusic();
                    stopped = true;
                } else {
                    stopped = false;
                }
                if (AudioAnalyzer.getInstance().isRecording()) {
                    AudioAnalyzer.getInstance().stopRecording();
                    stopped = true;
                }
                // If anything was stopped, the same command is sent again 80 ms later through
                // sendContext2, which re-enters this method. On that pass, if neither playback nor
                // recording is active any more, it goes on to the send steps.
                if (stopped) {
                    TaskScheduler.getDefault().postDelayed(() -> sendContext2(shortId, baseContext, update), 80L);
                    return;
                }
            }
            // From API 23, a call that passes forceThrottle first runs the Bluetooth check and
            // sends with refreshFirst true once the check reports enabled; a cancelled check sends
            // nothing. Other calls send at once without a refresh. Below API 23 every call sends
            // with refreshFirst true.
            if (Build.VERSION.SDK_INT >= 23) {
                if (forceThrottle.tryPass()) {
                    BluetoothLocationHelper.checkBluetoothEnabled(new BluetoothLocationHelper.BleCallback() { public void onEnabled() { sendContext(baseContext, shortId, update); } public void onCancelled() { } });
                    return;
                }
                sendContext(baseContext, shortId, update, false);
                return;
            }
            sendContext(baseContext, shortId, update, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void setColor(int shortId, Util.UIColor uIColor, boolean manual, boolean update) {
        // Same flag handling as setColorXy: manual picks the two-argument constructor with !update, and update
        // is passed on as the update flag.
        sendContext(shortId, manual ? new ActContext.RGBCWContext(uIColor, !update) : new ActContext.RGBCWContext(uIColor), update);
    }


    /**
     * Power commands are SwitchContexts, so they go out as updates through the shared sender.
     */
    public static void setPower(int shortId, boolean on) {
        sendContext(shortId, new ActContext.SwitchContext(on));
    }


    /**
     * Stops with a toast when there is no network, and with checkAdmin's toast for non-admins.
     * Otherwise the type picker is built inside a runnable posted to the main handler.
     */
    public static void showCreateGroupDialog(final Activity activity, final TransListener<NetTrans> transListener) {
        final GlobalNetwork network = getNetwork();
        if (network == null) {
            AppHelper.showToastRes(R.string.internal_error, false);
            return;
        }

        if (!checkAdmin(true)) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                showGroupTypeDialog(activity, transListener, network);
            }
        });
    }

    /**
     * Offers the group types by display name, and onNameInputResult creates the group with the
     * chosen type. typeRef starts at -1, meaning no type. Each spinner selection looks its text up
     * in map, and text missing from the map, or no selection, resets it to -1.
     */
    private static void showGroupTypeDialog(final Activity activity,
                                            final TransListener<NetTrans> transListener,
                                            final GlobalNetwork globalNetwork) {
        final Refs.IntRef typeRef = new Refs.IntRef(-1);
        // The map and the spinner list are built from the same names, so each shown item maps back
        // to its type constant.
        final HashMap<String, Integer> map = new HashMap<>();
        map.put(AppHelper.getString(R.string.no_type), -1);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.COLOR), NetworkModels.DeviceCatalog.LightTypes.COLOR);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.COMPLEX), NetworkModels.DeviceCatalog.LightTypes.COMPLEX);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.COLOR_ONLY), NetworkModels.DeviceCatalog.LightTypes.COLOR_ONLY);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.WHITE_ONLY), NetworkModels.DeviceCatalog.LightTypes.WHITE_ONLY);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.SWITCH_ONLY), NetworkModels.DeviceCatalog.LightTypes.SWITCH_ONLY);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.CHAIN), NetworkModels.DeviceCatalog.SwitchTypes.CHAIN);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.BUTT), NetworkModels.DeviceCatalog.SwitchTypes.BUTT);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.OUTLET), NetworkModels.DeviceCatalog.SwitchTypes.OUTLET);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.HEATER), NetworkModels.DeviceCatalog.SwitchTypes.HEATER);
        map.put(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.MiscTypes.BASIC), NetworkModels.DeviceCatalog.MiscTypes.BASIC);

        final SpinnerDialog dialogBuilder = ((SpinnerDialog) new SpinnerDialog(activity).setTitle(AppHelper.getString(R.string.select_group_type))).showSpinner().setItems(new ArrayList<String>() {
            {
                add(AppHelper.getString(R.string.no_type));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.COLOR));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.COMPLEX));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.COLOR_ONLY));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.WHITE_ONLY));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.LightTypes.SWITCH_ONLY));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.CHAIN));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.BUTT));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.OUTLET));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.SwitchTypes.HEATER));
                add(NetworkModels.DeviceCatalog.getTypeName(NetworkModels.DeviceCatalog.MiscTypes.BASIC));
            }
        }).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                String charSequence = ((TextView) view).getText().toString();
                if (map.containsKey(charSequence)) {
                    typeRef.value = map.get(charSequence);
                } else {
                    typeRef.value = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                typeRef.value = -1;
            }
        });

        // The listener receives the spinner dialog itself, so onNameInputResult can read the
        // entered name from it; button 1 is labelled create group.
        dialogBuilder.setButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int buttonType) {
                onNameInputResult(dialogBuilder, typeRef, transListener, globalNetwork, dialogInterface, buttonType);
            }
        }).setButtonText(AppHelper.getString(R.string.create_group), 1).setHint(AppHelper.getString(R.string.input_group_name)).setCancelable(true).show();
    }

    /**
     * checkAdmin runs before dismiss, so a non-admin keeps the sheet open and sees a toast.
     * shortId 0 shows the cannot-edit-all toast, Integer.MAX_VALUE does nothing more, and any
     * other id goes to deleteDevice.
     */
    private static void onDeleteClick(Dialog dialog, final int shortId, BaseFragment baseFragment, final ResultCallback resultCallback, View view) {
        if (!checkAdmin(true)) {
            return;
        }
        dialog.dismiss();

        if (shortId == 0) {
            AppHelper.showToastRes(R.string.cannot_edit_all, 0);
        } else {
            if (shortId == Integer.MAX_VALUE) {
                return;
            }
            deleteDevice(baseFragment, shortId, resultCallback);
        }
    }

    /**
     * Opens the about page with only the shortId. Integer.MAX_VALUE closes the sheet without
     * opening anything.
     */
    private static void onOpenClick(Dialog dialog, final int id, final BaseFragment baseFragment, final Class aboutPage, View view) {
        dialog.dismiss();
        if (id == Integer.MAX_VALUE) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", id);

        baseFragment.openPageKeepBack(aboutPage, bundle);
    }

    /**
     * Opens the monitor page with isGroup and shortId. bindMoreDialog hides this row for groups,
     * so from that sheet isGroup arrives as false.
     */
    private static void onMonitorClick(Dialog dialog, final int id, final boolean isGroup, BaseFragment baseFragment, View view) {
        dialog.dismiss();

        if (id == Integer.MAX_VALUE) {
            return;
        }
        Bundle bundle = new Bundle();

        bundle.putBoolean("isGroup", isGroup);
        bundle.putInt("shortId", id);

        baseFragment.openPageKeepBack(DeviceMonitorFragment.class, bundle);
    }

    /**
     * Groups open groupPage and devices open devicePage.
     */
    private static void onModifyClick(Dialog dialog, final int shortId, final boolean isGroup, BaseFragment baseFragment, final Class groupPage, final Class devicePage, View view) {

        // The admin check comes before the dismiss, which leaves the sheet open for non-admins.
        if (!checkAdmin(true)) {
            return;
        }
        dialog.dismiss();

        if (shortId == Integer.MAX_VALUE) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isGroup", isGroup);
        bundle.putInt("shortId", shortId);

        Class openPage = !isGroup ? devicePage : groupPage;

        baseFragment.openPageKeepBack(openPage, bundle);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Shared listener for the edit-name, delete and cancel entries of bindTargetDialog. The dialog
     * is dismissed first in every case. Edit opens the rename dialog, delete runs deleteTarget
     * with the target's type, and cancel stops after the dismiss.
     */
    private static void onActionClick(Dialog dialog, TextView textView, Target target, StringCallback stringCallback, IntCallback intCallback, TextView deleteView, BaseFragment baseFragment, UniId uniId, BoolCallback boolCallback, View view) {
        dialog.dismiss();

        if (view == textView) {
            showRenameDialog(target, stringCallback, intCallback);
            return;
        }
        if (view == deleteView) {
            deleteTarget(baseFragment, uniId, target.type(), boolCallback);
        }
    }

    /**
     * Opens the monitor center page for a group with isGroup true; a shortId of Integer.MAX_VALUE
     * opens nothing.
     */
    private static void onGroupDetailClick(Dialog dialog, GlobalNetwork globalNetwork, UniId id, BaseFragment baseFragment, View view) {
        dialog.dismiss();
        final int shortId = globalNetwork.getShortId(id);
        if (shortId == Integer.MAX_VALUE) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isGroup", true);
        bundle.putInt("shortId", shortId);

        baseFragment.openPageKeepBack(SimMonitorCenterFragment.class, bundle);
    }

    /**
     * Opens the group edit page. shortId 0 shows the cannot-edit-all toast and -1 opens nothing;
     * the bundle carries shortId, uniId, name and isNew false.
     */
    private static void onRenameClick(final Dialog dialog, final GlobalNetwork globalNetwork, final UniId uniId, final String name, BaseFragment baseFragment, final Class editPage, View view) {
        dialog.dismiss();
        if (globalNetwork.getShortId(uniId) == 0) {
            AppHelper.showToastRes(R.string.cannot_edit_all, false);
            return;
        }
        int shortId = globalNetwork.getShortId(uniId);
        if (shortId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", shortId);
        bundle.putString("uniId", uniId.toString());
        bundle.putString("name", name);
        bundle.putBoolean("isNew", false);

        baseFragment.openPageKeepBack(editPage, bundle);
    }

    /**
     * Opens RoomEditFragment with the room's name and uniId.
     */
    private static void onShareClick(Dialog dialog, String str, UniId uniId, BaseFragment baseFragment, View view) {
        dialog.dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("name", str);
        bundle.putString("uniId", uniId.toString());

        baseFragment.openPageKeepBack(RoomEditFragment.class, bundle);
    }

    /**
     * str is the target category. A null category stops here; otherwise the share-type choice and
     * the share dialog follow through showTargetOptions.
     */
    private static void onEditRoomClick(Dialog dialog, String str, GlobalNetwork globalNetwork, Target target, View view) {
        dialog.dismiss();
        if (str == null) {
            return;
        }
        showTargetOptions(globalNetwork, target);
    }

    private static void dismissWith(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void dismissView(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    /**
     * The dialog closes before the name is checked, so an empty name only shows a toast and the
     * dialog is already gone. A non-empty name is passed to createGroup off the main thread, and
     * createGroup sends a scene record.
     */
    private static void onCreateGroupConfirm(DialogInterface dialogInterface, EditText editText, final GlobalNetwork globalNetwork, final GroupCallback groupCallback, View view) {
        dialogInterface.dismiss();
        final String name = editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            AppHelper.showToastRes(R.string.input_name_, false);
            return;
        }
        AppHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                createGroup(globalNetwork, name, groupCallback);
            }
        });
    }

    /**
     * Same shape as onCreateGroupConfirm: an empty name gives a toast after closing, otherwise
     * createRoom runs in the background.
     */
    private static void onCreateRoomConfirm(DialogInterface dialogInterface, EditText editText, final GlobalNetwork globalNetwork, final RoomCallback roomCallback, View view) {
        dialogInterface.dismiss();

        final String name = editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            AppHelper.showToastRes(R.string.input_room_name, false);
            return;
        }
        AppHelper.runInBackground(new Runnable() {

            @Override
            public void run() {
                createRoom(globalNetwork, name, roomCallback);
            }
        });
    }

    /**
     * Result of the forced delete started by deleteWithProgress. The toast reports the code. On
     * the main thread, success dismisses the delete-failed dialog and failure re-enables the
     * force-delete button so it can be tried again.
     */
    private static void onOperationResult(final DialogInterface dialogInterface, final TextView textView, NetTrans netTrans, int code, String message) {
        boolean done = code == TransDispatcher.SUCCESS;
        AppHelper.showToastRes(done ? R.string.operate_success : R.string.operate_failed, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onConfirm(done, dialogInterface, textView);
            }
        });
    }

    /**
     * Stores the main handler and context once; later calls are ignored, so the first caller's
     * values stay in use.
     */
    public static void init(Handler mainHandler, Context context) {
        if (!initialized) {
            handler = mainHandler;
            appContext = context;
            initialized = true;
        }
    }

    /**
     * Two-stage confirmation inside the countdown dialog. The left button first counts down five
     * seconds, then offers an acknowledge step. Acknowledging with the box checked starts a second
     * five-second countdown that ends in a force-delete button, and runnable runs only if the box
     * is checked again at that point.
     */
    private static void showCountdownConfirm(final AlertDialog alertDialog, int messageRes, final Runnable runnable, final DialogInterface dialogInterface) {
        Window window = alertDialog.getWindow();
        final CheckBox checkBox = (CheckBox) window.findViewById(R.id.cb_message);
        final TextView leftButton = (TextView) window.findViewById(R.id.btn_left);
        TextView rightButton = (TextView) window.findViewById(R.id.btn_right);
        rightButton.setText(R.string.back_to_tips);
        rightButton.setOnClickListener(v -> dismissView(dialogInterface, v));
        rightButton.setTextColor(AppHelper.getColor(R.color.red));
        // Single-element array, so onAcknowledge can switch the label format that run() reads on
        // later ticks.
        final String[] format = {AppHelper.getString(R.string.i_see) + "(%ds)"};
        leftButton.setText(String.format(format[0], Integer.valueOf(5)));
        leftButton.setTextColor(Color.parseColor("#CCCCCC"));
        checkBox.setText(messageRes);
        // The counter starts at 5 and the label first shows (5s). No click listener is attached
        // until the count ends, so the grey button does nothing before then.
        final Refs.IntRef countdown = new Refs.IntRef(5);
        final Runnable countdownRunnable = new Runnable() {
            // first confirmation: restarts the countdown for the force delete step
            private void onAcknowledge(CheckBox box, TextView button, Refs.IntRef counter, String[] formats, View view) {
                if (!box.isChecked()) {
                    AppHelper.showShortToastRes(R.string.read_tips_and_check);
                    return;
                }
                // Clearing the box forces a fresh check for the second stage. setSelected marks
                // the button, so the next time run() reaches zero it offers force delete rather
                // than acknowledge.
                box.setChecked(false);
                button.setSelected(true);
                button.setEnabled(false);
                box.setText(R.string.force_only_for_hardware_failure);
                counter.value = 5;
                formats[0] = AppHelper.getString(R.string.force_delete) + "(%ds)";
                button.setText(String.format(formats[0], Integer.valueOf(counter.value)));
                handler.postDelayed(this, 1000L);
            }

            private void onForceDelete(CheckBox box, Runnable action, DialogInterface dialog, View view) {
                if (!box.isChecked()) {
                    AppHelper.showShortToastRes(R.string.read_tips_and_check);
                    return;
                }
                action.run();
                dialog.dismiss();
            }

            @Override
            public void run() {
                // Example: starting from 5, ticks one second apart show 4, 3, 2 and 1. The fifth
                // tick reaches 0, attaches the action for the current stage and posts no further
                // tick.
                countdown.value--;
                if (countdown.value <= 0) {
                    if (leftButton.isSelected()) {
                        leftButton.setText(R.string.force_delete);
                        leftButton.setEnabled(true);
                        leftButton.setOnClickListener(v -> onForceDelete(checkBox, runnable, dialogInterface, v));
                        handler.removeCallbacks(this);
                    } else {
                        leftButton.setEnabled(true);
                        leftButton.setText(R.string.i_see);
                        leftButton.setOnClickListener(v -> onAcknowledge(checkBox, leftButton, countdown, format, v));
                    }
                } else {
                    leftButton.setText(String.format(format[0], Integer.valueOf(countdown.value)));
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        // The first tick runs one second after setup. The dismiss listener removes any pending
        // tick so it cannot run against a closed dialog.
        handler.postDelayed(countdownRunnable, 1000L);
        alertDialog.setOnDismissListener(dialog -> cancelCallback(countdownRunnable, dialog));
    }

    /**
     * Used for access-point devices in deleteDevice. Cancel dismisses, and the delete button,
     * tinted with the accent color, calls the given listener with this dialog and which 0.
     */
    private static void setupForceDeleteDialog(final AlertDialog alertDialog, final DialogInterface.OnClickListener onClickListener, DialogInterface dialog) {
        Window window = alertDialog.getWindow();
        window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogView(alertDialog, view);
            }
        });
        TextView textView = (TextView) window.findViewById(R.id.tv_delete);
        // mutate gives this view its own drawable state, so tinting it does not change other users
        // of the same resource.
        Drawable background = appContext.getResources().getDrawable(R.drawable.bg_off_on).mutate();
        DrawableCompat.setTint(background, ThemeUtils.getAccentColor());
        textView.setBackground(background);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onListenerClick(onClickListener, alertDialog, view);
            }
        });
    }

    /**
     * Used by deleteTarget for devices that are not access points. Delete forwards to the listener
     * with which 0, cancel dismisses, and tv_low is shown only when isExcludedType holds for the
     * device's type.
     */
    private static void setupApDeleteDialog(final AlertDialog alertDialog, final DialogInterface.OnClickListener onClickListener, final NetworkModels.DeviceInfo deviceInfo, DialogInterface dialogInterface) {
        Window window = alertDialog.getWindow();
        window.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onListenerClick2(onClickListener, alertDialog, view);
            }
        });
        window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogView2(alertDialog, view);
            }
        });
        window.findViewById(R.id.tv_low).setVisibility(isExcludedType(deviceInfo.getType()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the alert dialog as the DialogInterface and 0 as which; the listeners built by
     * deleteDevice and deleteTarget do not branch on which.
     */
    private static void onListenerClick(DialogInterface.OnClickListener onClickListener, AlertDialog alertDialog, View view) {
        onClickListener.onClick(alertDialog, 0);
    }

    private static void onListenerClick2(DialogInterface.OnClickListener onClickListener, AlertDialog alertDialog, View view) {
        onClickListener.onClick(alertDialog, 0);
    }

    private static void dismissDialogView(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private static void dismissDialogView2(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Wires the delete-failed dialog. The force-delete button stays disabled through a countdown,
     * then needs the read box checked, then opens the second countdown dialog from showCountdown,
     * whose last step runs the forced delete. The debug entry is wired to run it directly but is
     * hidden.
     */
    private static void setupDeleteConfirm(final AlertDialog alertDialog, final UniId uniId, final GlobalNetwork globalNetwork, final DialogInterface dialogInterface) {
        Window window = alertDialog.getWindow();
        final TextView forceDeleteView = (TextView) window.findViewById(R.id.tv_to_delete);
        final TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        final TextView debugView = (TextView) window.findViewById(R.id.tv_debug);
        final CheckBox checkBox = (CheckBox) window.findViewById(R.id.cb_read);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissView2(dialogInterface, view);
            }
        });
        final String labelFormat = AppHelper.getString(R.string.force_delete) + "(%ds)";
        // The preference is read and then set to false in the same call. The first display counts
        // down from 15 and every later one from 5.
        boolean confirm = AppHelper.getPrefBoolean("config", "isFirstForceDelete", true);
        AppHelper.putPrefBoolean("config", "isFirstForceDelete", false);
        final Refs.IntRef counter = new Refs.IntRef(confirm ? 15 : 5);
        forceDeleteView.setText(String.format(labelFormat, Integer.valueOf(counter.value)));
        forceDeleteView.setEnabled(false);

        final Runnable countdown = new Runnable() {
            @Override
            public void run() {
                counter.value--;
                if (counter.value <= 0) {
                    forceDeleteView.setText(R.string.force_delete);
                    forceDeleteView.setEnabled(true);
                    handler.removeCallbacks(this);
                } else {
                    forceDeleteView.setText(String.format(labelFormat, Integer.valueOf(counter.value)));
                    handler.postDelayed(this, 1000L);
                }
            }
        };

        // Dismissal removes any pending tick and clears activeDialog, which lets
        // showDeleteFailedDialog open a new one later.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NetworkUiHelper.onDismiss(countdown, dialog);
            }
        });
        handler.postDelayed(countdown, 1000L);
        // dialogInterface here is the delete-failed dialog, so a successful forced delete closes
        // it from onOperationResult.
        final Runnable forceDelete = new Runnable() {
            @Override
            public void run() {
                deleteWithProgress(forceDeleteView, uniId, dialogInterface, globalNetwork);
            }
        };
        debugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnClick(forceDelete, view);
            }
        });
        debugView.setVisibility(View.GONE);

        forceDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onForceCheck(checkBox, forceDelete, view);
            }
        });

        Drawable background = appContext.getResources().getDrawable(R.drawable.bg_off_on).mutate();
        DrawableCompat.setTint(background, ThemeUtils.getAccentColor());
        cancelView.setBackground(background);
        debugView.setBackground(background);
    }

    /**
     * Reuses the rename layout for naming a new scene. Title and hint are set here, cancel
     * dismisses, confirm goes to onCreateGroupConfirm, and the keyboard opens on the name field.
     */
    private static void setupGroupNameDialog(AlertDialog alertDialog, final GlobalNetwork globalNetwork, final GroupCallback groupCallback, final DialogInterface dialogInterface) {
        Window window = alertDialog.getWindow();
        TextView titleView = (TextView) window.findViewById(R.id.tv_title);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);
        TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) window.findViewById(R.id.tv_confirm);

        titleView.setText(R.string.create_scene);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissView3(dialogInterface, view);
            }
        });
        editText.setHint(R.string.input_name_);

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCreateGroupConfirm(dialogInterface, editText, globalNetwork, groupCallback, view);
            }
        });
        AppHelper.showKeyboard(editText);
    }

    /**
     * Same rename layout for a new room: confirm goes to onCreateRoomConfirm with the room hint.
     */
    private static void setupRoomNameDialog(AlertDialog alertDialog, final GlobalNetwork globalNetwork, final RoomCallback roomCallback, final DialogInterface dialogInterface) {
        Window window = alertDialog.getWindow();
        TextView titleView = (TextView) window.findViewById(R.id.tv_title);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);
        TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) window.findViewById(R.id.tv_confirm);

        titleView.setText(R.string.create_a_room);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissView4(dialogInterface, view);
            }
        });
        editText.setHint(R.string.input_room_name);

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onCreateRoomConfirm(dialogInterface, editText, globalNetwork, roomCallback, view);
            }
        });
        AppHelper.showKeyboard(editText);
    }

    /**
     * Fills the rename dialog and, when withIcons is set, the icon picker. selectedIcon stays -1
     * until the user picks an icon, and -1 tells onRenameConfirm to send no icon change.
     */
    private static void setupRenameDialog(AlertDialog alertDialog, boolean withIcons, final Target target, final MainActivity mainActivity, String name, final IntCallback intCallback, final StringCallback stringCallback, final GlobalNetwork globalNetwork, final DialogInterface dialogInterface) {

        Window window = alertDialog.getWindow();
        TextView titleView = (TextView) window.findViewById(R.id.tv_title);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);
        TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) window.findViewById(R.id.tv_confirm);
        final Refs.IntRef selectedIcon = new Refs.IntRef(-1);
        final Refs.IntRef integerMutableRef2 = new Refs.IntRef(0);
        if (withIcons) {
            final int[] icons = getIcons(target);
            final ImageView imageView = (ImageView) window.findViewById(R.id.iv_icon);
            long iconIndex;
            if ((target.getSubject() instanceof NetworkModels.DeviceInfo)) {
                iconIndex = ((NetworkModels.DeviceInfo) target.getSubject()).custIcon;
            } else if ((target.getSubject() instanceof NetworkModels.GroupItem)) {
                iconIndex = ((NetworkModels.GroupItem) target.getSubject()).custIcon;
                integerMutableRef2.value = 2;
            } else {
                iconIndex = 0;
            }
            // A stored icon index outside the icon array falls back to 0. For example, custIcon 40
            // with a 30-entry array shows icon 0.
            if (iconIndex < 0 || iconIndex >= icons.length) {
                iconIndex = 0;
            }
            int icon = (int) iconIndex;
            imageView.setImageResource(icons[icon]);

            // For switch types the name field is first filled with the text that matches the
            // current icon. A non-empty existing name set further down replaces it.
            if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(target.rawType())) {
                editText.setText(ResourceIds.StringIds.ids[icon]);
            }

            final IntCallback onIconPicked = new IntCallback() {
                @Override
                public void onResponse(int i) {
                    onIconSelected(selectedIcon, imageView, icons, target, editText, i);
                }
            };
            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.rv_icon);
            // Groups get the sectioned picker, which installs its own grid. Devices get the flat
            // adapter, with a four-column grid added here.
            recyclerView.setAdapter(target.isGroup() ? new IconPickerAdapter(recyclerView, onIconPicked) : new IconAdapter(icons, onIconPicked));
            if (!target.isGroup()) {
                recyclerView.setLayoutManager(new GridLayoutManager((Context) mainActivity, 4));
            }
        }

        titleView.setText(withIcons ? R.string.rename_and_select_icon : R.string.rename);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissView5(dialogInterface, view);
            }
        });
        // Placing the cursor after the existing name lets typing continue from the end.
        if (!TextUtils.isEmpty(name)) {
            editText.setText(name);
            editText.setSelection(name.length());
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRenameConfirm(intCallback, selectedIcon, editText, dialogInterface, target, stringCallback, globalNetwork, view);
            }
        });
        AppHelper.showKeyboard(editText);
    }

    /**
     * Shows the first view and hides the second; the share-type dialog uses it to expand its extra
     * panel.
     */
    private static void showView(View shown, View hidden) {
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.GONE);
    }

    /**
     * Marks on as selected and sends power on. With Integer.MAX_VALUE only the selection changes.
     */
    private static void selectOption(View onView, View offView, final int shortId, View view) {
        onView.setSelected(true);
        offView.setSelected(false);

        if (shortId != Integer.MAX_VALUE) {
            setPower(shortId, true);
        }
    }

    /**
     * Reverse of showView: hides the first view and shows the second.
     */
    private static void hideView(View hidden, View shown, View view) {
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
    }

    /**
     * The read box must be checked before the second countdown dialog opens; the last step of that
     * dialog runs runnable.
     */
    private static void onForceCheck(CheckBox checkBox, Runnable runnable, View view) {
        if (!checkBox.isChecked()) {
            AppHelper.showShortToastRes(R.string.read_tips_and_check);
            return;
        }
        showCountdown(runnable, R.string.aware_consequences_of_force_delete);
    }

    /**
     * Shows the QR bitmap and the finished mark, switches the state text to sync success and
     * reveals the owner line.
     */
    private static void showQrCode(ImageView codeView, Bitmap bitmap, ImageView finishedView, TextView stateView, TextView ownerView) {
        codeView.setImageBitmap(bitmap);
        codeView.setVisibility(View.VISIBLE);
        finishedView.setVisibility(View.VISIBLE);

        stateView.setText(R.string.sync_net_succ);
        ownerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the on and off entries: comparing the clicked view with the on view decides the
     * state. The clicked view and the icon take that selection, the view pulses, and the command
     * itself runs in the background.
     */
    private static void onTabClick(TextView textView, ImageView imageView, final Target target, final GlobalNetwork globalNetwork, final UniId uniId, View view) {
        final boolean on = view == textView;
        view.setSelected(on);
        imageView.setSelected(on);
        AppHelper.pulseView(view);

        AppHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                setTargetState(target, globalNetwork, on, uniId);
            }
        });
    }

    /**
     * Disables the force-delete button while the forced DelDeviceTrans is in flight.
     * onOperationResult re-enables it on failure or closes the dialog on success.
     */
    private static void deleteWithProgress(final TextView textView, UniId uniId, final DialogInterface dialogInterface, GlobalNetwork globalNetwork) {
        textView.setEnabled(false);
        AppHelper.showToastRes(R.string.processing, false);

        NetTrans.DelDeviceTrans delDeviceTrans = new NetTrans.DelDeviceTrans(uniId, true);
        delDeviceTrans.setCallback((netTrans, i, str) -> onOperationResult(dialogInterface, textView, netTrans, i, str));
        globalNetwork.dispatcher.submit(delDeviceTrans);
    }

    /**
     * The button shows executing and stays disabled until onExecuteFinish resets it. It is held
     * weakly, so the background scene run does not keep the view alive.
     */
    private static void onExecuteClick(TextView textView, final GlobalNetwork globalNetwork, final Target target, View view) {
        AppHelper.pulseView(view);
        textView.setEnabled(false);
        textView.setText(R.string.executing);

        final WeakReference weakReference = new WeakReference<>(textView);
        AppHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                executeScene(globalNetwork, target, weakReference);
            }
        });
    }

    private static void showOwner(TextView textView, NetworkModels.Members.UserRecord userRecord) {
        textView.setText(String.format("%s%s", AppHelper.getString(R.string.current_owner), userRecord.getNickName()));
    }

    /**
     * Opens the delete-failed dialog unless there is no activity or one is already open.
     * activeDialog is set before show, so a second failure arriving meanwhile is ignored.
     */
    private static void showDeleteFailedDialog(MainActivity mainActivity, final UniId uniId, final GlobalNetwork globalNetwork) {
        if (mainActivity == null || activeDialog != null) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).setView(R.layout.dialog_delete_failed).create();
        activeDialog = alertDialog;
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setupDeleteConfirm(alertDialog, uniId, globalNetwork, dialogInterface);
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the device or group behind a shortId after confirmation and reports through
     * resultCallback. Access-point devices get a custom dialog. Others get a plain dialog whose
     * positive button deletes normally and, for devices, whose negative button forces the delete.
     * The key enters pendingOps when a delete button is pressed, and onDeleteDeviceResult removes
     * it.
     */
    public static void deleteDevice(BaseFragment baseFragment, final int i, final ResultCallback resultCallback) {
        final GlobalNetwork network = getNetwork();
        if (network == null) {
            // 1011 is the code this class shows when the local network is missing.
            AppHelper.showToast(AppHelper.getString(R.string.internal_error) + ": 1011", false);
            return;
        }
        if (!network.isAdmin()) {
            AppHelper.showToastRes(R.string.admin_permission_req, false);
            return;
        }
        final UniId id = network.getUniIdByShortId(i);
        final boolean group = isGroup(i);
        final OperationKey operationKey = new OperationKey(id, (group ? Target.Type.TYPE_GROUP : Target.Type.TYPE_DEVICE).ordinal());
        // An equal key already pending shows the deleting toast and reports onFailure to the
        // callback.
        if (pendingOps.contains(operationKey)) {
            AppHelper.showToastRes(R.string.deleting, false);
            if (resultCallback != null) {
                resultCallback.onFailure();
            }
        }
        final TransListener<NetTrans> transListener = (netTrans, code, msg) -> onDeleteDeviceResult(resultCallback, operationKey, netTrans, code, msg);
        // The key is added only when the user confirms, so dismissing the dialog leaves nothing
        // pending.
        final DialogInterface.OnClickListener listener = (dialogInterface, which) -> { pendingOps.add(operationKey); onGroupDeleteConfirm(group, id, network, i, transListener, dialogInterface, which); };
        if (operationKey.isDevice() && network.isAccessPoint(id)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(baseFragment.getContext()).setView(R.layout.dialog_delete_ap).create();
            alertDialog.setOnShowListener(dialogInterface -> setupForceDeleteDialog(alertDialog, listener, dialogInterface));
            alertDialog.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getActivity());
        if (!group) {
            // Force delete sends DelDeviceTrans with its second argument true and is offered only
            // for devices.
            builder.setNegativeButton(R.string.force_delete, (dialogInterface, which) -> { pendingOps.add(operationKey); deleteDeviceConfirm(id, transListener, network, dialogInterface, which); });
        }
        builder.setMessage(R.string.mes_delete_device).setPositiveButton(R.string.delete, listener).show();
    }

    /**
     * Opens the control bottom sheet for a shortId. Whether the shortId names a group is decided
     * before the sheet is built.
     */
    public static void showMoreDialog(final BaseFragment baseFragment, final int shortId, final Class<? extends BaseFragment> devicePage, final Class<? extends BaseFragment> groupPage, final String title, final Class<? extends BaseFragment> aboutPage, final ResultCallback resultCallback) {
        final boolean isGroup = isGroup(shortId);
        FragmentActivity activity = baseFragment.getActivity();
        if (activity == null) {
            return;
        }
        AppHelper.showBottomDialogCancelable(activity, R.layout.dialog_control_more, true, (dialog, window) -> bindMoreDialog(shortId, baseFragment, resultCallback, title, isGroup, groupPage, devicePage, aboutPage, dialog, window));
    }

    /**
     * The title defaults to null, so bindMoreDialog uses the rename label for the target kind.
     */
    public static void showMoreDialog(BaseFragment baseFragment, int shortId, Class<? extends BaseFragment> renamePage, Class<? extends BaseFragment> aboutPage, ResultCallback resultCallback) {
        showMoreDialog(baseFragment, shortId, renamePage, null, aboutPage, resultCallback);
    }

    /**
     * One page class serves both device and group rename.
     */
    public static void showMoreDialog(BaseFragment baseFragment, int shortId, Class<? extends BaseFragment> renamePage, String title, Class<? extends BaseFragment> aboutPage, ResultCallback resultCallback) {
        showMoreDialog(baseFragment, shortId, renamePage, renamePage, title, aboutPage, resultCallback);
    }

    /**
     * Only button 1 of the tips dialog starts the QR scanner, with the same request code that
     * onPermissionResult uses.
     */
    private static void onScanClick(BaseFragment baseFragment, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (i == 1) {
            baseFragment.getActivity().startActivityForResult(new Intent(baseFragment.getActivity(), CaptureActivity.class), 49374);
        }
    }

    /**
     * Offers to open the group's device list page so its members can be removed. Without a
     * fragment only a toast is shown.
     */
    private static void showGroupNotEmpty(final BaseFragment baseFragment, MainActivity mainActivity, final GlobalNetwork globalNetwork, final UniId uniId) {
        if (baseFragment != null) {
            new AlertDialog.Builder(mainActivity).setMessage(R.string.group_not_empty).setNegativeButton(R.string.cancel, (dialogInterface, i) -> dismissWith3(dialogInterface, i)).setPositiveButton(R.string.go_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    performDeleteGroup(globalNetwork, uniId, baseFragment, dialogInterface, i);
                }
            }).show();
        } else {
            AppHelper.showToastRes(R.string.group_not_empty, false);
        }
    }

    /**
     * Validates the network, fragment and target, showing error code 1004 when any is missing,
     * then opens the target bottom sheet on the main activity.
     */
    public static void showTargetMore(final BaseFragment baseFragment, final Target target, final boolean showStar, final IntCallback intCallback, final StringCallback stringCallback, final BoolCallback boolCallback, final Class<? extends BaseFragment> detailPage) {
        final GlobalNetwork globalNetwork = getNetwork();
        if (globalNetwork == null || baseFragment == null || target == null) {
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004", false);
            return;
        }

        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }

        AppHelper.showBottomDialog(mainActivity, R.layout.dialog_more, (dialog, window) -> bindTargetDialog(target, globalNetwork, baseFragment, detailPage, showStar, stringCallback, intCallback, boolCallback, dialog, window));
    }

    /**
     * Deletes any target type after a confirmation dialog. The key enters pendingOps when the
     * delete is sent. onOperationResponse removes it when the transaction answers.
     */
    public static void deleteTarget(BaseFragment baseFragment, final UniId uniId, final int typeValue, final BoolCallback boolCallback) {
        if (baseFragment == null) {
            return;
        }
        final OperationKey operationKey = new OperationKey(uniId, typeValue);

        // A second request for an equal key while one is in flight is refused and reported as
        // false.
        if (pendingOps.contains(operationKey)) {
            AppHelper.showToastRes(R.string.deleting, false);

            if (boolCallback != null) {
                boolCallback.onResponse(false);
            }
            return;
        }
        // The fragment is held weakly because it is only needed later, in performDelete's
        // group-not-empty branch.
        final WeakReference weakReference = new WeakReference<>(baseFragment);
        final GlobalNetwork globalNetwork = getNetwork();
        if (globalNetwork == null || uniId == null) {
            // The appended code is 1011 when the network is missing and 1012 when the uniId is
            // missing.
            AppHelper.showToast(new StringBuilder().append(AppHelper.getString(R.string.internal_error)).append(": ").append(globalNetwork == null ? 1011 : 1012).toString(), false);

            if (boolCallback != null) {
                boolCallback.onResponse(false);
            }
            return;
        }

        if (!checkAdmin(true)) {
            return;
        }

        // Without a main activity nothing is shown.
        final MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }

        final TransListener<NetTrans> transListener = new TransListener<NetTrans>() {
            @Override
            public void TransProcessed(NetTrans netTrans, int i, String str) {
                NetworkUiHelper.onOperationResponse(typeValue, mainActivity, uniId, globalNetwork, boolCallback, operationKey, netTrans, i, str);
            }
        };

        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                performDeleteClick(operationKey, uniId, globalNetwork, boolCallback, weakReference, mainActivity, transListener, dialogInterface, i);
            }
        };

        // Three dialog shapes: access-point devices, other devices (which need a DeviceInfo, else
        // nothing is shown), and a plain message dialog for groups, scenes and rooms.
        if (operationKey.isDevice() && globalNetwork.isAccessPoint(uniId)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(baseFragment.getContext()).setView(R.layout.dialog_delete_ap).create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    setupTipDialog(alertDialog, onClickListener, dialogInterface);
                }
            });
            alertDialog.show();
            return;
        }
        if (operationKey.isDevice()) {

            final NetworkModels.DeviceInfo device = globalNetwork.findDevice(uniId);
            if (device == null) {
                return;
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(baseFragment.getActivity()).setView(R.layout.dialog_delete_tip).create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    setupApDeleteDialog(alertDialog, onClickListener, device, dialogInterface);
                }
            });
            alertDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(baseFragment.getActivity());
            builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dismissWith2(dialogInterface, i));

            // The message follows the key type: group disband, device delete, scene delete, and
            // otherwise room delete.
            int i = operationKey.isGroup() ? R.string.msg_disband_group : operationKey.isDevice() ? R.string.mes_delete_device : operationKey.isScene() ? R.string.sure_to_delete_scene : R.string.tip_delete_room;


            builder.setMessage(i).setPositiveButton(operationKey.isGroup() ? R.string.disband_group : R.string.delete, onClickListener).show();
        }
    }

    /**
     * The admin check here applies only when a network exists; showCreateGroupDialog repeats both
     * checks. On success the new group's page opens.
     */
    public static void openPage(final BaseFragment baseFragment, final Class<? extends BaseFragment> groupPage) {
        if (getNetwork() != null && !getNetwork().isAdmin()) {
            AppHelper.showToastRes(R.string.admin_permission_req, true);
            return;
        }
        showCreateGroupDialog(baseFragment.getActivity(), (netTrans, i, str) -> onOpenResult(baseFragment, groupPage, netTrans, i, str));
    }

    private static void onLoginConfirm(BaseFragment baseFragment, Class loginPage, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        baseFragment.openPage(loginPage);
    }

    /**
     * Camera permission result from openCamera. If granted and the user id equals the fixed id
     * compared here, a login prompt appears; with no internet connection a tips dialog can still
     * continue to the scanner; otherwise the scanner starts at once. A refusal shows an error
     * dialog.
     */
    private static void onPermissionResult(final BaseFragment baseFragment, final Class loginPage, com.tbruyelle.rxpermissions2.Permission permission) {
        if (permission.granted) {
            if ("00000000-7F00-0000-0000-000100000000".equals(Account.getInstance().getUserId())) {
                new AlertDialog.Builder(baseFragment.getActivity()).setMessage(R.string.need_login).setNegativeButton(R.string.cancel, (dialogInterface, i) -> dismissWith(dialogInterface, i)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onLoginConfirm(baseFragment, loginPage, dialogInterface, i);
                    }
                }).show();
            } else if (!NetworkUtil.isNetworkAvailable(AppHelper.getContext())) {
                new DialogBuilder(baseFragment.getActivity()).setTitle(R.string.cozy_tips).setMsg(R.string.internet_may_not_reachable).setButtonText(R.string.still_continue, 1).setButtonListener((dialogInterface, i) -> onScanClick(baseFragment, dialogInterface, i)).show();
            } else {
                baseFragment.getActivity().startActivityForResult(new Intent(baseFragment.getActivity(), CaptureActivity.class), 49374);
            }
        } else {
            baseFragment.showErrorDialog(AppHelper.getString(R.string.need_camera_to_scan_qrcode));
        }
    }

    /**
     * On success the transaction is read as an AddGroupTrans. This holds because openPage attaches
     * this listener only to the group creation in onNameInputResult. The new group's shortId and
     * uniId go to groupPage.
     */
    private static void onOpenResult(BaseFragment baseFragment, Class groupPage, NetTrans netTrans, int code, String message) {
        if (code != TransDispatcher.SUCCESS) {
            AppHelper.showToastWithDuration(AppHelper.getString(2131755438) + ":" + message, 0);

            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", ((NetTrans.AddGroupTrans) netTrans).group.shortId);
        bundle.putString("uniId", ((NetTrans.AddGroupTrans) netTrans).group.groupId.toString());
        baseFragment.openPageKeepBack(groupPage, bundle);
    }

    /**
     * Checks the network, the target id and admin rights, then picks the layout with an icon
     * picker when supportsIcon holds. A missing network or id reports null to stringCallback; an
     * admin failure only shows checkAdmin's toast.
     */
    public static void showRenameDialog(final Target target, final StringCallback stringCallback, final IntCallback intCallback) {
        final GlobalNetwork globalNetwork = getNetwork();
        if (globalNetwork == null || target.uniId() == null) {
            AppHelper.showToastRes(R.string.internal_error, false);
            if (stringCallback != null) {
                stringCallback.onResponse(null);
            }
            return;
        } else if (!checkAdmin(true)) {
            return;
        }

        final String name = target.name();
        final boolean supportsIcon = supportsIcon(target);
        final MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).setView(supportsIcon ? R.layout.dialog_rename_and_select_icon : R.layout.dialog_rename).create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setupRenameDialog(alertDialog, supportsIcon, target, mainActivity, name, intCallback, stringCallback, globalNetwork, dialogInterface);
            }
        });
        alertDialog.show();
    }

    /**
     * The target's subject is parked in AppConfig before SimStyleFragment opens, alongside the
     * shortId, uniId and name in the bundle.
     */
    private static void onSceneEditClick(Target target, UniId uniId, String str, Dialog dialog, BaseFragment baseFragment, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", target.shortId());
        bundle.putString("uniId", uniId.toString());
        bundle.putString("name", str);
        dialog.dismiss();
        AppConfig.setPendingData(target.getSubject());

        baseFragment.openPageKeepBack(SimStyleFragment.class, bundle);
    }

    /**
     * Fills the target bottom sheet. Devices rename and open detailPage from about, groups add a
     * monitor entry and edit through about, and scenes edit and execute. Every other kind gets a
     * room layout where share and about trade roles. Switch controls appear for every non-scene
     * target except devices that are not switchable.
     */
    private static void bindTargetDialog(final Target target, final GlobalNetwork globalNetwork, final BaseFragment baseFragment, final Class detailPage, boolean showStar, final StringCallback stringCallback, final IntCallback intCallback, final BoolCallback boolCallback, final Dialog dialog, Window window) {
        final ImageView imageView = (ImageView) window.findViewById(R.id.iv_icon);
        TextView nameView = (TextView) window.findViewById(R.id.tv_name);
        final TextView editNameView = (TextView) window.findViewById(R.id.tv_edit_name);
        final TextView deleteView = (TextView) window.findViewById(R.id.tv_delete);
        TextView shareOptionView = (TextView) window.findViewById(R.id.tv_share);
        TextView aboutView = (TextView) window.findViewById(R.id.tv_about);
        TextView monitorView = (TextView) window.findViewById(R.id.tv_monitor);
        TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        LinearLayout switchRow = (LinearLayout) window.findViewById(R.id.ll_switch);
        final TextView onView = (TextView) window.findViewById(R.id.tv_on);
        TextView offView = (TextView) window.findViewById(R.id.tv_off);
        final TextView executeView = (TextView) window.findViewById(R.id.tv_execute);
        window.findViewById(R.id.line0);
        window.findViewById(R.id.line1);
        window.findViewById(R.id.line2);
        View line3View = window.findViewById(R.id.line3);
        window.findViewById(R.id.line4);

        final UniId uniId = target.uniId();
        final String name = target.name();
        nameView.setText(name);
        boolean isGroup = target.isGroup();
        monitorView.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        line3View.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        // rooms share through the about entry, all other targets through the share entry
        TextView shareView;
        if (target.isDevice()) {
            deleteView.setText(R.string.delete_device);
            if (supportsIcon(target)) {
                editNameView.setText(R.string.edit_name_nad_icon);
            } else {
                editNameView.setText(R.string.change_device_name);
            }

            aboutView.setVisibility(View.VISIBLE);
            aboutView.setOnClickListener((v) -> onRenameOpen(dialog, globalNetwork, uniId, name, baseFragment, detailPage, v));
            shareView = shareOptionView;
        } else if (target.isGroup()) {
            deleteView.setText(R.string.disband_group);

            editNameView.setText(R.string.edit_name_nad_icon);
            monitorView.setOnClickListener((v) -> onGroupDetailClick(dialog, globalNetwork, uniId, baseFragment, v));
            aboutView.setText(R.string.edit_group);
            aboutView.setOnClickListener((v) -> onRenameClick(dialog, globalNetwork, uniId, name, baseFragment, detailPage, v));
            shareView = shareOptionView;
        } else if (!target.isScene()) {
            aboutView.setText(R.string.share);
            shareOptionView.setText(R.string.edit_room);
            editNameView.setText(R.string.change_room_name);
            deleteView.setText(R.string.delete_room);
            shareOptionView.setOnClickListener(v -> onShareClick(dialog, name, uniId, baseFragment, v));
            shareView = aboutView;
        } else {
            editNameView.setText(R.string.change_scene_name);
            deleteView.setText(R.string.delete_scene);
            aboutView.setText(R.string.edit_scene);
            aboutView.setOnClickListener(v -> onSceneEditClick(target, uniId, name, dialog, baseFragment, v));
            shareView = shareOptionView;
        }
        imageView.setSelected(showStar);
        if (target.isScene()) {
            switchRow.setVisibility(View.GONE);
            executeView.setVisibility(View.VISIBLE);
            executeView.setOnClickListener(v -> onExecuteClick(executeView, globalNetwork, target, v));
        } else {
            switchRow.setVisibility((target.isDevice() && !isSwitchable(target.rawType())) ? View.GONE : View.VISIBLE);
            executeView.setVisibility(View.GONE);
            View.OnClickListener onClickListener = v -> onTabClick(onView, imageView, target, globalNetwork, uniId, v);
            onView.setOnClickListener(onClickListener);
            offView.setOnClickListener(onClickListener);
        }
        if (supportsIcon(target)) {
            // custIcon is a long. Out-of-range values fall back to 0 before the value is turned
            // into an int index.
            long iconIndex = -1;
            if ((target.getSubject() instanceof NetworkModels.DeviceInfo)) {
                iconIndex = ((NetworkModels.DeviceInfo) target.getSubject()).custIcon;
            } else if ((target.getSubject() instanceof NetworkModels.GroupItem)) {
                iconIndex = ((NetworkModels.GroupItem) target.getSubject()).custIcon;
            }

            int[] icons = getIcons(target);
            if (iconIndex < 0 || iconIndex >= icons.length) {
                iconIndex = 0;
            }

            imageView.setImageResource(icons[Integer.parseInt(String.valueOf(iconIndex))]);
        } else {
            // Targets without selectable icons take their image from the shared image cache.
            AppConfig.imageCache.setTargetIcon(target, imageView);
        }

        View.OnClickListener actionListener = v -> onActionClick(dialog, editNameView, target, stringCallback, intCallback, deleteView, baseFragment, uniId, boolCallback, v);

        // The edit-name row gets the shared listener only if nothing was attached to it earlier.
        if (!editNameView.hasOnClickListeners()) {
            editNameView.setOnClickListener(actionListener);
        }
        deleteView.setOnClickListener(actionListener);
        cancelView.setOnClickListener(actionListener);
        final String targetCategory = getTargetCategory(target);

        // A null category hides the share row and its divider. The click listener is still set,
        // and onEditRoomClick ignores a null category.
        if (targetCategory == null) {
            shareView.setVisibility(View.GONE);
            window.findViewById(R.id.line3).setVisibility(View.GONE);
        }

        shareView.setOnClickListener(v -> onEditRoomClick(dialog, targetCategory, globalNetwork, target, v));
    }

    /**
     * Tags are switched directly on the device object for their uniId. Other targets go through
     * setPower and the shared command queue using their shortId.
     */
    private static void setTargetState(Target target, GlobalNetwork globalNetwork, boolean on, UniId uniId) {
        if (target.isTag()) {
            globalNetwork.getDevice(target.uniId()).send(new ActContext.SwitchContext(on), null);
        } else {
            setPower(globalNetwork.getShortId(uniId), on);
        }
    }

    /**
     * Opens the share bottom sheet; z, str and uniId are passed unchanged to the share request
     * once the network check passes.
     */
    private static void showShareDialog(final Target target, final GlobalNetwork globalNetwork, final boolean z, final String str, final UniId uniId) {
        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }

        AppHelper.showBottomDialog(mainActivity, R.layout.dialog_share_net, (dialog, window) -> bindShareDialog(target, globalNetwork, z, str, uniId, dialog, window));
    }

    /**
     * The owner line is filled in the background, and the network sync check decides whether a
     * share request is made. The dialog is held weakly so late callbacks can tell whether it is
     * still showing.
     */
    private static void bindShareDialog(Target target, final GlobalNetwork globalNetwork,
                                        final boolean z,
                                        final String str,
                                        final UniId uniId, final Dialog dialog, Window window) {

        TextView netNameView = (TextView) window.findViewById(R.id.tv_net_name);
        String name = target != null ? target.name() : globalNetwork.getNetworkName();
        netNameView.setText(name);

        final ImageView finished = (ImageView) window.findViewById(R.id.iv_finished);
        final ImageView code = (ImageView) window.findViewById(R.id.iv_code);
        final TextView state = (TextView) window.findViewById(R.id.tv_state);
        final TextView ownerTv = (TextView) window.findViewById(R.id.tv_owner);

        ((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(v -> dismissDialog(dialog, v));
        state.setTextColor(ThemeUtils.getAccentColor());
        final WeakReference<Dialog> dialogRef = new WeakReference<>(dialog);

        AppHelper.runInBackground(() -> showOwnerRole(globalNetwork, dialogRef, ownerTv));

        checkNetwork(globalNetwork, (BoolCallback) synced -> onShareResult(globalNetwork, z, str, uniId, dialogRef, code, finished, state, ownerTv, dialog, synced));
    }

    /**
     * Uses the main activity's current fragment as the host; with no activity or fragment nothing
     * is shown.
     */
    public static void showTargetDialog(Target target, boolean showStar, IntCallback intCallback, StringCallback stringCallback, BoolCallback boolCallback, Class<? extends BaseFragment> detailPage) {
        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }

        BaseFragment currentFragment = mainActivity.getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        showTargetMore(currentFragment, target, showStar, intCallback, stringCallback, boolCallback, detailPage);
    }

    /**
     * Runs checkAdminAsyncResult inside a runnable handed to runInBackground; the callback is
     * called from that runnable.
     */
    public static void checkPermissionAsync(final BoolCallback boolCallback) {
        AppHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                checkAdminAsyncResult(boolCallback);
            }
        });
    }

    /**
     * The hard option reports true and the soft option false, then the dialog closes.
     */
    private static void onShareTypeClick(BoolCallback callback, DialogInterface dialogInterface, View view) {
        callback.onResponse(view.getId() == R.id.tv_hard);
        dialogInterface.dismiss();
    }

    private static void setupShareTypeDialog(final BoolCallback callback, final AlertDialog alertDialog, final DialogInterface dialog) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareTypeClick(callback, dialog, view);
            }
        };

        final Window window = alertDialog.getWindow();
        View textView = window.findViewById(R.id.tv_soft);
        textView.setOnClickListener(onClickListener);
        textView.setBackground(AppHelper.getTintedDrawable(R.drawable.round_rect_red, ThemeUtils.getAccentColor()));

        window.findViewById(R.id.tv_hard).setOnClickListener(onClickListener);

        // The down control reveals the extra panel and hides itself; the up control hides the
        // panel and brings the down control back.
        final View llDown = window.findViewById(R.id.llDown), llHw = window.findViewById(R.id.llHw), llUp = window.findViewById(R.id.llUp);

        llDown.setOnClickListener(v -> showView(llHw, v));
        llUp.setOnClickListener(v -> hideView(llHw, llDown, v));
    }

    /**
     * Reports whether the network is ready to share. With no pending sync the answer is true. With
     * a pending sync it is false when the network is unavailable or syncNetworkIfNeeded fails. The
     * sync is still attempted when callback is null.
     */
    private static void checkNetworkStatus(BoolCallback callback, GlobalNetwork globalNetwork) {
        NetworkSync networkSync = CoreData.getInstance().networkRegistry;
        if (networkSync.hasPendingSync()) {
            if (!BluetoothLocationHelper.isNetworkAvailable(App.mainActivity)) {
                if (callback != null) {
                    callback.onResponse(false);
                }
                return;
            }
            boolean synced = networkSync.syncNetworkIfNeeded(globalNetwork, true, true);
            if (callback == null) {
                return;
            }
            if (!synced) {
                callback.onResponse(false);
                return;
            }
        } else if (callback == null) {
            return;
        }
        callback.onResponse(true);
    }

    /**
     * Runs three seconds after refreshDevice. If the given device is not online, or with no device
     * no device is online, the Bluetooth check runs with no callback.
     */
    private static void checkDeviceSession(final BaseDevice baseDevice, final GlobalNetwork globalNetwork) {
        boolean z = false;
        if (baseDevice != null ? !globalNetwork.isOnline(baseDevice.getUniId()) : !globalNetwork.hasOnlineDevice()) {
            z = true;
        }
        if (z) {
            BluetoothLocationHelper.checkBluetoothEnabled((BluetoothLocationHelper.BleCallback) null);
        }
    }

    /**
     * intCallback hears the chosen icon before the name is validated, so it fires even when the
     * empty-name toast keeps the dialog open. The transaction type follows the target kind. Groups
     * and devices carry the icon, or null when none was picked; scenes and tags carry only the
     * name.
     */
    private static void onRenameConfirm(final IntCallback intCallback,
                                        final Refs.IntRef selectedIcon, EditText editText,
                                        final DialogInterface dialogInterface,
                                        final Target target, final StringCallback stringCallback, final GlobalNetwork globalNetwork, View view) {

        if (intCallback != null) {
            intCallback.onResponse(selectedIcon.value);
        }

        final String name = editText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            AppHelper.showToastRes(R.string.input_new_name, false);
            return;
        }
        dialogInterface.dismiss();
        final long icon = selectedIcon.value;
        NetTrans trans;
        if (target.isGroup()) {
            trans = new NetTrans.ModifyGroupTrans(target.uniId(), name, icon != -1 ? Long.valueOf(icon) : null);
        } else if (target.isDevice()) {
            trans = new NetTrans.UpdateDeviceConfTrans(target.uniId(), name, icon != -1 ? Long.valueOf(icon) : null);
        } else if (target.isScene()) {
            trans = new NetTrans.ModifySceneTrans(target.uniId(), name);
        } else {
            trans = new NetTrans.ModifyTagTrans(target.uniId(), name);
        }

        trans.setCallback((netTrans, i, str) -> onNameResult(name, stringCallback, netTrans, i, str));
        globalNetwork.dispatcher.submit(trans);
    }

    /**
     * Builds the delete transaction for the key's type, with group as the fallback for any other
     * type. A scene or room that no longer exists reports true without sending. For groups,
     * shortId 0 is refused and a group with members opens the group-not-empty dialog. The key
     * enters pendingOps only when a transaction is actually submitted.
     */
    private static void performDelete(final OperationKey key, final UniId uniId,
                                      final GlobalNetwork globalNetwork, final BoolCallback callback, final WeakReference weakReference,
                                      final MainActivity mainActivity, final TransListener<NetTrans> transListener) {
        NetTrans trans;

        if (key.isDevice()) {
            trans = new NetTrans.DelDeviceTrans(uniId);
        } else if (key.isScene()) {
            NetworkModels.BatchRecord batchRecord = globalNetwork.getScene(uniId);
            if (batchRecord == null) {
                if (callback != null) {
                    callback.onResponse(true);
                }
                return;
            }
            trans = new NetTrans.DelSceneTrans(batchRecord);
        } else if (key.isRoom()) {

            NetworkModels.ConditionRecord conditionRecord = globalNetwork.getConfig(uniId);
            if (conditionRecord == null) {
                if (callback != null) {
                    callback.onResponse(true);
                }
                return;
            }
            trans = new NetTrans.DelTagTrans(conditionRecord);
        } else if (globalNetwork.getShortId(uniId) == 0) {
            AppHelper.showToastRes(R.string.cannot_delete_all, false);
            return;
        } else if (globalNetwork.getMemberCount(uniId) > 0) {
            // The weak reference may be empty by now; showGroupNotEmpty then falls back to a
            // toast.
            final BaseFragment baseFragment = (BaseFragment) weakReference.get();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    showGroupNotEmpty(baseFragment, mainActivity, globalNetwork, uniId);
                }

            });
            return;
        } else {
            trans = new NetTrans.DelGroupTrans(uniId);
        }
        pendingOps.add(key);
        trans.setCallback(transListener);
        AppHelper.showToastRes(R.string.deleting, 0);

        globalNetwork.dispatcher.submit(trans);
    }

    /**
     * Closes the confirm dialog and runs performDelete off the main thread.
     */
    private static void performDeleteClick(final OperationKey key, final UniId uniId,
                                           final GlobalNetwork globalNetwork, final BoolCallback callback,
                                           final WeakReference weakReference, final MainActivity mainActivity,
                                           final TransListener<NetTrans> transListener,
                                           final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        AppHelper.runInBackground(() -> performDelete(key, uniId, globalNetwork, callback, weakReference, mainActivity, transListener));
    }

    /**
     * Only button 1 creates the group. The name is trimmed, so whitespace alone counts as empty.
     * The dialog closes in every case, including after the empty-name toast.
     */
    private static void onNameInputResult(SpinnerDialog builder, Refs.IntRef type, TransListener<NetTrans> transListener, GlobalNetwork globalNetwork, DialogInterface dialogInterface, int i) {
        if (i == 1) {
            String input = builder.getText(2).trim();
            if (TextUtils.isEmpty(input)) {
                AppHelper.showToastRes(R.string.input_cannot_be_empty, 0);

            } else {
                NetTrans.AddGroupTrans addGroupTrans = new NetTrans.AddGroupTrans(type.value, input);
                if (transListener != null) {
                    addGroupTrans.setCallback(transListener);
                }
                globalNetwork.dispatcher.submit(addGroupTrans);
            }
        }
        dialogInterface.dismiss();
    }

    /**
     * Forced delete from deleteDevice's negative button; the toast appears after submission.
     */
    private static void deleteDeviceConfirm(UniId uniId, TransListener<NetTrans> transListener, GlobalNetwork globalNetwork, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        NetTrans delDeviceTrans = new NetTrans.DelDeviceTrans(uniId, true);
        delDeviceTrans.setCallback(transListener);
        globalNetwork.dispatcher.submit(delDeviceTrans);

        AppHelper.showToastRes(R.string.deleting, 0);
    }

    /**
     * Path used once the Bluetooth check reports enabled: sends with refreshFirst true.
     */
    private static void sendContext(final ActContext.BaseContext baseContext, final int shortId, final boolean update) {
        sendContext(baseContext, shortId, update, true);
    }

    /**
     * The permission callback is invoked directly, so the update is always queued. When refreshFirst is set,
     * a throttled device refresh is started before queuing.
     */
    private static void sendContext(final ActContext.BaseContext baseContext, final int shortId, final boolean update, boolean refreshFirst) {
        BluetoothLocationHelper.BleCallback callback = new BluetoothLocationHelper.BleCallback() {
            @Override
            public void onEnabled() {
                enqueueUpdate(new PendingUpdate(baseContext, shortId, update));
            }

            @Override
            public void onCancelled() {
                AppHelper.showToastRes(R.string.user_cancel_operation, 0);
            }
        };
        if (refreshFirst) {
            refreshDevice(shortId);
        }
        callback.onEnabled();

    }

    /**
     * The timer and the stored-update reference are created together with the sender and shared by
     * every later update. The timer's runnable, runPending, feeds the last stored update back into
     * the same sender.
     */
    private static void enqueueUpdate(PendingUpdate pendingUpdate) {
        if (commandSender == null) {
            final Refs.MutableRef<PendingUpdate> ref = new Refs.MutableRef<>(null);
            final Util.RepeatTimer repeatTimer = new Util.RepeatTimer(0L, -1L, 618L, () -> runPending(ref));
            commandSender = new Util.CommandSender<>((msec, update) -> scheduleUpdate(ref, repeatTimer, msec, update));
        }
        commandSender.send(pendingUpdate);
    }

    /**
     * Background half of a plain send posted by scheduleUpdate.
     */
    private static void sendCommand(ActionSender actionSender, PendingUpdate pendingUpdate) {
        actionSender.send(pendingUpdate.context, null);
    }

    /**
     * Asks for soft or hard sharing, then shares the given network with that choice through
     * syncNetwork.
     */
    public static void refresh(final GlobalNetwork network) {
        showChooseShareType(z -> syncNetwork2(network, z));
    }

    /**
     * Shares one target. A target without a category is refused with a toast before any dialog
     * opens.
     */
    public static void showTargetOptions(final GlobalNetwork globalNetwork, final Target target) {
        if (target == null) {
            return;
        }
        if (getTargetCategory(target) == null) {
            AppHelper.showShortToastRes(R.string.not_support_yet);
            return;
        }
        showChooseShareType(z -> shareTarget(globalNetwork, target, z));
    }

    /**
     * Runs the scene through its controller; onExecuteFinish resets the execute button when the
     * run reports back.
     */
    private static void executeScene(GlobalNetwork globalNetwork, Target target, final WeakReference weakReference) {
        SceneController sceneController = globalNetwork.getSceneController(target.uniId());
        if (sceneController != null) {
            sceneController.run((i, str) -> onExecuteFinish(weakReference, i, str));
        }
    }

    private static void shareTarget(GlobalNetwork globalNetwork, Target target, boolean z) {
        syncNetwork(globalNetwork, z, target);
    }

    /**
     * Runs checkNetworkStatus inside a runnable handed to runInBackground; the callback is called
     * from that runnable.
     */
    public static void checkNetwork(final GlobalNetwork globalNetwork, final BoolCallback callback) {
        AppHelper.runInBackground(() -> checkNetworkStatus(callback, globalNetwork));
    }

    /**
     * A null network answers all false straight away on the caller's thread; otherwise the state
     * is read on the background queue.
     */
    public static void checkState(final GlobalNetwork network, final CheckCallback checkCallback) {
        if (network == null) {
            checkCallback.onChecked(false, false, false);
            return;
        }
        TaskScheduler.getBackground().post(() -> loadCheckState(network, checkCallback));
    }

    /**
     * Checks the network, admin rights and main activity, then shows the naming dialog whose
     * confirm creates a scene record through createGroup. Only the missing-network case reports
     * null to groupCallback.
     */
    public static void showCreateSceneDialog(final GlobalNetwork network, final GroupCallback groupCallback) {
        if (network == null) {
            AppHelper.showToastRes(R.string.internal_error, false);
            if (groupCallback != null) {
                groupCallback.onResponse(null);
            }
            return;
        }
        if (!checkAdmin(true)) {
            return;
        }
        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).setView(R.layout.dialog_rename).create();
        alertDialog.setOnShowListener(dialogInterface -> setupGroupNameDialog(alertDialog, network, groupCallback, dialogInterface));
        alertDialog.show();
    }

    /**
     * Same checks as showCreateSceneDialog; only a missing network reports null to roomCallback.
     */
    public static void showCreateRoomDialog(final GlobalNetwork network, final RoomCallback roomCallback) {
        if (network == null) {
            AppHelper.showToastRes(R.string.internal_error, false);
            if (roomCallback != null) {
                roomCallback.onCreated(null);
            }
            return;
        }
        if (!checkAdmin(true)) {
            return;
        }
        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        final AlertDialog create = new AlertDialog.Builder(mainActivity).setView(R.layout.dialog_rename).create();
        create.setOnShowListener(dialogInterface -> setupRoomNameDialog(create, network, roomCallback, dialogInterface));
        create.show();
    }

    /**
     * Opens the page from DeviceStyleRegistry.getDeviceListStyle for the group, with its shortId
     * and uniId.
     */
    private static void performDeleteGroup(GlobalNetwork globalNetwork, UniId uniId, BaseFragment baseFragment, DialogInterface dialogInterface, int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", globalNetwork.getShortId(uniId));
        bundle.putString("uniId", uniId.toString());
        baseFragment.openPageKeepBack(DeviceStyleRegistry.getDeviceListStyle(), bundle);
    }

    /**
     * Creates a scene record with a fresh random id in the current network and submits it.
     * onGroupCreated hands the record back on success.
     */
    private static void createGroup(GlobalNetwork network, String name, final GroupCallback groupCallback) {
        UniId id = UniId.randomUUID();
        final NetworkModels.BatchRecord batchRecord = new NetworkModels.BatchRecord(network.getNetworkId(), id, name);
        NetTrans trans = new NetTrans.AddSceneTrans(batchRecord);
        trans.setCallback((netTrans, i, str) -> onGroupCreated(batchRecord, groupCallback, netTrans, i, str));
        network.dispatcher.submit(trans);
    }

    /**
     * Creates a room as a condition record with a fresh random id and 0 as its last argument, then
     * submits it.
     */
    private static void createRoom(GlobalNetwork network, String name, final RoomCallback roomCallback) {
        UniId id = UniId.randomUUID();
        final NetworkModels.ConditionRecord conditionRecord = new NetworkModels.ConditionRecord(network.getNetworkId(), id, name, 0);
        NetTrans trans = new NetTrans.AddTagTrans(conditionRecord);
        trans.setCallback((netTrans, i, str) -> onRoomCreated(conditionRecord, roomCallback, netTrans, i, str));
        network.dispatcher.submit(trans);
    }

    /**
     * Looks for the first user whose role equals the owner role string. The nickname is posted to
     * the UI only if the share dialog is still showing, and the search ends after that first owner
     * either way.
     */
    private static void showOwnerRole(GlobalNetwork globalNetwork, WeakReference<Dialog> weakReference, final TextView textView) {
        for (final NetworkModels.Members.UserRecord userRecord : globalNetwork.getUsers()) {
            if (!"network.user.role.owner".equals(userRecord.role)) {
                continue;
            }
            if (weakReference.get() != null && weakReference.get().isShowing()) {
                handler.post(() -> showOwner(textView, userRecord));
            }
            break;
        }
    }

    /**
     * Whole-network share: no target, so the category and uniId passed on are null.
     */
    private static void syncNetwork(final GlobalNetwork network, final boolean on) {
        if (network == null) {
            AppHelper.showToast(new StringBuilder().append(AppHelper.getString(R.string.internal_error)).append(": ").append(1011).toString());
            return;
        }
        syncNetwork(network, on, null);
    }

    /**
     * Requires admin rights, then posts the share dialog to the main handler with the target's
     * category and uniId, or nulls for the whole network.
     */
    private static void syncNetwork(final GlobalNetwork globalNetwork, final boolean z, final Target target) {
        if (globalNetwork == null) {
            AppHelper.showToast(new StringBuilder().append(AppHelper.getString(R.string.internal_error)).append(": ").append(1011).toString());
            return;
        }
        if (!globalNetwork.isAdmin()) {
            AppHelper.showToastRes(R.string.admin_permission_req, true);
            return;
        }

        final String targetCategory = target != null ? getTargetCategory(target) : null;
        final UniId uniId = target != null ? target.uniId() : null;

        handler.post(new Runnable() {
            @Override
            public void run() {
                showShareDialog(target, globalNetwork, z, targetCategory, uniId);
            }
        });
    }

    /**
     * Submits any transaction after the same network and admin checks used elsewhere. The outcome
     * of the transaction itself is reported only through its own callback.
     */
    public static void dispatchTrans(NetTrans trans) {
        GlobalNetwork network = getNetwork();
        if (network == null) {
            AppHelper.showToast(AppHelper.getString(R.string.internal_error) + ":1011", false);
            return;
        }
        if (!network.isAdmin()) {
            AppHelper.showToastRes(R.string.admin_permission_req, false);
            return;
        }
        network.dispatcher.submit(trans);
    }

    /**
     * b is the sync result. On success a share request is sent for the network, user, share kind,
     * category and target id. On failure the share dialog closes and a sync-failed toast appears.
     */
    private static void onShareResult(GlobalNetwork globalNetwork, boolean z, String str, UniId uniId, final WeakReference<Dialog> weakReference, final ImageView code, final ImageView finished, final TextView state, final TextView ownerTv, Dialog dialog, boolean b) {
        if (b) {
            NetworkShare.SharedNetwork sharedNetwork = new NetworkShare.SharedNetwork(globalNetwork.getNetworkId(), globalNetwork.getLocalUserId(), z, str, uniId);
            // getMainPackage supplies the package name sent with the share request.
            CoreData.getInstance().accountServer.share.shareNetwork(sharedNetwork, getMainPackage(), (result, message, content) -> onShareQrReady(weakReference, code, finished, state, ownerTv, result, message, content));
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            AppHelper.showToastRes(R.string.sync_net_failed, false);
        }
    }

    /**
     * Success returns the record. ALREADY_EXISTS, TIMEOUT and any other code return null with
     * matching toasts.
     */
    private static void onGroupCreated(NetworkModels.BatchRecord record, GroupCallback groupCallback, NetTrans trans, int code, String message) {
        final NetworkModels.BatchRecord batchRecord = code == TransDispatcher.SUCCESS ? record : null;
        int messageRes = code == TransDispatcher.SUCCESS ? R.string.operate_success : code == TransDispatcher.ALREADY_EXISTS ? R.string.already_exist : code == TransDispatcher.TIMEOUT ? R.string.timeout : R.string.internal_error;

        AppHelper.showToastRes(messageRes, false);
        if (groupCallback != null) {
            groupCallback.onResponse(batchRecord);
        }
    }

    private static void onRoomCreated(NetworkModels.ConditionRecord conditionRecord, RoomCallback roomCallback, NetTrans netTrans, int code, String message) {
        final NetworkModels.ConditionRecord room = code == TransDispatcher.SUCCESS ? conditionRecord : null;
        int messageRes = code == TransDispatcher.SUCCESS ? R.string.create_room_success : code == TransDispatcher.ALREADY_EXISTS ? R.string.already_exist : code == TransDispatcher.TIMEOUT ? R.string.timeout : R.string.internal_error;

        AppHelper.showToastRes(messageRes, false);
        if (roomCallback != null) {
            roomCallback.onCreated(room);
        }
    }

    /**
     * Records the index and updates the preview. For switch types it also replaces the name with
     * the text for that icon.
     */
    private static void onIconSelected(Refs.IntRef selectedIcon, ImageView imageView, int[] icons, Target target, EditText editText, int index) {
        selectedIcon.value = index;
        imageView.setImageResource(icons[index]);
        if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(target.rawType())) {
            editText.setText(ResourceIds.StringIds.ids[index]);
        }
    }

    /**
     * Timer tick: resends the last stored update, if any, through the shared sender.
     */
    private static void runPending(Refs.MutableRef<PendingUpdate> pendingUpdateMutableRef) {
        if (pendingUpdateMutableRef.value != null) {
            commandSender.send(pendingUpdateMutableRef.value);

        }
    }

    /**
     * Opens the countdown confirmation that guards a forced delete; runnable runs only after both
     * stages are passed.
     */
    private static void showCountdown(final Runnable runnable, final int i) {
        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        final AlertDialog create = new AlertDialog.Builder(mainActivity).setView(R.layout.dialog_delete_count_down).create();

        create.setOnShowListener(dialog -> showCountdownConfirm(create, i, runnable, dialog));
        create.show();
    }

    private static void cancelCallback(Runnable runnable, DialogInterface dialogInterface) {
        handler.removeCallbacks(runnable);
    }

    private static void runOnClick(Runnable runnable, View view) {
        runnable.run();
    }

    /**
     * The callback gets the new name on success and null on failure or timeout.
     */
    private static void onNameResult(String name, StringCallback stringCallback, NetTrans netTrans, int code, String message) {
        int messageRes = (code == TransDispatcher.SUCCESS) ? R.string.operate_success : (code == TransDispatcher.TIMEOUT) ? R.string.timeout : R.string.operate_failed;

        AppHelper.showToastRes(messageRes, false);
        if (stringCallback != null) {
            stringCallback.onResponse(code != TransDispatcher.SUCCESS ? null : name);
        }
    }

    /**
     * The view may be gone by now; in that case there is nothing to reset.
     */
    private static void resetExecute(WeakReference weakReference) {
        TextView textView = (TextView) weakReference.get();
        if (textView == null) {
            return;
        }
        textView.setText(R.string.execute);
        textView.setEnabled(true);
    }

    private static void onExecuteFinish(final WeakReference weakReference, int i, String str) {
        AppHelper.showShortToastRes(R.string.execution_finish);
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetExecute(weakReference);
            }
        });
    }

    private static void showQrCodeIfAlive(WeakReference<Dialog> weakReference, final ImageView codeView, final Bitmap bitmap, final ImageView finishedView, final TextView stateView, final TextView ownerView) {
        if (weakReference.get() == null || !((Dialog) weakReference.get()).isShowing()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                showQrCode(codeView, bitmap, finishedView, stateView, ownerView);
            }
        });
    }

    /**
     * Share request result. A repeating task, scheduled with 120000 and 3000 ms arguments, calls
     * PullScheduler.addAccounts for the current user, and cancels itself once the dialog reference
     * is cleared. A successful code with content renders the QR code and shows it a second later
     * if the dialog is still open. A failure or an encoding error shows the share-failed toast,
     * and success with null content returns silently.
     */
    private static void onShareQrReady(final WeakReference<Dialog> weakReference, final ImageView codeView, final ImageView finishedView, final TextView stateView, final TextView ownerView, int code, String message, String content) {
        // keeps pulling account data while the share dialog is alive
        TaskScheduler.getDefault().schedule(new Runnable() {
            @Override
            public void run() {
                // When the reference is empty the task is cancelled, but this run still makes the
                // addAccounts call.
                if (weakReference.get() == null) {
                    TaskScheduler.getDefault().cancel(this);
                }
                PullScheduler.addAccounts(new String[]{Account.getInstance().getUserId()}, 180000L);
            }
        }, 120000L, 3000L);


        if (code == ProcCodes.SUCC) {
            if (content == null) {
                return;
            }
            try {
                // The QR code is four fifths of the screen width on each side; for example, 864 px
                // on a 1080 px wide screen.
                int size = AppHelper.getScreenWidth() * 4 / 5;
                final Bitmap bitmap = com.google.zxing.encoding.EncodingHandler.createQRCode(content, size, size);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showQrCodeIfAlive(weakReference, codeView, bitmap, finishedView, stateView, ownerView);
                    }
                }, 1000L);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppHelper.showToastRes(R.string.share_failed, true);
    }

    /**
     * Success closes the dialog; failure re-enables the button for another attempt.
     */
    private static void onConfirm(boolean success, DialogInterface dialog, TextView view) {
        if (success) {
            dialog.dismiss();
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * flag tells whether the shortId names a group, and mode is that shortId. Devices get a normal
     * DelDeviceTrans. Groups take their id from the node, and a group with members or with shortId
     * 0 is refused with a toast before anything is sent.
     */
    private static void onGroupDeleteConfirm(boolean flag, UniId id, GlobalNetwork network, int mode, TransListener<NetTrans> listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        NetTrans trans;
        if (!flag) {
            trans = new NetTrans.DelDeviceTrans(id);
        } else {
            UniId groupId = network.getNodeByShortId(mode).groupId;
            if (network.getMemberCount(groupId) > 0) {
                AppHelper.showToastRes(R.string.group_not_empty, false);
                return;
            }
            if (mode == 0) {
                AppHelper.showToastRes(R.string.cannot_edit_all, false);
                return;
            }
            trans = new NetTrans.DelGroupTrans(groupId);
        }

        trans.setCallback(listener);
        network.dispatcher.submit(trans);

        AppHelper.showToastRes(R.string.deleting, 0);
    }

    /**
     * Maps the code to a delete toast, with unknown codes shown as an internal error plus the
     * number. It then reports success or failure to the callback and releases the pending key.
     */
    private static void onDeleteDeviceResult(ResultCallback resultCallback, OperationKey operationKey, NetTrans netTrans, int code, String msg) {
        int textRes;
        if (code == TransDispatcher.SUCCESS) {
            textRes = R.string.delete_success;
        } else if (code == TransDispatcher.FAILED) {
            textRes = R.string.delete_failed;
        } else if (code == TransDispatcher.TIMEOUT) {
            textRes = R.string.delete_timeout;
        } else {
            textRes = -1;
        }
        if (textRes == -1) {
            AppHelper.showToast(AppHelper.getString(R.string.internal_error) + ":" + code);
        } else {
            AppHelper.showToastRes(textRes, 0);
        }
        if (code == TransDispatcher.SUCCESS && resultCallback != null) {
            resultCallback.onSuccess();
        } else if (resultCallback != null) {
            resultCallback.onFailure();
        }
        pendingOps.remove(operationKey);
    }

    /**
     * Lights and remotes qualify; switches qualify only when they are not panels and have exactly
     * one channel. supportsIcon applies the same rule to devices.
     */
    public static boolean isControllable(int type) {
        return NetworkModels.DeviceCatalog.LightTypes.isLight(type) || NetworkModels.DeviceCatalog.RemoteTypes.isRemote(type) || NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(type) && !NetworkModels.DeviceCatalog.SwitchTypes.isPanel(type) && NetworkModels.DeviceCatalog.SwitchTypes.getChannelCount(type) == 1;
    }

    /**
     * Only switch and RGBCW contexts count as supported.
     */
    public static boolean isContextSupported(ActContext.BaseContext baseContext) {
        return (baseContext instanceof ActContext.SwitchContext) || (baseContext instanceof ActContext.RGBCWContext);
    }

    /**
     * A non-empty url counts when it begins with the shared-network base url.
     */
    public static boolean isShareUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(NetworkShare.SharedNetwork.shareBaseUrl);
    }

    /**
     * True only with a network whose user is admin; z chooses whether a refusal also shows the
     * permission toast.
     */
    public static boolean checkAdmin(boolean z) {
        GlobalNetwork n = getNetwork();
        if (n == null || !n.isAdmin()) {
            if (z) {
                AppHelper.showToastRes(R.string.admin_permission_req, true);
            }
            return false;
        }
        return true;
    }

    /**
     * Group type for the members of id. COLOR is returned when the network or id is missing or the
     * member lookup throws.
     */
    public static int getTargetType(UniId id) {
        GlobalNetwork network = getNetwork();
        if (network == null || id == null) {
            return NetworkModels.DeviceCatalog.LightTypes.COLOR;
        }
        try {
            return getGroupType(network.getMembers(id));
        } catch (Exception ex) {
            return NetworkModels.DeviceCatalog.LightTypes.COLOR;
        }
    }

    /**
     * Returns the network's groups, or a new empty list without a network.
     */
    public static List<NetworkModels.GroupItem> getDevices() {
        GlobalNetwork network = getNetwork();
        return network != null ? network.getGroups() : new ArrayList<>();
    }

    /**
     * Delayed re-entry point used after music or recording was stopped.
     */
    private static void sendContext2(int shortId, ActContext.BaseContext baseContext, boolean update) {
        sendContext(shortId, baseContext, update);
    }

    /**
     * Opens the device detail page with shortId, uniId and name; a shortId of -1 opens nothing.
     */
    private static void onRenameOpen(Dialog dialog, GlobalNetwork globalNetwork, UniId id, String str, BaseFragment baseFragment, Class cls, View view) {
        dialog.dismiss();
        int i = globalNetwork.getShortId(id);
        if (i == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("shortId", i);
        bundle.putString("uniId", id.toString());
        bundle.putString("name", str);
        baseFragment.openPageKeepBack(cls, bundle);
    }

    /**
     * Used for access-point devices in deleteTarget. Cancel is tinted and dismisses; delete
     * forwards to the listener with which 0.
     */
    private static void setupTipDialog(final AlertDialog alertDialog, final DialogInterface.OnClickListener onClickListener, DialogInterface dialogInterface) {
        Window window = alertDialog.getWindow();

        TextView textView = (TextView) window.findViewById(R.id.tv_cancel);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissDialogView3(alertDialog, view);
            }
        });
        TextView deleteView = (TextView) window.findViewById(R.id.tv_delete);
        Drawable background = appContext.getResources().getDrawable(R.drawable.bg_off_on).mutate();

        DrawableCompat.setTint(background, ThemeUtils.getAccentColor());
        textView.setBackground(background);

        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onListenerClick3(onClickListener, alertDialog, view);
            }
        });
    }

    private static void dismissDialogView3(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Marks off as selected and sends power off. With Integer.MAX_VALUE only the selection
     * changes.
     */
    private static void selectOther(View onView, View offView, final int shortId, View view) {
        onView.setSelected(false);
        offView.setSelected(true);

        if (shortId != Integer.MAX_VALUE) {
            setPower(shortId, false);
        }
    }

    /**
     * Requests the camera permission through RxPermissions and continues in onPermissionResult for
     * each result.
     */
    public static void openCamera(final BaseFragment baseFragment, final Class<? extends BaseFragment> loginPage) {
        new com.tbruyelle.rxpermissions2.RxPermissions(baseFragment).requestEach("android.permission.CAMERA").subscribe(permission -> onPermissionResult(baseFragment, loginPage, permission));
    }

    /**
     * Admin only: shows the soft or hard share choice and passes the answer to boolCallback.
     */
    private static void showChooseShareType(final BoolCallback boolCallback) {
        if (!checkAdmin(true)) {
            return;
        }
        MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }

        final AlertDialog create = new AlertDialog.Builder(mainActivity).setView(R.layout.dialog_choose_share_type).create();

        create.setOnShowListener((dialog) -> setupShareTypeDialog(boolCallback, create, dialog));
        create.show();
    }

    /**
     * Same readiness check as checkAdminAsyncResult, but reporting through ResultCallback.
     */
    public static void checkNetworkSyncAsync(final ResultCallback resultCallback) {
        AppHelper.runInBackground(() -> checkNetworkSync(resultCallback));
    }

    /**
     * With a pending sync, an unavailable network or a failed trySyncAll reports failure;
     * otherwise success. With a null callback the sync is still tried.
     */
    private static void checkNetworkSync(final ResultCallback resultCallback) {
        NetworkSync networkSync = CoreData.getInstance().networkRegistry;
        if (networkSync.hasPendingSync()) {
            if (!BluetoothLocationHelper.isNetworkAvailable(App.mainActivity)) {
                if (resultCallback != null) {
                    resultCallback.onFailure();
                }
                return;
            }
            boolean d = networkSync.trySyncAll(true);
            if (resultCallback == null) {
                return;
            }
            if (!d) {
                resultCallback.onFailure();
                return;
            }
        } else if (resultCallback == null) {
            return;
        }
        resultCallback.onSuccess();
    }

    private static void sendUpdateCommand(ActionSender actionSender, PendingUpdate pendingUpdate) {
        actionSender.send(pendingUpdate.context, null);
    }

    /**
     * Subscribes the data channel to the topic made of networks: followed by the network id.
     */
    public static void subscribeNetwork(GlobalNetwork network) {
        if (network == null) {
            return;
        }
        DataChannel.getInstance().addTopic("networks:" + network.getNetworkId());
    }

    /**
     * Reports connected and reachable, with false as the third value, and stores connected in both
     * AppConfig flags.
     */
    private static void loadCheckState(GlobalNetwork network, CheckCallback verifyCallback) {
        NetworkStatus status = network.getStatus();
        boolean connected = network.isConnected();

        verifyCallback.onChecked(connected, status.isReachable(), false);
        AppConfig.connected = connected;
        AppConfig.syncing = connected;
    }

    private static void syncNetwork2(final GlobalNetwork globalNetwork, boolean on) {
        syncNetwork(globalNetwork, on);
    }

    /**
     * Dismiss handler of the delete-failed dialog.
     */
    private static void onDismiss(Runnable runnable,
                                  DialogInterface dialogInterface) {
        handler.removeCallbacks(runnable);
        activeDialog = null;
    }

    /**
     * Share path of refreshAll, using the current local network.
     */
    private static void syncNetworkDefault(final boolean z) {
        GlobalNetwork n = getNetwork();
        if (n == null) {
            AppHelper.showToast(new StringBuilder().append(AppHelper.getString(R.string.internal_error)).append(": ").append(1011).toString());
            return;
        }
        syncNetwork(n, z, null);
    }

    /**
     * Devices qualify by the same rule as isControllable, and every group qualifies.
     */
    public static boolean supportsIcon(Target target) {
        int rawType = target.rawType();
        return (target.isDevice() && (NetworkModels.DeviceCatalog.LightTypes.isLight(rawType) || NetworkModels.DeviceCatalog.RemoteTypes.isRemote(rawType) || (NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(rawType) && !NetworkModels.DeviceCatalog.SwitchTypes.isPanel(rawType) && NetworkModels.DeviceCatalog.SwitchTypes.getChannelCount(rawType) == 1))) || target.isGroup();
    }

    /**
     * Picks the icon set by type, testing in order: light, remote family, switch, and otherwise
     * the toggle set.
     */
    public static int[] getIconsForType(int i) {
        return NetworkModels.DeviceCatalog.LightTypes.isLight(i) ? ResourceIds.DrawableIds.cloudIcons : NetworkModels.DeviceCatalog.RemoteTypes.isRemoteFamily(i) ? ResourceIds.DrawableIds.arrowIcons : NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(i) ? ResourceIds.DrawableIds.menuIcons : ResourceIds.DrawableIds.toggleIcons;
    }

    public static String getMainPackage() {
        return "com.oe.platform.android.main";
    }

    /**
     * Wraps each device under the node for shortId i in a VRemote; without a network the list is
     * empty.
     */
    public static List<VRemote> getRemotes(int i) {
        ArrayList<VRemote> arrayList = new ArrayList<>();
        GlobalNetwork n = getNetwork();
        if (n == null) {
            return arrayList;
        }
        for (NetworkModels.DeviceInfo deviceInfo : n.getDevicesOfNode(n.getUniIdByShortId(i))) {
            arrayList.add(new VRemote(deviceInfo));
        }
        return arrayList;
    }

    private static void dismissView2(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    private static void dismissView3(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    private static void dismissWith2(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void dismissWith3(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void onListenerClick3(DialogInterface.OnClickListener onClickListener, AlertDialog alertDialog, View view) {
        onClickListener.onClick(alertDialog, 0);
    }

    public static void unsubscribeNetwork(GlobalNetwork network) {
        if (network == null) {
            return;
        }
        DataChannel.getInstance().removeTopic("networks:" + network.getNetworkId());

    }

    /**
     * Null for targets without icon support. Groups get every icon, and devices get the set chosen
     * the same way as in getIconsForType.
     */
    public static int[] getIcons(Target target) {
        if (!supportsIcon(target)) {
            return null;
        }
        if (target.isGroup()) {
            return ResourceIds.DrawableIds.allIcons;
        }
        int rawType = target.rawType();
        return NetworkModels.DeviceCatalog.LightTypes.isLight(rawType) ? ResourceIds.DrawableIds.cloudIcons : NetworkModels.DeviceCatalog.RemoteTypes.isRemoteFamily(rawType) ? ResourceIds.DrawableIds.arrowIcons : NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(rawType) ? ResourceIds.DrawableIds.menuIcons : ResourceIds.DrawableIds.toggleIcons;
    }

    /**
     * Reports true when no sync is pending. With a pending sync it reports false when the network
     * is unavailable or trySyncAll fails.
     */
    private static void checkAdminAsyncResult(final BoolCallback boolCallback) {
        NetworkSync networkSync = CoreData.getInstance().networkRegistry;
        if (networkSync.hasPendingSync()) {
            if (!BluetoothLocationHelper.isNetworkAvailable(App.mainActivity)) {
                if (boolCallback != null) {
                    boolCallback.onResponse(false);
                }
                return;
            }
            final boolean d = networkSync.trySyncAll(true);
            if (boolCallback == null) {
                return;
            }
            if (!d) {
                boolCallback.onResponse(false);
                return;
            }
        } else if (boolCallback == null) {
            return;
        }
        boolCallback.onResponse(true);
    }

    public static String getDefaultUserId() {
        return "12345678-0000-0000-0000-000000000000";
    }

    /**
     * Throttled by refreshThrottle. The online query is made now and again three seconds later in
     * checkDeviceSession, which may then start the Bluetooth check. A negative shortId, or one
     * without a device, queries whether any device is online.
     */
    public static void refreshDevice(final int shortId) {
        if (!refreshThrottle.tryPass()) {
            return;
        }
        final GlobalNetwork globalNetwork = getNetwork();
        if (globalNetwork == null) {
            return;
        }
        BaseDevice baseDevice;
        if (shortId >= 0) {
            baseDevice = globalNetwork.getDeviceByShortId(shortId);
        } else {
            baseDevice = null;
        }

        if (baseDevice != null) {
            globalNetwork.isOnline(baseDevice.getUniId());
        } else {
            globalNetwork.hasOnlineDevice();
        }

        final BaseDevice baseDevice2 = baseDevice;
        TaskScheduler.getBackground().postDelayed(new Runnable() {

            @Override
            public void run() {
                checkDeviceSession(baseDevice2, globalNetwork);
            }
        }, 3000L);
    }

    private static void dismissView4(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    /**
     * Returns the group name first, then the device name, and otherwise null; any exception gives
     * an empty string.
     */
    public static String getDeviceName(int shortId) {
        try {
            NetworkModels.GroupItem group = CoreData.getInstance().networkManager.getLocalNetwork().getNodeByShortId(shortId);
            NetworkModels.DeviceInfo device = CoreData.getInstance().networkManager.getLocalNetwork().getDeviceInfoByShortId(shortId);

            return group != null ? group.name : device != null ? device.name : null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Asks for soft or hard sharing, then shares the current local network.
     */
    public static void refreshAll() {
        showChooseShareType(z -> syncNetworkDefault(z));
    }

    private static void dismissView5(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    /**
     * Exceptions, including a missing network, are printed and give null.
     */
    public static UniId getUniIdOf(int shortId) {
        try {
            return getNetwork().getUniIdByShortId(shortId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Subscribes in one call to the networks: topic of every network returned for the current
     * user.
     */
    public static void subscribeNetworks() {
        Collection<GlobalNetwork> values = CoreData.getInstance().networkManager.getUserNetworks(new UniId(Account.getInstance().getUserId())).values();
        DataChannel channel = DataChannel.getInstance();
        List<String> arrayList = new ArrayList<>(values.size());

        for (GlobalNetwork network : values) {
            arrayList.add("networks:" + network.getNetworkId());
        }
        channel.subscribeAll((Collection<String>) arrayList);
    }

    public static boolean hasDevice(int id) {
        try {
            return CoreData.getInstance().networkManager.getLocalNetwork().getDeviceByShortId(id) != null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * True when the shortId resolves to a group node; a missing network or any lookup error gives
     * false.
     */
    public static boolean isGroup(int shortId) {
        boolean z = false;
        try {
            GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
            NetworkModels.GroupItem group = network.getNodeByShortId(shortId);

            if (group != null) {
                z = true;
            }
            return z;
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        }
    }

    public static NetworkModels.DeviceInfo getDeviceById(int id) {
        try {
            return CoreData.getInstance().networkManager.getLocalNetwork().getDeviceInfoByShortId(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static BaseDevice getDeviceInstance(int shortId) {
        try {
            return getNetwork().getDeviceByShortId(shortId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lights, switches, relays, dimmers, basic devices and air conditioners. classifyItems uses it
     * to filter unassigned devices, and bindTargetDialog uses it to hide the on/off row.
     */
    public static boolean isSwitchable(int type) {
        return NetworkModels.DeviceCatalog.LightTypes.isLight(type) || NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(type) || NetworkModels.DeviceCatalog.MiscTypes.RELAY == type || NetworkModels.DeviceCatalog.MiscTypes.DIMMER == type || NetworkModels.DeviceCatalog.MiscTypes.BASIC == type || NetworkModels.DeviceCatalog.AirDevices.AIR_CONDITIONER == type;
    }

    /**
     * Broad list of device types; isExcludedType is built on it.
     */
    public static boolean isDeviceLike(int type) {
        return NetworkModels.DeviceCatalog.LightTypes.isLight(type) || NetworkModels.DeviceCatalog.SwitchTypes.isSwitch(type) || NetworkModels.DeviceCatalog.BaseTypes.CURTAIN == type || NetworkModels.DeviceCatalog.RemoteTypes.IR_BLASTER == type || NetworkModels.DeviceCatalog.BaseTypes.WATER_HEATER == type || NetworkModels.DeviceCatalog.BaseTypes.PURIFIER == type || NetworkModels.DeviceCatalog.BaseTypes.SPEAKER == type || NetworkModels.DeviceCatalog.BaseTypes.TV == type || NetworkModels.DeviceCatalog.BaseTypes.FAN == type || NetworkModels.DeviceCatalog.BaseTypes.DEHUMIDIFIER == type || NetworkModels.DeviceCatalog.BaseTypes.HUMIDIFIER == type || NetworkModels.DeviceCatalog.BaseTypes.ROOM_HEATER == type || NetworkModels.DeviceCatalog.BaseTypes.PROJECTOR == type || NetworkModels.DeviceCatalog.AirDevices.AIR_CONDITIONER == type || NetworkModels.DeviceCatalog.SensorTypes2.AIR_MONITOR == type || NetworkModels.DeviceCatalog.SensorTypes2.THERMOSTAT == type || NetworkModels.DeviceCatalog.SensorTypes2.GAS_DETECTOR == type || NetworkModels.DeviceCatalog.SensorTypes2.WATER_DETECTOR == type || NetworkModels.DeviceCatalog.SensorTypes2.SMOKE_DETECTOR == type || NetworkModels.DeviceCatalog.MiscTypes.RELAY == type || NetworkModels.DeviceCatalog.MiscTypes.DIMMER == type || NetworkModels.DeviceCatalog.BaseTypes.BRIDGE == type || NetworkModels.DeviceCatalog.MiscTypes.BASIC == type;
    }

    /**
     * True for types outside isDeviceLike that are also not a bridge, scene panel, siren or hub.
     */
    public static boolean isExcludedType(int type) {
        return !isDeviceLike(type) && NetworkModels.DeviceCatalog.BaseTypes.BRIDGE != type && type != NetworkModels.DeviceCatalog.ControlTypes.SCENE_PANEL && type != NetworkModels.DeviceCatalog.SensorTypes2.SIREN && type != NetworkModels.DeviceCatalog.MiscTypes.HUB;
    }

    /**
     * Type of the node at a shortId, derived from its members; COLOR without a network.
     */
    public static int getTypeOf(int id) {
        GlobalNetwork network = getNetwork();
        if (network == null) {
            return NetworkModels.DeviceCatalog.LightTypes.COLOR;
        }
        return getTargetType(network.getUniIdByShortId(id));
    }

    /**
     * Type 17 maps to the celsius string, 81 to the hour string, and every other type to 0.
     */
    public static int getUnitString(int deviceType) {
        return deviceType != 17 ? deviceType != 81 ? 0 : R.string.hour : R.string.celsius;
    }

    /**
     * Returns the stored list itself, or a new empty list for unknown types, so edits by a caller
     * change later lookups.
     */
    public static ArrayList<StatusItem> getStatusItems(int deviceType) {
        ArrayList<StatusItem> arrayList = statusItemsByType.get(deviceType);
        return arrayList != null ? arrayList : new ArrayList<>();
    }

    /**
     * Flat icon grid: one ImageView per entry. A click reports the adapter position, which is also
     * the index into the icons array the adapter was built with.
     */
    public static class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {
        private IntCallback listener;
        private int[] icons;


        public IconAdapter(int[] iArr, IntCallback callback) {
            listener = callback;
            icons = iArr;
        }

        private void onIconClick(int i, View view) {
            if (listener != null) {
                listener.onResponse(i);

            }
        }

        /**
         * Each cell fills its column, is 44 dp tall and has 6 dp of padding on every side.
         */
        public IconViewHolder createHolder(ViewGroup group, int i) {
            ImageView imageView = new ImageView(group.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(44.0F));
            int padding = AppHelper.dpToPx(6.0F);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(padding, padding, padding, padding);
            return new IconViewHolder(imageView);
        }

        /**
         * The position is captured at bind time and passed back on click.
         */
        public void bindHolder(IconViewHolder iconViewHolder, final int b) {
            ((ImageView) iconViewHolder.itemView).setImageResource(icons[b]);

            iconViewHolder.itemView.setOnClickListener((v) -> onIconClick(b, v));
        }

        @Override
        public int getItemCount() {
            return icons.length;
        }

        @Override
        public void onBindViewHolder(IconViewHolder iconViewHolder, int b) {
            bindHolder(iconViewHolder, b);
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup group, int i) {
            return createHolder(group, i);
        }
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        public IconViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Sectioned icon picker for groups. Items are a header string followed by icons 0 to 11, a
     * second header with icons 12 to 24, and a third header with the rest of allIcons. Without a
     * main activity the constructor returns early, leaving no items, no listener and no layout
     * manager.
     */
    public static class IconPickerAdapter extends MultiTypeAdapter {
        private IntCallback listener;

        public IconPickerAdapter(RecyclerView recyclerView, IntCallback callback) {
            MainActivity mainActivity = App.mainActivity;
            if (mainActivity == null) {
                return;
            }
            listener = callback;
            final ArrayList arrayList = new ArrayList();
            arrayList.add(AppHelper.getString(R.string.location_category));
            for (int i = 0; i <= 11; i++) {
                arrayList.add(Integer.valueOf(ResourceIds.DrawableIds.allIcons[i]));
            }
            arrayList.add(AppHelper.getString(R.string.light_category));
            for (int i = 12; i <= 24; i++) {
                arrayList.add(Integer.valueOf(ResourceIds.DrawableIds.allIcons[i]));
            }
            arrayList.add(AppHelper.getString(R.string.electric_appliance_category));
            for (int i = 25; i < ResourceIds.DrawableIds.allIcons.length; i++) {
                arrayList.add(Integer.valueOf(ResourceIds.DrawableIds.allIcons[i]));
            }
            register(Integer.class, new IconBinder());
            register(String.class, new TextBinder());
            setItems(arrayList);

            GridLayoutManager gridLayoutManager = new GridLayoutManager((Context) mainActivity, 4);
            // category titles take a full row
            gridLayoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Example: positions 0 and 13 are headers spanning all 4 columns, and position
                    // 1 holds allIcons[0] in a single column.
                    return arrayList.get(i) instanceof String ? 4 : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
        }


        public static class TextViewHolder extends RecyclerView.ViewHolder {
            public TextViewHolder(View view) {
                super(view);

            }
        }

        class TextBinder extends ItemViewBinder {


            protected TextViewHolder createTextHolder(LayoutInflater inflater, ViewGroup group) {
                TextView textView = new TextView(group.getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(28.0F)));
                // Text size 14 in unit 2, which is scaled pixels, and gravity 16, which centers
                // the text vertically.
                textView.setTextSize(2, 14.0f);
                textView.setGravity(16);

                int dpToPx = AppHelper.dpToPx(22.0F);
                textView.setPadding(dpToPx, 0, dpToPx, 0);

                return new TextViewHolder(textView);
            }


            @Override
            protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object obj) {
                bindText((TextViewHolder) holder, (String) obj);
            }


            protected void bindText(TextViewHolder textViewHolder, String str) {
                ((TextView) textViewHolder.itemView).setText(str);
            }


            @Override
            protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return createTextHolder(layoutInflater, viewGroup);

            }
        }

        class IconBinder extends ItemViewBinder {


            /**
             * Looks the resource id up in allIcons with DayRangeUtil.CommonUtils.indexOf and
             * reports that result rather than the adapter position, which the header rows would
             * shift.
             */
            private void onItemClick(Integer num, View view) {
                if (listener != null) {
                    listener.onResponse(DayRangeUtil.CommonUtils.indexOf(num.intValue(), ResourceIds.DrawableIds.allIcons));
                }
            }


            protected IconViewHolder createIconHolder(LayoutInflater inflater, ViewGroup group) {
                ImageView imageView = new ImageView(group.getContext());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppHelper.dpToPx(44.0F));
                int padding = AppHelper.dpToPx(6.0F);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(padding, padding, padding, padding);
                return new IconViewHolder(imageView);
            }


            @Override
            protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object obj) {
                bindIcon((IconViewHolder) holder, (Integer) obj);
            }


            protected void bindIcon(IconViewHolder iconViewHolder, final Integer num) {
                ((ImageView) iconViewHolder.itemView).setImageResource(num.intValue());
                iconViewHolder.itemView.setOnClickListener((v) -> onItemClick(num, v));


            }


            @Override
            protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return createIconHolder(layoutInflater, viewGroup);

            }
        }
    }

    /**
     * One queued device command. When update is set, the sender waits 180 ms after it instead of
     * 120 ms.
     */
    private static class PendingUpdate {
        /**
         * Context handed to the device's ActionSender by scheduleUpdate.
         */
        ActContext.BaseContext context;
        /**
         * Resolved to a device through the network's shortId mapping when the command is
         * scheduled.
         */
        int shortId;
        boolean update;

        PendingUpdate(ActContext.BaseContext baseContext, int shortId, boolean update) {
            context = baseContext;
            this.shortId = shortId;
            this.update = update;
        }


        @Override
        public String toString() {
            return "{ id: " + shortId + ", update: " + update + ", ctx: " + context + "}";
        }
    }

    /**
     * Identifies one delete in pendingOps: a target id plus a Target.Type ordinal. An equal id and
     * type make equal keys, which is how a second delete of the same target is detected.
     */
    public static class OperationKey {
        public UniId uniId;
        public int type;

        public OperationKey(UniId id, int i) {
            uniId = id;
            this.type = i;
        }

        public boolean isDevice() {
            return type == Target.Type.TYPE_DEVICE.ordinal();
        }

        public boolean isGroup() {
            return type == Target.Type.TYPE_GROUP.ordinal();
        }

        public boolean isScene() {
            return type == Target.Type.TYPE_SCENE.ordinal();
        }

        public boolean isRoom() {
            return type == Target.Type.TYPE_ROOM.ordinal();
        }


        @Override
        public boolean equals(Object obj) {
            if (obj instanceof OperationKey) {
                OperationKey other = (OperationKey) obj;
                if (other.uniId.equals(uniId) && other.type == type) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Matches equals: the same id and type give the same hash, and a null id hashes as 0.
            return (uniId != null ? uniId.hashCode() : 0) * 31 + type;
        }
    }

    /**
     * One status range, paired with the string resource shown when a value falls in it.
     */
    public static class StatusItem {
        public final NetworkModels.TagCondition condition;
        public final int textRes;

        public StatusItem(NetworkModels.TagCondition tagCondition, int i) {
            condition = tagCondition;
            textRes = i;
        }
    }

    /**
     * Outcome callback used by deleteDevice, showMoreDialog and checkNetworkSyncAsync.
     */
    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Result of classifyItems. cardsById maps target ids to their scene items.
     */
    public static class NetworkItems {
        /**
         * Devices named by at least one record of the scene, in the order of their first record.
         */
        public final ArrayList<NetworkModels.DeviceInfo> devices = new ArrayList<>();
        public final ArrayList<NetworkModels.GroupItem> groups = new ArrayList<>();
        /**
         * Switchable devices with no record in the scene.
         */
        public final ArrayList<NetworkModels.DeviceInfo> unassignedDevices = new ArrayList<>();
        /**
         * Groups with no record in the scene.
         */
        public final ArrayList<NetworkModels.GroupItem> unassignedGroups = new ArrayList<>();
        public final HashMap<UniId, NetworkModels.ChannelRecord> cardsById = new HashMap<>();
    }

    /**
     * Receives the created room record, or null on failure or without a network.
     */
    public interface RoomCallback {
        void onCreated(NetworkModels.ConditionRecord b);
    }

    /**
     * Receives the created scene record, or null on failure or without a network.
     */
    public interface GroupCallback {
        void onResponse(NetworkModels.BatchRecord c);
    }

    /**
     * checkState reports connected, then reachable, then a third value that is false in both calls
     * made here.
     */
    public interface CheckCallback {
        void onChecked(boolean z, boolean z2, boolean z3);
    }
}
