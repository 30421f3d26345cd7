/*
 * Represents one networked device and carries its requests over whatever route currently reaches
 * it. A public operation builds a message and passes it to sendProtocol or
 * sendProtocolWithOptions. These wrap it in a SegmentFrame with a sequence or type id, prepend a
 * session header picked by the route's channel, and hand the packet to sendChain. sendChain
 * schedules the tries through the shared core sender and registers a wait in pendingRequests or
 * waitQueue. Incoming packets reach handleCommand through the bound link's listener or through
 * commCallback; handleCommand stamps the receive time, feeds the listeners and completes the
 * matching pending wait, whose listener checks ids and flags before calling the ProtocolCallback.
 * The route is cached in sessionSwitcher and resolved through the parent for routed devices; the
 * sequence counter and the per-LAN dispatchers are static and shared by all devices.
 */
package com.ws.up.frame.devices;

import android.util.SparseIntArray;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.CommDevice;
import com.ws.up.base.comm.CommDevice.CommCallback;
import com.ws.up.base.comm.CommDevice.StateListener;
import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.packet.CommSender;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.ProtocolMessages.ConditionalFlag;
import com.ws.up.base.protocol.ProtocolMessages.ExtendedPacket;
import com.ws.up.base.protocol.ProtocolMessages.MessageBase;
import com.ws.up.base.protocol.ProtocolMessages.SegmentFrame;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.sender.AbstractActionSender;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.devices.ir.RemoteKeyMaps;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkRouter.RouteInfo;
import com.dalvetec.utils.BackPressHandler;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.PairKey;
import com.dalvetec.utils.SyncStamps;
import com.dalvetec.utils.TaskQueue;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The CommSender calls onSent, sendSafe and sendAsync are forwarded to the core status source
 * after the ensureReady or isEnabled check; the protocol-level methods below build on them.
 */
public class BaseDevice implements CommSender {
    private static final String TAG="a";
    /**
     * Runs notifyStamp every 15 s once started; handleCommand restarts it on each received packet,
     * so the network keeps getting this device's last receive time.
     */
    private Util.RepeatTimer rxTimer = new Util.RepeatTimer(-1,
            0, 15000L, this::notifyStamp);
    /**
     * Idle threshold in ms: loadDeviceInfo and checkSession only poll the device after their Gap
     * has been quiet for longer than this.
     */
    private  final int idleLimit=9180;
    public interface ReceiveListener{
        void onReceive(BaseDevice device, CommPacket pkt);
    }

    public interface ResultListener{
        void onResult(int resultCode,ProtocolMessages bp);
    }

    /**
     * Shared by every BaseDevice, so the ids of all devices come from one running sequence.
     */
    private static int sequenceNo;
    public static final short nextSeq(){
        // The sequence is reseeded into [0x100, 0x400) when it leaves [0x100, 0xFFFF): ids up to
        // 0xFF are plain segments' (SegmentFrame.decode), so a reply could not match.
        if(sequenceNo<0x100 || sequenceNo>=0xffff){
            // nextInt(0x300) yields 0..0x2FF, so the new start lies in 0x100..0x3FF, for example
            // 0x1A0.
            Random r=new Random();
            sequenceNo=(r.nextInt(0x300) + 0x100);
        }
        // Hands out the value before the increment; ids above 0x7FFF turn negative as a short,
        // which is why readers pass them through BitUtils.toUnsigned.
        return (short) (sequenceNo++&0xFFFF);
    }


