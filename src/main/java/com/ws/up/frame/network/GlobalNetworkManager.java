package com.ws.up.frame.network;

import android.util.Base64;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.base.comm.CommDevice;
import com.ws.up.base.comm.CommHub;
import com.ws.up.base.comm.LanComm;
import com.ws.up.base.packet.CommPacket;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.BaseRecord;
import com.ws.up.frame.network.NetworkModels.KeyEntry;
import com.ws.up.frame.network.NetworkModels.NetworkInfo2;
import com.ws.up.frame.network.NetworkModels.OwnerNetworkKey;
import com.dalvetec.utils.DeepCopy;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;
import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * GlobalNetworkManager, control all of the GlobalNetwork class...
 * this class also keeps the current network and the lan infos of all sessions.
 */
public class GlobalNetworkManager extends NetworkDispatcher implements ISaveRestore {
    static private final String TAG = "GlobalNetworkManager";

    /***************************** CONSTRUCTORS AND INIT ********************************/

    /**
     * networks of user
     */
    private Map<UniId, GlobalNetwork> networks;

    /** The networks that exist only on this phone, whose records live in memory: kept past a sign-in for their upload. */
    private final Map<UniId, GlobalNetwork> phoneNetworks = new java.util.concurrent.ConcurrentHashMap<>();

    // current network, all operation will use this network... (network to network is too complex!)
    private GlobalNetwork localNetwork;

    // Lan infos
    private Map<UniId, LanComm.LanInfo> commInfos;

    private UniId localUserId = null;

    static {
        new NetworkModels();
    }

    public GlobalNetworkManager() {
        this.networks = new HashMap<>();
        this.localNetwork = null;
        this.commInfos = new HashMap<>();
    }

    /*********************************************************************************/
    /*********************************** EVENTS **************************************/
    /*********************************************************************************/

    public final CommHub.CommHubListener commListener = new CommHub.CommHubListener() {
        @Override
        public void onLanState(LanComm comm, int configState, int commState) {
            LanComm.LanInfo info = null;
            if (comm != null) {
                info = findCommInfo(comm.getUniId());
                if (info != null) {
                    info.state = configState;
                }
            }

            if (localNetwork != null) {
                // only current network will receive event...
                // because only current network is alive, other network is shutdown!
                localNetwork.commListener.onLanState(comm, configState, commState);
            }
        } // onCommState(...)
    }; // commListener

    public final CommDevice.CommCallback addrListener = new CommDevice.CommCallback() {
        @Override
        public void onState(CommAddr addr, int errCode, int handled) {
            if (localNetwork != null) {
                // only current network will receive event...
                // because only current network is alive, other network is shutdown!
                localNetwork.commDataListener.onState(addr, errCode, handled);
            }
        }

        @Override
        public void onReceived(CommAddr addr, CommPacket packet) {
            if (localNetwork != null) {
                // only current network will receive event...
                // because only current network is alive, other network is shutdown!
                localNetwork.commDataListener.onReceived(addr, packet);
            }
        }

        @Override
        public void onSent(CommAddr addr, CommPacket packet) {
            if (localNetwork != null) {
                // only current network will receive event...
                // because only current network is alive, other network is shutdown!
                localNetwork.commDataListener.onSent(addr, packet);
            }
        }

        @Override
        public void onRssi(CommAddr addr, double value) {
            // pass the event to all networks.
            for (GlobalNetwork network : networks.values()) {
                // Unlike the other callbacks, values go to every network, not only the current
                // one.
                network.commDataListener.onRssi(addr, value);
            }
        }
    }; // addrListener

    public final CommDetectors.CommListener sessionListener = new CommDetectors.CommListener() {
        // 30 seconds timeout, at most 32 entries
        private Util.TimedMap<UniId, Util.Gap> throttle =
                new Util.TimedMap<>(30000L, 32, (UniId key, Util.Gap gap, long ts) -> {
                    // insert default value 500 ms gap (between connect try)...
                    return gap == null ? new Util.Gap(500L) : gap;
                });

        private void notifyDetector(GlobalNetwork network, DetectListener listener) {
            listener.onNetworkReady(network);
        }

        private ArrayList<GlobalNetwork> tempNetworks = new ArrayList<>();

        @Override
        public void onDeviceEvent(final LanComm.LanInfo lanInfo) {
            // Only lan infos for ids not yet known are stored here. Updates to known ids are not
            // stored by this listener.
            if ((null != lanInfo) && (null != lanInfo.uniId) && (false == hasCommInfo(lanInfo.uniId))) {
                // remote session arrived, keep its lan info
                addCommInfo(lanInfo);
            }

            // check throttle
            if (false == throttle.get(lanInfo.uniId).tryPass()) {
                // can not pass this event, maybe will be updated
                // throttle's value will update next time after really send this event...
                return;
            }

            if (localNetwork != null) {
                localNetwork.commBus.onDeviceEvent(lanInfo);
            } // if

            // detect network of the session, and other networks of the peer!
            if (lanInfo instanceof LanComm.UniLanInfo) {
                // tempNetworks is a shared field, so it is filled and read only under its own
                // lock.
                synchronized (tempNetworks) {
                    LanComm.UniLanInfo uniLanInfo = (LanComm.UniLanInfo) lanInfo;
                    tempNetworks.clear();
                    tempNetworks.addAll(networks.values());
                    if(SysConfig.featureK) {
                        for (GlobalNetwork network : tempNetworks) {
                            // The current network already received the event via commBus, so only
                            // the other networks are probed for the peer.
                            if (network != localNetwork) {
                                // only test other networks
                                if (network.findDevice(uniLanInfo.uniId2) != null) {
                                    // this network knows the peer, notify link detector!
                                    network.detectors.forEach((DetectListener listener) -> {
                                        notifyDetector(network, listener);
                                    });
                                }
                            } // if
                        } // for
                    } // if
                } // synchronized
            } // if
        } // onLanInfo(...)

        @Override
        public void onLowInfoChanged(final CommDetectors.DeviceLowInfo state) {
            if (localNetwork != null) {
                localNetwork.commBus.onLowInfoChanged(state);
            } // if
        } // onDeviceState(...)

        @Override
        public void onNetInfoChanged(CommDetectors.NetInfo netInfo, boolean nat) {
            if (null == netInfo) {
                return;
            }
            GlobalNetwork network = getNetwork(netInfo.globalNetwork);
            if (network != null) {
                network.commBus.onNetInfoChanged(netInfo, nat);
            }
        }
    }; // sessionListener

