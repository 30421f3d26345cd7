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
                    // a null field is written too: the table gets all the record's columns when it is made
                    builder.addValue(get(f, model), f.getName());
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
                if (def instanceof UniId) def = new UniId(def.toString());   // the id is read in place: not into the one the clone shares with the model
                boolean text = def instanceof DeviceConfig || def instanceof ActionSpec || def instanceof TriggerCondition;
                if (def instanceof boolean[]) def = TriggerCondition.toMask((boolean[]) def);
                Object v = reader.read(f.getName(), text ? def.toString() : def);
                if (f.getType() == DeviceConfig.class) v = DeviceConfig.parse((String) v);
                else if (f.getType() == ActionSpec.class) v = ActionSpec.parse((String) v);
                else if (f.getType() == TriggerCondition.class) v = TriggerCondition.parse((String) v);
                else if (f.getType() == boolean[].class) v = TriggerCondition.fromMask(((Number) v).intValue());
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
            try {
                Object v = f.get(o);
                if (v instanceof boolean[]) return TriggerCondition.toMask((boolean[]) v);
                return v instanceof DeviceConfig || v instanceof ActionSpec || v instanceof TriggerCondition ? v.toString() : v;
            } catch (Throwable t) { return null; }
        }

        private static Object defaultFor(Class<?> c) {
            if (c == int.class || c == Integer.class) return 0;
            if (c == long.class || c == Long.class) return 0L;
            if (c == boolean.class || c == Boolean.class) return false;
            if (c == double.class || c == Double.class) return 0.0;
            if (c == String.class) return "";
            if (c == UniId.class) return new UniId(0L, 0L);
            if (c == CommAddr.class) return new CommAddr(0, 0);
            if (c == byte[].class) return new byte[0];
            if (c == DeviceConfig.class || c == ActionSpec.class || c == TriggerCondition.class) return "";
            if (c == boolean[].class) return 0;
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
                            || t == CommAddr.class || t == DeviceConfig.class || t == ActionSpec.class
                            || t == TriggerCondition.class || t == boolean[].class) {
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

        /** A copy of the record (fields copied one level deep). */
        @Override
        @SuppressWarnings("unchecked")
        public T clone() {
            try {
                return (T) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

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
        public DeviceConfig prop = new DeviceConfig();

        protected Device() { }

        public int getType() { return type; }

        /** The device id as one long (the shrunk id), as list adapters use it for item ids. */
        public long getLongId() { return devId.toShrunk().toLong(); }

        /** A property of the device; def when it is not set (or of another type). */
        @SuppressWarnings("unchecked")
        public <V> V getProp(String key, V def) {
            Object v = prop != null ? prop.get(key) : null;
            if (v == null) return def;
            if (def instanceof Integer && v instanceof Number) return (V) Integer.valueOf(((Number) v).intValue());
            try { return (V) v; } catch (ClassCastException e) { return def; }
        }

        /** Merges extra properties into the device's properties. */
        public void loadProps(Map<String, Object> props) {
            if (prop == null) prop = new DeviceConfig();
            prop.putAll(props);
        }

        /** Takes the device description of a cache record ("k=v, k=v", as SysConfig writes it) as the device's properties. */
        public void applyCacheRecord(CacheRecord cache) {
            if (cache == null || cache.deviceDesc == null) return;
            Map<String, Object> props = new java.util.LinkedHashMap<>();
            for (String pair : cache.deviceDesc.split(", ")) {
                int eq = pair.indexOf('=');
                if (eq > 0) props.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            loadProps(props);
        }

        protected Device(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.devices"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }
    }

    /**
     * One device of the network. role selects the extension record: 0 history, 2 cache,
     * 3 history of a sensor. Bits of flags: 1 routed, 2 release (no test) firmware (UniId.UniIdInfo.isRelease).
     */
    public static class DeviceInfo extends Device<DeviceInfo> {
        public int flags = 0;
        public int unitIndex = -1;
        public int attachIndex = -1;
        public UniId pid;
        public int value = 0;

        private transient ConfigBase owner;
        private transient BinaryPayload status = new BinaryPayload();

        public DeviceInfo() { }

        public DeviceInfo(UniId networkId) { super(networkId); }

        public ConfigBase getOwner() { return owner; }

        public void setOwner(ConfigBase owner) { this.owner = owner; }

        /** The last status readings (TLV entries) the device reported. */
        public BinaryPayload getTimer() { return status; }

        public void setType(int type) { this.type = type; }

        public UniId getKey() { return devId; }

        public int getKind() { return type; }

        public UniId getPid() { return pid; }

        public int getValue() { return value; }

        public int getUnitIndex() { return unitIndex; }

        public boolean hasUnitIndex() { return unitIndex >= 0; }

        public boolean hasAttachIndex() { return attachIndex >= 0; }

        /** The device type of the record. */
        public int isScheduled() { return type; }

        public boolean isRouted() { return (flags & 1) != 0; }

        public boolean isFlagTwoSet() { return (flags & 2) != 0; }

        /**
         * A virtual device: one under another (a remote under its blaster, a unit of a strip), with no radio or firmware of
         * its own, so no join report follows its add and it is asked no status of its own.
         */
        public boolean countAll() { return pid != null; }
    }

    /**
     * The extra properties of a device (camera, remote, sensor settings...): named values kept as
     * one JSON object, the device's "prop" column.
     */
    public static class DeviceConfig {
        final Map<String, Object> values = new java.util.LinkedHashMap<>();

        public DeviceConfig() { }

        /** Properties read from a JSON object text; an empty or bad text gives no properties. */
        public DeviceConfig(String json) {
            if (json == null || json.isEmpty()) return;
            try {
                JSONObject o = new JSONObject(json);
                for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    values.put(k, o.get(k));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public static DeviceConfig parse(String json) { return new DeviceConfig(json); }

        public void putAll(Map<String, Object> props) {
            if (props != null) values.putAll(props);
        }

        public Object get(String key) { return values.get(key); }

        /** Takes the numeric TLV readings of a device as properties named by their tag. */
        public DeviceConfig fromTlvs(com.ws.up.base.protocol.ProtocolFields.ValueMap tlvs) {
            if (tlvs == null) return this;
            for (Map.Entry<Integer, com.ws.up.base.protocol.ProtocolMessages.TlvBase> e : tlvs.entries.entrySet()) {
                if (e.getValue() instanceof com.ws.up.base.protocol.ProtocolMessages.LongTlv)
                    values.put(String.valueOf(e.getKey()), ((com.ws.up.base.protocol.ProtocolMessages.LongTlv) e.getValue()).value);
            }
            return this;
        }

        public void setIpcConfig(IpcEzConfig config) {
            if (config == null) return;
            values.put("serialNo", config.serialNo);
            values.put("verifiCode", config.verifiCode);
        }

        /** The camera settings, or fallback when the device has no serial number. */
        public IpcEzConfig getIpcConfig(IpcEzConfig fallback) {
            Object serial = values.get("serialNo");
            if (serial == null) return fallback;
            IpcEzConfig c = new IpcEzConfig();
            c.serialNo = serial.toString();
            Object code = values.get("verifiCode");
            c.verifiCode = code != null ? code.toString() : null;
            return c;
        }

        public Map<String, Object> toMap() { return new HashMap<>(values); }

        @Override
        public String toString() { return new JSONObject(values).toString(); }

        /** The power (W) the user set for the device; fallback when none is set. */
        public double getPower(double fallback) {
            Object v = values.get("power");
            return v instanceof Number ? ((Number) v).doubleValue() : fallback;
        }

        public void setPower(double power) { values.put("power", power); }

        /** The setting of one socket slot of a power strip; icon = index into the app's icon list. */
        public static class SlotConfig {
            public long icon;
        }

        /** The setting of slot index ("slot" + index, an object with "icon"); fallback when none is stored. */
        public SlotConfig getSlotState(int index, SlotConfig fallback) {
            Object o = values.get("slot" + index);
            JSONObject j = o instanceof JSONObject ? (JSONObject) o : o instanceof Map ? new JSONObject((Map<?, ?>) o) : null;
            if (j == null) return fallback;
            SlotConfig c = new SlotConfig();
            c.icon = j.optLong("icon", 0);
            return c;
        }

        /** The sensor settings ("trigSensor": the six bytes of TrigSensorConfig), or fallback when the device has none. */
        public TrigSensorConfig get(TrigSensorConfig fallback) {
            Object o = values.get("trigSensor");
            JSONObject j = o instanceof JSONObject ? (JSONObject) o : o instanceof Map ? new JSONObject((Map<?, ?>) o) : null;
            if (j == null) return fallback;
            TrigSensorConfig c = new TrigSensorConfig();
            c.type = (byte) j.optInt("type", 0);
            c.oCmd = (byte) j.optInt("oCmd", 0);
            c.oPara = (byte) j.optInt("oPara", 0);
            c.cCmd = (byte) j.optInt("cCmd", 0);
            c.cPara = (byte) j.optInt("cPara", 0);
            c.delay = (byte) j.optInt("delay", 0);
            return c;
        }

        public void put(TrigSensorConfig c) {
            Map<String, Object> m = new java.util.LinkedHashMap<>();
            m.put("type", c.type);
            m.put("oCmd", c.oCmd);
            m.put("oPara", c.oPara);
            m.put("cCmd", c.cCmd);
            m.put("cPara", c.cPara);
            m.put("delay", c.delay);
            values.put("trigSensor", new JSONObject(m));
        }

        /** The learned keys of a custom (virtual) remote, by key name ("irKeys"). */
        public Map<String, IrKeyConfig> getIrKeyMap() {
            Map<String, IrKeyConfig> r = new HashMap<>();
            Object o = values.get("irKeys");
            JSONObject keys = o instanceof JSONObject ? (JSONObject) o : null;
            if (keys == null && o instanceof Map) keys = new JSONObject((Map<?, ?>) o);
            if (keys == null) return r;
            for (java.util.Iterator<String> it = keys.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONObject e = keys.optJSONObject(k);
                if (e == null) continue;
                IrKeyConfig c = new IrKeyConfig();
                c.key = k;
                c.name = e.optString("name", "");
                c.position = e.optInt("position", -1);
                r.put(k, c);
            }
            return r;
        }

        public void setIrKeyMap(Map<String, IrKeyConfig> keys) {
            JSONObject o = new JSONObject();
            try {
                if (keys != null) for (IrKeyConfig c : keys.values())
                    o.put(c.key, new JSONObject().put("name", c.name).put("position", c.position));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            values.put("irKeys", o);
        }

        /** How many IR keys the remote's device supports ("irKeyCount"); -1 when not known here. */
        public int getIrKeyCount() {
            Object v = values.get("irKeyCount");
            return v instanceof Number ? ((Number) v).intValue() : -1;
        }

        public void setIrKeyCount(int count) { values.put("irKeyCount", count); }

        /** The stored air conditioner arguments (7 bytes: temperature, volume, direction, sweep, on/off, order, mode); fallback when none. */
        public byte[] getAcArgs(byte[] fallback) {
            Object v = values.get("acArgs");
            if (v == null) return fallback;
            try {
                return android.util.Base64.decode(v.toString(), android.util.Base64.NO_WRAP);
            } catch (Throwable t) {
                return fallback;
            }
        }

        public void setAcArgs(byte[] args) {
            values.put("acArgs", args != null ? android.util.Base64.encodeToString(args, android.util.Base64.NO_WRAP) : null);
        }

        /** The remote code set of the device ("remote"); fallback when none is stored. */
        public RemoteConfig getRemoteConfig(RemoteConfig fallback) {
            return readRemote("remote", null, fallback);
        }

        public void setRemoteConfig(RemoteConfig config) { writeRemote("remote", config); }

        /** The code set of the appliance behind the remote (a tv box behind a tv, "rmPayload"); fallback when none. */
        public RemoteConfig getRmPayloadConf(RemoteConfig fallback) {
            return readRemote("rmPayload", null, fallback);
        }

        public void setRmPayloadConf(RemoteConfig config) { writeRemote("rmPayload", config); }

        /** Fills template from the stored remote config and hands it back; null when none is stored. */
        public <T extends RemoteConfig> T matchRemoteConfig(T template) {
            if (template == null || !(values.get("remote") instanceof JSONObject || values.get("remote") instanceof Map)) return null;
            readRemote("remote", template, null);
            return template;
        }

        private RemoteConfig readRemote(String key, RemoteConfig target, RemoteConfig fallback) {
            Object o = values.get(key);
            JSONObject j = o instanceof JSONObject ? (JSONObject) o : o instanceof Map ? new JSONObject((Map<?, ?>) o) : null;
            if (j == null) return fallback;
            RemoteConfig c = target != null ? target : new RemoteConfig();
            c.type = j.optInt("type", c.type);
            c.index = j.optInt("index", c.index);
            c.ver = j.optInt("ver", c.ver);
            c.brand = j.has("brand") ? j.optString("brand") : c.brand;
            c.model = j.has("model") ? j.optString("model") : c.model;
            c.manu = j.has("manu") ? j.optString("manu") : c.manu;
            if (j.has("code")) c.code = android.util.Base64.decode(j.optString("code"), android.util.Base64.NO_WRAP);
            return c;
        }

        private void writeRemote(String key, RemoteConfig c) {
            if (c == null) { values.remove(key); return; }
            JSONObject j = new JSONObject();
            try {
                j.put("type", c.type).put("index", c.index).put("ver", c.ver)
                        .putOpt("brand", c.brand).putOpt("model", c.model).putOpt("manu", c.manu);
                if (c.code != null) j.put("code", android.util.Base64.encodeToString(c.code, android.util.Base64.NO_WRAP));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            values.put(key, j);
        }

        public static class IpcEzConfig {
            public String serialNo;
            public String verifiCode;

            public IpcEzConfig() { }

            public IpcEzConfig(String serialNo, String verifiCode) {
                this.serialNo = serialNo;
                this.verifiCode = verifiCode;
            }
        }

        /** A remote code set: appliance type (DeviceCatalog.RemoteType), code index, and where it came from. */
        public static class RemoteConfig {
            public int type = 0;
            public int index = -1;
            public int ver = 0;
            public String brand;
            public String model;
            public String manu;
            public byte[] code;

            /** A code set picked by its index only. */
            public static class IndexConfig extends RemoteConfig { }
        }

        /** One learned key of a custom remote: its name and the device's IR slot. */
        public static class IrKeyConfig {
            public String key = "";
            public String name = "";
            public int position = -1;
        }

        /**
         * A door/motion sensor's own light action: type (the day option: 0 yes, -128 no), the command and its
         * parameter byte on open (trigger) and on close (after trigger), and the delay.
         */
        public static class TrigSensorConfig {
            public byte type, oCmd, oPara, cCmd, cPara, delay;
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
        public long currentBuild;
        public String deviceDesc;

        public CacheRecord(DeviceInfo owner) { super(owner); }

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

        /** The group's id as one long (list adapters' item id). */
        public long getKey() { return getLongId(); }

        public long getLongId() { return groupId.toShrunk().toLong(); }

        @Override String tableName() { return "net.groups"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "groupId"}; }

        /** The same group, whichever copy of its record (a sync puts in new ones): the timer page finds a group it lists by it. */
        @Override public boolean equals(Object o) { return o instanceof GroupItem && java.util.Objects.equals(groupId, ((GroupItem) o).groupId); }

        @Override public int hashCode() { return java.util.Objects.hashCode(groupId); }
    }

    /** A named group configuration (shortId names the group on the mesh). */

    /** Timer configuration of a device: how many timers it supports. */
    public static class RuleRecord extends Record<RuleRecord> {
        public UniId devId = new UniId(0L, 0L);
        public int supportedCount = -1;
        public int timers = 0;

        public RuleRecord(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.timer.configs"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId"}; }

        /** A timer of the device in slot 0 (the one the green pages show and edit), with an empty action. */
        public SingleTimer getTimer() {
            SingleTimer t = new SingleTimer(networkId);
            t.devId = devId;
            t.timerId = 0;
            t.setExtension(new RuleActionRecord(t));
            return t;
        }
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
        /** What the timer does to the target when it fires (the green countdown: on or off). */
        public ActionSpec trigger;

        public RuleActionRecord(SingleTimer owner) { super(owner); }

        /** Sets the device the rule acts on. */
        public void bindDevice(DeviceInfo device) {
            if (device != null) target = device.devId;
        }

        @Override String tableName() { return "net.timer.actions"; }

        /** The query item of the rule's action: mode 1 carries the value to run (on), mode 0 none (off). */
        public com.ws.up.base.protocol.ProtocolMessages.MessageBase.SceneQuery.SceneQueryItem buildQuery(boolean on, Object sender) {
            com.ws.up.base.protocol.ProtocolMessages.MessageBase.SceneQuery.SceneQueryItem q =
                    new com.ws.up.base.protocol.ProtocolMessages.MessageBase.SceneQuery.SceneQueryItem();
            q.cmdId = action;
            q.mode = on ? (byte) 1 : (byte) 0;
            q.value = on ? value : 0;
            return q;
        }

        /** The scene parameter of the rule's action; type 0 (off) sends no timer. */
        public com.ws.up.base.protocol.ProtocolMessages.MessageBase.SceneSetup.SceneParam buildStatus(boolean on, Object sender) {
            com.ws.up.base.protocol.ProtocolMessages.MessageBase.SceneSetup.SceneParam p =
                    new com.ws.up.base.protocol.ProtocolMessages.MessageBase.SceneSetup.SceneParam();
            p.cmdId = action;
            p.type = on ? (byte) 1 : (byte) 0;
            return p;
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
        /** When a countdown timer fires (UTC ms), and its length (ms); set by setCacheTimeout. */
        public long invokeUtc = 0;
        public long countdownMs = 0;

        private transient TimerExtension extension;

        public SingleTimer(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.timers"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "devId", "timerId"}; }

        public TimerExtension getExtension() { return extension; }

        public void setExtension(TimerExtension extension) { this.extension = extension; }

        public SingleTimer getTimer() { return this; }

        /** Makes this a countdown of the given length from now. */
        public void setCacheTimeout(long ms) {
            countdownMs = ms;
            invokeUtc = System.currentTimeMillis() + ms;
        }

        /** The countdown's length (ms). */
        public long listAll() { return countdownMs; }
    }

    /**
     * The device types of the network: a 16-bit value (a device's "value"), whose high byte is its
     * family: 0x01 lights, 0x02 switches and sockets, 0x03 sensors, 0x04 remotes and key panels,
     * 0x05 appliances controlled by remote, 0x06 other appliances, 0x07 bridges and hubs,
     * 0x08 home access, 0x0C cameras, 0x78 phones and pads.
     */
    public static class DeviceCatalog {
        static int familyOf(int type) { return (type >> 8) & 0xFF; }

        public static class LightTypes {
            public static final int baseLightCode = 0x0100;
            /** The plain light types run from lightRgbcw up to lightW (a group's type is clamped to this range). */
            public static final int lightRgbcw = 0x0101, lightRgbw = 0x0102, lightRgb = 0x0103, lightCw = 0x0104,
                    lightW = 0x0105, dimmer = 0x0106;
            public static final int LIGHT_RGBCW = lightRgbcw;
            public static final int defaultType = lightRgbcw;
            /** Lights with a built-in motion sensor. */
            static final int sensorLightFirst = 0x0110, sensorLightLast = 0x011F;
            /**
             * Light categories of a group (the kinds of lights it holds), given as the light type
             * that has just those channels.
             */
            public static final int COLOR = lightRgbcw, COMPLEX = lightRgbw, COLOR_ONLY = lightRgb, WHITE_ONLY = lightCw,
                    SWITCH_ONLY = lightW;

            public static boolean isLight(int type) { return familyOf(type) == 0x01; }

            public static boolean isSensorLight(int type) { return type >= sensorLightFirst && type <= sensorLightLast; }

            /** Red, green and blue channels. */
            public static boolean isRgbFamily(int type) {
                return type == lightRgb || type == lightRgbw || type == lightRgbcw;
            }

            /** A white (brightness) channel. */
            public static boolean hasWhiteChannel(int type) {
                return type == lightW || type == lightCw || type == lightRgbw || type == lightRgbcw || type == dimmer
                        || isSensorLight(type);
            }

            /** A cool-warm (colour temperature) channel. */
            public static boolean hasColdChannel(int type) {
                return type == lightCw || type == lightRgbcw;
            }

            public static boolean supportsColor(int type) { return isRgbFamily(type); }

            public static boolean supportsWhite(int type) { return hasWhiteChannel(type); }

            /** Only switched on and off. */
            public static boolean supportsSwitch(int type) { return SwitchTypes.isSwitch(type); }
        }

        /** Switches and sockets; the low 4 bits of a multi-channel type give its channel count. */
        public static class SwitchTypes {
            public static final int CHAIN = 0x0201, OUTLET = 0x0211, socket = 0x0212, HEATER = 0x0221, BUTT = 0x0231,
                    relay = 0x0241;
            static final int panelFirst = 0x0251, panelLast = 0x025F, sensorSwitch = 0x0261;

            public static boolean isSwitch(int type) { return familyOf(type) == 0x02; }

            public static boolean isRelay(int type) { return (type & 0xFFF0) == 0x0240; }

            /** Wall panels with switch keys. */
            public static boolean isPanel(int type) { return type >= panelFirst && type <= panelLast; }

            public static boolean isSensorSwitch(int type) { return type == sensorSwitch; }

            /** Switched on and off like a switch: switches and plain relays or dimmers. */
            public static boolean isSwitchCompat(int type) {
                return isSwitch(type) || type == MiscTypes.BASIC || type == MiscTypes.DIMMER;
            }

            public static int channelOf(int type) { return Math.max(1, type & 0x0F); }

            public static int getChannelCount(int type) { return channelOf(type); }
        }

        public static class SensorTypes2 {
            public static final int doorSensor = 0x0301, motionDetector = 0x0302, smogDetector = 0x0303,
                    naturalGasDetector = 0x0304, coalGasDetector = 0x0305, floodDetector = 0x0306,
                    airQualityDetector = 0x0307, temperature = 0x0308, humidity = 0x0309, illuminance = 0x030A,
                    THERMOSTAT = 0x030B, SIREN = 0x030C;
            public static final int doorContact = doorSensor, motion = motionDetector, smoke = smogDetector,
                    SMOKE_DETECTOR = smogDetector, gas = naturalGasDetector, GAS_DETECTOR = naturalGasDetector,
                    water = floodDetector, WATER_DETECTOR = floodDetector, AIR_MONITOR = airQualityDetector,
                    lightSensor = illuminance;

            public static boolean isSensor(int type) { return familyOf(type) == 0x03; }
        }

        /**
         * Remote controls (the low 4 bits of a key panel give its key count). The IR blaster lies outside isRemote and
         * the panels: its row opens the list of its remotes (DeviceStyleRegistry, SmartDeviceType.irRemote).
         */
        public static class RemoteTypes {
            public static final int IR_BLASTER = 0x0410, lightModulator = 0x0402;
            static final int panelFirst = 0x0411, panelLast = 0x041F;

            public static boolean isRemote(int type) { return type >= 0x0400 && type <= 0x040F; }

            public static boolean isPanel(int type) { return type >= panelFirst && type <= panelLast; }

            public static boolean isRemoteFamily(int type) { return familyOf(type) == 0x04; }

            public static boolean isRemoteOrPanel(int type) {
                return isRemote(type) || isPanel(type) || SwitchTypes.isPanel(type);
            }

            public static int channelOf(int type) { return Math.max(1, type & 0x0F); }
        }

        /** Appliances controlled through a remote, scene panels, tools, gateways and phones. */
        public static class SmartDeviceType {
            public static final int tv = 0x0501, tvBox = 0x0502, iptv = 0x0503, airConditioner = 0x0504, fan = 0x0505,
                    projector = 0x0506, customRemote = 0x0507, universalRemote = 0x0508,
                    vRemoteType0 = 0x0540, vRemoteType2 = 0x0542, vRemoteType3 = 0x0543,
                    scenePanel1 = 0x0551, scenePanel2 = 0x0552, authTool1 = 0x0561, authTool2 = 0x0562,
                    gateway = 0x0701, defaultType = 0x7800, smartPad = 0x7801;
            /** The remote-controlled appliance kinds of the IR key tables (RemoteKeyMaps). */
            public static final int IR_TV = tv, IR_AC = airConditioner, IR_CAMERA = 0x0509, IR_PROJECTOR = projector,
                    IR_TV_BOX = tvBox, IR_WATER_HEATER = 0x050A, IR_IPTV = iptv, IR_OTHER = customRemote;
            public static final int setTopBox = tvBox, irRemote = RemoteTypes.IR_BLASTER;

            /** Appliances that exist only as a remote's target. */
            public static boolean isVirtualRemote(int type) {
                return (type >= tv && type <= universalRemote) || (type & 0xFFF0) == 0x0540;
            }
        }

        /** Appliances that a socket powers (the icon/type a socket slot is given, SimPlugsFragment). */
        public static class ClimateDevices {
            public static final int airCondition = SmartDeviceType.airConditioner, efan = SmartDeviceType.fan,
                    exhaustFan = 0x0631, warmer = 0x0632, humidifier = 0x0633;
        }

        public static class MiscDevices {
            public static final int coffeeMachine = 0x0641, electricKettle = 0x0642, oven = 0x0643, riceCooker = 0x0644,
                    drinkingFountain = 0x0645;
        }

        public static class LightDevices {
            public static final int lightW = LightTypes.lightW;
        }

        public static class HomeAppliances {
            public static final int tv = SmartDeviceType.tv, waterHeater = SmartDeviceType.IR_WATER_HEATER,
                    projector = SmartDeviceType.projector;
        }

        public static class AudioDevices {
            public static final int speaker = 0x0651;
        }

        /** The fan light lies in the home access range, whose devices get the control page (DeviceStyleRegistry). */
        public static class AirDevices {
            public static final int AIR_CONDITIONER = SmartDeviceType.airConditioner, fanLight = 0x0830, purifier = 0x0602;
        }

        public static class ApplianceTypes {
            public static final int sweeper = 0x0611, airConditioner = SmartDeviceType.airConditioner, tv = SmartDeviceType.tv;
        }

        public static class BaseTypes {
            public static final int TV = SmartDeviceType.tv, FAN = SmartDeviceType.fan, PROJECTOR = SmartDeviceType.projector,
                    PURIFIER = AirDevices.purifier, DEHUMIDIFIER = 0x0603, HUMIDIFIER = 0x0604, ROOM_HEATER = 0x0605,
                    SPEAKER = 0x0606, WATER_HEATER = 0x0607, CURTAIN = 0x0821, BRIDGE = 0x0700;
        }

        public static class CurtainType {
            public static final int CURTAIN = BaseTypes.CURTAIN;
        }

        public static class HomeAccessType {
            public static final int rangeStart = 0x0800, accessPanel1 = 0x0801, accessPanel2 = 0x0802,
                    accessPanel3 = 0x0803, doorbell = 0x0804, doorLock = 0x0805, gate = 0x0806, alarmPanel = 0x0810,
                    rangeEnd = 0x08FF;
        }

        public static class SecurityType {
            public static final int alarmPanel = HomeAccessType.alarmPanel;
        }

        public static class CurtainTypes {
            public static final int curtain = BaseTypes.CURTAIN;
        }

        /** Curtains and their controllers lie in the home access range, as the doorbell, which gets them the control page. */
        public static class HomeTypes {
            public static final int curtain = BaseTypes.CURTAIN, curtainControllerFirst = 0x0822,
                    curtainControllerLast = 0x082F, doorbell = HomeAccessType.doorbell;
        }

        public static class MiscTypes {
            public static final int BASIC = 0x0900, DIMMER = LightTypes.dimmer, RELAY = SwitchTypes.relay, HUB = 0x0702;
        }

        public static class ControlTypes {
            public static final int SCENE_PANEL = SmartDeviceType.scenePanel1;
        }

        public static class ControllerTypes {
            public static final int airConditioner = SmartDeviceType.airConditioner;
        }

        /** Remote targets by what they control. */
        public static class RemoteType {
            public static final int TV = SmartDeviceType.tv, TV_BOX = SmartDeviceType.tvBox, IPTV = SmartDeviceType.iptv;
            /** The remote made first for a tv box / iptv set, before its own code set is picked (the universal remote). */
            public static final int SIMULATION = SmartDeviceType.universalRemote;
        }

        /** Kinds of remote keys sets. */
        public static class Type {
            public static final int CUSTOM = SmartDeviceType.customRemote;
        }

        public static class DeviceKind {
            public static final int IGNORED = 0, DISPLAY_ONLY = 0x0B00, WEBCAM = NetworkModels.DeviceKind.Category.IPC,
                    webcam1 = WEBCAM, webcam2 = WEBCAM + 2, camera = WEBCAM, hub = MiscTypes.HUB;
        }

        /** Kinds of link of a device. */
        public static class DeviceType {
            public static final int WIFI = 0x0D01, AUTH_TOOL = SmartDeviceType.authTool1;
        }

        public static class Gateway {
            public static final int baseId = SmartDeviceType.gateway;
        }

        /** Devices that are never put in groups. */
        public static class UngroupableType {
            public static final int baseId = 0x0E00;
        }

        public static class GeneralTypes {
            public static final int baseType = 0x0F00, extendedType = 0x0F01;
        }

        public static class MixedTypes {
            public static final int firstKind = 0x0F10, secondKind = 0x0F11, thirdKind = 0x0F12;
        }

        /** Kinds of network nodes: an IR blaster (it takes learn orders, BaseDevice.sendKeyStroke) and bridges to other links. */
        public static class Kind {
            public static final int LOCAL = RemoteTypes.IR_BLASTER, BRIDGE = BaseTypes.BRIDGE;
        }

        /** Kinds of entries in device lists. */
        public static class Kinds {
            public static final int SINGLE = 0, MERGED = 1;
        }

        private static final Map<Integer, String> NAMES = new HashMap<>();

        static {
            Object[][] names = {
                    {LightTypes.lightW, "White light"}, {LightTypes.lightCw, "Cool-warm light"},
                    {LightTypes.lightRgb, "RGB light"}, {LightTypes.lightRgbw, "RGBW light"},
                    {LightTypes.lightRgbcw, "RGBCW light"}, {LightTypes.dimmer, "Dimmer"},
                    {SwitchTypes.CHAIN, "Switch"}, {SwitchTypes.OUTLET, "Outlet"}, {SwitchTypes.socket, "Socket"},
                    {SwitchTypes.HEATER, "Heater switch"}, {SwitchTypes.BUTT, "Button"}, {SwitchTypes.relay, "Relay"},
                    {SensorTypes2.doorSensor, "Door sensor"}, {SensorTypes2.motionDetector, "Motion detector"},
                    {SensorTypes2.smogDetector, "Smoke detector"}, {SensorTypes2.naturalGasDetector, "Natural gas detector"},
                    {SensorTypes2.coalGasDetector, "Coal gas detector"}, {SensorTypes2.floodDetector, "Flood detector"},
                    {SensorTypes2.airQualityDetector, "Air quality detector"}, {SensorTypes2.temperature, "Temperature sensor"},
                    {SensorTypes2.humidity, "Humidity sensor"}, {SensorTypes2.illuminance, "Light sensor"},
                    {SensorTypes2.THERMOSTAT, "Thermostat"}, {SensorTypes2.SIREN, "Siren"},
                    {RemoteTypes.IR_BLASTER, "IR blaster"}, {RemoteTypes.lightModulator, "Light modulator"},
                    {SmartDeviceType.tv, "TV"}, {SmartDeviceType.tvBox, "TV box"}, {SmartDeviceType.iptv, "IPTV"},
                    {SmartDeviceType.airConditioner, "Air conditioner"}, {SmartDeviceType.fan, "Fan"},
                    {SmartDeviceType.projector, "Projector"}, {SmartDeviceType.customRemote, "Custom remote"},
                    {SmartDeviceType.universalRemote, "Universal remote"}, {SmartDeviceType.scenePanel1, "Scene panel"},
                    {SmartDeviceType.scenePanel2, "Scene panel"}, {SmartDeviceType.authTool1, "Auth tool"},
                    {SmartDeviceType.authTool2, "Auth tool"}, {SmartDeviceType.gateway, "Gateway"},
                    {SmartDeviceType.defaultType, "Phone"}, {SmartDeviceType.smartPad, "Pad"},
                    {AirDevices.fanLight, "Fan light"}, {AirDevices.purifier, "Purifier"},
                    {BaseTypes.DEHUMIDIFIER, "Dehumidifier"}, {BaseTypes.HUMIDIFIER, "Humidifier"},
                    {BaseTypes.ROOM_HEATER, "Room heater"}, {BaseTypes.SPEAKER, "Speaker"},
                    {BaseTypes.WATER_HEATER, "Water heater"}, {BaseTypes.CURTAIN, "Curtain"}, {BaseTypes.BRIDGE, "Bridge"},
                    {ApplianceTypes.sweeper, "Sweeper"}, {HomeAccessType.doorbell, "Doorbell"},
                    {HomeAccessType.doorLock, "Door lock"}, {HomeAccessType.gate, "Gate"},
                    {HomeAccessType.alarmPanel, "Alarm panel"}, {MiscTypes.BASIC, "Device"}, {MiscTypes.HUB, "Hub"},
                    {DeviceKind.WEBCAM, "Camera"}, {DeviceType.WIFI, "Wi-Fi device"},
            };
            for (Object[] n : names) NAMES.put((Integer) n[0], (String) n[1]);
        }

        /** The display name of a type, or its hex value when the type is not known. */
        public static String getTypeName(int type) {
            String n = NAMES.get(type);
            return n != null ? n : String.format("0x%04X", type);
        }

        /** The raw type of what actions go to: a device's value; groups and tags take every kind. */
        static int valueOf(com.ws.up.frame.devices.sender.ActionSender sender) {
            if (sender instanceof com.ws.up.frame.devices.BaseDevice) {
                DeviceInfo info = ((com.ws.up.frame.devices.BaseDevice) sender).getInfo();
                return info != null ? info.getValue() : -1;
            }
            return -1;
        }

        /** Whether actions can be sent to the target: sensors and remotes take none. */
        public static boolean accepts(com.ws.up.frame.devices.sender.ActionSender sender) {
            int v = valueOf(sender);
            return v < 0 || !(SensorTypes2.isSensor(v) || RemoteTypes.isRemoteOrPanel(v));
        }

        /** Whether a scene item may act on the target. */
        public static boolean isSceneCapable(com.ws.up.frame.devices.sender.ActionSender sender) {
            return accepts(sender);
        }
    }

    /** Kinds of devices, by the device's value. */
    public static class DeviceKind {
        public static class Category {
            /** The device type (value) of a network camera (added through its cloud account, not joined by protocol). */
            public static final int IPC = 0x0C00;
        }

        /** A device type fits in the 16-bit type field of the protocol. */
        public static boolean isValid(int devType) { return devType > 0 && devType <= 0xFFFF; }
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
     * A lan (mesh, wifi or wan gateway) of the network. lanType: 1 mesh (the phone's Bluetooth), 2 to 5 gateway and wan.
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

        /** A new wan lan config (lanType 2) with its wan extension. */
        public static DeviceRecordBase createGlobal() {
            DeviceRecordBase lan = new DeviceRecordBase((UniId) null);
            lan.lanType = 2;
            lan.setExtend(new AlertState(lan));
            return lan;
        }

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

        @Override
        void attachTo(Object owner) {
            if (owner instanceof DeviceRecordBase) {
                networkId = ((DeviceRecordBase) owner).networkId;
                lanId = ((DeviceRecordBase) owner).lanId;
            }
        }

        public FieldOrm<T> extensionOrm() { return getOrm(); }

        @Override String[] keyColumns() { return new String[]{"networkId", "lanId"}; }
    }

    /** Extension of a local lan: its access key. */
    public static class AlertRecord extends LanExtBase<AlertRecord> {
        public byte[] key;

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
        /** Ids of the preset (built-in) scenes: a fixed high part and the preset number. */
        public static final UniId PRESET_0 = preset(0), PRESET_1 = preset(1), PRESET_2 = preset(2),
                PRESET_3 = preset(3), PRESET_4 = preset(4), PRESET_5 = preset(5), PRESET_6 = preset(6),
                PRESET_7 = preset(7), PRESET_16 = preset(16), PRESET_17 = preset(17), PRESET_18 = preset(18),
                PRESET_32 = preset(32), PRESET_33 = preset(33), PRESET_34 = preset(34);

        private static UniId preset(int n) { return new UniId(0x5CE0E000L, n); }

        public UniId sceneId = new UniId(0L, 0L);
        public String name;
        public long custIcon = 0L;

        public BatchRecord(UniId networkId) { super(networkId); }

        public long getLongId() { return sceneId.toShrunk().toLong(); }

        /** A new item of this scene: act on target after delay (ms); its id is the creation time. */
        public ChannelRecord createItem(UniId targetId, ActionSpec act, long delay) {
            ChannelRecord item = new ChannelRecord(networkId, sceneId);
            item.itemId = System.currentTimeMillis();
            item.targetId = targetId;
            item.act = act;
            item.delay = (int) delay;
            return item;
        }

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
        public ActionSpec act;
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
    /**
     * What a scene item or timer does to its target, kept as one JSON column ({"type": ...}).
     */
    public static abstract class ActionSpec {
        public abstract String type();

        /** The action to send to the target. */
        public abstract com.ws.up.frame.actions.ActContext.BaseContext toContext();

        protected void write(JSONObject json) throws org.json.JSONException { }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", type());
                write(json);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /** The action of a JSON text; null for an empty text or an unknown type. */
        public static ActionSpec parse(String text) {
            if (text == null || text.isEmpty()) return null;
            try {
                JSONObject json = new JSONObject(text);
                switch (json.optString("type")) {
                    case OnOffTrigger.TYPE: return new OnOffTrigger(json.optBoolean("onOff", false));
                    case NullTrigger.TYPE: return new NullTrigger();
                    case ColorTrigger.TYPE:
                        return new ColorTrigger(new com.ws.up.frame.actions.ActContext.RGBCWContext(
                                new com.ws.up.base.protocol.ProtocolMessages.MessageBase.RgbcwCurve(0).fromJson(json.optString("rgbcw", "{}"))));
                    case DeltaTrigger.TYPE:
                        return new DeltaTrigger(json.optBoolean("up"), json.optInt("value"), json.optInt("step"), json.optInt("delay"));
                    case AcTempTrigger.TYPE: return new AcTempTrigger(json.optInt("target"));
                    default: return null;
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String toString() { return toJson().toString(); }

        /** No action: a trigger side that does nothing. */
        public static class NullTrigger extends ActionSpec {
            static final String TYPE = "null";

            @Override public String type() { return TYPE; }

            @Override
            public com.ws.up.frame.actions.ActContext.BaseContext toContext() { return null; }
        }

        /** Switches the target on or off. */
        public static class OnOffTrigger extends ActionSpec {
            static final String TYPE = "onOff";
            public final boolean onOff;

            public OnOffTrigger(boolean onOff) { this.onOff = onOff; }

            @Override public String type() { return TYPE; }

            @Override
            public com.ws.up.frame.actions.ActContext.BaseContext toContext() {
                return new com.ws.up.frame.actions.ActContext.SwitchContext(onOff);
            }

            @Override
            protected void write(JSONObject json) throws org.json.JSONException { json.put("onOff", onOff); }
        }

        /** Sets the target's colour (the first node of the colour curve). */
        public static class ColorTrigger extends ActionSpec {
            static final String TYPE = "color";
            public final com.ws.up.frame.actions.ActContext.RGBCWContext rgbcw;

            public ColorTrigger(com.ws.up.frame.actions.ActContext.RGBCWContext rgbcw) { this.rgbcw = rgbcw; }

            @Override public String type() { return TYPE; }

            @Override
            public com.ws.up.frame.actions.ActContext.BaseContext toContext() { return rgbcw; }

            @Override
            protected void write(JSONObject json) throws org.json.JSONException {
                json.put("rgbcw", rgbcw != null ? rgbcw.packet.toJson() : "{}");
            }
        }

        /**
         * Steps the target's level up (or down) by step until it reaches value, waiting delay
         * seconds between steps. The server's linkage carries it out; no local action.
         */
        public static class DeltaTrigger extends ActionSpec {
            static final String TYPE = "delta";
            public final boolean up;
            public final int value, step, delay;

            public DeltaTrigger(boolean up, int value, int step, int delay) {
                this.up = up; this.value = value; this.step = step; this.delay = delay;
            }

            @Override public String type() { return TYPE; }

            @Override
            public com.ws.up.frame.actions.ActContext.BaseContext toContext() { return null; }

            @Override
            protected void write(JSONObject json) throws org.json.JSONException {
                json.put("up", up).put("value", value).put("step", step).put("delay", delay);
            }
        }

        /** Sets an air conditioner to a target temperature. The server's linkage carries it out. */
        public static class AcTempTrigger extends ActionSpec {
            static final String TYPE = "acTemp";
            public final int target;

            public AcTempTrigger(int target) { this.target = target; }

            @Override public String type() { return TYPE; }

            @Override
            public com.ws.up.frame.actions.ActContext.BaseContext toContext() { return null; }

            @Override
            protected void write(JSONObject json) throws org.json.JSONException { json.put("target", target); }
        }
    }

    /**
     * When an online trigger fires: the device reading with TLV tag tagId lies in [min, max)
     * (target is the value aimed at, level the alarm level). min/max at the int limits mean no
     * condition chosen yet.
     */
    public static class TriggerCondition {
        public int tagId = 0;
        public int min = Integer.MIN_VALUE;
        public int max = Integer.MAX_VALUE;
        public int target = 0;
        public int level = 0;

        public boolean matches(int value) { return min <= value && value < max; }

        public static TriggerCondition parse(String text) {
            TriggerCondition c = new TriggerCondition();
            if (text == null || text.isEmpty()) return c;
            try {
                JSONObject o = new JSONObject(text);
                c.tagId = o.optInt("tagId", c.tagId);
                c.min = o.optInt("min", c.min);
                c.max = o.optInt("max", c.max);
                c.target = o.optInt("target", c.target);
                c.level = o.optInt("level", c.level);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            return c;
        }

        @Override
        public String toString() {
            try {
                return new JSONObject().put("tagId", tagId).put("min", min).put("max", max)
                        .put("target", target).put("level", level).toString();
            } catch (org.json.JSONException e) {
                return "{}";
            }
        }

        /** Days of a week (index 0 first) as bits of an int, as stored. */
        static int toMask(boolean[] days) {
            int m = 0;
            for (int i = 0; days != null && i < days.length && i < 31; i++) if (days[i]) m |= 1 << i;
            return m;
        }

        static boolean[] fromMask(int mask) {
            boolean[] days = new boolean[7];
            for (int i = 0; i < 7; i++) days[i] = (mask & (1 << i)) != 0;
            return days;
        }
    }

    public static class ConditionRecord extends Record<ConditionRecord> {
        public UniId tagId = new UniId(0L, 0L);
        public String name;
        public long custIcon = 0L;

        public ConditionRecord(UniId networkId) { super(networkId); }

        public long getLongId() { return tagId.toShrunk().toLong(); }

        public ConditionRecord(UniId networkId, UniId tagId, String name, long custIcon) {
            super(networkId);
            this.tagId = tagId;
            this.name = name;
            this.custIcon = custIcon;
        }

        @Override String tableName() { return "net.tags"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "tagId"}; }

        /** The same room, whichever copy of its record (a sync puts in new ones): the rooms page finds a changed or deleted room by it. */
        @Override public boolean equals(Object o) { return o instanceof ConditionRecord && java.util.Objects.equals(tagId, ((ConditionRecord) o).tagId); }

        @Override public int hashCode() { return java.util.Objects.hashCode(tagId); }
    }

    /** A target (device or group) of a tag. targetType: 0 device, 1 group. */
    public static class TagItem extends Record<TagItem> {
        public UniId tagId = new UniId(0L, 0L);
        public UniId targetId = new UniId(0L, 0L);
        public int targetType = 0;

        public TagItem(UniId networkId) { super(networkId); }

        public TagItem(UniId networkId, UniId targetId, UniId tagId) {
            super(networkId);
            if (targetId != null) this.targetId = targetId;
            if (tagId != null) this.tagId = tagId;
        }

        @Override String tableName() { return "net.tag.items"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "tagId", "targetId"}; }
    }

    /** The wifi a device is linked to (its "wifi.ssid" / "wifi.psw" properties). */
    public static class WifiLinkConfig {
        public final String ssid;
        public final String psw;

        public WifiLinkConfig(String ssid, String psw) {
            this.ssid = ssid;
            this.psw = psw;
        }

        /** The device is linked to this wifi with this password. */
        public boolean matches(String ssid, String psw) {
            return this.ssid != null && this.ssid.equals(ssid) && (this.psw == null ? psw == null : this.psw.equals(psw));
        }
    }

    /** What the server keeps when a trigger fires: a history entry, and whether members are notified. */
    public static class SaveConfig {
        public boolean saveHistory = true;
        public boolean notify = true;

        public String toJson() {
            try {
                return new JSONObject().put("saveHistory", saveHistory).put("notify", notify).toString();
            } catch (org.json.JSONException e) {
                return "{}";
            }
        }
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
        public long createUtc = System.currentTimeMillis();
        public String name;
        /** What the timer acts on: targetType "dev", "group", "tag" or "scene". */
        public UniId targetId = new UniId(0L, 0L);
        public int targetShortId = -1;
        public String targetType = "dev";
        /** What the timer does; a new timer turns its target off, as the timer editor shows it. */
        public ActionSpec action = new ActionSpec.OnOffTrigger(false);
        /** What the timer is for ("rhythm" for the light rhythm slots); null for a plain timer. */
        public String category;
        /** TimerType; a weekly timer runs at nextInvokeUtc's time of day on the weekly days. */
        public int type = TimerType.ONCE;
        public long nextInvokeUtc = 0L;
        public boolean[] weekly = new boolean[7];
        public boolean disable = false;

        public int getType() { return type; }

        /** The run time: a UTC time for a one-shot timer, the time of day (ms from midnight) for a weekly one. */
        public long getNextInvokeUtc() { return nextInvokeUtc; }

        public void setOnce(long utc) {
            type = TimerType.ONCE;
            nextInvokeUtc = utc;
        }

        public void setWeekly(boolean[] days, long msOfDay) {
            type = TimerType.WEEKLY;
            weekly = days != null ? days : new boolean[7];
            nextInvokeUtc = msOfDay;
        }

        /** Hour of the run time (local time for a one-shot timer). */
        public int getHour() {
            if (type == TimerType.ONCE) return localTime().get(java.util.Calendar.HOUR_OF_DAY);
            return (int) (nextInvokeUtc / 3600000L) % 24;
        }

        public int getMinute() {
            if (type == TimerType.ONCE) return localTime().get(java.util.Calendar.MINUTE);
            return (int) (nextInvokeUtc / 60000L) % 60;
        }

        private java.util.Calendar localTime() {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(nextInvokeUtc);
            return c;
        }

        public HistoryQuery() { }

        public HistoryQuery(UniId networkId) { super(networkId); }

        @Override String tableName() { return "net.online.timers"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "createUtc"}; }
    }

    /** A trigger kept by the server (onlineTriggers/createUtc). */
    public static class ScheduleRecord extends Record<ScheduleRecord> {
        public long createUtc = System.currentTimeMillis();
        public String name;
        /** "control" (a linkage), "security" (an alarm rule) or "scene" (runs a scene). */
        public String type = "control";
        /** The device whose reading fires the trigger. */
        public UniId srcId = new UniId(0L, 0L);
        public int srcShortId = -1;
        public String srcType = "dev";
        public TriggerCondition trigger = new TriggerCondition();
        /** What it acts on, and how: action, or upAction / lowAction when the reading leaves the range upwards / downwards. */
        public UniId targetId = new UniId(0L, 0L);
        public int targetShortId = -1;
        public String targetType = "dev";
        public ActionSpec action;
        public ActionSpec upAction;
        public ActionSpec lowAction;
        /** Time of day (ms from midnight) the trigger is active from and to. */
        public long enableStart = 0L;
        public long enableEnd = 24L * 3600 * 1000;
        public boolean disable = false;
        /** Which linkage page made it ("tempLinkage", ...). */
        public String tag;
        /** What the server keeps when it fires (SaveConfig JSON). */
        public String extra;

        public void setEnableWindow(long start, long end) {
            enableStart = start;
            enableEnd = end;
        }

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
            /** The member's profile as the member list gives it (nickName, email, avatarUri). */
            public String nickName, email, avatarUri;

            public UserRecord(UniId networkId) { super(networkId); }

            @Override String tableName() { return "net.users"; }

            @Override String[] keyColumns() { return new String[]{"networkId", "userId"}; }

            /** A share is valid while its end time is unset (forever) or in the future. */
            public boolean isShareValid() {
                return shareUntilUtc <= 0 || shareUntilUtc > System.currentTimeMillis();
            }

            public boolean isQuitted() { return "network.user.role.quit".equals(role); }

            public long getQuitUtc() { return quitUtc; }

            public String getNickName() { return nickName; }

            public String getEmail() { return email; }

            public String getAvatarUri() { return avatarUri; }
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
        /** Cipher of the key (Codec): 0 AES-128, 2 AES-192, 4 AES-256, 16 CRC32, 17 XOR. */
        public int keyType = 0;
        public byte[] key = new byte[0];

        public KeyEntry(UniId networkId) { super(networkId); }

        public KeyEntry(UniId networkId, String keyId, int keyType) {
            this(networkId, keyId, keyType, new byte[0]);
        }

        public KeyEntry(UniId networkId, String keyId, int keyType, byte[] key) {
            super(networkId);
            this.keyId = keyId;
            this.keyType = keyType;
            this.key = key;
        }

        @Override String tableName() { return "net.keys"; }

        @Override String[] keyColumns() { return new String[]{"networkId", "keyId"}; }

        /** The key type code of an AES key length in bits (128 when unknown). */
        public static int keyTypeOf(int bits) {
            return bits == 256 ? 4 : bits == 192 ? 2 : 0;
        }

        /** The server's name of a key type code ("key.aes128", "key.crc32", "key.xor"). */
        public static String keyTypeName(int keyType) {
            switch (keyType) {
                case 2: return "key.aes192";
                case 4: return "key.aes256";
                case 16: return "key.crc32";
                case 17: return "key.xor";
                default: return "key.aes128";
            }
        }

        /** The key type code of a server name; AES-128 when the name is not known. */
        public static int parseKeyType(String name) {
            if (name == null) return 0;
            for (int code : new int[]{0, 2, 4, 16, 17}) if (keyTypeName(code).equalsIgnoreCase(name)) return code;
            return 0;
        }

        /** Bytes the key holds: an AES key is followed by an IV of the same length. */
        static int keyLength(int keyType) {
            switch (keyType) {
                case 0: return 32;
                case 2: return 48;
                case 4: return 64;
                default: return 16;
            }
        }

        public KeyEntry randomizeKey() {
            byte[] k = new byte[keyLength(keyType)];
            new SecureRandom().nextBytes(k);
            key = k;
            return this;
        }

        public KeyEntry copyKey() {
            return new KeyEntry(networkId, keyId, keyType, key != null ? key.clone() : null);
        }

        /** The default codec's key: "CRC1", a CRC32 check with no cipher. */
        public static KeyEntry createCrcKey() {
            return new KeyEntry(new UniId(0L, 0L), "CRC1", 16, new byte[4]);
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
        public String anonymousAction = "";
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
            }
            // each network has its own id, made as NetworkCreate makes one; a read or an answer sets the stored id
            this.networkId = new UniId(java.util.UUID.randomUUID().toString()).toShrunk().toUniId();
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

        /** The stored info of a network as the given user keeps it. */
        public NetworkInfo2 findNetworkInfo(UniId userId, UniId networkId) {
            for (NetworkInfo2 n : listAll()) {
                if (n.networkId.equals(networkId) && n.userId.equals(userId)) return n;
            }
            return null;
        }

        public List<NetworkInfo2> getNetworkInfos() { return listAll(); }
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

        public List<NetworkSyncTrans> listByNetwork(UniId networkId) { return find(networkId); }

        /** A record saves into its own table: it is put into this queue's table. */
        @Override
        public boolean put(UniId networkId, Long id, NetworkSyncTrans record) {
            if (record != null) record.table = prototype.table;
            return super.put(networkId, id, record);
        }

        public boolean clearNetwork(UniId networkId) { return remove(networkId); }

        public boolean putAll(List<NetworkSyncTrans> records) {
            boolean ok = true;
            for (NetworkSyncTrans r : records) ok &= put(r.networkId, r.getKey(), r);
            return ok;
        }
    }

    //==============================================================================================
    // Messages
    //==============================================================================================

    /** A message of the network (device event, status, trigger) shown to the user. */
    public static class NetMessage {
        public UniId networkId;
        public UniId targetId;
        public String type;
        public int status = 0;
        public long occurUtc = System.currentTimeMillis();
        public ArrayList<NetTag> tags = new ArrayList<>();
        /** For a "trigger" message: the trigger that fired, with its sensor readings; null otherwise. */
        public TriggerMessages.MessageTrigger trigger;

        public NetMessage() { }

        public void setTags(ArrayList<NetTag> tags) { this.tags = tags; }

        public TriggerMessages.MessageTrigger getTrigger() { return trigger; }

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

            /** The sensor readings of a trigger: one entry per sensor kind that fired (null when not). */
            public static class SensorState2 {
                public static final int OFF = 0;
                public static final int ON = 1;

                /** One sensor's reading: state 1 on (open, detected), 0 off (closed). */
                public static class Reading {
                    public final int state;

                    public Reading(int state) { this.state = state; }
                }

                public Reading door;
                public Reading motion;
                public Reading pyroelec;

                /** Readings of a JSON object {"door": {"state": 1}, ...} (a plain number is taken as the state). */
                public static SensorState2 parse(JSONObject json) {
                    if (json == null) return null;
                    SensorState2 s = new SensorState2();
                    s.door = reading(json, "door");
                    s.motion = reading(json, "motion");
                    s.pyroelec = reading(json, "pyroelec");
                    return s;
                }

                private static Reading reading(JSONObject json, String key) {
                    if (!json.has(key)) return null;
                    JSONObject o = json.optJSONObject(key);
                    return new Reading(o != null ? o.optInt("state", 0) : json.optInt(key, 0));
                }
            }
        }
    }

    public static class Message {
        /** One entry of the server's trigger history: the device (short id) of the rule, the source, its readings and time. */
        public static class TriggerHistory extends NetMessage.MessageTrigger {
            public int configId = -1;
            public int sId = -1;
            public NetMessage.MessageTrigger.SensorState2 tlv;
            public long utc = 0L;

            void readHistory(JSONObject json) {
                configId = json.optInt("configId", configId);
                sId = json.optInt("sId", sId);
                tlv = NetMessage.MessageTrigger.SensorState2.parse(json.optJSONObject("tlv"));
                utc = json.optLong("utc", utc);
            }
        }
    }

    public static class TriggerMessages {
        public static class MessageTrigger extends Message.TriggerHistory {
            /** The entries of a "triggerHistory" array; bad entries are skipped, null gives an empty list. */
            public static ArrayList<MessageTrigger> fromJsonArray(org.json.JSONArray array) {
                ArrayList<MessageTrigger> r = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null) continue;
                    MessageTrigger t = new MessageTrigger();
                    t.readHistory(o);
                    r.add(t);
                }
                return r;
            }
        }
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

    /** Status readings of a device: TLV entries by tag. */
    public static class BinaryPayload {
        public com.ws.up.base.protocol.ProtocolFields.ValueMap payload = new com.ws.up.base.protocol.ProtocolFields.ValueMap();

        public long readLong(int tag, long fallback) {
            return payload == null ? fallback : payload.getLong(tag, fallback);
        }
    }
}
