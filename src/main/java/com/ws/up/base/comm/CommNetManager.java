/*
 * Gathers the per-channel hubs into one CommHub, kept in a five-slot array; the constructor fills
 * only slot 2 (NetManager) and slot 4 (ConnectionManager). Calls are routed by address channelType
 * through addrTypeToIndex, by record lanType through detectorForInfo, by NetInfo subclass in
 * DetectorGroup.probe, or by searching every slot for a LAN id. Events from the child hubs are
 * relayed to this hub's own listener lists, and hub state changes go through reportState, which
 * turns a slot index and that child's state into an address-type code for the AddrTypeListeners.
 * DetectorGroup passes lifecycle calls on to each child's detector.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.Util;

/**
 * 通信网络管理器 - 集成系统内各通道连接
 *
 */
public final class CommNetManager extends CommHub {
    private static final String TAG = "h";
    /** 联网地址转换为连接类型listener
     *
     */
    public static class AddrTypeListener {
        public void onAddrTypeChanged(int netAddrType) {}
    }
    /** 通信集成管理器支持的连接检测器列表 */
    private CommHub[] detectors = new CommHub[5];
    /** 当前全局网络ID */
    private UniId globalId = null;
    /** 连接检测器分组类型 */
    public final DetectorGroup detectorGroup;
    /** 地址类型到检测器位置的索引表 */
    private final int[] addrTypeToIndex = {1, 4, 2, 3};
    /** 监听器列表 */
    public final CallbackList<AddrTypeListener> mapperListeners;
    /** 网络收发管理器监听对象 */
    public final NetworkDispatcher.NoOpListener networkListener;
    /** CommNetManager专属的CommHub监听 */
    private final CommHub.CommHubListener detectorListener;
    /** CommNetManager专属的CommDetectors.CommListener */
    private final CommDetectors.CommListener commListener;

    /** 实例化通信网络管理器
     *
     */
    public CommNetManager(AddrTypeListener mapperListener, UniId globalId) {
        // The table must have exactly one entry per address type 0 to 3.
        if (addrTypeToIndex.length != 4) throw new IndexOutOfBoundsException("addrToSvrMapper must hava a length same to MAX_ADDR_TYPE!");
        detectorListener = new CommHub.CommHubListener() {
            private static void notifyMapper(int netAddrType, AddrTypeListener mapperListener) {
                mapperListener.onAddrTypeChanged(netAddrType);
            }
            private static void notifyDetectorListener(LanComm lanComm, int state, int code, CommHub.CommHubListener detectorListener) {
                detectorListener.onLanState(lanComm, state, code);
            }
            @Override
            public void onState(int state) {
                // The child's raw state value is passed on unchanged as the address type.
                mapperListeners.dispatch(listener -> notifyMapper(state, listener));
            }
            @Override
            public void onLanState(LanComm lanComm, int state, int code) {
                // LAN state changes are forwarded as-is to the listeners in pending.
                pending.dispatch(listener -> notifyDetectorListener(lanComm, state, code, listener));
            }
            @Override
            public void onHubState(CommHub commHub, int state, int code) {
                // The child is found by identity, and its slot index becomes reportState's
                // argument; a hub that is not in the array is ignored.
                for (int i = 0; i < detectors.length; ++i) {
                    if (detectors[i] == commHub) {
                        reportState(i);
                        break;
                    }
                }
            }
        };
        commListener = new CommDetectors.CommListener() {
            private static void forwardDeviceEvent(LanComm.LanInfo event, CommDetectors.CommListener commListener) {
                commListener.onDeviceEvent(event);
            }
            private static void forwardLowInfo(CommDetectors.DeviceLowInfo devInfo, CommDetectors.CommListener commListener) {
                commListener.onLowInfoChanged(devInfo);
            }
            private static void forwardNetInfo(CommDetectors.NetInfo netInfo, boolean changed, CommDetectors.CommListener commListener) {
                commListener.onNetInfoChanged(netInfo, changed);
            }

            @Override
            public void onDeviceEvent(LanComm.LanInfo event) {
                // All three device-level events are forwarded to this hub's deviceEvents
                // listeners.
                deviceEvents.dispatch(listener -> forwardDeviceEvent(event, listener));
            }
            @Override
            public void onLowInfoChanged(CommDetectors.DeviceLowInfo devInfo) {
                deviceEvents.dispatch(listener -> forwardLowInfo(devInfo, listener));
            }
            @Override
            public void onNetInfoChanged(CommDetectors.NetInfo netInfo, boolean changed) {
                deviceEvents.dispatch(listener -> forwardNetInfo(netInfo, changed, listener));
            }
        };
        mapperListeners = new CallbackList<>();
        detectorGroup = new DetectorGroup();
        networkListener = new NetworkDispatcher.NoOpListener() {
            @Override
            public void onYReceived(GlobalNetwork network, NetworkModels.DeviceRecordBase devConfig) {
                // Only a record for a LAN that some child already holds is initialised, and it
                // goes to the child that owns it; null or unknown records are ignored.
                if (devConfig == null) return;
                if (findDeviceById(devConfig.lanId) != null) {
                    CommHub detector = detectorOf(devConfig.lanId);
                    if (detector != null) detector.initDevice(devConfig);
                }
            }
        };
        mapperListeners.add(mapperListener);
        this.globalId = globalId;

        // 1、实例化LAN连接的联网设备管理器
        detectors[2] = new NetManager(28168);

        // 2、实例化Android连接的联网设备管理器
        detectors[4] = new ConnectionManager();

        // 统一设置所有管理器的回调
        for (CommHub detector : detectors) {
            // Empty slots are skipped. Each child gets the state listener, the device-event
            // listener and the hub listener.
            if (detector != null) {
                detector.addListener(detectorListener);
                detector.deviceEvents.add(commListener);
                detector.hubEvents.add(hubListener);
            }
        }
    }

