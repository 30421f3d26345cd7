package com.ws.up.frame.network;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ChannelRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.EventRecord;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.HostInLan;
import com.ws.up.frame.network.NetworkModels.KeyEntry;
import com.ws.up.frame.network.NetworkModels.Members.AuthPermission;
import com.ws.up.frame.network.NetworkModels.Members.UserRecord;
import com.ws.up.frame.network.NetworkModels.NetworkInfo2;
import com.ws.up.frame.network.NetworkModels.RuleRecord;
import com.ws.up.frame.network.NetworkModels.RunStatus;
import com.ws.up.frame.network.NetworkModels.ScheduleRecord;
import com.ws.up.frame.network.NetworkModels.SingleTimer;
import com.ws.up.frame.network.NetworkModels.TagItem;
import com.ws.up.frame.network.NetworkModels.WifiLinkConfig;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.base.comm.CommDevice;
import com.ws.up.base.comm.CommHub;
import com.ws.up.base.comm.LanComm;
import com.ws.up.base.packet.CommPacket;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.RequestContext;
import com.ws.up.frame.TransBase;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.NetworkDispatcher.DetectListener;
import com.ws.up.frame.network.NetworkDispatcher.NetworkListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One home network: its devices, groups and their slots, tags (rooms), scenes, timers, triggers,
 * lans, routes, members and keys. The model changes by NetworkRequests: applyTransaction puts the
 * request's record into the model (or removes it), and queueUpdate also hands the request to the
 * sync so that the server gets it.
 */
public class GlobalNetwork {

    private NetworkInfo2 info;

    final Map<UniId, DeviceInfo> devices = new LinkedHashMap<>();
    final Map<UniId, GroupItem> groups = new LinkedHashMap<>();
    final Map<UniId, EventRecord> groupConfigs = new LinkedHashMap<>();
    final Map<String, GroupItemConf> groupSlots = new LinkedHashMap<>();
    final Map<UniId, RuleRecord> timerConfigs = new LinkedHashMap<>();
    final Map<String, SingleTimer> timers = new LinkedHashMap<>();
    final Map<UniId, RunStatus> runStatus = new LinkedHashMap<>();
    final Map<UniId, DeviceRecordBase> lans = new LinkedHashMap<>();
    final Map<String, HostInLan> routes = new LinkedHashMap<>();
    final Map<UniId, BatchRecord> scenes = new LinkedHashMap<>();
    final Map<String, ChannelRecord> sceneItems = new LinkedHashMap<>();
    final Map<UniId, ConditionRecord> tags = new LinkedHashMap<>();
    final Map<String, TagItem> tagItems = new LinkedHashMap<>();
    final Map<Long, HistoryQuery> onlineTimers = new LinkedHashMap<>();
    final Map<Long, ScheduleRecord> onlineTriggers = new LinkedHashMap<>();
    final Map<UniId, UserRecord> users = new LinkedHashMap<>();
    final List<AuthPermission> permissions = new ArrayList<>();
    final Map<String, KeyEntry> keys = new LinkedHashMap<>();

    private long lastFullSync = 0L;
    private long nextFullSyncUtc = 0L;
    private long nextSyncUtc = 0L;
    private long lastSyncTime = 0L;

    public GlobalNetwork(NetworkInfo2 info) {
        if (info == null) throw new IllegalArgumentException("GlobalNetwork needs a network info.");
        this.info = info;
    }

    //---------------------------------------------------------------------------------------- ids

    public UniId getNetworkId() { return info.networkId; }

    public UniId getNetId() { return info.networkId; }

    /** The owner of the network (LOOPBACK_ID for a network that exists only locally). */
    public UniId getOwnerId() { return info.ownerId; }

    public UniId getLocalUserId() { return info.userId; }

    public UniId getGatewayId() { return info.usingGroup; }

    public String getNetworkName() { return info.name; }

    public NetworkInfo2 getInfo() { return info; }

    public void updateConfig(NetworkInfo2 info) {
        if (info != null) this.info = info;
    }

    /** The key of the network's sync data: its owner. */
    public UniId getNetworkKey() { return info.ownerId; }

    //------------------------------------------------------------------------------- transactions

