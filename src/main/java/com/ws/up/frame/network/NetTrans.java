/*
 * Represents each add, delete or modify request against a GlobalNetwork (devices, groups and their
 * slots, unit devices, timers, tags, tag targets, scenes, scene items, and schedule or history
 * sessions) as a transaction object. Each subclass fixes its event, operation and field codes in
 * its constructor, most also check their arguments there, and all do their work in execute(),
 * either at once or after a device-protocol, HTTP or network callback answers. setListener (or
 * bindNetwork) must run before execute, because execute reads the network field without a null
 * check. Results go out through complete or finishWith, which report the code and message first to
 * the callback and then to the listener.
 */
package com.ws.up.frame.network;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.RequestContext;
import com.ws.up.frame.TransBase;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.ui.config.LabelTable;
import com.dalvetec.utils.BitUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * GlobalNetwork 动作基类，包括设备、分组、定时器、标签与场景的增删改
 */
public abstract class NetTrans extends TransBase {

    private final static String TAG = "d";

    /**
     * Indexed directly by eventType in describe(). The codes the subclasses pass are 0 Device, 2
     * Group, 3 GroupItem, 11 Timer, 13 Tag, 14 TagItem and 15 Scene, so any new code must stay
     * inside these 17 entries or describe() throws ArrayIndexOutOfBoundsException.
     */
    private final static String[] EVENT_NAMES = {
            "Device", "Lan", "Group", "GroupItem", "Area", "AreaItem", "AreaConstraint", "EventInvoke", "Response",
            "EventItem", "EventLinkage", "Timer", "Share", "Tag", "TagItem", "Scene", "SceneItem"
    };
    /**
     * Indexed by opType: 0 is Add, 1 is Del and 2 is Modi. AddGroupItemTrans.applyAdd tests opType
     * == 1 to switch into delete behaviour, so these positions carry meaning beyond the printed
     * text.
     */
    private final static String[] OP_NAMES = {"Add", "Del", "Modi"};

    static {
        //校验事件与操作名称数组的长度
        if (17 != EVENT_NAMES.length || 3 != OP_NAMES.length) {
            // A throw inside a static initializer surfaces as ExceptionInInitializerError the
            // first time the class is loaded, so changing either array's length without updating
            // the check makes every transaction class unusable.
            throw new IllegalArgumentException("Please ensure MAX_TRANS == transStr.length, MAX_SUBTYPE == subTypeStr.length.");
        }
    }

    /**
     * Set only through bindNetwork, which rejects null; until setListener or bindNetwork has run
     * it is null, and every execute() dereferences it directly.
     */
    protected GlobalNetwork network; //执行操作的网络环境
    protected TransDispatcher.TransListener<NetTrans> callback; //回调接口
    /**
     * Receives finishTrans after the callback on every finishWith; setListener also takes the
     * network from it.
     */
    protected GlobalNetwork.TransProcessor listener; //回调操作组

    /**
     * Together with opType and opField this is fixed by each constructor and only read back by
     * describe() and, for opType, by applyAdd and RenameUniIdTrans.execute; the -1 defaults are
     * always overwritten by the constructor.
     */
    public int eventType = -1; //事件类型，用于分类
    public int opType = -1; //操作类型：Add/Del/Modi
    public int opField = -1; //操作字段
    protected boolean finished = false;
    protected boolean cancelled = false;
    protected LinkedList<Object> extras = new LinkedList<>();

    /**
     * Only records the codes; the network is not bound here, so a freshly constructed transaction
     * cannot execute until setListener has been called.
     */
    public NetTrans(int eventType, int opType, int opField) {
        this.eventType = eventType;
        this.opType = opType;
        this.opField = opField;
    }

    public TransDispatcher.TransListener<NetTrans> getCallback() {
        return callback;
    }

    /**
     * Replaces any earlier callback and returns this so the call can be chained with setListener.
     */
    public NetTrans setCallback(TransDispatcher.TransListener<NetTrans> cb) {
        this.callback = cb;
        return this;
    }

    /**
     * The listener is assigned before the network is bound, so a listener whose getNetwork()
     * returns null is still stored when bindNetwork throws; a null listener fails with
     * NullPointerException on the next line.
     */
    public NetTrans setListener(GlobalNetwork.TransProcessor listener) {
        this.listener = listener;
        this.bindNetwork(listener.getNetwork());
        return this;
    }

    /**
     * 以默认消息结束一个操作
     * @param erron 错误码
     */
    public synchronized void complete(int erron) {
        // The message is chosen by comparing the code with GlobalNetwork.TransProcessor.SUCC: an
        // equal code gives "SUCC", any other gives "Failed...". Because this method and finishWith
        // are both synchronized on the same instance, the nested call simply re-enters the
        // monitor.
        finishWith(erron, (erron == GlobalNetwork.TransProcessor.SUCC ? "SUCC" : "Failed..."));
    }