    /** 根据数据包获取检测器（如果可用的话）
     *
     * @param packet      底层数据包
     * @return 检测器对象
     */
    private CommHub detectorForPacket(CommPacket packet) {
        // A packet without an address yields no detector, so the callers drop it silently.
        if (packet == null || packet.address == null) return null;
        return detectorFor(packet.address);
    }

    /** 根据地址获取检测器
     *
     * @param address 地址
     * @return 检测器对象
     */
    private final CommHub detectorFor(CommAddr address) {
        // A channelType outside 0 to 3 throws. Type 0 maps to slot 1, which the constructor leaves
        // null, so it yields null.
        return detectors[addrTypeToIndex[address.channelType]];
    }

    /** 根据状态报告结果，向监听器发起回调
     *
     * @param state 状态码
     */
    private void reportState(int state) {
        // 7 表示无可报告的地址类型
        int addrType = 7;
        CommHub detector = null;
        // The cases fall through on purpose. State 4 uses slot 4, and states 0 and 1 take slot 0
        // or else slot 1; a child state of 1 gives type 0, and 2 or 3 gives type 1. States 2 and 3
        // take slot 2 or else slot 3, giving type 4 or 5. For example, if slot 2's hub reports
        // getState 1, listeners receive 4.
        switch (state) {
            case 4:
                detector = detectors[4];
            case 0:
                if (detector == null) detector = detectors[0];
            case 1:
                if (detector == null) detector = detectors[1];
                if (detector != null) {
                    switch (detector.getState()) {
                        case 1:
                            addrType = 0;
                            break;
                        case 2:
                        case 3:
                            addrType = 1;
                            break;
                    }
                }
                break;
            case 2:
                detector = detectors[2];
            case 3:
                if (detector == null) detector = detectors[3];
                if (detector != null) {
                    switch (detector.getState()) {
                        case 1:
                            addrType = 4;
                            break;
                        case 2:
                        case 3:
                            addrType = 5;
                            break;
                    }
                }
                break;
            default:
                break;
        }
        // Nothing is dispatched when no child was found or its state is not 1, 2 or 3.
        if (addrType != 7) {
            final int currentAddrType = addrType;
            mapperListeners.dispatch(listener -> notifyHubState(currentAddrType, listener));
        }
    }

