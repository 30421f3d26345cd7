/*
 * Describes reachable devices and networks, and defines the detectors that drive discovery over
 * them. Detector fixes a lifecycle of start, startDelayed, probe, stop and probeThrottled, plus a
 * listener list. CommNetworkDetector hands these calls to a ConnectionManager and probes with a
 * DirectNetInfo through a MeshLan. NetDetector hands them to a NetManager and probes with a
 * BinaryNetInfo through a LanNetwork. The low-level infos pair with the network infos:
 * ConfigDeviceLowInfo (netType 0) goes with DirectNetInfo (type 0), and RepLowInfo (netType 2)
 * goes with BinaryNetInfo (type 2). A probe picks its session by the info's lan.lanId.
 */
package com.ws.up.base.comm;

import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.TaskScheduler;

import java.lang.ref.WeakReference;

/** 网络及连接信息类定义
 *
 */
public class CommDetectors {
    /** 通信监听器
     *
     */
    public static class CommListener {
        /**
         * Every callback is an empty default, so a listener overrides only the events it needs.
         */
        public void onDeviceEvent(LanComm.LanInfo event) {}
        public void onNetInfoChanged(CommDetectors.NetInfo netInfo, boolean changed) {}
        public void onLowInfoChanged(CommDetectors.DeviceLowInfo devInfo) {}
    }

    /** 通信发现类
     *
     */
    public static abstract class Detector {
        /** 开始发现连接
         *
         * @return 是否成功
         */
        public abstract boolean start();

        /** 首次延后发现
         *
         * @param delay 延后时间
         * @return 是否成功
         */
        public abstract boolean startDelayed(long delay);

        /** 根据探测信息探测并更新连接
         *
         * @param info 探测信息
         * @return 是否成功
         */
        public abstract boolean probe(NetInfo info);

        /** 停止探测
         *
         * @return 是否成功
         */
        public abstract boolean stop();

        /** 限流探测
         *
         * @param requiredInterval 间隔时长
         * @return 是否成功
         */
        public abstract boolean probeThrottled(long requiredInterval);

        /** 监听器列表
         * 
         */
        public final CallbackList<CommListener> listeners = new CallbackList<>();
    }

    /** 联网设备基础信息
     *
     */
    public static abstract class DeviceLowInfo {
        /**
         * The default 3 is replaced in subclass constructors: ConfigDeviceLowInfo sets 0 and
         * RepLowInfo sets 2.
         */
        public int netType = 3;
        public NetworkModels.DeviceRecordBase lanConfig;
        /**
         * -100000.0 marks "no reading", and hasValidRssi rejects it.
         */
        public double rssi = -100000.0;
        public UniId devId;
        public CommAddr addr;

        /** 实例化联网设备基础信息
         * @param config 设备配置记录
         * @param devId 设备唯一标识
         * @param addr 设备地址
         * @param rssi 信号强度
         */
        public DeviceLowInfo(NetworkModels.DeviceRecordBase config, UniId devId, CommAddr addr, double rssi) {
            // Only config and devId are required; addr may be null, and ConfigDeviceLowInfo passes
            // null for it.
            if (config == null || devId == null) throw new IllegalArgumentException("DeviceLowInfo must init with a non-null lanConfig & devId.");
            this.lanConfig = config;
            this.devId = devId;
            this.addr = addr;
            this.rssi = rssi;
        }
        /** 是否有有效rssi信号强度
         *
         * @return 是否有效
         */
        public boolean hasValidRssi() {
            // A reading is valid only when it lies strictly between -127 and 0. For example, -60
            // passes, while 0, -127 and the -100000 marker all fail.
            return rssi != -100000.0 && rssi < 0.0 && rssi > -127.0;
        }
        /** 描述联网设备基础信息
         *
         * @return 联网设备基础信息描述
         */
        public String describe() {
            // RepLowInfo extends this text, and toString wraps whatever describe returns in
            // braces.
            return "netType:" + netType + ", id:" + devId;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            DeviceLowInfo that = (DeviceLowInfo) o;
            // Equality uses the concrete class, netType, devId and addr only, so two readings of
            // the same device with different rssi or lanConfig compare equal.
            if (netType != that.netType)
                return false;
            if (devId != null ? !devId.equals(that.devId) : that.devId != null)
                return false;
            return (addr != null ? addr.equals(that.addr) : that.addr == null);
        }
        @Override
        public int hashCode() {
            // The hash mixes the same three fields equals compares, so objects that are equal hash
            // alike.
            int result = netType;
            result = 31 * result + (devId != null ? devId.hashCode() : 0);
            result = 31 * result + (addr != null ? addr.hashCode() : 0);
            return result;
        }
        @Override
        public String toString() {
            return "{" + this.describe() + "}";
        }
    }