    public final NetworkSync.Stub defaultCallback = new NetworkSync.Stub() {
        // just use the default impl
    };

    /*********************************************************************************/
    /*********************************** INTERFACES **************************************/
    /*********************************************************************************/

    public void scheduleCheck(long delay1ms) {
        scheduleSync(delay1ms, delay1ms);
    } // scheduleCheck

    public void scheduleSync(long delay1ms, long delay2ms) {
        if (localNetwork == null) {
            return; // can not sync without a login user...
        } // if

        // localNetwork is valid...
        boolean isLoginState = (localNetwork.getActiveLans().size() > 0);
        // The logged-in state here means the current network has at least one active lan. Without
        // one, only a scan is scheduled.
        if (isLoginState == false) {
            // not login state, only check scan...
            CoreData.getInstance().stateMachine.getDetector().startDelayed(delay1ms);
            return;
        } // if (isLoginState == false)

        if (SysConfig.featureL) {
            // Direct refresh, may be cached in sessions
            CoreData.getInstance().stateMachine.getDetector().probeThrottled(delay1ms);
            // must check stat...
            if (delay2ms > 0) {
                CoreData.getInstance().stateMachine.getDetector().startDelayed(delay2ms);
            }
        } // if

    } // scheduleSync(...)

    /**
     * 删除本地网络项，实际是彻底清除掉.
     * 如果不想删除，可以使用quitNetwork来处理.
     */
    public void removeLocalNetwork(UniId netId, final ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        GlobalNetwork network = getNetwork(netId);
        // A network unknown to the manager, or a loopback one, is removed locally without any
        // server request. This counts as success even when no row existed.
        if ((network == null) || network.getOwnerId().equals(UniId.LOOPBACK_ID)) {
            if (network != null) {
                removeNetwork(network);
            } // if
            NetworkInfo2 netInfo = getConfigStore().findOne(UniId.LOOPBACK_ID, netId);
            if (netInfo != null) {
                getConfigStore().remove(UniId.LOOPBACK_ID, netId);
            } // if
            phoneNetworks.remove(netId);
            if (callback != null) {
                callback.Ret(ProcCodes.SUCC, "Remove local network done!", null);
            } // if
            return;
        } // if

        // At this point the network is known and not loopback, so this branch always reports
        // FAILED and quitNetwork below is reached only for loopback networks.
        if(false == UniId.LOOPBACK_ID.equals(network.getOwnerId()) ) {
            // not local network, can not quit...
            if(callback != null) {
                callback.Ret(ProcCodes.FAILED, "Not local user.", null);
            }
            return;
        }

        quitNetwork(network, network.getLocalUserId(), callback);
    } // removeLocalNetwork

    public void quitNetwork(final GlobalNetwork network, UniId userId, final ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        if((network == null) || (userId == null)) {
            throw new IllegalArgumentException("Cannot quit a null network: " + network + ", userId:" + userId);
        }

        // When both the user and the network owner are LOOPBACK_ID, the network exists only
        // locally. It is removed without any server request.
        if(UniId.LOOPBACK_ID.equals(userId) && UniId.LOOPBACK_ID.equals(network.getOwnerId())) {
            boolean result = removeNetwork(network);
            if(callback != null) {
                callback.Ret(result ? ProcCodes.SUCC : ProcCodes.FAILED, "Local user RemoveNetwork result.", network);
            }
            return;
        }

        // local to network server...
        final boolean isLocal = userId.equals(network.getLocalUserId());
        // if network created by user, remove network, else remove user
        NetSyncTrans trans;
        // If the user is the network's owner, quitting deletes the whole
        // network on the server. Otherwise only that member is set to the quit role.
        if(network.getOwnerId().equals(userId)) {
            // remove the whole network
            trans = new NetSyncTrans.NetworkOps.NetworkDelete(network.getNetworkId());
        } else {
            trans = new NetSyncTrans.ShareOps.ChangeMember(network.getNetworkId(), network.getGatewayId(), userId, "network.user.role.quit", null);
        }
        trans.send((int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) -> {
            handleQuitResult(network, isLocal, callback, code, msg, request, response);
        });
    } // quitNetwork