    /** 根据位置获取检测器
     *
     * @param index 位置
     * @return 检测器对象
     */
    private CommHub detectorAt(int index) {
        // An index outside 0 to 4 yields null instead of throwing.
        return (index >= 0 && index < 5) ? detectors[index] : null;
    }

    private static void notifyHubState(int currentAddrType, AddrTypeListener mapperListener) {
        mapperListener.onAddrTypeChanged(currentAddrType);
    }

    /** 连接检测器分组类型
     *
     */
    private class DetectorGroup extends CommDetectors.Detector {
        /** 探测节奏控制器 */
        private Util.Gap throttle = new Util.Gap(3000L);

        @Override
        public boolean start() {
            for (CommHub detector : detectors) {
                if (detector != null) detector.getDetector().start();
            }
            return true;
        }

        @Override
        public boolean startDelayed(long delay) {
            for (CommHub detector : detectors) {
                if (detector != null) detector.getDetector().startDelayed(delay);
            }
            return true;
        }

        /** 限流探测指定位置的检测器
         *
         * @param interval 最小间隔
         * @param index 类型位置
         * @return 是否成功
         */
        public boolean probeDetector(long interval, int index) {
            // The index is a slot position, not an address type.
            CommHub probe = detectorAt(index);

            return (probe != null) && probe.getDetector().probeThrottled(interval);
        }

        @Override
        public boolean probe(CommDetectors.NetInfo netInfo) {
            CommHub detector;
            // A null argument fails both tests and returns false. Slots 4 and 2 are the ones the
            // constructor fills.
            if (netInfo instanceof CommDetectors.DirectNetInfo) {
                detector = detectors[4];
            } else if (netInfo instanceof CommDetectors.BinaryNetInfo) {
                detector = detectors[2];
            } else return false;
            return detector.getDetector().probe(netInfo);
        }

        @Override
        public boolean stop() {
            for (CommHub detector : detectors) {
                if (detector != null) detector.getDetector().stop();
            }
            return true;
        }

        @Override
        public boolean probeThrottled(long interval) {
            // When the throttle refuses, no child is probed and false is returned. Otherwise every
            // child is probed with the interval and their results are ignored.
            if (!throttle.tryPass())
                return false;
            for (CommHub detector : detectors) {
                if (detector != null) detector.getDetector().probeThrottled(interval);
            }
            return true;
        }
    }

    @Override
    public boolean initDevice(NetworkModels.DeviceRecordBase devConfig) {
        // A null record reports true, unlike createLan, which returns null.
        if (devConfig == null) return true;
        if (findDeviceById(devConfig.lanId) != null) {
            // Unlike networkListener, which picks the child that holds the LAN, this picks the
            // child by the record's lanType.
            CommHub detector = detectorForInfo(devConfig);
            if (detector != null) return detector.initDevice(devConfig);
        }
        return false;
    }

    @Override
    public LanComm createLan(NetworkModels.DeviceRecordBase devConfig) {
        if (devConfig == null) return null;
        // A new LAN is created only when no child holds this id. Either way the result comes from
        // a fresh lookup, so an existing LAN is returned as it is, and an unmapped lanType gives
        // null.
        if (findDeviceById(devConfig.lanId) == null) {
            CommHub detector = detectorForInfo(devConfig);
            if (detector != null) detector.createLan(devConfig);
        }
        return findLan(devConfig.lanId);
    }

    @Override
    public CommDetectors.Detector getDetector() {
        return detectorGroup;
    }