    /** 联网设备高级信息
     *
     */
    public static abstract class NetInfo {
        public UniId netId;
        /**
         * The default 4 is overwritten by the subclasses, which set 0 for direct and 2 for binary;
         * DetectorGroup routes probes by subclass, not by this value.
         */
        public int type = 4;
        public UniId globalNetwork;
        public NetworkModels.DeviceRecordBase lan;
        public DeviceLowInfo lowDevInfo;
        public NetworkModels.DeviceInfo devRoleInfo;

        /** 实例化联网设备高级信息
         *
         * @param lanId LAN网络标识
         * @param lan 联网配置
         * @param lowDevInfo 基础网络设备信息
         * @param devRole 网络设备信息
         */
        public NetInfo(UniId lanId, NetworkModels.DeviceRecordBase lan, DeviceLowInfo lowDevInfo, NetworkModels.DeviceInfo devRole) {
            // The LAN id is stored as globalNetwork; netId stays null here and is filled by each
            // subclass from devRole.devId.
            this.globalNetwork = lanId;
            this.lan = lan;
            this.lowDevInfo = lowDevInfo;
            this.devRoleInfo = devRole;
        }
        /** 描述联网设备高级信息
         *
         * @return 联网设备高级信息描述
         */
        public String describe() {
            return "type:" + type + ", globalNetwork: " + globalNetwork + ", lan:" + lan + ", lowDevInfo:" + lowDevInfo +
                   ", devRoleInfo: " + devRoleInfo;
        }
        @Override
        public String toString() {
            return "{" + this.describe() + "}";
        }
    }

    /** 直连网络探测类
     *
     */
    public static class CommNetworkDetector extends Detector {
        private static final String TAG = "g$i";
        /**
         * The constructor rejects null, so the per-method null checks matter only if a subclass
         * resets this field.
         */
        protected ConnectionManager deviceManager = null;

        /** 实例化直连网络探测类
         *
         * @param deviceManager 设备管理器
         */
        public CommNetworkDetector(ConnectionManager deviceManager) {
            if (deviceManager == null) throw new IllegalArgumentException("CommNetworkDetector must init with a valid DeviceManager!");
            this.deviceManager = deviceManager;
        }
        private void retryAfterDelay(long delay) {
            // This runs 3000 ms after startDelayed and passes the remaining delay. For example, a
            // delay of 10000 gives 7000, and a delay under 3000 gives a negative value.
            deviceManager.updateAll(delay - 3000L);
        }
        @Override
        public final boolean start() {
            if (deviceManager == null) return false;
            // Start calls stopLink before pingAll, then reports true.
            deviceManager.stopLink(); deviceManager.pingAll();
            return true;
        }
        @Override
        public final boolean startDelayed(long delay) {
            if (deviceManager == null) return false;
            deviceManager.updateAll(delay);
            // Two updates are issued: one now with the full delay, and one after 3000 ms through
            // retryAfterDelay.
            TaskScheduler.getInstance().postDelayed(() -> this.retryAfterDelay(delay), 3000L);
            return true;
        }
        @Override
        public final boolean probe(NetInfo netInfo) {
            // A null argument also fails the instanceof test; any NetInfo other than DirectNetInfo
            // is refused.
            if (netInfo == null || !(netInfo instanceof CommDetectors.DirectNetInfo)) return false;
            if (deviceManager == null) return false;
            CommDetectors.DirectNetInfo conInfo = (CommDetectors.DirectNetInfo) netInfo;
            boolean result = false;
            // The session is looked up by the LAN id in the info's record. When no MeshLan exists,
            // the probe returns false without sending.
            MeshLan meshLan = deviceManager.getSessionById(conInfo.lan.lanId);
            if (meshLan != null) {
                result = meshLan.sendTo(conInfo);
            }
            return result;
        }
        @Override
        public boolean stop() {
            if (deviceManager == null) return false;
            deviceManager.stopLink();
            return true;
        }
        @Override
        public boolean probeThrottled(long requiredInterval) {
            if (deviceManager == null) return false;
            // The interval goes straight to tickLink; this class keeps no timer of its own.
            deviceManager.tickLink(requiredInterval);
            return true;
        }
    }

