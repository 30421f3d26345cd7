/*
 * Models one communication endpoint as an address-type index, a channel-type index, a short
 * channel id, host and LAN ids, and one address value object (IP, MAC, UUID or short id). Values
 * come in through the constructors, parseJson/setValue, or restore from an ISRUtil map, and go out
 * through toJson/getValue, save, toString and deepCopy. Every AddrImp value converts to and from
 * bytes, and those bytes, hex-encoded, form the "addr" JSON field. parseJson and restore first
 * build a blank value object of the class chosen by addrType and only then fill it, so addrType
 * must already hold its new value when the address is read.
 */
package com.ws.up.base.comm;

import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;
import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.Util;
import com.dalvetec.utils.DeepCopy.CloneableBox;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.frame.UniId;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信地址类，可以是几种格式之一：<br>
 * Ip 地址 <br>
 * MAC 地址 <br>
 * UUID <br>
 * ShortID <br>
 * <p>
 * 定义通信地址的示例：
 * <pre>
 *     IpAddr ipAddr = new IpAddr(5600, new byte[]{1,2,3,4});
 *     CommAddr commAddr = new CommAddr(ipAddr, CommAddr.LINK_TYPE_TCP);
 * </pre>
 *
 * JSON 字段说明：
 * <p>
 * <table>
 * <tr><td>addrType</td> <td>地址类型下标, 见: {@link #ADDR_TYPE_NAMES}</td></tr>
 * <tr><td>channelType</td> <td>通道类型下标, 见: {@link #LINK_TYPE_NAMES}</td></tr>
 * <tr><td>addr</td> <td>地址值对象字节的十六进制串, 见: {@link #getAddr()}</td></tr>
 * </table>
 */
public final class CommAddr extends CloneableBox implements ISaveRestore, PortableOrm.ValueHolder {

    // IPv4 IP 地址类型
    public static final int ADDR_TYPE_IPv4 = 0;
    //IPv6 IP 地址类型
    public static final int ADDR_TYPE_IPv6 = 1;
    //MAC 地址类型
    public static final int ADDR_TYPE_MAC = 2;
    //UUID 地址类型
    public static final int ADDR_TYPE_UUID = 3;
    //ShortID 地址类型
    public static final int ADDR_TYPE_SHORTID = 4;
    //最大地址类型
    static final int ADDR_TYPE_MAX = 5;
    //地址类型串
    public static final String[] ADDR_TYPE_NAMES = {"IPv4", "IPv6", "MAC", "UUID", "ShortId", "unknown"};
    // BLE 连接类型
    public static final int LINK_TYPE_BLE = 0;
    //Mesh 连接类型
    public static final int LINK_TYPE_MESH = 1;
    //UDP 连接类型
    public static final int LINK_TYPE_UDP = 2;
    //TCP 连接类型
    public static final int LINK_TYPE_TCP = 3;
    //未知连接类型
    public static final int LINK_TYPE_UNKNOWN = 4;
    /**
     * LINK_TYPE_MAX equals LINK_TYPE_UNKNOWN, so index 4 of LINK_TYPE_NAMES is "unknown"; in the
     * same way ADDR_TYPE_MAX (5) indexes the "unknown" entry of ADDR_TYPE_NAMES.
     */
    static final int LINK_TYPE_MAX = 4;
    //连接类型串
    public static final String[] LINK_TYPE_NAMES = {"BLE", "MESH", "UDP", "TCP", "unknown"};
    static {
        // Runs at class load and throws unless each names array has MAX + 1 entries, so every type
        // constant up to its MAX can be used directly as an array index in toString.
        if ((ADDR_TYPE_MAX + 1) != ADDR_TYPE_NAMES.length
                || (LINK_TYPE_MAX + 1) != LINK_TYPE_NAMES.length
                )
            throw new IllegalArgumentException("Please ensure MAX_ADDR_TYPE == addrDesc.length"
                    + ", MAX_LINK_TYPE == linkDesc.length");
    }
    private static final String TAG = "CommAddr";
    //地址类型：{@link #ADDR_TYPE_NAMES}
    int addrType = CommAddr.ADDR_TYPE_MAX;
    //连接类型：{@link #LINK_TYPE_NAMES}
    int channelType = CommAddr.LINK_TYPE_UNKNOWN;
    /**
     * Kept beside the address value: setIds and setShortIdAndHostId also copy it into a
     * ShortIdAddr value, but the (shortId, linkType) constructor fills only the ShortIdAddr, so
     * this field stays 0 after it.
     */
    int shortId;    // 信道短 ID
    /**
     * Both ids start as zero UniIds instead of null, but setIds can store null; equals and
     * deepCopy check for that.
     */
    UniId hostId = new UniId(0, 0);     // 主机 ID
    UniId lanId = new UniId(0, 0);     // 局域网 ID
    // 值对象
    AddrImp addr;

    /************************************************* ctors: ************************************************/

    /**
     * @deprecated 不建议直接调用
     */
    @Deprecated
    public CommAddr() {

    }

    // 以端口号和 IP 字节构造 IP 地址
    public CommAddr(int port, byte[] ip, int linkType) {
        // The type comes from the raw array length, so ip must be non-null; a 5-byte array gives
        // ADDR_TYPE_IPv6 while IpAddr swaps in its 16-byte zero address.
        this.addrType = ipTypeOf(ip);
        this.addr = new IpAddr(port, ip);
        this.channelType = linkType;
    }

    // 以地址值对象构造，地址类型由值对象类型决定
    public CommAddr(AddrImp addr, int linkType) {
        // Rejected up front because the instanceof chain below would otherwise leave addrType at
        // ADDR_TYPE_MAX with a null value.
        if (addr == null) {
            throw new IllegalArgumentException("CommAddr must init with a non-null AddrImp.");
        }

        this.addr = addr;
        // AddrImp has a private constructor, so only classes nested in CommAddr can extend it; the
        // four branches cover every such class, and an IpAddr is IPv6 whenever its byte count is
        // not 4.
        if (addr instanceof MacAddr) {
            this.addrType = ADDR_TYPE_MAC;
        } else if (addr instanceof UuidAddr) {
            this.addrType = ADDR_TYPE_UUID;
        } else if (addr instanceof ShortIdAddr) {
            this.addrType = ADDR_TYPE_SHORTID;
        } else if (addr instanceof IpAddr) {
            IpAddr ipAddr = (IpAddr) addr;
            this.addrType = ipAddr.getIpType() == IpAddr.IPType_IPv4 ? ADDR_TYPE_IPv4 : ADDR_TYPE_IPv6;
        }

        this.channelType = linkType;
    }

    // 以 IP 地址值对象构造
    public CommAddr(IpAddr ip, int linkType) {
        // Unlike the AddrImp constructor, this one does not check ip for null; the type is read
        // from the value's own byte length.
        this.addrType = ip.getIpType() == IpAddr.IPType_IPv4 ? ADDR_TYPE_IPv4 : ADDR_TYPE_IPv6;
        this.addr = ip;
        this.channelType = linkType;
    }

    /**
     * 构造 ShortId 地址
     *
     * @param shortId   ShortId 地址值
     * @param linkType  连接类型
     *
     */
    public CommAddr(int shortId, int linkType)
    {
        // The null string is not used on the short-id path; the id is stored only in the new
        // ShortIdAddr.
        this(ADDR_TYPE_SHORTID, null, linkType, shortId);
    }

        /**
         * 按地址类型构造；未知地址类型时不设置地址值对象
         *
         * @param addrType      CommAddr.ADDR_TYPE_NAMES 数组下标
         * @param ipv4          地址串：IP 地址、MAC 地址或 UUID
         * @param linkType      CommAddr.LINK_TYPE_NAMES 数组下标
         * @param shortId       ShortId 值；IP 地址时为端口号
         *
         */
    public CommAddr(int addrType, String ipv4, int linkType, int shortId)
    {
        // The shortId argument is the short id for ADDR_TYPE_SHORTID and the port for IP types;
        // for other types it is ignored.
        AddrImp addrImp = null;
        this.channelType = linkType;

        switch (addrType) {
            case ADDR_TYPE_SHORTID:
                this.addrType = ADDR_TYPE_SHORTID;
                addrImp = new ShortIdAddr(shortId);
                break;
            case ADDR_TYPE_IPv6:
            case ADDR_TYPE_IPv4:
                // addrType is taken from the argument rather than from the resolved bytes, so
                // passing ADDR_TYPE_IPv4 with an IPv6 literal yields an IPv4 type holding 16
                // bytes.
                this.addrType = addrType;
                addrImp = new IpAddr(ipv4, shortId);
                break;
            case ADDR_TYPE_MAC:
                this.addrType = ADDR_TYPE_MAC;
                addrImp = new MacAddr(ipv4);
                break;
            case ADDR_TYPE_UUID:
                this.addrType = ADDR_TYPE_UUID;
                addrImp = new UuidAddr(ipv4);
                break;
            // An unknown type leaves addrType at ADDR_TYPE_MAX and addr null; channelType is still
            // set above.
            default:
                break;
        }
        if (addrImp != null) {
            this.addr = addrImp;
        }
    }

    public int getShortId()
    {
        return this.shortId;
    }
    /**
     * 从 JSON 数据构造
     *
     * @param jsonData JSON 串
     *
     * @return this
     *
     */
    public CommAddr parseJson(String jsonData) {
        // 地址类型 Tag
        final String K_addrType = "addrType";
        // 地址类型描述串 Tag
        final String K_addrDesc = "addr";
        // 连接通道类型 Tag
        final String K_linkType = "channelType";

        JSONObject jo = null;
        try {
            // Parsing the object first means malformed JSON throws before any field changes,
            // leaving this instance as it was.
            jo = new JSONObject(jsonData);
            // Every optInt/optString falls back to the current value, so keys absent from the JSON
            // keep existing fields.
            this.addrType = jo.optInt(K_addrType, this.addrType);
            this.channelType = jo.optInt(K_linkType, this.channelType);
            // Both spellings are read because toJson writes "shortID", "lanID" and "hostID" while
            // save uses "shortId"; if both appear, the camel-case key read second wins.
            this.shortId = jo.optInt("shortID", this.shortId);
            this.shortId = jo.optInt("shortId", this.shortId);
            // When the key is missing, the id is re-parsed from its own text, so it keeps its
            // value; lanId and hostId must be non-null here.
            this.lanId.parse(jo.optString("lanID", this.lanId.toText()));
            this.lanId.parse(jo.optString("lanId", this.lanId.toText()));
            this.hostId.parse(jo.optString("hostID", this.hostId.toText()));
            this.hostId.parse(jo.optString("hostId", this.hostId.toText()));
            // addr 置空后重设
            this.addr = null;

            switch (this.addrType) {
                case ADDR_TYPE_IPv4:
                case ADDR_TYPE_IPv6:
                    // A zero-filled template sized for the type; it gives fromBytes a target of
                    // the right class and supplies the default bytes when "addr" is absent.
                    this.addr = new IpAddr(0, new byte[(this.addrType == ADDR_TYPE_IPv4 ) ? 4 : 16]);
                    break;

                case ADDR_TYPE_MAC:
                    // Eight zero bytes, of which MacAddr uses only the first six, giving
                    // "00:00:00:00:00:00".
                    this.addr = new MacAddr(new byte[8]);
                    break;

                case ADDR_TYPE_UUID:
                    this.addr = new UuidAddr(new byte[16]);
                    break;

                case ADDR_TYPE_SHORTID:
                    this.addr = new ShortIdAddr(0);
                    break;

                // An unknown addrType leaves addr null, so the "addr" key is then ignored.
                default:
                    break;
            }

            if (this.addr != null) {
                this.addr.fromBytes(HexUtil.fromHex(jo.optString(K_addrDesc, HexUtil.toHex(this.addr.toBytes())).toCharArray()));
            }
        } catch (JSONException ex) {
            // Only JSONException is caught; fields already assigned before the failure keep their
            // new values.
            ex.printStackTrace();
        }

        return this;
    }

    public UniId resolveHostId(UniId localHostId) {
        // A hostId equal to the shared loopback id is replaced by the caller's local id; any other
        // hostId is returned as stored.
        return UniId.LOOPBACK_RAND_ID.equals(this.hostId) ? localHostId : this.hostId;
    }

    @Override
    public Object setValue(Object jsonData) {
        // The registered value must be a JSON String, or the cast throws ClassCastException.
        return parseJson((String) jsonData);
    }

    /**
     * set shortId & hostId to this CommAddr
     *
     * @param shortId   通道短 ID 号
     * @param hostId    本机 ID
     *
     */
    public void setShortIdAndHostId(int shortId, UniId hostId)
    {
        // A null hostId keeps the current one, and a ShortIdAddr value gets the same id (int
        // widened to long) so both stay equal.
        this.shortId = shortId;
        if (null != hostId)
            this.hostId = hostId;

        ShortIdAddr shortIdAddr = getShortIdAddr();
        if (null != shortIdAddr)
            shortIdAddr.shortId = shortId;
    }

    /**
     * ids setter
     *
     * @param shortId   信道 ID
     * @param hostId    主机 ID
     * @param lanId     局域网 ID
     *
     */
    public void setIds(int shortId, UniId hostId, UniId lanId) {
        // Unlike setShortIdAndHostId, a null hostId or lanId is stored as null here.
        this.shortId = shortId;
        this.lanId = lanId;
        if (null != addr && addr instanceof ShortIdAddr)
            ((ShortIdAddr) addr).shortId = shortId;
        this.hostId = hostId;
    }

    public void setHostAndLanIds(UniId hostId, UniId lanId) {
        // Passes -1 as the short id, so a ShortIdAddr value also becomes -1.
        setIds(-1, hostId, lanId);
    }

    @Override
    public void save(Map<String, Object> r) {
        // hostId is not saved, so restore leaves hostId as it was before the call.
        ISRUtil.put(addrType, "addrType", r);
        ISRUtil.put(channelType, "channelType", r);
        ISRUtil.put(shortId, "shortId", r);
        ISRUtil.put(addr, "addr", r);
        ISRUtil.put(lanId, "lanId", r);
    }

    public UniId getLanId()
    {
        return this.lanId;
    }

    @Override
    public Object restore(Map<String, Object> r) {
        // Each restore gets the current field as its default; addrType is read first because it
        // decides which value class is built below.
        this.addrType = ISRUtil.restore(this.addrType, "addrType", r);
        this.channelType = ISRUtil.restore(this.channelType, "channelType", r);
        this.shortId = ISRUtil.restore(this.shortId, "shortId", r);
        // A fresh zero value of the class matching the restored addrType is handed to
        // ISRUtil.restore; for an unknown type the previous addr is passed instead.
        switch (this.addrType) {
            case ADDR_TYPE_IPv4:
            case ADDR_TYPE_IPv6:
                this.addr = new IpAddr(0, new byte[(this.addrType == ADDR_TYPE_IPv4)? 4 : 16]);
                break;

            case ADDR_TYPE_MAC:
                this.addr = new MacAddr(new byte[8]);
                break;

            case ADDR_TYPE_UUID:
                this.addr = new UuidAddr(new byte[16]);
                break;

            case ADDR_TYPE_SHORTID:
                this.addr = new ShortIdAddr(0);
                break;

            default:
                break;
        }
        this.addr = ISRUtil.restore(this.addr, "addr", r);
        this.lanId = ISRUtil.restore(this.lanId, "lanId", r);
        return this;
    }

    /**
     * 获取通道类型
     *
     * @return 通道类型常量，{@link #LINK_TYPE_BLE} 等
     *
     */
    public int getChannelType() {
        return this.channelType;
    }

    @Override
    public Object clone()
    {
        // Returns deepCopy so a clone shares no mutable address or id objects with this one.
        return deepCopy();
    }

    /**
     * 获取 IP 地址类型常量
     *
     * @param ip Ip Address
     *
     * @return 4 字节为 IPv4，否则为 IPv6
     */
    private static int ipTypeOf(byte[] ip) {
        // ip must be non-null; 4 bytes means IPv4, any other length IPv6.
        return ip.length == 4 ? ADDR_TYPE_IPv4 : ADDR_TYPE_IPv6;
    }

    /******************************************* const getters: ***********************************************/

    /**
     * 获取通道类型
     *
     * @return 通道类型常量
     *
     */
    public int getChannelIndex()
    {
        // Returns the same field as getChannelType.
        return this.channelType;
    }

    /**
     * 获取地址类型
     *
     * @return 地址类型常量
     *
     */
    public int getAddrType() {
        return addrType;
    }

    /**
     * 获取地址值对象的引用 <br>
     * 地址值对象位于 ISaveRestore 框架下 <br>
     *
     * @return AddrImp   地址值对象类型，可能是:
     *         {@link IpAddr} /
     *         {@link MacAddr} /
     *         {@link UuidAddr} /
     *         {@link ShortIdAddr}
     */
    public AddrImp getAddr() {
        return this.addr;
    }

    /**
     * 获取地址封装类型
     *
     * @return IpAddr/null
     */
    public IpAddr getIpAddr() {
        // Returns null when the value is a MAC, UUID or short-id address, or when addr is null.
        return this.addr instanceof  IpAddr ? (IpAddr)addr :null;
    }

    /**
     * 获取地址封装类型
     *
     * @return ShortIdAddr/null
     */
    public ShortIdAddr getShortIdAddr() {
        // Lets setShortIdAndHostId update the value in place; null for non-short-id values.
        return this.addr instanceof  ShortIdAddr ? (ShortIdAddr)addr :null;
    }

    /******************************************* object features: *********************************************/
    @Override
    public boolean equals(Object obj) {
        // hostId 与 lanId 只在双方都非空时参与比较
        if (obj == this) {
            // Two instances with a null addr are equal only when they are the same object, since
            // this.addr must be non-null below.
            return true;
        } else if (obj instanceof CommAddr
                && (hostId == null || ((CommAddr) obj).hostId == null || hostId.equals(((CommAddr) obj).hostId))
                && (lanId == null || ((CommAddr) obj).lanId == null || lanId.equals(((CommAddr) obj).lanId))
                && addrType == ((CommAddr) obj).addrType
                && channelType == ((CommAddr) obj).channelType
                && this.addr != null && this.addr.equals(((CommAddr) obj).addr)
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * addr must be non-null because its hashCode is called; hostId and lanId are left out, which
     * keeps equal objects at equal hashes since equals still requires addrType, channelType and
     * addr to match.
     */
    @Override
    public int hashCode() {
        return addrType + channelType + this.addr.hashCode();
    }

    public CommAddr deepCopy() {
        // Starts from the CloneableBox shallow copy, then replaces the value object and both ids
        // with their own clones.
        CommAddr ret = (CommAddr) super.clone();
        if (ret != null) {
            if (null != addr) ret.addr = addr.clone();
            if (null != hostId) ret.hostId = (UniId) hostId.clone();
            if (null != lanId) ret.lanId = (UniId) lanId.clone();
        }
        return ret;
    }

    /**
     * 获取 JSON 格式数据
     *
     * @return JSON 格式数据，出错时为 "{}"
     *
     */
    public String toJson() {
        final String K_addrType = "addrType";
        final String K_addrDesc = "addr";
        // Uppercase "ID" keys are written; parseJson accepts these and the camel-case forms.
        final String K_lanId = "lanID";
        final String K_hostId = "hostID";
        final String K_channelType = "channelType";
        final String K_shortId = "shortID";
        try {
            // org.json drops a key whose value is null, so a null hostId or addr produces no
            // "hostID" or "addr" entry; lanId must be non-null here.
            return new JSONObject().put(K_addrType, addrType).put(K_channelType, channelType).put(K_shortId, shortId)
                    .put(K_hostId, hostId == null ? null : hostId.toText()).put(K_lanId, lanId.toText())
                    .put(K_addrDesc, this.addr == null ? null : HexUtil.toHex(this.addr.toBytes())).toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return "{}";
        }
    }

    /**
     * 获取注册值，即 toJson 的结果
     *
     * @return JSON 串
     *
     */
    @Override
    public Object getValue() {
        return toJson();
    }

    @Override
    public String toString() {
        // addrType and channelType must be within 0..MAX or the name lookup throws; shortId 26
        // prints as "[  1A]" in a field four characters wide.
        return String.format ("{%s+%s: [%4X]%s, lanId:" + lanId + ", hostId:" + hostId + "}",
                ADDR_TYPE_NAMES[addrType], LINK_TYPE_NAMES[channelType],
                shortId, String.valueOf(addr));
    }

    /******************************************* AddrImp instances: *******************************************/

    /**
     * 地址值对象抽象
     */
    public static abstract class AddrImp extends CloneableBox<AddrImp> implements ISaveRestore {

        /**
         * Private, so only classes nested in CommAddr can subclass AddrImp.
         */
        private AddrImp() {
        }

        /**
         * 从字节数组读取地址值
         *
         * @param b 地址字节
         */
        public abstract void fromBytes(byte[] b);

        /**
         * 地址值转为字节数组
         *
         * @return 地址字节
         */
        public abstract byte[] toBytes();

        @Override
        public abstract boolean equals(Object o);

        @Override
        public abstract int hashCode();

        @Override
        public abstract String toString();
    }

    /**
     * IP 地址类型
     *
     */
    public static final class IpAddr extends AddrImp {

        /**
         * Empty Ip Addr Bytes: new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
         */
        final static byte[] ZERO_IP = new byte[16]; // 全 0 的 IP 地址
        // IPV4 类型
        public static final int IPType_IPv4 = 0;
        // IPV6 类型
        public static final int IPType_IPv6 = 1;
        // port 端口
        int port = 0;
        // IPv4-4字节, IPv6-16字节
        byte[] ipBytes = ZERO_IP;

        /**
         * 以地址串构造；端口号越界时保持全 0 地址
         *
         * @param ipv4          IP地址串
         * @param port          端口号，需 <= 65535
         *
         */
        public IpAddr(String ipv4, int port)
        {
            // An out-of-range port leaves port 0 and the 16-byte zero address; an unresolvable
            // host keeps the port but also the zero address. InetAddress.getByName may perform a
            // name lookup for a hostname.
            super();
            if (port >= 0 && port <= 65535) {
                try {
                    this.port = port;
                    this.ipBytes = InetAddress.getByName(ipv4).getAddress();
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * 以地址字节构造；长度不是 4 或 16 时使用全 0 地址
         *
         * @param port          端口号，取低两字节
         * @param ip            IP地址字节数组
         *
         */
        public IpAddr(int port, byte[] ip) {
            super();
            // Keeps the low 16 bits: 70000 becomes 4464 and -1 becomes 65535. The array is stored
            // as given, not copied.
            this.port = (port & 0xFFFF);
            this.ipBytes = (ip.length == 4 || ip.length == 16) ? ip : ZERO_IP;
        }

        @Deprecated
        public IpAddr() {
            super();
        }

        /**
         * Classful rank by first octet: 10 gives 0, 127 and 172 give 1, 192 gives 2, 224 gives 3,
         * 240 and above give 4; IPv6 is always 0.
         */
        public int getWrapClass() {
            if (this.getIpType() == IpAddr.IPType_IPv4) {
                if ((this.ipBytes[0] & 0xFF) < 127) return 0;               //A类
                else if ((this.ipBytes[0] & 0xFF) < 192) return 1;          //B类
                else if ((this.ipBytes[0] & 0xFF) < 224) return 2;          //C类
                else if ((this.ipBytes[0] & 0xFF) < 240) return 3;          //D类
                else return 4;                                              //E类
            } else {
                // TODO: IPv6-分类方式不一致
                return 0;
            }
        }

        public IpAddr getBroadcast() {
            // Keeps this address's port.
            return this.toBroadcast(this.port);
        }

        public IpAddr toBroadcast(int port) {
            byte[] subnet = null;   // 子网掩码
            switch(this.getWrapClass()){
                case 0: subnet = new byte[]{0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}; break;
                case 1: subnet = new byte[]{0, 0, (byte) 0xFF, (byte) 0xFF}; break;
                case 2: subnet = new byte[]{0, 0, 0, (byte) 0xFF}; break;
                default: break;
            }
            if (null != subnet && subnet.length == this.ipBytes.length) {
                byte[] broadBytes = new byte[this.ipBytes.length];
                for (int i = 0; i < this.ipBytes.length; i++)
                    broadBytes[i] = (byte) ((this.ipBytes[i] | subnet[i]));
                return new IpAddr(port, broadBytes);
            }
            return null;
        }

        public IpAddr toNetwork() {
            byte[] subnet = null;   // 子网掩码
            switch(this.getWrapClass()){
                case 0: subnet = new byte[]{(byte) 0xFF, 0, 0, 0}; break;
                case 1: subnet = new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0}; break;
                case 2: subnet = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0}; break;
                default: break;
            }
            if (null != subnet && subnet.length == this.ipBytes.length) {
                byte[] networkBytes = new byte[this.ipBytes.length];
                for (int i = 0; i < this.ipBytes.length; i++)
                    networkBytes[i] = (byte) ((this.ipBytes[i] & subnet[i]));
                return new IpAddr(port, networkBytes);
            }
            return null;
        }

        /**
         * 有效性检测
         *
         * @return 端口在范围内且地址已设置
         *
         */
        public boolean isValid() {
            // Compares by reference with the shared ZERO_IP array, so an address built from its
            // own all-zero array still counts as valid; use isZero to test content.
            return port >= 0 && port <= 65535
                    && this.ipBytes != ZERO_IP;
        }

        public boolean isLoopback() {
            // getByAddress accepts only 4 or 16 bytes; any other length raises
            // UnknownHostException, reported as not loopback.
            try { return InetAddress.getByAddress(this.ipBytes).isLoopbackAddress(); }
            catch (UnknownHostException e) { return false; }
        }

        public boolean isZero() {
            for (byte b : this.ipBytes) {
                if (b != 0)
                    return false;
            }
            return true;
        }

        /**
         * Same length and port with fresh zero bytes; because the array is new, isValid reports
         * true for the result.
         */
        public IpAddr withZeroIp() {
            byte[] ip = new byte[this.ipBytes.length];
            return new IpAddr(this.getPort(), ip);
        }

        @Override
        public void save(Map<String, Object> r) {
            ISRUtil.put(this.port, "port", r);
            ISRUtil.put(HexUtil.toHex(this.ipBytes), "ip", r);
        }

        @Override
        public void fromBytes(byte[] b) {
            // Layout: one type byte (4 means IPv4, any other value 16 IP bytes), a two-byte port
            // read as unsigned, then the IP bytes; the current port is passed as readShort's
            // fallback.
            BufProcessor p = new BufProcessor(b, 0);
            // IP 类型标记：4 为 IPv4，其余按 IPv6；对应的 IP 地址字节长度（4 | 16）
            byte ipType = p.readByte((byte) 0);
            this.ipBytes = new byte[(ipType == 4) ? 4 : 16];
            // 端口
            this.port = BitUtils.toUnsignedInt(p.readShort((short) port));
            p.readBytes(ipBytes);

        }

        @Override
        public byte[] toBytes() {
            // Writes 3 header bytes plus 4 or 16 IP bytes, marking IPv6 with 6, which fromBytes
            // reads back as 16 bytes.
            boolean isIPv4 = this.getIpType() == IPType_IPv4;
            byte[] b = new byte[3 + (isIPv4 ? 4 : 16)];
            BufProcessor p = new BufProcessor(b, 0);
            p.writeByte((byte) (isIPv4 ? 4 : 6));
            p.writeShort((short) this.port);
            p.writeBytes(this.ipBytes);
            return b;
        }

        /**
         * 获取 IP 类型
         *
         * @return IP 类型：IPType_IPv4 | IPType_IPv6
         *
         */
        public int getIpType() {
            return ipBytes.length == 4 ? IPType_IPv4 : IPType_IPv6;
        }

        @Override
        public Object restore(Map<String, Object> r) {
            this.port = ISRUtil.restore(this.port, "port", r);
            // The ip is restored as a hex string, defaulting to the current bytes' hex.
            this.ipBytes = HexUtil.fromHex(ISRUtil.restore(HexUtil.toHex(this.ipBytes), "ip", r).toCharArray());
            return this;
        }

        @Override
        public AddrImp clone() {
            return copy();
        }

        @Override
        public boolean equals(Object obj) {
            // Port and address bytes must both match.
            return obj == this || (
                    obj != null && obj instanceof IpAddr && (this.port == ((IpAddr) obj).port)
                    && Util.bytesEqual(ipBytes, ((IpAddr) obj).ipBytes));
        }

        @Override
        public int hashCode() {
            int hashCode = 0;
            for (int i = 0; i < ipBytes.length; hashCode += ((ipBytes[i+0] << 24) + (ipBytes[i+0] << 16) + (ipBytes[i+0] << 8) + (ipBytes[i+0])), i += 4);
            return hashCode + port;
        }

        public byte[] getIpBytes() {
            // Returns a copy so callers cannot change the stored bytes.
            return ipBytes.clone();
        }
        /**
         * IP Port
         *
         * @return 端口号
         *
         */
        public int getPort() {
            return port;
        }

        public AddrImp copy() {
            // The clone gets its own copy of ipBytes, so changing either array leaves the other
            // object unaffected.
            AddrImp cp = (AddrImp) super.clone();
            if (null != cp && null != ipBytes) {
                ((IpAddr) cp).ipBytes = ipBytes.clone();
            }
            return cp;
        }

        @Override
        public String toString() {
            // IPv6 bytes print as unsigned hex, since %X on a byte adds 256 to negative values.
            return ipBytes.length == 4 ? String.format(Locale.getDefault(), "%d.%d.%d.%d:%d",
                    (ipBytes[0] & 0xFF), (ipBytes[1] & 0xFF), (ipBytes[2] & 0xFF), (ipBytes[3] & 0xFF), port)
                    : String.format(Locale.getDefault(), "[%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X:%02X%02X]:%d",
                    ipBytes[0], ipBytes[1], ipBytes[2], ipBytes[3], ipBytes[4], ipBytes[5], ipBytes[6], ipBytes[7], ipBytes[8],
                    ipBytes[9], ipBytes[10], ipBytes[11], ipBytes[12], ipBytes[13], ipBytes[14], ipBytes[15], port);
        }
    }

    /**
     * Mac addr type
     *
     */
    public static final class MacAddr extends AddrImp implements ISaveRestore {

        /**
         * Stored as text; equals, hashCode and toBytes parse it on each call.
         */
        String mac = "00:00:00:00:00:00";

        @Deprecated
        public MacAddr() {
            super();
        }

        /**
         * The Mac hex.
         *
         * @param mac "55:44:33:22:11:00"
         */
        public MacAddr(String mac) {
            super();
            this.mac = mac;
        }

        /**
         * Instantiates a new Mac addr from its first six bytes.
         *
         * @param  macBytes the mac bytes
         */
        public MacAddr(byte[] macBytes) {
            super();
            // Uses only the first six bytes; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", macBytes[0], macBytes[1],
                    macBytes[2], macBytes[3], macBytes[4], macBytes[5]);
        }

        @Override
        public void save(Map<String, Object> r) {
            // Saved under "addr", the key restore reads back.
            ISRUtil.put(mac, "addr", r);
        }

        @Override
        public void fromBytes(byte[] b) {
            mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1],
                    b[2], b[3], b[4], b[5]);
        }

        @Override
        public byte[] toBytes() {
            byte[] bytes = new byte[6];
            // Reads two hex digits at offsets 0, 3, 6, 9, 12 and 15, so the text must have single
            // separators; "FF" parses to 255 and is stored as byte -1.
            for (int i = 0; i < bytes.length; i++) bytes[i] =
                    (byte) Integer.parseInt(mac.substring(i * 3, (i + 1) * 3 - 1), 16);
            return bytes;
        }

        /**
         * To long.
         *
         * @return the MAC as a 48-bit value
         */
        public long toLong() {
            byte[] t = toBytes();
            // Big-endian 48-bit value: "00:00:00:00:01:02" gives 258.
            long v = (t[0] & 0xFF);
            for (int i = 1; i < t.length; v = (v << 8) | (t[i++] & 0xFF));
            return v;
        }

        @Override
        public Object restore(Map<String, Object> r) {
            mac = ISRUtil.restore(this.mac, "addr", r);
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares numeric values, so "aa:bb:cc:dd:ee:ff" equals "AA:BB:CC:DD:EE:FF".
            return obj == this || (obj != null && obj instanceof MacAddr
                    && toLong() == ((MacAddr) obj).toLong());
        }

        @Override
        public int hashCode() {
            // Keeps only the low 32 bits, the last four MAC bytes.
            return (int) toLong();
        }

        @Override
        public String toString() {
            return mac;
        }
    }

    /**
     * Uuid addr type
     *
     */
    public static class UuidAddr extends AddrImp {
        UniId uuid = new UniId(0, 0);

        /**
         * The UUID.
         *
         * @param uuid "00000000-0000-0000-0000-000000000000"
         */
        public UuidAddr(String uuid) {
            super();
            // A null or malformed string leaves the zero UniId, since the catch returns before it
            // is replaced.
            if (uuid != null) {
                UUID iuuid = null;
                try {
                    iuuid = UUID.fromString(uuid);
                } catch (Throwable th) {
                    return;
                }
                long high = iuuid.getMostSignificantBits(), low = iuuid.getLeastSignificantBits();
                this.uuid = new UniId(high, low);
            }
        }

        @Deprecated
        public UuidAddr() {
            super();
        }

        /**
         * Instantiates a new Uuid addr.
         *
         * @param uuid 16 bytes of the uuid
         */
        public UuidAddr(byte[] uuid) {
            super();
            // Any array that is not exactly 16 bytes leaves the zero UniId.
            if (uuid != null && uuid.length == 16) {
                this.uuid = new UniId(uuid);
            }
        }

        @Override
        public void save(Map<String, Object> r) {
            ISRUtil.put(uuid, "uuid", r);
        }

        @Override
        public void fromBytes(byte[] b) {
            // Unlike the byte constructor, no length check is made before building the UniId.
            uuid = new UniId(b);
        }

        @Override
        public byte[] toBytes() {
            return uuid.toBytes();
        }

        public AddrImp copy() {
            // Clones the UniId as well, so the copy does not share it.
            UuidAddr ret = (UuidAddr) super.clone();
            if (null != ret && null != uuid) {
                ret.uuid = (UniId) uuid.clone();
            }
            return ret;
        }

        @Override
        public Object restore(Map<String, Object> r) {
            // Restored under "uuid", the key save writes.
            this.uuid = ISRUtil.restore(uuid, "uuid", r);
            return this;
        }

        @Override
        public AddrImp clone() {
            return copy();
        }

        @Override
        public boolean equals(Object obj) {
            // Delegates to UniId.equals.
            return obj == this || (obj != null && obj instanceof UuidAddr
                    && uuid.equals(((UuidAddr) obj).uuid));
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }

        @Override
        public String toString() {
            return uuid.toString();
        }
    }

    /**
     * ShortId addr type
     *
     */
    public static final class ShortIdAddr extends AddrImp implements ISaveRestore {
        /**
         * Stored as long; CommAddr's own shortId is an int.
         */
        long shortId;

        /**
         * The short ID.
         *
         * @param shortId short id value
         */
        public ShortIdAddr(long shortId) {
            super();
            this.shortId = shortId;
        }

        @Deprecated
        public ShortIdAddr() {
            super();
        }

        @Override
        public void save(Map<String, Object> r) {
            ISRUtil.put(shortId, "shortId", r);
        }

        @Override
        public void fromBytes(byte[] b) {
            // Reads 8 bytes via BufProcessor, passing the current value as readLong's fallback.
            shortId = new BufProcessor(b, 0).readLong(shortId);
        }

        @Override
        public byte[] toBytes() {
            // Fixed 8-byte form; parseJson's ShortIdAddr template round-trips through this size.
            byte[] b = new byte[8];
            new BufProcessor(b, 0).writeLong(shortId);
            return b;
        }

        /**
         * Gets short ID.
         *
         * @return the short id value
         */
        public long getShortId()
        {
            return this.shortId;
        }

        @Override
        public Object restore(Map<String, Object> r) {
            this.shortId = ISRUtil.restore(this.shortId, "shortId", r);
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this || (obj != null && obj instanceof ShortIdAddr
                    && (this.shortId == ((ShortIdAddr) obj).shortId));
        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits into the low with a sign-extending shift: 26 gives 26, -1
            // gives 0.
            return (int) (this.shortId ^ (this.shortId >> 32));
        }

        @Override
        public String toString() {
            // Printed in decimal, while CommAddr.toString shows its own shortId in hex.
            return "" + this.shortId;
        }
    }
}
