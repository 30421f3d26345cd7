/*
 * Maps a block key to the icon, label, empty-state text and ServiceInfo used to show that block,
 * with all four values fixed once in the constructor and read through getters. "device" and
 * "group" each get their own set of values, and every other key falls back to the room values.
 * Each field is chosen by the same two-step test, a hash comparison followed by equals().
 */
package com.oe.platform.android.styles.sim.adapter;

import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.main.R;

public final class BlockTypeInfo {
    private final int emptyTextRes;
    private final int iconRes;
    private final int labelRes;
    private final ServiceInfo service;

    /**
     * The key must not be null, because key.hashCode() is called on it before any other check. An
     * unknown key such as "scene" leaves all four fields on the room values rather than failing.
     */
    public BlockTypeInfo(String key) {
        // -1335157162 is the hash of "device", 98629247 the hash of "group"; any other key means a room
        int hashCode = key.hashCode();
        int icon;
        // A matching hash alone is not trusted. The following equals() call makes sure that a
        // different string sharing the hash of "device" or "group" still ends in the room branch.
        if (hashCode != -1335157162) {
            if (hashCode == 98629247 && key.equals("group")) {
                icon = R.drawable.icon_block_group;
            } else {
                icon = R.drawable.icon_block_room;
            }
        } else if (key.equals("device")) {
            icon = R.drawable.icon_block_device;
        } else {
            // This branch is reached only when the hash equals that of "device" but the string
            // itself is not "device".
            icon = R.drawable.icon_block_room;
        }
        this.iconRes = icon;
        int labelHash = key.hashCode();
        int label;
        if (labelHash != -1335157162) {
            if (labelHash == 98629247 && key.equals("group")) {
                label = R.string.groups;
            } else {
                label = R.string.room;
            }
        } else if (key.equals("device")) {
            label = R.string.devices;
        } else {
            label = R.string.room;
        }
        this.labelRes = label;
        int emptyHash = key.hashCode();
        int emptyText;
        if (emptyHash != -1335157162) {
            if (emptyHash == 98629247 && key.equals("group")) {
                emptyText = R.string.no_group;
            } else {
                emptyText = R.string.no_room_now;
            }
        } else if (key.equals("device")) {
            emptyText = R.string.no_device;
        } else {
            emptyText = R.string.no_room_now;
        }
        this.emptyTextRes = emptyText;
        // The service follows the same key rules as the resources above, so icon, label, empty
        // text and service always describe the same block type.
        int serviceHash = key.hashCode();
        ServiceInfo info;
        if (serviceHash != -1335157162) {
            if (serviceHash == 98629247 && key.equals("group")) {
                info = ServiceInfo.Companion.getGroup();
            } else {
                info = ServiceInfo.Companion.getRoom();
            }
        } else if (key.equals("device")) {
            info = ServiceInfo.Companion.getDevice();
        } else {
            info = ServiceInfo.Companion.getRoom();
        }
        this.service = info;
    }

    public final int getEmptyTextRes() {
        return this.emptyTextRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getLabelRes() {
        return this.labelRes;
    }

    public final ServiceInfo getService() {
        return this.service;
    }
}