    /**
     * One transaction dispatcher per LAN id of a session destination, so devices reached through
     * the same LAN share one queue; entries are created on demand by dispatcherFor and this class
     * removes none.
     */
    private static Map<UniId,TransDispatcher.TimeoutTransDispatcher<NamedDevice>> deviceCache=new HashMap<>();
    /**
     * statusTimer gates the polling in checkSession; pollTimer and sendTimer gate it in
     * loadDeviceInfo.
     */
    protected Util.Gap statusTimer=new Util.Gap(30*1000);
    protected Util.Gap syncTimer=new Util.Gap(30*1000);
    protected Util.Gap dataTimer=new Util.Gap(16*1000);
    protected Util.Gap pollTimer=new Util.Gap(30*1000);
    protected Util.Gap sendTimer=new Util.Gap(30*1000);
    /**
     * getSession uses this gap so that, while no link is bound, a bind is posted at most once per
     * 8 s.
     */
    private Util.Gap addrTimer=new Util.Gap(8*1000);//地址解析时间间隔
    /**
     * Caches the route to the device; refreshNetwork invalidates it and the loader below rebuilds
     * it on the next getSession.
     */
    private Util.ExpiringCache<RouteInfo> sessionSwitcher=new Util.ExpiringCache<>(
            null, 45*1000L, 6*1000L
            , new Util.ExpiringCache.Loader<RouteInfo>() {
            public RouteInfo loadRoute(RouteInfo old) {
            // The old link is dropped on every reload, so getSession binds again to the new
            // route's direct address.
            link = null;
            // A routed device travels on its parent's session; when it has a unit or attach index,
            // its short id and device id are also registered for forwarding on the parent route,
            // and with no parent handler there is no route.
            if (info.isRouted()) {
                BaseDevice parent = getParent();
                if (parent == null) return null;
                RouteInfo parentRoute = parent.findSession();
                if (parentRoute != null && (info.hasUnitIndex() || info.hasAttachIndex())) {
                    parentRoute.forward(info.shortId, info.devId);
                }
                return parentRoute;
            } else {
                RouteInfo session = findSession();
                // connState is 0 unless the route has a direct address, in which case it becomes
                // 1; isLocalMode reads it.
                connState = 0;
                if (session != null && session.directAddr != null) {
                    int sch = session.destAddr.getChannelIndex();
                    int srch = session.directAddr.getChannelIndex();
                    connState =1;
                }
                return session;
            }
        }

        public Object get(Object o) {
            return loadRoute((RouteInfo) o);
        }
    });
    /**
     * -1 until the first route load, then 0 or 1 as set by the loader.
     */
    private int connState=-1;
    protected static TypeZeroDevice getRootDevice(){
        return CoreData.getInstance().getThisPhone();
    }
    /**
     * Registered on the link by bindAddr: link status 4 triggers a group check and status 6 resets
     * the link state, and a received packet is handled only when its address resolves, relative to
     * the local id, to this device's id.
     */
    private CommCallback commListener=new CommCallback() {
        @Override
        public void onState(CommAddr addr, int status, int lastStatus) {
            switch (status) {
                case 4:
                    checkGroupAlive();
                    break;
                case 6:
                    resetLinkState();
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onReceived(CommAddr addr, CommPacket pkt) {
            if(addr.resolveHostId(network.getLocalId()).equals(getUniId())){
                handleCommand(pkt);
            }
        }
    };
    /**
     * Passed to the core sender by sendWithTimeout; only packets received without error go on to
     * handleCommand, which wakes the pending wait for them.
     */
    private StateListener commCallback = new StateListener() {
        @Override
        public void onSent(CommPacket pkt, int resultCode) {
        }
        @Override
        public void onReceived(CommPacket pkt, int errorCode) {
            if (errorCode == 0) {
                handleCommand(pkt);
            }
        }
    };

    /**
     * Chooses the header class from the address's channel: 0 gives a no-op timed command, 1 a
     * network timed command and 2 a session packet loaded with the network keys; any other
     * channel, or a null address, gives null. The plain flag only changes the SessionPacket
     * constructor argument.
     */
    public static ProtocolMessages.TimedCommand createProtocol(boolean plain,CommAddr addr,GlobalNetwork net){
        if(addr ==null) return null;
        ProtocolMessages.TimedCommand bpb=null;
        if(plain) {
            switch (addr.getChannelIndex()) {
                case 0:
                    bpb = new ProtocolMessages.TimedCommandNoop();
                    break;
                case 1:
                    bpb = new ProtocolMessages.NetTimedCommand();
                    break;
                case 2:
                    bpb = new ProtocolMessages.SessionPacket(true);
                    if (net != null) {
                        ((ProtocolMessages.SessionPacket) bpb).setGlk(net.getUakKey());
                        ((ProtocolMessages.SessionPacket) bpb).setUak(net.getGlkKey());
                    }
                    break;
                default:
                    break;
            }
        }else{
            switch (addr.getChannelIndex()) {
                case 0:
                    bpb = new ProtocolMessages.TimedCommandNoop();
                    break;
                case 1:
                    bpb = new ProtocolMessages.NetTimedCommand();
                    break;
                case 2:
                    bpb = new ProtocolMessages.SessionPacket(false);
                    if (net != null) {
                        ((ProtocolMessages.SessionPacket) bpb).setGlk(net.getUakKey());
                        ((ProtocolMessages.SessionPacket) bpb).setUak(net.getGlkKey());
                    }
                    break;
                default:
                    break;
            }
        }
        return bpb;
    }
    /**
     * Keeps a reply frame only if its id is non-zero with an odd length code, or its id lies in
     * 0x10..0x4F; for example id 0x1A3 with lengthA 7 passes, while id 0 with lengthA 7 gives
     * null. Fewer than 4 bytes also give null.
     */
    private  SegmentFrame decodeSegment(BufProcessor bproc){
        if(bproc==null || bproc.remaining()<4)
            return null;
        SegmentFrame sfi = new SegmentFrame();
        sfi.decode(bproc);
        if (((BitUtils.toUnsigned(sfi.id) != 0) && (isOddCode(BitUtils.toUnsigned(sfi.lengthA))))
                || ((sfi.id >= 0x10) && (sfi.id <= 0x4F)))   return sfi;
        return null;
    }
    /**
     * Only even protocol codes 0..0x3E are wrapped, because the reply carries the next odd code
     * (see sameSeq and decodeSegment). Plain payloads use their type code as id and other messages
     * take nextSeq; for example protCode 6 gives lengthA 6, and its reply should have 7.
     */
    public static SegmentFrame wrapPacket(ProtocolMessages bp, int protCode){
        if(bp ==null || !isEvenCode(protCode)) return null;
        SegmentFrame sfi=new SegmentFrame();
        sfi.plain= bp instanceof ProtocolMessages.ProtocolPayload ;
        sfi.id= sfi.plain ?((ProtocolMessages.ProtocolPayload)bp).typeCode:nextSeq();
        sfi.lengthA= (short) (protCode &0xFFFF);
        sfi.body = bp;
        return sfi;
    }

    /**
     * Static and synchronized because deviceCache is shared; a session without a destination LAN
     * id gets no dispatcher.
     */
    private static synchronized TransDispatcher.TimeoutTransDispatcher<NamedDevice> dispatcherFor(RouteInfo session){
        if(session ==null) return null;
        if(session.destAddr==null ||session.destAddr.getLanId()==null)
            return null;
        UniId keyid = session.destAddr.getLanId();
        TransDispatcher.TimeoutTransDispatcher<NamedDevice> d= deviceCache.get(keyid);
        if(d==null){
            d=new TransDispatcher.TimeoutTransDispatcher<>();
            deviceCache.put(keyid,d);
        }
        return d;
    }
    /**
     * Only conf is required; network may be null, which notifyStamp checks for.
     */
    protected BaseDevice(NetworkModels.DeviceInfo conf,GlobalNetwork net){
        if(conf ==null) throw new IllegalArgumentException("Please new BaseDevice with a non-null conf.");
        this.setInfo(conf);
        this.network=net;
    }
    /**
     * Picks the subclass from idProtVer 0..3; any other value gives null.
     */
    static BaseDevice createDevice(NetworkModels.DeviceInfo conf ,GlobalNetwork net){
        BaseDevice result=null;
        if(conf ==null) return null;
        switch (conf.idProtVer) {
            case 0:
                result=TypeZeroDevice.create(conf,net);
                break;
            case 1:
                result=LogicalServerDevice.create(conf,net);
                break;
            case 2:
                result= TypeTwoDevice.create(conf, net);
                break;
            case 3:
                result= TypeThreeDevice.create(conf, net);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Every one of the eleven slots is filled by the initializer below, so none is null here.
     */
    private void resetSyncStamps(){
        for(SyncStamps ss:syncStamps) {
            ss.reset();
        }
    }
    private static final CommSender coreComm(){
        return CoreData.getInstance().statusSource;
    }
    /**
     * Asks for status with a type-1 timer frame, sent fire-and-forget by sendTimerFrame.
     */
    private void requestStatus(){
        sendTimerFrame(1);
    }
    /**
     * Used by refreshStatus one second after a non-refresh request; it sets the network manager
     * timer's timeout to 9 s.
     */
    private static void pauseIdle(){
        CoreData.getInstance().networkManager.timer.setTimeout(9*1000L);
    }
    /**
     * Copies lastRecvTime into the stored info and reports it to the network; without a network
     * nothing is recorded.
     */
    private void notifyStamp(){
        if(network==null)return;
        this.info.lastSeen=lastRecvTime;
        network.touchReceive(getUniId(), info.lastSeen);
    }

    /**
     * Returns -1 for types the mapper rejects or types other than 1..3. For a key missing from the
     * map, SparseIntArray.get returns 0, which sendIrKey then rejects as out of bounds because
     * positions start at 1.
     */
    private int keyIndex(int deviceType, RemoteKeyMaps.Key key){
        if(!((RemoteKeyMaps.KeyCodeMapper) null).isMiddleRange(deviceType)) return -1;
        SparseIntArray map;
        switch(deviceType){
            case 1: map=RemoteKeyMaps.nextKeyMap; break;
            case 2: map=RemoteKeyMaps.primaryKeyCodes; break;
            case 3: map=RemoteKeyMaps.secondaryKeyCodes; break;
            default: return -1;
        }
        return map.get(key.ordinal());
    }
    /**
     * Tests bits 0..7 of each byte, so the sign of a byte does not matter; for example {0x05,
     * (byte)0x80} counts 3.
     */
    private int countBits(byte[] bs){
        if(bs ==null || bs.length ==0) return 0;
        int count=0;
        for(int i=0;i<(bs.length *8);i++){
            if(((((int)(bs[i/8]))>>(i%8))&1) ==1)
                count++;
        }
        return count;
    }

    /**
     * When the second argument is true the flag is returned as constructed and no bytes are
     * consumed; sendProtocolWithOptions passes its plain flag here, so plain replies skip flag
     * decoding.
     */
    private ConditionalFlag decodeBody(BufProcessor bproc, boolean hasEncrypt){
        ConditionalFlag cfi=new ConditionalFlag();
        if(!hasEncrypt)
            cfi.decode(bproc);
        return cfi;
    }
    /**
     * Reports only whether the reply passed ok: SUCC or FAILED, with nothing read from the body.
     */
    private static void onTimerReply(MessageBase.EasyLocalTimerProt et, ProcCodes.ResultCallback cb, SegmentFrame sfi,
                              ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(ok(sfi,cfi,resultCode)){
            if(cb==null) return;
            cb.Ret(ProcCodes.SUCC,"Done!");
        }else{
            if(cb==null) return;
            cb.Ret(ProcCodes.FAILED,"Protocol failed!");
        }
    }
    /**
     * Success needs a good reply whose decoded timer record has the same position that was asked
     * for; a mismatch is reported as FAILED with a null value, just as a protocol failure is.
     */
    private static void finishRequest(int tType, ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb,
                               SegmentFrame sfi, ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(ok(sfi,cfi,resultCode)){
            MessageBase.EasyLocalTimerProt et=new MessageBase.EasyLocalTimerProt();
            bproc.readWith(et);
            if(et.getPosition()==tType) {
                cb.Ret(ProcCodes.SUCC, "done", et);
                return;
            }
        }
        cb.Ret(ProcCodes.FAILED, "Protocol failed.", null);
    }
    /**
     * The expected body is a 0xFF marker, one flags byte and six mask bytes. Any other marker is
     * reported as invalid, and a read that throws ends in the "AsyncSess failed" result.
     */
    private void readReply(ProcCodes.ResultCallbackOne<PairKey<Integer,byte[]>> cb, SegmentFrame sfi,
                           ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(ok(sfi, cfi, resultCode)) {
            try {
                byte[] bs=new byte[6];
                byte b=bproc.readByte((byte) 0);
                if(b !=(byte)0xFF){
                    cb.Ret(ProcCodes.FAILED, "Protocol returns invalid.", null);
                    return;
                }
                int flags=BitUtils.toUnsigned(bproc.readByte((byte) 0));
                bproc.readBytes(bs);
                PairKey<Integer,byte[]> pk=new PairKey<>(flags, bs);
                cb.Ret(ProcCodes.SUCC, "done", pk);
                return;
            } catch (Exception e) {
            }
            cb.Ret(ProcCodes.FAILED, "AsyncSess failed", null);
        }else{
            cb.Ret(ProcCodes.FAILED, "Protocol failed.", null);
        }
    }
    // Reads the timer of every position whose bit is set in the returned mask, retrying failed reads.
    private void sendChunks(ProcCodes.ResultCallbackOne<PairKey<Integer, byte[]>> cb,
                            ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb2,
                            int resultCode, String notice,
                            PairKey<Integer, byte[]> info){
        // The mask reply is passed to cb first; only after that does the per-position walk start,
        // reporting each timer to cb2.
        if(resultCode!=ProcCodes.SUCC){
            cb.Ret(resultCode, notice, null);
            return;
        }
        cb.Ret(ProcCodes.SUCC,"Done", info);
        byte[] bs= info.second;
        // Failure budget: the set bits plus three. With 5 set bits k is 8, so the ninth failed
        // read ends the walk; cb2 then gets the failure and, 10 ms later, a SUCC "End fails." with
        // null.
        int k=countBits(bs)+3;
        // Starts at -1 so that the first increment in scheduleNextBit tests position 0.
        AtomicInteger aiPos=new AtomicInteger(-1);
        AtomicInteger aiRetry=new AtomicInteger(0);
        final ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb3=new ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt>() {
            @Override
            public void Ret(int code, String notice, MessageBase.EasyLocalTimerProt v) {
                boolean retrying;
                if(code!=ProcCodes.SUCC){
                    if(aiRetry.getAndIncrement()>=k){
                        cb2.Ret(code, notice, v);
                        TaskScheduler.queue().postDelayed(() -> {
                            endFail(cb2);
                        }, 10L);
                        return;
                    }
                    // Stepping back one makes the next scheduleNextBit increment land on the same
                    // position, so the failed position is read again after 160 ms.
                    aiPos.decrementAndGet();
                    retrying=true;
                }else {
                    cb2.Ret(code,notice,v);
                    // A success with a null value is the ALL_DONE signal from scheduleNextBit, so
                    // the walk stops here.
                    if(v==null) return;
                    retrying=false;
                }
                // this is cb3 itself, so every scheduled read reports back into this same retry
                // logic.
                scheduleNextBit(aiPos, bs,this,retrying);
            }
            private void endFail(ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb2){
                cb2.Ret(ProcCodes.SUCC, "End fails.",null);
            }
        };
        scheduleNextBit(aiPos, bs, cb3,false);
    }

    /**
     * The listener gets the raw transport code, not the ok verdict, together with a SensorToggle
     * decoded only when the reply passed ok; otherwise the body is null.
     */
    private static void onResultAck(ResultListener cb,
                             SegmentFrame sfi, ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        ProtocolMessages bp=null;
        if(ok(sfi,cfi,resultCode)){
            MessageBase.SensorToggle dr=new MessageBase.SensorToggle();
            bproc.readWith(dr);
            bp=dr;
        }
        if (cb ==null) return;
        cb.onResult(resultCode,bp);
    }
    private static void ignoreEvent(BaseDevice dev, CommPacket pkt){
    }
    private static void discardInteger(Integer v){}

    private static void checkEncoded(String opType, SegmentFrame sfi, ConditionalFlag cfi,
                                     BufProcessor bproc, int resultCode){
        ok(sfi, cfi, resultCode);
    }

    /**
     * bRecved records a good reply. r runs once a good reply has arrived, or on any reply result
     * when isPush is true, which is how refreshStatus with refresh set finishes on the first
     * answer.
     */
    private void completeOnAck(AtomicBoolean bRecved,boolean isPush,Runnable r, SegmentFrame sfi,
                               ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(ok(sfi, cfi, resultCode)){
            bRecved.set(true);
        }
        if(!bRecved.get() && !isPush) return;
        r.run();
    }

    /**
     * Reads the position that scheduleNextBit has just moved the counter to.
     */
    private void continueSend(AtomicInteger i, ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb){
        readTimer(i.get(),cb);
    }

    /**
     * Without a session address the callback gets 3 at once. Otherwise the pair carries v's low
     * byte as flag and p's low 16 bits as value, with extended type 0 for on or 0x10 for off, sent
     * at protocol code 0x12.
     */
    private void sendSetting(boolean isOk, int p, int v, ActionSender.ResultCallback cb){
        CommAddr addr=getSessionAddr();
        if(addr ==null){
            if(cb!=null)cb.onResult(3);
            return;
        }
        ExtendedPacket.PairInfo pi=new ExtendedPacket.PairInfo();
        pi.flag=(byte) v;
        pi.value=(short) p;
        ExtendedPacket ext=new ExtendedPacket();
        ext.type= isOk ?(byte)0:(byte)0x10;
        ext.body=pi;
        sendProtocol(ext, 0x12, (sfi, cfi, bproc, resultCode)
                -> onSettingAck(isOk, p, v,cb, sfi, cfi, bproc, resultCode));
    }
    /**
     * The callback gets 0 for a reply that passes ok and 3 for anything else.
     */
    private static void onSettingAck(boolean isOk,int p,int v, ActionSender.ResultCallback cb,
                                     SegmentFrame sfi,
                                     ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(cb==null )return;
        cb.onResult(ok(sfi,cfi,resultCode)?0:3);
    }
    /**
     * On a good reply the group status is decoded with the requested on/off mode; on failure the
     * handler gets null.
     */
    private void onGroupAck(boolean isOk, BackPressHandler<MessageBase.GroupStatus> cb, SegmentFrame sfi,
                            ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(ok(sfi, cfi, resultCode)) {
            MessageBase.GroupStatus sRet=new MessageBase.GroupStatus(isOk);
            sRet.decode(bproc);
            if (cb != null)
                cb.onData(sRet);
        }else if(cb!=null){
            cb.onData(null);
        }
    }

    /**
     * Even codes 0..0x3E are request codes: 6 passes, 7 fails and 0x40 is out of range.
     */
    protected static boolean isEvenCode(int code){
        return code>=0 && code <=0x3E && ((code &1)==0);
    }
    /**
     * In the reply check this is called with (flag type, lengthA), so it is true only when
     * ConditionalFlag.checkFlag(lengthA, type) is false.
     */
    private final boolean checkFlag(int oldP, int newP){
        return !ConditionalFlag.checkFlag(newP, oldP);
    }
    /**
     * A reply counts as good only with transport code 0, both frames decoded, and a flag that does
     * not report checkFlagFor on the frame's length code.
     */
    public static boolean ok(SegmentFrame sfi,
                             ConditionalFlag cfi, int resultCode){
        return (resultCode ==0)
                && (sfi!=null && cfi !=null && !cfi.checkFlagFor(sfi.lengthA));
    }
    /**
     * For example, a request with id 0x1A3 and lengthA 6 is matched by a reply with id 0x1A3 and
     * lengthA 7.
     */
    private boolean sameSeq(SegmentFrame sf0, SegmentFrame sf1){
        // A reply matches a request when the ids are equal and its length code is one above the
        // request's.
        return (sf0!=null && sf1!=null)&& (sf0.id==sf1.id) &&(sf0.lengthA==sf1.lengthA-1);
    }
    /**
     * False when the session has no destination LAN id or the dispatcher refuses the task.
     */
    private static boolean dispatchTo(RouteInfo session, NamedDevice task){
        TransDispatcher.TimeoutTransDispatcher<NamedDevice> d=dispatcherFor(session);
        return d!=null && d.submit(task);
    }
    // Walks the bit mask from the most significant bit and schedules a read for the next set bit.
    private boolean scheduleNextBit(AtomicInteger pos, byte[] bs,
                                    ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb, boolean retrying){
        while(pos.incrementAndGet() < bs.length*8){
            // Bits are taken most significant first: position p is bit 7 - p%8 of byte p/8, so
            // bs[0] = 0x40 schedules position 1.
            if(((bs[pos.get()/8] >> (7 - pos.get()%8)) & 1) == 1){
                TaskQueue queue=TaskScheduler.queue();
                // A retried read waits 160 ms and a fresh one 40 ms.
                queue.postDelayed(()-> continueSend(pos, cb), retrying ? 160L : 40L);
                return true;
            }
        }
        // No set bits remain: the end is signalled as a success with a null value.
        cb.Ret(ProcCodes.SUCC, "ALL_DONE", null);
        return false;
    }
    protected static boolean isOddCode(int code){
        return code>=0 && code <=0x3E && ((code &1)==1);
    }
    private static void onStatus(int resultCode, String notice){
    }
    /**
     * A good node-info reply replaces the device id, id protocol version and link protocol
     * version, and marks stamp 5 as synced. A reply without an id, or a bad reply, counts as a
     * failure, so syncState will try again when the stamp needs it.
     */
    private void onStampAck(SegmentFrame sfi, ConditionalFlag cfi ,
                            BufProcessor bproc, int resultCode){
        if(ok(sfi, cfi, resultCode)) {
            ProtocolMessages.NodeInfo ni=new ProtocolMessages.NodeInfo();
            ni.decode(bproc);
            if (ni.myId.hasValue()) {
                info.devId = (UniId) ni.myId.clone();
                info.idProtVer = BitUtils.toUnsigned(ni.thisRole);
                info.linkProtVer = BitUtils.toUnsigned(ni.protVer);
                syncStamps[5].recordSuccess();
                return;
            }
        }
        syncStamps[5].recordFailure();
    }
    /**
     * Each listener gets its own copy, so one listener reading the packet cannot move another's
     * position.
     */
    private void dispatchReceive(CommPacket pkt, ReceiveListener l){
        l.onReceive(this, pkt.copy());
    }
    /**
     * Detaches from the previous link, finds or creates the device for the address, and replays
     * its current status into commListener so that a group check or reset happens at once.
     */
    private void bindAddr(CommAddr addr){
        if(link !=null)
            link.removeListener(commListener);
        link =CoreData.getInstance().stateMachine.findDevice(addr);
        if(link ==null)
            link =CoreData.getInstance().stateMachine.getDevice(addr);
        if(link!=null) {
            link.addListener(commListener);
            commListener.onState(addr, link.getStatus(), link.getStatus());
            if (!info.devId.hasValue())
                link.isConnected();
        }
    }
    private void bindSession(RouteInfo session){
        bindAddr(session.directAddr);
    }

    /**
     * Runs on the task queue, posted by handleCommand, so list listeners are called after
     * handleCommand has returned.
     */
    private void dispatchCommPacket(CommPacket pkt){
        receiveListeners.dispatch(l -> {
            dispatchReceive(pkt, l);
        });
    }
    /**
     * Timer write with main code 8; when sendProtocol refuses (busy or no packet) the callback is
     * failed straight away.
     */
    private void sendTimerAsync(MessageBase.EasyLocalTimerProt bp, ProcCodes.ResultCallback cb){
        boolean bRet=sendProtocol(new ProtocolMessages.ProtocolPayload((byte) 8, true, true, bp), 6, (sfi, cfi, bproc, resultCode)
                ->onTimerReply(bp, cb, sfi, cfi, bproc, resultCode));
        if(!bRet && cb!=null){
            cb.Ret(ProcCodes.FAILED, "AsyncSess failed");
        }
    }


    /**
     * The dataListener gets the raw transport result code, not the ok verdict.
     */
    private void onCodeReply(SegmentFrame sfi,
                             ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        dataListener.onCode(resultCode);
    }
    private static void notifyResult(ProcCodes.ResultCallback cb,
                                     SegmentFrame sfi, ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        if(ok(sfi, cfi, resultCode)) {
            if(cb==null) return;
            cb.Ret(ProcCodes.SUCC,"done");
        }else {
            if(cb==null) return;
            cb.Ret(ProcCodes.FAILED, "Protocol failed.");
        }
    }
    /**
     * An expired wait reports the original request with error code 1; if handleCommand already
     * removed the entry for a reply, nothing happens here.
     */
    private void expirePending(int no, PendingEntry entry){
        synchronized (pendingRequests) {
            // Only the entry that this expiry was posted for: a later wait for the same reply id
            // (a second timer write) keeps its own 3 s.
            PendingEntry pe=pendingRequests.remove(no, entry)?entry:null;
            if(pe!=null && pe.callback !=null){
                pe.callback.onReceived(pe.request, 1);
            }
        }
    }
    /**
     * The next getSession reloads the route, and that reload also drops the bound link.
     */
    public void refreshNetwork(){
        sessionSwitcher.invalidate();
    }

    /**
     * The first call loads the route so that connState leaves -1.
     */
    public boolean isLocalMode(){
        if(connState<0){
            getSession();
        }
        return connState==1;
    }

    public CommAddr getSessionAddr(){
        RouteInfo ri=getSession();
        return ri!=null?ri.directAddr:null;
    }
    public CommAddr getSessionDest(){
        RouteInfo ri=getSession();
        return ri!=null?ri.destAddr:null;
    }


    /**
     * Short ids 0..0x7FFF mark a group; for example 0x0012 is a group, while 0x8001 or a negative
     * id is not.
     */
    public boolean isGroup(){
        return (info.shortId >=0 &&info.shortId <= 0x7FFF);
    }

    /**
     * Check if group & slots exist, sync if necessary.
     */
    public void checkGroupAlive(){
        // Groups and routed devices are skipped; any other device syncs its group list in on mode.
        if(isGroup() || info.isRouted()) return;
        syncGroups(null);
    }

    /**
     * Records the current time as the last stamp time.
     * @return true if the recorded time is not positive
     */
    public boolean markSent(){
        // refreshStatus's poller counts a lastStampMillis newer than its request as an answer.
        lastStampMillis=System.currentTimeMillis();
        return (lastStampMillis <=0);
    }

    /**
     * Called when the link reports status 6: zeroing lastRecvTime makes isRecent false until the
     * next packet, due stamps are reset, and the busy flag is released.
     */
    protected void resetLinkState(){
        lastRecvTime =0;
        for(SyncStamps s:syncStamps){
            s.resetIfDue();
        }
        release();

    }
    public void clearLink(){
        link =null;
    }

    /**
     * Sends the timer frames that request the device status.
     */
    public void startKeepAlive(){
        // The type-2 frame goes only when featureS is set; the status request follows 618 ms
        // later.
        if(SysConfig.featureS)
            sendTimerFrame(2);
        TaskScheduler.queue().postDelayed(()-> requestStatus(), 618L);
    }
    /**
     * When the flag is already held, the call still succeeds if busyTimer's gap lets it pass; each
     * successful acquire marks busyTimer again.
     */
    protected boolean tryAcquire(){
        if(!busy.compareAndSet(false, true)){
            if(!busyTimer.tryPass()) return false;
        }
        busyTimer.mark();
        return true;
    }
    protected void release(){
        busy.set(false);
    }

    /**
     *  忙闲标志，true表示正忙。
     * @return
     */
    public boolean isBusy(){
        // Busy while the flag is held or while busyTimer is not ready; sendProtocolWithOptions
        // refuses to send in that state.
        return busy.get()||!busyTimer.isReady();
    }
    /**
     * At most one group check per 30 s rate gap, run 3000 ms (60 × 50) after the call.
     */
    public void scheduleRefresh(){
        if(rateTimer.tryPass())
            TaskScheduler.queue().postDelayed(this::checkGroupAlive,60*50L);
    }

    /**
     * Schedules a refresh and returns true, so onSent and sendAsync go ahead after it.
     */
    public boolean ensureReady(){
        scheduleRefresh();
        return true;
    }

    public boolean isEnabled(){
        return true;
    }
    /**
     * Builds a protocol header for the current session of this device.
     * @return
     */
    public ProtocolMessages.TimedCommand buildCommand(boolean bEncrypt, int frameId){
        return buildCommandEx(bEncrypt, frameId, true);
    }
    /**
     * switchAddr picks the direct address (true) or the destination (false) for choosing the
     * header type. The header is filled with the network id, this device's ids and the phone's
     * ids; session packets also take keys and flags from the route: (true,false) when deliverable,
     * (true,true) when relayed, and no change otherwise.
     */
    public ProtocolMessages.TimedCommand buildCommandEx(boolean bEncrypt, int frameId, boolean switchAddr){
        ProtocolMessages.TimedCommand bpb=BaseDevice.createProtocol(bEncrypt, switchAddr?getSessionAddr():getSessionDest(), network);
        if(bpb==null) return null;
        bpb.configure(network.getNetworkId(), getUniId(), getNetId(),
                getRootDevice().getUniId(), getRootDevice().getNetId());
        if(bpb instanceof ProtocolMessages.SessionPacket){
            ((ProtocolMessages.SessionPacket) bpb).setUak(network.getGlkKey());
            ((ProtocolMessages.SessionPacket) bpb).setGlk(network.getUakKey());

            // 设置packetLeft和isRelay
            RouteInfo ri=getSession();
            if(ri!=null){
                if(ri.isDeliverable()){
                    ((ProtocolMessages.SessionPacket) bpb).setFlags(true,false);
                }else if(ri.isRelayed()){
                    ((ProtocolMessages.SessionPacket) bpb).setFlags(true,true);
                }
            }
        }
        return bpb;
    }

    /**
     * Routed devices hand the request to their parent, repeating up the chain until a device
     * without a parent sends it.
     */
    public RemoteKeyMaps.ErrorCode sendIrKey(int deviceType, int codeIndex, RemoteKeyMaps.Key keyOp){
        GlobalNetwork network= CoreData.getInstance().getNetwork();
        if(network ==null) return RemoteKeyMaps.ErrorCode.NetNUll;
        if(info.isRouted()){
            UniId parent=info.getPid();
            if(parent==null) return RemoteKeyMaps.ErrorCode.ParentNotFound;
            BaseDevice parentDevice=network.getDeviceHandler(parent);
            if(parentDevice==null) return RemoteKeyMaps.ErrorCode.ParentNotFound;
            // 调用网关的这个方法
            return parentDevice.sendIrKey(deviceType, codeIndex, keyOp);
        }
        if(!((RemoteKeyMaps.KeyCodeMapper) null).isMiddleRange(deviceType))
            return RemoteKeyMaps.ErrorCode.TypeNotSupport;
        int which=deviceType;
        byte[][] data=RemoteKeyMaps.codeSource.findCodes(which);
        // codeIndex must select one of the code rows that the source returns for this device type.
        if(codeIndex<0|| codeIndex>= data.length)
            return RemoteKeyMaps.ErrorCode.IndexOutOfBounds;

        byte[] bs = data[codeIndex];
        int position=keyIndex(which, keyOp);
        if(position==-1)
            return RemoteKeyMaps.ErrorCode.KeyNotSupport;
        byte[] outbs=null;
        // Positions start at 1, and position*2+5 must fit in the row. For a 20-byte row, position
        // 7 (19) passes and position 8 (21) is rejected.
        if(position<1 || (position*2+5)>bs.length)
            return RemoteKeyMaps.ErrorCode.KeyOutOfBounds;
        // Seven bytes: the row's first byte, the key's two bytes at 2p-1 and 2p, and the row's
        // last four bytes; for position 7 in a 20-byte row these are bytes 0, 13, 14 and 16..19.
        outbs=new byte[]{ bs[0], bs[position*2-1],bs[position*2]
                , bs[bs.length-4], bs[bs.length-3],bs[bs.length-2],bs[bs.length-1]};

        // Success only means the frame was passed to sendEncoded; no reply result is reported to
        // the caller.
        sendEncoded(new ProtocolMessages.ProtocolPayload((byte) 5, true, false, outbs), "remote key");
        return RemoteKeyMaps.ErrorCode.Success;
    }


    /**
     * 红外发码
     * @param partition 分区编码
     * @param param 7字节红外码
     * @return
     */
    public RemoteKeyMaps.ErrorCode sendIrCode(int partition, byte[] param){
        GlobalNetwork network= CoreData.getInstance().getNetwork();
        if(network ==null) return RemoteKeyMaps.ErrorCode.NetNUll;
        if(info.isRouted()){
            UniId parent=info.getPid();
            if(parent==null) return RemoteKeyMaps.ErrorCode.ParentNotFound;
            BaseDevice parentDevice=network.getDeviceHandler(parent);
            if(parentDevice==null) return RemoteKeyMaps.ErrorCode.ParentNotFound;
            // 调用网关的这个方法
            return parentDevice.sendIrCode(partition, param);
        }
        // Exactly seven code bytes are accepted.
        if(param.length!=7)
            return RemoteKeyMaps.ErrorCode.TooLarge;
        byte[][] data=RemoteKeyMaps.codeSource.findCodes(0);
        if(partition<0|| partition>= data.length)
            return RemoteKeyMaps.ErrorCode.IndexOutOfBounds;

        byte[] bs = data[partition];

        // Layout: the partition as two bytes with the high byte first, the 7 code bytes, bs[0]+1,
        // then bs[0] bytes taken from the row, then 0xFF. For bs[0] = 3 the buffer is 14 bytes,
        // with the count 4 at index 9, the row bytes at 10..12 and 0xFF at 13.
        byte[] outbs = new byte[bs[0] + 10 + 1];
        outbs[0] = (byte) ((partition >> 8) & 0xFF);
        outbs[1] = (byte) (partition & 0xFF);
        System.arraycopy(param, 0, outbs, 2, param.length);
        outbs[9] = (byte) (bs[0] + 1);
        System.arraycopy(bs, 1, outbs, 10, bs[0]);
        outbs[bs[0] + 10] = (byte) 0xFF;

        MessageBase sc = new MessageBase();
        MessageBase.BytesPayload bp = new MessageBase.BytesPayload();
        bp.bytes = outbs;
        sc.body = bp;
        sc.type = 5;
        // With no callback, sendProtocol uses NO_RETRY and does not wait for a reply.
        sendProtocol(sc, 6, null);
        return RemoteKeyMaps.ErrorCode.Success;
    }

    /**
     * With a session, the device is polled through onIdle when ignore is set or sendTimer has been
     * idle past idleLimit, and either forceQuery is set or pollTimer passes. The stored timer
     * payload is returned whether or not a poll ran, or an empty payload when the network has no
     * record.
     */
    public final NetworkModels.BinaryPayload loadDeviceInfo(boolean forceQuery, boolean ignore){
        if(getSession() != null) {
            if(ignore || (sendTimer.elapsedMillis() > idleLimit)) {
                if (forceQuery || pollTimer.tryPass()) {
                    sendTimer.mark();
                    onIdle();
                }
            }
        }
        NetworkModels.DeviceInfo conf=network.findDevice(getUniId());
        if(conf ==null) return new NetworkModels.BinaryPayload();
        return conf.getTimer();
    }

    /**
     *
     * @param keyCode 按键码
     * @param keyValue 按键值
     */
    public void sendKeyStroke(int keyCode, byte keyValue){
        // Only LOCAL devices or those with value 30720 accept main-group key codes; every other
        // case reports code 2 to the dataListener.
        if(info !=null &&(info.getValue()==NetworkModels.DeviceCatalog.Kind.LOCAL ||info.getValue()==30720)) {
            if (((RemoteKeyMaps.KeyCodeMapper) null).isMainGroup(keyCode)) {
                MessageBase sceneCmd = new MessageBase();
                final boolean isUp = keyCode == 0;
                // Sub-command 0x91 followed by two bytes: 0x01 for key code 0 or 0x02 otherwise,
                // then the key value.
                sceneCmd.body = new ProtocolMessages.SubCommandBase() {
                    byte[] cmdBytes = {(byte) (isUp ? 0x01 : 0x02), keyValue};

                    @Override
                    public ProtocolMessages encode(BufProcessor bufProcessor) {
                        subOp = (byte) 0x91;
                        super.encode(bufProcessor);
                        bufProcessor.writeBytes(cmdBytes);
                        return this;
                    }

                    @Override
                    public ProtocolMessages decode(BufProcessor bufProcessor) {
                        super.decode(bufProcessor);
                        bufProcessor.readBytes(cmdBytes);
                        return this;
                    }
                };
                sceneCmd.type = 5;
                sendProtocol(sceneCmd, 6, (sfi, cfi, bproc, resultCode) -> onCodeReply(sfi, cfi, bproc, resultCode));
                return;
            }
        }
        dataListener.onCode(2);
    }

    /**
     * The timed parameter is sent as a type-5 scene body with no callback, so it gets a single
     * try.
     */
    public void sendTimeParam(int seconds, int param, int reserve) {
        MessageBase.TimedParam tp = new MessageBase.TimedParam(seconds, param, reserve);
        sendSceneBody(tp, null);
    }

    public void sendSettingOn(int p, int v, ActionSender.ResultCallback callback){
        sendSetting(true, p, v, callback);
    }
    public void sendSettingOff(int p, int v, ActionSender.ResultCallback callback){
        sendSetting(false, p, v, callback);
    }
    // The app's calls under other names: type 0 is the "on" setting, as sendSettingOn.
    public void sendSettingValue(int type, int p, int v){
        sendSetting(type == 0, p, v, null);
    }
    // The learn order is the key stroke of the IR type, its byte the learn time in seconds.
    public void sendLearnOrder(int type, byte seconds){
        sendKeyStroke(type, seconds);
    }
    public void sendCode(int position){
        sendIrValue(position);
    }
    public void sendCommand(int mainCode, ProtocolMessages bp, ProcCodes.ResultCallback cb){
        sendWithCallback(mainCode, bp, cb);
    }
    public void sendCommand(byte[] bs, ProcCodes.ResultCallback cb){
        sendRawBytes(bs, cb);
    }


    /**
     * The timer write is delayed 1618 ms, which puts it after the keep-alive frames (the status
     * request goes at 618 ms).
     */
    public void sendTimerCmd(int type, MessageBase.EasyLocalTimerProt et, ProcCodes.ResultCallback cb){
        startKeepAlive();
        TaskScheduler.queue().postDelayed(()->{sendTimerAsync(et,cb);}, 1618L);
    }

    public void sendWithCallback(int mainCode, ProtocolMessages bp, ProcCodes.ResultCallback cb){
        sendProtocolEx(mainCode, bp, true, true, (sfi, cfi, bproc, resultCode)
                -> notifyResult(cb,sfi, cfi, bproc, resultCode));
    }
    /**
     * The body is wrapped in a payload with the given main code and flags; when the send cannot
     * start, the callback gets 3 with null frames.
     */
    public void sendProtocolEx(int mainCode, ProtocolMessages bp,boolean enc,boolean packetLeft, ProtocolCallback cb){
        boolean res = sendProtocol(new ProtocolMessages.ProtocolPayload((byte) mainCode, enc, packetLeft, bp), 6, cb);
        if(!res&&cb!=null){
            cb.ProtRecved(null,null,null,3);
        }
    }


    /**
     * A null callback means nothing is sent, and a negative position throws before anything is
     * sent.
     */
    public void readTimer(int seconds, ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb){
        if(cb==null) return;
        if(seconds < 0){
            throw new IllegalArgumentException("Cannot get local timer with pos negative: " + seconds);
        }
        MessageBase.EasyLocalTimerProt et=new MessageBase.EasyLocalTimerProt();
        et.setPosition(seconds);
        boolean bRet=sendProtocol(new ProtocolMessages.ProtocolPayload((byte) 8, false, true, et)
                , 6
                , (sfi, cfi, bproc, resultCode)
                        -> finishRequest(seconds, cb, sfi, cfi, bproc, resultCode));
        if(!bRet){
            cb.Ret(ProcCodes.FAILED, "AsyncSess failed.",null);
        }
    }


    @Override
    public void onSent(CommPacket pkt) {
        if(ensureReady()){
            coreComm().onSent(pkt);
        }
    }

    /**
     * Main code 9; the decoded toggle or null reaches the listener through onResultAck, and a
     * refused send gives 3 with null.
     */
    public void sendSensorToggle(MessageBase.SensorToggle v, ResultListener cb){
        boolean res = sendProtocol(new ProtocolMessages.ProtocolPayload((byte) 9, true, true, v), 6
                , (sfi, cfi, bproc, resultCode) -> onResultAck(cb, sfi, cfi, bproc, resultCode));
        if (!res && cb != null) {
            cb.onResult(3, null);
        }
    }
    /**
     * Here the reply body is a full payload that wraps a SensorToggle, unlike onResultAck, which
     * reads the toggle directly.
     */
    private static void onProtoResult(ResultListener cb, SegmentFrame sfi, ConditionalFlag cfi, BufProcessor bproc, int resultCode) {
        MessageBase.SensorToggle v = null;
        if (ok(sfi, cfi, resultCode)) {
            ProtocolMessages.ProtocolPayload ep = new ProtocolMessages.ProtocolPayload();
            v = new MessageBase.SensorToggle();
            ep.bodyObj = v;
            bproc.readWith(ep);
            if (cb != null)
                cb.onResult(resultCode, v);
        } else if (cb != null) {
            cb.onResult(resultCode, v);
        }
    }

    /**
     * The reply is checked, but no outcome reaches the caller.
     */
    public void sendEncoded(ProtocolMessages.ProtocolPayload ep, String opType){
        sendProtocol(ep, 6, (sfi, cfi, bproc, resultCode)-> checkEncoded(opType, sfi, cfi, bproc, resultCode));
    }

    /**
     * Wraps the body as a type-5 message; a null callback means a single try with no reply wait.
     */
    public void sendSceneBody(ProtocolMessages bp,ProtocolCallback cb){
        MessageBase sc=new MessageBase();
        sc.body=bp;
        sc.type = 5;
        sendProtocol(sc, 6,cb);
    }

    public void queryGroupStatus(boolean onOff, BackPressHandler<MessageBase.GroupStatus> cb){
        MessageBase sc=new MessageBase();
        sc.body=new MessageBase.GroupStatusQuery(onOff);
        sc.type = 5;
        sendProtocol(sc, 6, (sfi, cfi, bproc, resultCode) -> onGroupAck(onOff, cb, sfi, cfi, bproc, resultCode));
    }

    /**
     * A reset timer record serves as the query for the mask of used positions, answered through
     * readReply.
     */
    public void readTimerBytes(ProcCodes.ResultCallbackOne<PairKey<Integer,byte[]>> cb){
        if(cb==null)return;
        MessageBase.EasyLocalTimerProt et=new MessageBase.EasyLocalTimerProt();
        et.reset();
        boolean bRet=sendProtocol(new ProtocolMessages.ProtocolPayload((byte) 8
                        ,false,true, et)
                , 6
                , (sfi, cfi, bproc, resultCode) -> readReply(cb, sfi, cfi, bproc, resultCode));
        if(!bRet){
            cb.Ret(ProcCodes.FAILED, "AsyncSess failed", null);
        }
    }
    /**
     * Both callbacks are required: cb gets the mask and cb2 gets each timer read for it.
     */
    public void readTimerPair(ProcCodes.ResultCallbackOne<PairKey<Integer,byte[]>> cb,
                              ProcCodes.ResultCallbackOne<MessageBase.EasyLocalTimerProt> cb2){
        if(cb2==null ||cb==null)return;
        readTimerBytes((resultCode, notice, info) -> sendChunks(cb,cb2,resultCode,notice,info));
    }

    /**
     * Starts as a no-op, so handleCommand and sendKeyStroke call it without null checks.
     */
    private DataListener dataListener=new DataListener() {
        @Override
        public void onCode(int c) {
        }
        @Override
        public void onBytes(byte[] bs) {
        }
    };
    /**
     * Sets the data listener; a null listener installs an empty one.
     * @param l
     */
    public void setDataListener(DataListener l){
        if(l==null){
            dataListener=new DataListener() {
                @Override
                public void onCode(int code) {
                }

                @Override
                public void onBytes(byte[] bytes) {
                }
            };
        }else{
            dataListener =l;
        }
    }

    /**
     * Main code 9 with a single zero byte as body; the reply is decoded by onProtoResult.
     */
    public void queryPayload(ResultListener cb){
        boolean res=sendProtocol(new ProtocolMessages.ProtocolPayload((byte) 9 ,false,true,new byte[]{0})
                , 6
                , (sfi, cfi, bproc, resultCode) -> onProtoResult(cb, sfi, cfi, bproc, resultCode));
        if(!res && cb!=null){
            cb.onResult(3, null);
        }
    }

    /**
     * Listeners for sends made with key 0; handleCommand gives any packet not claimed by a pending
     * entry to the first listener in the queue.
     */
    protected LinkedList<StateListener> waitQueue = new LinkedList<>();

    /**
     * Set on each handled packet; isRecent, isStale and resetLinkState use it.
     */
    protected long lastRecvTime =0;
    /**
     * lastActiveTime and sessionStartTime are set by markTime; isStale compares them with
     * lastRecvTime.
     */
    protected long lastActiveTime=0;
    protected long sessionStartTime=0;
    /**
     * A wait for one reply id: handleCommand replaces request with the reply packet before calling
     * back, while an expiry calls back with the original request.
     */
    public static class PendingEntry{
        private int key;
        private CommPacket request;
        private StateListener callback;
        public PendingEntry(int key, CommPacket orig, StateListener cb){
            this.key=key;
            this.request=orig;
            this.callback=cb;
        }
    }
    /**
     * Slot 5 tracks the node-info sync (syncState, onStampAck), and slots 9 and 10 track the group
     * syncs in on and off mode.
     */
    private SyncStamps[] syncStamps =new SyncStamps[11];
    {
        syncStamps[0]=new SyncStamps();
        syncStamps[0].syncType= 0;
        syncStamps[1]=new SyncStamps();
        syncStamps[1].syncType= 3;
        syncStamps[2]=new SyncStamps();
        syncStamps[2].syncType= 5;
        syncStamps[3]=new SyncStamps();
        syncStamps[3].syncType= 0;
        syncStamps[4]=new SyncStamps();
        syncStamps[4].syncType= 0;
        syncStamps[5]=new SyncStamps();
        syncStamps[5].syncType= 0;
        syncStamps[7]=new SyncStamps();
        syncStamps[7].syncType= 3;
        syncStamps[8]=new SyncStamps();
        syncStamps[8].syncType= 0;
        syncStamps[9]=new SyncStamps();
        syncStamps[9].syncType= 1;
        syncStamps[10]=new SyncStamps();
        syncStamps[10].syncType= 1;
        syncStamps[6]=new SyncStamps();
        syncStamps[6].syncType= 0;
    }
    private long lastStampMillis=0;
    private AtomicBoolean busy=new AtomicBoolean(false);
    private Util.Gap busyTimer=new Util.Gap(3000);
    private Util.Gap rateTimer=new Util.Gap(30*1000);

    /**
     * Hook for subclasses to poll the device; loadDeviceInfo, checkSession and checkOnline call
     * it.
     */
    protected void onIdle(){}
    public interface PacketListener{
        void onPacket(CommPacket pkt, BufProcessor dataStream, int errorCode);
    }
    /**
     * Last receiver of packets that neither a pending entry nor waitQueue claimed, used only while
     * it is still strongly referenced elsewhere.
     */
    private WeakReference<PacketListener> packetListenerRef=new WeakReference<>(null);
    private ReceiveListener receiveListener=(d, pkt)->ignoreEvent(d, pkt);
    private CallbackList<ReceiveListener> receiveListeners=new CallbackList<>();
    private BackPressHandler<Integer> intListener=v->ignoreInteger(v);
    /**
     * Keyed by the expected reply id (see sendProtocolWithOptions); every access synchronizes on
     * the map itself.
     */
    protected final Map<Integer,PendingEntry> pendingRequests=new HashMap<>();
    protected GlobalNetwork network;
    protected NetworkModels.DeviceInfo info =null;
    /**
     * Resulting presets: DEFAULT, 1 try with retry-on-fail; RETRY_3, 3 tries; SINGLE, 1 try;
     * NO_RETRY, the default 2 tries without retry-on-fail; QUICK, 1 try without it;
     * FIRE_AND_FORGET, 1 try with timeout and interval -1, so no reply is waited for. LOCAL and
     * GROUP are the same objects as DEFAULT and QUICK.
     */
    public static class SendOptions implements Cloneable {
        public static final SendOptions DEFAULT, RETRY_3, SINGLE,
                NO_RETRY, QUICK, FIRE_AND_FORGET, LOCAL, GROUP;
        static{
            DEFAULT=new SendOptions();
            RETRY_3=new SendOptions();
            SINGLE =new SendOptions();
            NO_RETRY =new SendOptions();
            QUICK=new SendOptions();
            FIRE_AND_FORGET=new SendOptions();
            FIRE_AND_FORGET.retries=1;
            QUICK.retries=1;
            SINGLE.retries=1;
            FIRE_AND_FORGET.retryOnFail=false;
            QUICK.retryOnFail=false;
            NO_RETRY.retryOnFail=false;
            FIRE_AND_FORGET.timeoutMs=-1;
            FIRE_AND_FORGET.intervalMs=-1;
            DEFAULT.retries=1;
            RETRY_3.retries=3;
            // A device of its own is sent to as by default; a group cannot acknowledge, so it gets one try.
            LOCAL=DEFAULT;
            GROUP=QUICK;
        }
        /**
         * A field-by-field copy; since all fields are primitives, the copy is independent, and
         * because the class is Cloneable the catch branch does not run in practice.
         */
        public SendOptions copy(){
            try {
                return (SendOptions) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return  null;
        }

        @Override
        public Object clone(){ //Object.clone()是protected的，这个使其成为public
            return  copy();
        }
        public int intervalMs=3000;
        public int retries=2; // resend this packet.
        public boolean useSync=false;
        public boolean retryOnFail=true;
        public int timeoutMs=3000;

        public boolean exclusive=false; // Check and set busy mode while send

    }
    private CommDevice link=null;

    /**
     * Sends the protocol on the current session of this device.
     * @param bp
     * @param protCode
     * @param recvCallback
     * @return
     */
    public boolean sendProtocol(ProtocolMessages bp, int protCode
            , ProtocolCallback recvCallback){
        // Without a callback there is nothing to wait for, so NO_RETRY; with one, three tries.
        boolean isSingle=recvCallback==null;
        return sendProtocolWithOptions(bp,protCode,recvCallback, isSingle?SendOptions.NO_RETRY:SendOptions.RETRY_3);
    }

    public boolean sendProtocolWithOptions(ProtocolMessages bp, int protCode
            , ProtocolCallback recvCallback, SendOptions options){
        // A busy device refuses new sends instead of queueing them.
        if(isBusy()) return false;
        // pkt carries the request and retAdd receives the reply; both target the current session
        // address.
        CommPacket pkt=new CommPacket(getSessionAddr());
        CommPacket retAdd=new CommPacket(getSessionAddr());
        BufProcessor bproc=pkt.toPacket();
        if(bproc ==null) return false;

        getRootDevice();
        SegmentFrame sfi=TypeZeroDevice.wrapPacket(bp,protCode);
        boolean plain=sfi.plain;
        // flag0 becomes the key the reply is waited for under: the type code for plain frames, the
        // unsigned sequence id with retry-on-fail, or 1 otherwise.
        int flag0;
        if(plain){
            flag0=sfi.id;
        }else if(options.retryOnFail){
            flag0=BitUtils.toUnsigned(sfi.id);
        }else{
            flag0=1;
        }

        // Plain frames are encrypted here (the first argument is bEncrypt), and the header class
        // follows the session's direct address.
        ProtocolMessages.TimedCommand infoPkt = buildCommand(sfi.plain ,sfi.id);
        if(infoPkt ==null) return false;
        infoPkt.schedule=sfi;
        bproc.writeWith(infoPkt);
        // offset marks the end of header and frame; handleCommand ignores packets whose offset is
        // not positive.
        pkt.offset = bproc.getWritePos();
        // Plain frames are matched by the low nibble of their type code.
        if(plain){
            // For example, type code 0x08 gives key 0x48, which lies in the 0x10..0x4F range that
            // decodeSegment accepts.
            flag0=0x40|(flag0&0xF);
        }

        StateListener cb;
        if(recvCallback==null){
            cb=null;
        }else{
            final int expectedId=flag0;
            cb=new StateListener() {
                @Override
                public void onReceived(CommPacket pkt, int errorCode) {
                    if (errorCode == 0) {
                        BufProcessor bp2=pkt.toEncodedPacket(plain);
                        SegmentFrame sf0 = decodeSegment(bp2);
                        // Plain replies skip flag decoding (see decodeBody).
                        ConditionalFlag cf0 = bp2==null?null:decodeBody(bp2,plain);
                        if(bp2==null||sf0==null||cf0==null){
                            recvCallback.ProtRecved(sf0,cf0, bp2,3);
                            return;
                        }
                        // A plain reply must echo the expected id exactly; an encoded reply must
                        // carry the same sequence id with lengthA one above the request's, and
                        // pass the flag check on its own flags.
                        if((plain)?(expectedId==sf0.id): (sameSeq(sfi,sf0)&&checkFlag(BitUtils.toUnsigned(cf0.type), BitUtils.toUnsigned(sf0.lengthA)))){
                            recvCallback.ProtRecved(sf0, cf0, bp2, 0);
                            return;
                        }
                    }
                    recvCallback.ProtRecved(null,null,null,3);
                }
            };
        }

        // Goes through sendChain without a send-result listener.
        return sendFrom(pkt, flag0, retAdd, cb ,options);
    }

    /**
     * Parents answer for routed devices. A bridge whose link type is not 2 answers through its
     * first audio child that has a handler, and with none it reports NOT_EXIST and returns false.
     */
    public boolean checkOnline(ProcCodes.ResultCallback callback){
        BaseDevice parentDevice=getParent();
        if(parentDevice!=null){
            return parentDevice.checkOnline(callback);
        }
        if (getMode() == NetworkModels.DeviceCatalog.Kind.BRIDGE && info.linkType != 2) {
            List<NetworkModels.DeviceInfo> audios=network.getChildrenOfType(getUniId(), 2);
            if(audios !=null &&!audios.isEmpty()){
                BaseDevice d=null;
                for(NetworkModels.DeviceInfo dii:audios){
                    d=network.getDeviceHandler(dii.devId);
                    if(d!=null) break;
                }
                if(d==null && callback!=null){
                    callback.Ret(ProcCodes.NOT_EXIST,"Bridge device does not exist");
                }
                return d!=null && d.checkOnline(callback);
            }
        }
        // Online now means an active route and no staleness; without a callback this is the whole
        // answer.
        boolean hasRoute = getActiveSession() != null;
        boolean isCurOnline = hasRoute && !isStale();
        if (callback == null) {
            return isCurOnline;
        }
        if (!hasRoute) {
            callback.Ret(ProcCodes.FAILED, "Not connected.");
            return false;
        }
        // Polls at 382 ms, then every 618 ms; it retries up to three times and reports failure on
        // the fourth miss.
        TaskScheduler.timer().schedule(new Runnable() {
            private int count = 0;
            @Override
            public void run() {
                // isRecent means a packet arrived within the last 40 s, so the poll succeeds as
                // soon as handleCommand records one.
                if (isRecent()) {
                    TaskScheduler.timer().cancel(this);
                    callback.Ret(ProcCodes.SUCC, "OK");
                } else {
                    count++;
                    if (count <= 3) {
                        // A bridge on link type 2 is nudged with a forced node-info sync instead
                        // of onIdle.
                        if (getMode() == NetworkModels.DeviceCatalog.Kind.BRIDGE && info.linkType == 2) {
                            syncState(true);
                            return;
                        }
                        onIdle();
                    } else {
                        TaskScheduler.timer().cancel(this);
                        callback.Ret(ProcCodes.FAILED, "FAIL for 3 times");
                    }
                }
            }
        }, 618L, 382L);
        // The returned value is the state at call time; the live check reports only through the
        // callback.
        return isCurOnline;
    }

    /**
     * Polls through onIdle when statusTimer has been idle past idleLimit, a route exists, and
     * either force is set or the gap passes; the return value is the device's on/off run state,
     * not the poll result.
     */
    public final boolean checkSession(boolean force){
        if(statusTimer.elapsedMillis() > idleLimit){
            if (getSession() != null) {
                if(force|| statusTimer.tryPass()){
                    statusTimer.mark();
                    onIdle();
                }
            }
        }
        return isFlagged();
    }
    /**
     * Encodes into a 512-byte scratch buffer and returns only the bytes written, so 37 bytes
     * written give a 37-byte array. Plain frames get a header first, and when no header can be
     * built the result is empty.
     */
    public byte[] encodeFrame(SegmentFrame sfi, boolean plain, boolean refresh){
        if(sfi==null) return null;
        byte[] bytes=new byte[512];
        BufProcessor b=new BufProcessor(bytes,0);
        if(plain) {
            ProtocolMessages.TimedCommand bpb=buildCommandEx(false, 0, refresh);
            if(bpb !=null) {
                bpb.schedule=sfi;
                b.writeWith(bpb);
            }
        }else{
            b.writeWith(sfi);
        }
        return Arrays.copyOf(bytes, b.getWritePos());
    }

    public final NetworkModels.BinaryPayload getLinkStatus(boolean forceQuery){
        return loadDeviceInfo(forceQuery, false);
    }

    public final String getKey(){
        return info.getKey().toString();
    }
    public void sendIrValue(int v){
        sendSceneBody(new MessageBase.IrValue(v), null);
    }
    /**
     * The cast requires this device to be an AbstractActionSender, otherwise it throws
     * ClassCastException; the query is sent as type 2 inside a wrapper with code 0.
     */
    public void sendRuleAction(final NetworkModels.RuleActionRecord e, final ProcCodes.ResultCallback callback){
        if(e==null) return;
        MessageBase sc=new MessageBase();
        sc.type = 2;
        MessageBase.SceneQuery.SceneQueryItem query = e.buildQuery(false, (AbstractActionSender) this);

        sc.body = new ProtocolMessages.ProtoWrapper((byte) 0, query);
        boolean isSucc=sendProtocol(sc, 6, (sfi, cfi, bproc, resultCode)
                -> notifyOutcome(callback, sfi, cfi, bproc, resultCode));
        if(!isSucc&&callback!=null) {
            callback.Ret(ProcCodes.FAILED, "AsyncSess failed...");
        }
    }
    /**
     * A null listener installs a no-op, so handleCommand can call intListener without a check.
     */
    public void setIntListener(BackPressHandler<Integer> l){
        if(l==null) intListener=(v)->{discardInteger(v);};
        else intListener=l;
    }
    /**
     * Refreshes the state of this device; routed devices only reset their sync stamps.
     */
    public void refreshStatus(boolean refresh, ProcCodes.ResultCallback callback){
        // Routed devices only reset their stamps and report success, without sending anything.
        if(info.isRouted()){
            resetSyncStamps();
            if(callback !=null) callback.Ret(ProcCodes.SUCC, "[OK]: succ.");
            return;
        }
        // Header request with frame type -1, flag 1 and a sequence taken from the id hash, sent at
        // protocol code 12 with three tries.
        ProtocolMessages.HeaderInfo hi=new ProtocolMessages.HeaderInfo();
        hi.frameType=-1;
        hi.flags=1;
        hi.seq=getUniId().compactHash();
        // Zeroed so that only a markSent after this request can satisfy the poller below.
        lastStampMillis=0;
        long stampMillis =System.currentTimeMillis();
        AtomicBoolean bRecved=new AtomicBoolean(false);
        // Both the reply path and the poller call this; the once flag under synchronization lets
        // the callback fire only once.
        Runnable doRest=new Runnable() {
            private boolean once =true;
            @Override
            public synchronized void run() {
                if(!once) return;
                once =false;
                if(bRecved.get()){
                    resetSyncStamps();
                }
                if(callback!=null) {
                    callback.Ret(bRecved.get() ? ProcCodes.SUCC : ProcCodes.FAILED, "");
                }
            }
        };
        boolean res=sendProtocolWithOptions(hi, 12
                , (sfi, cfi, bproc, resultCode) -> completeOnAck(bRecved,
                        refresh, doRest, sfi, cfi, bproc, resultCode),SendOptions.RETRY_3);

        if(!refresh){
            TaskScheduler.queue().postDelayed(()->pauseIdle(), 1000L);
            // Without refresh, checks every 1 s from 2 s on: a stamp newer than the request counts
            // as success, and after 7 s it gives up.
            TaskScheduler.timer().schedule(new Runnable() {
                @Override
                public void run() {
                    if(bRecved.get()){
                        TaskScheduler.timer().cancel(this);
                        return;
                    }
                    boolean bOk=bRecved.get() || (lastStampMillis >stampMillis);
                    if(bOk){
                        bRecved.set(true);
                    }else{
                        if((System.currentTimeMillis() - stampMillis) < 1000 * 7) return;
                    }
                    TaskScheduler.timer().cancel(this);
                    doRest.run();
                }
            }, 1000L, 2000L);
        }
        if(callback!=null && !res){
            callback.Ret(ProcCodes.FAILED,"AsyncSess failed.");
        }
    }
    /**
     * Handed on only when the packet has a positive offset; otherwise it is not handled.
     */
    public boolean queryStatus(CommPacket pkt){
        if(pkt!=null && pkt.offset>0){
            return handleCommand(pkt);
        }
        return false;
    }
    @Override
    public boolean sendSafe(CommPacket pkt, StateListener listener){
        return isEnabled() && coreComm().sendSafe(pkt, listener);
    }
    /**
     * The id protocol version, which syncState sends as the phone's role.
     */
    public final int getAddrIndex(){
        return info.idProtVer;
    }
    // Asks the device to leave the network: the join request (code 10) with no network id; cb gets
    // the device's answer.
    public void startDeleteSession(ProcCodes.ResultCallback cb){
        if(!sendProtocol(new ProtocolMessages.AddressPacket(), 10, (sfi, cfi, bproc, resultCode)
                -> notifyOutcome(cb, sfi, cfi, bproc, resultCode)))
            cb.Ret(ProcCodes.FAILED, "AsyncSess failed.");
    }
    public void syncGroupsOff(ProcCodes.ResultCallback callback){
        syncGroups(false, callback);
    }
    /**
     * Only the first audio child is synced, and only if it has a handler.
     */
    public void syncRemote(boolean refresh){
        List<NetworkModels.DeviceInfo> audios=network.getChildrenOfType(getUniId()
                , 2);
        if(audios ==null || audios.isEmpty()) return;
        NetworkModels.DeviceInfo conf=audios.get(0);
        if(conf==null) return;
        BaseDevice d=network.getDeviceHandler(conf.devId);
        if(d==null) return;
        d.syncState(refresh);
    }
    public boolean handleCommand(CommPacket pkt){
        if(pkt!=null && pkt.offset>0) {
            // Records the receive time and restarts rxTimer, so isRecent turns true and the stamp
            // reaches the network.
            long lastStamp= lastRecvTime;
            lastRecvTime =System.currentTimeMillis();
            if(lastStamp==0) rxTimer.start();
            else rxTimer.start();
            // Gets a copy at once, while the list listeners get the packet later on the task
            // queue.
            if(receiveListener!=null){
                receiveListener.onReceive(this, pkt.copy());
            }
            TaskScheduler.queue().post(()->{dispatchCommPacket(pkt);});
            // The header class comes from the packet's own address channel, with the version set
            // to this device's link protocol level; if the header cannot be parsed the packet is
            // dropped with false.
            ProtocolMessages.TimedCommand bpb=createProtocol(false, pkt.address, network);
            if(bpb!=null)
                bpb.setVersion(getLevel());
            BufProcessor buffer=pkt.toPacket();

            try {
                buffer.readWith(bpb);
            }catch (Throwable t){
                return false;
            }
            SegmentFrame sfi=new SegmentFrame();
            sfi.setVersion(getLevel());
            buffer.readWith(sfi);
            // Longer frames may carry a type-5 data push with sub-code 0x93: byte 4 is the data
            // length and the data starts at byte 5. For [5, 0x93, x, x, 3, a, b, c], dataEnd is 8
            // and onBytes gets [a, b, c]; a length running past the body is ignored.
            if(sfi.lengthB >5){
                byte[] bodyData= Arrays.copyOfRange(buffer.getBuffer(),buffer.getReadPos(),buffer.getBuffer().length);
                if(bodyData.length>=5&&sfi.lengthA==6&&bodyData[0]==5&&bodyData[1]==((byte) 0x93)){
                    int dataEnd=(int)(bodyData[4]&0xFF)+5;
                    if(dataEnd<=bodyData.length) {
                        dataListener.onBytes(Arrays.copyOfRange(bodyData, 5, dataEnd));
                    }
                }
            }else{
                byte[] bodyData= Arrays.copyOfRange(buffer.getBuffer(),buffer.getReadPos(),buffer.getBuffer().length);
                // Short frames of type 5 with sub-code 0xA3 pass their third byte, unsigned, to
                // the integer listener.
                if(bodyData.length>=3&&sfi.lengthA==6&&bodyData[0]==5&&bodyData[1]==((byte) 0xA3)){
                    intListener.onData(bodyData[2]&0xFF);
                }
            }

            // The reply's unsigned id is the pending key that sendProtocolWithOptions waits under;
            // a matched entry gets the reply packet with error 0 and the packet counts as handled.
            int mainCode= BitUtils.toUnsigned(sfi.id);
            PendingEntry e;
            synchronized (pendingRequests){
                e = pendingRequests.remove(mainCode);
            }
            if(e!=null){
                e.request=pkt;
                if(e.callback!=null){
                    e.callback.onReceived(e.request, 0);
                }
                return true;
            }
        }
        // Also reached for null or empty packets, which the head of waitQueue still receives.
        StateListener listener=null;
        synchronized (waitQueue){
            if(waitQueue.size()> 0){
                listener=waitQueue.getFirst();
            }
        }
        if(listener !=null) {
            listener.onReceived(pkt, 0);
            return true;
        }
        PacketListener l=packetListenerRef.get();
        if(l!=null && pkt !=null && pkt.offset>0){
            l.onPacket(pkt, pkt.toEncodedPacket(false), 0);
        }
        return false;
    }

    public final UniId getUniId(){
        return info.devId;
    }
    /**
     * Main code 13 in fire-and-forget mode: one try, no reply wait, and the null callback is never
     * called.
     */
    protected void sendTimerFrame(int frameType){
        byte[] bs=ProtocolMessages.TimerFrame.wrapWith(null,frameType,false);
        ProtocolMessages.ProtocolPayload ep=new ProtocolMessages.ProtocolPayload((byte) 13, true,false, bs);
        sendProtocolWithOptions(ep, 6, null,SendOptions.FIRE_AND_FORGET);
    }

    public void syncStateNow(ProcCodes.ResultCallback callback){
        refreshStatus(false, callback);
    }


    public void syncGroups(ProcCodes.ResultCallback callback){
        syncGroups(true, callback);
    }

    /**
     * Groups are skipped, and a bridge whose link type is not 2 syncs its audio child instead.
     * Otherwise, unless forced, the node info is requested only when stamp 5 needs it: the phone's
     * id and role go out at protocol code 0 and onStampAck handles the answer.
     */
    public void syncState(boolean force){
        if(isGroup())return;
        if(getMode() == NetworkModels.DeviceCatalog.Kind.BRIDGE && info.linkType!= 2){
            syncRemote(force);
            return;
        }
        if (!force && !syncStamps[5].needsSync()){
            return;
        }
        ProtocolMessages.AddressRecord sr =new ProtocolMessages.AddressRecord();
        sr.myId = getRootDevice().getUniId();
        sr.thisRole =(byte) getRootDevice().getAddrIndex();
        boolean isOk=sendProtocolWithOptions(sr, 0, (sfi, cfi, bproc, resultCode)
                -> onStampAck(sfi, cfi, bproc, resultCode),SendOptions.RETRY_3);

        if(!isOk)
            syncStamps[5].recordFailure();
    }

    public final int getNetId(){
        return info.shortId;
    }
    public final int getLevel(){
        return info.linkProtVer;
    }
    public final boolean hasParent(){
        return info.isRouted();
    }
    /**
     * Null for unrouted devices, for a missing parent id, or when the network has no handler for
     * that id.
     */
    public final BaseDevice getParent(){
        if(!info.isRouted())return null;
        UniId id=info.getPid();
        if(id==null) return null;
        return network.getDeviceHandler(id);
    }

    @Override
    public boolean equals(Object obj){
        return (obj==this)||((obj instanceof BaseDevice)&&((BaseDevice)obj).info.devId.equals(info.devId));
    }
    @Override
    public int hashCode(){
        return info.devId.hashCode();
    }

    public final synchronized NetworkModels.DeviceInfo getInfo(){
        return info;
    }
    /**
     * A null info is ignored, so the constructor's non-null info is never replaced by null.
     */
    public synchronized void setInfo(NetworkModels.DeviceInfo info){
        if(info!=null && info!=this.info){
            this.info=info;
        }
    }
    public final DeviceInfo getDeviceState(){
        return network.getDeviceState(info);
    }

    /**
     * 获取设备类型。
     * @return
     */
    public int getMode(){
        DeviceInfo state=getDeviceState();
        if (state!=null){
            return state.getType();
        }
        return this.info.getKind();
    }

    public final String getName(){
        return info.name;
    }

    public final boolean hasSession(){
        return getSession()!=null;
    }

    /**
     * Stale needs recorded activity, a session started more than 40 s ago, and a last receive at
     * least 85 s before the last activity. With lastRecvTime 100000, lastActiveTime 185000 is
     * stale, while 184999 is not.
     */
    public final boolean isStale(){
        return lastActiveTime>0
                && (System.currentTimeMillis() - sessionStartTime) > 40000L
                && lastRecvTime+80000L+5000L<=lastActiveTime;
    }

    /**
     * sessionStartTime is set only on the first call, so isStale measures from the first recorded
     * send.
     */
    protected void markTime(){
        lastActiveTime=System.currentTimeMillis();
        if(sessionStartTime<=0){
            sessionStartTime=lastActiveTime;
        }
    }
    public final boolean isRecent(){
        return (System.currentTimeMillis() - lastRecvTime) <= 40000L;
    }
    public boolean ensureConnected(){
        return checkOnline(null);
    }
    public final boolean checkLink(){
        return checkSession(false);
    }
    /**
     * Reads the network's run state for this id; no state or off gives false.
     */
    public final boolean isFlagged(){
        NetworkModels.RunStatus ls= network.getOrCreateState(info.devId);
        return ls!=null&&ls.onOff;
    }

    /**
     * Key 82 is read when the payload has it, otherwise key 34; with no payload the result is -1.
     */
    public final long getTimeStamp() {
        NetworkModels.BinaryPayload tPlayload = network.getDeviceStatus(getUniId());
        if (tPlayload == null || tPlayload.payload == null) return -1L;
        if (tPlayload.payload.contains(82))
            return tPlayload.readLong(82, -1L);

        return tPlayload.readLong(34, -1L);
    }

    @Override
    public String toString() {
        if(info ==null) {
            return "";
        }
        return info.toString();
    }


    public final long getDelay() {
        NetworkModels.BinaryPayload tPlayload = network.getDeviceStatus(getUniId());
        return tPlayload != null ? tPlayload.readLong(40, -1L) : -1L;
    }

    public final NetworkModels.BinaryPayload getStatus(){
        return getLinkStatus(false);
    }

    /**
     * The on mode uses stamp 9 and the off mode stamp 10. In on mode the sync is skipped when the
     * profile's group count already equals the number of stored members, and a profile is
     * registered for the device first if there is none.
     */
    private void syncGroups(boolean onOff, ProcCodes.ResultCallback callback){
        if(callback==null){
            callback=(i,s)->{onStatus(i,s); };
        }
        if(isGroup()){
            callback.Ret(ProcCodes.FAILED,"Group not support.");
            return;
        }
        SyncStamps stamps =onOff? syncStamps[9] : syncStamps[10];
        stamps.reset();
        if(!stamps.needsSync()){
            callback.Ret(ProcCodes.SUCC,"Sync not needed.");
            return;
        }
        if(syncStamps[9]==stamps) {
            NetworkModels.EventRecord rec = network.getProfile(getUniId());
            if (rec == null) {
                rec = network.registerPendingDevice(info);
            }
            List<NetworkModels.GroupItemConf> items= network.getSortedMembers(getUniId());
            if(rec !=null && rec.supportedGroups >=0){
                if(rec.supportedGroups == items.size()){
                    callback.Ret(ProcCodes.SUCC,"Not needed");
                    stamps.recordSuccess();
                    return;
                }
            }
        }
        final ProcCodes.ResultCallback finalCallback=callback;
        // The sync runs as a task on the LAN's shared dispatcher: isReady sends query type 3 (on)
        // or 19 (off) at protocol code 18, and complete records the stamp and reports to the
        // caller.
        boolean res = dispatchTo(getSession(), new NamedDevice("SyncGroups", "waiting...") {
            private void onSyncAck(boolean onOff, SegmentFrame sfi, ConditionalFlag cfi, BufProcessor bproc, int resultCode) {
                if (!BaseDevice.ok(sfi, cfi, resultCode)) {
                    complete(TransDispatcher.EXEC_FAILED, "Protocol failed.");
                    return;
                }
                ExtendedPacket.ShortListAlias newList = new ExtendedPacket.ShortListAlias();
                bproc.readWith(newList);
                // In on mode removeDeviceFromNetwork is tried first, with removeTarget as
                // fallback; in off mode only removeTarget is tried.
                if ((onOff && BaseDevice.this.network.removeDeviceFromNetwork(BaseDevice.this.getUniId(), newList.items))
                        || BaseDevice.this.network.removeTarget(BaseDevice.this.getUniId(), newList.items)) {
                    complete(TransDispatcher.SUCC, "Done.");
                } else {
                    complete(TransDispatcher.EXEC_FAILED, "Update to network failed.");
                }
            }

            @Override
            public boolean isReady() {
                ExtendedPacket sq = new ExtendedPacket();
                sq.type = onOff ? (byte) 3 : (byte) 19;
                sq.body = new ExtendedPacket.EmptyTail();
                boolean res = BaseDevice.this.sendProtocol(sq, 18, (sfi, cfi, bproc, resultCode)
                        -> onSyncAck(onOff, sfi, cfi, bproc, resultCode));
                if (!res) {
                    complete(TransDispatcher.EXEC_FAILED, "AsyncSess failed.");
                }
                // Returns true once the send has been tried; a refused send has already been
                // completed as failed just above.
                return true;
            }

            @Override
            protected void complete(int resultCode, String notice) {
                super.complete(resultCode, notice);
                final boolean success = resultCode == TransDispatcher.SUCC;
                if (success) {
                    stamps.recordSuccess();
                } else {
                    stamps.recordFailure();
                }
                finalCallback.Ret(success?ProcCodes.SUCC:ProcCodes.FAILED, notice);
            }
        });
        if(res) return;
        stamps.recordFailure();
        callback.Ret(ProcCodes.FAILED,"Sync start failed.");
    }

    private static void notifyOutcome(ProcCodes.ResultCallback cb,
                                      SegmentFrame sfi,
                                      ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        boolean bOk=ok(sfi, cfi, resultCode);
        if(cb==null) return;
        cb.Ret(bOk ? ProcCodes.SUCC:ProcCodes.FAILED,bOk?"Succ":"Protocol failed.");
    }
    /**
     * While no link is bound, a bind to the route's direct address is posted, at most once per
     * addrTimer gap.
     */
    public final RouteInfo getSession(){
        RouteInfo session=sessionSwitcher.get();
        if(link ==null&&session!=null && addrTimer.tryPass()){
            TaskScheduler.queue().post(()->{bindSession(session);});
        }
        return session;
    }
    /**
     * A relayed route counts only while the network is online; direct routes count as they are.
     */
    public final RouteInfo getActiveSession(){
        RouteInfo session=getSession();
        if(session!=null){
            if((!session.isRelayed()) || network.isOnline()) return session;
        }
        return null;
    }
    /**
     * The network manager looks up the route from the stored info; the session loader uses this
     * for unrouted devices.
     */
    protected RouteInfo findSession(){
        return CoreData.getInstance().networkManager.queryNetworkInfo(info);
    }
    public boolean sendFrom(CommPacket pkt, int flags, CommPacket retBuf, StateListener cb, SendOptions options){
        return sendChain(pkt, null, flags, retBuf, cb, options);
    }
    @Override
    public boolean sendAsync(CommPacket pkt, StateListener cb){
        if(!ensureReady())return false;
        return coreComm().sendAsync(pkt, cb);
    }
    /**
     * Key 0 queues the listener in waitQueue with no expiry. Any other key registers a pending
     * entry that expires after 3 s with error 1; replies arrive through commCallback and
     * handleCommand.
     */
    public boolean sendWithTimeout(CommPacket pkt, StateListener cb, int tk){
        if(tk==0){
            boolean ret;
            synchronized (waitQueue){
                if(cb!=null){
                    waitQueue.addLast(cb);
                }
                ret=coreComm().sendSafe(pkt,commCallback);
            }
            return ret;
        }
        PendingEntry entry=new PendingEntry(tk,pkt,cb);
        synchronized (pendingRequests){
            pendingRequests.put(tk,entry);
        }
        TaskScheduler.queue().postDelayed(()->{expirePending(tk, entry);}, 3000L);
        return coreComm().sendSafe(pkt, commCallback);
    }

    /**
     * Send pkt0 and wait for its reply in pkt1. With retry-on-fail the wait starts before pkt0 goes
     * out, and a failure to write leaves it to time out; without, pkt1 is reported with 2 once
     * pkt0 is sent.
     * @param pkt0
     * @param cb0
     * @param tk
     * @param pkt1
     * @param cb1
     * @param options
     * @return
     */

    public boolean sendChain(CommPacket pkt0, StateListener cb0, int tk
            , CommPacket pkt1, StateListener cb1, SendOptions options
    ){
        if(pkt0==null || pkt1==null) return false;
        // Only sends that expect a reply and use retry-on-fail count as activity for isStale.
        if(cb1!=null && options!=null){
            if(options.retryOnFail){
                markTime();
            }
        }
        if(options==null) options=SendOptions.DEFAULT;
        // Each timer run uses up one try, so retries is the number of send attempts.
        AtomicInteger retry=new AtomicInteger(options.retries);
        final StateListener cb2;
        // With a negative interval the caller's listener is used directly; otherwise the wrapper
        // ends the retries on any reply result, so the timer stops after it.
        if(options.intervalMs <0){
            cb2=cb1;
        }else {
            cb2=new StateListener() {
                @Override
                public void onReceived(CommPacket pkt, int errorCode) {
                    retry.set(-1);
                    if (cb1 !=null) {
                        cb1.onReceived(pkt, errorCode);
                    }
                }
            };
        }
        // Zero retries means no attempt is made.
        if(retry.intValue()<=0){
            return false;
        }

        if(options.exclusive) {
            if(!tryAcquire())
                return false;
        }

        /**
         * True if the last response is received.
         */
        AtomicBoolean bRecved=new AtomicBoolean(false);
        AtomicBoolean bRetry=new AtomicBoolean(false);
        final SendOptions options0=options;
        Runnable runner=new Runnable() {
            @Override
            public void run() {
                // k counts the tries left after this one; once it drops below 0 this run only does
                // the final reporting.
                int k=retry.decrementAndGet();
                if(k>=0){
                    // Fire-and-forget: the packet is passed to onSent, cb0 is told it went out,
                    // and the reply listener gets 3 at once.
                    if(options0.intervalMs < 0){
                        if(options0.exclusive){
                            release();
                        }
                        onSent(pkt0);
                        if(cb0!=null)cb0.onSent(pkt0,0);
                        if(cb2!=null)cb2.onReceived(pkt1,3);
                        bRecved.set(true);
                        bRetry.set(true);
                        retry.set(-1);
                    }else{
                        // The reply is waited for before pkt0 goes out: a device that answers at
                        // once (a LAN gateway) may answer before the send is reported.
                        if(options0.retryOnFail && bRetry.compareAndSet(false, true)) {
                            sendWithTimeout(pkt1, cb2, tk);
                        }
                        sendAsync(pkt0, new StateListener() {
                            @Override
                            public void onSent(CommPacket pkt, int errorCode) {
                                if(errorCode == 0 && bRecved.compareAndSet(false, true)){
                                    if(cb0 !=null)cb0.onSent(pkt0, errorCode);
                                    // bRetry makes sure pkt1 is waited for, or reported, at most once.
                                    if(bRetry.compareAndSet(false, true)) {
                                        retry.set(-1);
                                        if(cb2!=null)cb2.onReceived(pkt1,2);
                                    }
                                    if(options0.exclusive)
                                        release();
                                }
                            }
                        });
                    }
                }
                // No try succeeded. cb0 gets 3, and the reply listener is told directly only when
                // no wait was registered: 2 with retry-on-fail, else 3.
                if(retry.get()<0 && !bRecved.get()){
                    if(options0.exclusive){
                        release();
                    }
                    if(cb0!=null){
                        cb0.onSent(pkt0,3);
                    }
                    if(!bRetry.get() && cb2!=null){
                        cb2.onReceived(pkt1,options0.retryOnFail
                        ?2:3);
                    }
                }

                // The run stops once the tries are used up or the wrapper has seen a reply.
                if(retry.get()<0){
                    TaskScheduler.timer().cancel(this);
                }
            }
        };
        // The first try goes at once and each further try 1000 ms later; if scheduling fails, the
        // busy flag taken for an exclusive send is given back here.
        boolean result=TaskScheduler.timer().schedule(runner, 1000L,0L);
        if(!result && options.exclusive){
            release();
        }
        return result;
    }

    /**
     * A type-1 scene setup: the alias kind is combined with the record's timer id, and its
     * parameters come from the record. The cast requires this device to be an
     * AbstractActionSender.
     */
    public void sendRuleRecord(final NetworkModels.RuleActionRecord et, final ProcCodes.ResultCallback cb){
        if(et==null) return;
        MessageBase sc=new MessageBase();
        sc.type = 1;
        MessageBase.SceneSetup st=new MessageBase.SceneSetup();
        sc.body=st;
        st.type=1;
        MessageBase.SceneSetup.SceneAlias as=new MessageBase.SceneSetup.SceneAlias();
        st.body=as;
        as.kind= BitUtils.combine(as.kind, et.timerId);
        as.params=et.buildStatus(false, (AbstractActionSender) this);
        boolean isSucc=sendProtocol(sc, 6, (sfi, cfi, bproc, resultCode)
                -> notifyOutcome2(cb, sfi, cfi, bproc, resultCode));
        if(!isSucc&&cb!=null) cb.Ret(ProcCodes.FAILED,"AsyncSess failed...");
    }
    private static void notifyOutcome2(ProcCodes.ResultCallback cb,
                                       SegmentFrame sfi,
                                       ConditionalFlag cfi, BufProcessor bproc, int resultCode){
        boolean bOk=ok(sfi, cfi, resultCode);
        if(cb==null) return;
        cb.Ret(bOk?ProcCodes.SUCC:ProcCodes.FAILED, bOk?"Succ":"Protocol failed.");
    }
    private static void ignoreInteger(Integer v){}

    /**
     * resultCode is 0 only for a reply that matched the request, and 3 otherwise, in which case
     * the frame arguments may be null.
     */
    public interface ProtocolCallback{
        void ProtRecved(SegmentFrame sfi,ConditionalFlag ctrl,  BufProcessor bproc, int resultCode);
    }
    /**
     * The first byte holds the length in its high nibble and 0xF in its low nibble: 3 bytes give
     * 0x3F, and since only four bits are kept, 16 bytes give 0x0F. The frame goes out with main
     * code 15.
     */
    public void sendRawBytes(byte[] bs, ProcCodes.ResultCallback cb){
        int k=bs.length;
        byte[] outbs=new byte[bs.length+1];
        outbs[0]=(byte) (((k<<4)&0xF0) |0xF);
        System.arraycopy(bs, 0,outbs, 1, bs.length);
        sendWithCallback(15, new ProtocolMessages(){
            byte[] payload=outbs;
            @Override
            public ProtocolMessages encode(BufProcessor bufProcessor) {
                bufProcessor.writeBytes(payload);
                return this;
            }
            @Override
            public ProtocolMessages decode(BufProcessor bufProcessor) {
                bufProcessor.readBytes(payload);
                return this;
            }
        },cb);
    }

    /**
     * onCode gets key-stroke reply codes (2 when refused), and onBytes gets the data of 0x93
     * pushes seen by handleCommand.
     */
    public interface DataListener{
        void onCode(int resultCode);
        void onBytes(byte[] bytes);
    }
}
