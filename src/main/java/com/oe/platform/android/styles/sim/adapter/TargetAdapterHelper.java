/*
 * Static helpers that show Target items (groups, scenes, tags, switch-like devices and other
 * devices) in RecyclerViews and route their taps. BINDERS holds one shared binder per numeric view
 * type. getViewType serves the numeric path (createViewHolder, bindViewHolder), and getItemClass
 * serves the MultiType path that registerTypes wires through classMapper, so the two classifiers
 * must stay in step. Taps build a Bundle of the target's ids, name and type and open the page
 * registered for that type. A long press opens a target dialog whose icon choice is written back
 * into the target's subject.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.TagInfo;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.styles.sim.AboutDeviceFragment;
import com.oe.platform.android.styles.sim.SceneDetailFragment;
import com.oe.platform.android.styles.sim.SimEditGroupFragment;
import com.oe.platform.android.styles.sim.SingleRoomFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.MultiTypeAdapter;

public class TargetAdapterHelper {
    /**
     * Five view-type codes, from 10001 to 10005, each with one binder instance that is static and
     * therefore shared by every list using this helper.
     */
    public static final HashMap<Integer, BaseItemAdapter> BINDERS = new HashMap<Integer, BaseItemAdapter>() {
        {
            put(10001, new GroupItemBinder(true, false));
            put(10003, new CommonTagAdapter(true, false));
            put(10002, new SceneBinder(true, false));
            put(10005, new SocketAdapter(true, false));
            put(10004, new DeviceItemBinder(true, false));
        }
    };
    private static final String TAG = "b";
    /**
     * Ignores the position and picks the binder class from the target alone.
     */
    public static final ClassLinker<Target> classMapper = TargetAdapterHelper::getItemClass;
    private static long lastClickTime;

    /**
     * The order of tests matters: group, then scene, then tag, then a switch-compatible raw type,
     * and device last. For example, a target that is not a group, scene or tag but whose raw type
     * is switch-compatible gets 10005, which is the SocketAdapter.
     */
    public static int getViewType(Target target) {
        if (target.isGroup()) {
            return 10001;
        }

        if (target.isScene()) {
            return 10002;
        }

        if (target.isTag()) {
            return 10003;
        }

        if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitchCompat(target.rawType())) {
            return 10005;
        }

        return 10004;
    }

    /**
     * viewType must be one of the BINDERS keys. For any other value get() returns null and this
     * call throws a NullPointerException.
     */
    public static RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return BINDERS.get(viewType).onCreateViewHolder(inflater, parent);
    }

    /**
     * Must give the same binder as getViewType for every target. Otherwise the MultiType path and
     * the numeric path would draw the same item differently.
     */
    private static Class getItemClass(int position, Target target) {
        if (target.isScene()) {
            return SceneBinder.class;
        }

        if (target.isGroup()) {
            return GroupItemBinder.class;
        }

        if (target.isTag()) {
            return CommonTagAdapter.class;
        }

        if (NetworkModels.DeviceCatalog.SwitchTypes.isSwitchCompat(target.rawType())) {
            return SocketAdapter.class;
        }

        return DeviceItemBinder.class;
    }

    /**
     * Used by the tap listener set in bindTarget. The name is taken from the holder's text view at
     * the moment of the tap, and the page is looked up by raw type.
     */
    private static void openTarget(int shortId, UniId uniId, Target target, TargetViewHolder holder, WeakReference fragmentRef, View view) {
        Bundle data = new Bundle();
        data.putInt("shortId", shortId);
        data.putString("uniId", uniId.toString());
        data.putBoolean("isGroup", target.isGroup());
        data.putString("name", holder.name.getText().toString());
        data.putInt("type", target.rawType());
        Class cl = DeviceStyleRegistry.getStyleForType(target.rawType());

        // A tag that has no registered style still opens as a single room.
        if (cl == null && target.isTag()) {
            cl = SingleRoomFragment.class;
        }

        // When no page exists for the target, the tap does nothing and the recent weight is not
        // loaded.
        if (cl == null) {
            return;
        }

        // The fragment is held only weakly. If it has already been collected, the tap is ignored.
        BaseFragment fragment = (BaseFragment) fragmentRef.get();

        if (fragment == null) {
            return;
        }

        fragment.openPageKeepBack(cl, data);
        RecentStore.loadWeightAsync(target, null);
    }

    /**
     * A tap opens the detail page. A long press opens the target dialog, which receives the icon
     * so it can read the current selected state.
     */
    public static void setClickListeners(RecyclerView.ViewHolder holder, ImageView icon, Target target) {
        holder.itemView.setOnClickListener(view -> openTargetDetail(target, view));

        holder.itemView.setOnLongClickListener(view -> handleLongPress(target, icon, view));
    }

    /**
     * Fills a TargetViewHolder directly and sets its tap to openTarget, replacing any listener
     * from an earlier bind.
     */
    public static void bindTarget(BaseFragment fragment, GlobalNetwork network, Target target, TargetViewHolder holder) {
        // Later callbacks reach the fragment through this reference, so a pending state update
        // does not keep a closed fragment alive.
        WeakReference fragmentRef = new WeakReference<>(fragment);

        // Both optional marks are hidden first, because the holder may be a recycled row that
        // still shows another target's state.
        if (holder.stickTopIcon != null) {
            holder.stickTopIcon.setVisibility(View.GONE);
        }

        if (holder.testMarkIcon != null) {
            holder.testMarkIcon.setVisibility(View.GONE);
        }

        int shortId = target.shortId();
        UniId uniId = target.uniId();

        holder.name.setText(target.name());

        AppConfig.imageCache.setTargetIcon(target, holder.icon);

        // The on/off state is refreshed only for devices that the network knows by shortId and
        // whose mode is switchable. Other targets keep whatever selected state the icon already
        // has.
        if (target.isDevice()) {
            BaseDevice device = network.getDeviceByShortId(shortId);

            if (device != null) {
                if (NetworkUiHelper.isSwitchable(device.getMode())) {
                    AppHelper.runOnMainThread(() -> updateDeviceState(device, fragmentRef, holder));
                }
            }
        }

        if (holder.testMarkIcon != null) {
            // The test mark is shown for any target that is not a release target.
            holder.testMarkIcon.setVisibility(target.isRelease() ? View.GONE : View.VISIBLE);
        }

        holder.itemView.setOnClickListener(view -> openTarget(shortId, uniId, target, holder, fragmentRef, view));
    }

    /**
     * Looks up the binder the same way as createViewHolder. The holder should have been created
     * for the same view type.
     */
    public static <VH extends RecyclerView.ViewHolder> void bindViewHolder(Target target, VH holder) {
        int viewType = getViewType(target);

        BINDERS.get(viewType).onBindViewHolder(holder, target);
    }

    /**
     * The recent weight is loaded before any check, so it is recorded even when no detail page
     * opens. The page class comes from the whole target rather than from its raw type alone.
     */
    private static void openTargetDetail(Target target, View view) {
        RecentStore.loadWeightAsync(target, null);
        Bundle data = new Bundle();
        data.putInt("shortId", target.shortId());
        data.putString("uniId", target.uniId().toString());
        data.putBoolean("isGroup", target.isGroup());
        data.putString("name", target.name());
        data.putInt("type", target.rawType());
        Class cl = DeviceStyleRegistry.getStyleForTarget(target);

        if (cl == null && target.isTag()) {
            cl = SingleRoomFragment.class;
        }

        if (cl == null) {
            return;
        }
        // Opens from whichever fragment the main activity currently shows, and does nothing if
        // there is no activity or no fragment.
        MainActivity activity = App.mainActivity;

        if (activity == null) {
            return;
        }

        BaseFragment fragment = activity.getCurrentFragment();

        if (fragment == null) {
            return;
        }

        // The subject is stored before the page opens. Scenes also store it under the key that
        // SceneDetailFragment provides.
        AppConfig.setPendingData(target.getSubject());

        if (target.isScene()) {
            AppConfig.putObject(SceneDetailFragment.Companion.getSceneKey(), target.getSubject());
        }

        fragment.openPageKeepBack(cl, data);
    }

    /**
     * icon2 is the newly chosen custom icon. It is written into the device or group subject, and
     * the row's icon is redrawn from that subject, while scenes and tags are left unchanged.
     */
    private static void updateSubjectValue(Target target, ImageView icon, int icon2) {
        if (target.isDevice()) {
            NetworkModels.DeviceInfo subject = (NetworkModels.DeviceInfo) target.getSubject();
            subject.custIcon = icon2;
            AppConfig.imageCache.setDeviceIcon(subject, icon);
        } else if (target.isGroup()) {
            NetworkModels.GroupItem subject = (NetworkModels.GroupItem) target.getSubject();
            subject.custIcon = icon2;
            AppConfig.imageCache.setGroupIcon(subject, icon);
        }
    }

    /**
     * Tags 41 and 42 turn the raw value into a grade: 0 is failure_detection, 1 great, 2 good, 3
     * mild pollution and any other value severe pollution, so 5 shows severe pollution. Tags 43,
     * 44 and 45 show normal when the UI value is 0 and warning otherwise, and hide the unit. A
     * null tag or any other tag shows the UI value as plain text.
     */
    public static void bindTagInfo(TagInfoViewHolder holder, TagInfo tagInfo) {
        boolean showUnit = true;
        ProtocolMessages.TlvBase tag = tagInfo.getTag();

        if (tag != null && tag.tag == 41) {
            long value = tagInfo.getValue();
            int textRes = R.string.failure_detection;

            if (value != 0L) {
                if (value != 1L) {
                    if (value != 2L) {
                        textRes = value != 3L ? R.string.severe_pollution : R.string.mild_pollution;
                    } else {
                        textRes = R.string.good;
                    }
                } else {
                    textRes = R.string.great;
                }
            }

            holder.value.setText(textRes);
        } else if (tag != null && tag.tag == 42) {
            long value = tagInfo.getValue();
            int textRes = R.string.failure_detection;

            if (value != 0L) {
                if (value != 1L) {
                    if (value != 2L) {
                        textRes = value != 3L ? R.string.severe_pollution : R.string.mild_pollution;
                    } else {
                        textRes = R.string.good;
                    }
                } else {
                    textRes = R.string.great;
                }
            }

            holder.value.setText(textRes);
        } else if (tag != null && (tag.tag == 44 || tag.tag == 43 || tag.tag == 45)) {
            double value = tagInfo.getUiValue();
            int textRes = R.string.normal;

            if (value != 0.0D) {
                textRes = R.string.warning;
            }

            holder.value.setText(textRes);
            showUnit = false;
        } else {
            holder.value.setText(tagInfo.getUiValue() + "");
        }

        holder.label.setText(tagInfo.getLabel());
        holder.icon.setImageResource(tagInfo.getIcon());
        // mutate() gives this row its own drawable state, so the tint does not spread to other
        // users of shape_circle.
        Drawable placeHolder = AppHelper.getDrawable(R.drawable.shape_circle).mutate();
        int levelColor = TagInfo.Companion.getLevelColor(tagInfo.getLevel());
        DrawableCompat.setTint(placeHolder, levelColor);
        holder.icon.setBackground(placeHolder);
        int pp = AppHelper.dpToPx(8.0F);
        holder.icon.setPadding(pp, pp, pp, pp);
        holder.unitName.setText(tagInfo.getUnitName());
        holder.unitToken.setText(tagInfo.getUnitToken());
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden unit still keeps its space in the
        // layout.
        int llVisibility = showUnit ? 0 : 4;

        holder.llUnit.setVisibility(llVisibility);
        holder.line.setVisibility(llVisibility);
        holder.value.setTextColor(levelColor);
    }

    private static void setSelectedState(TargetViewHolder holder, boolean isSelected) {
        holder.icon.setSelected(isSelected);
    }

    /**
     * Reads the flag right away but applies it through the fragment. Nothing is applied if the
     * fragment is gone, and the icon's selected state then shows the flag.
     */
    private static void updateDeviceState(BaseDevice device, WeakReference fragmentRef, TargetViewHolder holder) {
        boolean isFlagged = device.isFlagged();

        BaseFragment fragment = (BaseFragment) fragmentRef.get();

        if (fragment == null) {
            return;
        }

        fragment.postRunnable(() -> setSelectedState(holder, isFlagged));
    }

    private static void onMessage(String tag) {
    }

    /**
     * Copies the map's values into a typed array. The class linker finds each binder by its class,
     * so the HashMap's iteration order does not matter.
     */
    public static void registerTypes(MultiTypeAdapter adapter) {
        final Object[] objectBinders = BINDERS.values().toArray();

        final BaseItemAdapter[] binders = new BaseItemAdapter[objectBinders.length];

        for (int i = 0; i < objectBinders.length; ++i) {
            binders[i] = (BaseItemAdapter) objectBinders[i];
        }

        adapter.register(Target.class).to(binders).withClassLinker(classMapper);
    }

    /**
     * The dialog offers the about-device page for devices, the group editor for groups, and no
     * page otherwise. Returning true consumes the long press, so the tap listener does not also
     * fire.
     */
    private static boolean handleLongPress(Target target, ImageView icon, View view) {
        NetworkUiHelper.showTargetDialog(target, icon.isSelected(), icon2 -> updateSubjectValue(target, icon,
                icon2), TargetAdapterHelper::onMessage, null, target.isDevice() ? AboutDeviceFragment.class : target.isGroup() ? SimEditGroupFragment.class : null);
        return true;
    }
}