    private void handleQuitResult(GlobalNetwork network,
                                  boolean isLocal,
                                  ProcCodes.ResultCallbackOne<GlobalNetwork> callback,
                                  int code, String msg,
                                  HttpApiPool.ApiRequest request,
                                  HttpApiPool.ApiResponse response) {
        // Success needs both a transport code of 0 and the server's success rspCode. Any other
        // outcome reports FAILED with the transport message.
        boolean result = (code == 0) && (response.rspCode == ProcMessages.ProcTableA.SUCCESS_CODE);
        if(result) {
            // The network is removed locally only when the quitting user is the local user.
            // Removing another member leaves the local copy in place.
            if(isLocal) {
                // the local user left, clear the network.
                removeNetwork(network);
            } // if
        } // if
        // just call the callback...
        if(callback != null) {
            callback.Ret(result ? ProcCodes.SUCC : ProcCodes.FAILED, msg, network);
        } // if
    } // handleQuitResult(...)


    public void changeRole(GlobalNetwork network, UniId userId, String role, final ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        if((network == null) || (userId == null) || (role == null)) {
            throw new IllegalArgumentException("Cannot change role, param error: { network: " + network + ", userID:" + userId + ", newRole: " + role + "}");
        }
        // check the target user's role
        BaseRecord.UserRecord targetRecord = network.getRole(userId);
        // Comparing against the target's current role avoids a server round trip when nothing
        // would change. getRole must return a record for userId, or this dereference throws.
        if(targetRecord.role.equals(role)) {
            // not changed...
            if(callback != null) {
                callback.Ret(ProcCodes.SUCC, "Role not changed...", network);
            }
            return;
        }
        BaseRecord.UserRecord localRecord = network.getRole(network.getLocalUserId());

        // Compares against localRecord's userId, the local user, to decide whether the caller is
        // changing its own role.
        boolean isLocal = userId.equals(localRecord.userId);
        int targetLevel = roleLevel(targetRecord.role);
        int newLevel = roleLevel(role);
        int localLevel = roleLevel(localRecord.role);
        int ownerMaxLevel = roleLevel("network.user.role.owner");
        // MAX_VALUE is the marker roleLevel returns for unknown role strings. The check runs
        // before any permission test so an unknown role is never sent to the server.
        if(newLevel == Integer.MAX_VALUE) {
            // invalid level!
            if(callback != null) {
                callback.Ret(ProcCodes.FAILED, "Cannot change to a invalid role: " + role, network);
            }
            return;
        } // if


        boolean result = false;
        // is local user, change local user's role...
        if(isLocal) {
            // local user can only change self to a lower role
            result = (localLevel < newLevel);

            // owner can not give up ownership by itself
            if(localLevel == ownerMaxLevel) {
                if(callback != null) {
                    callback.Ret(ProcCodes.PARAM_ERROR, "Cannot change self's ownership from owner to " + role + ", please change other's role to owner first.", network);
                }
                return;
            }


        } else {
            // is changing other user's role...
            // Owner can change any role (except destory account)
            // Admin can change from low user, normal user, guest.
            result = (localLevel == ownerMaxLevel) || (localLevel < newLevel && localLevel < targetLevel);

            int adminLevel = roleLevel("network.user.role.admin");
            // A caller level above admin (user 2, guest 3) is rejected with PARAM_ERROR, whatever
            // result says.
            if(localLevel > adminLevel) {
                // Only Admin/Owner can change other's role!
                String err = "Only admin/owner can change other user's role: " + localRecord.role;
                if(callback != null) {
                    callback.Ret(ProcCodes.PARAM_ERROR, err, network);
                }
                return;
            }
        }

        if(result) {
            // permission is valid, send the change to server
            new NetSyncTrans.ShareOps.ChangeMember(network.getNetworkId(), network.getGatewayId(), userId, role, null).send((int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) -> {
                handleRoleChangeResult(network, userId, targetRecord, role, isLocal, callback, code, msg, request, response);
            });
        } else {
            // just callback with error!
            if(callback != null) {
                String err = "Cannot up a role higher/equal than self's role: " + targetRecord.role + ", to: " + role;
                callback.Ret(ProcCodes.PARAM_ERROR, err, network);
            }
        } // if

    } // changeRole

    private void handleRoleChangeResult(GlobalNetwork network, UniId userId, BaseRecord.UserRecord targetRecord, String role, boolean isLocal, final ProcCodes.ResultCallbackOne<GlobalNetwork> callback, int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        boolean result = (code == 0) && (response.rspCode == ProcMessages.ProcTableA.SUCCESS_CODE);
        if(result) {
            // After a successful self change to quit the network is dropped locally. Every other
            // change patches the cached record and then resyncs users, because the server may
            // adjust the record.
            if(isLocal && role.equals("network.user.role.quit")) {
                removeNetwork(network);
            } else {
                BaseRecord.UserRecord changedRole = network.getRole(userId);
                if (changedRole != null) {
                    changedRole.role = role;
                    NetworkRequest.PermissionRequest.SaveUser userInsertRequest = new NetworkRequest.PermissionRequest.SaveUser(network, changedRole, true);
                    network.setData(userInsertRequest);
                } // if
                // userRecord update may be changed on server,
                // we need refresh user list of the network...
                CoreData.getInstance().networkRegistry.syncParts(network.getNetworkId(), network.getNetworkName(), false);
            }
        }
        if (callback != null) {
            callback.Ret(result ? ProcCodes.SUCC : ProcCodes.FAILED, msg, network);
        }
    }

    /**
     * quit the network as the local user.
     */
    public void quitSelf(GlobalNetwork network, ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        if(network == null) {
            throw new IllegalArgumentException("Cannot quit a null network: " + network);
        }
        quitNetwork(network, network.getLocalUserId(), callback);
    } // quitSelf(...)

