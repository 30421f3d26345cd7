/*
 * Describes one navigable module: the fragment class to open, the drawable resources for the
 * normal and pressed icons, a label string resource, and a sequence number used for ordering. The
 * static infos map registers each module under a string key such as "home", "scene" or
 * "statistic". compareTo orders modules by sequence in ascending order, so sorting a list of these
 * objects puts lower sequence numbers first.
 */
package com.oe.platform.android.entity;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.BbsModule;
import com.oe.platform.android.styles.sim.CategoryPage;
import com.oe.platform.android.styles.sim.StatisticModule;
import com.oe.platform.android.styles.sim.SimAddFragment;
import com.oe.platform.android.styles.sim.GroupEmptyFragment;
import com.oe.platform.android.styles.sim.HomeModule;
import com.oe.platform.android.styles.sim.PadHomeFragment;
import com.oe.platform.android.styles.sim.SiteListFragment;
import com.oe.platform.android.styles.sim.SimMoreFragment;
import com.oe.platform.android.styles.sim.SimNetlistFragment;
import com.oe.platform.android.styles.sim.SimProjectConfigFragment;
import com.oe.platform.android.styles.sim.SimRoomFragment;
import com.oe.platform.android.styles.sim.SimStatusFragment;
import com.oe.platform.android.styles.sim.SimSecurityFragment;
import com.oe.platform.android.styles.sim.SettingsFragment;
import com.oe.platform.android.styles.sim.TimerListFragment;
import com.oe.platform.android.styles.sim.RecentFragment;

import java.util.HashMap;

public class ModuleInfo implements Comparable<ModuleInfo> {
    /**
     * The fragment class shown for this module. The bound limits it to BaseFragment subclasses.
     */
    public Class<? extends BaseFragment> clazz;
    /**
     * Drawable resource ids for the unselected (normal) and selected (pressed) icon states. The
     * text field holds the label's string resource.
     */
    public int normal;
    public int pressed;
    public int text;
    // 序列号，用于在modules中排序
    public int sequence = 0;

    public ModuleInfo(Class<? extends BaseFragment> clazz, int normal, int pressed, int text) {
        this.clazz = clazz;
        this.normal = normal;
        this.pressed = pressed;
        this.text = text;
    }

    /**
     * Ascending by sequence. For example, 1 against 3 gives -2, so the first module sorts ahead.
     * Entries left at the default 0 compare as equal and keep the order the sort gives to ties.
     */
    @Override
    public int compareTo(ModuleInfo another) {
        return this.sequence - another.sequence;
    }

    /**
     * Double-brace initialization fills an anonymous HashMap subclass once, when the class loads.
     * HashMap iteration does not follow insertion order, so any displayed order has to come from
     * sequence. Each value is a single shared instance: writing sequence or any other public field
     * on it changes the value for every reader of this map. The map itself can also be modified by
     * any caller.
     */
    public static final HashMap<String, ModuleInfo> infos = new HashMap<String, ModuleInfo>() {
        {
            put("home", new ModuleInfo(HomeModule.class, R.drawable.home_normal, R.drawable.home_pressed, R.string.home));
            // Same icons and label as "home" but with a different fragment class, so the two keys
            // differ only in which page opens.
            put("homeForPad", new ModuleInfo(PadHomeFragment.class, R.drawable.home_normal, R.drawable.home_pressed, R.string.home));
            put("recent", new ModuleInfo(RecentFragment.class, R.drawable.sim_recent_normal, R.drawable.sim_recent_pressed, R.string.recent));
            put("device", new ModuleInfo(SimAddFragment.class, R.drawable.sim_device_normal, R.drawable.sim_device_pressed, R.string.devices));
            put("group", new ModuleInfo(GroupEmptyFragment.class, R.drawable.sim_group_normal, R.drawable.sim_group_pressed, R.string.groups));
            put("project", new ModuleInfo(SimProjectConfigFragment.class, R.drawable.project_normal, R.drawable.project_selected, R.string.configure));
            put("network", new ModuleInfo(SimNetlistFragment.class, R.drawable.network_settings_normal, R.drawable.network_settings_selected, R.string.network));
            put("setting", new ModuleInfo(SettingsFragment.class, R.drawable.sim_setting_normal, R.drawable.sim_more_ic_setting, R.string.settings));
            put("scene", new ModuleInfo(SimStatusFragment.class, R.drawable.sim_scene_normal, R.drawable.sim_scene_pressed, R.string.scene));
            put("room", new ModuleInfo(SimRoomFragment.class, R.drawable.sim_room_normal, R.drawable.sim_room_pressed, R.string.room));
            put("timer", new ModuleInfo(TimerListFragment.class, R.drawable.sim_timer_normal, R.drawable.sim_timer_pressed, R.string.timer));
            put("more", new ModuleInfo(SimMoreFragment.class, R.drawable.sim_more_normal, R.drawable.sim_more_pressed, R.string.more));
            put("store", new ModuleInfo(CategoryPage.class, R.drawable.sim_store_normal, R.drawable.sim_store_pressed, R.string.store));
            put("bbs", new ModuleInfo(BbsModule.class, R.drawable.bbs_normal, R.drawable.bbs_pressed, R.string.oe_bbs));
            put("information", new ModuleInfo(SiteListFragment.class, R.drawable.sim_information_normal, R.drawable.sim_information_pressed, R.string.information));
            put("security", new ModuleInfo(SimSecurityFragment.class, R.drawable.security_normal, R.drawable.security_selected, R.string.security));
            put("statistic", new ModuleInfo(StatisticModule.class, R.drawable.statistic_normal, R.drawable.statistic_selected, R.string.data));
        }
    };
}