    @Override
    public boolean isReady() {
        // Re-reports the state of all five slots to the AddrTypeListeners, then reports true.
        for (int i = 0; i < 5; ++i) {
            reportState(i);
        }
        return true;
    }

    public boolean isReady(UniId lanId) {
         LanComm deviceInfo = findLan(lanId);
         // This is true only when the LAN exists and its re-initialisation through initDevice
         // succeeds.
         return (deviceInfo != null && initDevice(deviceInfo.baseInfo));
    }

    public void setGlobalId(UniId globalId) {
        this.globalId = globalId;
    }

    @Override
    public LanComm findLan(UniId netId) {
        return findDeviceById(netId);
    }

    /** 根据设备ID，查找联网设备实例
     *
     * @param netId  设备ID
     * @return       联网设备实例
     */
    public LanComm findDeviceById(UniId netId) {
        LanComm lanComm = null;
        if (netId != null) {
            // Slots are searched in index order, and the first child that knows the id wins.
            for (CommHub detector : detectors) {
                if (detector == null) continue;
                if ((lanComm = detector.findLan(netId)) != null) break;
            }
        }
        return lanComm;
    }

    /** 根据设备ID，查找其所在的检测器
     *
     * @param netId  设备ID
     * @return       检测器对象
     */
    public CommHub detectorOf(UniId netId) {
        if (netId != null) {
            for (CommHub detector : detectors) {
                if (detector != null && detector.findLan(netId) != null) return detector;
            }
        }
        return null;
    }

    @Override
    public CommDevice findDevice(CommAddr address) {
        if (address != null) {
            CommHub detector = detectorFor(address);
            // If the mapped slot is empty, the result is null.
            if (detector != null) return detector.findDevice(address);
        }
        return null;
    }

    @Override
    public CommDevice getDevice(CommAddr address) {
        if (address == null) return null;
        CommDevice net = null;
        CommHub detector = detectorFor(address);
        if (detector != null) net = detector.getDevice(address);
        return net;
    }

    /** 封装模式下，将数据包发送给联网设备
     *
     * @param packet      网络下层数据包
     */
    @Override
    public void onSent(CommPacket packet) {
        // Packets with no address, or whose channel maps to an empty slot, are not passed on.
        CommHub detector = detectorForPacket(packet);
        if (detector != null) detector.onSent(packet);
    }

    @Override
    public boolean handleResponse(CommPacket packet, CommDevice.StateListener outerListener) {
        CommHub detector = detectorForPacket(packet);
        return (detector != null) && detector.handleResponse(packet, outerListener);
    }

    @Override
    public boolean receiveReply(CommPacket packet, CommDevice.StateListener outerListener) {
        CommHub detector = detectorForPacket(packet);
        return (detector != null) && detector.receiveReply(packet, outerListener);
    }

    public boolean startDetectorsDelayed(long detectorDelay) {
        return detectorGroup.startDelayed(detectorDelay);
    }

    public CommHub detectorForInfo(NetworkModels.DeviceRecordBase devConfig) {
        if (devConfig == null) return null;
        // 5 means "no slot": lanType 1 maps to slot 4, 2 to slot 2, 3 to slot 3, and anything else
        // to null.
        int detectorIndex = 5;
        switch (devConfig.lanType) {
            case 1: detectorIndex = 4; break;
            case 2: detectorIndex = 2; break;
            case 3: detectorIndex = 3; break;
            default: break;
        }
        return (detectorIndex == 5) ? null : detectors[detectorIndex];
    }

    public void probeAll(long interval) {
        // This goes through DetectorGroup's throttle, so a call it refuses probes nothing.
        detectorGroup.probeThrottled(interval);
    }

    public void probeDetector(long interval, int type) {
        // This skips the group throttle; type is a slot index, and out-of-range values do nothing.
        detectorGroup.probeDetector(interval, type);
    }
}