    /**
     * load a network of the local store into the manager...
     */
    public void loadLocalNetwork(UniId netId,final ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        // Step 1: check network is in manager
        GlobalNetwork originalNetwork = getNetwork(netId);
        // A network already present in the manager is never reloaded from the store.
        if(originalNetwork != null) {
            if(callback != null) {
                callback.Ret(ProcCodes.FAILED, "Already exist in user's, or not login.", null);
            }
            return;
        } // if

        // Step 2: check network is exist in local store...
        NetworkInfo2 netInfo = getConfigStore().findOne(UniId.LOOPBACK_ID, netId);
        if(netInfo == null) {
            if(callback != null) {
                callback.Ret(ProcCodes.FAILED, "Network not exist!", null);
            } // if
            return;
        } // if

        // Step 3: the local network with the records it keeps on this phone (empty if none are kept)
        GlobalNetwork kept = phoneNetworks.get(netId);
        GlobalNetwork newNetwork = kept != null ? kept : new GlobalNetwork(netInfo);
        // createNetwork will do all of the network store work...
        CoreData.getInstance().networkRegistry.createNetwork(newNetwork, (code, msg) -> reply(callback, code, msg));
    }

    private static void reply(ProcCodes.ResultCallbackOne<GlobalNetwork> callback, int code, String msg) {
        if(callback != null) {
            callback.Ret(code, msg, null);
        }
    }

    /**
     * create network in local, then update to user server on network,
     * if finished, this network will be rebuild and the id may be changed!
     *
     * @param netName  network's name
     * @param callback call back while finished
     */
    public void createNetwork(String netName, ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        createLocalNetwork(netName, null, callback);
    }

    public void createLocalNetwork(String netName, String netLabels, ProcCodes.ResultCallbackOne<GlobalNetwork> callback) {
        UniId netId;
        boolean isLoopback;
        netId = localUserId;
        isLoopback = (UniId.LOOPBACK_ID.equals(netId));
        NetworkInfo2 netInfo = null;
        // When the local user id is LOOPBACK_ID, the network is built and started locally with no
        // server call.
        if (isLoopback) {
            // loopback network only build local network
            netInfo = new NetworkInfo2(netId);
            netInfo.name = netName;
            netInfo.labels = netLabels;
            netInfo.usingGroup = netInfo.networkId;
            GlobalNetwork network = restoreNetwork(netInfo);
            // default built loopback network will created and restored immediately!

            // once created network, this network can be found in GlobalNetworkManager...
            // then try to start it
            network.initialize();

            // start this network's polling
            network.schedulePoll();

            // Init GLK1, LLK1, and UAK1 for simple network...
            network.queueUpdate(new KeyEntry(network.getNetworkId(), "GLK1", 0)
                .randomizeKey());
            network.queueUpdate(new KeyEntry(network.getNetworkId(), "LLK1", 0)
                .randomizeKey());
            network.queueUpdate(new KeyEntry(network.getNetworkId(), "UAK1",
                KeyEntry.keyTypeOf(256),
                Base64.decode("EqXj9fM9Le6m0GFwkhK1XMROoxbM4a7KtpMXfbILPzE=", 2)));
            // the local user is the owner member of its network
            BaseRecord.UserRecord self = new BaseRecord.UserRecord(network.getNetworkId());
            self.userId = netId;
            self.role = "network.user.role.owner";
            self.email = "";     // a member's login id, which the local user has none of (the network list shows the owner's)
            network.queueUpdate(new NetworkRequest.PermissionRequest.SaveUser(network, self, true));
            addAllDevicesGroup(network);
            addMeshLan(network);

            if (callback != null) {
                callback.Ret(ProcCodes.SUCC, "build local network for local user", network);
            }
            return; // shortcut the remote network creation!
        }
        final NetSyncTrans.NetworkOps.NetworkCreate networkCreate = new NetSyncTrans.NetworkOps.NetworkCreate(netName, netLabels);
        networkCreate.send((int code, String msg, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) -> {
            handleRestoreResult(networkCreate, netName, callback, code, msg, request, response);
        });
    } // createLocalNetwork(...)

    /** The group of all devices (short id 0) that the reset page and others look up: made with the network. */
    private static void addAllDevicesGroup(GlobalNetwork network) {
        NetworkModels.GroupItem all = network.createGroup("All", 0);
        all.shortId = 0;
        network.addGroup(all);
    }

    /**
     * The network's mesh lan (lanType 1) with its network key, which the phone's Bluetooth session uses as its pass
     * phrase: made with the network and sent up as its lan, so that every phone of the network gets the same key.
     */
    private static void addMeshLan(GlobalNetwork network) {
        NetworkModels.DeviceRecordBase mesh = new NetworkModels.DeviceRecordBase(network.getNetworkId());
        mesh.lanId = new UniId(java.util.UUID.randomUUID().toString());
        mesh.lanType = 1;
        NetworkModels.AlertRecord key = new NetworkModels.AlertRecord(mesh);
        key.key = new byte[16];
        new java.security.SecureRandom().nextBytes(key.key);
        mesh.setExtend(key);
        network.queueUpdate(new NetworkRequest.LanRequest.SaveLan(network, mesh, true));
    }

