/*
 * Defines a fixed catalog of twelve app services, each pairing a module key with an icon resource,
 * a text resource and the fragment class that opens it. The entries are static instances built
 * once when the class loads and gathered into one shared list in display order. The Companion
 * instance exposes them one by one or as the whole list. Each entry's fields are final; only the
 * list itself can change.
 */
package com.oe.platform.android.entity;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.CategoryPage;
import com.oe.platform.android.styles.sim.SimDeviceMessageFragment;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.oe.platform.android.styles.sim.GroupEmptyFragment;
import com.oe.platform.android.styles.sim.SimMonitorCenterFragment;
import com.oe.platform.android.styles.sim.SimProjectConfigFragment;
import com.oe.platform.android.styles.sim.SimRoomFragment;
import com.oe.platform.android.styles.sim.SimStatusFragment;
import com.oe.platform.android.styles.sim.SimSecurityFragment;
import com.oe.platform.android.styles.sim.SettingsFragment;
import com.oe.platform.android.styles.sim.WebMainDataFragment;
import com.oe.platform.android.styles.sim.TimerListFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceInfo {

    /**
     * Single shared accessor object; the null argument only selects its public constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Declared before the entries so it already exists when the static block fills it.
     */
    private static final ArrayList<ServiceInfo> services = new ArrayList<>();
    private static final ServiceInfo msg = new ServiceInfo("msg", R.drawable.icon_service_msg, R.string.message, SimDeviceMessageFragment.class);
    private static final ServiceInfo env = new ServiceInfo("env", R.drawable.icon_service_monitor, R.string.real_time_data, SimMonitorCenterFragment.class);
    private static final ServiceInfo history = new ServiceInfo("history", R.drawable.icon_service_statistic, R.string.history_data, WebMainDataFragment.class);
    private static final ServiceInfo device = new ServiceInfo("device", R.drawable.icon_service_device, R.string.devices, SimAddFragment.class);
    private static final ServiceInfo group = new ServiceInfo("group", R.drawable.icon_service_group, R.string.groups, GroupEmptyFragment.class);
    private static final ServiceInfo room = new ServiceInfo("room", R.drawable.icon_service_room, R.string.room, SimRoomFragment.class);
    private static final ServiceInfo scene = new ServiceInfo("scene", R.drawable.icon_service_scene, R.string.scene, SimStatusFragment.class);
    private static final ServiceInfo timer = new ServiceInfo("timer", R.drawable.icon_service_timer, R.string.timer, TimerListFragment.class);
    /**
     * Its module key is "project", not "configure", so lookups by key must use that string.
     */
    private static final ServiceInfo configure = new ServiceInfo("project", R.drawable.icon_service_configure, R.string.configure, SimProjectConfigFragment.class);
    private static final ServiceInfo security = new ServiceInfo("security", R.drawable.icon_service_security, R.string.security, SimSecurityFragment.class);
    private static final ServiceInfo store = new ServiceInfo("store", R.drawable.icon_service_store, R.string.store, CategoryPage.class);
    private static final ServiceInfo setting = new ServiceInfo("setting", R.drawable.icon_service_settings, R.string.settings, SettingsFragment.class);
    /**
     * The fragment class opened for this service; the type allows only BaseFragment subclasses.
     */
    private final Class<? extends BaseFragment> clazz;
    private final int iconRes;
    private final String moduleKey;
    private final int textRes;

    /**
     * Throws when moduleKey or clazz is null; the two resource ids are stored without any check.
     */
    public ServiceInfo(String moduleKey, int iconRes, int textRes, Class<? extends BaseFragment> clazz) {
        Intrinsics.checkNotNullParameter(moduleKey, "moduleKey");
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        this.moduleKey = moduleKey;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.clazz = clazz;
    }

    public final Class<? extends BaseFragment> getClazz() {
        return this.clazz;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final String getModuleKey() {
        return this.moduleKey;
    }

    public final int getTextRes() {
        return this.textRes;
    }

    static {
        // Runs after every entry field above is assigned, because static initializers run in
        // source order; placed above them, it would add nulls. The add order here is the order
        // callers get from getServices.
        ArrayList<ServiceInfo> list = services;
        list.add(msg);
        list.add(env);
        list.add(history);
        list.add(device);
        list.add(group);
        list.add(room);
        list.add(scene);
        list.add(timer);
        list.add(configure);
        list.add(security);
        list.add(store);
        list.add(setting);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Delegates to the private constructor; the marker argument is not read.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ServiceInfo getConfigure() {
            return ServiceInfo.configure;
        }

        public final ServiceInfo getDevice() {
            return ServiceInfo.device;
        }

        public final ServiceInfo getEnv() {
            return ServiceInfo.env;
        }

        public final ServiceInfo getGroup() {
            return ServiceInfo.group;
        }

        public final ServiceInfo getHistory() {
            return ServiceInfo.history;
        }

        public final ServiceInfo getMsg() {
            return ServiceInfo.msg;
        }

        public final ServiceInfo getRoom() {
            return ServiceInfo.room;
        }

        public final ServiceInfo getScene() {
            return ServiceInfo.scene;
        }

        public final ServiceInfo getSecurity() {
            return ServiceInfo.security;
        }

        /**
         * Hands out the shared list itself rather than a copy, so a change made by any caller is
         * seen by all others.
         */
        public final ArrayList<ServiceInfo> getServices() {
            return ServiceInfo.services;
        }

        public final ServiceInfo getSetting() {
            return ServiceInfo.setting;
        }

        public final ServiceInfo getStore() {
            return ServiceInfo.store;
        }

        public final ServiceInfo getTimer() {
            return ServiceInfo.timer;
        }
    }
}