    /** 直接联网配置类
     * 通过该信息，可以通过现有网络，直接连接
     */
    public static class DirectNetInfo extends NetInfo {
        /** 实例化直接联网配置类
         *
         * @param lanId LAN网络标识
         * @param lan 联网配置
         * @param lowDevInfo 基础网络设备信息
         * @param devRole 网络设备信息
         */
        public DirectNetInfo(UniId lanId, NetworkModels.DeviceRecordBase lan, ConfigDeviceLowInfo lowDevInfo, NetworkModels.DeviceInfo devRole) {
            super(lanId, lan, lowDevInfo, devRole);
            type = 0;
            // devRole must be non-null, because its devId becomes netId.
            netId = devRole.devId;
        }
    }

    /** 联网设备基础信息 - 点对点
     *
     */
    public static class ConfigDeviceLowInfo extends DeviceLowInfo {
        /**
         * This value is replaced by the constructor argument.
         */
        public UniId localId = new UniId(0, 0);
        public UniId.UniIdInfo devRole = null;
        /**
         * The owner starts empty and is not set by the constructor; being weak, it does not keep a
         * MeshLan alive.
         */
        public WeakReference<MeshLan> owner = new WeakReference<>(null);

        /** 实例化网络设备基础信息
         *
         * @param session 点对点连接网段
         * @param localId 本地网络中的标识
         * @param rssi 信号强度
         */
        public ConfigDeviceLowInfo(MeshLan session, UniId localId, double rssi) {
            // session must be non-null, since its base info becomes lanConfig; the address is left
            // null.
            super(session.getBaseInfo(), localId, null, rssi);
            netType = 0;
            this.localId = localId;
            // When parsing fails, devRole is null and devId keeps the local id; otherwise devId
            // becomes the parsed unique id.
            this.devRole = UniId.UniIdInfo.parse(this.localId);
            if (this.devRole != null) this.devId = this.devRole.uniId;
        }
    }

    /** 网络发现类
     *
     */
    public static class NetDetector extends Detector {
        private static final String TAG = "g$e";
        protected NetManager netManager = null;

        /** 实例化网络发现类
         *
         * @param netManager 广域网管理器
         */
        public NetDetector(NetManager netManager) {
            if (netManager == null) throw new IllegalArgumentException("INetDetector must init with a non-null INetManager.");
            this.netManager = netManager;
        }
        private void retryAfterDelay(long delay) {
            // This runs 3000 ms after startDelayed with the remaining time, for example 8000
            // becomes 5000.
            netManager.tickSessions(delay - 3000L);
        }
        @Override
        public boolean start() {
            if (netManager == null) return false;
            // Start checks sessions first, then checks whether sending is possible.
            netManager.checkSessions(); netManager.checkCanSend();
            return false;
        }
        @Override
        public boolean startDelayed(long delay) {
            if (netManager == null) return false;
            // The refresh gets a quarter of the delay, for example 8000 gives 2000, while
            // tickSessions gets the full 8000 now and 5000 after 3000 ms.
            netManager.refreshNetwork(delay / 4L);
            netManager.tickSessions(delay);
            TaskScheduler.getInstance().postDelayed(() -> this.retryAfterDelay(delay), 3000L);
            return false;
        }
        @Override
        public boolean probe(NetInfo netInfo) {
            // A null argument also fails the instanceof test; only BinaryNetInfo is accepted.
            if (netInfo == null || !(netInfo instanceof CommDetectors.BinaryNetInfo)) return false;
            if (netManager == null) return false;
            CommDetectors.BinaryNetInfo conInfo = (CommDetectors.BinaryNetInfo) netInfo;
            boolean result = false;
            BaseNetwork session = netManager.findSession(conInfo.lan.lanId);
            // Only a LanNetwork session can take the request; a missing session or a session of
            // another kind yields false.
            LanNetwork lanNetwork = (session instanceof LanNetwork) ? (LanNetwork) session : null;
            if (lanNetwork != null) {
                result = lanNetwork.sendRequest(conInfo);
            }
            return result;
        }
        @Override
        public boolean stop() {
            if (netManager == null) return false;
            netManager.checkSessions();
            return false;
        }
        @Override
        public boolean probeThrottled(long requiredInterval) {
            if (netManager == null) return false;
            // The throttled probe simply refreshes the network with the given interval.
            netManager.refreshNetwork(requiredInterval);
            return false;
        }
    }