    private void handleRestoreResult(NetSyncTrans.NetworkOps.NetworkCreate networkCreate, String netName,
                                     ProcCodes.ResultCallbackOne<GlobalNetwork> callback,
                                     int code, String msg,
                                     HttpApiPool.ApiRequest request,
                                     HttpApiPool.ApiResponse response) {
        // ifNoNet=false, quorum=true
        final boolean noNet = false;
        final boolean quorum = true;
        boolean result = (code == 0) && (response.rspCode == ProcMessages.ProcTableA.SUCCESS_CODE);
        // restoreNetwork saves the config, then adds or updates the map entry. The map entry is
        // returned, not a new object.
        final GlobalNetwork network = result ? restoreNetwork(networkCreate.info) : null;
        if(result) {
            // queue user list to be sync for net info sync
            network.setNextFullSyncTime(0L);
            addAllDevicesGroup(network);
            addMeshLan(network);
            CoreData.getInstance().networkRegistry.syncNetworkIfNeeded(network, noNet, quorum);
        } // if

        // report the result
        if (callback != null) {
            callback.Ret(result ? ProcCodes.SUCC : ProcCodes.FAILED, msg, network);
        } // if

    } // handleRestoreResult(...)

    /*---------------------------------------- CONFIG SAVE / RESTORE ----------------------------------------*/

    @Override
    public void save(Map<String, Object> state) {
        // Only a marker value is written. Networks are rebuilt from the config store in restore.
        ISRUtil.put("deprecated", "globalNetworks", state);
    }

    @Override
    public Object restore(Map<String, Object> state) {
        // Setting the user id from the account server reloads that user's networks when the id
        // differs.
        setLocalUserId(CoreData.getInstance().accountServer.getUserId());
        return this;
    } // restore(...)

    /*---------------------------------------- INTERNAL HELPERS ----------------------------------------*/

    public Map<UniId, LanComm.LanInfo> getCommInfos() {
        // The copy is taken under the lock so callers never see the live map.
        synchronized (commInfos) {
            // return safe copy
            return DeepCopy.copyMap(commInfos);
        } // synchronized
    }

    public LanComm.LanInfo getCommInfo(UniId uniId) {
        LanComm.LanInfo result = commInfos.get(uniId);
        return (result != null) ? result.copyInfo() : null;
    } // getCommInfo

    boolean addCommInfo(LanComm.LanInfo info) {
        if ((null == info) || (false == info.uniId.hasValue())) {
            return false;
        } // if

        // oldInfo is read before the lock. Listeners are notified only when reachable, state or
        // type differ from it.
        LanComm.LanInfo oldInfo = commInfos.get(info.uniId);
        synchronized (commInfos) {
            if (oldInfo != null) {
                commInfos.put(info.uniId, info);
            }
        } // synchronized (...)

        if (oldInfo != null) {
            if((oldInfo.reachable != info.reachable) ||
                    (oldInfo.state != info.state) ||
                    (oldInfo.type != info.type)) {
                TaskScheduler.getInstance().post(() -> {
                    notifyCommUpdated(info);
                });
            }
        }
        else {
            registerCommInfo(info);
        }

        return true;
    } // addCommInfo

    private void dispatchCommUpdated(LanComm.LanInfo info, NetworkListener listener) {
        // do dispatch event...
        listener.onYDetailReceived(localNetwork, localNetwork != null ? localNetwork.getLanConfig(info.uniId) : null, info);
    }

    private void notifyCommUpdated(LanComm.LanInfo info) {
        // list this event to top layer, for top layer to store lan state....
        listeners.dispatch((NetworkListener listener) -> {
            dispatchCommUpdated(info, listener);
        });
    }

    private void dispatchCommAdded(LanComm.LanInfo info, NetworkListener listener) {
        // do dispatch event...
        listener.onYDetailReceived(localNetwork, localNetwork != null ? localNetwork.getLanConfig(info.uniId) : null, info);
    }

    private void notifyCommChanged(LanComm.LanInfo info) {
        // list this event to top layer, for top layer to store lan state....
        listeners.dispatch((NetworkListener listener) -> {
            dispatchCommAdded(info, listener);
        });
    }

    boolean registerCommInfo(LanComm.LanInfo info) {
        if ((null == info) || (false == info.uniId.hasValue())) {
            return false;
        }

        // An existing id is left untouched and no added event is posted.
        if (commInfos.containsKey(info.uniId)) {
            return false; // already exist, just ignore...
        }

        // add new connect identification...
        synchronized (commInfos) {
            commInfos.put(info.uniId, info);
        } // synchronized (...)

        TaskScheduler.getInstance().post(() -> {
            notifyCommChanged(info);
        });
        return true;
    } // registerCommInfo

    boolean updateMemberAttr(UniId networkId, UniId memberId, String colName, Object value) {
        return getConfigStore().update(networkId, memberId, new PortableOrm.EntityMapper.QueryBuilder().addColumn(colName, value), (PortableOrm.EntityMapper.QueryBuilder) null);
    } // update

    boolean hasCommInfo(UniId uniId) {
        return commInfos.containsKey(uniId);
    } // hasCommInfo(...)

    private LanComm.LanInfo findCommInfo(UniId uniId) {
        return commInfos.get(uniId);
    }

    private void removeStaleCommInfos() {
        LinkedList<LanComm.LanInfo> commInfosTmp = new LinkedList<>(commInfos.values());
        for (LanComm.LanInfo info : commInfosTmp) {
            // Only entries of type 1 are candidates. Others are kept whatever their link state.
            if (info.type != 1) {
                continue; // not local proxy...
            } // if

            boolean isDisconnected = !CoreData.getInstance().stateMachine.isReady(info.uniId);
            if (isDisconnected) {
                // link is invalid...
                synchronized (commInfos) {
                    commInfos.remove(info.uniId);
                } // synchronized (commInfos)

                continue;
            } // if
        } // for all of sessions
    } // removeStaleCommInfos()

    private void scheduleRetry() {
        // check after 6 seconds...
        scheduleCheck(6000L);
    } // scheduleRetry()

