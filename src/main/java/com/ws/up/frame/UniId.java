/*
 * Represents a 128-bit identifier as two longs, a high half and a low half, and converts it to and
 * from UUID text, 16 big-endian bytes, a save map and the ORM value interface. ShrunkUniId packs
 * 64 of those bits into one long. The packing has two directions: toShrunk takes the low 32 bits
 * of the high half and the high 32 bits of the low half, and toUniId expands a long back to 128
 * bits with fixed filler bits, so the round trip is not the identity. UniIdInfo decodes device
 * fields from the byte layout of an id.
 */
package com.ws.up.frame;

import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.DeepCopy;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;
import com.dalvetec.utils.PortableOrm;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.frame.network.NetworkModels;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * 统一唯一标识, 设备ID也是采用该格式, 128 bit
 *
 */

@SuppressWarnings({"deprecation", "TryWithIdenticalCatches"})
public class UniId extends DeepCopy.CloneableBox<UniId> implements BufProcessor.ByteTransfer, ISaveRestore, PortableOrm.ValueHolder, Comparable {

    /** 本机回环地址 */
    public static final UniId LOOPBACK_ID = new UniId(0x7F000000L, 0x100000000L);

    /** 空ID */
    public static final UniId EMPTY_ID = new UniId(0x0000000L, 0x100000000L);

    /** 无效ID */
    public static final UniId INVALID_ID = new UniId(0x0000000L, 0x200000000L);

    /** 本机回环地址 */
    public static final UniId LOOPBACK_RAND_ID = new UniId(0x7F000000L, 0x100000000L);

    /** 各类型的描述 */
    public static final String[] TYPE_NAMES = { "STAMP", "MAC", "IMEI", "RAND", "DEFAULT", "INVALID" };
    // Both length checks run at class load, so an edited table with the wrong length makes
    // initialization of UniId fail.
    private static final int[] devTypeToIdType; static {
        if (TYPE_NAMES.length != 6)
            throw new IllegalArgumentException("UniId type description's length MUST == MAX_UNIID_TYPE!");

        devTypeToIdType = new int[] { 1, 3, 2, 2 };

        if (devTypeToIdType.length != 4)
            throw new IllegalArgumentException("devType_2_idType must be same length to BaseDevice.MAX_DEV_ROLE!");
    }


    /**
     * 随机数发生器
     */
    private static Random rndGen = new Random();
    // Ordering compares these halves as signed values, high half first.
    private long _hID = 0;  // high bits
    private long _lID = 0;  // low bits

    @Deprecated
    public UniId() { }

    public UniId(long hID, long lID) { _hID = hID; _lID = lID; }
    // Accepts the standard dashed UUID text. UUID.fromString throws IllegalArgumentException on
    // malformed input.
    public UniId(String hexID) { UUID uuid = UUID.fromString(hexID); _hID = uuid.getMostSignificantBits(); _lID = uuid.getLeastSignificantBits(); }
    public UniId(byte[] body) { this(body, 0); }
    public UniId(byte[] body, int pos) {
        // At least 16 bytes must remain from pos. The high half is read first, then the low half,
        // each big-endian.
        if (body == null || body.length < (pos + 16)) {
            throw new IllegalArgumentException("UniId must init with a valid byte[] & pos!");
        }

        loadBytes(body, pos);
    }

