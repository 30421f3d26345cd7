/*
 * Chooses and sets the drawable shown in an ImageView for a device, room, group, scene or virtual
 * remote. The set*Icon methods work from a record already in hand, and the load*Icon methods work
 * from a UniId looked up in the current GlobalNetwork. Each load stamps the view's tag with a
 * fresh Long from a shared counter and runs the network lookup through AppHelper.runOnMainThread.
 * The result is then posted back through a Handler bound to the main looper. Room and scene
 * results are dropped when the view's tag no longer matches, and views are held only weakly so a
 * collected view is skipped.
 */
package com.oe.platform.android.image;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.ResourceIds.DrawableIds;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.DayRangeUtil;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.RoundImageView;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.scene.AutoScene.Preset;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps no per-view state; the only shared state is the request counter and the main-looper
 * handler, so one instance can serve many views.
 */
public class DeviceIconLoader {
    private static final String TAG = "b";
    private static boolean isDebug;

    private Handler mainHandler;
    /**
     * Source of the Long tags written to views. getAndIncrement on an AtomicLong hands out
     * distinct ids even when loads start on different threads, counting up from 0.
     */
    private AtomicLong nextRequestId;

    public DeviceIconLoader() {
        nextRequestId = new AtomicLong(0);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the current network only when both arguments are non-null and CoreData holds a
     * network. A null result tells every caller to stop without touching the view.
     */
    private GlobalNetwork getNetwork(UniId id, ImageView imageView) {
        if (id == null || imageView == null) {
            if (isDebug) {
            }
            return null;
        } else {
            GlobalNetwork network = CoreData.getInstance().getNetwork();
            if (null == network) {
                if (isDebug) {
                }
                return null;
            } else {
                return network;
            }
        }
    }

    public void loadDeviceIcon(final UniId id, final ImageView imageView) {
        final GlobalNetwork network = getNetwork(id, imageView);
        if (network == null) {
            return;
        }

        // The view is stamped even though device results ignore the tag, so any room or scene
        // result still pending for this view sees a different tag and is dropped.
        imageView.setTag(nextRequestId.getAndIncrement());
        // Holding the view weakly lets a view that has left the screen be collected before the
        // lookup returns.
        final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);

        AppHelper.runOnMainThread(() -> {
            loadDeviceIconAsync(network, id, imageViewRef);
        });
    }

    /**
     * Runs the findDevice lookup on whatever thread calls it, then posts the result, possibly
     * null, to the main handler so the view is only touched on the main looper.
     */
    private void loadDeviceIconAsync(final GlobalNetwork network, final UniId id,
                                     final WeakReference<ImageView> imageViewRef) {
        final DeviceInfo device = network.findDevice(id);
        mainHandler.post(() -> {
            applyDeviceIcon(imageViewRef, device, id);
        });
    }

    /**
     * Device results are not checked against the view's request id, so a recycled view may show
     * the result of an older device request.
     */
    private void applyDeviceIcon(final WeakReference<ImageView> imageViewRef, final DeviceInfo device,
                                 final UniId id) {
        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            return;
        }