    private void scheduleStateCheck() {
        // check after 6 seconds...
        commState.probeThrottled(6000L);
    } // scheduleStateCheck

    /**
     * switch the manager's network.
     */
    public synchronized boolean setCurrentNetwork(GlobalNetwork netStore) {
        return switchNetwork(netStore, false);
    } // setCurrentNetwork(...)

    public synchronized boolean switchNetwork(GlobalNetwork netStore, boolean awayForce) {
        // same network... directly return true
        if (localNetwork == netStore) {
            return true;
        } // if

        // Can not change current network while any dispatcher is running!
        if ((localNetwork != null) && (false == awayForce)) {
            // check dispatching state
            if (localNetwork.dispatcher.activeCount() > 0) {
                return false; // dispatching, can not switch current network
            } // if
        } // if

        GlobalNetwork oldNetwork = localNetwork;
        // localNetwork is assigned before removeStaleCommInfos and the change event, so both see
        // the new network.
        localNetwork = netStore;
        removeStaleCommInfos();
        final GlobalNetwork newNetwork = localNetwork;

        // dispatch network change event!
        listener.onGatewayReplaced(oldNetwork, netStore);

        // startup the new network...
        if (newNetwork == null) {
            return true;
        } // if

        // convert network... all sessions will be clear
        CoreData.getInstance().groupRegistry.clear();

        // Startup steps are staggered: refresh at 100 ms, session replay at 1 s, state probe at 3
        // s, sync retry at 12 s. Each step expects the earlier ones to have run.
        TaskScheduler.getInstance().postDelayed(() -> {
            refreshNetwork(newNetwork);
        }, 100L);

        // Send network login / polling after 1 seconds...
        TaskScheduler.getInstance().postDelayed(() -> {
            refreshCommSessions(newNetwork);
        }, 1000L);

        // After switch network, start state machine!
        TaskScheduler.getInstance().postDelayed(() -> {
            scheduleStateCheck();
        }, 3000L); // wait 3 seconds (scan is sent out almost in 3 seconds)

        // start polling after 12 seconds...
        TaskScheduler.getInstance().postDelayed(() -> {
            scheduleRetry();
        }, 12000L); // wait 12 seconds

        return true;
    } // switchNetwork(...)

    private void refreshCommSessions(GlobalNetwork newNetwork) {
        // check and scan after refresh...
        commState.probeThrottled(500L);

        // Copies the values so the posted work does not iterate commInfos while other threads
        // change it.
        ArrayList<LanComm.LanInfo> infos = new ArrayList<>(commInfos.values());
        // refresh all of sessions from CoreData...
        // in case of config changed by localNetwork, but the session was changed at same time...
        for (LanComm.LanInfo lanInfo : infos) {
            LanComm lanComm = CoreData.getInstance().stateMachine.findDeviceById(lanInfo.uniId);
            if (lanComm != null) {
                // pass the session to the new network
                TaskScheduler.getInstance().post(() -> {
                    dispatchLanInfo(newNetwork, lanComm);
                });
            } // if
        }// for
    }  // refreshCommSessions(...)

    private static void dispatchLanInfo(GlobalNetwork network, LanComm lanComm) {
        // The session's state value is passed as both configState and commState.
        network.commListener.onLanState(lanComm, lanComm.getState().getValue(), lanComm.getState().getValue());
    } // dispatchLanInfo...

    private static void refreshNetwork(GlobalNetwork network) {
        network.refreshNetwork();
    } // refreshNetwork(...)

    /**
     * load all of the network from configDB.
     * 从本地数据库中，加载本地用户的所有网络.
     */
    private void reloadNetworks() {
        for (GlobalNetwork network : networks.values()) {
            if (UniId.LOOPBACK_ID.equals(network.getOwnerId())) phoneNetworks.put(network.getNetworkId(), network);
        }
        networks.clear();

        final List<NetworkInfo2> netInfos = getConfigStore().listAll();

        // Sorting is by networkId only, so equal ids end up next to each other but their order
        // among themselves is not fixed.
        Collections.sort(netInfos, (NetworkInfo2 n1, NetworkInfo2 n2) -> {
            return compareNetConfig(n1, n2);
        });

        // if multi networks with same id, remove it (keep 1 only)
        for (int iNet = (1); iNet < netInfos.size(); ++iNet) {
            final NetworkInfo2 net1 = netInfos.get(iNet - 1);
            final NetworkInfo2 net2 = netInfos.get(iNet);
            if(net1.networkId.equals(net2.networkId) && net1.ownerId.equals(net2.ownerId)) {
                // duplicated network info!!!
                getConfigStore().remove(net1.ownerId, net1.networkId);
                netInfos.remove(iNet);
                --iNet; // back...
            }
        }


        // add all of the networks the local user can access...
        for (final NetworkInfo2 netInfo : netInfos) {
            if(netInfo.hasAccess(this.localUserId)) {
                addNetwork(new GlobalNetwork(netInfo));
            }
        } // for

    } // reload

    /**
     * 必须确保localUserId的正确性，否则这些配置创建后，指向了错误的地方!
     */
    public void setLocalUserId(UniId localUserId) {
        // Null-safe equality: setting the same id, including null to null, keeps the current
        // networks and sessions.
        if(this.localUserId == null ? localUserId == null : this.localUserId.equals(localUserId)) {
            return; // not changed, doesn't need reset!
        } // if

        // shutdown current network for the new network active
        this.localUserId = localUserId;
        // Listeners are told about the old current network before it is cleared. Then the network
        // map is rebuilt for the new user.
        listener.onClosed(localNetwork);
        localNetwork = null;
        // reload all of the user's networks
        reloadNetworks();
        removeStaleCommInfos();
    } // setLocalUserId(...)