    /**
     * 创建 UniId 对象
     */
    public final static UniId create(int type) {
        // Type 0 gives a random value in the low 56 bits of the high half and the current
        // milliseconds as the low half. Type 3 gives two random longs, and type 4 gives a random
        // UUID. Every other type returns the all-zero id.
        UniId id = new UniId(0, 0);

        long preId = 0;
        UUID uuid;
        switch (type) {
        case 0:     // 基于时间戳
            long ts = System.currentTimeMillis();

            // 高位为随机值, 低位为时间截
            preId = rndGen.nextLong() & 0x00FFFFFFFFFFFFFFL;
            // The mask clears the top byte of the random high half.
            id = new UniId(preId, ts);
            break;

        case 3: // 基于随机数
            Random rnd = new Random();
            id = new UniId(rnd.nextLong(), rnd.nextLong());
            break;

        case 4: // 基于 UUID
            uuid = UUID.randomUUID();
            id = new UniId(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
            break;
        }

        return id;
    }

    /**
     * 封装一个 8 byte 长的任意ID并转化为 UniId
     */
    public static final UniId fromBytes(byte[] id8) {
        // Byte 0 is fixed at 0x01, and the input is right-aligned in the remaining bytes. A 6-byte
        // MAC fills bytes 2 to 7, leaving byte 1 zero. Input longer than 8 bytes makes arraycopy
        // throw.
        byte[] bytes8 = new byte[8]; bytes8[0] = 0x01; bytes8[1] = 0;

        System.arraycopy(id8, 0, bytes8, bytes8.length - id8.length, id8.length);

        ShrunkUniId uniId = new ShrunkUniId(bytes8);
        return uniId.toUniId();
    }

    /**
     * 高位在前, 低位在后的方式写入 long 类型值
     */
    public static byte[] writeLongBE(byte[] body, int pos, long value) {
        long val = value;
        // Writes from the last byte backwards, taking the lowest 8 bits each time, so body[pos]
        // ends up holding the highest byte.
        for (int i = 7; i >= 0; i--) {
            body[pos + i] = (byte)(val & 0xFF);
            val >>= 8;
        }

        return body;
    }

    public static boolean isReserved(int val) { return val == 0 || val == 0xFFFF; }

    /**
     * 将分段编码值映射为段内索引
     */
    public static int mapToIndex(int val) {
        // Each band of values is shifted to start near zero. For example, 0x0123 gives 0x0123,
        // 0x8005 gives 5, 0x8801 gives 1, 0x8E02 gives 2, 0x9010 gives 0x10, and 0xFFFE gives 0.
        if (val < 0) return -1;

        if (val < 0x7FFF) return val;
        if (val < 0x87FF) return val - 0x8000;
        if (val < 0x8DFF) return val - 0x8800;
        if (val < 0x8EFF) return val - 0x8E00;
        if (val < 0x8FFF) return val - 0x8F00;
        if (val < 0xFFFE) return (val - 0x9000);
        else return (val - 0xFFFE);
    }

    public static long readLong(byte[] body, int pos) {
        // Masking with 0xFF stops sign extension of negative bytes, so the bytes
        // {0,0,0,0,0,0,0,0x80} read as 128.
        long value = body[pos + 0] & 0xFF;

        for (int i = 1; i < 8; i++) value = (value << 8) | (body[pos + i] & 0xFF);
        return value;
    }

    /**
     * 创建基于随机数的唯一码
     */
    public final static UniId randomUUID() { return create(4); }

    private void loadBytes(byte[] body, int pos) {
        for (int i = 0; i < 8; i++) {
            // Each of the 8 passes shifts one byte into both halves, with bytes 0 to 7 going to
            // the high half and bytes 8 to 15 to the low half. Eight shifts push out any earlier
            // content.
            _hID <<= 8; _hID |= body[pos + i] & 0xFF;
            _lID <<= 8; _lID |= body[pos + i + 8] & 0xFF;
        }
    }

    /**
     * 写入字节流, 原地操作
     */
    @Override
    public int write(byte[] body, int pos) {
        BufProcessor proc = new BufProcessor(body, pos);

        int orgPos = proc.getWritePos();
        // Writes the high half and then the low half, and returns the number of bytes the
        // processor advanced.
        proc.writeLong(_hID).writeLong(_lID);

        return (proc.getWritePos() - orgPos);
    }

    /**
     * 解析字符串ID
     */
    public UniId parse(String text) { UniId id = new UniId(text); _hID = id._hID; _lID = id._lID; return this; }

    /**
     * 实现多态接口
     */
    @Override
    public Object setValue(Object value) { return parse((String) value); }

    /**
     * 保存自身
     */
    @Override
    public void save(Map<String, Object> sSave) {
        ISRUtil.putLong(_hID, "hid", sSave);
        ISRUtil.putLong(_lID, "lid", sSave);
    }

    /**
     * 判断是否有值, 若 hID & lID 均为0, 则认为无值; 否则认为有值
     */
    public boolean hasValue() { return (_hID != 0 || _lID != 0);}

    /**
     * 解析二进制数据, 原地操作填充
     */
    @Override
    public int read(byte[] body, int pos) {
        BufProcessor proc = new BufProcessor(body, pos);

        int orgPos = proc.getReadPos();
        // The current half is passed along with each read, and the return value counts the bytes
        // consumed.
        _hID = proc.readLong(_hID); _lID = proc.readLong(_lID);

        return (proc.getReadPos() - orgPos);
    }

    /**
     * 实现恢复接口
     */
    @Override
    public Object restore(Map<String, Object> sSave) {
        _hID = ISRUtil.optLong(_hID, "hid", sSave);
        _lID = ISRUtil.optLong(_lID, "lid", sSave);

        return this;
    }

    /**
     * 转化为 byte[] 格式, 高位在前, 低位在后
     */
    public byte[] toBytes() {
        byte[] body = new byte[16];

        writeLongBE(body, 0, _hID);
        writeLongBE(body, 8, _lID);

        return body;
    }

    @Override
    public int compareTo(Object that) {
        // Signed comparison is used, so ids whose high half has the top bit set sort before ids
        // with a zero top bit.
        if (that instanceof UniId) return (_hID != ((UniId) that)._hID) ? Long.compare(_hID, ((UniId) that)._hID) : Long.compare(_lID, ((UniId) that)._lID);
        else throw new ClassCastException("UniId will only be compared with UniId!");
    }

    // Folds the low 48 bits of the shrunk form into an int by XOR-ing its upper and lower 32 bits.
    public int compactHash() { long l = this.toShrunk().getLow48(); return (int)(l ^ (l >>> 32)); }

    /**
     * 转化为 UUID对象
     */
    public UUID toUUID() { return new UUID(_hID, _lID); }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof UniId)) return false;

        UniId thatId = (UniId) that;
        return (thatId._hID == _hID) && (thatId._lID == _lID);
    }

    // For example, high 0x...0000ABCD and low 0x12345678... give the shrunk value
    // 0x0000ABCD12345678.
    public ShrunkUniId toShrunk() { return new ShrunkUniId(((_hID << 32) & 0xFFFFFFFF00000000L) | ((_lID >> 32) & 0xFFFFFFFFL)); }

    public String toText() { return toString(); }

    // Equal ids always hash the same, since only the two halves are used.
    @Override
    public int hashCode() { return (int)(((_hID | _lID) >> 32) + (_hID | _lID)); }

    /**
     * 实现多态接口
     */
    @Override
    public Object getValue() { return toText(); }

    /**
     * 重载 toString()
     */
    @Override
    public String toString() { return "" + new UUID(_hID, _lID).toString(); }

    public static final class ShrunkUniId implements BufProcessor.ByteTransfer, ISaveRestore, Comparable {
        private long _id;

        @Deprecated
        public ShrunkUniId() { }

        public ShrunkUniId(long uniId) { _id = uniId; }

        /**
         * Reads the first 8 bytes big-endian, and the array needs at least 8 bytes.
         */
        public ShrunkUniId(byte[] body) { _id = readLong(body, 0); }

        /**
         * 写入字节流, 原地操作
         */
        @Override
        public int write(byte[] body, int pos) {
            BufProcessor proc = new BufProcessor(body, pos);

            int orgPos = proc.getWritePos();
            proc.writeLong(_id);

            return (proc.getWritePos() - orgPos);
        }

        /**
         * 保存自身
         */
        @Override
        public void save(Map<String, Object> sSave) {
            ISRUtil.putLong(_id, "hid", sSave);
        }

        /**
         * 判断是否有值, 若 ID 为0, 则认为无值; 否则认为有值
         */
        public boolean hasValue() { return (_id != 0); }

        /**
         * 解析二进制数据, 原地操作填充
         */
        @Override
        public int read(byte[] body, int pos) {
            BufProcessor proc = new BufProcessor(body, pos);

            int orgPos = proc.getReadPos();
            _id = proc.readLong(_id);

            return (proc.getReadPos() - orgPos);
        }

        /**
         * 实现恢复接口
         */
        @Override
        public Object restore(Map<String, Object> sSave) {
            _id = ISRUtil.optLong(_id, "hid", sSave);

            return this;
        }

        /**
         * 转化为 byte[] 格式, 高位在前, 低位在后
         */
        public byte[] toBytes() {
            byte[] body = new byte[8];
            writeLongBE(body, 0, _id);

            return body;
        }

        public long getValue() { return _id; }

        @Override
        public Object clone() { return this.copy(); }

        @Override
        public int compareTo(Object that) {
            if (that instanceof ShrunkUniId) return Long.compare(_id, ((ShrunkUniId) that)._id);
            else throw new ClassCastException("ShrunkUniId will only be compared with ShrunkUniId!");
        }

        /**
         * Masks off the top 16 bits.
         */
        public long getLow48() { return _id & 0xFFFFFFFFFFFFL; }

        /** The shrunk id as one long. */
        public long toLong() { return _id; }

        public boolean isSpecial() {
            // Only values whose top byte is 0x01 can qualify, which is the prefix that fromBytes
            // writes.
            if (((_id >> 56) & 0xFFL) == 0x01) {
                double r = getLow48();

                // The multiplier is about 1.0001e-6, so the test is true once the low 48 bits
                // exceed about 1,000,000.
                r = r * 1.25e-07 * 8.0008;
                if (r > 1.0001) return true;
            }

            return false;
        }

        @Override
        public boolean equals(Object that) { return (that != null && that instanceof ShrunkUniId) && ((ShrunkUniId) that)._id == _id; }

        public ShrunkUniId copy() { return new ShrunkUniId(_id); }

        public UniId toUniId() {
            // Zero maps to the all-zero id. Otherwise the upper 32 bits of the value go under a
            // fixed high prefix, and the lower 32 bits go above a fixed low suffix.
            return ((_id == 0) ? new UniId(0, 0) : new UniId((0x8008880800000000L | (_id >> 32) & 0xFFFFFFFFL), ((_id << 32) | 0x88088888L)));
        }

        @Override
        public int hashCode() { return (int)((_id >> 32) + _id); }

        @Override
        public String toString() { return HexUtil.toHex(toBytes()); }
    }

    public static class UniIdInfo {
        private static final String TAG = "UniId$a";

        public UniId uniId;

        public boolean isValid;
        public boolean isRelease;                 // from tFlag
        public int formatVersion;
        public int protocolVersion;
        public int firmwareVersion;
        public int typeId;
        public int supports;
        /** 状态位 */
        public int tFlag;
        public String typeName;

        public byte[] macBytes;         // 基于 IEEE 802 48 bit 地址

        public UniIdInfo() {
            formatVersion = 1;
            protocolVersion = 0;
            firmwareVersion = 0;
            typeId = -1;
            supports = 0x000000;
            tFlag = 0x000000;
            typeName = "";
            macBytes = new byte[6];
            isRelease = true;
        }

        public static boolean isValidId(UniId uniId) {
            return (uniId != null);
        }

        /**
         * Returns null for a null id. Otherwise every field is filled from the 16-byte big-endian
         * form.
         */
        public static UniIdInfo parse(UniId uId) {
            UniIdInfo uInfo = null;

            if (isValidId(uId)) {
                uInfo = new UniIdInfo();

                byte[] bytes = uId.toBytes();

                // Byte 0 is the protocol version and byte 1 the firmware version, both unsigned.
                uInfo.protocolVersion = BitUtils.toUnsigned(bytes[0]);
                uInfo.firmwareVersion = BitUtils.toUnsigned(bytes[1]);
                // Bytes 2 and 3 form the type id, big-endian, for example 0x01 and 0x02 give 258.
                uInfo.typeId = ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
                System.arraycopy(bytes, 4, uInfo.macBytes, 0, uInfo.macBytes.length);
                // The id of the result is rebuilt from the 6 MAC bytes through fromBytes, so it
                // differs from uId.
                uInfo.uniId = UniId.fromBytes(uInfo.macBytes);

                // Byte 10, right after the MAC, holds the supports flags.
                int pos = 4 + uInfo.macBytes.length;
                uInfo.supports = BitUtils.toUnsigned(bytes[pos]);
                // pos + 1 + 4 is byte 15, the last byte, which holds tFlag.
                uInfo.tFlag = BitUtils.toUnsigned(bytes[pos + 1 + 4]);
                // Bit 0x02 of tFlag marks a release id.
                uInfo.isRelease = ((uInfo.tFlag & 0x02) == 0x02);
                // A release id is always valid. Otherwise bits 0x01 and 0x04 must both be set, for
                // example tFlag 0x05 is valid and 0x04 is not.
                uInfo.isValid = uInfo.isRelease ? true : ((uInfo.tFlag & 0x05) == 0x05);
                uInfo.typeName = NetworkModels.DeviceCatalog.getTypeName(uInfo.typeId);
            }

            return uInfo;
        }

        @Override
        public String toString() {
            String hex = "{ type:" + typeId + ", protVer:" + protocolVersion + ", " +
                    "fwVer: " + firmwareVersion + ", mac" + HexUtil.toHex(macBytes) + ", " +
                    "tFlag: " + tFlag + ", supports: " + supports + ", " +
                    "isRelease: " + isRelease + ", isValid: " + isValid + ", " +
                    "typeName:" + typeName + " }";

            return hex;
        }
    }
}
