/*
 * Wraps one network record (a device, group, scene, tag/room record or a VRemote) as a single list
 * entity, so the UI can sort, search and rename them the same way. The type field decides which
 * record field each accessor reads. Every accessor tests isGroup, isDevice and so on in turn, and
 * throws a NullPointerException if the selected field is null. Sorting uses weight, then lastOpTs,
 * both set from outside through setWeight, setLastOpTs or updateOpTs, while identity rests on
 * uniId plus type. Pinyin is computed lazily from name() and refreshed by rename.
 */
package com.oe.platform.android.entity;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.PingYinUtil;
import com.peldebex.widget.recycler.ListEntity;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Target implements ListEntity, Comparable<Target> {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = Target.class.getSimpleName();
    private NetworkModels.DeviceInfo dbc;
    private NetworkModels.GroupItem gro;
    private NetworkModels.BatchRecord scene;
    private NetworkModels.ConditionRecord tag;
    private VRemote control;
    /**
     * Selects which record field is live; each constructor fills only one record field, so type
     * and the stored record must agree or the accessors throw.
     */
    private Type type;
    /**
     * Sort priority, with higher values sorting first; -1 until setWeight is called.
     */
    private int weight;
    /**
     * Milliseconds of the last operation, set by updateOpTs or setLastOpTs and used to break
     * weight ties; 0 until set.
     */
    private long lastOpTs;
    /**
     * Cached sort key; the empty string means it has not been computed yet.
     */
    private String pinyin;

    public Target(NetworkModels.BatchRecord s) {
        // The field defaults are assigned before the null check, then type is overwritten with the
        // kind that matches the argument.
        type = Type.TYPE_DEVICE;
        weight = -1;
        pinyin = "";
        Intrinsics.checkParameterIsNotNull(s, "s");
        this.scene = s;
        type = Type.TYPE_SCENE;
    }

    public Target(NetworkModels.DeviceInfo d) {
        type = Type.TYPE_DEVICE;
        weight = -1;
        pinyin = "";
        Intrinsics.checkParameterIsNotNull(d, "d");
        this.dbc = d;
        type = Type.TYPE_DEVICE;
    }

    public Target(NetworkModels.ConditionRecord t) {
        type = Type.TYPE_DEVICE;
        weight = -1;
        pinyin = "";
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.tag = t;
        type = Type.TYPE_ROOM;
    }

    public Target(NetworkModels.GroupItem g) {
        type = Type.TYPE_DEVICE;
        weight = -1;
        pinyin = "";
        Intrinsics.checkParameterIsNotNull(g, "g");
        this.gro = g;
        type = Type.TYPE_GROUP;
    }

    @Override
    public int compareTo(Target other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        // Sorts in descending order: higher weight first, and on equal weight the later lastOpTs
        // first. Example: weights 3 (this) and 1 (other) give 1 - 3 = -2, so this sorts first.
        // Equal weights with this.lastOpTs 200 and other 100 give Long.compare(100, 200) = -1, so
        // this sorts first again.
        final int ret = other.weight == weight ? Long.compare(other.lastOpTs, lastOpTs) : other.weight - weight;
        return ret;
    }

    @Override
    public boolean equals(Object other) {
        boolean ret = this == other;
        if (!ret && other instanceof Target) {
            final Target t = (Target) other;
            // Two targets are equal only if both uniId and kind match, so a device and a group
            // that share an id stay distinct; hashCode uses uniId alone, which still agrees with
            // this.
            ret = Intrinsics.areEqual(uniId(), t.uniId()) && this.type == t.type;
        }
        return ret;
    }

    public final long getLastOpTs() {
        return lastOpTs;
    }

    @Override
    public String getPinyin() {
        // The first call converts name() and caches the result; later calls reuse it until rename
        // replaces it.
        if (pinyin.length() == 0) {
            String pinYin = PingYinUtil.getPingYin(name());
            Intrinsics.checkExpressionValueIsNotNull(pinYin, "PingYinUtil.getPingYin(name())");
            pinyin = pinYin;
        }
        // A name that converts to nothing gets "#" so it still has a sort key, and "#" is then
        // cached like any other value.
        if (pinyin.length() == 0) {
            pinyin = "#";
        }
        return pinyin;
    }

    /**
     * @return One of {GroupItem} {DeviceInfo} {BatchRecord} {VRemote} {ConditionRecord}
     */
    public final Object getSubject() {
        // Checks run in the order group, device, scene, universal remote; anything else, including
        // TYPE_ROOM and TYPE_MIX, falls through to the tag record.
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            return gro;
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            return dbc;
        } else if (isScene()) {
            if (scene == null) Intrinsics.throwNpe();
            return scene;
        } else if (isUniversalRemote()) {
            if (control == null) Intrinsics.throwNpe();
            return control;
        } else {
            if (tag == null) Intrinsics.throwNpe();
            return tag;
        }
    }

    public final int getWeight() {
        return weight;
    }

    @Override
    public int hashCode() {
        return uniId().hashCode();
    }

    public final boolean isDevice() {
        return type == Type.TYPE_DEVICE;
    }

    public final boolean isGroup() {
        return type == Type.TYPE_GROUP;
    }

    public final boolean isRelease() {
        // Targets without a device record count as released; a device counts as released if either
        // of its two record checks is true.
        if (dbc != null) {
            return dbc.countAll() || dbc.isFlagTwoSet();
        }
        return true;
    }

    public final boolean isScene() {
        return type == Type.TYPE_SCENE;
    }

    public final boolean isTag() {
        return type == Type.TYPE_ROOM;
    }

    public final boolean isUniversalRemote() {
        return type == Type.TYPE_VIRTUAL_REMOTE;
    }

    public final boolean isVirtualRemote() {
        // Differs from isUniversalRemote: this asks the device catalogue whether the wrapped
        // device's type value is a virtual remote, while isUniversalRemote only checks the Target
        // kind.
        if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            return NetworkModels.DeviceCatalog.SmartDeviceType.isVirtualRemote(dbc.getValue());
        }
        return false;
    }

    /**
     * Map the given target to long value.
     */
    public final long longHashCode(long mode) {
        // mode is the fallback returned when no kind matches, which here means TYPE_MIX; every
        // other kind returns its record's long id.
        long ret = mode;
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            ret = gro.getLongId();
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            ret = dbc.getLongId();
        } else if (isScene()) {
            if (scene == null) Intrinsics.throwNpe();
            ret = scene.getLongId();
        } else if (isTag()) {
            if (tag == null) Intrinsics.throwNpe();
            ret = tag.getLongId();
        } else if (isUniversalRemote()) {
            if (control == null) Intrinsics.throwNpe();
            ret = control.longHashCode();
        }
        return ret;
    }

    public final String name() {
        String ret;
        String expr;
        // Uses the same dispatch as getSubject, so the final else reads the tag record and
        // TYPE_MIX is named like a tag; the expr strings only label the non-null assertion.
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            ret = gro.name;
            expr = "gro!!.name";
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            ret = dbc.name;
            expr = "dbc!!.name";
        } else if (isScene()) {
            if (scene == null) Intrinsics.throwNpe();
            ret = scene.name;
            expr = "scene!!.name";
        } else if (isUniversalRemote()) {
            if (control == null) Intrinsics.throwNpe();
            ret = control.getName();
            expr = "control!!.name";
        } else {
            if (tag == null) Intrinsics.throwNpe();
            ret = tag.name;
            expr = "tag!!.name";
        }
        Intrinsics.checkExpressionValueIsNotNull(ret, expr);
        return ret;
    }

    public final UniId networkId() {
        UniId ret;
        String expr;
        // Here the tag kind has its own branch and the final else reads the VRemote, so TYPE_MIX
        // resolves to control rather than to tag, unlike in name() and getSubject.
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            ret = gro.networkId;
            expr = "gro!!.networkId";
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            ret = dbc.networkId;
            expr = "dbc!!.networkId";
        } else if (isScene()) {
            if (scene == null) Intrinsics.throwNpe();
            ret = scene.networkId;
            expr = "scene!!.networkId";
        } else if (isTag()) {
            if (tag == null) Intrinsics.throwNpe();
            ret = tag.networkId;
            expr = "tag!!.netId";
        } else {
            if (control == null) Intrinsics.throwNpe();
            ret = control.getNetworkId();
            expr = "control!!.networkId";
        }
        Intrinsics.checkExpressionValueIsNotNull(ret, expr);
        return ret;
    }

    public final int rawType() {
        int ret = -1;
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            ret = gro.type;
            // A group's type is kept within the range lightRgbcw to lightW: a value below
            // lightRgbcw or above lightW is reported as lightRgbcw. Devices return their raw
            // catalogue value, and every other kind keeps -1.
            ret = (NetworkModels.DeviceCatalog.LightTypes.lightRgbcw > ret ||
                    NetworkModels.DeviceCatalog.LightTypes.lightW < ret) ?
                    NetworkModels.DeviceCatalog.LightTypes.lightRgbcw : ret;
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            ret = dbc.getValue();
        }
        return ret;
    }

    /**
     * Rename the target with given name.
     *
     * @param name A new name to set.
     */
    public final void rename(String name) {
        Intrinsics.checkParameterIsNotNull(name, "newName");
        // Writes the new name straight into the wrapped record or VRemote, so every other holder
        // of that record sees the change.
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            gro.name = name;
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            dbc.name = name;
        } else if (isScene()) {
            if (scene == null) Intrinsics.throwNpe();
            scene.name = name;
        } else if (isUniversalRemote()) {
            if (control == null) Intrinsics.throwNpe();
            control.setName(name);
        } else {
            if (tag == null) Intrinsics.throwNpe();
            tag.name = name;
        }

        // The pinyin is refreshed here because getPinyin only recomputes when the cache is empty;
        // without this step the sort key would keep the old name.
        String pyn = PingYinUtil.getPingYin(name);
        Intrinsics.checkExpressionValueIsNotNull(pyn, "PingYinUtil.getPingYin(newName)");
        pinyin = pyn;
    }

    public final void setLastOpTs(long lastOpTs) {
        this.lastOpTs = lastOpTs;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * @return short id of the one must be GroupItem or DeviceInfo, or -1 for other type.
     */
    public final int shortId() {
        int ret = -1;
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            ret = gro.shortId;
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            ret = dbc.shortId;
        }
        return ret;
    }

    @Override
    public String toString() {
        return "{uniId:" + uniId().toString() + ", type:" + type + ", name:" + name() + ", weight:" + weight + ", lastOpTs:" + lastOpTs + "}";
    }

    public final int type() {
        // Exposes the enum ordinal, so reordering Type changes these numbers and the range that
        // validType accepts.
        return type.ordinal();
    }

    public final int typeName() {
        // Maps devices, groups and scenes to their own labels; tags, universal remotes and
        // TYPE_MIX all get the room label.
        return isDevice() ? R.string.devices : isGroup() ? R.string.groups : isScene() ? R.string.scene : R.string.room;
    }

    public final UniId uniId() {
        UniId ret;
        String expr;
        // As in networkId, the final else reads the VRemote, so TYPE_MIX resolves to control;
        // equals, hashCode and toString all depend on this result.
        if (isGroup()) {
            if (gro == null) Intrinsics.throwNpe();
            ret = gro.groupId;
            expr = "gro!!.groupId";
        } else if (isDevice()) {
            if (dbc == null) Intrinsics.throwNpe();
            ret = dbc.devId;
            expr = "dbc!!.devId";
        } else if (isScene()) {
            if (scene == null) Intrinsics.throwNpe();
            ret = scene.sceneId;
            expr = "scene!!.sceneId";
        } else if (isTag()) {
            if (tag == null) Intrinsics.throwNpe();
            ret = tag.tagId;
            expr = "tag!!.tagId";
        } else {
            if (control == null) Intrinsics.throwNpe();
            ret = control.getUniId();
            expr = "control!!.uniId";
        }
        Intrinsics.checkExpressionValueIsNotNull(ret, expr);
        return ret;
    }

    public final void updateOpTs() {
        // Uses wall-clock time, so compareTo moves this target ahead of others that have the same
        // weight.
        lastOpTs = System.currentTimeMillis();
    }

    public enum Type {
        TYPE_DEVICE,
        TYPE_GROUP,
        TYPE_ROOM,
        TYPE_SCENE,
        TYPE_VIRTUAL_REMOTE,
        /**
         * TYPE_MIX has no record field and no branch of its own; the fallback branch of each
         * accessor decides what it returns.
         */
        TYPE_MIX
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean validType(int type) {
            // Accepts ordinals from TYPE_DEVICE to TYPE_VIRTUAL_REMOTE inclusive (0 to 4), so
            // TYPE_MIX (5) and any out-of-range int return false.
            return Type.TYPE_DEVICE.ordinal() <= type && Type.TYPE_VIRTUAL_REMOTE.ordinal() >= type;
        }
    }

}