    /**
     * shutdown all of the networks.
     */
    public boolean refreshAllNetworks() {
        for (final GlobalNetwork net : networks.values()) {
            net.shutdown(true);
        }
        return true;
    } // refreshAllNetworks()

    void saveState() {
        CoreData.getInstance().resetStorage();
    }

    void clearUserNetworks(UniId newUserId) {
        OwnerNetworkKey configStore = getConfigStore();
        List<NetworkInfo2> infos = configStore.listAll();
        for(NetworkInfo2 networkInfo : infos) {
            if(networkInfo.hasAccess(newUserId)) {
                // Rows are cleared and removed only for networks newUserId can access.
                networkInfo.clearAll();
                configStore.remove( networkInfo.ownerId, networkInfo.networkId);
            } // if
        } // for
    } // clearUserNetworks(...)

    /** The network configs stored for a user (LOOPBACK_ID: the networks that exist only on this phone). */
    public List<NetworkInfo2> getConfigs(UniId userId) {
        return getConfigStore().find(userId);
    }

    public GlobalNetwork getLocalNetwork() {
        return localNetwork;
    }

    public List<NetworkInfo2> listNetworkConfigs(UniId ownerId) {
        return getConfigStore().find(ownerId);
    }

    private static int compareNetConfig(NetworkInfo2 n1, NetworkInfo2 n2) {
        return n1.networkId.compareTo(n2.networkId);
    }

    // Answers of the create and list calls restore on their own threads: one network id gets one object.
    synchronized GlobalNetwork restoreNetwork(NetworkInfo2 netInfo) {
        if(netInfo == null) {
            throw new IllegalArgumentException("Cannot restore network because netConfig is null!");
        }
        getConfigStore().put(netInfo.ownerId, netInfo.networkId, netInfo);
        GlobalNetwork network = networks.get(netInfo.networkId);
        if(network == null) {
            addNetwork(new GlobalNetwork(netInfo));
        } else {
            network.updateConfig(netInfo);
        }
        return networks.get(netInfo.networkId);
    } // restoreNetwork(...)

    OwnerNetworkKey getConfigStore() {
        // localUserId is filled lazily from the account server on first use, so later reads see
        // this id. A new store object is built for each call, always scoped to localUserId.
        if(localUserId == null) {
            // point to local user's network, but not restore from user's database.
            localUserId = CoreData.getInstance().accountServer.getUserId();
        }
        return new OwnerNetworkKey(new NetworkInfo2(localUserId));
    }

    public Map<UniId, GlobalNetwork> getUserNetworks(UniId userId) {
        Map<UniId, GlobalNetwork> results = new HashMap<>();
        // Iterates over a copy because isUserValid can call removeNetworkEntry, which removes from
        // networks during the loop.
        for(GlobalNetwork network : new HashMap<>(networks).values()) {
            if(isUserValid(network, userId)) {
                results.put(network.getNetworkId(), network);
            } // if
        } // for
        return results;
    }

    public Map<UniId, GlobalNetwork> getLocalUserNetworks() {
        return getUserNetworks(localUserId);
    }

    public GlobalNetwork getNetwork(UniId netId) {
        return networks.get(netId);
    }

    /**
     * 本机用户信息加载完成后，用户权限发生变更，被踢出网络，或者网络被删除.
     */
    private boolean isUserValid(GlobalNetwork network, UniId userId) {
        if(network == null) {
            return false;
        }

        boolean result = false;
        // Only networks where isMember returns true for this user are checked further.
        // Otherwise result stays false and the network is left out.
        if(network.isMember(userId)) {
            BaseRecord.UserRecord role = network.getRole(userId);
            if (role == null) {
                return false; // no role of the user
            } // if

            // With no valid share, the network entry is removed and its store row deleted.
            if (role.isShareValid() == false) {
                // 没有用户授权，网络直接删除!
                // network removed!
                removeNetworkEntry(network, true);
                result = false;
            }
            else if(role.isQuitted()) {
                // 有授权，只是用户权限暂时不可用，程序身份已离开该网络!
                // check the user again after the quit time

                long utcNow = System.currentTimeMillis();
                long utcQuit = role.getQuitUtc();
                long quitDelta = utcQuit - utcNow;
                // If the quit time is within 1000 ms or already past, the recheck is pushed to
                // 60000 ms instead. Example: utcQuit 500 ms ahead gives a 60 s wait.
                if(quitDelta <= 1000) {
                    quitDelta = 60 * 1000; // wait 1 minute
                } // if
                // The delayed task re-runs isUserValid through isNetworkAccessible. That check may
                // schedule another recheck or remove the network.
                TaskScheduler.getInstance().postDelayed(() -> {
                    stopUserSession(network, userId);
                }, quitDelta);
                result = true;
            } // if
            else {
                // 用户身份已离开该网络，但在离开时间之前，还能继续登陆!
                result = true;
            }
        } // if

        return result;
    } // isUserValid

    private void stopUserSession(GlobalNetwork network, UniId userId) {
        isNetworkAccessible(network.getNetworkId(), userId);
    } // stopUserSession(...)

    /**
     * 判断网络是否是可访问的，即网络和用户权限都是可用的!
     */
    private boolean isNetworkAccessible(UniId networkId, UniId userId) {
        GlobalNetwork network = getNetwork(networkId);
        boolean result = isUserValid(network, userId);
        return result;
    } // isNetworkAccessible



