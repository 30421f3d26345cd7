package com.ws.up.frame.network;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.frame.UniId;
import com.ws.up.frame.RequestContext.JsonReader;
import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.PortableOrm.EntityMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The records of a network: devices, groups and their slots, lans and routes, scenes, tags, timers,
 * triggers, members, keys and the sync queues. Each record is an ORM entity; its mapper maps the
 * record's public fields to columns of the same name, so the same record is stored in the local
 * database and sent to or read from the sync server as JSON.
 */
public class NetworkModels {

    /** Column (and JSON key) that carries the change time of the value stored under key. */
    public static String timestampKey(String key) {
        return key + "_ts";
    }

    //==============================================================================================
    // ORM support
    //==============================================================================================

    /**
     * Maps the public, non static, non transient fields of a record to columns of the same name.
     * Keys name the columns that identify a row; they are written for updates and inserts, the
     * other columns only on insert.
     */
    public static class FieldOrm<T extends Record<T>> extends EntityMapper<T> {
        final T model;

        FieldOrm(T model) { this.model = model; }

        @Override
        public TableInfo createTableInfo() {
            return new TableInfo(model.tableName(), model.keyColumns());
        }

        @Override
        public T readEntity(CursorReader reader) {
            return fill(model.newRecord(), reader);
        }

        @Override
        public void applyKeys(QueryBuilder builder, boolean update, boolean valuesIfInsert) {
            List<String> keys = java.util.Arrays.asList(model.keyColumns());
            for (Field f : fieldsOf(model.getClass())) {
                boolean isKey = keys.contains(f.getName());
                if ((isKey && (update || valuesIfInsert)) || (!isKey && valuesIfInsert)) {
                    Object v = get(f, model);
                    if (v != null) builder.addValue(v, f.getName());
                }
            }
        }

        /** Reads every mapped field that the reader holds into target; absent ones keep their value. */
        @SuppressWarnings("unchecked")
        public T fill(T target, CursorReader reader) {
            for (Field f : fieldsOf(target.getClass())) {
                if (!reader.hasColumn(f.getName())) continue;
                Object cur = get(f, target);
                Object def = cur != null ? cur : defaultFor(f.getType());
                if (def == null) continue;
                Object v = reader.read(f.getName(), def);
                try { f.set(target, v); } catch (Throwable t) { t.printStackTrace(); }
            }
            return target;
        }

        /** A new record read from params (JSON of a transaction). */
        public T readFrom(CursorReader reader) {
            return fill(model.newRecord(), reader);
        }

        /** Same as readFrom; the form the sync uses while it parses server lists. */
        public T toColumnValue(CursorReader reader) {
            return readFrom(reader);
        }

        /** Writes every mapped field of the model into builder. */
        public QueryBuilder writeTo(QueryBuilder builder) {
            for (Field f : fieldsOf(model.getClass())) {
                Object v = get(f, model);
                if (v != null) builder.addColumn(f.getName(), v);
            }
            return builder;
        }

        /** Builds an extension record that belongs to owner from params. */
        public T buildEntity(Object owner, CursorReader reader) {
            T rec = model.newRecord();
            rec.attachTo(owner);
            return fill(rec, reader);
        }

        private static Object get(Field f, Object o) {
            try { return f.get(o); } catch (Throwable t) { return null; }
        }

