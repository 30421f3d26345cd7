/*
 * Keeps a user's networks in step with the server in both directions. Local changes become
 * NetworkSyncTrans records in a per-user upload queue through processTransaction. queueUpSync
 * sends them in batches of up to 80 and moves each accepted one to a done queue; the timers and
 * the sync calls drive these uploads. Downloads come two ways. A transaction query covers the time
 * since the network's last refresh; applyDownSyncResult stores its records in a download queue,
 * drops superseded ones and applies the rest. Part reads (base info, config, users, routes, run
 * status) are applied wholesale by finishPartSync, which then clears both download queues.
 * setLocalUserId must run before the queues exist; until then processTransaction drops changes and
 * trySyncAll stops early.
 */
package com.ws.up.frame.network;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.RequestContext;
import com.ws.up.frame.TransBase;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.account.AccountServer;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器/云端数据同步
 */
public class NetworkSync
{
    private static final String TAG = "h";
    
    /**
     * Upload timer. Its task is syncAllForced, which runs trySyncAll with waiting on, and
     * processTransaction triggers it each time a record is queued.
     */
    Util.RepeatTimer toSync;
    /**
     * Download timer. Its task is syncDown, which visits every network of the local user, and
     * processTransaction triggers it after device and group changes.
     */
    Util.RepeatTimer downSync;
    
    /**
     * Per-user store of local changes awaiting upload, keyed by network id and record key. It is
     * built in setLocalUserId, so it is null until a user is set.
     */
    private NetworkModels.MethodSigKey upQueue;
    /**
     * Records the server accepted, moved here from upQueue by queueUpSync; changedSince compares
     * their createUtc with a part read's start time.
     */
    private NetworkModels.MethodSigKey upDoneQueue;
    /**
     * Records downloaded by a transaction query, kept until applyDownSyncResult handles them;
     * finishPartSync clears a network's share after a part read.
     */
    private NetworkModels.MethodSigKey downQueue;
    /**
     * Downloaded records already handled; applyDownSyncResult compares each new record with the
     * entry of the same key, uri and ver to skip changes older than what was applied.
     */
    private NetworkModels.MethodSigKey downDoneQueue;
    /** Download answers and part syncs come back on several threads: a part sync's clearing of the download queues must not fall between an answer's storing and applying. */
    private final Object downLock = new Object();
    
    /**
     * Gap that syncAllParts checks before reading the network list; the setInvalid comment calls
     * it five minutes, and handleNetworkList resets it after a failed read.
     */
    private Util.Gap toSyncLimit;
    private Util.Gap downSyncLimit;
    
    public final AccountServer.SessionListener sessionListener = new AccountServer.SessionListener()
    {
    };
    
    /**
     * Fair lock held across a whole syncAllNetworksAt pass; tryAcquireSync waits at most 3000 ms
     * for it, so overlapping passes give up instead of queueing.
     */
    private Lock syncLock = new ReentrantLock(true);
    /**
     * Cleared by the first syncAllNetworksAt call, which then reloads the network list once before
     * walking the networks.
     */
    private boolean firstSync = true;
    /**
     * Set while trySyncAll runs; the method is synchronized, so other threads wait on the monitor,
     * and this flag turns away a nested call on the same thread.
     */
    private boolean syncing;
    public final CallbackList<Object> listeners = new CallbackList<>();
    private final long dayms = 86400000L;
    
    /**
     * The user whose queues are open; UniId.LOOPBACK_ID marks a local-only user, for whom
     * queueing, list reloads and part syncs are skipped.
     */
    private UniId lastUserId = null;
    
    public NetworkSync(AccountServer accountServer)
    {
        // The timer arguments are passed as they stand; both timers run their task on their own
        // schedule and also when triggered.
        toSync = new Util.RepeatTimer(-1L, 0L, 120000L, 300000L, () -> syncAllForced());
        downSync = new Util.RepeatTimer(-1L, 0L, 8000L, 45000L, () -> syncDown());
        syncing = false;
        toSyncLimit = new Util.Gap(300000L);
        downSyncLimit = new Util.Gap(300000L);
    }
    
    /**
     * Sorts records by occurUtc, oldest first.
     */
    private static int compareByTimestamp(NetworkModels.NetworkSyncTrans a, NetworkModels.NetworkSyncTrans b)
    {
        return Long.compare(a.occurUtc, b.occurUtc);
    }
    