        // A null device means the id was not found in the network, so the unknown icon replaces
        // whatever the view showed before.
        if (device == null) {
            imageView.setImageResource(R.drawable.icon_unknown);
        } else {
            setDeviceIcon(device, imageView);
        }
    }

    /**
     * The numeric type is used as an ordinal into Target.Type, so validType must reject it before
     * values()[type] is read; for example, the ordinal of TYPE_ROOM routes to loadRoomIcon.
     */
    public void setIconByType(final UniId id, final ImageView imageView, final int type) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("This method must be called in main thread!");
        }

        if (imageView == null) {
            return;
        }

        // With no id or an unknown type nothing can be looked up, so the unknown icon is shown at
        // once.
        if (id == null || false == Target.Companion.validType(type)) {
            imageView.setImageResource(R.drawable.icon_unknown);
            return;
        }

        switch (Target.Type.values()[type]) {
            case TYPE_DEVICE:
                loadDeviceIcon(id, imageView);
                break;
            case TYPE_ROOM:
                loadRoomIcon(id, imageView);
                break;
            case TYPE_GROUP:
                loadGroupIcon(id, imageView);
                break;
            case TYPE_SCENE:
                loadSceneIcon(id, imageView);
                break;
            case TYPE_VIRTUAL_REMOTE:
                setVirtualRemoteIcon(id, imageView);
                break;
            // Types without a case leave the view as it is.
            default:
                break;
        }
    }





    public void loadSceneIcon(UniId id, ImageView imageView) {
        GlobalNetwork network = getNetwork(id, imageView);
        if (network == null) {
            return;
        }

        // Preset scenes resolve their icon at once, with no network lookup; a fresh tag drops pending results.
        if (Preset.isSupported(id)) {
            Preset preset = DayRangeUtil.CommonUtils.toScene(id);
            if (preset != null) {
                imageView.setTag(nextRequestId.getAndIncrement());
                imageView.setImageResource(DrawableIds.listIcons[preset.ordinal()]);
                return;
            }
        }

        // The id is kept both in the closure and on the view; applySceneIconIfCurrent compares the
        // two, so a later load on the same view turns this one into a no-op.
        final long requestId = nextRequestId.getAndIncrement();
        imageView.setTag(requestId);
        final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);

        AppHelper.runOnMainThread(() -> {
            loadSceneIconAsync(network, id, imageViewRef, requestId);
        });
    }

    private void loadSceneIconAsync(GlobalNetwork network, UniId id, WeakReference<ImageView> imageViewRef, long requestId) {
        BatchRecord batch = network.getPolicy(id);
        mainHandler.post(() -> {
            applySceneIconIfCurrent(imageViewRef, requestId, batch);
        });

    }


    /**
     * Room icons take two asynchronous steps. getConfig first finds the room record, then
     * setRoomIcon stamps a second id and fetches the custom path, and only the last step's result
     * is shown.
     */
    public void loadRoomIcon(UniId id, ImageView imageView) {
        GlobalNetwork network = getNetwork(id, imageView);
        if (network == null) {
            return;
        }

        final long requestId = nextRequestId.getAndIncrement();
        imageView.setTag(requestId);
        final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);

        AppHelper.runOnMainThread(() -> {
            loadRoomIconAsync(network, id, imageViewRef, requestId);
        });
    }

    /**
     * Group results, like device results, are applied without comparing the view's tag.
     */
    public void loadGroupIcon(UniId id, ImageView imageView) {
        GlobalNetwork network = getNetwork(id, imageView);
        if (network == null) {
            return;
        }

        imageView.setTag(nextRequestId.getAndIncrement());
        final WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);

        AppHelper.runOnMainThread(() -> {
            loadGroupIconAsync(network, id, imageViewRef);
        });
    }

    /**
     * 一个已知类型的目标和一个将显示图标的ImageView，定位目标子系统和其ID，并设置正确的图标
     *
     * @param t    目标
     * @param view 将显示图标的ImageView
     */
    public void setTargetIcon(Target t, ImageView view) {
        if (t == null || view == null) {
            return;
        }

        // Unlike setIconByType, this does not validate the type: t.type() must be a valid ordinal
        // and getSubject must hold the matching record class, or the cast throws
        // ClassCastException.
        switch (Target.Type.values()[t.type()]) {
            case TYPE_DEVICE:
                setDeviceIcon((DeviceInfo) t.getSubject(), view);
                break;
            case TYPE_ROOM:
                setRoomIcon((ConditionRecord) t.getSubject(), view);
                break;
            case TYPE_SCENE:
                setSceneIcon((BatchRecord) t.getSubject(), view);
                break;
            case TYPE_GROUP:
                setGroupIcon((GroupItem) t.getSubject(), view);
                break;
            case TYPE_VIRTUAL_REMOTE:
                // Virtual remotes carry no record, so only the id is passed on.
                setVirtualRemoteIcon(t.uniId(), view);
                break;
            default:
                break;
        }
    }

    /**
     * Set group icon.
     *
     * @param group group object.
     * @param view  ImageView object.
     */
    public void setGroupIcon(GroupItem group, ImageView view) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("This method must be called in main thread!");
        }

        if (group == null || view == null) {
            if (view != null) {
                view.setImageResource(R.drawable.icon_unknown);
            }
            return;
        }

        // dType is used as a direct index into allIcons when it is in range. For example, with 10
        // icons dType 3 shows allIcons[3], while dType -1 or 10 falls back to the group type.
        boolean useLocal = group.dType < 0 || group.dType >= DrawableIds.allIcons.length;
        int iconRes;
        if (useLocal) {
            // A positive type is mapped like a device value; when that yields the unknown icon,
            // the first group icon is used instead.
            if (group.type > 0) {
                iconRes = getIconResource(group.type);
                if (iconRes == R.drawable.icon_unknown) {
                    iconRes = DrawableIds.allIcons[0];
                }
            } else {
                iconRes = DrawableIds.allIcons[0];
            }
        } else {
            // dType was range-checked above, so the int cast keeps its value.
            iconRes = DrawableIds.allIcons[(int) group.dType];
        }

        view.setImageResource(iconRes);
    }


    /**
     * 设置虚拟遥控图标
     *
     * @param id   虚拟遥控ID
     * @param view 将显示图标的ImageView
     */
    public void setVirtualRemoteIcon(final UniId id, final ImageView view) {
        if (id == null || view == null) {
            if (isDebug) {
            }
            return;
        }

        // Every virtual remote shares one fixed icon; the id only decides whether it is set.
        view.setImageResource(R.drawable.icon_universal_remote);

    }

    /**
     * Set room icon.
     *
     * @param tip  room tip obj.
     * @param view ImageView object.
     */
    public void setRoomIcon(ConditionRecord tip, ImageView view) {

        // tip.tagId is read before any null check, so tip must be non-null.
        GlobalNetwork network = getNetwork(tip.tagId, view);
        if (network == null) {
            return;
        }

        final WeakReference<ImageView> imageViewRef = new WeakReference<>(view);
        // The view is stamped before the path is fetched, so a newer request on this view makes
        // applyRoomCustomIcon ignore the fetched path.
        final long requestId = nextRequestId.getAndIncrement();
        view.setTag(requestId);

        // The fetched path goes through applyRoomCustomIconAsync, which posts to the main handler,
        // so the view changes on the main looper whatever thread the callback runs on.
        AppConfig.roomCover.fetchPath(network.getNetworkId(), tip.tagId, (custIcon) -> {
            applyRoomCustomIconAsync(imageViewRef, requestId, tip, custIcon);
        });
    }

    /**
     * Set device icon.
     *
     * @param device device object.
     * @param view   ImageView object.
     */
    public void setDeviceIcon(final DeviceInfo device, final ImageView view) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("This method must be called in main thread!");
        }
        int iconRes = R.drawable.icon_unknown;

        if (device == null || view == null) {
            if (view != null) {
                view.setImageResource(iconRes);
            }
            return;
        }

        UniId devId = device.devId;
        boolean roundImage = (view instanceof RoundImageView);

        // The icon style for a RoundImageView comes from AppSettings.getNetworkName for the device
        // id. "round" gives type 1 and "roundCorner" gives type 2, matched case-insensitively.
        // Anything else keeps type 0 with a transparent border.
        if (roundImage) {
            String iconStyle = AppSettings.getNetworkName(devId);
            int type = 0;
            boolean round = "round".equalsIgnoreCase(iconStyle);
            if (round) {
                type = 1;
            }

            boolean roundCorner = "roundCorner".equalsIgnoreCase(iconStyle);
            if (roundCorner) {
                type = 2;
            }

            ((RoundImageView) view).setType(type);
            if (type == 0) {
                ((RoundImageView) view).setBorderColor(Color.TRANSPARENT);
            }
        }

        final int value = device.getValue();
        Target target = new Target(device);
        // Devices with an icon set use custIcon as an index into it, falling back to the first
        // icon when out of range; for example, custIcon 5 with 3 icons shows icons[0]. Other
        // devices map their value through getIconResource.
        if (NetworkUiHelper.supportsIcon(target)) {
            final int[] icons = NetworkUiHelper.getIcons(target);
            long index = device.custIcon;
            if (index < 0 || index >= icons.length) {
                index = 0;
            }
            if (icons != null) {
                // index is a long already clamped into range, so the String round trip yields the
                // same value as an int.
                iconRes = icons[Integer.parseInt(String.valueOf(index))];
            }
        } else {
            iconRes = getIconResource(value);
        }

        view.setImageResource(iconRes);
        if (roundImage) {
            ((RoundImageView) view).setBorderColor(Color.TRANSPARENT);
            ((RoundImageView) view).setType(0);
        }
    }

    /**
     * Drops the result when the view is gone, its tag is not a Long, or a newer request has
     * replaced the tag. When the result is current, setRoomIcon stamps a new id and starts the
     * custom-path fetch.
     */
    private void applyRoomIconIfCurrent(final WeakReference<ImageView> imageViewRef, final long requestId,
                                        final ConditionRecord tip) {
        final ImageView imageView = imageViewRef.get();
        if (imageView == null || !(imageView.getTag() instanceof Long)) {
            return;
        }
        if ((long) imageView.getTag() == requestId) {
            setRoomIcon(tip, imageView);
        }
    }

    private void applySceneIconIfCurrent(final WeakReference<ImageView> imageViewRef, final long requestId,
                                         final BatchRecord batch) {
        final ImageView imageView = imageViewRef.get();
        if (imageView == null || !(imageView.getTag() instanceof Long)) {
            return;
        }
        if ((long) imageView.getTag() == requestId) {
            setSceneIcon(batch, imageView);
        }
    }

    /**
     * Preset scenes use listIcons by preset ordinal. Other scenes use custIcon as an index into
     * statusIcons, with 0 for out-of-range values; for example, custIcon -1 shows statusIcons[0].
     * Null arguments leave the view unchanged.
     */
    public void setSceneIcon(BatchRecord batchRecord, ImageView imageView) {
        if (batchRecord == null || imageView == null) {
            return;
        }
        int onlineRes;
        if (Preset.isSupported(batchRecord.sceneId)) {
            Preset preset = DayRangeUtil.CommonUtils.toScene(batchRecord.sceneId);
            if (preset != null) {
                onlineRes = DrawableIds.listIcons[preset.ordinal()];
                imageView.setImageResource(onlineRes);
                return;
            }
        }

        long sceneIcon = batchRecord.custIcon;
        if (sceneIcon < 0 || sceneIcon >= DrawableIds.statusIcons.length) {
            sceneIcon = 0;
        }
        onlineRes = DrawableIds.statusIcons[(int) sceneIcon];
        imageView.setImageResource(onlineRes);
    }

    private void loadRoomIconAsync(final GlobalNetwork network, final UniId id,
                                   final WeakReference<ImageView> imageViewRef, final long requestId) {
        ConditionRecord tip = network.getConfig(id);
        // With no room record nothing is posted, so the view keeps its current image and tag.
        if (tip == null) {
            return;
        }
        mainHandler.post(() -> {
            applyRoomIconIfCurrent(imageViewRef, requestId, tip);
        });
    }

    private void applyRoomCustomIconAsync(final WeakReference<ImageView> imageViewRef, final long requestId,
                                          final ConditionRecord tip, final String customIcon) {
        mainHandler.post(() -> {
            applyRoomCustomIcon(imageViewRef, requestId, customIcon, tip);
        });
    }

    private void applyRoomCustomIcon(WeakReference<ImageView> imageViewRef, long requestId,
                                     String customIcon, ConditionRecord tip) {
        final ImageView imageView = imageViewRef.get();
        if (imageView == null || !(imageView.getTag() instanceof Long)) {
            return;
        }

        if ((long) imageView.getTag() != requestId) {
            return;
        }

        // With no custom path, the room's own custIcon indexes iconIds, and iconIds[0] is used
        // when it is out of range.
        if (customIcon == null) {
            imageView.setImageResource(tip.custIcon >= 0 && tip.custIcon < DrawableIds.iconIds.length ?
                    DrawableIds.iconIds[(int) tip.custIcon] : DrawableIds.iconIds[0]);
            return;
        }

        // a numeric value is a built-in icon index, anything else is loaded as an image
        try {
            // For example, "4" shows iconIds[4]. Any exception, including an index outside
            // iconIds, sends the string to the image loader as a path instead.
            int resId = Integer.parseInt(customIcon);
            imageView.setImageResource(DrawableIds.iconIds[resId]);
        } catch (Exception e) {
            // The application context is the Glide target here, and a failed load resets the view
            // to the first built-in icon.
            ImageLoaderHolder.getInstance().loadImage(AppHelper.getContext(), imageView, customIcon, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onError() {
                    imageView.setImageResource(DrawableIds.iconIds[0]);
                }
            });
        }
    }

    private void applyGroupIcon(final WeakReference<ImageView> imageViewRef, final GroupItem group,
                                final UniId id) {
        ImageView imageView = (ImageView) imageViewRef.get();
        if (imageView == null) {
            return;
        }

        if (group == null) {
            imageView.setImageResource(R.drawable.icon_unknown);
        } else {
            setGroupIcon(group, imageView);
        }
    }

    private void loadGroupIconAsync(final GlobalNetwork network, final UniId id,
                                    final WeakReference<ImageView> imageViewRef) {
        final GroupItem group = network.getGroup(id);
        mainHandler.post(() -> {
            applyGroupIcon(imageViewRef, group, id);
        });
    }

    /**
     * Maps a device type value to a drawable by testing categories in order, so the earliest
     * matching check wins. A value no branch matches, or a sensor not listed below, keeps
     * icon_unknown.
     */
    private int getIconResource(int type) {
        int result = R.drawable.icon_unknown;

        if (NetworkUiHelper.isControllable(type)) {
            // Controllable types take the first icon of their icon set.
            result = NetworkUiHelper.getIconsForType(type)[0];
        } else if (NetworkModels.DeviceCatalog.RemoteTypes.isRemoteOrPanel(type)) {

            if (type == NetworkModels.DeviceCatalog.RemoteTypes.lightModulator) {
                result = R.drawable.icon_light_modulator;
            } else if (NetworkModels.DeviceCatalog.RemoteTypes.isPanel(type)) {
                result = R.drawable.icon_panel;
            } else {
                result = R.drawable.icon_remote;
            }

        } else if (NetworkModels.DeviceCatalog.SwitchTypes.isRelay(type)) {
            result = R.drawable.relay;
        } else if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitchCompat(type)) {
            // Single-channel switches get the one-plug icon; any other channel count gets the
            // multi-plug icon.
            result = NetworkModels.DeviceCatalog.SwitchTypes.channelOf(type) == 1 ? R.drawable.icon_plug_1 : R.drawable.multi_plug;
        } else if (NetworkModels.DeviceCatalog.SensorTypes2.airQualityDetector == type) {
            result = R.drawable.icon_pollution;
        } else if (NetworkModels.DeviceCatalog.SmartDeviceType.gateway == type) {
            result = R.drawable.icon_gateway;
        } else if (NetworkModels.DeviceCatalog.SensorTypes2.isSensor(type)) {
            if (type == NetworkModels.DeviceCatalog.SensorTypes2.motionDetector) {
                result = R.drawable.icon_pyroelec_infra;
            } else if (type == NetworkModels.DeviceCatalog.SensorTypes2.doorSensor) {
                result = R.drawable.icon_door_sensor;
            } else if (type == NetworkModels.DeviceCatalog.SensorTypes2.smogDetector) {
                result = R.drawable.icon_smog;
            } else if (type == NetworkModels.DeviceCatalog.SensorTypes2.floodDetector) {
                // 水浸警
                result = R.drawable.icon_flooding;
            } else if (type == NetworkModels.DeviceCatalog.SensorTypes2.naturalGasDetector || type == NetworkModels.DeviceCatalog.SensorTypes2.coalGasDetector) {
                result = R.drawable.icon_gas;
            }
        } else if (type == NetworkModels.DeviceCatalog.HomeAccessType.accessPanel1
                || type == NetworkModels.DeviceCatalog.HomeAccessType.accessPanel2
                || type == NetworkModels.DeviceCatalog.HomeAccessType.accessPanel3) {
            result = R.drawable.icon_curtain;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.tv) {
            result = R.drawable.tv;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.customRemote) {
            result = R.drawable.custom_remote;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.iptv) {
            result = R.drawable.iptv;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.tvBox) {
            result = R.drawable.tv_box;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.universalRemote) {
            result = R.drawable.icon_universal_remote;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.airConditioner) {
            result = R.drawable.air_conditioning;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.scenePanel1
                || type == NetworkModels.DeviceCatalog.SmartDeviceType.scenePanel2) {
            result = R.drawable.scene_panel;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.authTool1 ||
                type == NetworkModels.DeviceCatalog.SmartDeviceType.authTool2) {
            result = R.drawable.authtool;
        } else if (type == NetworkModels.DeviceCatalog.SmartDeviceType.fan) {
            result = R.drawable.fan;
        } else if (type == NetworkModels.DeviceCatalog.HomeAccessType.doorbell) {
            result = R.drawable.doorbell;
        } else if (type == NetworkModels.DeviceCatalog.ApplianceTypes.sweeper) {
            result = R.drawable.sweeper_normal;
        } else if (type == NetworkModels.DeviceCatalog.DeviceKind.webcam1 ||
                type == NetworkModels.DeviceCatalog.DeviceKind.webcam2) {
            result = R.drawable.webcam_normal;
        } else if (type == NetworkModels.DeviceCatalog.AirDevices.fanLight) {
            result = R.drawable.icon_fan_light;
        }
        return result;
    }
}