    boolean addNetwork(GlobalNetwork network) {
        networks.put(network.getNetworkId(), network);
        // The manager's own listener and detectListener are attached before onNetworkAdded is
        // dispatched, so they receive that event.
        network.networkListeners.add(listener);
        network.detectors.add(detectListener);
        network.networkListeners.forEach((NetworkListener listener) -> {
            notifyNetworkAdded(network, listener);
        });

        return true;
    } // addNetwork

     public boolean removeNetwork(GlobalNetwork network) {
        return (network != null) && removeNetworkEntry(network, true);
    } // removeNetwork

    private boolean removeNetworkEntry(GlobalNetwork network, boolean saveState) {
        // Order matters: remove from the map, delete the store row, detach this manager's
        // listeners, clear the current network if needed, notify, then release.
        GlobalNetwork removed = networks.remove(network.getNetworkId());
        if(saveState && (removed != null)) {
            // Saving...
            OwnerNetworkKey configStore = getConfigStore();
            if(configStore != null) {
                configStore.remove(removed.getOwnerId(), removed.getNetworkId());
            } // if
        }
        if(removed != null) {
            removed.networkListeners.remove(listener);
            removed.detectors.remove(detectListener);
            if(saveState) {
                saveState();
            }
            // Check network is current network...
            if ((localNetwork != null) && (removed.getNetworkId().equals(localNetwork.getNetworkId()))) {
                // remove current network, so set current network to null!
                switchNetwork(null, true);
            }

            listeners.dispatch((NetworkListener listener) -> {
                notifyNetworkRemoved(network, listener);
            });

            removed.release();
        } // if

        // Returns true even when the network was not in the map.
        return true;
    } // removeNetworkEntry(...)

    private static void notifyNetworkRemoved(GlobalNetwork network, NetworkListener listener) {
        listener.onClosed(network);
    }

    private static void notifyNetworkAdded(GlobalNetwork network, NetworkListener listener) {
        listener.onReady(network);
    }

    private int roleLevel(String role) {
        // Lower number means more rights: owner 0, admin 1, user 2, guest 3, quit 1000. Any other
        // string maps to Integer.MAX_VALUE, which callers treat as invalid. A null role throws
        // NullPointerException here, because switch on a null String does.
        switch(role) {
            case "network.user.role.owner":
                return 0;
            case "network.user.role.admin":
                return 1;
            case "network.user.role.user":
                return 2;
            case "network.user.role.guest":
                return 3;
            case "network.user.role.quit":
                return 1000;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /*********************************************************************************
     ************************** Link Details and Status ******************************
     *********************************************************************************/
    public NetworkRouter.RouteInfo queryNetworkInfo(NetworkModels.DeviceInfo devInfo) {
        // query from localNetwork...
        GlobalNetwork network = getLocalNetwork();
        if (network != null && devInfo != null) {
            return network.router.route(devInfo.devId);
        } else {
            return null;
        }
    }

    public List<NetworkRouter.RouteInfo> getNetworkMembers(UniId userId, final UniId principalId) {
        GlobalNetwork network = getNetwork(userId);
        long utc = System.currentTimeMillis();
        if (network != null) {
            return network.router.collectRoutes(network.getLocalId(), principalId, false);
        } else {
            return null;
        }
    }

    /** Holds the heartbeat back until a set time (BaseDevice pauses it while it talks to a device). */
    public static class HeartbeatTimer {
        private volatile long pausedUntil = 0L;

        public void setTimeout(long ms) { pausedUntil = System.currentTimeMillis() + ms; }

        boolean isPaused() { return System.currentTimeMillis() < pausedUntil; }
    }

    public final HeartbeatTimer timer = new HeartbeatTimer();

    /**
     * One heartbeat: unless paused, every device of the local network checks its session (a device
     * idle for longer than its limit is queried); with probeMs above 0 the lans are probed too, at
     * most once per probeMs. minGapMs is the least time between two heartbeats.
     */
    private long lastBeat = 0L;

    public void sendHeartbeat(int minGapMs, int probeMs) {
        long now = System.currentTimeMillis();
        if (timer.isPaused() || now - lastBeat < minGapMs) return;
        lastBeat = now;
        if (probeMs > 0) commState.probeThrottled(probeMs);
        GlobalNetwork network = getLocalNetwork();
        if (network == null) return;
        for (NetworkModels.DeviceInfo d : network.getAllDevices()) {
            com.ws.up.frame.devices.BaseDevice h = network.getDeviceHandler(d.devId);
            if (h != null) h.checkSession(false);
        }
    }

    /*********************************************************************************/
    /********************************** HELPERS **************************************/
    /*********************************************************************************/

    public final CommDetectors.Detector commState = new CommDetectors.Detector() {
        @Override
        public boolean start() {
            return CoreData.getInstance().stateMachine.getDetector().start();
        }

        @Override
        public boolean startDelayed(long delayMs) {
            return CoreData.getInstance().stateMachine.getDetector().startDelayed(delayMs);
        }

        @Override
        public boolean probe(CommDetectors.NetInfo netInfo) {
            return CoreData.getInstance().stateMachine.getDetector().probe(netInfo);
        }

        @Override
        public boolean stop() {
            return CoreData.getInstance().stateMachine.getDetector().stop();
        }

        @Override
        public boolean probeThrottled(long minDelta) {
            return CoreData.getInstance().stateMachine.getDetector().probeThrottled(minDelta);
        }
    };

} // end of GlobalNetworkManager class...