    /**
     * Rebuilds a NetworkRequest from a stored record. The first uri segment picks which id to
     * parse, a regex over the whole uri picks the request family, and the method picks save,
     * modify or delete. It returns null for a version above 1, a uri with fewer than two segments,
     * a body that is not a JSON object, a uri or method with no match, or a network id the manager
     * does not know.
     */
    static NetworkRequest createTransaction(GlobalNetwork network, NetworkModels.NetworkSyncTrans tran)
    {
        if (tran.ver > 1) return null;
        // Example: "devices/<uuid>/timers/3" splits into devices, <uuid>, timers and 3; parts[1]
        // becomes deviceId and parts[3] the timer index further down.
        String[] parts = tran.uri.split("/");
        if (parts.length < 2) return null;
        UniId ownerId = null;
        UniId deviceId = null;
        UniId groupId = null;
        UniId sceneId = null;
        UniId tagId = null;
        UniId lanId = null;
        switch (parts[0])
        {
            //--------设备相关
            case "routes":
            // A route uri starts with its host device's id, so "routes" and "devices" both fill
            // deviceId.
            case "devices":
                deviceId = new UniId(parts[1]);
                break;
            case "groups": //--------群组相关
                groupId = new UniId(parts[1]);
                break;
            case "scenes": //--------场景相关
                sceneId = new UniId(parts[1]);
                break;
            case "tags": //--------标签相关
                tagId = new UniId(parts[1]);
                break;
            case "lans": //--------局域网相关
                lanId = new UniId(parts[1]);
                break;
            case "users": //--------用户相关
                ownerId = new UniId(parts[1]);
                break;
        }
        // A route may name a lan as "routes/<dev>/lans/<lan>", which puts the lan id in parts[3]
        // while parts[1] stays the device.
        if (parts.length > 2 && "lans".equals(parts[2]))
        {
            lanId = new UniId(parts[3]);
        }
        NetworkRequest trans = null;
        RequestContext.JsonReader reader;
        try
        {
            // The body is parsed before the uri is matched, so an unparsable body returns null
            // even for a delete that needs no fields.
            reader = new RequestContext.JsonReader(new JSONObject(tran.value));
            // create is true only for PUT; where POST shares a request class with PUT, it passes
            // false.
            boolean create = tran.method.equals("PUT");
            //--------用户网络.
            if (tran.uri.matches("users/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                // The uuid patterns take lowercase hex only and allow one trailing slash; a uri
                // matching none of the branches returns null at the end of the chain.
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.PermissionRequest.SaveUser(network,
                                ownerId, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.PermissionRequest.DeleteUser(network, ownerId);
                        break;
                }
            }
            /* 基本消息变更. */
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                switch (tran.method)
                {
                    case "PUT":
                        trans = new NetworkRequest.DeviceRequest.SaveDevice(network, deviceId, reader);
                        break;
                    case "MODIFY":
                        trans = new NetworkRequest.DeviceRequest.ModifyDevice(network, deviceId, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.DeviceRequest.DeleteDevice(network, deviceId);
                        break;
                }
            }
            //--------------设备组配置
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/groupConfig/?"))
            {
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.GroupConfigRequest.SaveGroupConfig(network, deviceId, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.GroupConfigRequest.DeleteGroupConfig(network, deviceId);
                        break;
                }
            }
            //--------------逻辑组
            /* 逻辑组配置. */
            else if (tran.uri.matches("groups/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                switch (tran.method)
                {
                    case "PUT":
                        trans = new NetworkRequest.GroupRequest.SaveGroup(network, groupId, reader);
                        break;
                    case "MODIFY":
                        trans = new NetworkRequest.GroupRequest.ModifyGroup(network, groupId, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.GroupRequest.DeleteGroup(network, groupId);
                        break;
                }
            }
            //--------------设备组分项
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/groupSlots/\\d{1,12}/?"))
            {
                // The slot index is the fourth segment, e.g. "devices/<uuid>/groupSlots/2" gives
                // 2.
                int index = Integer.parseInt(parts[3]);
                switch (tran.method)
                {
                    case "PUT":
                    case "POST":
                        trans = new NetworkRequest.GroupSlotRequest.SaveGroupSlot(network, deviceId, index, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.GroupSlotRequest.DeleteGroupSlot(network, deviceId, index);
                        break;
                }
            }
            //------------------定时器设备基本配置.
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/timerConfig/?"))
            {
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.DeviceTimerRequest.SaveTimerConfig(network, deviceId, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.DeviceTimerRequest.DeleteTimerConfig(network, deviceId);
                        break;
                }
            }
            /* 定时器定义. */
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/timers/\\d{1,12}/?"))
            {
                int index = Integer.parseInt(parts[3]);
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.DeviceTimerRequest.SaveDeviceTimer(network, deviceId, index, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.DeviceTimerRequest.DeleteDeviceTimer(network, deviceId, index);
                        break;
                }
            }
            /* 运行状态. */
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/runStatus/?"))
            {
                switch (tran.method)
                {
                    case "PUT":
                        trans = new NetworkRequest.DeviceStatusRequest.SaveDeviceStatus(network, deviceId, reader);
                        break;
                    case "MODIFY":
                        trans = new NetworkRequest.DeviceStatusRequest.RunStatusFields(network, deviceId, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.DeviceStatusRequest.DeleteRunStatus(network, deviceId);
                        break;
                }
            }
            /* 运行状态分项. */
            else if (tran.uri.matches("devices/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/runStatus/[a-zA-Z_][a-zA-Z0-9_]{0,12}/?"))
            {
                // The run type is a name segment of 1 to 13 letters, digits or underscores, not
                // starting with a digit, passed on as text.
                String runType = parts[3];
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.DeviceStatusRequest.SaveRunStatus(network, deviceId, runType, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.DeviceStatusRequest.DeleteStatType(network, deviceId, runType);
                        break;
                }
            }
            /* 场景集合. */
            else if (tran.uri.matches("scenes/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.SceneRequest.SaveScene(network, sceneId, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.SceneRequest.DeleteScene(network, sceneId);
                        break;
                }
            }
            //--------------场景项
            else if (tran.uri.matches("scenes/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/items/-?\\d{1,24}/?"))
            {
                // Scene item ids may be negative, so the pattern allows a leading minus.
                long itemId = Long.parseLong(parts[3]);
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.SceneRequest.SaveSceneItem(network, sceneId, itemId, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.SceneRequest.DeleteSceneItem(network, sceneId, itemId);
                        break;
                }
            }
            /* 标签操作. */
            else if (tran.uri.matches("tags/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.TagRequest.SaveTag(network, tagId, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.TagRequest.DeleteTag(network, tagId);
                        break;
                }
            }
            //--------------标签项
            else if (tran.uri.matches("tags/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/targets/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                // The target segment is a device or group uuid and is passed on without telling
                // the two apart.
                UniId groupOrDev = new UniId(parts[3]);
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.TagRequest.SaveTagTarget(network, tagId, groupOrDev, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.TagRequest.DeleteTagTarget(network, tagId, groupOrDev);
                        break;
                }
            }
            /* 局域网定义变更. */
            else if (tran.uri.matches("lans/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
            {
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.LanRequest.SaveLan(network, lanId, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.LanRequest.DeleteLan(network, lanId);
                        break;
                }
            }
            /* 局域网路由变更. */
            else if (tran.uri.matches("routes/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}(/lans/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12})?/?"))
            {
                // Matches both "routes/<dev>" and "routes/<dev>/lans/<lan>"; in the first form
                // lanId stays null.
                switch (tran.method)
                {
                    case "POST":
                    case "PUT":
                        trans = new NetworkRequest.RouteRequest.SaveRoute(network, deviceId, lanId, create, reader);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.RouteRequest.DeleteRoute(network, deviceId, lanId);
                        break;
                }
            }
            /* 时间触发器. */
            else if (tran.uri.matches("onlineTimers/[\\d]+"))
            {
                // Online timers carry no id segment that the tree uses; the whole body is read
                // into a record through its mapper, and a delete names the timer by that record's
                // createUtc.
                NetworkModels.HistoryQuery conf = (NetworkModels.HistoryQuery) (new NetworkModels.HistoryQuery()).getOrm().toColumnValue(reader);
                switch (tran.method)
                {
                    case "POST":
                        trans = new NetworkRequest.TimerRequest.CreateTimer(network, conf);
                        break;
                    case "PUT":
                        trans = new NetworkRequest.TimerRequest.UpdateTimer(network, conf);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.TimerRequest.DeleteTimer(network, conf.createUtc);
                        break;
                }
            }
            /* 触发器. */
            else if (tran.uri.matches("onlineTriggers/[\\d]+"))
            {
                // As with online timers: the body becomes the record and a delete names the
                // trigger by its createUtc.
                NetworkModels.ScheduleRecord data = (NetworkModels.ScheduleRecord) (new NetworkModels.ScheduleRecord()).getOrm().toColumnValue(reader);
                switch (tran.method)
                {
                    case "POST":
                        trans = new NetworkRequest.TriggerRequest.CreateTrigger(network, data);
                        break;
                    case "PUT":
                        trans = new NetworkRequest.TriggerRequest.UpdateTrigger(network, data);
                        break;
                    case "DELETE":
                        trans = new NetworkRequest.TriggerRequest.DeleteTrigger(network, data.createUtc);
                        break;
                }
            } else
            {
                return null;
            }
            // A matched uri with an unlisted method, such as MODIFY on a scene, leaves trans null.
            if (trans == null)
            {
                return null;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        // The request takes the record's id, times and stored body, so an upload answer can be
        // matched back to it by transId.
        trans.transId = tran.id;
        trans.method = tran.method;
        trans.uri = tran.uri;
        trans.ver = tran.ver;
        trans.occurUtc = tran.occurUtc;
        trans.createUtc = tran.createUtc;
        trans.value = tran.value;
        // The network is looked up again by the record's own network id and replaces the one the
        // request was built with; an unknown id makes the whole call return null.
        trans.network = CoreData.getInstance().networkManager.getNetwork(tran.networkId);
        if (trans.network == null
                || trans.method == null)
        {
            return null;
        }
        return trans;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.SingleTimer fillDeviceStatus(NetworkModels.SingleTimer target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rParent = parent;
        // The timer entry sits inside a timer config, so its device id comes from the parent
        // config and only then are the entry's own fields applied.
        target.devId = rParent.getValueOr("deviceId", target.devId);
        target.applyConfig(reader);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.HostInLan fillRoute(NetworkModels.HostInLan target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rParent = parent;
        // The lan id comes from the enclosing lan entry and the host from the route entry; "local"
        // holds an address as JSON text, parsed into a CommAddr only when present.
        target.lanId = rParent.getValueOr("lanId", target.lanId);
        target.hostId = reader.getValueOr("hostId", target.hostId);
        if (reader.hasColumn("local"))
        {
            target.hostAddr = (new CommAddr(0, 0)).parseJson((String) reader.getValueOr("local", "{}"));
        }
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.Members.UserRecord fillMemberUser(GlobalNetwork network, List allUserRef, NetworkModels.Members.UserRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        target.userId = reader.getValueOr("userId", target.userId);
        // Nick name, email and avatar fall back to empty strings, not to the record's earlier
        // values.
        target.nickName = reader.getValueOr("nickName", "");
        target.email = reader.getValueOr("email", "");
        target.avatarUri = reader.getValueOr("avatarUri", "");
        JSONObject oPerms = null;
        try
        {
            // permissions maps a role name to an array of ids; each id becomes an AuthPermission
            // appended to allUserRef, which the caller stores after the users. Example:
            // {"admin":["<a>","<b>"]} adds two admin entries for this user.
            String sPerms = reader.getValueOr("permissions", "{}");
            oPerms = new JSONObject(sPerms);
            for (Iterator<String> it = oPerms.keys(); it.hasNext(); )
            {
                String role = it.next();
                JSONArray arr = oPerms.optJSONArray(role);
                if (arr != null && arr.length() > 0)
                {
                    for (int i = 0, l = arr.length(); i < l; ++i)
                    {
                        try
                        {
                            // An id that fails to parse is logged and skipped; the other ids of
                            // the role still count.
                            UniId id = new UniId(arr.getString(i));
                            NetworkModels.Members.AuthPermission perm = new NetworkModels.Members.AuthPermission(network.getNetworkId());
                            perm.userId = target.userId;
                            perm.authId = id;
                            perm.permission = role;
                            allUserRef.add(perm);
                        } catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return target;
    }
    
    /**
     * Builds the queue record for a request under the network's local user and owner. createUtc is
     * the time of this call, which changedSince compares with a part read's start to decide
     * whether a change may be missing from that read.
     */
    static NetworkModels.NetworkSyncTrans toRecord(NetworkRequest tran)
    {
        NetworkModels.NetworkSyncTrans trans = new NetworkModels.NetworkSyncTrans(tran.network.getLocalUserId());
        trans.id = tran.transId;
        trans.userId = tran.network.getLocalUserId();
        trans.ownerId = tran.network.getOwnerId();
        trans.occurUtc = tran.occurUtc;
        trans.createUtc = System.currentTimeMillis();
        trans.value = tran.toBody();
        trans.method = tran.method;
        trans.uri = tran.uri;
        trans.ver = tran.ver;
        trans.networkId = tran.network.getNetworkId();
        return trans;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.HistoryQuery fillOnlineTimer(NetworkModels.HistoryQuery target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        // The record is kept as the mapper read it.
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.ScheduleRecord fillOnlineTrigger(NetworkModels.ScheduleRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.RunStatus fillRunStatus(NetworkModels.RunStatus target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        // Both ids come from the status entry itself, keeping the record's values when absent.
        target.devId = reader.getValueOr("deviceId", target.devId);
        target.networkId = reader.getValueOr("networkId", target.networkId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.BatchRecord fillScene(NetworkModels.BatchRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        target.sceneId = reader.getValueOr("sceneId", target.sceneId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.DeviceInfo fillDevice(GlobalNetwork network, NetworkModels.DeviceInfo target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader info = reader;
        // The network id is set from the network being filled, not from the entry; shortId keeps
        // the record's value when the entry lacks it.
        target.devId = info.getValueOr("deviceId", target.devId);
        target.shortId = info.getValueOr("shortId", Integer.valueOf(target.shortId)).intValue();
        target.networkId = network.getNetworkId();
        target.applyConfig(info);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.ChannelRecord fillSceneItem(NetworkModels.ChannelRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rParent = parent;
        target.sceneId = rParent.getValueOr("sceneId", target.sceneId);
        // itemId arrives as text and defaults to "0"; the scene id comes from the enclosing scene
        // entry.
        target.itemId = Long.parseLong((String) reader.getValueOr("itemId", (Object) "0"));
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.ConditionRecord fillTag(NetworkModels.ConditionRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rParent = reader;
        target.tagId = rParent.getValueOr("tagId", target.tagId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.TagItem fillTagItem(NetworkModels.TagItem target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        // Tag targets take their tag id from the enclosing tag entry.
        target.tagId = parent.getValueOr("tagId", target.tagId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.RuleRecord fillDeviceTimer(NetworkModels.RuleRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rParent = reader;
        target.devId = rParent.getValueOr("deviceId", target.devId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.EventRecord fillDeviceConfig(NetworkModels.EventRecord target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        target.devId = reader.getValueOr("deviceId", target.devId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.GroupItem fillGroup(NetworkModels.GroupItem target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rParent = reader;
        // Both ids come from the group entry itself; shortId keeps the record's value when absent.
        target.groupId = rParent.getValueOr("groupId", target.groupId);
        target.shortId = rParent.getValueOr("shortId", Integer.valueOf(target.shortId)).intValue();
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.GroupItemConf fillGroupItem(NetworkModels.GroupItemConf target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        // The device comes from the parent group config, and the group's short id from "shortId" on
        // the item (its slot, groupIdx, is the item's place in the array).
        RequestContext.JsonReader rParent = parent;
        target.devId = rParent.getValueOr("deviceId", target.devId);
        target.shortId = reader.getValueOr("shortId", Integer.valueOf(target.shortId)).intValue();
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.KeyEntry fillKey(NetworkModels.KeyEntry target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        target.keyId = (String) reader.getValueOr("keyId", (Object) target.keyId);
        return target;
    }
    
    /* 数据字段映射. */
    private static NetworkModels.DeviceRecordBase fillLan(NetworkModels.DeviceRecordBase target, RequestContext.JsonReader reader, RequestContext.JsonReader parent)
    {
        RequestContext.JsonReader rNode = parent;
        // The lan id is read from the parent reader; lans are parsed in the flat form, where the
        // parent is the entry itself, so this reads the entry's own lanId.
        target.lanId = rNode.getValueOr("lanId", target.lanId);
        target.initExtend(reader);
        return target;
    }
    
    /**
     * Flat form: each array element becomes one record.
     */
    private <TYPE extends PortableOrm.BaseRecord> List<TYPE> parseList(JSONArray array, PortableOrm.BaseRecord<TYPE> model, Processor<TYPE> deal, String belongKey)
    {
        return parseList(array, null, model, deal, belongKey);
    }
    
    /**
     * Reads records of one type from a JSON array. Without checkMap each object element becomes a
     * record, and the processor sees it as both reader and parent. With checkMap, each element's
     * array under that key is expanded and every child becomes a record with the element as
     * parent. Example: tags [{tagId: A, items: [x, y]}] with "items" gives two records whose
     * processor reads A from the parent. A null array or model yields an empty list.
     */
    private <TYPE extends PortableOrm.BaseRecord> List<TYPE> parseList(JSONArray array, String checkMap, PortableOrm.BaseRecord<TYPE> model, Processor<TYPE> deal, String mapKey)
    {
        List<TYPE> target = new ArrayList<>();
        if (array == null || model == null) return target;
        PortableOrm.EntityMapper<TYPE> mapper = model.getOrm();
        for (int i = 0, l = array.length(); i < l; ++i)
        {
            JSONObject oEntry = array.optJSONObject(i);
            // Null and non-object elements are skipped.
            if (oEntry == null || array.isNull(i)) continue;
            if (checkMap == null)
            {
                RequestContext.JsonReader info = new RequestContext.JsonReader(oEntry);
                TYPE t = null;
                try
                {
                    t = (TYPE) mapper.readEntity(info);
                    if (deal != null) t = deal.proc(t, info, info);
                } catch (Throwable tw)
                {
                    // If the mapper throws, the entry is dropped; if only the processor throws, t
                    // still holds the mapper's record and it is kept.
                    tw.printStackTrace();
                }
                if (t != null)
                {
                    target.add(t);
                }
                continue;
            }
            JSONArray arr = null;
            arr = oEntry.optJSONArray(checkMap);
            // An element without the key, or with null under it, adds nothing.
            if (arr != null && !oEntry.isNull(checkMap))
            {
                RequestContext.JsonReader parentInfo = new RequestContext.JsonReader(oEntry);
                for (int j = 0, m = arr.length(); j < m; ++j)
                {
                    TYPE t = null;
                    JSONObject oMapItem = null;
                    // 分组项只存 shortID 数组, 转成对象再解析.
                    if (model instanceof NetworkModels.GroupItemConf)
                    {
                        oMapItem = new JSONObject();
                        try
                        {
                            // Slot entries are plain numbers, so each one is wrapped in an object
                            // holding its value (-1 when not a number) and its index j before
                            // mapping.
                            oMapItem.putOpt("shortID", arr.optLong(j, -1L));
                            oMapItem.putOpt("groupIdx", j);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            continue;
                        }
                    } else
                    {
                        oMapItem = arr.optJSONObject(j);
                    }
                    if (oMapItem == null) continue;
                    RequestContext.JsonReader info = new RequestContext.JsonReader(oMapItem);
                    try
                    {
                        t = (TYPE) mapper.readEntity(info);
                        if (deal != null) t = deal.proc(t, info, parentInfo);
                    } catch (Throwable tw)
                    {
                        tw.printStackTrace();
                    }
                    if (t != null)
                    {
                        target.add(t);
                    }
                }
            }
        }
        return target;
    }
    
    /**
     * Runs once the list reload for a new share answers. The network is looked up by id at that
     * point and, when present, listeners hear onNetworkChanged; the result code and list are not
     * consulted.
     */
    private static void updateNetworkById(UniId networkId, int apiCode, String message, List data)
    {
        GlobalNetwork network = CoreData.getInstance().networkManager.getNetwork(networkId);
        if (network != null)
        {
            CoreData.getInstance().listeners.dispatch((listener) -> refreshNetwork(network, listener));
        }
    }
    
    /**
     * Uploads a network's queued records oldest first through one Sync callback object, which
     * refills the batch after each answer until nothing is pending. With waitComplete the caller
     * blocks on the gate until the run ends or the timeout passes; without it the first batch is
     * posted to the task scheduler and the call returns at once. An unknown network id uploads
     * nothing.
     */
    private void queueUpSync(UniId networkId, UniId userId, boolean waitComplete)
    {
        List<NetworkModels.NetworkSyncTrans> upTrans = upQueue.listByNetwork(networkId);
        GlobalNetwork network = CoreData.getInstance().networkManager.getNetwork(networkId);
        if (network == null)
        {
            upTrans.size();
            return;
        }
        // Oldest first, so the server sees the changes in the order they happened.
        Collections.sort(upTrans, (a, b) -> compareByTimestampAscending(a, b));
        Util.Gate gate = new Util.Gate();
        class Sync implements HttpApiPool.ApiCallback
        {
            /**
             * Consecutive failed calls; any OK answer resets it.
             */
            AtomicInteger retry = new AtomicInteger(0);
            /**
             * Index of the next record in upTrans to consider.
             */
            AtomicInteger current = new AtomicInteger(0);
            /**
             * Requests sent but not yet accepted, keyed by transId; each answer's id is looked up
             * here.
             */
            Map<Long, NetworkRequest> pendings = new HashMap<>();
            
            private void syncAgain(UniId networkId, UniId userId, boolean waitComplete)
            {
                queueUpSync(networkId, userId, waitComplete);
            }
            
            public void sendBatch()
            {
                NetSyncTrans.NetworkOps.TransactionUpload uploadTrans = new NetSyncTrans.NetworkOps.TransactionUpload(network);
                if (pendings.size() < 80)
                {
                    // Tops the batch up to 80 from the sorted list; records that createTransaction
                    // cannot rebuild are passed over and are not removed from the upload queue.
                    while (current.get() < upTrans.size() && pendings.size() < 80)
                    {
                        NetworkRequest requestTrans = createTransaction(network, upTrans.get(current.get()));
                        if (requestTrans != null)
                        {
                            pendings.put(requestTrans.transId, requestTrans);
                        }
                        current.incrementAndGet();
                    }
                }
                // An empty batch after refilling ends the run as complete.
                if (pendings.size() == 0)
                {
                    finish(true);
                    return;
                }
                // Every pending request is sent again, including ones the server rejected in an
                // earlier round.
                for (NetworkRequest requestTrans : pendings.values())
                {
                    uploadTrans.send(requestTrans);
                }
                CoreData.getInstance().keyStore.submit(uploadTrans.buildRequest(), this);
            }
            
            /**
             * Only a waiting caller needs releasing; the complete flag is not consulted.
             */
            private void finish(boolean complete)
            {
                if (!waitComplete) return;
                gate.release();
            }
            
            @Override
            public void ApiReturned(HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp, int code)
            {
                // An OK answer carries a result per transaction under "transactions".
                if (code == 0 && resp.rspCode == ProcMessages.ProcTableA.OK)
                {
                    retry.set(0);
                    try
                    {
                        JSONArray uploadeds = resp.parseJson().getJSONArray("transactions");
                        for (int i = 0; i < uploadeds.length(); ++i)
                        {
                            NetworkRequest.SyncResult ret = new NetworkRequest.SyncResult(uploadeds.getJSONObject(i));
                            NetworkRequest requestTrans = pendings.get(ret.id);
                            if (requestTrans != null)
                            {
                                // Accepted records are stored in the done queue and leave both the
                                // upload queue and pendings.
                                if (requestTrans.isRspOk(ret))
                                {
                                    upDoneQueue.put(requestTrans.network.getNetworkId(), requestTrans.transId, toRecord(requestTrans));
                                    upQueue.remove(requestTrans.network.getNetworkId(), requestTrans.transId);
                                    pendings.remove(ret.id);
                                } else
                                {
                                    // A rejection is counted on the request itself; the third one
                                    // drops the record for good, otherwise it stays pending and
                                    // goes out with the next round.
                                    requestTrans.state++;
                                    if (requestTrans.state >= 3)
                                    {
                                        upQueue.remove(requestTrans.network.getNetworkId(), requestTrans.transId);
                                        pendings.remove(ret.id);
                                        continue;
                                    }
                                }
                            }
                        }
                    } catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    pendings.size();
                } else if (retry.incrementAndGet() > 3)
                {
                    finish(false);
                    return; //----------得到错误结果.
                }
                if (!userId.equals(getLocalUserId()))
                { //----------非本地用户，终止重试.
                    // A user switch hands the work to a new queueUpSync posted to the scheduler
                    // with the same arguments, so the next pass rereads the queue from the start.
                    TaskScheduler.getInstance().post(() -> this.syncAgain(networkId, userId, waitComplete));
                    finish(false);
                    return;
                }
                // Next round: refill to 80 and send again.
                sendBatch();
            }
        }
        Sync sync = new Sync();
        // A waiting caller may itself be running on the default queue (the sync timers run there):
        // it starts the batch itself, so the wait below cannot hold up the batch it waits for.
        if (waitComplete) sync.sendBatch();
        else TaskScheduler.getInstance().post(sync::sendBatch);
        if (waitComplete)
        {
            // Timeout grows by 5 s per full batch of 80, plus 15 s; e.g. 200 records give 200 / 80
            // = 2, so (2 * 5 + 15) * 1000 = 25000 ms.
            gate.await((upTrans.size() / 80 * 5 + 15) * 1000);
        }
    }
    
    /**
     * Handles a transaction query's answer. It stores the downloaded records in the download
     * queue, drops those superseded by a later PUT or DELETE of the same uri, applies the rest
     * that are not older than what was already handled or fully synced, and moves every handled
     * record to the done queue. A failed answer is ignored; a user switch meanwhile restarts the
     * download for all networks.
     */
    private void applyDownSyncResult(UniId networkId, UniId userId, boolean waitApplyDown, NetSyncTrans.NetworkOps.TransactionsQuery query1, GlobalNetwork network, long currentTimeMillis, int code1, String message1, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp)
    {
        if (code1 != 0 || resp.rspCode != ProcMessages.ProcTableA.OK) return;
        if (!userId.equals(getLocalUserId()))
        { //----------用户不同,重新开始下载过程.
            TaskScheduler.getInstance().post(() -> this.syncAllNow(waitApplyDown));
            return;
        }
        // A late answer for a network that was removed (or restored as a new object) meanwhile must not
        // drain the shared download queue of that id into the old object.
        if (CoreData.getInstance().networkManager.getNetwork(networkId) != network) return;
        synchronized (downLock)
        {
        // Records are queued before use, so ones left over from an earlier answer are handled
        // together with the new ones.
        List<NetworkModels.NetworkSyncTrans> old = query1.records;
        if (old.size() != 0)
        {
            downQueue.putAll(old);
        }
        // The sync time is the query's end time, taken before the query was sent.
        network.setLastSyncTime(currentTimeMillis);
        List<NetworkModels.NetworkSyncTrans> downTrans = downQueue.listByNetwork(networkId);
        if (downTrans.size() != 0)
        {
            // Oldest first, so later changes to the same uri are applied last.
            Collections.sort(downTrans, (a, b) -> compareByTimestamp(a, b));
            List<NetworkModels.NetworkSyncTrans> overriding = new ArrayList<>();
            for (NetworkModels.NetworkSyncTrans trans : downTrans)
            {
                // Only device, group, scene and tag uris, or records with no uri, can supersede
                // older records.
                if (!isSyncableUri(trans.uri)) continue;
                if ("DELETE".equals(trans.method) || "PUT".equals(trans.method))
                {
                    overriding.add(trans);
                }
            }
            // 被后续 PUT/DELETE 覆盖的旧事务不再处理.
            List<NetworkModels.NetworkSyncTrans> superseded = new ArrayList<>();
            for (NetworkModels.NetworkSyncTrans trans : overriding)
            {
                for (int i = 0; i < downTrans.size(); i++)
                {
                    NetworkModels.NetworkSyncTrans older = downTrans.get(i);
                    // Example: MODIFY devices/X at 5 and PUT devices/X at 9 drop the MODIFY; a
                    // record with an equal time is kept, and an older record with no uri is
                    // dropped by any later PUT or DELETE.
                    if (older.occurUtc >= trans.occurUtc) continue;
                    if (older.uri == null || (older.uri.equals(trans.uri) && (older.networkId == null || older.networkId.equals(trans.networkId))))
                    {
                        superseded.add(older);
                    }
                }
            }
            downTrans.removeAll(superseded);
            for (NetworkModels.NetworkSyncTrans trans : downTrans)
            {
                if (!trans.networkId.equals(networkId)) continue;
                // The done entry with the same key, uri and version tells whether this change or a
                // newer one was handled already.
                List<NetworkModels.NetworkSyncTrans> downDone = downDoneQueue.query(trans.networkId, trans.getKey(), (new PortableOrm.EntityMapper.QueryBuilder())
                        .addColumn("uri", (Object) trans.uri)
                        .addColumn("ver", Long.valueOf(trans.ver)));
                // Applied when never seen and not older than the last full sync, when at least as
                // new as the done entry, or always for a delete. Example: a done entry at 100
                // makes a record at 90 skipped and one at 120 applied.
                if (downDone.size() == 0 && trans.occurUtc >= network.getLastFullSync()
                        || downDone.size() > 0 && downDone.get(0).occurUtc <= trans.occurUtc
                        || trans.method.equals("DELETE"))
                {
                    network.applyTransaction(createTransaction(network, trans));
                }
                // Every handled record, applied or not, is recorded as done and leaves the
                // download queue.
                downDoneQueue.put(trans.networkId, trans.getKey(), trans);
                downQueue.remove(trans.networkId, trans.getKey());
            }
            // Only batches of more than 16 records trigger a network-wide change notice.
            if (downTrans.size() > 16)
            {
                network.notifyDataChanged();
            }
        }
        }
    }
    
    /**
     * 同步
     */
    private void syncPartsNow(UniId networkId, String networkName, boolean wait, int partType)
    {
        syncPartsWithCallback(networkId, networkName, wait, partType, null);
    }
    
    /**
     * Reads the chosen parts of a network and applies them in finishPartSync. partType is a bit
     * set over the five reads in arr: bit 0 base info, 1 config, 2 users, 3 routes, 4 run status.
     * With wait the caller blocks up to (5 * 5 + 15) * 1000 = 40000 ms and runs the finish step
     * itself only if every part succeeded; without wait the last answer runs it.
     */
    private void syncPartsWithCallback(UniId networkId, String networkName, boolean wait, int partType, ProcCodes.ResultCallback callback)
    {
        // Base info is always included since the finish step restores the network from it; e.g.
        // partType 4 becomes 5, and -1 stays -1.
        int parts = partType | 1;
        if (isLocalUser("Local user not update network: " + networkId + "/" + networkName))
        {
            if (callback != null) callback.Ret(ProcCodes.REJECTED, "Local user not allowd.");
            return;
        }
        // Local changes go up before the read; with wait the read starts only after that upload
        // ends or times out.
        queueUpSync(networkId, getLocalUserId(), wait);
        new Throwable().printStackTrace();
        // The read's start time, later passed to changedSince so items changed locally after it
        // are not removed.
        long currentTimeMillis = System.currentTimeMillis();
        NetSyncTrans[] arr = new NetSyncTrans[]{
                //----------网络信息.
                new NetSyncTrans.NetworkOps.BaseInfo(networkId, networkName),
                //----------网络结构信息.
                new NetSyncTrans.NetworkOps.ConfigInfo(networkId, networkName),
                //----------网络人员配置.
                new NetSyncTrans.NetworkOps.NetworkUsers(networkId, networkName),
                //----------路由配置.
                new NetSyncTrans.NetworkOps.RouteInfo(networkId, networkName),
                //----------运行状态.
                new NetSyncTrans.NetworkOps.NetworkStatus(networkId, networkName),
        };
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger count = new AtomicInteger(0);
        AtomicBoolean isDone = new AtomicBoolean(false);
        Util.Gate gate = new Util.Gate();
        // The finish step is built once and is run either by the last answer or, with wait, by
        // this thread.
        Runnable runnable = () -> finishPartSync(isDone, callback, networkId, parts, arr, currentTimeMillis);
        // partType 的第 n 位对应 arr[n], 未选中的部分直接记为成功.
        int index = 0;
        for (NetSyncTrans trans : arr)
        {
            if (((0x01 << index++) & parts) == 0)
            {
                count.incrementAndGet();
                success.incrementAndGet();
                continue;
            }
            // Each answer is counted under a lock on arr; countPartResult decides when all five
            // have answered.
            trans.send((code, message, request, response) -> countPartResult(arr, count, success, isDone,
                    wait, gate, runnable, trans, code, message, request, response));
        }
        if (!wait) return;
        gate.await((arr.length * 5 + 15) * 1000);
        if (isDone.get())
        {
            runnable.run();
        }
    }
    
    /**
     * Reports the transport code with "Done." whatever the server answered.
     */
    private static void notifyPartDone(ProcCodes.ResultCallback callback, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp, int code)
    {
        if (callback != null)
        {
            callback.Ret(code, "Done.");
        }
    }
    
    /**
     * On an OK list answer, restores every listed network keeping its local settings, syncs each
     * one, removes networks that were known when the list was asked but are no longer listed, and
     * reports the list. With waitSyncDone the user's networks are cleared first and each listed
     * one gets a full part read.
     */
    private void handleNetworkList(ProcCodes.ResultCallbackOne callback, NetSyncTrans.NetworkOps.NetworkList trans1, Set<UniId> asked, boolean waitSyncDone, int code, String message, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp)
    {
        if (code == 0 && resp.rspCode == ProcMessages.ProcTableA.OK)
        {
            List<NetworkModels.NetworkInfo2> nets = trans1.networks;
            GlobalNetworkManager networkManager = CoreData.getInstance().networkManager;
            Map<UniId, GlobalNetwork> networkRef = networkManager.getUserNetworks(getLocalUserId());
            Set<UniId> old = networkRef.keySet();
            // old keeps only ids already known when the list was asked; listed ids are taken out
            // below, leaving those to remove.
            old.retainAll(asked);
            if (waitSyncDone)
            {
                networkManager.clearUserNetworks(getLocalUserId());
                for (int i = 0; i < nets.size(); i++)
                {
                    NetworkModels.NetworkInfo2 net = nets.get(i);
                    fillNetworkInfo(net);
                    networkManager.restoreNetwork(net);
                    syncAllParts(net.networkId, net.name, true);
                }
            } else
            {
                for (int i = 0; i < nets.size(); i++)
                {
                    NetworkModels.NetworkInfo2 net = nets.get(i);
                    fillNetworkInfo(net);
                    networkManager.restoreNetwork(net);
                    UniId networkId = net.networkId;
                    GlobalNetwork network = networkManager.getNetwork(networkId);
                    // A network that the manager does not return after restore, or one due for a
                    // full sync, gets a full part read; the rest a light sync.
                    if (network == null || network.isFullSyncDue())
                    {
                        syncAllParts(networkId, net.name, true);
                    } else
                    {
                        syncSingleNetwork(network, true);
                    }
                }
            }
            for (NetworkModels.NetworkInfo2 net1 : nets)
            {
                old.remove(net1.networkId);
            }
            for (UniId netId : old)
            {
                networkManager.removeNetwork(networkManager.getNetwork(netId));
            }
            if (callback != null) callback.Ret(ProcCodes.SUCC, "Success!", nets);
            return;
        }
        if (callback != null) callback.Ret(ProcCodes.FAILED, "Process api failed...", null);
        // toSyncLimit, the gap syncAllParts checks, is reset after a failed read.
        toSyncLimit.reset();
    }
    
    /**
     * Reports the transport code from the pool, not the server's answer code, with "Done.".
     */
    private static void notifyTransProcessed(TransDispatcher.TransListener listener, NetworkRequest targetTrans, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp, int code)
    {
        if (listener != null)
        {
            listener.TransProcessed(targetTrans, code, "Done.");
        }
    }
    
    /**
     * Runs once the list reload for a revoked share answers: listeners hear onNetworkRemoved for
     * the network object held before the reload; the result is not consulted.
     */
    private static void updateNetworkFromUri(GlobalNetwork network, int apiCode, String message, List data)
    {
        CoreData.getInstance().listeners.dispatch((cb) -> applyNetworkChange(network, cb));
    }
    
    private static void applyNetworkChange(GlobalNetwork network, CoreData.CoreListener cb)
    {
        cb.onNetworkRemoved(network);
    }
    
    private static void addJoinRequest(GlobalNetwork network, NetSyncTrans.ShareOps.UserInfo joiner, NetSyncTrans.ShareOps.Permissions permissions, long utc, long nextUtc, CoreData.CoreListener cb)
    {
        cb.onUserShared(network, joiner, permissions, utc, nextUtc);
    }
    
    /**
     * Light sync of one network: upload its queue, download transactions since the last refresh
     * with force set, then read base info and users (part type 4, read as 5).
     */
    private void syncSingleNetwork(GlobalNetwork network, boolean wait)
    {
        queueUpSync(network.getNetworkId(), getLocalUserId(),
                wait);
        syncNetworkTransactions(network, true, wait);
        syncPartsNow(network.getNetworkId(), network.getNetworkName(), wait,
                4);
    }
    
    /* 保留本地保存的网络设置. */
    private void fillNetworkInfo(NetworkModels.NetworkInfo2 net)
    {
        net.userId = getLocalUserId();      // listed for the local user (parseBaseInfo gives the owner): a member's role, self and quit go by it
        NetworkModels.NetworkInfo2 local = CoreData.getInstance().networkManager.getConfigStore().findNetworkInfo(net.userId, net.networkId);
        if (local != null)
        {
            // Only these five local fields are taken over; every other field stays as the server
            // sent it.
            net.localSettings = local.localSettings;
            net.localOrder = local.localOrder;
            net.localIcon = local.localIcon;
            net.localAlias = local.localAlias;
            net.localState = local.localState;
        }
    }
    
    /**
     * Applies the answers of a part read to the network. It restores the network from base info
     * first, then per selected bit replaces config records, members with their permissions, lans
     * and routes, and run status. Afterwards it clears the network's download queues, sets the
     * sync times for a full read (partType -1), and reports SUCC. Local items the server no longer
     * lists are removed unless changedSince reports them.
     */
    private void finishPartSync(AtomicBoolean isDone, ProcCodes.ResultCallback callback, UniId networkId, int partType, NetSyncTrans[] arr, long currentTimeMillis)
    {
        if (!isDone.get())
        {
            if (callback != null)
            {
                callback.Ret(ProcCodes.FAILED, "Part update failed.");
            }
            return;
        }
        GlobalNetwork network = CoreData.getInstance().networkManager.getNetwork(networkId);
        // For a full read the next full sync time is set to now before anything else; the success
        // path at the end replaces it.
        if (partType == -1 && network != null)
        {
            network.setNextFullSyncUtc(System.currentTimeMillis());
        }
        try
        {
            NetworkModels.NetworkInfo2 info = NetSyncTrans.NetworkOps.BaseInfo.parseBaseInfo(new JSONObject(arr[0].getResult()).getJSONObject("networkConfig"));
            fillNetworkInfo(info);
            // The restored object is used from here on and may differ from the one looked up
            // above.
            network = CoreData.getInstance().networkManager.restoreNetwork(info);
            if (network == null)
            {
                if (callback != null)
                {
                    callback.Ret(ProcCodes.FAILED, "BaseInfo restore failed.");
                }
                return;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            if (callback != null)
            {
                callback.Ret(ProcCodes.FAILED, "BaseInfo restore&parse failed.");
            }
            // A base info parse failure is reported, yet when the network is already known the
            // other parts are still applied to it.
            if (network == null)
            {
                return;
            }
        }
        GlobalNetwork target = network;
        Set<UniId> ids = new HashSet<>();
        int configPart = partType & 2;
        JSONArray statusArray = null;
        if (configPart != 0)
        {
            JSONArray keys = null;
            JSONArray devices = null;
            JSONArray groups = null;
            JSONArray groupConfigs = null;
            JSONArray timers = null;
            JSONArray tags = null;
            JSONArray scenes = null;
            JSONArray onlineTimers = null;
            JSONArray onlineTriggers = null;
            try
            {
                String s = arr[1].getResult();
                JSONObject config = new JSONObject(s == null || s.length() <= 0 ? "{}" : s)
                        .optJSONObject("networkConfig");
                if (config != null)
                {
                    keys = config.optJSONArray("keyInfo");
                    if (keys != null)
                    {
                        for (int i = 0; i < keys.length(); i++)
                        {
                            JSONObject key = keys.optJSONObject(i);
                            if (key != null)
                            {
                                // Key types arrive as text and are turned into the stored form
                                // before mapping.
                                key.put("keyType", NetworkModels.KeyEntry.parseKeyType(key.getString("keyType")));
                            }
                        }
                    }
                    devices = config.optJSONArray("devices");
                    groups = config.optJSONArray("groups");
                    groupConfigs = config.optJSONArray("groupConfigs");
                    timers = config.optJSONArray("timers");
                    tags = config.optJSONArray("tags");
                    scenes = config.optJSONArray("scenes");
                    onlineTimers = config.optJSONArray("onlineTimers");
                    onlineTriggers = config.optJSONArray("onlineTriggers");
                }
            } catch (JSONException e)
            {
                // 解析失败时不应用本次结果.
                e.printStackTrace();
                if (callback != null)
                {
                    callback.Ret(ProcCodes.FAILED, "Config parse failed.");
                }
                return;
            }
            // Keys are put one by one, with no removal pass.
            for (NetworkModels.KeyEntry key : parseList(keys, new NetworkModels.KeyEntry(target.getNetworkId()), (k, c2, c3) -> fillKey(k, c2, c3), "keyStore"))
            {
                target.putKey(key);
            }
            // For devices, groups, tags and scenes the pattern is the same: store the server list,
            // then remove local items the server no longer has, except those changed here since the
            // read was sent (changedSince, asked after the local ids are read: an item made while the
            // sync is applied is queued by then). The host device is always kept.
            List<NetworkModels.DeviceInfo> deviceList = parseList(devices, new NetworkModels.DeviceInfo(target.getNetworkId()), (d, c2, c3) -> fillDevice(target, d, c2, c3), "devices");
            for (NetworkModels.DeviceInfo device : deviceList)
            {
                ids.add(device.devId);
            }
            // Server devices are stored before the removal pass, so an id in both lists is kept
            // and updated.
            target.putRecords(deviceList);
            // The host device joins the kept set even when the server list lacks it.
            ids.add(target.getHostDeviceId());
            for (UniId id : target.getDeviceIds())
            {
                if (!ids.contains(id) && !changedSince(networkId, currentTimeMillis).contains("devices/" + id))
                {
                    target.removeDevice(id, false);
                }
            }
            target.refreshDevices();
            List<NetworkModels.GroupItem> groupList = parseList(groups, new NetworkModels.GroupItem(target.getNetworkId()), (g, c2, c3) -> fillGroup(g, c2, c3), "groups");
            // The same id set serves each kind in turn and is cleared between them.
            ids.clear();
            for (NetworkModels.GroupItem group : groupList)
            {
                ids.add(group.groupId);
            }
            target.putRecords(groupList);
            for (UniId id : target.getGroupIds())
            {
                if (!ids.contains(id) && !changedSince(networkId, currentTimeMillis).contains("groups/" + id))
                {
                    target.removeGroup(id, false);
                }
            }
            target.refreshGroups();
            List<NetworkModels.EventRecord> groupConfigList = parseList(groupConfigs, new NetworkModels.EventRecord(target.getNetworkId()), (e, c2, c3) -> fillDeviceConfig(e, c2, c3), "groupConfigs");
            // Group configs and their slots are cleared and refilled from the read; no
            // changedSince check applies to them.
            target.clearGroupConfigs();
            target.putRecords(groupConfigList);
            // Slots come from each group config's "groups" array, one record per entry, with the
            // config as parent.
            List<NetworkModels.GroupItemConf> groupItemList = parseList(groupConfigs, "groups", new NetworkModels.GroupItemConf(target.getNetworkId()), (p, c2, c3) -> fillGroupItem(p, c2, c3), "groupItems");
            target.clearGroupItems();
            target.putRecords(groupItemList);
            List<NetworkModels.RuleRecord> timerList = parseList(timers, new NetworkModels.RuleRecord(target.getNetworkId()), (r, c2, c3) -> fillDeviceTimer(r, c2, c3), "timers");
            // Timer configs are cleared and refilled; the timer entries come from each config's
            // own "timers" array.
            target.clearTimers();
            target.putRecords(timerList);
            timerList.clear();
            target.putRecords(parseList(timers, "timers", new NetworkModels.SingleTimer(target.getNetworkId()), (t, c2, c3) -> fillDeviceStatus(t, c2, c3), "timerItems"));
            List<NetworkModels.ConditionRecord> tagList = parseList(tags, new NetworkModels.ConditionRecord(target.getNetworkId()), (t, c2, c3) -> fillTag(t, c2, c3), "tags");
            ids.clear();
            for (NetworkModels.ConditionRecord tag : tagList)
            {
                ids.add(tag.tagId);
            }
            target.putRecords(tagList);
            for (UniId id : target.getTagIds())
            {
                if (!ids.contains(id) && !changedSince(networkId, currentTimeMillis).contains("tags/" + id))
                {
                    target.removeTag(id, false);
                }
            }
            // Tag targets come from each tag's "items" array and are added with no removal pass.
            target.putRecords(parseList(tags, "items", new NetworkModels.TagItem(target.getNetworkId()), (t, c2, c3) -> fillTagItem(t, c2, c3), "tagItem"));
            List<NetworkModels.BatchRecord> sceneList = parseList(scenes, new NetworkModels.BatchRecord(target.getNetworkId()), (b, c2, c3) -> fillScene(b, c2, c3), "scenes");
            ids.clear();
            for (NetworkModels.BatchRecord scene : sceneList)
            {
                ids.add(scene.sceneId);
            }
            target.putRecords(sceneList);
            for (UniId id : target.getSceneIds())
            {
                if (!ids.contains(id) && !changedSince(networkId, currentTimeMillis).contains("scenes/" + id))
                {
                    target.removeScene(id, false);
                }
            }
            // Scene items come from each scene's "items" array, with the scene entry as parent.
            target.putRecords(parseList(scenes, "items", new NetworkModels.ChannelRecord(target.getNetworkId()), (c1, c2, c3) -> fillSceneItem(c1, c2, c3), "sceneItem"));
            // Online timers and triggers are added as read, with no removal pass.
            target.putRecords(parseList(onlineTimers, new NetworkModels.HistoryQuery(networkId), (h, c2, c3) -> fillOnlineTimer(h, c2, c3), "onlineTimer"));
            target.putRecords(parseList(onlineTriggers, new NetworkModels.ScheduleRecord(networkId), (s, c2, c3) -> fillOnlineTrigger(s, c2, c3), "onlineTrigger"));
        }
        int userPart = partType & 4;
        if (userPart != 0)
        {
            JSONArray members = null;
            try
            {
                // A member answer that fails to parse leaves members null, which parseList turns
                // into an empty list.
                members = new JSONObject(arr[2].getResult() != null ? arr[2].getResult() : "{}").optJSONArray("groupMembers");
            } catch (JSONException e)
            {
            }
            List permissions = new ArrayList<>();
            // The processor collects each user's permissions into permissions while the users are
            // parsed.
            List<NetworkModels.Members.UserRecord> userList = parseList(members, new NetworkModels.Members.UserRecord(target.getNetworkId()), (u, c2, c3) -> fillMemberUser(target, permissions, u, c2, c3), "users");
            ids.clear();
            for (NetworkModels.Members.UserRecord user : userList)
            {
                ids.add(user.userId);
            }
            target.putRecords(userList);
            if (userPart != 0)
            {
                // Users absent from the read are removed; listed ones are restored.
                for (NetworkModels.Members.UserRecord user : target.getUsers())
                {
                    if (!ids.contains(user.userId))
                    {
                        target.removeUser(user.userId);
                        continue;
                    }
                    target.restoreUser(user.userId);
                }
            }
            // Permissions are stored after the users they refer to.
            target.putRecords(permissions);
            permissions.clear();
        }
        int routePart = partType & 8;
        if (routePart != 0)
        {
            JSONArray lans = null;
            try
            {
                JSONObject config = new JSONObject(arr[3].getResult() != null ? arr[3].getResult() : "{}").optJSONObject("networkConfig");
                // getJSONArray throws when "lans" is missing; the catch leaves lans null, so no
                // lans or routes are parsed.
                lans = config != null ? config.getJSONArray("lans") : null;
            } catch (JSONException e)
            {
            }
            List<NetworkModels.DeviceRecordBase> lanList = parseList(lans, new NetworkModels.DeviceRecordBase(target.getNetworkId()), (y, c2, c3) -> fillLan(y, c2, c3), "lans");
            ids.clear();
            for (NetworkModels.DeviceRecordBase lan : lanList)
            {
                ids.add(lan.lanId);
            }
            target.putRecords(lanList);
            if (routePart != 0)
            {
                for (NetworkModels.DeviceRecordBase lan : target.getLans())
                {
                    // A lan the server no longer lists is kept while a local host still serves it, or when it changed
                    // here since the read was sent (changedSince).
                    if (!ids.contains(lan.lanId) && target.findLanHost(lan.lanId) == null && !changedSince(networkId, currentTimeMillis).contains("lans/" + lan.lanId))
                    {
                        target.removeLan(lan, false);
                        continue;
                    }
                    target.updateLan(lan.lanId, false, false);
                }
            }
            List<NetworkModels.HostInLan> routeList = parseList(lans, "hosts", new NetworkModels.HostInLan(target.getNetworkId()), (r, c2, c3) -> fillRoute(r, c2, c3), "routes");
            // 本机作为主机的路由不保存.
            UniId hostId = target.getHostDeviceId();
            // Removing by index steps i back so the entry moved into the gap is not skipped.
            for (int i = 0; i < routeList.size(); i++)
            {
                NetworkModels.HostInLan route = routeList.get(i);
                if (hostId != null && hostId.equals(route.hostId))
                {
                    routeList.remove(i);
                    i--;
                }
            }
            target.putRecords(routeList);
        }
        if ((partType & 0x10) != 0)
        {
            try
            {
                JSONObject config = new JSONObject(arr[4].getResult() != null ? arr[4].getResult() : "{}").optJSONObject("networkConfig");
                if (config != null)
                {
                    statusArray = config.getJSONArray("runStatus");
                }
            } catch (JSONException e)
            {
            }
            target.putRecords(parseList(statusArray, new NetworkModels.RunStatus(target.getNetworkId()), (r, c2, c3) -> fillRunStatus(r, c2, c3), "runStatus"));
        }
        synchronized (downLock)
        {
            downDoneQueue.clearNetwork(target.getNetworkId());
            downQueue.clearNetwork(target.getNetworkId());
        }
        if (partType == -1)
        {
            // Example: Math.random() = 0.5 gives (3.5 + 7) * 8.64E07 = 907200000 ms, 10.5 days;
            // the range is 7 to 14 days after the read started.
            double refTime = currentTimeMillis;
            double delay = (Math.random() * 7.0 + 7.0) * 8.64E07;
            target.setLastFullSync(currentTimeMillis);
            target.setLastSyncTime(currentTimeMillis);
            target.setNextFullSyncUtc((long) (refTime + delay));
            // Next light sync one day (86400000 ms) after the read started.
            target.setNextSyncUtc(86400000L + currentTimeMillis);
        }
        if (configPart != 0 || routePart != 0)
        {
            target.notifyDataChanged();
            // The state detector is restarted 1300 ms later, with its own 2000 ms delay from
            // refreshState.
            TaskScheduler.getInstance().postDelayed(() -> refreshState(), 1300L);
        }
        if (callback != null)
        {
            callback.Ret(ProcCodes.SUCC, "Done");
        }
    }
    
    /**
     * Uris of the network's local changes that a part read sent at readUtc may lack: those still
     * queued for upload and those the server took after it. The queue is read first, since an
     * accepted change enters the done queue before it leaves the queue.
     */
    private Set<String> changedSince(UniId networkId, long readUtc)
    {
        Set<String> uris = new HashSet<>();
        for (NetworkModels.NetworkSyncTrans t : upQueue.listByNetwork(networkId))
        {
            uris.add(t.uri);
        }
        for (NetworkModels.NetworkSyncTrans t : upDoneQueue.listByNetwork(networkId))
        {
            if (t.createUtc >= readUtc) uris.add(t.uri);
        }
        return uris;
    }
    
    /**
     * Counts part results under a lock on arr. Completion fires once, when every part has answered;
     * isDone is set only when all of them succeeded, so a single failure leaves it false.
     */
    static void countPartResult(NetSyncTrans[] arr, AtomicInteger count, AtomicInteger success, AtomicBoolean isDone, boolean wait, Util.Gate gate,
            Runnable runnable, NetSyncTrans trans, int code, String message, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp)
    {
        synchronized (arr)
        {
            count.incrementAndGet();
            if (code == 0 && resp.rspCode == ProcMessages.ProcTableA.OK)
            {
                success.incrementAndGet();
            }
            if (count.get() == arr.length)
            {
                isDone.set(success.get() == arr.length);
                if (wait)
                {
                    gate.release();
                } else
                {
                    runnable.run();
                }
            }
        }
        trans.onResponse(resp);
    }
    
    public UniId getLocalUserId()
    {
        return lastUserId;
    }
    
    /**
     * Opens the four queues for a new user and reloads the list. The ternary's else branch is the
     * whole OR. With no user yet, only a non-null id acts; with a user set, a different non-null
     * id or missing queues act. Setting the same id again, or null, changes nothing.
     */
    public void setLocalUserId(UniId id)
    {
        if (getLocalUserId() == null ? id != null : (id != null && !getLocalUserId().equals(id)) || upQueue == null)
        {
            lastUserId = id;
            // Each store is named for its direction and built for the new id.
            upQueue = new NetworkModels.MethodSigKey(new NetworkModels.NetworkSyncTrans("network.sync.up", id));
            upDoneQueue = new NetworkModels.MethodSigKey(new NetworkModels.NetworkSyncTrans("network.sync.up.done", id));
            downQueue = new NetworkModels.MethodSigKey(new NetworkModels.NetworkSyncTrans("network.sync.down", id));
            downDoneQueue = new NetworkModels.MethodSigKey(new NetworkModels.NetworkSyncTrans("network.sync.down.done", id));
            reloadNetworks();
        }
    }
    
    /**
     * Reads base info and users only (4, widened to 5).
     */
    public void syncParts(UniId networkId, String networkName, boolean wait)
    {
        syncPartsNow(networkId, networkName,
                wait, 4);
    }
    
    /**
     * Runs the network's pending tasks one at a time. Each request is submitted only after the
     * previous one answered OK and applied its response; the runnable then reposts itself to the
     * scheduler. The first failure reports FAILED with the codes and stops the chain. After the
     * last task, syncAll(true) runs 300 ms later and the callback hears SUCC.
     */
    void runNetworkTasks(GlobalNetwork network, ProcCodes.ResultCallback callback)
    {
        Iterator<NetSyncTrans> it = network.getPendingTasks().iterator();
        Runnable to = new Runnable()
        {
            private void syncAgainAll()
            {
                syncAll(true);
            }
            
            private void onStep(ProcCodes.ResultCallback callback, NetSyncTrans trans, HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp, int code)
            {
                if (code == 0 && resp.rspCode == ProcMessages.ProcTableA.OK)
                {
                    trans.onResponse(resp);
                    TaskScheduler.getInstance().post(this);
                    return;
                }
                if (callback != null)
                {
                    callback.Ret(ProcCodes.FAILED, "{ apiCode: " + code + ", rspCode: " + (resp != null ? resp.rspCode : code) + ", reason: " + (resp != null ? resp.reason : "") + " }");
                }
            }
            
            @Override
            public void run()
            {
                if (it.hasNext())
                {
                    NetSyncTrans trans = it.next();
                    CoreData.getInstance().keyStore.submit(trans.buildRequest(),
                            (req, resp, code) -> onStep(callback, trans, req, resp, code));
                } else
                {
                    TaskScheduler.getInstance().postDelayed(() -> this.syncAgainAll(), 300L);
                    if (callback != null)
                    {
                        callback.Ret(ProcCodes.SUCC, "Done");
                    }
                }
            }
        };
        TaskScheduler.getInstance().post(to);
    }
    
    /**
     * Uploads one request directly, outside the queue; the listener gets NO_NETWORK when the
     * request has no network, otherwise the transport code.
     */
    public void sendTransaction(NetworkRequest targetTrans, TransDispatcher.TransListener<TransBase> listener)
    {
        GlobalNetwork network = targetTrans.network;
        if (network == null)
        {
            if (listener != null)
            {
                listener.TransProcessed(targetTrans, TransDispatcher.NO_NETWORK, "network in tran is null!");
            }
            return;
        }
        NetSyncTrans.NetworkOps.TransactionUpload addTrans = new NetSyncTrans.NetworkOps.TransactionUpload(network);
        addTrans.send(targetTrans);
        HttpApiPool.ApiRequest apiRequest = addTrans.buildRequest();
        CoreData.getInstance().keyStore.submit(apiRequest,
                (req, resp, code) -> notifyTransProcessed(listener, targetTrans, req, resp, code));
    }
    
    @SuppressWarnings("unchecked")
    public void sendTransactions(List<NetworkRequest> trans, ProcCodes.ResultCallback callback)
    {
        // A null or empty list counts as success.
        if (trans == null || trans.isEmpty())
        {
            if (callback != null)
            {
                callback.Ret(ProcCodes.SUCC, "network in tran is null!");
            }
            return;
        }
        // All requests go up under the first one's network.
        GlobalNetwork network = trans.get(0).network;
        if (network == null)
        {
            if (callback != null)
            {
                callback.Ret(TransDispatcher.NO_NETWORK, "network in tran is null!");
            }
            return;
        }
        NetSyncTrans.NetworkOps.TransactionUpload addTrans = new NetSyncTrans.NetworkOps.TransactionUpload(network);
        for (NetworkRequest transItem : trans)
        {
            addTrans.send(transItem);
        }
        HttpApiPool.ApiRequest apiRequest = addTrans.buildRequest();
        CoreData.getInstance().keyStore.submit(apiRequest, (req, resp, code) -> notifyPartDone(callback, req, resp, code));
    }
    
    /**
     * Handles a pushed server message by its uri and method. Share grants and revokes reload the
     * network list, a sync order reads the named parts, and a transactions message applies the
     * body's records at once. An information message adds a notification, and a join request goes
     * to the core listeners. Messages for networks not held locally are ignored, except share
     * grants and revokes.
     */
    @SuppressWarnings("unchecked")
    public void handleSyncMessage(JSONObject robj)
    {
        UniId netId = null;
        GlobalNetwork network = null;
        String method = null;
        String uri = null;
        try
        {
            uri = robj.getString("uri");
            method = robj.getString("method");
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        // The uri starts with a slash, so parts[0] is empty: "/share/networks/<id>/requests/<rid>"
        // gives parts[2] = networks, parts[3] = <id> and parts[5] = <rid>.
        String[] parts = uri.split("/");
        if ("networks".equals(parts[2]) || "shares".equals(parts[2]))
        {
            netId = new UniId(parts[3]);
            network = CoreData.getInstance().networkManager.getNetwork(netId);
        }
        if (uri.matches("/share/networks/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
        {
            switch (method)
            {
                case "PUT": //----------用户被授权新网络.
                    UniId networkId = netId;
                    // A grant reloads the list, waiting, and once it answers, listeners hear about
                    // the network if it now exists.
                    syncAllParts(false, true, (code, message, data) ->
                            updateNetworkById(networkId, code, message, data));
                    break;
                case "DELETE":
                    if (network != null)
                    {
                        GlobalNetwork network1 = network;
                        // A revoke reloads the list and then tells listeners the old network
                        // object was removed.
                        syncAllParts(false, true, (code,
                                                   message, data) -> updateNetworkFromUri(network1, code, message, data));
                    }
                    CoreData.getInstance().accountServer.shareCache.remove(netId);
                    CoreData.getInstance().accountServer.share.setPendingTokenId(netId);   // a joiner's request refused: its join poll ends
                    break;
            }
        } else if (network == null)
        {
            return;
        } else if (uri.matches("/sync/networks/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/(runStatus|config|baseConf|route|user|all)"))
        {
            if (!method.equals("POST")) return;
            boolean wait = false;
            network.setNextSyncUtc(System.currentTimeMillis());
            int partType = -1;
            String[] segs = new String[]{"baseConf", "config", "user", "route", "runStatus"};
            // Without "all", bits come from the named segment: ".../route" sets bit 3, partType 8,
            // read as 9 with base info; the hex id cannot contain "all".
            if (uri.indexOf("all") <= 0)
            {
                partType = 0;
                for (int i = 0; i < segs.length; i++)
                {
                    if (uri.indexOf(segs[i]) <= 0) continue;
                    partType |= 0x01 << i;
                }
            }
            // This read always waits.
            syncPartsNow(network.getNetworkId(), network.getNetworkName(),
                    (wait = true), partType);
        } else if (uri.matches("/network/networks/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/transations(/(runStatus|config|basicConf|route|user|all))?"))
        {
            if (!method.equals("PUT")) return;
            List<NetworkModels.NetworkSyncTrans> trans = new ArrayList<>();
            NetSyncTrans.NetworkOps.TransactionsQuery.parseTransactions(robj.optJSONObject(
                    "body"), trans, network);
            // These records are applied at once, without the download queue or the done-queue
            // checks.
            for (NetworkModels.NetworkSyncTrans miniT : trans)
            {
                NetworkRequest targetTrans = createTransaction(network, miniT);
                network.applyTransaction(targetTrans);
            }
            // the pages on screen show what another member changed
            network.notifyDataChanged();
        } else if (uri.matches("/network/networks/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/information/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
        {
            if (!method.equals("PUT")) return;
            JSONObject msg = robj.optJSONObject("message");
            if (msg == null) return;
            try
            {
                // parts[5] is the recipient id; an id that makes UniId throw
                // IllegalArgumentException is logged and the message dropped.
                UniId toId = new UniId(parts[5]);
                network.addNotification(new NetworkModels.Notification(netId, toId, msg));
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        } else if (uri.matches("/share/networks/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/requests/[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}/?"))
        {
            if (!method.equals("PUT")) return;
            //----------加入申请更新加载.
            JSONObject body = robj.optJSONObject("body");
            if (body == null) return;
            NetSyncTrans.ShareOps.UserInfo joiner = NetSyncTrans.ShareOps.UserInfo.fromJson(body.optJSONObject("joiner"));
            if (joiner == null) return;
            // The request id from the uri is kept on the joiner.
            joiner.extraId = new UniId(parts[5]);
            NetSyncTrans.ShareOps.Permissions permissions = NetSyncTrans.ShareOps.Permissions.fromJson(body.optJSONObject(
                    "permissions"));
            long utc = body.optLong("createUtc", 0L);
            long nextUtc = body.optLong("expiresInMs", 0L);
            // Both the creation time and the expiry must be present and non-zero.
            if (utc == 0L || nextUtc == 0L) return;
            GlobalNetwork network1 = network;
            CoreData.getInstance().listeners.dispatch((cb) -> addJoinRequest(network1, joiner, permissions,
                    utc, nextUtc, cb));
        }
    }
    
    /**
     * Takes syncLock, waiting up to 3000 ms, and returns true only when it is now held; the caller
     * must then release it through unlockSync. With lockUser, an unloaded user fails at once
     * without touching the lock.
     */
    private boolean tryAcquireSync(String name, boolean lockUser)
    {
        if (lockUser && (lastUserId == null || !lastUserId.hasValue()))
        {
            //----------用户未加载好.
            return false;
        }
        boolean locked = false;
        try
        {
            locked = syncLock.tryLock(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        if (!locked)
        {
            return false;
        }
        return true;
    }
    
    /**
     * 升序
     * <p>
     * 即时间由低到高.
     * </p>
     */
    private static int compareByTimestampAscending(NetworkModels.NetworkSyncTrans a, NetworkModels.NetworkSyncTrans b)
    {
        return Long.compare(a.occurUtc, b.occurUtc);
    }
    
    private static void refreshNetwork(GlobalNetwork network, CoreData.CoreListener cb)
    {
        cb.onNetworkChanged(network);
    }
    
    /**
     * Queries the server for the network's transactions from its last refresh time to now and
     * hands the answer to applyDownSyncResult with the user and network object captured here.
     * Without force only networks listing the local user are queried; nothing happens without a
     * loaded user.
     */
    private void syncNetworkTransactions(GlobalNetwork network, boolean force, boolean wait)
    {
        UniId netId = network.getNetworkId();
        UniId localUserId = getLocalUserId();
        if (localUserId == null || !localUserId.hasValue()) return;
        if (force || network.hasUser(localUserId))
        {
            long lastSyncUpUtc = network.getLastRefreshTime();
            long currentTimeMillis = System.currentTimeMillis();
            NetSyncTrans.NetworkOps.TransactionsQuery query
                    = new NetSyncTrans.NetworkOps.TransactionsQuery(network, lastSyncUpUtc,
                    currentTimeMillis);
            query.send(
                    (apiCode, message, request, response) -> applyDownSyncResult(netId, localUserId, wait, query, network, currentTimeMillis, apiCode, message, request, response));
        }
    }
    
    /**
     * True when userId differs from the current user: the same reference or equal ids give false,
     * and both null gives false.
     */
    private boolean isOtherUser(UniId userId)
    {
        return lastUserId != userId && (lastUserId == null || !lastUserId.equals(
                userId));
    }
    
    private boolean tryLockSyncAll(String name)
    {
        return tryAcquireSync(name, true);
    }
    
    /**
     * Unforced transaction download for every network of the local user.
     */
    private void syncAllNetworks(boolean wait)
    {
        for (GlobalNetwork network : CoreData.getInstance().networkManager.getLocalUserNetworks().values())
        {
            syncNetworkTransactions(network, false, wait);
        }
    }
    
    /**
     * Releases syncLock; it must follow a successful tryAcquireSync on the same thread, since
     * ReentrantLock.unlock throws when the lock is not held.
     */
    private boolean unlockSync(String name)
    {
        syncLock.unlock();
        return false;
    }
    
    /**
     * 同步服务器网络数据
     */
    private void syncAllNow(boolean wait)
    {
        syncAllNetworks(wait);
    }
    
    private boolean isSyncableUri(String uri)
    {
        return uri == null || uri.startsWith("devices") || uri.startsWith("groups") || uri.startsWith("scenes") || uri.startsWith("tags");
    }
    
    private static void refreshState()
    {
        CoreData.getInstance().stateMachine.getDetector().startDelayed(2000L);
    }
    
    /**
     * Timer task: since wait is set, every network gets at least a light sync.
     */
    private void syncDown()
    {
        syncAllNetworksAt(false, true);
    }
    
    private void syncAllForced()
    {
        trySyncAll(true);
    }
    
    /**
     * networkLess also decides whether to wait.
     */
    public void syncAllParts(boolean networkLess, ProcCodes.ResultCallbackOne<List<NetworkModels.NetworkInfo2>> callback)
    {
        syncAllParts(networkLess, networkLess, callback);
    }
    
    /**
     * Reads the user's network list and lets handleNetworkList apply it. A local-only user gets
     * the stored infos back at once. The gap holds back the read only when neither networkLess nor
     * wait is set.
     */
    public void syncAllParts(boolean networkLess, boolean wait, ProcCodes.ResultCallbackOne<List<NetworkModels.NetworkInfo2>> callback)
    {
        if (isLocalUser("Local user do not reload user network."))
        {
            if (callback != null)
                callback.Ret(ProcCodes.SUCC, "Local user ignored.", CoreData.getInstance().networkManager.getConfigStore().getNetworkInfos());
            return;
        }
        if (!toSyncLimit.tryPass()
                && !networkLess
                && !wait) return;
        NetSyncTrans.NetworkOps.NetworkList trans1 = new NetSyncTrans.NetworkOps.NetworkList();
        // Only networks known when the list is asked for can be missing from it: one created meanwhile stays.
        Set<UniId> asked = new HashSet<>(CoreData.getInstance().networkManager.getUserNetworks(getLocalUserId()).keySet());
        trans1.send((code, message, request, response) -> handleNetworkList(callback, trans1, asked,
                networkLess, code, message
                , request, response));
    }
    
    /**
     * Syncs one network when due. A due full sync brings a full part read; otherwise a light sync
     * runs when a refresh is due or force is set, and the next one is scheduled 21600000 ms (six
     * hours) on. Returns true even when nothing was due; false for a local-only user, a null
     * network or a thrown error.
     */
    public boolean syncNetworkIfNeeded(GlobalNetwork network, boolean force, boolean wait)
    {
        if (UniId.LOOPBACK_ID.equals(lastUserId)) return false;
        if (network == null) return false;
        try
        {
            UniId localUserId = getLocalUserId();
            long refTime = System.currentTimeMillis();
            if (!network.isFullSyncDue()
                    && !isOtherUser(localUserId))
            {
                if (network.isRefreshDue()
                        || force)
                {
                    syncSingleNetwork(network, wait);
                    network.scheduleSync(21600000L);
                }
            } else
            {
                syncAllParts(network.getNetworkId(), network.getNetworkName(), wait);
                network.setLastFullSync(refTime);
                network.setLastSyncTime(refTime);
                network.scheduleFullSync(
                        (long) (Math.random() * 6.0 * 8.64E07) + 1209600000L);
            }
            return true;
        } catch (Throwable t)
        {
            t.printStackTrace();
            return false;
        }
    }
    
    public boolean isLocalUser(String tag)
    {
        if (UniId.LOOPBACK_ID.equals(lastUserId))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Uploads this user's queued records for every network. Returns true when none were queued or
     * none remain after the uploads. Returns false when some remain, when no user is loaded, or
     * when syncing is already set.
     */
    public synchronized boolean trySyncAll(boolean wait)
    {
        if (syncing) return false;
        boolean done = true;
        try
        {
            syncing = true;
            UniId localId = getLocalUserId();
            if (localId == null || !localId.hasValue()) return false;
            // The queue table holds every account's records: only this user's are uploaded here.
            long count = upQueue.listAll().stream().filter(t -> localId.equals(t.userId)).count();
            if (count == 0) return true;
            for (GlobalNetwork network : CoreData.getInstance().networkManager.getLocalUserNetworks().values())
            {
                queueUpSync(network.getNetworkId(), localId, wait);
            }
            return upQueue.listAll().stream().anyMatch(t -> localId.equals(t.userId)) ? false : done;
        } finally
        {
            syncing = false;
        }
    }
    
    /**
     * Walks the local user's networks under syncLock. A full part read runs when networkLess is
     * set or a full sync is due; otherwise a light sync runs when a refresh is due or wait is set.
     * Both branches wait for their reads, so the lock spans the whole pass. Returns false for a
     * local-only user, when the lock is not had within 3000 ms, or when the user changes mid-walk.
     */
    boolean syncAllNetworksAt(boolean networkLess, boolean wait)
    {
        if (UniId.LOOPBACK_ID.equals(lastUserId)) return false;
        if (!tryLockSyncAll("SyncAll")) return false;
        try
        {
            UniId localUserId = getLocalUserId();
            if (firstSync)
            {
                firstSync = false;
                // The first pass also reloads the network list, subject to its gap since it does
                // not wait.
                reloadNetworks();
            }
            Iterator<GlobalNetwork> it =
                    CoreData.getInstance().networkManager.getLocalUserNetworks().values().iterator();
            while (it.hasNext())
            {
                GlobalNetwork network = it.next();
                if (isOtherUser(localUserId))
                {
                    return false;
                }
                long refTime = System.currentTimeMillis();
                if (network.isFullSyncDue()
                        || networkLess)
                {
                    syncAllParts(network.getNetworkId(), network.getNetworkName(), true);
                    network.setLastFullSync(refTime);
                    network.setLastSyncTime(refTime);
                    network.scheduleFullSync(
                            (long) (Math.random() * 6.0 * 8.64E07) + 1209600000L);
                } else if (network.isRefreshDue()
                        || wait)
                {
                    syncSingleNetwork(network, true);
                    network.scheduleSync(21600000L);
                }
            }
            return true;
        } finally
        {
            unlockSync("SyncAll");
        }
    }
    
    /**
     * Full read: the queue is uploaded here and again at the start of syncPartsWithCallback, then
     * every part is read (partType -1).
     */
    void syncAllParts(UniId networkId, String networkName, boolean wait)
    {
        queueUpSync(networkId, getLocalUserId(), wait);
        syncPartsNow(networkId, networkName, wait, -1);
    }
    
    /**
     * 加入待上传事务队列.
     */
    public void processTransaction(NetworkRequest targetTrans)
    {
        // Networks owned by the local-only id are never queued.
        if (UniId.LOOPBACK_ID.equals(targetTrans.network.getOwnerId())) return;
        // Without the featureP switch, run status changes are not queued.
        if (!SysConfig.featureP)
        {
            if (targetTrans instanceof NetworkRequest.DeviceStatusRequest.SaveDeviceStatus
                    || targetTrans instanceof NetworkRequest.DeviceStatusRequest.DeleteRunStatus
                    || targetTrans instanceof NetworkRequest.DeviceStatusRequest.RunStatusFields)
            {
                return;
            }
        }
        if (isLocalUser("Local user do not process trans.")) return;
        NetworkModels.MethodSigKey upSync = upQueue;
        if (lastUserId == null || !lastUserId.hasValue() || upSync == null) return;
        NetworkModels.NetworkSyncTrans trans = toRecord(targetTrans);
        if (trans != null)
        {
            upSync.put(trans.networkId, trans.getKey(), trans);
            // Each queued record triggers the upload timer.
            toSync.trigger();
        }
        // Device and group changes also trigger the download timer.
        if (targetTrans instanceof NetworkRequest.DeviceRequest.SaveDevice
                || targetTrans instanceof NetworkRequest.DeviceRequest.DeleteDevice
                || targetTrans instanceof NetworkRequest.DeviceRequest.ModifyDevice
                || targetTrans instanceof NetworkRequest.GroupRequest.SaveGroup
                || targetTrans instanceof NetworkRequest.GroupRequest.DeleteGroup
                || targetTrans instanceof NetworkRequest.GroupRequest.ModifyGroup)
        {
            downSync.trigger();
        }
    }
    
    /**
     * List reload that bypasses the gap when wait is set.
     */
    public void syncAll(boolean wait)
    {
        syncAllParts(false, wait, null);
    }
    
    /**
     * True while the upload store holds any record, or the local network's dispatcher has pending
     * work.
     */
    public boolean hasPendingSync()
    {
        if (upQueue.count() > 0) return true;
        GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
        return network != null && network.dispatcher.pendingCount() > 0;
    }
    
    /**
     * With wait false, only networks due for a refresh or a full sync are touched.
     */
    public boolean trySync()
    {
        return syncAllNetworksAt(false, false);
    }
    
    public boolean trySyncDown()
    {
        return syncAllNetworksAt(false, true);
    }
    
    /**
     * With wait false, the reload is subject to toSyncLimit's gap.
     */
    public void reloadNetworks()
    {
        syncAllParts(false, null);
    }
    
    /**
     * Creates a local network on the server under its own id and keys, then puts its records there as the sync's own
     * transactions. The network keeps its id there: the list sync after the upload brings it in as the user's, records
     * and all (the local copy is removed before that).
     */
    public void createNetwork(GlobalNetwork network, ProcCodes.ResultCallback callback)
    {
        NetSyncTrans.NetworkOps.NetworkCreate create = new NetSyncTrans.NetworkOps.NetworkCreate(network.getNetworkName(),
                network.getInfo().labels, network.getNetworkId(), network.getKeys());
        create.send((code, message, request, response) ->
        {
            // Success needs a zero transport code, an OK answer and parsed network info.
            boolean ok = code == 0 && response != null && response.rspCode == ProcMessages.ProcTableA.OK && create.info != null;
            if (!ok)
            {
                if (callback != null) callback.Ret(ProcCodes.FAILED, message);
                return;
            }
            NetSyncTrans.NetworkOps.TransactionUpload upload = new NetSyncTrans.NetworkOps.TransactionUpload(network);
            // Every record goes in one upload, and the callback reports that upload's outcome.
            for (NetworkRequest record : recordsOf(network)) upload.send(record);
            upload.send((code2, message2, request2, response2) ->
            {
                boolean sent = code2 == 0 && response2 != null && response2.rspCode == ProcMessages.ProcTableA.OK;
                if (callback != null) callback.Ret(sent ? ProcCodes.SUCC : ProcCodes.FAILED, message2);
            });
        });
    }
    
    /** The network's records as the requests that save them: not its members (the server keeps them) nor device states. */
    private static List<NetworkRequest> recordsOf(GlobalNetwork n)
    {
        List<NetworkRequest> out = new ArrayList<>();
        // The record maps are read under the network's monitor.
        synchronized (n)
        {
            for (NetworkModels.DeviceInfo d : n.devices.values()) out.add(new NetworkRequest.DeviceRequest.SaveDevice(n, d));
            for (NetworkModels.GroupItem g : n.groups.values()) out.add(new NetworkRequest.GroupRequest.SaveGroup(n, g, g.lastUpdateUtc, null));
            for (NetworkModels.EventRecord e : n.groupConfigs.values()) out.add(new NetworkRequest.GroupConfigRequest.SaveGroupConfig(n, e, true));
            for (NetworkModels.GroupItemConf s : n.groupSlots.values()) out.add(new NetworkRequest.GroupSlotRequest.SaveGroupSlot(n, s, true, s.lastUpdateUtc));
            for (NetworkModels.RuleRecord r : n.timerConfigs.values()) out.add(new NetworkRequest.DeviceTimerRequest.SaveTimerConfig(n, r, true));
            for (NetworkModels.SingleTimer t : n.timers.values()) out.add(new NetworkRequest.DeviceTimerRequest.SaveDeviceTimer(n, t, true));
            for (NetworkModels.DeviceRecordBase l : n.lans.values()) out.add(new NetworkRequest.LanRequest.SaveLan(n, l, true));
            for (NetworkModels.HostInLan h : n.routes.values()) out.add(new NetworkRequest.RouteRequest.SaveRoute(n, h, true));
            for (NetworkModels.BatchRecord s : n.scenes.values()) out.add(new NetworkRequest.SceneRequest.SaveScene(n, s));
            for (NetworkModels.ChannelRecord i : n.sceneItems.values()) out.add(new NetworkRequest.SceneRequest.SaveSceneItem(n, i, true));
            for (NetworkModels.ConditionRecord t : n.tags.values()) out.add(new NetworkRequest.TagRequest.SaveTag(n, t));
            for (NetworkModels.TagItem i : n.tagItems.values()) out.add(new NetworkRequest.TagRequest.SaveTagTarget(n, i, true));
        }
        return out;
    }
    
    /** Marks the user's network list as stale: it is loaded again from the server. */
    public void setInvalid(boolean invalid)
    {
        if (invalid) syncAllParts(false, true, null);     // past the list's 5-minute gap: a token join's new network is in it
    }
    
    /** Marks a network's data as stale: its parts are loaded again from the server. */
    public void setNetworkInvalid(UniId networkId, String networkName, boolean wait)
    {
        // Full part read of one network (partType -1).
        syncPartsNow(networkId, networkName, wait, -1);
    }
    
    /**
     * Hook run on each record after mapping. reader is the record's own JSON and parent the
     * enclosing entry, the same object in the flat form; the returned record is the one kept.
     */
    private interface Processor<TYPE>
    {
        TYPE proc(TYPE ver1, RequestContext.JsonReader reader, RequestContext.JsonReader parent);
    }
    
    /**
     * 占位
     */
    public static class Stub
    {
    }
}