    // 通知回调接口与回调操作组操作结果
    public synchronized void finishWith(int erron, String msg) {
        // The callback is told first and the listener second, each inside its own try, so an
        // exception thrown by the callback is printed and the listener is still notified.
        // Synchronization serializes completions arriving from different callback threads; the
        // method keeps no record of having run, so each call notifies both observers again.
        try {
            if (callback != null) {
                callback.TransProcessed(this, erron, msg);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        try {
            if (listener != null) {
                listener.finishTrans(this, erron, msg);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        int succCode = TransDispatcher.SUCC;
    }

    //绑定执行操作的网络
    void bindNetwork(GlobalNetwork network) {
        // Package-private; setListener is the public route that calls it.
        if (network == null) {
            throw new IllegalArgumentException("Please Bind a non-null GlobalNetwork for NetTrans!");
        }
        this.network = network;
    }

    @Override
    public String describe() {
        // Appends the event and operation names and the raw opField to TransBase's description;
        // subclasses append their own ids after this text.
        return super.describe() +
                ", event:" + EVENT_NAMES[eventType] + ", opType:" + OP_NAMES[opType] +
                ", opField:" + opField;
    }

    /**
     * Returns the same reference as getCallback().
     */
    public TransDispatcher.TransListener<NetTrans> getCallbackRef() {
        return callback;
    }

    /**
     * Package-private, so only code in this package can start a transaction. An implementation
     * must either reach complete/finishWith on every path or hand off to a callback that does.
     */
    abstract void execute();

    @Override
    public String toString() {
        // Braces around describe() make the text easy to spot inside longer log lines.
        return "{" + describe() + "}";
    }

    /**
     * 网络异步事务：更新设备配置
     */
    public static class UpdateDeviceConfTrans extends NetTrans {
        /**
         * Public and set after construction; when true, execute hands the update to
         * updateDeviceConfAsync and the result arrives later through onAsyncDone instead of being
         * returned at once.
         */
        public boolean async = false; //是否异步执行
        public UniId devId;                             //设备ID
        public String newName;                          //(可选参数)新名字
        /**
         * Boxed so that null means "leave the icon unchanged", which execute checks before
         * touching the record.
         */
        public Long newIcon;                            //(可选参数)自定新图标
        /**
         * Starts as an empty map, but the four-argument constructor replaces it with the caller's
         * map, which may be null; execute therefore tests for null as well as for emptiness.
         */
        public Map<String, Object> props = new HashMap<>(); //(可选参数)更新KV
        /**
         * Property keys to remove; only the three-argument map constructor fills it, the others
         * leave it empty.
         */
        public Set<String> propNames = new HashSet<>();     //(可选参数)删除KV项

        /**
         * 创建事务：推送设备配置到设备Proxy
         *
         * @param devId  设备ID
         * @param conf   设备配置
         */
        public UpdateDeviceConfTrans(UniId devId, NetworkModels.DeviceConfig conf) {
            // Event 0 (Device), operation 2 (Modi), field 0.
            super(0, 2, 0);
            if (devId == null || conf == null) {
                throw new IllegalArgumentException("Please init TransDeviceRename with non-null devId & propRaw!");
            }
            this.devId = devId;
            // The whole configuration is flattened into key/value pairs, so the update sends every
            // key the config produces, not only the changed ones.
            this.props.putAll(conf.toMap());
        }

        /**
         * 创建事务：更新设备名字
         *
         * @param devId   设备ID
         * @param newName 新名字
         */
        public UpdateDeviceConfTrans(UniId devId, String newName, Long newIcon) {
            // Delegates with null props, so the chained check requires at least a name or an icon.
            this(devId, newName, newIcon, null);
        }

        public UpdateDeviceConfTrans(UniId devId, String newName, Long newIcon, Map<String, Object> props) {
            super(0, 2, 0);
            // Needs a device id plus at least one of a name, an icon or a non-empty props map. For
            // example (id, null, null, emptyMap) throws, while (id, "Lamp", null, null) passes and
            // leaves props null.
            if (devId == null || ((newName == null && newIcon == null) && (props == null || props.size() == 0))) {
                throw new IllegalArgumentException("Please init TransDeviceRename with non-null devId & newName/custIcon!");
            }
            this.devId = devId;
            this.newName = newName;
            this.newIcon = newIcon;
            // The caller's map is stored by reference here, unlike the other constructors, so
            // changes the caller makes to it before execute runs are part of the update.
            this.props = props;
        }

        /**
         * 创建事务：推送设备配置到设备Proxy
         *
         * @param devId  设备ID
         * @param props  设备属性KV
         */
        public UpdateDeviceConfTrans(UniId devId, Map<String, Object> props) {
            // Delegates with no delete keys, so props must be non-empty.
            this(devId, props, null);
        }

        /**
         * 创建事务：推送设备配置到设备Proxy
         *
         * @param devId 设备ID
         * @param props 设备属性KV
         * @param delKeySet 需要删除的KV的K集合
         */
        public UpdateDeviceConfTrans(UniId devId, Map<String, Object> props, Set<String> delKeySet) {
            super(0, 2, 0);
            // Accepts either something to set or something to delete; both empty or null throws.
            if (devId == null || ((props == null || props.size() == 0) && (delKeySet == null || delKeySet.size() == 0))) {
                throw new IllegalArgumentException("Please init TransDeviceRename with non-null devId & prop!");
            }
            this.devId = devId;
            // The entries are copied into the transaction's own collections, so later changes to
            // the caller's map or set do not reach the update.
            if (props != null) {
                this.props.putAll(props);
            }
            if (delKeySet != null) {
                this.propNames.addAll(delKeySet);
            }
        }

        @Override
        public String describe() {
            // Only the id and new name are logged; props and deletions are not part of the text.
            return super.describe() + ", devId:" + devId + ", newName:" + newName;
        }

        /**
         * Adapter whose signature matches the async callback; it forwards the code and message
         * unchanged and ignores the task argument.
         */
        private void onAsyncDone(TransBase task, int code, String msg) {
            finishWith(code, msg);
        }

        @Override
        void execute() {
            // With nothing to set and nothing to delete, this ends here as a success without
            // touching the network.
            if (newName == null && newIcon == null && (props == null || props.size() == 0)
                    && (propNames == null || propNames.size() == 0)) {
                complete(TransDispatcher.SUCC); //如果为空，则直接返回成功
                return;
            }

            // Starts as a failure so that every break out of the block below ends at the single
            // finishWith with this code and the message set just before the break.
            int code = GlobalNetwork.TransProcessor.FAILED;
            String msg;
            do {
                // A device absent from the network model ends the transaction as a failure without
                // any network call.
                NetworkModels.DeviceInfo dev = network.findDevice(devId);
                if (dev == null) {
                    msg = "Device not exist, modify failed: " + devId;
                    break;
                }

                RequestContext.ParamsAdapter fields = new RequestContext.ParamsAdapter();
                String oldName = dev.name;
                // The cached record is changed before the network update, so it already carries
                // the new name and icon whatever the update later reports.
                if (newName != null) {
                    dev.name = newName;
                    // The explicit cast selects the Object-typed overload of addColumn for the
                    // name.
                    fields.addColumn("name", (Object) newName);
                }
                if (newIcon != null) {
                    dev.custIcon = newIcon;
                    fields.addColumn("custIcon", newIcon);
                }

                // Returns without finishing: onAsyncDone will call finishWith when the network
                // reports back.
                if (async) {
                    network.updateDeviceConfAsync(devId, fields, props, propNames, this::onAsyncDone);
                    return;
                }
                // The synchronous call gets the column changes, the props to write and the keys to
                // delete together, and its boolean alone decides the outcome.
                if (network.updateDeviceConf(devId, fields, props, propNames)) {
                    complete(GlobalNetwork.TransProcessor.SUCC);
                    return;
                }
                msg = "UpdateDeviceConf() failed...";
            } while (false);

            // Reached only through a break, with code still FAILED.
            finishWith(code, msg);
        }
    }

    public static class RenameDeviceTrans extends UpdateDeviceConfTrans {
        /**
         * 创建事务：更新设备名字
         *
         * @param devId   设备ID
         * @param newName 新名字
         */
        public RenameDeviceTrans(UniId devId, String newName) {
            // Passes a null icon and, through the chained constructor, null props, so a null
            // newName makes construction throw.
            super(devId, newName, null);
        }
    }

    /**
     * 通用事务：删除设备
     */
    public static class DelDeviceTrans extends NetTrans {
        /**
         * Also switched on by onHttpResult for camera devices after the cloud delete succeeds, so
         * a failed delete session never blocks their local removal.
         */
        public boolean forceDelete = false; //强制删除：通讯失败时仍继续删除
        public UniId devId;      //设备ID

        /**
         * 创建事务：删除给定设备
         *
         * @param devId 设备ID
         */
        public DelDeviceTrans(UniId devId) {
            // Defaults to a normal delete, where a failed delete session stops the transaction.
            this(devId, false);
        }

        /**
         * 创建事务：删除给定设备
         *
         * @param devId 设备ID
         */
        public DelDeviceTrans(UniId devId, boolean force) {
            // Event 0 (Device), operation 1 (Del), no field.
            super(0, 1, -1);
            if (devId == null) {
                throw new IllegalArgumentException("Please init TransDeviceDel with non-null devId!");
            }
            this.devId = devId;
            this.forceDelete = force;
        }

        /**
         * Translates the device's delete-session result into a dispatcher code for cb: a failure
         * without force becomes INVALID_STATE with "Delete session failed...", while a success, or
         * any result when forced, becomes SUCC with "Delete done!". The session's own reason text
         * is replaced in both cases.
         */
        private void onDeleteResult(UniId devId, ProcCodes.ResultCallback cb,
                                    int err, String reason) {
            int succCode = TransDispatcher.SUCC;
            if (err != ProcCodes.SUCC && !forceDelete) { //如果强制删除，则即使通讯失败也继续删除
                succCode = TransDispatcher.INVALID_STATE;
                reason = "Delete session failed...";
            } else { //err == succ || force == true
                err = ProcCodes.SUCC;
                reason = "Delete done!";
            }
            cb.Ret(succCode, reason);
        }

        /**
         * Reports to cb exactly once: immediately with SUCC when the device is not in the model,
         * SUCC when its handler is missing but forceDelete is set, INTERNAL_ERROR when the handler
         * is missing otherwise, or later through onDeleteResult once the handler's delete session
         * answers.
         */
        private void deleteDevice(UniId devId, ProcCodes.ResultCallback cb) {
            int respErr = TransDispatcher.SUCC;
            String respMsg = "Device not exist, return true.";
            do {
                if (network.findDevice(devId) == null) {
                    break; //如果设备本身就不存在，则直接返回true
                }
                BaseDevice base = network.getDeviceHandler(devId);
                if (base == null) {
                    if (forceDelete) {
                        respMsg = "ForceDelete done!";
                        break;
                    }
                    respErr = TransDispatcher.INTERNAL_ERROR;
                    respMsg = "GetDevice() returns null";
                    break;
                }
                // The return skips the cb.Ret below; the session callback becomes the only report
                // for this device.
                base.startDeleteSession((err, reason) -> onDeleteResult(devId, cb, err, reason));
                return;
            } while (false);

            cb.Ret(respErr, respMsg);
        }

        /**
         * Collects the results of the per-device delete sessions started by deleteChildren. Any
         * success sets firstDone and, once, runs onFinish; each failure appends "{ devId: …,
         * errCode: …, reason: …}," to errMsg. Every result removes its device from the pending
         * set, and once the set is empty with no success the transaction fails with the gathered
         * text, unless forced. Example with A, B, C: A fails, B succeeds and runs onFinish, and
         * C's later result only removes C.
         */
        void onSubDeleteResult(AtomicBoolean firstDone, UniId sub, BitUtils.MutableRef<String> errMsg, Set<UniId> checkSet, AtomicBoolean finished,
                                       Runnable onFinish, int err, String reason) {
            if (err == TransDispatcher.SUCC) {
                firstDone.set(true);
            } else {
                errMsg.value = errMsg.value + "{ devId: " + sub + ", errCode: " + err + ", reason: " + reason + "},";
            }
            // Removal happens before the finished check, so the pending set still shrinks for
            // results that arrive after the outcome is decided.
            checkSet.remove(sub);
            if (finished.get()) {
                return; //如果已经结束，则不再处理
            }
            if (firstDone.get()) { //任意一个删除成功即继续
                finished.set(true);
                onFinish.run();
                return;
            }
            // Only the last outstanding result can reach this branch with nothing succeeded; with
            // forceDelete the removal goes ahead anyway.
            if (checkSet.size() == 0) { //如果全部失败
                if (forceDelete) {
                    onFinish.run();
                } else {
                    finishWith(TransDispatcher.EXEC_FAILED, errMsg.value);
                }
            }
        }

        /**
         * Expands the set with the children of every node, removes each from the network (queued
         * for sync), and then reports success.
         */
        private void deleteSubDevices(Set<UniId> checkSet, NetworkModels.DeviceInfo sibling) {
            // Expansion is a single pass over a snapshot: children of the original members are
            // added, but children of those children are not looked up. For example, a set of {P}
            // where P has C1 and C2 becomes {P, C1, C2}, and any child of C1 stays out.
            for (UniId dev : new HashSet<>(checkSet)) { //此处转换以修复ConcurrentModify异常
                for (NetworkModels.DeviceInfo child : network.getDevicesOfNode(dev)) {
                    if (child != null) {
                        checkSet.add(child.devId);
                    }
                }
            }

            // Every member is removed, including the device that was asked for; the return values
            // are not checked.
            for (UniId sub : checkSet) {
                network.removeDevice(sub, true);
            }

            // sibling is the record of the requested device, and polling stops only when its role
            // is 2 and at least one id was removed.
            if (checkSet.size() > 0 && sibling.role == 2) {
                network.stopPolling();
            }

            // Success is reported regardless of what the individual removeDevice calls returned.
            complete(TransDispatcher.SUCC);
        }

        /**
         * Deletes the requested device together with its related devices: each gets its own delete
         * session, and onSubDeleteResult decides when to remove them all from the network. A null
         * record counts as already deleted.
         */
        private void deleteChildren(NetworkModels.DeviceInfo dev) {
            do {
                if (dev == null) {
                    finishWith(TransDispatcher.SUCC, "Device not exist, return true.");
                    break;
                }
                if (forceDelete) {
                    // With forceDelete the cached record is dropped before any session starts, so
                    // it is gone even if every session then fails.
                    network.removeDeviceCache(dev);
                }

                // Copied into a new set so that adding devId, and later the children, does not
                // modify the collection the network returned.
                Set<UniId> checkSet = new HashSet<>(network.getRelatedDevices(devId));
                checkSet.add(devId);

                // A separate copy is consumed by onSubDeleteResult, so removals never touch
                // checkSet while the loop below is iterating it.
                Set<UniId> pendingSet = new HashSet<>(checkSet);
                DelDeviceTrans self = this;
                // onFinish captures the full checkSet and the record, so deleteSubDevices works on
                // every member no matter which device's result triggers it.
                Runnable onFinish = () -> self.deleteSubDevices(checkSet, dev);

                // Lambdas can only capture effectively final locals, so the shared flags and the
                // error text live in mutable holders; AtomicBoolean also keeps the flags
                // consistent when results arrive on different threads.
                AtomicBoolean firstDone = new AtomicBoolean(false);
                AtomicBoolean finished = new AtomicBoolean(false);
                BitUtils.MutableRef<String> errMsg = new BitUtils.MutableRef<>("");
                for (UniId sub : checkSet) {
                    // Each lambda captures its own sub, so a failure is reported against the
                    // device whose session failed.
                    deleteDevice(sub, (err, reason) -> onSubDeleteResult(firstDone, sub, errMsg, pendingSet, finished, onFinish, err, reason));
                }
            } while (false);
        }

        /**
         * Called with the result of the cloud delete for a camera; any code other than SUCC ends
         * the transaction with that code and "Http failed".
         */
        private void onHttpResult(NetworkModels.DeviceInfo dev, int err) {
            if (err == TransDispatcher.SUCC) {
                forceDelete = true; // a camera is not on the mesh: no delete session of its own can answer
                deleteChildren(dev);
            } else {
                finishWith(err, "Http failed");
            }
        }

        @Override
        public String describe() {
            // Includes forceDelete, which onHttpResult may have switched on during execute.
            return super.describe() + ", devId:" + devId + ", forceDelete:" + forceDelete;
        }

        @Override
        void execute() {
            do {
                // A record that is still pending and has a negative short id is handled without
                // any device protocol.
                NetworkModels.DeviceInfo markedDev = network.findPendingDevice(devId);
                if (markedDev != null && markedDev.shortId < 0) { //如果是预添加节点，则这里仅仅删除数据库，不需要下协议
                    int code = TransDispatcher.EXEC_FAILED;
                    String msg = "Failed to delete from database";
                    // The outcome here depends only on whether getCachedFor returns a record for
                    // the id: non-null gives SUCC, null gives EXEC_FAILED.
                    if (network.getCachedFor(devId) != null) {
                        code = TransDispatcher.SUCC;
                        msg = "Remove pre add device success";
                    }
                    finishWith(code, msg);
                    break;
                }

                NetworkModels.DeviceInfo dev = network.findDevice(devId);
                // Cameras are told apart by their category value and take the HTTP route instead
                // of a delete session.
                if (dev != null && dev.getValue() == NetworkModels.DeviceKind.Category.IPC) {

                    // The typed null picks the IpcEzConfig overload of getIpcConfig; a camera
                    // without that config fails at once.
                    NetworkModels.DeviceConfig.IpcEzConfig cameraConf =
                            dev.prop.getIpcConfig((NetworkModels.DeviceConfig.IpcEzConfig) null);
                    if (cameraConf != null) {
                        DelDeviceTrans self = this;
                        // The cloud delete is keyed by the network id and the camera's serial
                        // number; the transaction waits for its callback.
                        new NetSyncTrans.DeviceApi.DeleteDevice(network.getNetworkId().toString(), cameraConf.serialNo, null)
                        .send((err) -> {
                            self.onHttpResult(dev, err);
                        });
                    } else {
                        finishWith(TransDispatcher.EXEC_FAILED, "Ipc config is null...");
                    }
                    // The camera branch always leaves here; its result arrives later through
                    // onHttpResult, or has already been reported for a missing config.
                    break;
                } else if (dev == null || !dev.hasUnitIndex()) {
                    // A record missing from the model also comes here, and deleteChildren reports
                    // it as success.
                    deleteChildren(dev);
                } else {
                    // A record with a unit index lives inside a parent device, which has to clear
                    // that unit before the record is deleted.
                    UniId parentId = dev.getPid();
                    int unitIndex = dev.getUnitIndex();
                    do {
                        // Both the parent id and a non-negative unit index are needed to address
                        // the unit.
                        if (parentId == null || unitIndex < 0) {
                            finishWith(TransDispatcher.INVALID_PARAM, "parentId == null || unitIndex < 0");
                            break;
                        }
                        BaseDevice dh = network.getDeviceHandler(parentId);
                        // Only a parent handler whose getAddrIndex() is 3 can clear a unit; any
                        // other handler, or none, gives NOT_SUPP.
                        if (dh != null && dh.getAddrIndex() == 3) {
                            // Sends 65535 as the short id for the unit's slot; only an error code
                            // of 0 lets the deletion continue to deleteChildren, any other ends it
                            // as PROTOCOL_FAIL with nothing removed.
                            dh.sendSettingOff(65535, unitIndex, new ActionSender.ResultCallback() {
                                @Override
                                public void onResult(int err) {
                                    if (err == 0) {
                                        deleteChildren(dev);
                                    } else {
                                        finishWith(TransDispatcher.PROTOCOL_FAIL, "PROTOCOL_FAIL:Modify device protocol failed.");
                                    }
                                }
                            });
                        } else {
                            finishWith(TransDispatcher.NOT_SUPP, "NOT_SUPP: Modified group item's type is not right...");
                        }
                    } while (false);
                }
            } while (false);
        }
    }

    /**
     * 网络异步事务：添加设备
     */
    public static class AddDeviceTrans extends NetTrans {
        /**
         * Set only by the type/name constructor and never read in this class.
         */
        public NetworkModels.DeviceInfo parentConf;   //新添加设备父级配置（部分字段）
        public NetworkModels.DeviceInfo devConf;      //新添加设备配置
        public CommDetectors.DeviceLowInfo lowInfo;   //新添加设备底层信息
        /**
         * When present, its short id and name are copied onto devConf and execute goes through the
         * replace path for it.
         */
        public NetworkModels.DeviceInfo existingDev;
        /**
         * Passed to connectDevice as its third argument.
         */
        private boolean autoStart = true;

        /**
         * 创建事务：网络增加一个设备
         *
         * @param devType  设备类型，参考：NetworkModels.DeviceKind
         * @param name     设备名字
         * @param props    设备特殊属性配置
         * @param parentDev  父级设备Model配置
         */
        public AddDeviceTrans(int devType, String name, Map<String, Object> props,
            NetworkModels.DeviceInfo parentDev, GlobalNetwork inNetwork) {
            // Event 0 (Device), operation 0 (Add). This constructor leaves lowInfo null, so
            // onNetAccess ignores every report for such a transaction, and it does not bind
            // inNetwork: setListener is still needed before execute.
            super(0, 0, -1);
            if (!NetworkModels.DeviceKind.isValid(devType) || name == null || inNetwork == null) {
                throw new IllegalArgumentException("Please init TransDeviceAdd with valid type, name, inNetwork!");
            }
            this.parentConf = parentDev;
            // The network builds the record itself from the type, name, props and parent.
            this.devConf = inNetwork.createDevice(devType, name, props, parentDev);
        }

        /**
         * 创建事务：网络增加一个设备
         *
         * @param devConf  新添加设备配置
         * @param lowInfo  新添加设备底层信息
         */
        public AddDeviceTrans(NetworkModels.DeviceInfo devConf, CommDetectors.DeviceLowInfo lowInfo) {
            // Delegates with no existing device, which lets the next constructor derive autoStart.
            this(devConf, lowInfo, null);
        }

        /**
         * 创建事务：网络增加一个设备
         * @param devConf  新添加设备配置
         * @param lowInfo  新添加设备底层信息
         * @param existingDev 已存在的设备配置
         */
        public AddDeviceTrans(NetworkModels.DeviceInfo devConf, CommDetectors.DeviceLowInfo lowInfo, NetworkModels.DeviceInfo existingDev) {
            // autoStart is true only when the record has no short id yet (negative), countAll() is
            // false and no existing device was given; e.g. shortId -1, countAll false, no existing
            // device gives true, while any existing device gives false. devConf is read here, so a
            // null devConf throws NullPointerException before the check below.
            this(devConf, lowInfo, existingDev, devConf.shortId < 0 && !devConf.countAll() && existingDev == null);
        }
        /**
         * 创建事务：网络增加一个设备
         *
         * @param devConf  新添加设备配置
         * @param lowInfo  新添加设备底层信息
         * @param existingDev 已存在的设备配置
         * @param autoStart 是否自动开始接入
         */
        public AddDeviceTrans(NetworkModels.DeviceInfo devConf, CommDetectors.DeviceLowInfo lowInfo,
                              NetworkModels.DeviceInfo existingDev, boolean autoStart) {
            super(0, 0, -1);
            if (devConf == null || lowInfo == null) {
                throw new IllegalArgumentException("Please init TransDeviceAdd with non-null devConf and lowInfo!");
            }
            this.devConf = devConf;
            this.lowInfo = lowInfo;
            // Raises the inherited timeout to 35000 for this transaction.
            this.timeout = 35000;
            this.autoStart = autoStart;
            this.existingDev = existingDev;
            // The copy writes into the caller's devConf object itself, replacing its short id and
            // name.
            if (this.existingDev != null) {
                // 沿用已有设备的短ID与名字
                this.devConf.shortId = this.existingDev.shortId;
                this.devConf.name = this.existingDev.name;
            }
        }


        /**
         * After the cloud registration of a camera: success connects the device, without checking
         * connectDevice's result, and finishes with SUCC; any other code is passed through with
         * "Http failed".
         */
        private void onHttpResult(int err) {
            if (err == TransDispatcher.SUCC) {
                network.connectDevice(devConf, lowInfo, autoStart);
            }
            finishWith(err, err == TransDispatcher.SUCC ? "Success" : "Http failed");
        }

        /**
         * Observers are notified before the follow-up work, so they still see the cached record
         * even on failure. On success getDevice is called for the new id with false; on failure a
         * record for which countAll() is false is dropped from the cache.
         */
        @Override
        public synchronized void finishWith(int erron, String msg) {
            super.finishWith(erron, msg);
            if (erron == TransDispatcher.SUCC) {
                network.getDevice(devConf.devId, false);
            }
            if (erron != TransDispatcher.SUCC && network != null && devConf != null &&
                    !devConf.countAll()) {
                network.removeDeviceCache(devConf);
            }
        }

        /**
         * Reports the outcome of a join started by connectDevice. Reports for other devices are
         * ignored by comparing low-level device ids, and nothing happens when lowInfo or devConf
         * is null.
         */
        public void onNetAccess(CommDetectors.NetInfo item, boolean succ) {
            if (lowInfo != null && devConf != null) {
                if (!item.lowDevInfo.devId.equals(lowInfo.devId)) {
                    return;
                }
                // A failed join maps to INTERNAL_ERROR, which the finishWith override follows by
                // dropping the cached record.
                int code = succ ? TransDispatcher.SUCC : TransDispatcher.INTERNAL_ERROR;
                String msg = "NetAccess operation " + (succ ? "succ!" : "failed...");
                if (succ) {
                    // joined: the device keeps the short id its association gave it and is saved, with its route at the
                    // mesh address the join reported (host and lan ids), where it reported one
                    devConf.shortId = item.devRoleInfo.shortId;
                    network.connectDevice(devConf, null, false);
                    if (item.lowDevInfo.addr != null) {
                        NetworkModels.HostInLan route = new NetworkModels.HostInLan(network.getNetworkId());
                        route.hostId = devConf.devId;
                        route.lanId = item.lowDevInfo.addr.getLanId();
                        route.hostAddr = item.lowDevInfo.addr;
                        // The route's update time is the current wall-clock time in milliseconds.
                        route.lastUpdateUtc = System.currentTimeMillis();
                        network.queueUpdate(new NetworkRequest.RouteRequest.SaveRoute(network, route, true));
                    }
                }
                // Reached for both outcomes of a matching report, so the transaction finishes
                // exactly when the device it joined reports back.
                finishWith(code, msg);
            }
        }

        @Override
        public String describe() {
            return super.describe() + ", devConf:" + devConf + ", lowInfo:" + lowInfo;
        }

        /**
         * Runs its checks in order: the record must belong to this network, an already-known
         * device must be online, cameras are registered over HTTP, and anything else starts a join
         * through connectDevice.
         */
        @Override
        void execute() {
            do {
                // The record's networkId must equal this network's id; otherwise nothing is
                // connected.
                if (!network.getNetworkId().equals(devConf.networkId)) {
                    finishWith(TransDispatcher.EXEC_FAILED, "Cannot add a device to the network not inside...");
                    break;
                }

                network.releaseItem(devConf.devId);

                //如果设备已经添加，先删除之前的设备连接
                if (existingDev == null) {
                    // Looked up here only when the constructor was not given an existing device.
                    existingDev = network.findDevice(devConf.devId);
                }
                if (existingDev != null) {
                    Set<UniId> checkSet = new HashSet<>();
                    UniId devId = existingDev.devId;
                    checkSet.addAll(network.getRelatedDevices(devId));
                    checkSet.remove(devId);
                    checkSet.size();
                    for (UniId dev : checkSet) {
                        network.isOnline(dev);
                    }
                    // If the old device is offline, a failure is reported here and the add below
                    // is skipped.
                    if (!network.isOnline(devId)) {
                        finishWith(TransDispatcher.EXEC_FAILED, "Remove old device failed...");
                        break;
                    }
                }

                // Cameras skip the mesh join: the cloud registration runs first and onHttpResult
                // connects the device afterwards.
                if (devConf.getValue() == NetworkModels.DeviceKind.Category.IPC) {
                    NetworkModels.DeviceConfig.IpcEzConfig cameraConf =
                            devConf.prop.getIpcConfig((NetworkModels.DeviceConfig.IpcEzConfig) null);
                    if (cameraConf != null) {
                        // The code is read before it may be blanked below, so the HTTP call still
                        // gets the real verification code even when it is not kept in the saved
                        // config.
                        String verifiCode = cameraConf.verifiCode;
                        if (!SysConfig.keepIpcVerifyCode) { // 不在设备配置中保存验证码
                            // The blanked camera config is written back into devConf through a
                            // fresh DeviceConfig map, so the stored properties no longer hold the
                            // code.
                            cameraConf.verifiCode = "";
                            NetworkModels.DeviceConfig conf = new NetworkModels.DeviceConfig("");
                            conf.setIpcConfig(cameraConf);
                            devConf.loadProps(conf.toMap());
                        }
                        AddDeviceTrans self = this;
                        new NetSyncTrans.DeviceApi.PutDevice(network.getNetworkId().toString(), cameraConf.serialNo, verifiCode)
                        .send((err) -> {
                            self.onHttpResult(err);
                        });
                    } else {
                        finishWith(TransDispatcher.EXEC_FAILED, "Ipc config is null...");
                    }
                    // The camera branch always ends here; its result comes from onHttpResult or
                    // the missing-config failure.
                    break;
                }

                // A false return fails at once. A countAll() record finishes as success straight
                // away; any other stays open until onNetAccess reports the join.
                if (!network.connectDevice(devConf, lowInfo, autoStart)) {
                    finishWith(TransDispatcher.EXEC_FAILED, "Start join device failed...");
                } else if (devConf.countAll()) {
                    finishWith(TransDispatcher.SUCC, "NetAccess virtual device succ!");
                }
            } while (false);
        }
    }

    public static class AddGroupTrans extends NetTrans {
        public String groupName;                  //设备所在的组名
        public int groupIndex = -1;               //分组索引
        /**
         * Used as the short id given to the new group before addGroup; the public constructors
         * always pass -1.
         */
        public int groupType = -1;                //表示shortId
        public NetworkModels.GroupItem group = null;  //分组

        /**
         * Passes -1 as the group type, so the group is created without a chosen short id.
         */
        public AddGroupTrans(int groupIndex, String groupName) {
            this(groupIndex, groupName, -1);
        }

        /**
         * Event 2 (Group), operation 0 (Add). A null name is replaced before it is stored.
         */
        AddGroupTrans(int groupIndex, String groupName, int subType) {
            super(2, 0, -1);
            if (groupName == null) {
                groupName = LabelTable.getLabel(1);
            }
            this.groupName = groupName;
            this.groupType = subType;
            this.groupIndex = groupIndex;
        }

        /**
         * @param name 分组名
         */
        public AddGroupTrans(String name) {
            // Goes through the (name, type) constructor, which uses group index 0.
            this(name, -1);
        }

        AddGroupTrans(String name, int groupType) {
            this(0, name, groupType);
        }

        @Override
        public String describe() {
            return super.describe() + ", name:" + groupName;
        }

        /**
         * Builds the group model from the name and index, sets its short id and hands it to
         * addGroup. Any Throwable from these steps becomes INTERNAL_ERROR with the exception text,
         * so execute never throws out of this transaction.
         */
        @Override
        void execute() {
            do {
                try {
                    // The created group is kept in the public field, so observers can read it once
                    // the transaction finishes.
                    group = network.createGroup(groupName, groupIndex);
                    // groupType is the short ID; -1 lets addGroup take the next free one.
                    group.shortId = groupType;
                    if (network.addGroup(group)) {
                        complete(TransDispatcher.SUCC);
                    } else {
                        finishWith(TransDispatcher.EXEC_FAILED, "GlobalNetwork.AddGroup() failed.");
                    }
                } catch (Throwable e) {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Add failed with exception: " + e);
                }
            } while (false);
        }
    }

    public static class DelGroupTrans extends NetTrans {

        public UniId groupId;                     //组ID
        public DelGroupTrans(UniId uniId) {
            // Event 2 (Group), operation 1 (Del).
            super(2, 1, -1);
            if (uniId == null) {
                throw new IllegalArgumentException("Please init TransGroupDel with non-null groupId!");
            }
            this.groupId = uniId;
        }

        @Override
        public String describe() {
            return super.describe() + ", groupId:" + groupId;
        }

        /**
         * Refuses to delete a group that still has members or has short id 0; a group that does
         * not exist counts as deleted.
         */
        @Override
        void execute() {
            do {
                NetworkModels.GroupItem group = network.getGroup(groupId);
                if (group == null) {
                    break; //如果分组本身就不存在，则直接返回成功
                }
                // Members whose device is gone from the model get setRoleValue with their slot
                // index before the emptiness check below.
                for (NetworkModels.GroupItemConf td : network.getMembers(group.groupId)) {
                    NetworkModels.DeviceInfo dev = network.findDevice(td.devId);
                    if (dev == null) {
                        network.setRoleValue(td.devId, td.groupIdx);
                    }
                }
                // Members are fetched again after the loop so the check sees whatever the loop
                // changed.
                List<NetworkModels.GroupItemConf> members = network.getMembers(group.groupId);
                // The member list is printed only when it has at most 10 entries; e.g. 12 members
                // give "size = 12, members: [hidden]".
                if (group.shortId == 0 || members.size() != 0){
                    finishWith(TransDispatcher.INVALID_STATE, "Group is not empty, please delete items inside first: "
                     + "size = " + members.size() + ", members: " +
                        (members.size() > 10 ? "[hidden]" : members));
                    return;
                }
                // Only a true return from removeGroup lets control fall through to the success
                // below.
                if (!network.removeGroup(groupId, true)) {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Delete failed because of unknown error, debug it.");
                    return;
                }
            } while (false);
            // Reached both for a group that never existed and after a successful removal.
            complete(TransDispatcher.SUCC);
        }
    }

    /**
     * Adds a device to a group by programming one of the device's group slots: execute syncs the
     * device's groups first, then applyAdd chooses a slot, sends the setting and records the slot
     * and membership. DelGroupItemTrans reuses the same flow with opType 1.
     */
    public static class AddGroupItemTrans extends NetTrans {
        public UniId groupId;               //组ID
        /**
         * Used only when groupId is null, which happens for DelGroupItemTrans built from a slot
         * index.
         */
        public int groupShortId = -1;       //组短ID
        public UniId devItemId;             //添加/删除的设备项
        /**
         * -1 lets applyAdd choose the slot; a value must stay below the device's supportedGroups.
         */
        public int slotIndex = -1;         //非负代表指定插槽

        public AddGroupItemTrans(UniId groupId, UniId devItemId) {
            this(groupId, devItemId, -1);
        }

        public AddGroupItemTrans(UniId groupId, UniId devItemId, int slotIndex) {
            // Event 3 (GroupItem), operation 0 (Add).
            super(3, 0, -1);
            if (groupId == null || devItemId == null) {
                throw new IllegalArgumentException("Please init TransGroupItemAdd with non-null groupId & devId!");
            }
            this.groupId = groupId;
            this.devItemId = devItemId;
            this.slotIndex = slotIndex;
        }

        /**
         * Lets subclasses choose their own codes and set the ids themselves.
         */
        protected AddGroupItemTrans(int iedType, int operType, int field) {
            super(iedType, operType, field);
        }

        /**
         * Called when the device's group sync finishes; the slot work in applyAdd only starts
         * after a successful sync.
         */
        private void onDeviceResult(int err, String reason) {
            if (err != ProcCodes.SUCC) {
                finishWith(TransDispatcher.INVALID_STATE, "BaseDevice modified not exist...");
            } else {
                applyAdd();
            }
        }

        @Override
        public String describe() {
            return super.describe() + ", groupId:" + groupId + ", devItemId:" + devItemId;
        }

        /**
         * Only devices with a handler and without a parent take part; a device with a parent is
         * rejected as virtual.
         */
        @Override
        void execute() {
            do {
                BaseDevice dh = network.getDeviceHandler(devItemId);
                if (dh == null) {
                    finishWith(TransDispatcher.INVALID_STATE, "Modified BaseDevice not exist...");
                    break;
                } else if (dh.hasParent()) {
                    finishWith(TransDispatcher.INVALID_STATE, "Cannot add virtual device to groups...");
                    break;
                }
                // The method returns here and the result arrives through onDeviceResult.
                dh.syncGroups(this::onDeviceResult);
            } while (false);
        }

        /**
         * Decides which slot to write and what to write into it. With a chosen slot, the slot must
         * exist; without one, a slot already holding the group's short id is reused, otherwise the
         * first reserved slot is taken. Deletion inverts the match test and writes 0 or 0xFFFF.
         * Nothing is sent when the slot already has the wanted state.
         */
        void applyAdd() {
            NetworkModels.DeviceInfo dev = network.findDevice(devItemId);

            // A groupId wins; without one the preset short id is used, e.g. a forced
            // DelGroupItemTrans gives 0xFFFF. A negative result stops with INVALID_PARAM.
            int shortId = groupId != null ? network.getShortId(groupId) : groupShortId;
            if (shortId < 0) {
                finishWith(TransDispatcher.INVALID_PARAM, "Modified group shortId must be >= 0");
                return;
            }
            // The device profile says how many group slots the device has; zero slots means
            // grouping is not supported.
            NetworkModels.EventRecord config = network.getProfile(devItemId);

            do {
                if (config == null) {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Device's group slot config must not be null: " + devItemId);
                    return;
                }
                if (config.supportedGroups == 0) {
                    finishWith(TransDispatcher.NOT_SUPP, "NOT_SUPP: Device's group slot is zero: " + devItemId);
                    return;
                }
                // A chosen index must be below supportedGroups; -1 always passes this test.
                if (slotIndex >= config.supportedGroups) {
                    finishWith(TransDispatcher.NOT_EXIST, "NOT_EXIST: Device's group slot not exists(index: "
                            + slotIndex + ", supported: " + config.supportedGroups
                            + "): " + devItemId);
                    return;
                }

                NetworkModels.GroupItemConf slotDesc = null;
                // A chosen index reads that exact slot; otherwise the slot already linked to this
                // group, if any, is looked up.
                if (slotIndex >= 0) {
                    slotDesc = network.getPrivate(devItemId, slotIndex);
                } else {
                    slotDesc = network.getGroupSlot(devItemId, groupId);
                }

                if (slotIndex >= 0 && slotDesc == null) {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "INTERNAL_ERROR: Device's group slot not exists(index: "
                            + slotIndex + "): " + devItemId);
                    return;
                }
                // With a chosen slot, a match means the slot already holds the target short id; in
                // automatic mode it means the device already has a slot for this group.
                boolean matchNow = slotIndex >= 0 ?
                        (slotDesc.shortId == shortId) : (slotDesc != null);

                // The sorted slot list is searched in order, limited to the first supportedGroups
                // entries.
                List<NetworkModels.GroupItemConf> list = network.getSortedMembers(devItemId);
                if (slotIndex < 0) { //自动选取插槽
                    if (!matchNow) {
                        // First pass: a slot that already holds the short id. Second pass, only if
                        // that found nothing: the first slot whose short id isReserved. E.g. with
                        // 4 slots holding [5, 9, reserved, reserved], short id 9 picks the second
                        // entry's groupIdx and 7 picks the third's; with no reserved slot the
                        // index stays -1 and the add fails as GROUP_FULL.
                        for (int i = 0; i < config.supportedGroups && i < list.size(); i++) {
                            NetworkModels.GroupItemConf item = list.get(i);
                            if (item.shortId == shortId) {
                                slotIndex = item.groupIdx;
                                break;
                            }
                        }

                        if (slotIndex == -1) {
                            for (int i = 0; i < config.supportedGroups && i < list.size(); i++) {
                                NetworkModels.GroupItemConf item = list.get(i);
                                if (UniId.isReserved(item.shortId)) {
                                    slotIndex = item.groupIdx;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Already matched: the index of the existing slot is recorded.
                        slotIndex = slotDesc.groupIdx;
                    }
                } else { //如果是指定位置
                    if (slotDesc == null) {
                        finishWith(TransDispatcher.INTERNAL_ERROR, "NOT_EXIST: Device's group slot is null(index: "
                                + slotIndex + "): " + devItemId);
                        return;
                    }
                }

                //删除操作时反转匹配结果，并确定下发的组短ID
                int targetShortId;
                // For a delete with a normal short id the match is inverted, so a slot still
                // holding the group must be rewritten and one that does not is already done; a
                // reserved short id keeps the match as it is. The value written is 0xFFFF only for
                // 0xFFFF, otherwise 0; e.g. deleting group 9 from slot 2 that holds 9 sends 0 to
                // slot 2.
                if (opType == 1) {
                    if (!UniId.isReserved(shortId)) {
                        matchNow = !matchNow;
                    }
                    targetShortId = shortId == 0xFFFF ? shortId : 0;
                } else {
                    targetShortId = shortId;
                }

                // A match succeeds without any protocol message.
                if (matchNow) {
                    complete(TransDispatcher.SUCC);
                } else if (slotIndex == -1) {
                    finishWith(TransDispatcher.GROUP_FULL, "GROUP_FULL: Group is full, cannot add new group...");
                } else { //否则处理插槽映射
                    // The slot index is copied into a local so the callback uses the value chosen
                    // now, even if the field changes before the device answers.
                    int index = slotIndex;
                    BaseDevice dh = network.getDeviceHandler(devItemId);
                    // Only a role-3 device with both a handler and a model record can have its
                    // slot written.
                    if (dh == null || dev == null || dev.role != 3) {
                        finishWith(TransDispatcher.NOT_SUPP, "NOT_SUPP: Modified group item's type is not right...");
                        return;
                    }
                    // Only after the device accepts (error 0) is the slot mapping stored with both
                    // the written value and the group's short id, and membership is added only for
                    // adds. complete is called before flushPending. A protocol failure leaves the
                    // model unchanged.
                    dh.sendSettingOn(targetShortId, index, new ActionSender.ResultCallback() {
                        @Override
                        public void onResult(int err) {
                            if (err == 0) {
                                network.setGroupSlot(dev.devId, index, targetShortId, shortId);
                                if (opType != 1) {
                                    network.addGroupMember(groupId, dev.devId);
                                }
                                complete(TransDispatcher.SUCC);
                                network.flushPending();
                            } else {
                                finishWith(TransDispatcher.PROTOCOL_FAIL, "PROTOCOL_FAIL:Modify device protocol failed.");
                            }
                        }
                    });
                }
            } while (false);
        }
    }

    /**
     * 通用事务：从分组删除设备
     */
    public static class DelGroupItemTrans extends AddGroupItemTrans {
        /**
         * 创建事务：从组删除指定设备
         *
         * @param devItemId   设备ID
         */
        public DelGroupItemTrans(UniId devItemId, int slotIndex, boolean forceDelete) {
            // Event 3 (GroupItem), operation 1 (Del), with no groupId, so applyAdd uses the preset
            // short id: 0xFFFF when forced, 0 otherwise.
            super(3, 1, -1);
            if (devItemId == null) {
                throw new IllegalArgumentException("Please init TransGroupItemDel with non-null groupId & devId!");
            }
            this.groupShortId = forceDelete ? 0xFFFF : 0;
            this.devItemId = devItemId;
            this.slotIndex = slotIndex;
        }

        /**
         * 创建事务：从组删除指定设备
         *
         * @param groupId  组ID
         * @param devItemId   设备ID
         */
        public DelGroupItemTrans(UniId groupId, UniId devItemId) {
            // Removes the device from a known group; the slot is chosen automatically, as with
            // slotIndex -1.
            super(3, 1, -1);
            if (groupId == null || devItemId == null) {
                throw new IllegalArgumentException("Please init TransGroupItemDel with non-null groupId & devId!");
            }
            this.groupId = groupId;
            this.devItemId = devItemId;
            this.slotIndex = -1;
        }
    }

    /**
     * 通用事务：在父设备的指定单元位置添加子设备
     */
    public static class AddUnitDeviceTrans extends NetTrans {
        public NetworkModels.DeviceInfo devConf = null;   //新添加的单元设备配置
        public UniId parentId = null;                     //父设备ID
        public int unitIndex = -1;                        //单元位置
        /**
         * Taken from the created record; stays -1 when no record was created.
         */
        protected int unitShortId = -1;                   //单元设备短ID

        public AddUnitDeviceTrans(UniId parentId, int devType, int custIcon, String name, Map<String, Object> props,
                                  int unitIndex, GlobalNetwork network) {
            // Uses the same event and operation codes as AddGroupItemTrans, so describe() prints
            // GroupItem and Add.
            super(3, 0, -1);
            if (parentId == null || unitIndex < 0) {
                throw new IllegalArgumentException((parentId == null ? "parentId == null" : "position < 0") + ", Check it!");
            }
            // Integer.MIN_VALUE as the type skips creating a record, leaving devConf null and
            // unitShortId -1.
            if (devType != Integer.MIN_VALUE) {
                // A props map passed in is modified here: unitIndex is put into the caller's map.
                Map<String, Object> conf = props == null ? new HashMap<>() : props;
                conf.put("unitIndex", unitIndex);
                // The record is created by the network for this parent, and the icon and unit
                // index are then set on it again directly.
                devConf = network.createUnitDevice(devType, name, conf, parentId, true);
                devConf.custIcon = custIcon;
                devConf.unitIndex = unitIndex;
                unitShortId = devConf.shortId;
            }
            this.unitIndex = unitIndex;
            this.parentId = parentId;
        }

        /**
         * Result of syncing the parent's groups; only success moves on to writing the unit.
         */
        private void onDeviceResult(int err, String reason) {
            if (err != ProcCodes.SUCC) {
                finishWith(TransDispatcher.INVALID_STATE, "Communication failed...");
            } else {
                applyUnit();
            }
        }

        /**
         * The parent must be in the model, have a handler and have role 3. The unit's short id is
         * written into the unit slot, and only an accepted write (error 0) connects the new record
         * and reports success.
         */
        private void applyUnit() {
            NetworkModels.DeviceInfo parent = network.findDevice(parentId);
            if (parent == null) {
                finishWith(TransDispatcher.NOT_EXIST, "Parent device does not exist!");
                return;
            }
            BaseDevice dh = network.getDeviceHandler(parentId);
            if (dh != null && parent.role == 3) {
                dh.sendSettingOff(unitShortId, unitIndex, new ActionSender.ResultCallback() {
                    @Override
                    public void onResult(int err) {
                        if (err == 0) {
                            // Connects with no low-level info and autoStart false, after the
                            // parent has accepted the unit.
                            network.connectDevice(devConf, null, false);
                            complete(TransDispatcher.SUCC);
                        } else {
                            finishWith(TransDispatcher.PROTOCOL_FAIL, "PROTOCOL_FAIL:Modify device protocol failed.");
                        }
                    }
                });
            } else {
                finishWith(TransDispatcher.NOT_SUPP, "NOT_SUPP: Modified group item's type is not right...");
            }
        }

        @Override
        void execute() {
            // The parent's handler must exist before its groups are synced; the unit write
            // continues in onDeviceResult.
            BaseDevice dh = network.getDeviceHandler(parentId);
            if (dh == null) {
                finishWith(TransDispatcher.INVALID_STATE, "Modified BaseDevice not exist...");
                return;
            }
            AddUnitDeviceTrans self = this;
            dh.syncGroupsOff((err, reason) -> self.onDeviceResult(err, reason));
        }
    }

    /**
     * 通用事务：修改分组名
     */
    public static class ModifyGroupTrans extends NetTrans {

        public UniId groupId;                           //组ID
        public String newName;                          //(可选参数)新名字
        public Long newIcon;                            //(可选参数)自定新图标
        public Map<String, Object> props;               //(可选参数)更新KV
        /**
         * 创建事务：修改组名
         *
         * @param groupId  组ID
         * @param newName  新名字
         */
        public ModifyGroupTrans(UniId groupId, String newName) {
            this(groupId, newName, null);
        }

        public ModifyGroupTrans(UniId groupId, String newName, Long newIcon) {
            this(groupId, newName, newIcon, null);
        }

        public ModifyGroupTrans(UniId groupId, String newName, Long newIcon, Map<String, Object> props) {
            // Event 2 (Group), operation 2 (Modi), field 0.
            super(2, 2, 0);
            if (groupId == null || ((newName == null && newIcon == null) && (props == null || props.size() == 0))) {
                throw new IllegalArgumentException("Please init TransGroupModify with non-null groupId & name/custIcon/prop!");
            }
            this.groupId = groupId;
            this.newName = newName;
            this.newIcon = newIcon;
            this.props = props;
        }

        @Override
        public String describe() {
            return super.describe() + ", groupId:" + groupId + ", newName:" + newName + ", newIcon: " + newIcon;
        }

        @Override
        void execute() {
            do {
                // The fields are public and may be changed after construction, so emptiness is
                // checked again; here a non-null props map counts as a change even when it is
                // empty.
                if (newName == null && newIcon == null && props == null) {
                    complete(TransDispatcher.SUCC); //如果为空，则直接返回成功
                    break;
                }

                NetworkModels.GroupItem group = network.getGroup(groupId);
                if (group == null) {
                    finishWith(GlobalNetwork.TransProcessor.FAILED, "Modify Group failed because group not exist: " + groupId);
                    break;
                }

                // The group object is changed before it is saved, so it already holds the new name
                // and icon even if saving fails.
                if (newName != null) {
                    group.name = newName;
                }
                if (newIcon != null) {
                    group.custIcon = newIcon;
                }

                // The changed group and the extra props go to addDevice, whose boolean alone
                // decides the result.
                if (network.addDevice(group, props)) {
                    complete(TransDispatcher.SUCC);
                } else {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Rename failed because of unknown error, debug it.");
                }
            } while (false);
        }
    }

    /**
     * Queues a schedule record through addBatchTaskOther and finishes with whatever code and
     * reason its callback gives; the request is not checked for null.
     */
    public static class AreaRequestTrans extends NetTrans {
        public final NetworkModels.ScheduleRecord request;

        public AreaRequestTrans(NetworkModels.ScheduleRecord req) {
            super(11, 0, -1);
            this.request = req;
        }

        /**
         * The event argument from the network is ignored; only the code and reason are passed on.
         */
        private void onSessionResult(TransBase ev, int err, String reason) {
            finishWith(err, reason);
        }

        @Override
        void execute() {
            AreaRequestTrans self = this;
            // execute returns at once; the transaction finishes only when the network invokes this
            // callback.
            network.addBatchTaskOther(request, (ev, err, reason) -> {
                self.onSessionResult(ev, err, reason);
            });
        }
    }

    public static class AreaSessionTrans extends NetTrans {
        public final NetworkModels.ScheduleRecord request;

        public AreaSessionTrans(NetworkModels.ScheduleRecord req) {
            // Event 11 (Timer), operation 2 (Modi); the record is handed to syncSchedule.
            super(11, 2, -1);
            this.request = req;
        }

        private void onSessionResult(TransBase ev, int err, String reason) {
            finishWith(err, reason);
        }

        @Override
        void execute() {
            AreaSessionTrans self = this;
            network.syncSchedule(request, (ev, err, reason) -> {
                self.onSessionResult(ev, err, reason);
            });
        }
    }

    public static class KeySessionTrans extends NetTrans {
        public final long key;

        public KeySessionTrans(long key) {
            // Event 11 (Timer), operation 1 (Del); the key is passed to removeByKey.
            super(11, 1, -1);
            this.key = key;
        }

        private void onSessionResult(TransBase ev, int err, String reason) {
            finishWith(err, reason);
        }

        @Override
        void execute() {
            KeySessionTrans self = this;
            network.removeByKey(key, (ev, err, reason) -> {
                self.onSessionResult(ev, err, reason);
            });
        }
    }

    public static class SeqSessionTrans extends NetTrans {
        public final long seqId;

        public SeqSessionTrans(long seqId) {
            // Uses operation 1 (Del) while execute calls fetchBySeq, so describe() prints Del for
            // it.
            super(11, 1, -1);
            this.seqId = seqId;
        }

        private void onSessionResult(TransBase ev, int err, String reason) {
            finishWith(err, reason);
        }

        @Override
        void execute() {
            SeqSessionTrans self = this;
            network.fetchBySeq(seqId, (ev, err, reason) -> {
                self.onSessionResult(ev, err, reason);
            });
        }
    }

    public static class AreaItemSingleTrans extends NetTrans {
        public final NetworkModels.HistoryQuery request;

        public AreaItemSingleTrans(NetworkModels.HistoryQuery request) {
            // Event 11 (Timer), operation 0 (Add); one query goes to addBatchTask.
            super(11, 0, -1);
            this.request = request;
        }

        private void onSessionResult(TransBase ev, int err, String reason) {
            finishWith(err, reason);
        }

        @Override
        void execute() {
            AreaItemSingleTrans self = this;
            network.addBatchTask(request, (ev, err, reason) -> {
                self.onSessionResult(ev, err, reason);
            });
        }
    }

    public static class BatchAreaItemTrans extends NetTrans {
        public final List<NetworkModels.HistoryQuery> batchRequests;

        /**
         * The list is stored by reference, so the caller must not change it before execute runs.
         */
        public BatchAreaItemTrans(List<NetworkModels.HistoryQuery> reqs) {
            super(11, 0, -1);
            this.batchRequests = reqs;
        }

        private void onBatchDone(int code, String msg) {
            finishWith(code, msg);
        }

        @Override
        void execute() {
            BatchAreaItemTrans self = this;
            // This callback carries only a code and a message, which are passed on unchanged.
            network.addTasksAndRun(batchRequests, (code, msg) -> {
                self.onBatchDone(code, msg);
            });
        }
    }

    public static class AreaItemSessionTrans extends NetTrans {
        public final NetworkModels.HistoryQuery batchRequest;

        public AreaItemSessionTrans(NetworkModels.HistoryQuery req) {
            // Event 11 (Timer), operation 2 (Modi); the query goes to syncHistory.
            super(11, 2, -1);
            this.batchRequest = req;
        }

        private void onSessionResult(TransBase ev, int err, String reason) {
            finishWith(err, reason);
        }

        @Override
        void execute() {
            AreaItemSessionTrans self = this;
            network.syncHistory(batchRequest, (ev, err, reason) -> {
                self.onSessionResult(ev, err, reason);
            });
        }
    }

    /**
     * 通用事务：修改定时器
     */
    public static class ModifyTimerTrans extends NetTrans {
        public UniId devId;                           //设备ID
        public NetworkModels.SingleTimer timerConf;

        /**
         * Lets AddTimerTrans reuse execute with its own codes.
         */
        protected ModifyTimerTrans(int event, int op, int field) {
            super(event, op, field);
        }

        /**
         * 创建事务：推送设备配置到设备Proxy
         *
         * @param conf 定时器配置项
         */
        public ModifyTimerTrans(UniId devId, NetworkModels.SingleTimer conf) {
            // Event 11 (Timer), operation 2 (Modi).
            this(11, 2, -1);
            if (conf == null || devId == null) {
                throw new IllegalArgumentException("Please init TransTimerModi with non-null conf!");
            }
            this.devId = devId;
            this.timerConf = conf;
        }

        @Override
        public String describe() {
            return super.describe() + ", devId:" + devId + ", timerConf:" + timerConf;
        }

        /**
         * Called with the device's answer. A device failure gives FAILED with its reason; a device
         * success still gives FAILED if updateTimer returns false; only both succeeding completes
         * with SUCC.
         */
        private void onTimerUpdate(int err, String reason) {
            int erron = GlobalNetwork.TransProcessor.FAILED;
            String msg = "BaseDevice.ModifyTimer() failed with reason: " + reason;
            if (err == ProcCodes.SUCC) {
                msg = "UpdateTimer() failed, but ModifyTimer success with reason: " + reason;
                if (network.updateTimer(timerConf)) {
                    erron = GlobalNetwork.TransProcessor.SUCC;
                    msg = null;
                }
            }

            if (erron == GlobalNetwork.TransProcessor.SUCC) {
                complete(erron);
            } else {
                finishWith(erron, msg);
            }
        }

        /**
         * Prepares a copy of the timer bound to the device, checks the device supports timers, and
         * either stores a disabled-to-disabled change locally or sends the rule to the device.
         */
        @Override
        void execute() {
            int erron;
            String msg;
            do {
                BaseDevice dh = network.getDeviceHandler(devId);

                // timerConf is replaced by its clone() with the cloned extension attached, so
                // bindDevice below acts on those returned objects. The extension is cast to
                // TimerExtension before any check, so a null or other extension throws here.
                NetworkModels.TimerExtension conf = (NetworkModels.TimerExtension) timerConf.getExtension().clone();
                timerConf = timerConf.clone();
                timerConf.setExtension(conf);

                // The null-handler check comes after the cloning, and an extension that is not a
                // RuleActionRecord is reported the same way as a missing device.
                if (dh == null || !(timerConf.getExtension() instanceof NetworkModels.RuleActionRecord)) {
                    msg = "Specified device not exist.";
                    finishWith(TransDispatcher.INVALID_STATE, msg);
                    break;
                }

                NetworkModels.RuleActionRecord rule = (NetworkModels.RuleActionRecord) timerConf.getExtension();
                // The rule is bound to the model record found under the handler's own id.
                rule.bindDevice(network.findDevice(dh.getUniId()));

                // A device without a rule record cannot take timers.
                NetworkModels.RuleRecord relation = network.getRuleRecord(devId);
                if (relation == null) {
                    msg = "Specified device not support timer.";
                    finishWith(TransDispatcher.INVALID_STATE, msg);
                    break;
                }

                //已有对应规则且前后状态都满足时，只更新网络中的定时器，不下发协议
                NetworkModels.SingleTimer backup = network.getTimer(devId, timerConf.timerId);
                // A stored timer with the same id decides the shortcut: when it and the new one
                // are both disabled, only the model is updated. E.g. stored disabled, new disabled
                // gives local update; either one enabled sends the rule to the device.
                if (backup != null) {
                    if ((NetworkModels.RuleActionRecord) backup.getExtension() != null &&
                        !backup.enabled && !timerConf.enabled) {
                        boolean res = network.updateTimer(timerConf);
                        if (res) {
                            erron = TransDispatcher.SUCC;
                            msg = "A disabled timer's change need not change hardware, return true.";
                        } else {
                            erron = TransDispatcher.EXEC_FAILED;
                            msg = "Update a disabled timer's change failed: UpdateTimer(conf)";
                        }
                        finishWith(erron, msg);
                        break;
                    }
                }

                ModifyTimerTrans self = this;
                // The device answer arrives in onTimerUpdate, which only then updates the
                // network's copy.
                dh.sendRuleAction(rule, (code, reason) -> {
                    self.onTimerUpdate(code, reason);
                });
            } while (false);
        }
    }

    /**
     * 通用事务：添加定时器
     */
    public static class AddTimerTrans extends ModifyTimerTrans {

        /**
         * 创建事务：推送设备配置到设备Proxy
         * @param conf 定时器配置项
         */
        public AddTimerTrans(UniId devId, NetworkModels.SingleTimer conf) {
            // Event 11 (Timer), operation 0 (Add); execute is the same as for a modification.
            super(11, 0, -1);
            if (conf == null || devId == null) {
                throw new IllegalArgumentException("Please init TransTimerAdd with non-null conf!");
            }
            this.devId = devId;
            this.timerConf = conf;
        }
    }

    /**
     * 通用事务：对设备进行绑定
     */
    public static class LinkDeviceTrans extends NetTrans {
        public UniId devId;                             //设备ID
        public String ssid;                             //要设置的WiFi名字
        public String password;                         //要设置的WiFi密码
        /**
         * Counts resends after failed replies: with 3 the device gets up to 4 attempts in all
         * (3→2, 2→1, 1→0 resend, then 0→-1 fails).
         */
        public int retries = 3;

        /**
         * 创建事务：设备改变链接WiFi
         *
         * @param devId 设备ID
         * @param ssid  要设置的WiFi名字
         */
        public LinkDeviceTrans(UniId devId, String ssid, String password) {
            // Event 0 (Device), operation 2 (Modi), field 1.
            super(0, 2, 1);
            if (devId == null || ssid == null || password == null) {
                throw new IllegalArgumentException("Please init TransDeviceModiLink with non-null devId & ssid & psw!");
            }
            this.devId = devId;
            this.ssid = ssid;
            this.password = password;
        }

        /**
         * Handles each reply to the link message: a failed reply is resent while retries remain, a
         * good one completes with SUCC, and a failure with no retries left ends as EXEC_FAILED.
         */
        private void onSessionMessage(BaseDevice dh, ProtocolMessages.LinkInfo info, ProtocolMessages.SegmentFrame req,
                                      ProtocolMessages.ConditionalFlag flag, BufProcessor ack, int reqSeqId) {
            // A flag whose checkFlagFor(26) is false has its type cleared to 0 before the reply is
            // judged.
            if (flag != null && !flag.checkFlagFor(26)) {
                flag.type = 0;
            }
            boolean isOk = BaseDevice.ok(req, flag, reqSeqId);
            do {
                if (!isOk && --retries >= 0) {
                    sendSession(dh, info); //如果上一包失败，则重发
                    return;
                } else if (isOk) { //如果成功，则直接执行下面内容
                    break;
                }
                //如果失败，终止此操作
                finishWith(TransDispatcher.EXEC_FAILED, "Device process message session failed.");
                return;
            } while (false);

            complete(TransDispatcher.SUCC);
        }

        /**
         * A false return from sendProtocol fails the transaction at once; otherwise every reply,
         * including those to resends, comes back through onSessionMessage.
         */
        private void sendSession(BaseDevice dh, ProtocolMessages.LinkInfo info) {
            if (!dh.sendProtocol(info, 26,
                (req, conf, ack, reqSeqId) -> onSessionMessage(dh, info, req, conf, ack, reqSeqId))) {
                finishWith(TransDispatcher.EXEC_FAILED, "Device process message session failed.");
            }
        }

        /**
         * Builds the link message from the SSID, the password and a local address, prepares the
         * device for relinking, and sends the message.
         */
        @Override
        void execute() {
            do {
                BaseDevice dh = network.getDeviceHandler(devId);
                if (dh == null) {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Not found BaseDevice for deviceID: " + devId);
                    break;
                }

                ProtocolMessages.LinkInfo info = null;
                try {
                    // Scans the LANs only: the first address that is not loopback becomes the one
                    // sent to the device, so the order of getLansOnly() decides which is used.
                    List<GlobalNetwork.SimpleLanConf> configs = network.getLansOnly();
                    List<CommAddr.IpAddr> addrSet = new ArrayList<>();
                    CommAddr.IpAddr related = null;
                    for (GlobalNetwork.SimpleLanConf desc : configs) {
                        CommAddr addr = desc.realLan != null ? desc.realLan.getCommAddr() : null;
                        CommAddr.IpAddr ia = addr != null ? addr.getIpAddr() : null;
                        if (ia != null) {
                            addrSet.add(ia);
                            if (related == null && !ia.isLoopback()) {
                                related = ia;
                            }
                        }
                    }
                    // Without any non-loopback LAN address the device cannot be given one, so the
                    // transaction ends as NOT_EXIST.
                    if (related == null) {
                        finishWith(TransDispatcher.NOT_EXIST, "Should connected with a local INet lan.");
                        break;
                    }

                    addrSet.size();
                    // The LinkInfo constructor can throw UnsupportedEncodingException, which
                    // becomes INVALID_PARAM.
                    info = new ProtocolMessages.LinkInfo(ssid, password, related);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    finishWith(TransDispatcher.INVALID_PARAM, "SSID and password not support!");
                    break;
                }

                // The relink is prepared before the first send, so it is in place before any reply
                // arrives.
                network.prepareRelink(devId);
                sendSession(dh, info);
            } while (false);
        }
    }

    public static class ModifyDevicePropTrans extends NetTrans {

        UniId devId;
        Map<String, Object> props;
        public ModifyDevicePropTrans(UniId devId, Map<String, Object> props) {
            // Registers as event 2 (Group), operation 2 (Modi), so describe() prints Group; the id
            // and props are not checked.
            super(2, 2, 0);
            this.devId = devId;
            this.props = props;
        }

        @Override
        void execute() {
            // The network's result code and message are passed on unchanged.
            network.modifyDeviceProps(devId, props, (i, s) -> {
                this.finishWith(i, s);
            });
        }

    }

    /**
     * 通用事务：修改设备/分组/标签/场景的自定义图标
     */
    public static class RenameUniIdTrans extends NetTrans {

        public UniId uniId;                           //目标ID
        public long custIcon;

        /**
         * 创建事务：修改自定义图标
         *
         * @param uniId  目标ID
         */
        public RenameUniIdTrans(int event, UniId uniId, long custIcon) {
            // The event code chooses what kind of object gets the icon: 0 device, 2 group, 13 tag,
            // 15 scene; any other code fails in execute.
            super(event, 2, 0);
            if (uniId == null) {
                throw new IllegalArgumentException("Please init TransDeviceRename with non-null sceneId!");
            }
            this.uniId = uniId;
            this.custIcon = custIcon;
        }

        @Override
        public String describe() {
            return super.describe() + ", uniId:" + uniId + ", custIcon:" + custIcon;
        }

        @Override
        void execute() {
            boolean suc = false;
            String errorMsg = null;
            // Each case looks the object up, sets its icon and saves it through the same call its
            // Modify transaction uses; a missing object sets an error text and leaves suc false.
            switch (eventType) {
                case 2: {
                    NetworkModels.GroupItem group = network.getGroup(uniId);
                    if (group != null) {
                        group.custIcon = custIcon;
                        suc = network.addDevice(group, null);
                    } else {
                        errorMsg = "No such group!";
                    }
                    break;
                }
                case 13: {
                    NetworkModels.ConditionRecord tag = network.getConfig(uniId);
                    if (tag != null) {
                        tag.custIcon = custIcon;
                        suc = network.updateSceneItem(tag, null);
                    } else {
                        errorMsg = "No such tag!";
                    }
                    break;
                }
                case 15: {
                    NetworkModels.BatchRecord scene = network.getPolicy(uniId);
                    if (scene != null) {
                        scene.custIcon = custIcon;
                        suc = network.updateDeviceTimer(scene, null);
                    } else {
                        errorMsg = "No such scene!";
                    }
                    break;
                }
                case 0: {
                    NetworkModels.DeviceInfo dev = network.findDevice(uniId);
                    if (dev != null) {
                        dev.custIcon = custIcon;
                        // Devices are updated by one column, so only custIcon is written for the
                        // device.
                        suc = network.updateDeviceFields(uniId,
                                (RequestContext.ParamsAdapter) new RequestContext.ParamsAdapter().addColumn("custIcon", Long.valueOf(custIcon)));
                    } else {
                        errorMsg = "No such device!";
                    }
                    break;
                }
                default: {
                    errorMsg = "Operation not support yet!";
                }
            }
            if (suc) {
                complete(GlobalNetwork.TransProcessor.SUCC);
            } else {
                // Without a specific error the message is "Update failed!"; with one the id is
                // appended, e.g. "No such group! uniId: <id>".
                if (errorMsg == null) {
                    errorMsg = "Update failed!";
                } else {
                    errorMsg += " uniId: " + uniId.toString();
                }
                finishWith(GlobalNetwork.TransProcessor.FAILED, errorMsg);
            }
        }
    }

    /**
     * 通用事务：添加Tag
     */
    public static class AddTagTrans extends NetTrans {
        private NetworkModels.ConditionRecord tag = null;
        /**
         * 创建事务：添加标签
         * @param tag   标签
         */
        public AddTagTrans(NetworkModels.ConditionRecord tag) {
            // Event 13 (Tag), operation 0 (Add).
            super(13, 0, -1);
            if (tag == null) {
                throw new IllegalArgumentException("TransTagAdd should use a not-null tag!");
            }
            this.tag = tag;
        }

        @Override
        void execute() {
            // The tag is saved as given with no extra props.
            if (network.updateSceneItem(tag, null)) {
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to AddTag to GlobalNetwork!");
            }
        }
    }


    /**
     * 通用事务：删除Tag
     */
    public static class DelTagTrans extends NetTrans {
        private NetworkModels.ConditionRecord tag = null;
        /**
         * 创建事务：删除标签
         * @param tag   标签
         */
        public DelTagTrans(NetworkModels.ConditionRecord tag) {
            // Event 13 (Tag), operation 1 (Del).
            super(13, 1, -1);
            if (tag == null) {
                throw new IllegalArgumentException("TransTagDel should use a not-null tag!");
            }
            this.tag = tag;
        }

        @Override
        void execute() {
            // Removal is by the tag's id with true as the second argument; the rest of the tag
            // object is not used.
            if (network.removeTarget(tag.tagId, true)) {
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to DelTag to GlobalNetwork!");
            }
        }
    }

    /**
     * 通用事务：修改Tag
     */
    public static class ModifyTagTrans extends NetTrans {

        public UniId tagId;
        public String newName;                      //新名字
        public Long newIcon;                        //新图标
        public Map<String, Object> props;           //(可选参数)更新KV
        /**
         * 创建事务：修改标签
         * @param tagId 标签ID
         * @param newName 新名字
         */
        public ModifyTagTrans(UniId tagId, String newName) {
            this(tagId, newName, null);
        }

        public ModifyTagTrans(UniId tagId, String newName, Long newIcon) {
            this(tagId, newName, newIcon, null);
        }

        public ModifyTagTrans(UniId tagId, String newName, Long newIcon, Map<String, Object> props) {
            // Registers as event 2 (Group), operation 2 (Modi), the same codes as
            // ModifyGroupTrans.
            super(2, 2, 0);
            if (tagId == null || ((newName == null && newIcon == null) && (props == null || props.size() == 0))) {
                throw new IllegalArgumentException("Please init TransTagModify with non-null groupId & name/custIcon!");
            }
            this.tagId = tagId;
            this.newName = newName;
            this.newIcon = newIcon;
            this.props = props;
        }

        @Override
        public String describe() {
            return super.describe() + ", tagId:" + tagId + ", newName:" + newName;
        }

        @Override
        void execute() {
            do {
                // The public fields may have been cleared after construction, so the emptiness
                // check is repeated here.
                if (newName == null && newIcon == null && (props == null || props.size() == 0)) {
                    complete(TransDispatcher.SUCC); //如果为空，则直接返回成功
                    break;
                }

                NetworkModels.ConditionRecord tag = network.getConfig(tagId);
                if (tag == null) {
                    finishWith(GlobalNetwork.TransProcessor.FAILED, "Modify Tag failed because Tag not exist: " + tagId);
                    break;
                }

                // The tag object is changed before saving, so it holds the new values even if
                // saving fails.
                if (newName != null) {
                    tag.name = newName;
                }
                if (newIcon != null) {
                    tag.custIcon = newIcon;
                }

                if (network.updateSceneItem(tag, props)) {
                    complete(TransDispatcher.SUCC);
                } else {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Rename failed because of unknown error, debug it.");
                }
            } while (false);
        }
    }

    /**
     * 通用事务：添加Tag可接受的target
     */
    public static class AddTagItemTrans extends NetTrans {
        private NetworkModels.TagItem tagItem = null;
        /**
         * 创建事务：Tag添加一个target
         * @param tagItem target
         */
        public AddTagItemTrans(NetworkModels.TagItem tagItem) {
            // Event 14 (TagItem), operation 0 (Add).
            super(14, 0, -1);
            if (tagItem == null) {
                throw new IllegalArgumentException("TransTagAdd should use a not-null tagItem!");
            }
            this.tagItem = tagItem;
        }

        @Override
        void execute() {
            if (tagItem.targetType < 0) { //未指定类型时，按设备(0)或分组(1)判断
                // A device match wins over a group match; if neither is found the type stays
                // negative and the item is still passed to updateSchedule.
                if (network.findDevice(tagItem.targetId) != null) {
                    tagItem.targetType = 0;
                } else if (network.getGroup(tagItem.targetId) != null) {
                    tagItem.targetType = 1;
                }
            }
            if (network.updateSchedule(tagItem)) {
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to AddTagItem to GlobalNetwork!");
            }
        }
    }

    /**
     * 通用事务：删除Tag可接收的target
     */
    public static class DelTagItemTrans extends NetTrans {
        private UniId tagId;
        private UniId targetId;
        /**
         * 创建事务：从标签删除一个target
         * @param tagId  标签ID
         */
        public DelTagItemTrans(UniId tagId, UniId targetId) {
            // Registers as event 13 (Tag), operation 1 (Del).
            super(13, 1, -1);
            if (tagId == null || targetId == null) {
                throw new IllegalArgumentException("TransTagDel should use a not-null tagId(" + tagId + ")/targetId(" + targetId + ")");
            }
            this.tagId = tagId;
            this.targetId = targetId;
        }

        @Override
        void execute() {
            // The link between the tag and the target is removed; the boolean alone decides the
            // result.
            if (network.unlinkPair(tagId, targetId)){
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to DelTagItem to GlobalNetwork!");
            }
        }
    }

    /**
     * 通用事务：添加Scene
     */
    public static class AddSceneTrans extends NetTrans {
        public NetworkModels.BatchRecord scene = null;
        /**
         * Used only when scene is null at execute time, which needs the public field to be cleared
         * after construction since the constructor rejects null.
         */
        public String name = null;

        /**
         * 创建事务：添加场景
         * @param scene   场景
         */
        public AddSceneTrans(NetworkModels.BatchRecord scene) {
            // Event 15 (Scene), operation 0 (Add).
            super(15, 0, -1);
            if (scene == null) {
                throw new IllegalArgumentException("TransSceneAdd should use a not-null name!");
            }
            this.scene = scene;
        }

        @Override
        void execute() {
            if (scene == null) {
                // A new scene gets a random id in this network and the name field, which may be
                // null.
                scene = new NetworkModels.BatchRecord(network.getNetworkId(), UniId.randomUUID(), name);
            }

            if (network.updateDeviceTimer(scene, null)) {
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to AddScene to GlobalNetwork!");
            }
        }
    }

    /**
     * 通用事务：删除Scene
     */
    public static class DelSceneTrans extends NetTrans {
        private NetworkModels.BatchRecord scene = null;
        /**
         * 创建事务：删除场景
         * @param scene   场景
         */
        public DelSceneTrans(NetworkModels.BatchRecord scene) {
            // Registers as event 13 (Tag), operation 1 (Del), so describe() prints Tag for a scene
            // deletion.
            super(13, 1, -1);
            if (scene == null) {
                throw new IllegalArgumentException("TransTagDel should use a not-null tag!");
            }
            this.scene = scene;
        }

        @Override
        void execute() {
            // Removal is by the scene's id with true as the second argument.
            if (network.removeScene(scene.sceneId, true)) {
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to DelScene to GlobalNetwork!");
            }
        }
    }

    /**
     * 通用事务：修改Scene
     */
    public static class ModifySceneTrans extends NetTrans {

        public UniId sceneId;
        public String newName;                      //新名字
        public Long custIcon;                        //新图标
        public Map<String, Object> props;           //(可选参数)更新KV
        /**
         * 创建事务：修改场景
         * @param sceneId  场景ID
         * @param newName 新名字
         */
        public ModifySceneTrans(UniId sceneId, String newName) {
            this(sceneId, newName, null);
        }

        public ModifySceneTrans(UniId sceneId, String newName, Long custIcon) {
            this(sceneId, newName, custIcon, null);
        }

        public ModifySceneTrans(UniId sceneId, String newName, Long custIcon, Map<String, Object> props) {
            // Registers as event 2 (Group), operation 2 (Modi).
            super(2, 2, 0);
            if (sceneId == null || ((newName == null && custIcon == null) && (props == null || props.size() == 0))) {
                throw new IllegalArgumentException("Please init TransSceneModify with non-null sceneId & name/custIcon!");
            }
            this.sceneId = sceneId;
            this.newName = newName;
            this.custIcon = custIcon;
            this.props = props;
        }

        @Override
        public String describe() {
            return super.describe() + ", sceneId:" + sceneId + ", newName:" + newName;
        }

        @Override
        void execute() {
            do {
                // Repeated because the public fields may be changed after construction.
                if (newName == null && custIcon == null && (props == null || props.size() == 0)) {
                    complete(TransDispatcher.SUCC); //如果为空，则直接返回成功
                    break;
                }

                NetworkModels.BatchRecord scene = network.getPolicy(sceneId);
                if (scene == null) {
                    finishWith(GlobalNetwork.TransProcessor.FAILED, "Modify Scene failed because Scene not exist: " + sceneId);
                    break;
                }

                // The scene object is changed before saving, so it holds the new values even if
                // saving fails.
                if (newName != null) {
                    scene.name = newName;
                }
                if (custIcon != null) {
                    scene.custIcon = custIcon;
                }

                if (network.updateDeviceTimer(scene, props)) {
                    complete(TransDispatcher.SUCC);
                } else {
                    finishWith(TransDispatcher.INTERNAL_ERROR, "Rename scene failed because of unknown error, debug it.");
                }
            } while (false);
        }
    }

    /**
     * 通用事务：添加场景项
     */
    public static class AddSceneItemTrans extends NetTrans {
        private NetworkModels.ChannelRecord sceneItem = null;
        private final boolean forceAdd;
        /**
         * 创建事务：添加场景项
         * @param sceneItem  项
         */
        public AddSceneItemTrans(NetworkModels.ChannelRecord sceneItem, boolean force) {
            // Event 14 (TagItem), operation 0 (Add).
            super(14, 0, -1);
            if (sceneItem == null) {
                throw new IllegalArgumentException("TransSceneItemAdd should use a not-null sceneItem!");
            }
            this.forceAdd = force;
            this.sceneItem = sceneItem;
        }

        @Override
        void execute() {
            // forceAdd is passed straight to updateScene as its second argument.
            if (network.updateScene(sceneItem, forceAdd)) {
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to AddSceneItem to GlobalNetwork!");
            }
        }
    }

    /**
     * 通用事务：删除场景项
     */
    public static class DelSceneItemTrans extends NetTrans {
        private UniId sceneId;
        public long sceneSeq;
        /**
         * 创建事务：删除场景项
         * @param sceneId  场景ID
         */
        public DelSceneItemTrans(UniId sceneId, long sceneSeq) {
            // Registers as event 13 (Tag), operation 1 (Del); the sequence number is not checked.
            super(13, 1, -1);
            if (sceneId == null) {
                throw new IllegalArgumentException("TransSceneItemDel should use a not-null sceneId(" + sceneId + ")");
            }
            this.sceneId = sceneId;
            this.sceneSeq = sceneSeq;
        }

        @Override
        void execute() {
            // The item is found by scene id and sequence number; the boolean alone decides the
            // result.
            if (network.removeSceneItem(sceneId, sceneSeq)){
                finishWith(TransDispatcher.SUCC, "Success!");
            } else {
                finishWith(TransDispatcher.EXEC_FAILED, "Failed to DelSceneItem to GlobalNetwork!");
            }
        }
    }
}