        private static Object defaultFor(Class<?> c) {
            if (c == int.class || c == Integer.class) return 0;
            if (c == long.class || c == Long.class) return 0L;
            if (c == boolean.class || c == Boolean.class) return false;
            if (c == double.class || c == Double.class) return 0.0;
            if (c == String.class) return "";
            if (c == UniId.class) return new UniId(0L, 0L);
            if (c == byte[].class) return new byte[0];
            return null;
        }
    }

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    static List<Field> fieldsOf(Class<?> c) {
        synchronized (FIELDS) {
            List<Field> r = FIELDS.get(c);
            if (r != null) return r;
            r = new ArrayList<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                if (k.getName().startsWith("com.dalvetec")) break;
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || !Modifier.isPublic(m)) continue;
                    Class<?> t = f.getType();
                    if (t.isPrimitive() || t == String.class || t == UniId.class || t == byte[].class
                            || t == Integer.class || t == Long.class || t == Boolean.class || t == Double.class
                            || t == CommAddr.class) {
                        r.add(f);
                    }
                }
            }
            FIELDS.put(c, r);
            return r;
        }
    }

    /**
     * Base of every network record. networkId ties a record to its network.
     */
    public static abstract class Record<T extends Record<T>> extends PortableOrm.PortableModel<T> implements Cloneable {
        public UniId networkId = new UniId(0L, 0L);
        public long lastUpdateUtc = 0L;

        protected Record() { }

        protected Record(UniId networkId) {
            if (networkId != null) this.networkId = networkId;
        }

        abstract String tableName();

        abstract String[] keyColumns();

        /** An empty record of the same kind, used as the target of a read. */
        @SuppressWarnings("unchecked")
        T newRecord() {
            try {
                T r = (T) super.clone();
                for (Field f : fieldsOf(getClass())) {
                    if (f.getType() == String.class) f.set(r, null);
                }
                return r;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }

        void attachTo(Object owner) { }

        @Override
        public FieldOrm<T> getOrm() {
            @SuppressWarnings("unchecked") T self = (T) this;
            return new FieldOrm<>(self);
        }

        /** Fills this record from params (fields absent from params keep their value). */
        public void applyConfig(JsonReader reader) {
            getOrm().fill(getOrm().model, reader);
        }

        /** Resets every mapped field to its default. */
        public void clearAll() {
            for (Field f : fieldsOf(getClass())) {
                try {
                    Class<?> t = f.getType();
                    if (t == int.class) f.setInt(this, 0);
                    else if (t == long.class) f.setLong(this, 0L);
                    else if (t == boolean.class) f.setBoolean(this, false);
                    else if (t == double.class) f.setDouble(this, 0.0);
                    else if (!t.isPrimitive() && !f.getName().equals("networkId")) f.set(this, null);
                } catch (Throwable e) { e.printStackTrace(); }
            }
        }

        public String describe() {
            StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("{");
            for (Field f : fieldsOf(getClass())) {
                try { sb.append(f.getName()).append(": ").append(f.get(this)).append(", "); } catch (Throwable ignored) { }
            }
            return sb.append("}").toString();
        }

        @Override
        public String toString() { return describe(); }
    }

    //==============================================================================================
    // Devices
    //==============================================================================================

    /**
     * Base of the device records: a device of the network, its short (mesh) id, role and link.
     */
    public static class Device<T extends Device<T>> extends Record<T> {
        public UniId devId = new UniId(0L, 0L);
        public UniId uniId = new UniId(0L, 0L);
        public int shortId = -1;
        public int role = -1;
        public int type = 0;
        public String name;
        public long custIcon = 0L;
        public int idProtVer = 0;
        public int linkProtVer = 0;
        public int linkType = 0;
        public long lastSeen = 0L;
        public String prop;

        protected Device() { }

        protected Device(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.devices"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }
    }

    /**
     * One device of the network. role selects the extension record: 0 history, 2 cache,
     * 3 history of a sensor. Bits of flags: 1 routed, 2 ready.
     */
    public static class DeviceInfo extends Device<DeviceInfo> {
        public int flags = 0;
        public int unitIndex = -1;
        public int attachIndex = -1;
        public String pid;
        public long value = 0L;

        private transient ConfigBase owner;
        private transient SingleTimer timer;

        public DeviceInfo() { }

        public DeviceInfo(UniId networkId) { super(networkId); }

        public ConfigBase getOwner() { return owner; }

        public void setOwner(ConfigBase owner) { this.owner = owner; }

        public SingleTimer getTimer() { return timer; }

        public UniId getKey() { return devId; }

        public int getKind() { return type; }

        public String getPid() { return pid; }

        public long getValue() { return value; }

        public int getUnitIndex() { return unitIndex; }

        public boolean hasUnitIndex() { return unitIndex >= 0; }

        public boolean hasAttachIndex() { return attachIndex >= 0; }

        /** The device type of the record. */
        public int isScheduled() { return type; }

        public boolean isRouted() { return (flags & 1) != 0; }

        public boolean isFlagTwoSet() { return (flags & 2) != 0; }

        /** A device counts in lists once it has a short id in the mesh. */
        public boolean countAll() { return shortId >= 0; }
    }

    /**
     * Device configuration read from a device (tlvs) or given when it is added.
     */
    public static class DeviceConfig extends Device<DeviceConfig> {
        public String serialNo;
        public String verifiCode;

        private transient IpcEzConfig ipcConfig;

        public DeviceConfig() { }

        public DeviceConfig(String name) { this.name = name; }

        public DeviceConfig(UniId devId) { this.devId = devId; }

        @Override String tableName() { return "net.device.configs"; }

        public void setIpcConfig(IpcEzConfig config) {
            this.ipcConfig = config;
            if (config != null) {
                serialNo = config.serialNo;
                verifiCode = config.verifiCode;
            }
        }

        public IpcEzConfig getIpcConfig() { return ipcConfig; }

        public void applyCacheRecord(CacheRecord cache) {
            if (cache == null) return;
            if (cache.deviceDesc != null) this.prop = cache.deviceDesc;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            for (Field f : fieldsOf(getClass())) {
                try { Object v = f.get(this); if (v != null) map.put(f.getName(), v); } catch (Throwable ignored) { }
            }
            return map;
        }

        public static class IpcEzConfig {
            public String serialNo;
            public String verifiCode;
        }

        public static class RemoteConfig {
            public int brandId;
            public int codeIndex;
            public int remoteType;
        }

        public static class TrigSensorConfig {
            public int sensorType;
            public int threshold;
        }
    }

    /** Base of the extension records that a device role adds. */
    public static abstract class ConfigBase<T extends ConfigBase<T>> extends Record<T> {
        public UniId devId = new UniId(0L, 0L);

        protected ConfigBase() { }

        protected ConfigBase(DeviceInfo owner) {
            super(owner != null ? owner.networkId : null);
            if (owner != null) devId = owner.devId;
        }

        @Override
        void attachTo(Object owner) {
            if (owner instanceof Device) {
                networkId = ((Device) owner).networkId;
                devId = ((Device) owner).devId;
            }
        }

        public FieldOrm<T> extensionOrm() { return getOrm(); }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }
    }

    public static class DeviceHistoryRecord extends ConfigBase<DeviceHistoryRecord> {
        public int keepDays = 0;

        public DeviceHistoryRecord(DeviceInfo owner) { super(owner); }

        @Override String tableName() { return "net.device.history"; }
    }

    public static class CacheRecord extends ConfigBase<CacheRecord> {
        public String currentBuild;
        public String deviceDesc;

        public CacheRecord(DeviceInfo owner) { super(owner); }

        public CacheRecord(DeviceConfig config) {
            if (config != null) { networkId = config.networkId; devId = config.devId; }
        }

        @Override String tableName() { return "net.device.cache"; }
    }

    public static class HistoryRecord extends ConfigBase<HistoryRecord> {
        public int sampleSec = 0;

        public HistoryRecord(DeviceInfo owner) { super(owner); }

        @Override String tableName() { return "net.device.sensor"; }
    }

    /** Group configuration of a device: how many group slots it supports. */
    public static class EventRecord extends Record<EventRecord> {
        public UniId devId = new UniId(0L, 0L);
        public int supportedGroups = -1;

        public EventRecord(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.group.configs"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }
    }

    /** One group slot of a device: the group (by short id) at index groupIdx. */
    public static class GroupItemConf extends Record<GroupItemConf> {
        public UniId devId = new UniId(0L, 0L);
        public int groupIdx = -1;
        public int shortId = -1;

        public GroupItemConf(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.group.slots"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId", "groupIdx"}; }
    }

    /** A group (logical device group) of the network. */
    public static class GroupItem extends Record<GroupItem> {
        public UniId groupId = new UniId(0L, 0L);
        public int shortId = -1;
        public int type = 0;
        public int dType = 0;
        public long custIcon = 0L;
        public String name;

        public GroupItem(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.groups"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "groupId"}; }
    }

    /** A named group configuration (shortId names the group on the mesh). */
    public static class GroupConf extends Record<GroupConf> {
        public UniId groupId = new UniId(0L, 0L);
        public int shortId = -1;
        public String name;

        public GroupConf(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.group.conf"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "groupId"}; }
    }

    /** Timer configuration of a device: how many timers it supports. */
    public static class RuleRecord extends Record<RuleRecord> {
        public UniId devId = new UniId(0L, 0L);
        public int supportedCount = -1;
        public int timers = 0;

        public RuleRecord(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.timer.configs"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }
    }

    /** Base of the extension records of a timer. */
    public static abstract class TimerExtension<T extends TimerExtension<T>> extends Record<T> {
        public UniId devId = new UniId(0L, 0L);
        public int timerId = -1;

        protected TimerExtension(SingleTimer owner) {
            super(owner != null ? owner.networkId : null);
            if (owner != null) { devId = owner.devId; timerId = owner.timerId; }
        }

        @Override
        void attachTo(Object owner) {
            if (owner instanceof SingleTimer) {
                networkId = ((SingleTimer) owner).networkId;
                devId = ((SingleTimer) owner).devId;
                timerId = ((SingleTimer) owner).timerId;
            }
        }

        public FieldOrm<T> extensionOrm() { return getOrm(); }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId", "timerId"}; }
    }

    /** The action a device timer runs on its target. */
    public static class RuleActionRecord extends TimerExtension<RuleActionRecord> {
        public UniId target = new UniId(0L, 0L);
        public int action = 0;
        public int value = 0;

        public RuleActionRecord(SingleTimer owner) { super(owner); }

        @Override String tableName() { return "net.timer.actions"; }

        /** Params of the action to run (on) or to stop (off) on the sender's target. */
        public Map<String, Object> buildQuery(boolean on, Object sender) {
            Map<String, Object> q = new HashMap<>();
            q.put("target", target.toString());
            q.put("action", action);
            q.put("value", on ? value : 0);
            return q;
        }

        public Map<String, Object> buildStatus(boolean on, Object sender) {
            Map<String, Object> q = buildQuery(on, sender);
            q.put("status", on ? 1 : 0);
            return q;
        }
    }

    /** One timer of a device. type3 == 0 means the timer carries an action extension. */
    public static class SingleTimer extends Record<SingleTimer> {
        public UniId devId = new UniId(0L, 0L);
        public int timerId = -1;
        public int type3 = 0;
        public int weekMask = 0;
        public int hour = 0;
        public int minute = 0;
        public boolean enabled = true;

        private transient TimerExtension extension;

        public SingleTimer(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.timers"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId", "timerId"}; }

        public TimerExtension getExtension() { return extension; }

        public void setExtension(TimerExtension extension) { this.extension = extension; }

        public SingleTimer getTimer() { return this; }
    }

    public static class TimerType {
        public static final int ONCE = 0;
        public static final int DAILY = 1;
        public static final int WEEKLY = 2;
    }

    /** Run status of a device, as kept by the server. */
    public static class RunStatus extends Record<RunStatus> {
        public UniId devId = new UniId(0L, 0L);
        public boolean isOnline = false;
        public boolean onOff = false;
        public int value = 0;

        public RunStatus(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.run.status"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }

        public static class OnOffStat extends Command<Boolean> {
            public OnOffStat(UniId networkId, boolean on) { super(networkId); value = on; statType = new StatType("onOff"); }
        }

        public static class ValueStat extends Command<Integer> {
            public ValueStat(UniId networkId, int v) { super(networkId); value = v; statType = new StatType("value"); }
        }

        public static class IoStat extends Command<Integer> {
            public IoStat(UniId networkId, int v) { super(networkId); value = v; statType = new StatType("io"); }
        }

        public static class RgbcwStat extends Command<Object> {
            public RgbcwStat(UniId networkId, Object rgbcw) { super(networkId); value = rgbcw; statType = new StatType("rgbcw"); }
        }
    }

    /** Name of one run-status item. */
    public static class StatType {
        public final String name;

        public StatType(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }

    /** One run-status item of a device: a typed value and when it occurred. */
    public static class Command<V> {
        public UniId networkId;
        public UniId devId;
        public long occurUtc = System.currentTimeMillis();
        public V value;
        public StatType statType;

        public Command(UniId networkId) { this.networkId = networkId; }

        public String valueJson() {
            return com.ws.up.frame.RequestContext.JsonBuilder.toJson(value);
        }
    }

    //==============================================================================================
    // Lans and routes
    //==============================================================================================

    /**
     * A lan (mesh, wifi or wan gateway) of the network. lanType: 0 mesh, 1 lan, 2 wan.
     */
    public static class DeviceRecordBase extends Record<DeviceRecordBase> {
        public UniId lanId = new UniId(0L, 0L);
        public int lanType = 0;
        public int linkType = 0;
        public String name;
        public String extend;

        private transient LanExtBase ext;

        public DeviceRecordBase(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.lans"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "lanId"}; }

        public LanExtBase getExtend() { return ext; }

        public void setExtend(LanExtBase ext) { this.ext = ext; }

        /** Builds the extension of the lan type from params. */
        public void initExtend(JsonReader reader) {
            LanExtBase e = lanType == 2 ? new AlertState(this) : new AlertRecord(this);
            ext = (LanExtBase) e.getOrm().fill(e, reader);
        }

        public DeviceRecordBase getRecord() { return this; }

        public boolean createGlobal() { return lanType == 2; }

        public static String getLanTypeName(int lanType) {
            switch (lanType) {
                case 0: return "mesh";
                case 1: return "lan";
                case 2: return "wan";
                default: return "unknown";
            }
        }

        public static class LanTypeCheck {
            public static boolean isMesh(int linkType) { return linkType == 0; }
        }
    }

    /** Base of the lan extensions. */
    public static abstract class LanExtBase<T extends LanExtBase<T>> extends Record<T> {
        public UniId lanId = new UniId(0L, 0L);

        protected LanExtBase(DeviceRecordBase lan) {
            super(lan != null ? lan.networkId : null);
            if (lan != null) lanId = lan.lanId;
        }

        @Override String[] keyColumns() { return new String[]{"networkId", "lanId"}; }
    }

    /** Extension of a local lan: its access key. */
    public static class AlertRecord extends LanExtBase<AlertRecord> {
        public String key;

        public AlertRecord(DeviceRecordBase lan) { super(lan); }

        @Override String tableName() { return "net.lan.local"; }
    }

    /** Extension of a wan lan: its server address. */
    public static class AlertState extends LanExtBase<AlertState> {
        public String host;
        public int port = 0;

        public AlertState(DeviceRecordBase lan) { super(lan); }

        @Override String tableName() { return "net.lan.wan"; }
    }

    /** A route: the host device that reaches the lan, and its local address. */
    public static class HostInLan extends Record<HostInLan> {
        public UniId lanId = new UniId(0L, 0L);
        public UniId hostId = new UniId(0L, 0L);
        public CommAddr hostAddr;

        public HostInLan(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.routes"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "hostId", "lanId"}; }

        /** A route is alive when it was updated within the last 5 minutes. */
        public boolean isAlive() { return System.currentTimeMillis() - lastUpdateUtc < 300000L; }
    }

    //==============================================================================================
    // Scenes and tags
    //==============================================================================================

    /** A scene. */
    public static class BatchRecord extends Record<BatchRecord> {
        public static final int PRESET_0 = 0, PRESET_1 = 1, PRESET_2 = 2, PRESET_3 = 3, PRESET_4 = 4,
                PRESET_5 = 5, PRESET_6 = 6, PRESET_7 = 7, PRESET_16 = 16, PRESET_17 = 17, PRESET_18 = 18,
                PRESET_32 = 32, PRESET_33 = 33, PRESET_34 = 34;

        public UniId sceneId = new UniId(0L, 0L);
        public String name;
        public long custIcon = 0L;

        public BatchRecord(UniId networkId) { super(networkId); }

        public BatchRecord(UniId networkId, UniId sceneId, String name) {
            super(networkId);
            this.sceneId = sceneId;
            this.name = name;
        }

        @Override String tableName() { return "net.scenes"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "sceneId"}; }
    }

    /** One item of a scene: an action on a target, after a delay. */
    public static class ChannelRecord extends Record<ChannelRecord> {
        public UniId sceneId = new UniId(0L, 0L);
        public long itemId = 0L;
        public UniId targetId = new UniId(0L, 0L);
        public String act;
        public int delay = 0;

        public ChannelRecord(UniId networkId) { super(networkId); }

        public ChannelRecord(UniId networkId, UniId sceneId) {
            super(networkId);
            this.sceneId = sceneId;
        }

        @Override String tableName() { return "net.scene.items"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "sceneId", "itemId"}; }
    }

    /** A tag (room). */
    public static class ConditionRecord extends Record<ConditionRecord> {
        public UniId tagId = new UniId(0L, 0L);
        public String name;
        public long custIcon = 0L;

        public ConditionRecord(UniId networkId) { super(networkId); }

        public ConditionRecord(UniId networkId, UniId tagId, String name, long custIcon) {
            super(networkId);
            this.tagId = tagId;
            this.name = name;
            this.custIcon = custIcon;
        }

        @Override String tableName() { return "net.tags"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "tagId"}; }
    }

    /** A target (device or group) of a tag. targetType: 0 device, 1 group. */
    public static class TagItem extends Record<TagItem> {
        public UniId tagId = new UniId(0L, 0L);
        public UniId targetId = new UniId(0L, 0L);
        public int targetType = 0;

        public TagItem(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.tag.items"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "tagId", "targetId"}; }
    }

    /** A condition on a sensor value: type, the value before and the value after. */
    public static class TagCondition {
        public final int type;
        public final int from;
        public final int to;

        public TagCondition(int type, int from, int to) {
            this.type = type;
            this.from = from;
            this.to = to;
        }

        public boolean matches(int type, int from, int to) {
            return this.type == type && this.from == from && this.to == to;
        }
    }

    //==============================================================================================
    // Online timers and triggers
    //==============================================================================================

    /** A timer kept by the server (onlineTimers/createUtc). */
    public static class HistoryQuery extends Record<HistoryQuery> {
        public long createUtc = 0L;
        public String name;
        public String timer;
        public String actions;
        public boolean enabled = true;

        public HistoryQuery() { }

        public HistoryQuery(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.online.timers"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "createUtc"}; }
    }

    /** A trigger kept by the server (onlineTriggers/createUtc). */
    public static class ScheduleRecord extends Record<ScheduleRecord> {
        public long createUtc = 0L;
        public String name;
        public String trigger;
        public String actions;
        public boolean enabled = true;

        public ScheduleRecord() { }

        public ScheduleRecord(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.online.triggers"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "createUtc"}; }
    }

    //==============================================================================================
    // Members and keys
    //==============================================================================================

    public static class Members {
        /** A member of the network and the role it has. */
        public static class UserRecord extends Record<UserRecord> {
            public UniId userId = new UniId(0L, 0L);
            public String role = "network.user.role.guest";
            public long shareUntilUtc = 0L;
            public long quitUtc = 0L;

            public UserRecord(UniId networkId) { super(networkId); }

            @Override String tableName() { return "net.users"; }

            @Override String[] keyColumns() { return new String[]{"networkId", "userId"}; }

            /** A share is valid while its end time is unset (forever) or in the future. */
            public boolean isShareValid() {
                return shareUntilUtc <= 0 || shareUntilUtc > System.currentTimeMillis();
            }

            public boolean isQuitted() { return "network.user.role.quit".equals(role); }

            public long getQuitUtc() { return quitUtc; }
        }

        /** A permission of a member on one device, group or scene (authId). */
        public static class AuthPermission extends Record<AuthPermission> {
            public UniId userId = new UniId(0L, 0L);
            public UniId authId = new UniId(0L, 0L);
            public String permission;

            public AuthPermission(UniId networkId) { super(networkId); }

            @Override String tableName() { return "net.permissions"; }

            @Override String[] keyColumns() { return new String[]{"networkId", "userId", "authId", "permission"}; }
        }
    }

    /** Records of a network owner; BaseRecord.UserRecord is the member record. */
    public static class BaseRecord extends Members { }

    /**
     * A key of the network (GLK1: group link key, LLK1: lan link key, UAK1: user access key).
     * keyType names the length of the key in bits.
     */
    public static class KeyEntry extends Record<KeyEntry> {
        public String keyId;
        public String keyType = "key.aes128";
        public byte[] key = new byte[0];

        public KeyEntry(UniId networkId) { super(networkId); }

        public KeyEntry(UniId networkId, String keyId, int bits) {
            this(networkId, keyId, keyTypeName(bits), new byte[0]);
        }

        public KeyEntry(UniId networkId, String keyId, String keyType, byte[] key) {
            super(networkId);
            this.keyId = keyId;
            this.keyType = keyType;
            this.key = key;
        }

        @Override String tableName() { return "net.keys"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "keyId"}; }

        public static String keyTypeName(int bits) {
            return "key.aes" + (bits <= 0 ? 128 : bits);
        }

        public static int parseKeyType(String name) {
            try { return Integer.parseInt(name.substring(name.lastIndexOf("aes") + 3)); }
            catch (Throwable t) { return 128; }
        }

        public KeyEntry randomizeKey() {
            byte[] k = new byte[parseKeyType(keyType) / 8];
            new SecureRandom().nextBytes(k);
            key = k;
            return this;
        }

        public KeyEntry copyKey() {
            return new KeyEntry(networkId, keyId, keyType, key != null ? key.clone() : null);
        }

        /** A 1-byte crc of the key, used to tell keys apart without sending them. */
        public int createCrcKey() {
            int crc = 0;
            if (key != null) for (byte b : key) {
                crc ^= (b & 0xff);
                for (int i = 0; i < 8; i++) crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
            return crc;
        }

        private byte[] range(int from, int to) {
            byte[] r = new byte[to - from];
            if (key != null) System.arraycopy(key, from, r, 0, Math.max(0, Math.min(key.length, to) - from));
            return r;
        }

        public byte[] getKeyBytes16() { return range(0, 16); }

        public byte[] getKeyBytes16To32() { return range(16, 32); }

        public byte[] getKeyBytes24() { return range(0, 24); }

        public byte[] getKeyBytes24To48() { return range(24, 48); }

        public byte[] getKeyBytes32() { return range(0, 32); }

        public byte[] getKeyBytes32To64() { return range(32, 64); }
    }

    //==============================================================================================
    // Network list and sync queues
    //==============================================================================================

    /** One network the user can access, as listed by the server and kept locally. */
    public static class NetworkInfo2 extends Record<NetworkInfo2> {
        public UniId ownerId = new UniId(0L, 0L);
        public UniId userId = new UniId(0L, 0L);
        public UniId usingGroup = new UniId(0L, 0L);
        public String name;
        public String labels;
        public long createUtc = 0L;
        public long lastSyncUtc = 0L;
        public long lastCheckUtc = 0L;
        public long lastPullUtc = 0L;
        public long lastPushUtc = 0L;
        public boolean anonymousAccess = false;
        public int anonymousAction = 0;
        public String anonymousPsw;
        public String localAlias;
        public long localIcon = 0L;
        public int localOrder = 0;
        public int localState = 0;
        public String localSettings;

        public NetworkInfo2(UniId ownerId) {
            if (ownerId != null) {
                this.ownerId = ownerId;
                this.userId = ownerId;
                this.networkId = ownerId;
            }
        }

        @Override String tableName() { return "net.networks"; }

        @Override String[] keyColumns() { return new String[]{"ownerId", "networkId"}; }

        public void setNetworkId(UniId networkId) { this.networkId = networkId; }

        /** The owner and the user the network was listed for can access it. */
        public boolean hasAccess(UniId user) {
            return user != null && (user.equals(ownerId) || user.equals(userId));
        }
    }

    /** The local store of network infos, keyed by owner and network. */
    public static class OwnerNetworkKey extends PortableOrm.PortableTwoKey<UniId, UniId, NetworkInfo2> {
        public OwnerNetworkKey(NetworkInfo2 parent) {
            super("ownerId", "networkId", parent);
        }
    }

    /**
     * A change of a network as stored in the sync queues and exchanged with the server.
     */
    public static class NetworkSyncTrans extends Record<NetworkSyncTrans> {
        public long id = 0L;
        public UniId userId = new UniId(0L, 0L);
        public UniId ownerId = new UniId(0L, 0L);
        public String method;
        public String uri;
        public String value;
        public long ver = 1L;
        public long occurUtc = 0L;
        public long createUtc = 0L;

        private transient String table = "network.sync";

        public NetworkSyncTrans(UniId userId) {
            if (userId != null) this.userId = userId;
        }

        public NetworkSyncTrans(String table, UniId userId) {
            this(userId);
            this.table = table;
        }

        /** Read from a transaction of the server's list. */
        public NetworkSyncTrans(UniId userId, UniId ownerId, UniId networkId, JSONObject json) {
            this(userId);
            if (ownerId != null) this.ownerId = ownerId;
            if (networkId != null) this.networkId = networkId;
            id = json.optLong("ID", id);
            method = json.optString("method", null);
            uri = json.optString("uri", null);
            ver = json.optLong("ver", ver);
            occurUtc = json.optLong("occurUtc", occurUtc);
            createUtc = json.optLong("createUtc", System.currentTimeMillis());
            Object v = json.opt("value");
            value = v != null ? v.toString() : null;
        }

        @Override String tableName() { return table; }

        @Override String[] keyColumns() { return new String[]{"networkId", "id"}; }

        public Long getKey() { return id; }
    }

    /** A sync queue of the local user, keyed by network and transaction id. */
    public static class MethodSigKey extends PortableOrm.PortableTwoKey<UniId, Long, NetworkSyncTrans> {
        public MethodSigKey(NetworkSyncTrans parent) {
            super("networkId", "id", parent);
        }
    }

    //==============================================================================================
    // Messages
    //==============================================================================================

    /** A message of the network (device event, status, trigger) shown to the user. */
    public static class NetMessage {
        public UniId networkId;
        public UniId targetId;
        public int type = 0;
        public int status = 0;
        public long occurUtc = System.currentTimeMillis();
        public ArrayList<NetTag> tags = new ArrayList<>();

        public NetMessage() { }

        public void setTags(ArrayList<NetTag> tags) { this.tags = tags; }

        public static class NetTag {
            public final int key;
            public final long value;

            public NetTag(int key, long value) { this.key = key; this.value = value; }
        }

        public static class NetStatus {
            public static final int Arrived = 0;
            public static final int Read = 1;
        }

        public static class MessageTrigger {
            public UniId networkId;
            public UniId deviceId;
            public int sensorType;
            public int state;
            public long occurUtc;

            public static MessageTrigger parse(JSONObject json) {
                MessageTrigger t = new MessageTrigger();
                try {
                    String net = json.optString("networkId", null);
                    String dev = json.optString("deviceId", null);
                    t.networkId = net != null ? new UniId(net) : null;
                    t.deviceId = dev != null ? new UniId(dev) : null;
                } catch (Throwable e) { e.printStackTrace(); }
                t.sensorType = json.optInt("sensorType", 0);
                t.state = json.optInt("state", 0);
                t.occurUtc = json.optLong("occurUtc", System.currentTimeMillis());
                return t;
            }

            public static class SensorState2 {
                public static final int OFF = 0;
                public static final int ON = 1;
            }
        }
    }

    public static class TriggerMessages {
        public static class MessageTrigger extends NetMessage.MessageTrigger { }
    }

    /** A notification to a member of the network. */
    public static class Notification {
        public final UniId networkId;
        public final UniId toId;
        public final JSONObject message;

        public Notification(UniId networkId, UniId toId, JSONObject message) {
            this.networkId = networkId;
            this.toId = toId;
            this.message = message;
        }
    }

    /** A little-endian payload of bytes. */
    public static class BinaryPayload {
        public byte[] payload = new byte[0];

        public long readLong(int offset, long fallback) {
            if (payload == null || offset < 0 || offset + 8 > payload.length) return fallback;
            long v = 0;
            for (int i = 7; i >= 0; i--) v = (v << 8) | (payload[offset + i] & 0xff);
            return v;
        }
    }
}