    private static String key(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) sb.append(p).append('/');
        return sb.toString();
    }

    /**
     * Applies a change to the model: a Save request puts its record, a Delete request removes the
     * record it names, a Fields request changes the named fields. Returns false for null or for a
     * request this model does not keep. Listeners are told of changed and removed devices and groups
     * and of removed scenes, rooms, slots, online timers and triggers.
     */
    public synchronized boolean applyTransaction(NetworkRequest req) {
        if (req == null) return false;
        if (req instanceof NetworkRequest.PermissionRequest.SaveUser) {
            UserRecord u = ((NetworkRequest.PermissionRequest.SaveUser) req).user;
            users.put(u.userId, u);
        } else if (req instanceof NetworkRequest.PermissionRequest.DeleteUser) {
            UniId userId = ((NetworkRequest.PermissionRequest.DeleteUser) req).userId;
            users.remove(userId);
            permissions.removeIf(p -> p.userId.equals(userId));
        } else if (req instanceof NetworkRequest.DeviceRequest.SaveDevice) {
            DeviceInfo d = ((NetworkRequest.DeviceRequest.SaveDevice) req).deviceConfig;
            DeviceInfo old = devices.put(d.devId, d);
            // the readings a device reported are no part of its record: a saved record keeps them
            if (old != null) d.getTimer().payload = old.getTimer().payload;
        } else if (req instanceof NetworkRequest.DeviceRequest.ModifyDevice) {
            NetworkRequest.DeviceRequest.ModifyDevice m = (NetworkRequest.DeviceRequest.ModifyDevice) req;
            DeviceInfo d = devices.get(m.devId);
            if (d == null) return false;
            if (m.fields != null) applyFields(d, m.fields);
            if (m.props != null) d.loadProps(m.props);
            networkListeners.forEach(l -> l.onPhoneCodeChanged(this, d, 0));
        } else if (req instanceof NetworkRequest.DeviceRequest.DeleteDevice) {
            UniId devId = ((NetworkRequest.DeviceRequest.DeleteDevice) req).devId;
            removeDeviceRecords(devId);
        } else if (req instanceof NetworkRequest.GroupRequest.SaveGroup) {
            GroupItem g = ((NetworkRequest.GroupRequest.SaveGroup) req).groupConfig;
            groups.put(g.groupId, g);
        } else if (req instanceof NetworkRequest.GroupRequest.ModifyGroup) {
            NetworkRequest.GroupRequest.ModifyGroup m = (NetworkRequest.GroupRequest.ModifyGroup) req;
            GroupItem g = groups.get(m.groupId);
            if (g == null) return false;
            applyFields(g, m.fields);
            networkListeners.forEach(l -> l.onOCodeReceived(this, g, 0));
        } else if (req instanceof NetworkRequest.GroupRequest.DeleteGroup) {
            removeGroupRecord(((NetworkRequest.GroupRequest.DeleteGroup) req).groupId);
        } else if (req instanceof NetworkRequest.GroupConfigRequest.SaveGroupConfig) {
            EventRecord e = ((NetworkRequest.GroupConfigRequest.SaveGroupConfig) req).groupConf;
            groupConfigs.put(e.devId, e);
        } else if (req instanceof NetworkRequest.GroupConfigRequest.DeleteGroupConfig) {
            groupConfigs.remove(((NetworkRequest.GroupConfigRequest.DeleteGroupConfig) req).devId);
        } else if (req instanceof NetworkRequest.GroupSlotRequest.SaveGroupSlot) {
            GroupItemConf s = ((NetworkRequest.GroupSlotRequest.SaveGroupSlot) req).groupItemConfig;
            groupSlots.put(key(s.devId, s.groupIdx), s);
        } else if (req instanceof NetworkRequest.GroupSlotRequest.DeleteGroupSlot) {
            NetworkRequest.GroupSlotRequest.DeleteGroupSlot d = (NetworkRequest.GroupSlotRequest.DeleteGroupSlot) req;
            GroupItemConf s = groupSlots.remove(key(d.devId, d.groupIdx));
            if (s != null) networkListeners.forEach(l -> l.onPRemoved(this, s));
        } else if (req instanceof NetworkRequest.DeviceTimerRequest.SaveDeviceTimer) {
            SingleTimer t = ((NetworkRequest.DeviceTimerRequest.SaveDeviceTimer) req).timerItem;
            timers.put(key(t.devId, t.timerId), t);
        } else if (req instanceof NetworkRequest.DeviceTimerRequest.DeleteDeviceTimer) {
            NetworkRequest.DeviceTimerRequest.DeleteDeviceTimer d = (NetworkRequest.DeviceTimerRequest.DeleteDeviceTimer) req;
            timers.remove(key(d.devId, d.timerId));
        } else if (req instanceof NetworkRequest.DeviceTimerRequest.SaveTimerConfig) {
            RuleRecord r = ((NetworkRequest.DeviceTimerRequest.SaveTimerConfig) req).timerConfig;
            timerConfigs.put(r.devId, r);
        } else if (req instanceof NetworkRequest.DeviceTimerRequest.DeleteTimerConfig) {
            timerConfigs.remove(((NetworkRequest.DeviceTimerRequest.DeleteTimerConfig) req).devId);
        } else if (req instanceof NetworkRequest.DeviceStatusRequest.SaveDeviceStatus) {
            RunStatus s = ((NetworkRequest.DeviceStatusRequest.SaveDeviceStatus) req).runStatus;
            runStatus.put(s.devId, s);
        } else if (req instanceof NetworkRequest.DeviceStatusRequest.DeleteRunStatus) {
            runStatus.remove(((NetworkRequest.DeviceStatusRequest.DeleteRunStatus) req).devId);
        } else if (req instanceof NetworkRequest.DeviceStatusRequest.RunStatusFields) {
            NetworkRequest.DeviceStatusRequest.RunStatusFields f = (NetworkRequest.DeviceStatusRequest.RunStatusFields) req;
            RunStatus s = runStatus.get(f.devId);
            if (s == null) return false;
            applyFields(s, f.fields);
        } else if (req instanceof NetworkRequest.RouteRequest.SaveRoute) {
            HostInLan h = ((NetworkRequest.RouteRequest.SaveRoute) req).hostInfo;
            routes.put(key(h.hostId, h.lanId), h);
        } else if (req instanceof NetworkRequest.RouteRequest.DeleteRoute) {
            NetworkRequest.RouteRequest.DeleteRoute d = (NetworkRequest.RouteRequest.DeleteRoute) req;
            if (d.lun2Id != null) routes.remove(key(d.hostId, d.lun2Id));
            else routes.values().removeIf(h -> h.hostId.equals(d.hostId));
        } else if (req instanceof NetworkRequest.LanRequest.SaveLan) {
            DeviceRecordBase l = ((NetworkRequest.LanRequest.SaveLan) req).lanConfig;
            lans.put(l.lanId, l);
        } else if (req instanceof NetworkRequest.LanRequest.DeleteLan) {
            UniId lanId = ((NetworkRequest.LanRequest.DeleteLan) req).lun2Id;
            lans.remove(lanId);
            routes.values().removeIf(h -> h.lanId.equals(lanId));
        } else if (req instanceof NetworkRequest.SceneRequest.SaveScene) {
            BatchRecord s = ((NetworkRequest.SceneRequest.SaveScene) req).scene;
            scenes.put(s.sceneId, s);
        } else if (req instanceof NetworkRequest.SceneRequest.DeleteScene) {
            UniId sceneId = ((NetworkRequest.SceneRequest.DeleteScene) req).sceneId;
            BatchRecord s = scenes.remove(sceneId);
            sceneItems.values().removeIf(i -> i.sceneId.equals(sceneId));
            if (s != null) networkListeners.forEach(l -> l.onCodeReceived(this, s, 1));
        } else if (req instanceof NetworkRequest.SceneRequest.SaveSceneItem) {
            ChannelRecord i = ((NetworkRequest.SceneRequest.SaveSceneItem) req).sceneItem;
            sceneItems.put(key(i.sceneId, i.itemId), i);
        } else if (req instanceof NetworkRequest.SceneRequest.DeleteSceneItem) {
            NetworkRequest.SceneRequest.DeleteSceneItem d = (NetworkRequest.SceneRequest.DeleteSceneItem) req;
            sceneItems.remove(key(d.sceneId, d.itemId));
        } else if (req instanceof NetworkRequest.SceneRequest.SceneFields) {
            NetworkRequest.SceneRequest.SceneFields f = (NetworkRequest.SceneRequest.SceneFields) req;
            BatchRecord s = scenes.get(f.sceneId);
            if (s == null) return false;
            applyFields(s, f.fields);
        } else if (req instanceof NetworkRequest.TagRequest.SaveTag) {
            ConditionRecord t = ((NetworkRequest.TagRequest.SaveTag) req).tag;
            tags.put(t.tagId, t);
        } else if (req instanceof NetworkRequest.TagRequest.DeleteTag) {
            UniId tagId = ((NetworkRequest.TagRequest.DeleteTag) req).tagId;
            ConditionRecord t = tags.remove(tagId);
            tagItems.values().removeIf(i -> i.tagId.equals(tagId));
            if (t != null) networkListeners.forEach(l -> l.onCeReceived(this, t, 1));
        } else if (req instanceof NetworkRequest.TagRequest.SaveTagTarget) {
            TagItem i = ((NetworkRequest.TagRequest.SaveTagTarget) req).tagTarget;
            tagItems.put(key(i.tagId, i.targetId), i);
        } else if (req instanceof NetworkRequest.TagRequest.DeleteTagTarget) {
            NetworkRequest.TagRequest.DeleteTagTarget d = (NetworkRequest.TagRequest.DeleteTagTarget) req;
            tagItems.remove(key(d.tagId, d.targetId));
        } else if (req instanceof NetworkRequest.TagRequest.TagFields) {
            NetworkRequest.TagRequest.TagFields f = (NetworkRequest.TagRequest.TagFields) req;
            ConditionRecord t = tags.get(f.tagId);
            if (t == null) return false;
            applyFields(t, f.fields);
        } else if (req instanceof NetworkRequest.TimerRequest.DeleteTimer) {
            HistoryQuery t = onlineTimers.remove(((NetworkRequest.TimerRequest.DeleteTimer) req).timerCreateUtc);
            if (t != null) networkListeners.forEach(l -> l.onLanRemoved(this, t));
        } else if (req instanceof NetworkRequest.TriggerRequest.DeleteTrigger) {
            ScheduleRecord t = onlineTriggers.remove(((NetworkRequest.TriggerRequest.DeleteTrigger) req).triggerCreateUtc);
            if (t != null) networkListeners.forEach(l -> l.onWanRemoved(this, t));
        } else if (req instanceof NetworkRequest.TimerRequest.TimerRequestBase) {
            HistoryQuery t = ((NetworkRequest.TimerRequest.TimerRequestBase) req).timer;
            onlineTimers.put(t.createUtc, t);
        } else if (req instanceof NetworkRequest.TriggerRequest.TriggerRequestBase) {
            ScheduleRecord t = ((NetworkRequest.TriggerRequest.TriggerRequestBase) req).trigger;
            onlineTriggers.put(t.createUtc, t);
        } else {
            return false;
        }
        return true;
    }

    /** Applies named values to the record fields of the same names. */
    static void applyMap(NetworkModels.Record<?> target, Map<String, Object> values) {
        com.ws.up.frame.RequestContext.JsonBuilder jb = new com.ws.up.frame.RequestContext.JsonBuilder();
        for (Map.Entry<String, Object> e : values.entrySet()) jb.put(e.getKey(), e.getValue());
        applyFields(target, jb);
    }

    /** Sets the record's fields named in fields (a MODIFY body); unknown names are left out. */
    static void applyFields(NetworkModels.Record<?> target, com.ws.up.frame.RequestContext.JsonBuilder fields) {
        if (fields == null) return;
        for (java.lang.reflect.Field f : NetworkModels.fieldsOf(target.getClass())) {
            if (!fields.keys().contains(f.getName())) continue;
            Object v = fields.get(f.getName());
            try {
                Class<?> t = f.getType();
                if (v instanceof Number) {
                    Number n = (Number) v;
                    if (t == int.class || t == Integer.class) v = n.intValue();
                    else if (t == long.class || t == Long.class) v = n.longValue();
                    else if (t == double.class || t == Double.class) v = n.doubleValue();
                    else if (t == boolean.class || t == Boolean.class) v = n.intValue() != 0;
                } else if (v instanceof String && t == UniId.class) {
                    v = new UniId((String) v);
                } else if (t == NetworkModels.DeviceConfig.class && target instanceof NetworkModels.Device) {
                    // the "prop" of a MODIFY holds the changed properties: they merge, as where the change was made
                    ((NetworkModels.Device<?>) target).loadProps(NetworkModels.DeviceConfig.parse(String.valueOf(v)).toMap());
                    continue;
                }
                f.set(target, v);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Applies the change locally and queues it for the server. */
    public boolean queueUpdate(NetworkRequest req) {
        boolean applied = applyTransaction(req);
        if (applied) CoreData.getInstance().networkRegistry.processTransaction(req);
        return applied;
    }

    /** Stores a member record changed by the server. */
    public boolean setData(NetworkRequest.PermissionRequest.SaveUser req) {
        return applyTransaction(req);
    }

    /** Stores a key of the network, replacing the key with the same id. */
    public synchronized void putKey(KeyEntry key) {
        if (key != null && key.keyId != null) keys.put(key.keyId, key);
    }

    /** Keys queued with queueUpdate(KeyEntry) are stored and kept for the sync. */
    public void queueUpdate(KeyEntry key) {
        putKey(key);
    }

    public synchronized List<KeyEntry> getKeys() { return new ArrayList<>(keys.values()); }

    public KeyEntry getGlkKey() { return keys.get("GLK1"); }

    public KeyEntry getUakKey() { return keys.get("UAK1"); }

    //------------------------------------------------------------------------ records from sync

    /** Stores records read from the server, each by its own kind and key. */
    public synchronized void putRecords(List<?> records) {
        if (records == null) return;
        for (Object r : records) {
            if (r instanceof DeviceInfo) devices.put(((DeviceInfo) r).devId, (DeviceInfo) r);
            else if (r instanceof GroupItem) groups.put(((GroupItem) r).groupId, (GroupItem) r);
            else if (r instanceof EventRecord) groupConfigs.put(((EventRecord) r).devId, (EventRecord) r);
            else if (r instanceof GroupItemConf) groupSlots.put(key(((GroupItemConf) r).devId, ((GroupItemConf) r).groupIdx), (GroupItemConf) r);
            else if (r instanceof RuleRecord) timerConfigs.put(((RuleRecord) r).devId, (RuleRecord) r);
            else if (r instanceof SingleTimer) timers.put(key(((SingleTimer) r).devId, ((SingleTimer) r).timerId), (SingleTimer) r);
            else if (r instanceof RunStatus) runStatus.put(((RunStatus) r).devId, (RunStatus) r);
            else if (r instanceof DeviceRecordBase) lans.put(((DeviceRecordBase) r).lanId, (DeviceRecordBase) r);
            else if (r instanceof HostInLan) routes.put(key(((HostInLan) r).hostId, ((HostInLan) r).lanId), (HostInLan) r);
            else if (r instanceof BatchRecord) scenes.put(((BatchRecord) r).sceneId, (BatchRecord) r);
            else if (r instanceof ChannelRecord) sceneItems.put(key(((ChannelRecord) r).sceneId, ((ChannelRecord) r).itemId), (ChannelRecord) r);
            else if (r instanceof ConditionRecord) tags.put(((ConditionRecord) r).tagId, (ConditionRecord) r);
            else if (r instanceof TagItem) tagItems.put(key(((TagItem) r).tagId, ((TagItem) r).targetId), (TagItem) r);
            else if (r instanceof HistoryQuery) onlineTimers.put(((HistoryQuery) r).createUtc, (HistoryQuery) r);
            else if (r instanceof ScheduleRecord) onlineTriggers.put(((ScheduleRecord) r).createUtc, (ScheduleRecord) r);
            else if (r instanceof UserRecord) users.put(((UserRecord) r).userId, (UserRecord) r);
            else if (r instanceof AuthPermission) permissions.add((AuthPermission) r);
            else if (r instanceof KeyEntry) putKey((KeyEntry) r);
        }
    }

    public synchronized void clearGroupConfigs() { groupConfigs.clear(); }

    public synchronized void clearGroupItems() { groupSlots.clear(); }

    public synchronized void clearTimers() { timers.clear(); timerConfigs.clear(); }

    private void removeDeviceRecords(UniId devId) {
        DeviceInfo d = devices.remove(devId);
        groupConfigs.remove(devId);
        groupSlots.values().removeIf(s -> s.devId.equals(devId));
        timerConfigs.remove(devId);
        timers.values().removeIf(t -> t.devId.equals(devId));
        runStatus.remove(devId);
        routes.values().removeIf(h -> h.hostId.equals(devId));
        tagItems.values().removeIf(i -> i.targetId.equals(devId));
        if (d != null) networkListeners.forEach(l -> l.onPhoneDisconnected(this, d));
    }

    private void removeGroupRecord(UniId groupId) {
        GroupItem g = groups.remove(groupId);
        if (g != null) networkListeners.forEach(l -> l.onORemoved(this, g));
    }

    //------------------------------------------------------------------------------------ queries

    public synchronized DeviceInfo findDevice(UniId devId) { return devId == null ? null : devices.get(devId); }

    /** What actions are sent through for an id of this network: a device, a group or a tag. */
    public com.ws.up.frame.devices.sender.ActionSender getDevice(UniId id) {
        BaseDevice d = getDeviceHandler(id);
        if (d instanceof com.ws.up.frame.devices.sender.ActionSender) return (com.ws.up.frame.devices.sender.ActionSender) d;
        com.ws.up.frame.group.GroupManager g = CoreData.getInstance().groupRegistry.get(id);
        if (g != null) return g;
        ConditionRecord tag = getConfig(id);
        return tag != null ? new com.ws.up.frame.tag.TagController(this, tag) : null;
    }

    /** The device, or its pending (not yet joined) record when pending is set. */
    public synchronized DeviceInfo getDevice(UniId devId, boolean pending) {
        DeviceInfo d = findDevice(devId);
        return d == null && pending ? pendingDevices.get(devId) : d;
    }

    public synchronized SingleTimer getTimer(UniId devId, int timerId) { return timers.get(key(devId, timerId)); }

    /** The devices of the network, as its pages list them: this phone is a node of the network (getDefaultCe), no device of it. */
    public synchronized List<DeviceInfo> getAllDevices() {
        List<DeviceInfo> r = new ArrayList<>();
        for (UniId id : getDeviceIds()) r.add(devices.get(id));
        return r;
    }

    public synchronized List<UniId> getDeviceIds() {
        List<UniId> r = new ArrayList<>(devices.keySet());
        r.remove(getLocalId());
        return r;
    }

    public synchronized int getDeviceCount() { return getDeviceIds().size(); }

    public synchronized DeviceInfo getDeviceInfoByShortId(int shortId) {
        for (DeviceInfo d : devices.values()) if (d.shortId == shortId) return d;
        return null;
    }

    public synchronized GroupItem getGroup(UniId groupId) { return groupId == null ? null : groups.get(groupId); }

    public synchronized List<GroupItem> getGroups() { return new ArrayList<>(groups.values()); }

    public synchronized List<UniId> getGroupIds() { return new ArrayList<>(groups.keySet()); }

    public synchronized UniId getGroupIdByShortId(int shortId) {
        for (GroupItem g : groups.values()) if (g.shortId == shortId) return g.groupId;
        return null;
    }

    /** The slots (devices) that hold the group; the All group's (short id 0, whose short id a free slot holds) are the network's devices. */
    public synchronized List<GroupItemConf> getMembers(UniId groupId) {
        List<GroupItemConf> r = new ArrayList<>();
        GroupItem g = groups.get(groupId);
        if (g == null) return r;
        if (g.shortId == 0) {
            for (DeviceInfo d : getAllDevices()) {
                GroupItemConf s = new GroupItemConf(getNetworkId());
                s.devId = d.devId;
                s.groupIdx = -1;
                s.shortId = 0;
                r.add(s);
            }
            return r;
        }
        for (GroupItemConf s : groupSlots.values()) if (s.shortId == g.shortId) r.add(s);
        return r;
    }

    public int getMemberCount(UniId groupId) { return getMembers(groupId).size(); }

    public synchronized GroupItemConf getGroupSlot(UniId devId, UniId groupId) {
        int shortId = getShortId(groupId);     // a group's, or the device's that a sensor's slot is bound to
        if (shortId < 0) return null;
        for (GroupItemConf s : groupSlots.values()) if (s.devId.equals(devId) && s.shortId == shortId) return s;
        return null;
    }

    /** The status readings the device reported last (see saveInfo); null for a device not known. */
    public synchronized NetworkModels.BinaryPayload getDeviceStatus(UniId devId) {
        DeviceInfo d = findDevice(devId);
        return d != null ? d.getTimer() : null;
    }

    public synchronized RuleRecord getRuleRecord(UniId devId) { return timerConfigs.get(devId); }

    public synchronized DeviceRecordBase getLanConfig(UniId lanId) { return lanId == null ? null : lans.get(lanId); }

    public synchronized List<DeviceRecordBase> getAllLanConfs() { return new ArrayList<>(lans.values()); }

    public synchronized List<DeviceRecordBase> getLans() { return new ArrayList<>(lans.values()); }

    public synchronized boolean hasLans() { return !lans.isEmpty(); }

    /** Lans that have at least one live route. */
    public synchronized List<SimpleLanConf> getActiveLans() {
        List<SimpleLanConf> r = new ArrayList<>();
        for (SimpleLanConf c : getLansOnly()) {
            for (HostInLan h : routes.values()) {
                if (h.lanId.equals(c.conf.lanId) && h.isAlive()) { r.add(c); break; }
            }
        }
        return r;
    }

    public synchronized boolean hasRouter() { return !routes.isEmpty(); }

    public synchronized BatchRecord getScene(UniId sceneId) { return sceneId == null ? null : scenes.get(sceneId); }

    /** The scene (policy) with the id. */
    public BatchRecord getPolicy(UniId sceneId) { return getScene(sceneId); }

    public synchronized List<UniId> getSceneIds() { return new ArrayList<>(scenes.keySet()); }

    /** The controller that runs a scene of this network; null when the scene is not known. */
    public synchronized com.ws.up.frame.scene.SceneController getSceneController(UniId sceneId) {
        BatchRecord s = getScene(sceneId);
        return s == null ? null : new com.ws.up.frame.scene.SceneController(this, s);
    }

    public synchronized ChannelRecord getSceneRecord(UniId sceneId, long itemId) {
        return sceneItems.get(key(sceneId, itemId));
    }

    /** Items of a scene; itemId 0 (the scene itself) gives every item. */
    public synchronized List<ChannelRecord> getSceneRecords(UniId sceneId, long itemId) {
        if (itemId == 0) return getSceneRecords(sceneId);
        List<ChannelRecord> r = new ArrayList<>();
        ChannelRecord i = sceneItems.get(key(sceneId, itemId));
        if (i != null) r.add(i);
        return r;
    }

    public synchronized List<ChannelRecord> getSceneRecords(UniId sceneId) {
        List<ChannelRecord> r = new ArrayList<>();
        for (ChannelRecord i : sceneItems.values()) if (i.sceneId.equals(sceneId)) r.add(i);
        return r;
    }

    /** The tag (room) with the id. */
    public synchronized ConditionRecord getConfig(UniId tagId) { return tagId == null ? null : tags.get(tagId); }

    public synchronized List<ConditionRecord> getTags() { return new ArrayList<>(tags.values()); }

    public synchronized List<UniId> getTagIds() { return new ArrayList<>(tags.keySet()); }

    public synchronized List<TagItem> getTagItems(UniId tagId) {
        List<TagItem> r = new ArrayList<>();
        for (TagItem i : tagItems.values()) if (i.tagId.equals(tagId)) r.add(i);
        return r;
    }

    public synchronized Collection<UserRecord> getUsers() { return new ArrayList<>(users.values()); }

    public synchronized boolean hasUser(UniId userId) { return users.containsKey(userId); }

    public synchronized UserRecord getRole(UniId userId) { return userId == null ? null : users.get(userId); }

    public UserRecord getRole() { return getRole(getLocalUserId()); }

    public synchronized List<UserRecord> getAllPermissions() { return new ArrayList<>(users.values()); }

    public synchronized List<AuthPermission> getPermissions(UniId userId) {
        List<AuthPermission> r = new ArrayList<>();
        for (AuthPermission p : permissions) if (p.userId.equals(userId)) r.add(p);
        return r;
    }

    /** True when the user is a member of this network. */
    public boolean isMember(UniId userId) { return hasUser(userId); }

    //------------------------------------------------------------------------------------ removal

    public synchronized boolean removeDevice(UniId devId, boolean sync) {
        if (!devices.containsKey(devId)) return false;
        if (sync) return queueUpdate(new NetworkRequest.DeviceRequest.DeleteDevice(this, devId));
        removeDeviceRecords(devId);
        return true;
    }

    public synchronized boolean removeGroup(UniId groupId, boolean sync) {
        if (!groups.containsKey(groupId)) return false;
        if (sync) return queueUpdate(new NetworkRequest.GroupRequest.DeleteGroup(this, groupId));
        removeGroupRecord(groupId);
        return true;
    }

    public synchronized boolean removeScene(UniId sceneId, boolean sync) {
        if (!scenes.containsKey(sceneId)) return false;
        if (sync) return queueUpdate(new NetworkRequest.SceneRequest.DeleteScene(this, sceneId));
        scenes.remove(sceneId);
        sceneItems.values().removeIf(i -> i.sceneId.equals(sceneId));
        return true;
    }

    public synchronized boolean removeTag(UniId tagId, boolean sync) {
        if (!tags.containsKey(tagId)) return false;
        if (sync) return queueUpdate(new NetworkRequest.TagRequest.DeleteTag(this, tagId));
        tags.remove(tagId);
        tagItems.values().removeIf(i -> i.tagId.equals(tagId));
        return true;
    }

    public synchronized boolean removeLan(DeviceRecordBase lan, boolean sync) {
        if (lan == null || !lans.containsKey(lan.lanId)) return false;
        if (sync) return queueUpdate(new NetworkRequest.LanRequest.DeleteLan(this, lan.lanId));
        lans.remove(lan.lanId);
        return true;
    }

    //------------------------------------------------------------------------------- sync timing

    public long getLastFullSync() { return lastFullSync; }

    public void setLastFullSync(long utc) { lastFullSync = utc; }

    public void setNextFullSyncTime(long utc) { nextFullSyncUtc = utc; }

    public void setNextFullSyncUtc(long utc) { nextFullSyncUtc = utc; }

    public void setNextSyncUtc(long utc) { nextSyncUtc = utc; }

    public void setLastSyncTime(long utc) { lastSyncTime = utc; }

    public long getLastRefreshTime() { return lastSyncTime; }

    public boolean isFullSyncDue() { return System.currentTimeMillis() >= nextFullSyncUtc; }

    public boolean isRefreshDue() { return System.currentTimeMillis() >= nextSyncUtc; }

    public void scheduleFullSync(long delayMs) { nextFullSyncUtc = System.currentTimeMillis() + delayMs; }

    public void scheduleSync(long delayMs) { nextSyncUtc = System.currentTimeMillis() + delayMs; }

    //------------------------------------------------------------------ listeners and dispatcher

    /** Detectors told when a peer of this network is seen (GlobalNetworkManager adds its own). */
    public final List<DetectListener> detectors = new CopyOnWriteArrayList<>();

    /** Network event listeners of this network. */
    public final List<NetworkListener> networkListeners = new CopyOnWriteArrayList<>();

    /** Runs this network's NetTrans transactions one by one. */
    public final TransProcessor dispatcher = new TransProcessor(this);

    /** Routes between the devices of this network. */
    public final NetworkRouter router = new NetworkRouter(this);

    /** Lan state of the comm hub, as seen by this network. */
    public final CommHub.CommHubListener commListener = new CommHub.CommHubListener() {
        @Override
        public void onLanState(LanComm iface, int state, int prev) {
            if (iface == null) return;
            DeviceRecordBase lan = getLanConfig(iface.getUniId());
            // the phone's Bluetooth session of the mesh lan connected: the pages check the connection again (isConnected)
            if (lan != null && lan.lanType == 1 && state == 3) detectors.forEach(l -> l.onNetworkReady(GlobalNetwork.this));
            LanComm.LanInfo info;
            synchronized (GlobalNetwork.this) { info = nodeMap.get(iface.getUniId()); }
            if (lan == null || info == null) return;
            // a state of the lan's session, not a new lan config (onYReceived makes the hub reset the session)
            networkListeners.forEach(l -> l.onYDetailReceived(GlobalNetwork.this, lan, info));
        }
    };

    /** The phone's Bluetooth hub on again (state 0): the mesh sessions it closed when Bluetooth went off open again. */
    private final CommHub.CommHubListener hubListener = new CommHub.CommHubListener() {
        @Override
        public void onHubState(CommHub hub, int state, int prev) {
            if (state == 0 && CoreData.getInstance().getNetwork() == GlobalNetwork.this) refreshNetwork();
        }
    };

    /** Packets and states of the device links of this network. */
    public final CommDevice.CommCallback commDataListener = new CommDevice.CommCallback() {
        @Override
        public void onReceived(CommAddr hostAddr, CommPacket packet) {
            UniId hostId = hostAddr != null ? hostAddr.resolveHostId(getLocalId()) : null;
            if (hostId != null) touchReceive(hostId, System.currentTimeMillis());
        }
    };

    /**
     * The phone is a node (role 0) of the network in a lan it reached: its device and its live route there, local only
     * (NetworkSync saves no route of this host). Its record takes the id protocol of the phone's own (SysConfig), under
     * which the device registry makes it no handler (a role-0 handler of protocol 0 has no network).
     */
    private synchronized void addLocalRoute(DeviceRecordBase lan, LanComm session) {
        UniId me = getLocalId();
        if (!devices.containsKey(me)) {
            DeviceInfo d = new DeviceInfo(getNetworkId());
            d.devId = me;
            d.role = 0;
            d.idProtVer = CoreData.getInstance().sysConfig.phoneConfig.idProtVer;
            d.name = android.os.Build.MODEL;
            devices.put(me, d);
        }
        HostInLan h = new HostInLan(getNetworkId());
        h.hostId = me;
        h.lanId = lan.lanId;
        h.hostAddr = session.getCommAddr();
        h.lastUpdateUtc = System.currentTimeMillis();
        routes.put(key(me, lan.lanId), h);
        router.clearCaches();
    }

    /** Opens the session of a lan of this network, with the phone's route in it. */
    private void openLan(DeviceRecordBase lan) {
        LanComm session = CoreData.getInstance().stateMachine.createLan(lan);   // a lan of this network is in reach: open its session
        if (session != null) addLocalRoute(lan, session);
    }

    /** Session events of the comm detectors, as seen by this network. */
    public final CommDetectors.CommListener commBus = new CommDetectors.CommListener() {
        @Override
        public void onDeviceEvent(LanComm.LanInfo event) {
            if (event == null || event.uniId == null) return;
            synchronized (GlobalNetwork.this) { nodeMap.put(event.uniId, event); }
            DeviceRecordBase lan = getLanConfig(event.uniId);
            if (lan == null) return;
            openLan(lan);
            networkListeners.forEach(l -> l.onYDetailReceived(GlobalNetwork.this, lan, event));
        }

        @Override
        public void onLowInfoChanged(CommDetectors.DeviceLowInfo devInfo) {
            if (devInfo != null && devInfo.devId != null && devInfo.rssi > -100000.0)
                synchronized (GlobalNetwork.this) { signals.put(devInfo.devId, (int) Math.round(devInfo.rssi)); }
            detectors.forEach(l -> l.onNetworkPhone(GlobalNetwork.this, devInfo));
            DeviceInfo found = foundDevice(devInfo);
            if (found != null) detectors.forEach(l -> l.onPhonePhone(found, devInfo));
        }

        @Override
        public void onNetInfoChanged(CommDetectors.NetInfo netInfo, boolean changed) {
            networkListeners.forEach(l -> l.onStatusChanged(netInfo, changed));
            // the result of a join that an add started (connectDevice): changed tells success
            for (NetTrans t : dispatcher.running())
                if (t instanceof NetTrans.AddDeviceTrans && netInfo.lowDevInfo != null) ((NetTrans.AddDeviceTrans) t).onNetAccess(netInfo, changed);
        }
    };

    /**
     * The dispatcher of NetTrans transactions: runs each submitted transaction against this network
     * and passes its result to the dispatcher's callbacks.
     */
    public static class TransProcessor extends TransDispatcher<NetTrans> {
        public static final int SUCC = TransDispatcher.SUCC;
        public static final int FAILED = TransDispatcher.EXEC_FAILED;

        private final GlobalNetwork network;
        private int waiting = 0;
        private final Set<NetTrans> running = Collections.synchronizedSet(new HashSet<>());

        public TransProcessor(GlobalNetwork network) { this.network = network; }

        public GlobalNetwork getNetwork() { return network; }

        @Override
        public boolean submit(NetTrans trans) {
            synchronized (this) { waiting++; }
            boolean ok = super.submit(trans);
            if (!ok) synchronized (this) { waiting--; }
            return ok;
        }

        @Override
        protected void process(NetTrans trans) {
            synchronized (pending) { pending.poll(); }
            synchronized (this) { waiting--; }
            running.add(trans);
            trans.setListener(this);
            try {
                trans.execute();
            } catch (Throwable e) {
                e.printStackTrace();
                trans.finishWith(TransDispatcher.INTERNAL_ERROR, "Exception: " + e);
            }
        }

        /** Called by the transaction when it ends, once. */
        public void finishTrans(NetTrans trans, int code, String msg) {
            if (!running.remove(trans)) return;
            callbacks.dispatch(l -> l.TransProcessed(trans, code, msg));
        }

        public synchronized int pendingCount() { return waiting; }

        public int activeCount() { return running.size(); }

        /** The transactions running now. */
        List<NetTrans> running() {
            synchronized (running) { return new ArrayList<>(running); }
        }
    }

    /** A lan of this network with its live comm object (null when the lan is not up). */
    public static class SimpleLanConf {
        public final DeviceRecordBase conf;
        public final LanComm realLan;

        public SimpleLanConf(DeviceRecordBase conf, LanComm realLan) {
            this.conf = conf;
            this.realLan = realLan;
        }
    }

    //------------------------------------------------------------------------------ local state

    final Map<UniId, DeviceInfo> pendingDevices = new LinkedHashMap<>();
    final Map<UniId, LanComm.LanInfo> nodeMap = new LinkedHashMap<>();
    final List<NetSyncTrans> pendingTasks = new ArrayList<>();
    final List<NetworkModels.Notification> notifications = new ArrayList<>();
    final Map<UniId, Integer> retryCounts = new HashMap<>();
    private boolean polling = false;
    private boolean released = false;

    /** The id of this phone as a node of the network. */
    public UniId getLocalId() { return CoreData.getInstance().accountServer.getDeviceId(); }

    public UniId getHostDeviceId() { return getGatewayId(); }

    public BaseDevice getDeviceHandler(UniId devId) {
        return CoreData.getInstance().deviceManager.getDevice(getNetworkId(), devId);
    }

    /** The device's settings and readings as its info page uses them; null when it has no handler. */
    public com.ws.up.frame.devices.DeviceController getDeviceController(UniId devId) {
        BaseDevice d = getDeviceHandler(devId);
        return d != null ? new com.ws.up.frame.devices.DeviceController(d) : null;
    }

    public synchronized boolean isOnline(UniId devId) {
        RunStatus s = runStatus.get(devId);
        return s != null && s.isOnline;
    }

    /** True while some device of the network is online. */
    public synchronized boolean isOnline() {
        for (RunStatus s : runStatus.values()) if (s.isOnline) return true;
        return false;
    }

    public synchronized RunStatus getOrCreateState(UniId devId) {
        RunStatus s = runStatus.get(devId);
        if (s == null) {
            s = new RunStatus(getNetworkId());
            s.devId = devId;
            runStatus.put(devId, s);
        }
        return s;
    }

    public void touchReceive(UniId devId, long utc) {
        DeviceInfo d = findDevice(devId);
        if (d == null) return;
        d.lastSeen = utc;
        getOrCreateState(devId).isOnline = true;
    }

    public synchronized int getRetryCount(UniId devId) {
        Integer c = retryCounts.get(devId);
        return c != null ? c : 3;
    }

    public synchronized int getShortId(UniId id) {
        GroupItem g = groups.get(id);
        if (g != null) return g.shortId;
        DeviceInfo d = devices.get(id);
        return d != null ? d.shortId : -1;
    }

    public synchronized UniId getGroupId(int shortId) { return getGroupIdByShortId(shortId); }

    public synchronized GroupItem getNodeByShortId(int shortId) {
        for (GroupItem g : groups.values()) if (g.shortId == shortId) return g;
        return null;
    }

    /** The system lan (SysConfig.APP_ID), reached only through the relay (NetworkRouter.routeBetween). */
    public boolean isSystemId(UniId id) {
        return com.ws.up.config.SysConfig.APP_ID.equals(id);
    }

    /** The device and the devices attached to it (children). */
    public synchronized List<UniId> getRelatedDevices(UniId devId) {
        List<UniId> r = new ArrayList<>();
        DeviceInfo d = devices.get(devId);
        if (d == null) return r;
        r.add(devId);
        for (DeviceInfo c : devices.values()) {
            if (c != d && devId.equals(c.pid)) r.add(c.devId);
        }
        return r;
    }

    /** Devices attached to the given device. */
    public synchronized List<DeviceInfo> getDevicesOfNode(UniId nodeId) {
        List<DeviceInfo> r = new ArrayList<>();
        for (DeviceInfo c : devices.values()) {
            if (!c.devId.equals(nodeId) && nodeId.equals(c.pid)) r.add(c);
        }
        return r;
    }

    public List<DeviceInfo> getDevicesOfNode(DeviceInfo node) { return getDevicesOfNode(node.devId); }

    public synchronized List<DeviceInfo> getChildrenOfType(UniId nodeId, int type) {
        List<DeviceInfo> r = new ArrayList<>();
        for (DeviceInfo c : getDevicesOfNode(nodeId)) if (c.type == type) r.add(c);
        return r;
    }

    //-------------------------------------------------------------------------------- groups

    public synchronized EventRecord getProfile(UniId devId) { return groupConfigs.get(devId); }

    /** The group profile of a device not yet known: one with unknown slot count, kept locally. */
    public synchronized EventRecord registerPendingDevice(DeviceInfo info) {
        EventRecord e = new EventRecord(getNetworkId());
        e.devId = info.devId;
        groupConfigs.put(e.devId, e);
        return e;
    }

    /** Group slots of a device, in slot order. */
    public synchronized List<GroupItemConf> getSortedMembers(UniId devId) {
        List<GroupItemConf> r = new ArrayList<>();
        for (GroupItemConf s : groupSlots.values()) if (s.devId.equals(devId)) r.add(s);
        r.sort((a, b) -> Integer.compare(a.groupIdx, b.groupIdx));
        return r;
    }

    public synchronized GroupItemConf getPrivate(UniId devId, int slotIndex) {
        return groupSlots.get(key(devId, slotIndex));
    }

    public synchronized boolean setGroupSlot(UniId devId, int index, int targetShortId, int shortId) {
        GroupItemConf s = groupSlots.get(key(devId, index));
        boolean isNew = s == null;
        if (isNew) {
            s = new GroupItemConf(getNetworkId());
            s.devId = devId;
            s.groupIdx = index;
        }
        s.shortId = targetShortId;
        s.lastUpdateUtc = System.currentTimeMillis();
        return queueUpdate(new NetworkRequest.GroupSlotRequest.SaveGroupSlot(this, s, isNew, s.lastUpdateUtc));
    }

    /** Clears a slot of a device (its group short id set to 0). */
    public synchronized boolean setRoleValue(UniId devId, int groupIdx) {
        return setGroupSlot(devId, groupIdx, 0, 0);
    }

    /** Keeps the state that an action sent to a whole group leaves on the group's members. */
    public synchronized void postAction(com.ws.up.frame.group.GroupManager group, com.ws.up.frame.actions.ActContext.BaseContext action) {
        if (group == null || action == null) return;
        for (GroupItemConf member : getMembers(group.getUniId())) {
            getOrCreateState(member.devId).onOff = action.isOn();
        }
    }

    /** Tells the group's listeners that a device joined it. */
    public void addGroupMember(UniId groupId, UniId devId) {
        GroupItemConf s = getGroupSlot(devId, groupId);
        if (s != null) networkListeners.forEach(l -> l.onPReceived(this, s));
    }

    public synchronized GroupItem createGroup(String name, int type) {
        GroupItem g = new GroupItem(getNetworkId());
        UUID u = UUID.randomUUID();
        g.groupId = new UniId(u.getMostSignificantBits(), u.getLeastSignificantBits());
        g.name = name;
        g.type = type;
        return g;
    }

    public boolean addGroup(GroupItem group) { return addDevice(group, null); }

    /** Saves a group record (new or changed) with its extra properties. */
    public synchronized boolean addDevice(GroupItem group, Map<String, Object> props) {
        if (group == null) return false;
        if (group.shortId < 0) { // a new group takes the lowest short id no group or device uses
            Set<Integer> used = new HashSet<>(getShortIdList());
            for (GroupItem g : groups.values()) used.add(g.shortId);
            group.shortId = 1;
            while (used.contains(group.shortId)) group.shortId++;
        }
        group.lastUpdateUtc = System.currentTimeMillis();
        boolean ok = queueUpdate(new NetworkRequest.GroupRequest.SaveGroup(this, group, group.lastUpdateUtc, props));
        if (ok) networkListeners.forEach(l -> l.onOReceived(this, group));
        return ok;
    }

    //------------------------------------------------------------------------------- devices

    /** A new device record of this network, attached to parentDev when given. */
    public DeviceInfo createDevice(int devType, String name, Map<String, Object> props, DeviceInfo parentDev) {
        return createUnitDevice(devType, name, props, parentDev != null ? parentDev.devId : null, false);
    }

    public synchronized DeviceInfo createUnitDevice(int devType, String name, Map<String, Object> props, UniId parentId, boolean attach) {
        DeviceInfo d = new DeviceInfo(getNetworkId());
        UUID u = UUID.randomUUID();
        d.devId = new UniId(u.getMostSignificantBits(), u.getLeastSignificantBits());
        d.uniId = d.devId;
        d.pid = parentId;
        d.type = devType;
        d.value = devType;
        d.name = name;
        d.role = d.idProtVer = 3;   // a device the phone adds: role 3 (TypeThreeDevice, an action sender), as BaseDevice.createDevice maps it
        d.flags = 2;                // the phone's own record: no test firmware
        if (parentId != null) d.flags |= 1;     // a device under a parent (a remote under its blaster): sent through it
        d.shortId = freeDeviceShortId();        // under a short id of its own, as the pages find a device (a camera too)
        if (props != null) d.loadProps(props);
        pendingDevices.put(d.devId, d);
        return d;
    }

    public synchronized DeviceInfo findPendingDevice(UniId devId) { return pendingDevices.get(devId); }

    /** The lowest device short id, from 0x8001 (above the groups' ids and the phone's 0x8000), that no device or pending device has. */
    private synchronized int freeDeviceShortId() {
        Set<Integer> used = new HashSet<>(getShortIdList());
        for (DeviceInfo p : pendingDevices.values()) used.add(p.shortId);
        int shortId = 0x8001;
        while (used.contains(shortId)) shortId++;
        return shortId;
    }

    /**
     * The record that a mesh device found unjoined (a ConfigDeviceLowInfo, its type read from its
     * UUID) is added as, kept as pending under its id; null for other finds.
     */
    synchronized DeviceInfo foundDevice(CommDetectors.DeviceLowInfo lowInfo) {
        if (!(lowInfo instanceof CommDetectors.ConfigDeviceLowInfo) || ((CommDetectors.ConfigDeviceLowInfo) lowInfo).devRole == null) return null;
        UniId.UniIdInfo role = ((CommDetectors.ConfigDeviceLowInfo) lowInfo).devRole;
        DeviceInfo d = pendingDevices.get(lowInfo.devId);
        if (d == null) {
            d = new DeviceInfo(getNetworkId());
            d.devId = lowInfo.devId;
            d.uniId = ((CommDetectors.ConfigDeviceLowInfo) lowInfo).localId;
            d.type = d.value = role.typeId;
            d.name = role.typeName;
            d.role = d.idProtVer = 3;
            d.linkType = 1;     // reached over the mesh (NetworkRouter.findDirectRoute)
            if (role.isRelease) d.flags |= 2;
            pendingDevices.put(d.devId, d);
        }
        return d;
    }

    /** The pending record of a device, removed from the pending list. */
    public synchronized DeviceInfo getCachedFor(UniId devId) { return pendingDevices.remove(devId); }

    public synchronized void releaseItem(UniId devId) { pendingDevices.remove(devId); }

    public synchronized void removeDeviceCache(DeviceInfo dev) {
        if (dev != null) pendingDevices.remove(dev.devId);
    }

    /**
     * Starts joining a device to the network. A device that needs no join (it already has a short
     * id, or has no radio of its own: no low info) is saved to the network at once, and one found
     * again with its short id is reported joined as a join result is (an add of it then ends); any
     * other is kept as pending, and with autoStart a mesh device's association starts through the
     * comm detectors (its result comes back as a net info change, see commBus).
     */
    public synchronized boolean connectDevice(DeviceInfo devConf, CommDetectors.DeviceLowInfo lowInfo, boolean autoStart) {
        if (devConf == null || !getNetworkId().equals(devConf.networkId)) return false;
        if (devConf.shortId >= 0 || lowInfo == null) {
            pendingDevices.remove(devConf.devId);
            devConf.lastUpdateUtc = System.currentTimeMillis();
            boolean ok = queueUpdate(new NetworkRequest.DeviceRequest.SaveDevice(this, devConf));
            if (ok) networkListeners.forEach(l -> l.onPhoneConnected(this, devConf));
            if (ok && lowInfo != null) commBus.onNetInfoChanged(new CommDetectors.NetInfo(getNetworkId(), null, lowInfo, devConf) { }, true);
            return ok;
        }
        pendingDevices.put(devConf.devId, devConf);
        if (autoStart && lowInfo instanceof CommDetectors.ConfigDeviceLowInfo) {
            // a mesh device: its association gives it a free device short id
            DeviceInfo joined = new DeviceInfo(getNetworkId());
            joined.devId = devConf.devId;
            joined.shortId = freeDeviceShortId();
            return CoreData.getInstance().networkManager.commState.probe(new CommDetectors.DirectNetInfo(getNetworkId(), lowInfo.lanConfig, (CommDetectors.ConfigDeviceLowInfo) lowInfo, joined));
        }
        return true;
    }

    /**
     * Force reset: asks the device to leave its network through its handler's delete session (as
     * DelDeviceTrans does), so that it shows up again unjoined. False when it has no handler.
     */
    public boolean resetDevice(DeviceInfo dev) {
        BaseDevice h = dev != null ? getDeviceHandler(dev.devId) : null;
        if (h == null) return false;
        h.startDeleteSession((err, reason) -> { });
        return true;
    }

    /** Marks a device to be joined again: its status is cleared until it answers. */
    public synchronized void prepareRelink(UniId devId) {
        RunStatus s = runStatus.get(devId);
        if (s != null) s.isOnline = false;
    }

    public boolean updateDeviceFields(UniId devId, RequestContext.ParamsAdapter fields) {
        return updateDeviceConf(devId, fields, null, null);
    }

    /** Changes fields and extra properties of a device, deletes the named properties, and queues the change for sync. */
    public synchronized boolean updateDeviceConf(UniId devId, RequestContext.ParamsAdapter fields, Map<String, Object> props, Set<String> propNames) {
        DeviceInfo d = devices.get(devId);
        if (d == null) return false;
        Map<String, Object> p = props != null ? new HashMap<>(props) : null;
        if (propNames != null && !propNames.isEmpty() && d.prop != null) { // the rest go up whole, so the cloud's copy loses them too
            d.prop.values.keySet().removeAll(propNames);
            p = d.prop.toMap();
            if (props != null) p.putAll(props);
        }
        return queueUpdate(new NetworkRequest.DeviceRequest.ModifyDevice(this, devId, fields != null ? fields.toParams() : new RequestContext.JsonBuilder(), p));
    }

    public void updateDeviceConfAsync(UniId devId, RequestContext.ParamsAdapter fields, Map<String, Object> props, Set<String> propNames, TransDispatcher.TransListener<TransBase> done) {
        com.dalvetec.utils.TaskScheduler.worker().post(() -> {
            boolean ok = updateDeviceConf(devId, fields, props, propNames);
            done.TransProcessed(null, ok ? TransDispatcher.SUCC : TransDispatcher.EXEC_FAILED, ok ? "SUCC" : "UpdateDeviceConf() failed...");
        });
    }

    public void modifyDeviceProps(UniId devId, Map<String, Object> props, ProcCodes.ResultCallback callback) {
        boolean ok = updateDeviceConf(devId, null, props, null);
        callback.Ret(ok ? ProcCodes.SUCC : ProcCodes.FAILED, ok ? "Done." : "Device not exist: " + devId);
    }

    //--------------------------------------------------------------------- timers, scenes, tags

    public synchronized boolean updateTimer(SingleTimer timer) {
        if (timer == null) return false;
        boolean isNew = !timers.containsKey(key(timer.devId, timer.timerId));
        timer.lastUpdateUtc = System.currentTimeMillis();
        return queueUpdate(new NetworkRequest.DeviceTimerRequest.SaveDeviceTimer(this, timer, isNew));
    }

    /** Saves a scene record with its extra properties. */
    public synchronized boolean updateDeviceTimer(BatchRecord scene, Map<String, Object> props) {
        if (scene == null) return false;
        if (props != null) applyMap(scene, props);
        scene.lastUpdateUtc = System.currentTimeMillis();
        boolean ok = queueUpdate(new NetworkRequest.SceneRequest.SaveScene(this, scene));
        if (ok) networkListeners.forEach(l -> l.onCodeReceived(this, scene, 0));
        return ok;
    }

    /** Saves a scene item; an item already present is only replaced when forceAdd is set. */
    public synchronized boolean updateScene(ChannelRecord item, boolean forceAdd) {
        if (item == null || !scenes.containsKey(item.sceneId)) return false;
        String k = key(item.sceneId, item.itemId);
        if (sceneItems.containsKey(k) && !forceAdd) return false;
        item.lastUpdateUtc = System.currentTimeMillis();
        boolean ok = queueUpdate(new NetworkRequest.SceneRequest.SaveSceneItem(this, item, !sceneItems.containsKey(k)));
        if (ok) networkListeners.forEach(l -> l.onCaReceived(this, item, 0));
        return ok;
    }

    public synchronized boolean removeSceneItem(UniId sceneId, long itemId) {
        if (!sceneItems.containsKey(key(sceneId, itemId))) return false;
        return queueUpdate(new NetworkRequest.SceneRequest.DeleteSceneItem(this, sceneId, itemId));
    }

    /** Saves a tag (room) record with its extra properties. */
    public synchronized boolean updateSceneItem(ConditionRecord tag, Map<String, Object> props) {
        if (tag == null) return false;
        if (props != null) applyMap(tag, props);
        tag.lastUpdateUtc = System.currentTimeMillis();
        boolean ok = queueUpdate(new NetworkRequest.TagRequest.SaveTag(this, tag));
        if (ok) networkListeners.forEach(l -> l.onCeReceived(this, tag, 0));
        return ok;
    }

    /** Adds a target to a tag. */
    public synchronized boolean updateSchedule(TagItem item) {
        if (item == null || !tags.containsKey(item.tagId)) return false;
        item.lastUpdateUtc = System.currentTimeMillis();
        boolean ok = queueUpdate(new NetworkRequest.TagRequest.SaveTagTarget(this, item, !tagItems.containsKey(key(item.tagId, item.targetId))));
        if (ok) networkListeners.forEach(l -> l.onCfReceived(this, item, 0));
        return ok;
    }

    public synchronized List<TagItem> getRecordsOf(UniId tagId) { return getTagItems(tagId); }

    /** The tag's link to a target (its member record in a room); null when the target is not in the tag. */
    public synchronized TagItem getCeLink(UniId tagId, UniId targetId) { return tagItems.get(key(tagId, targetId)); }

    /** Removes a target from a tag. */
    public synchronized boolean unlinkPair(UniId tagId, UniId targetId) {
        if (!tagItems.containsKey(key(tagId, targetId))) return false;
        return queueUpdate(new NetworkRequest.TagRequest.DeleteTagTarget(this, tagId, targetId));
    }

    /** Removes a tag with its targets. */
    public boolean removeTarget(UniId tagId, boolean sync) { return removeTag(tagId, sync); }

    //---------------------------------------------------------------- online timers and triggers

    /** Sends an online timer or trigger change to the cloud; the model takes it once the cloud did. */
    private void sendOnline(NetworkRequest req, TransDispatcher.TransListener<TransBase> callback) {
        CoreData.getInstance().networkRegistry.sendTransaction(req, (t, code, msg) -> {
            if (code == TransDispatcher.SUCC) applyTransaction(req);
            if (callback != null) callback.TransProcessed(t, code, msg);
        });
    }

    public void addBatchTask(HistoryQuery timer, TransDispatcher.TransListener<TransBase> callback) {
        sendOnline(new NetworkRequest.TimerRequest.CreateTimer(this, timer), callback);
    }

    public void syncHistory(HistoryQuery timer, TransDispatcher.TransListener<TransBase> callback) {
        sendOnline(new NetworkRequest.TimerRequest.UpdateTimer(this, timer), callback);
    }

    public void removeByKey(long timerCreateUtc, TransDispatcher.TransListener<TransBase> callback) {
        sendOnline(new NetworkRequest.TimerRequest.DeleteTimer(this, timerCreateUtc), callback);
    }

    public void addTasksAndRun(List<HistoryQuery> timers, ProcCodes.ResultCallback done) {
        List<NetworkRequest> reqs = new ArrayList<>();
        for (HistoryQuery t : timers) reqs.add(new NetworkRequest.TimerRequest.CreateTimer(this, t));
        CoreData.getInstance().networkRegistry.sendTransactions(reqs, (code, msg) -> {
            if (code == TransDispatcher.SUCC) reqs.forEach(this::applyTransaction);
            done.Ret(code, msg);
        });
    }

    public void addBatchTaskOther(ScheduleRecord trigger, TransDispatcher.TransListener<TransBase> callback) {
        sendOnline(new NetworkRequest.TriggerRequest.CreateTrigger(this, trigger), callback);
    }

    public void syncSchedule(ScheduleRecord trigger, TransDispatcher.TransListener<TransBase> callback) {
        sendOnline(new NetworkRequest.TriggerRequest.UpdateTrigger(this, trigger), callback);
    }

    public void fetchBySeq(long triggerCreateUtc, TransDispatcher.TransListener<TransBase> callback) {
        sendOnline(new NetworkRequest.TriggerRequest.DeleteTrigger(this, triggerCreateUtc), callback);
    }

    public synchronized List<NetSyncTrans> getPendingTasks() {
        List<NetSyncTrans> r = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        return r;
    }

    //---------------------------------------------------------------------------- lans and routes

    public synchronized List<SimpleLanConf> getLansOnly() {
        List<SimpleLanConf> r = new ArrayList<>();
        for (DeviceRecordBase l : lans.values()) {
            LanComm comm = CoreData.getInstance().stateMachine.findDeviceById(l.lanId);
            if (comm != null) r.add(new SimpleLanConf(l, comm));
        }
        return r;
    }

    /** The live lans of the local (phone-side) lan type. */
    public synchronized List<SimpleLanConf> getLansOfType() {
        List<SimpleLanConf> r = new ArrayList<>();
        for (SimpleLanConf c : getLansOnly()) if (c.conf.linkType == 0) r.add(c);
        return r;
    }

    public synchronized Map<UniId, LanComm.LanInfo> getNodeMap() { return new LinkedHashMap<>(nodeMap); }

    public synchronized HostInLan findLanHost(UniId lanId) {
        for (HostInLan h : routes.values()) if (h.lanId.equals(lanId)) return h;
        return null;
    }

    public synchronized HostInLan findLink(UniId hostId, UniId lanId) { return routes.get(key(hostId, lanId)); }

    public synchronized HostInLan findHostByAddr(CommAddr addr, UniId hostId) {
        for (HostInLan h : routes.values()) {
            if (h.hostId.equals(hostId) && addr != null && addr.equals(h.hostAddr)) return h;
        }
        return null;
    }

    /** The route of a lan's host of the given role. */
    public synchronized HostInLan getHostInLanOf(UniId lanId, int role) {
        for (HostInLan h : routes.values()) {
            DeviceInfo d = devices.get(h.hostId);
            if (h.lanId.equals(lanId) && d != null && d.role == role) return h;
        }
        return null;
    }

    /** Routes of a lan. */
    public synchronized List<HostInLan> getLinksOf(UniId lanId) {
        List<HostInLan> r = new ArrayList<>();
        for (HostInLan h : routes.values()) if (h.lanId.equals(lanId)) r.add(h);
        return r;
    }

    /** Routes of a lan whose host is an admin (role 0) device. */
    public synchronized List<HostInLan> getLinksToAdmins(UniId lanId) {
        List<HostInLan> r = new ArrayList<>();
        for (HostInLan h : getLinksOf(lanId)) {
            DeviceInfo d = devices.get(h.hostId);
            if (d != null && d.role == 0) r.add(h);
        }
        return r;
    }

    /** Routes of a device (host). */
    public synchronized List<HostInLan> getLinks(UniId hostId) {
        List<HostInLan> r = new ArrayList<>();
        for (HostInLan h : routes.values()) if (h.hostId.equals(hostId)) r.add(h);
        return r;
    }

    public int getLinkCount(UniId hostId) { return getLinks(hostId).size(); }

    public synchronized void dropHostInLan(HostInLan h) {
        if (h != null) queueUpdate(new NetworkRequest.RouteRequest.DeleteRoute(this, h.hostId, h.lanId));
    }

    /** The local (phone) device of this network. */
    public DeviceInfo getDefaultCe() { return findDevice(getLocalId()); }

    public synchronized boolean updateLan(UniId lanId, boolean reachable, boolean sync) {
        DeviceRecordBase l = lans.get(lanId);
        if (l == null) return false;
        networkListeners.forEach(x -> x.onYReceived(this, l));
        return true;
    }

    //------------------------------------------------------------------------------ users

    /** A member the server no longer lists: its record (and permissions) go with it. */
    public synchronized void removeUser(UniId userId) {
        users.remove(userId);
        permissions.removeIf(p -> p.userId.equals(userId));
    }

    public synchronized void restoreUser(UniId userId) {
        UserRecord u = users.get(userId);
        if (u != null) u.quitUtc = 0L;
    }

    //------------------------------------------------------------------- device senders' calls

    /** Values kept per device while the app runs (the last "tlv" readings of a device). */
    public static class DeviceOptions {
        private final Map<UniId, Map<String, Object>> values = new HashMap<>();

        public synchronized void put(UniId devId, String key, Object value) {
            values.computeIfAbsent(devId, k -> new HashMap<>()).put(key, value);
        }

        public synchronized void remove(UniId devId, String key) {
            Map<String, Object> m = values.get(devId);
            if (m != null) m.remove(key);
        }
    }

    private final DeviceOptions options = new DeviceOptions();

    public DeviceOptions getOptions() { return options; }

    /** Merges the TLV readings a device reported into its status and tells the listeners. */
    public void saveInfo(UniId devId, com.ws.up.base.protocol.ProtocolFields.ValueMap map) {
        DeviceInfo d = findDevice(devId);
        if (d == null || map == null) return;
        synchronized (this) {
            d.getTimer().payload.merge(map);
            RunStatus s = getOrCreateState(devId);
            s.isOnline = true;
            s.lastUpdateUtc = System.currentTimeMillis();
        }
        networkListeners.forEach(l -> l.onPhoneDataReceived(this, d, map));
        networkListeners.forEach(l -> l.onPhoneCodeChanged(this, d, 0));     // the pages that show a device's readings follow its changes
    }

    /** Keeps a state a device answered with (on/off or value) in the device's run status. */
    public void applyCommand(com.ws.up.frame.devices.sender.AbstractActionSender sender, NetworkModels.Command<?> cmd) {
        if (sender == null || cmd == null) return;
        DeviceInfo d;
        synchronized (this) {
            RunStatus s = getOrCreateState(sender.getUniId());
            if (cmd instanceof RunStatus.OnOffStat) s.onOff = ((RunStatus.OnOffStat) cmd).value;
            else if (cmd instanceof RunStatus.ValueStat) s.value = ((RunStatus.ValueStat) cmd).value;
            s.isOnline = true;
            s.lastUpdateUtc = cmd.occurUtc;
            d = findDevice(sender.getUniId());
        }
        if (d != null) networkListeners.forEach(l -> l.onPhoneCodeChanged(this, d, 0));
    }

    /** Keeps what an action that a device carried out leaves: a switch action sets its on/off state. */
    public synchronized void notifyContext(com.ws.up.frame.devices.sender.AbstractActionSender sender, com.ws.up.frame.actions.ActContext.BaseContext ctx) {
        if (sender == null || ctx == null) return;
        RunStatus s = getOrCreateState(sender.getUniId());
        if (ctx instanceof com.ws.up.frame.actions.ActContext.SwitchContext)
            s.onOff = ((com.ws.up.frame.actions.ActContext.SwitchContext) ctx).payload.isOn();
        s.lastUpdateUtc = System.currentTimeMillis();
    }

    /** The device's network record together with its product config (null config when none is cached). */
    public com.ws.up.frame.devices.DeviceInfo getDeviceState(DeviceInfo info) {
        if (info == null) return null;
        return new com.ws.up.frame.devices.DeviceInfo(CoreData.getInstance().appConfigStore.getConfig(info.devId, false), info);
    }

    private final List<NetworkModels.NetMessage> alerts = new ArrayList<>();

    /** The messages handed to sendMessage since the network was loaded, oldest first. */
    public synchronized List<NetworkModels.NetMessage> getAlerts() {
        return new ArrayList<>(alerts);
    }

    /** Marks a message as read (NetStatus.Read). */
    public synchronized void markRead(NetworkModels.NetMessage message) {
        if (message != null) message.status = NetworkModels.NetMessage.NetStatus.Read;
    }

    /** Hands a message of a device (its tagged readings) to the listeners; it is kept for getAlerts. */
    public void sendMessage(NetworkModels.NetMessage message) {
        if (message == null) return;
        synchronized (this) { alerts.add(message); }
        NetworkModels.NetMessage.NetStatus level = new NetworkModels.NetMessage.NetStatus();
        networkListeners.forEach(l -> l.onInfoReceived(this, message, level));
    }

    /** The devices of the network, with the pending (not yet joined) ones when pending is set, only the online ones when onlineOnly is. */
    public synchronized DeviceInfo[] getDevices(boolean pending, boolean onlineOnly) {
        List<DeviceInfo> r = new ArrayList<>();
        for (DeviceInfo d : devices.values()) if (!onlineOnly || isOnline(d.devId)) r.add(d);
        if (pending) for (DeviceInfo d : pendingDevices.values()) if (!onlineOnly || isOnline(d.devId)) r.add(d);
        return r.toArray(new DeviceInfo[0]);
    }

    /** Sends a packet to an address through the first active lan that reaches it. */
    public boolean sendPacket(CommAddr addr, CommPacket pkt, UniId devId) {
        if (addr == null || pkt == null) return false;
        for (SimpleLanConf lan : getLansOnly()) {
            if (lan.realLan == null) continue;
            CommDevice dev = lan.realLan.getDevice(addr);
            if (dev != null && dev.sendPacket(pkt, null)) return true;
        }
        return false;
    }

    /** Keeps the wifi a device reported (ssid and password) in its properties. */
    public void updateWifiInfo(UniId devId, com.ws.up.base.protocol.ProtocolMessages.WifiCredentials wifi) {
        DeviceInfo d = findDevice(devId);
        if (d == null || wifi == null) return;
        Map<String, Object> props = new HashMap<>();
        props.put("wifi.ssid", wifi.ssid.value != null ? new String(wifi.ssid.value, java.nio.charset.StandardCharsets.UTF_8) : "");
        props.put("wifi.psw", wifi.psw.value != null ? new String(wifi.psw.value, java.nio.charset.StandardCharsets.UTF_8) : "");
        synchronized (this) { d.loadProps(props); }
        networkListeners.forEach(l -> l.onPhoneConnected(this, d));
    }

    /** The wifi the device reported it is linked to; null when it reported none. */
    public WifiLinkConfig getWifiLinkConfig(UniId devId) {
        DeviceInfo d = findDevice(devId);
        if (d == null || d.prop == null || d.prop.get("wifi.ssid") == null) return null;
        Object psw = d.prop.get("wifi.psw");
        return new WifiLinkConfig(d.prop.get("wifi.ssid").toString(), psw != null ? psw.toString() : null);
    }

    /**
     * The device reported the group short ids of its slots (slot i holds items[i]): its group profile
     * takes the number of slots, and the model's slots of the device are set to them. False when the
     * device is not known.
     */
    public synchronized boolean removeDeviceFromNetwork(UniId devId, com.ws.up.base.protocol.ProtocolMessages.ListField<Short> slots) {
        if (findDevice(devId) == null || slots == null) return false;
        EventRecord e = getProfile(devId);
        if (e == null) e = registerPendingDevice(findDevice(devId));
        if (e.supportedGroups != slots.items.size()) {
            boolean isNew = e.supportedGroups < 0;
            e.supportedGroups = slots.items.size();
            queueUpdate(new NetworkRequest.GroupConfigRequest.SaveGroupConfig(this, e, isNew));
        }
        for (int i = 0; i < slots.items.size(); i++) {
            int shortId = slots.items.get(i) & 0xffff;
            GroupItemConf cur = getPrivate(devId, i);
            if (cur == null || cur.shortId != shortId) setGroupSlot(devId, i, shortId, shortId);
        }
        return true;
    }

    /** The device left the groups with the listed short ids: its slots holding them are cleared. */
    public synchronized boolean removeTarget(UniId devId, com.ws.up.base.protocol.ProtocolMessages.ListField<Short> groups) {
        if (findDevice(devId) == null || groups == null) return false;
        for (GroupItemConf s : getSortedMembers(devId)) {
            for (Short g : groups.items) if (s.shortId == (g & 0xffff)) { setRoleValue(devId, s.groupIdx); break; }
        }
        return true;
    }

    //--------------------------------------------------------------------------- app queries 2

    final Map<UniId, Integer> signals = new HashMap<>();

    /** The last signal strength (dBm) heard from a device; -127 when none was heard. */
    public synchronized int getSignal(UniId devId) {
        Integer v = devId != null ? signals.get(devId) : null;
        return v != null ? v : -127;
    }

    /** Some lan of the network has a live route, or the phone's Bluetooth session of its mesh lan (lanType 1) is connected. */
    public boolean isConnected() {
        if (!getActiveLans().isEmpty()) return true;
        for (SimpleLanConf c : getLansOnly()) if (c.conf.lanType == 1 && c.realLan.getState().getValue() == 3) return true;
        return false;
    }

    /** A mesh lan (lanType 1) of the network has a live route. */
    public synchronized boolean isActive() {
        for (SimpleLanConf c : getActiveLans()) if (c.conf.lanType == 1) return true;
        return false;
    }

    /** The network is reached only through the wan (every lan with a live route is a wan, lanType 2). */
    public synchronized boolean isUsingWan() {
        List<SimpleLanConf> active = getActiveLans();
        if (active.isEmpty()) return false;
        for (SimpleLanConf c : active) if (c.conf.lanType != 2) return false;
        return true;
    }

    /** The device hosts a route into a lan (it is an access point of the network). */
    public synchronized boolean isAccessPoint(UniId devId) {
        if (devId == null) return false;
        for (HostInLan h : routes.values()) if (devId.equals(h.hostId)) return true;
        return false;
    }

    /** The devices that host no route into a lan. */
    public synchronized List<DeviceInfo> getNonRouterDevices() {
        List<DeviceInfo> r = new ArrayList<>();
        for (DeviceInfo d : devices.values()) if (!isAccessPoint(d.devId)) r.add(d);
        return r;
    }

    /** The location labels of the network (its labels text, comma separated); empty when none. */
    public synchronized List<String> getLabelNames() {
        List<String> r = new ArrayList<>();
        if (info.labels != null) for (String l : info.labels.split(",")) if (!l.trim().isEmpty()) r.add(l.trim());
        return r;
    }

    /** Renames the network: on the server, then in the local model (a local-only network changes at once). */
    public void rename(String name, ProcCodes.ResultCallback callback) { updateInfo("name", name, callback); }

    /** Sets the network's location label ("" for none). */
    public void setLabel(String labels, ProcCodes.ResultCallback callback) { updateInfo("labels", labels, callback); }

    private void updateInfo(String column, String value, ProcCodes.ResultCallback callback) {
        Runnable apply = () -> {
            synchronized (this) {
                if ("name".equals(column)) info.name = value; else info.labels = value;
                info.lastUpdateUtc = System.currentTimeMillis();
            }
            notifyDataChanged();
        };
        if (UniId.LOOPBACK_ID.equals(getOwnerId())) {
            apply.run();
            CoreData.getInstance().networkManager.getConfigStore().put(UniId.LOOPBACK_ID, getNetworkId(), info);
            if (callback != null) callback.Ret(ProcCodes.SUCC, "Local network updated.");
            return;
        }
        com.dalvetec.utils.PortableOrm.EntityMapper.QueryBuilder q = new com.dalvetec.utils.PortableOrm.EntityMapper.QueryBuilder();
        q.addColumn(column, value);
        NetSyncTrans.NetworkOps.NetworkInfoUpdate update = new NetSyncTrans.NetworkOps.NetworkInfoUpdate(this, q);
        update.send((code, message, request, response) -> {
            boolean ok = code == 0 && response != null && response.rspCode == com.ws.up.frame.ProcMessages.ProcTableA.OK;
            if (ok) apply.run();
            if (callback != null) callback.Ret(ok ? ProcCodes.SUCC : ProcCodes.FAILED, message);
        });
    }

    /** The mesh short ids of the devices that have one, in device order. */
    public synchronized ArrayList<Integer> getShortIdList() {
        ArrayList<Integer> r = new ArrayList<>();
        for (DeviceInfo d : devices.values()) if (d.shortId >= 0) r.add(d.shortId);
        return r;
    }

    /** How many network cameras (the device family of DeviceKind.Category.IPC) the network has. */
    public synchronized int countIpcDevices() {
        int n = 0;
        for (DeviceInfo d : devices.values()) if ((d.type & 0xFF00) == NetworkModels.DeviceKind.Category.IPC) n++;
        return n;
    }

    /** How many security rules (online triggers of type "security") the network has; only the enabled ones when enabledOnly. */
    public synchronized int countSecurity(boolean enabledOnly) {
        int n = 0;
        for (ScheduleRecord t : onlineTriggers.values()) if ("security".equals(t.type) && (!enabledOnly || !t.disable)) n++;
        return n;
    }

    /** The devices that hold a slot of the group. */
    public synchronized List<DeviceInfo> getMemberDevices(UniId groupId) {
        List<DeviceInfo> r = new ArrayList<>();
        for (GroupItemConf s : getMembers(groupId)) {
            DeviceInfo d = devices.get(s.devId);
            if (d != null && !r.contains(d)) r.add(d);
        }
        return r;
    }

    /** How many targets the tag holds. */
    public int getRecordCount(UniId tagId) { return getTagItems(tagId).size(); }

    /** The scenes of the network. */
    public synchronized List<BatchRecord> getSchedules() { return new ArrayList<>(scenes.values()); }

    /** The timers of a device, by timer id. */
    public synchronized List<SingleTimer> getDeviceTimers(UniId devId) {
        List<SingleTimer> r = new ArrayList<>();
        for (SingleTimer t : timers.values()) if (t.devId.equals(devId)) r.add(t);
        r.sort((a, b) -> Integer.compare(a.timerId, b.timerId));
        return r;
    }

    /** The handler of the device with a short id; null when no device has it. */
    public BaseDevice getDeviceByShortId(int shortId) {
        DeviceInfo d = getDeviceInfoByShortId(shortId);
        return d != null ? getDeviceHandler(d.devId) : null;
    }

    /** The devices that host a route into a lan of a lan type (0 mesh, 1 lan, 2 wan), each once. */
    public synchronized List<UniId> getIdsByType(int lanType) {
        Set<UniId> r = new LinkedHashSet<>();
        for (HostInLan h : routes.values()) {
            DeviceRecordBase l = lans.get(h.lanId);
            if (l != null && l.lanType == lanType && devices.containsKey(h.hostId)) r.add(h.hostId);
        }
        return new ArrayList<>(r);
    }

    /** The bridges through which the live mesh lans of the network are reached. */
    public List<com.ws.up.base.comm.MeshLan.MeshBridge> getPollers() {
        List<com.ws.up.base.comm.MeshLan.MeshBridge> r = new ArrayList<>();
        for (SimpleLanConf c : getLansOnly()) {
            if (c.realLan instanceof com.ws.up.base.comm.MeshLan) r.addAll(((com.ws.up.base.comm.MeshLan) c.realLan).getBridges());
        }
        return r;
    }

    /** The devices of a type. */
    public synchronized List<DeviceInfo> listDevicesByType(int type) {
        List<DeviceInfo> r = new ArrayList<>();
        for (DeviceInfo d : devices.values()) if (d.type == type) r.add(d);
        return r;
    }

    /** This phone hosts the network: the local user owns it (or the network exists only here). */
    public boolean isLocalHost() {
        UniId owner = getOwnerId();
        return owner == null || owner.equals(UniId.LOOPBACK_ID) || owner.equals(getLocalUserId());
    }

    /** The online timers that act on target (of targetType, any type when null). */
    public synchronized List<HistoryQuery> getTimers(UniId target, String targetType) {
        List<HistoryQuery> r = new ArrayList<>();
        for (HistoryQuery t : onlineTimers.values())
            if ((target == null || target.equals(t.targetId)) && (targetType == null || targetType.equals(t.targetType))) r.add(t);
        return r;
    }

    /** The online triggers that act on target (of targetType) and fire from src; a null argument matches all. */
    public synchronized List<ScheduleRecord> getTriggers(UniId target, UniId src, String targetType) {
        List<ScheduleRecord> r = new ArrayList<>();
        for (ScheduleRecord t : onlineTriggers.values())
            if ((target == null || target.equals(t.targetId)) && (src == null || src.equals(t.srcId))
                    && (targetType == null || targetType.equals(t.targetType))) r.add(t);
        return r;
    }

    /** Number of IR key slots a custom remote has. */
    static final int IR_KEY_SLOTS = 64;

    /**
     * Hands handler the first IR key slot of the blaster that no learned key of a custom remote under it
     * uses (the blaster holds one code per slot for all of them), or -1 when the blaster is not known or
     * every slot is taken.
     */
    public void requestIndexFor(UniId devId, com.dalvetec.utils.BackPressHandler<Integer> handler) {
        if (handler == null) return;
        DeviceInfo d = findDevice(devId);
        int slot = -1;
        if (d != null) {
            Set<Integer> used = new HashSet<>();
            for (DeviceInfo c : getDevicesOfNode(devId))
                if (c.type == NetworkModels.DeviceCatalog.SmartDeviceType.customRemote && c.prop != null)
                    for (NetworkModels.DeviceConfig.IrKeyConfig k : c.prop.getIrKeyMap().values()) used.add(k.position);
            for (int i = 0; i < IR_KEY_SLOTS; i++) if (!used.contains(i)) { slot = i; break; }
        }
        handler.onData(slot);
    }

    /**
     * Hands handler how many IR keys the device supports: the count kept in its properties, else the
     * slot count of a custom remote (IR_KEY_SLOTS), which is then kept; -1 when the device is not known.
     */
    public void requestIrKeyCount(UniId devId, com.dalvetec.utils.BackPressHandler<Integer> handler) {
        if (handler == null) return;
        DeviceInfo d = findDevice(devId);
        int count = -1;
        if (d != null && d.prop != null) {
            count = d.prop.getIrKeyCount();
            if (count < 0) {
                count = IR_KEY_SLOTS;
                d.prop.setIrKeyCount(count);
            }
        }
        handler.onData(count);
    }

    //------------------------------------------------------------------------- notifications

    public synchronized void addNotification(NetworkModels.Notification n) {
        if (n != null) notifications.add(n);
    }

    public void notifyDataChanged() { networkListeners.forEach(l -> l.onGatewayChanged(this)); }

    public void refreshDevices() {
        for (DeviceInfo d : getAllDevices()) networkListeners.forEach(l -> l.onPhoneConnected(this, d));
    }

    public void refreshGroups() {
        for (GroupItem g : getGroups()) networkListeners.forEach(l -> l.onOReceived(this, g));
    }

    public void refreshNetwork() {
        // the phone's own Bluetooth is the link of a mesh lan (lanType 1): its session opens with the network
        for (DeviceRecordBase l : getLans()) if (l.lanType == 1) {
            openLan(l);
            CoreData.getInstance().stateMachine.detectorForInfo(l).addListener(hubListener);
        }
        refreshDevices();
        refreshGroups();
        notifyDataChanged();
    }

    //---------------------------------------------------------------------------- life cycle

    public void initialize() {
        released = false;
        networkListeners.forEach(l -> l.onReady(this));
    }

    public synchronized void schedulePoll() { polling = true; }

    public synchronized void stopPolling() { polling = false; }

    public void shutdown(boolean notify) {
        stopPolling();
        CoreData.getInstance().deviceManager.shutdownNetwork(getNetworkId());
        if (notify) networkListeners.forEach(l -> l.onClosed(this));
    }

    public void release() {
        shutdown(false);
        released = true;
        networkListeners.clear();
        detectors.clear();
    }

    /** Writes the queued changes of this network to the sync at once. */
    public void flushPending() { CoreData.getInstance().networkRegistry.trySync(); }

    /** Uploads the local changes of this network now. */
    public void saveNow() { CoreData.getInstance().networkRegistry.trySync(); }

    /** A sensor trigger pushed for a device of this network: its state is stored and told. */
    public void handleTrigger(NetworkModels.NetMessage.MessageTrigger trigger) {
        DeviceInfo d = findDevice(trigger.deviceId);
        if (d == null) return;
        synchronized (this) {
            RunStatus s = getOrCreateState(d.devId);
            s.isOnline = true;
            s.onOff = trigger.state == NetworkModels.NetMessage.MessageTrigger.SensorState2.ON;
            s.value = trigger.sensorType;
            s.lastUpdateUtc = trigger.occurUtc;
        }
        networkListeners.forEach(l -> l.onPhoneCodeChanged(this, d, trigger.state));
    }

    //------------------------------------------------------------------------- app queries

    private final NetworkStatus status = new NetworkStatus();

    /** Traffic and reachability of this network. */
    public NetworkStatus getStatus() { return status; }

    /** The local user's role in this network ("network.user.role.*"); owner when unknown and the user owns it. */
    private String localRole() {
        UserRecord u = getRole();
        if (u != null) return u.role;
        return getLocalUserId() != null && getLocalUserId().equals(getOwnerId()) ? "network.user.role.owner" : "network.user.role.guest";
    }

    /** The local user may manage the network: it owns the network or is an admin of it. */
    public boolean isAdmin() {
        String r = localRole();
        return "network.user.role.owner".equals(r) || "network.user.role.admin".equals(r);
    }

    public boolean isLocalOwnerOrAdmin() { return isAdmin(); }

    /** Notifications of this network not read yet. */
    public synchronized boolean hasUnread() { return !notifications.isEmpty(); }

    public synchronized boolean hasOnlineDevice() {
        for (RunStatus s : runStatus.values()) if (s.isOnline && devices.containsKey(s.devId)) return true;
        return false;
    }

    /** The number of rooms (tags) that hold the device or group: 0 for one in no room. */
    public synchronized int getTypeOf(UniId id) {
        int n = 0;
        for (TagItem i : tagItems.values()) if (i.targetId.equals(id)) n++;
        return n;
    }

    /** The id of the device or group with a short id; null when none has it. */
    public synchronized UniId getUniIdByShortId(int shortId) {
        DeviceInfo d = getDeviceInfoByShortId(shortId);
        return d != null ? d.devId : getGroupIdByShortId(shortId);
    }
}