    /** 直接联网配置类
     * 通过该信息，可以通过现有网络，直接连接
     */
    public static class BinaryNetInfo extends NetInfo {
        /**
         * Three fixed slots stay null until setRelayServers fills them.
         */
        public NetworkModels.KeyEntry[] relayServers = new NetworkModels.KeyEntry[3];
        public String binaryServer = null;
        /**
         * -1 means no binary server has been set yet.
         */
        public int binaryPort = -1;

        /** 实例化直接联网配置类
         *
         * @param lanId LAN网络标识
         * @param lan 联网配置
         * @param lowDevInfo 基础网络设备信息
         * @param devRole 网络设备信息
         */
        public BinaryNetInfo(UniId lanId, NetworkModels.DeviceRecordBase lan, RepLowInfo lowDevInfo, NetworkModels.DeviceInfo devRole) {
            super(lanId, lan, lowDevInfo, devRole);
            type = 2;
            netId = devRole.devId;
        }
        @Override
        public String describe() {
            return super.describe() + ", binaryServer: " + binaryServer + ", binaryPort: " + binaryPort;
        }
        public void setRelayServers(NetworkModels.KeyEntry relay1, NetworkModels.KeyEntry relay2, NetworkModels.KeyEntry relay3) {
            // Each argument lands in its own fixed slot, so passing null clears that slot.
            relayServers[0] = relay1; relayServers[1] = relay2; relayServers[2] = relay3;
        }
        public void setBinaryServer(String binaryServer, int binaryPort) {
            this.binaryServer = binaryServer; this.binaryPort = binaryPort;
        }
    }

    /** 联网设备基础信息 - 中继服务器
     *
     */
    public static class RepLowInfo extends DeviceLowInfo {
        /**
         * The default is overwritten by the constructor argument.
         */
        public int repIndex = 1;
        public ProtocolMessages.NodeInfo reqRole;
        public ProtocolMessages.DeviceInfo repInfo;
        public CommAddr lanAddr;

        /** 实例化网络设备基础信息
         *
         * @param session 点对点连接网段
         * @param reqRole 请求设备角色
         * @param repInfo 中继信息
         * @param repIndex 中继设备算法选项
         * @param lanAddr 中继服务器地址
         */
        public RepLowInfo(BaseNetwork session, ProtocolMessages.NodeInfo reqRole, ProtocolMessages.DeviceInfo repInfo, int repIndex, CommAddr lanAddr) {
            // reqRole must be non-null, because its myId is read in the super call, which Java
            // requires before the explicit check below. The fixed rssi of -1.0 counts as valid in
            // hasValidRssi.
            super(session.getBaseInfo(), reqRole.myId, lanAddr, -1.0);
            netType = 2;
            // This check runs only after super has already stored lanAddr as addr.
            if (repInfo == null || lanAddr == null) throw new IllegalArgumentException("INetDeviceLowInfo must init with a non-null INetLan & RepRole & RepInfo & CommAddr.");
            this.reqRole = reqRole;
            this.repInfo = repInfo;
            this.repIndex = repIndex;
        }
        @Override
        public String describe() {
            // reqRole and repInfo must be non-null here; shortId and devType are formatted through
            // BitUtils.
            return super.describe() + ", lanAddr: " + lanAddr + ", role: " + reqRole.thisRole + ", shortId: " + BitUtils.format(reqRole.shortId) +
                   ", type: " + BitUtils.format(repInfo.devType) + ", reqRole: " + reqRole + ", repInfo: " + repInfo;
        }
        public int getRole() {
            // -1 stands for "no role" when reqRole is null.
            return reqRole != null ? reqRole.thisRole : -1;
        }
    }
}
