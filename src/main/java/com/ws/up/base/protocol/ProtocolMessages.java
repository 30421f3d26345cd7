/*
 * Defines the binary wire formats of a device protocol as nested ProtocolMessages subclasses. In
 * each one, encode appends fields to a BufProcessor and decode reads them back in the same order.
 * The public read and write entry points wrap an array and an offset in a fresh BufProcessor, run
 * decode or encode, and return how far the cursor moved. Composite messages nest through writeWith
 * and readWith, so decode fills only the child objects that are already assigned or that it
 * creates from a type byte. Several encoders write placeholder length or checksum bytes, then seek
 * back with setWritePos to patch them once the following bytes are known. The TLV helpers at the
 * end define the tag and length encodings that the field maps and id lists rely on.
 */
package com.ws.up.base.protocol;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.Util;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ByteTransfer lets any message be nested inside another through writeWith and
 * readWith. Subclasses supply only encode and decode, and the final read and write adapt them to
 * the array-and-offset form.
 */
public abstract class ProtocolMessages implements BufProcessor.ByteTransfer {

    private static final String TAG = "f";

    protected byte[] data = null;
    protected int offset = -1;

    private int version = 3;

    public int setVersion(int version) { this.version = version; return version; }

    @Override
    public final int write(byte[] data, int offset) {
        // A new processor starts writing at offset. The return value is the byte count encode
        // produced: an encode that writes a short and a byte from offset 10 leaves the position at
        // 13, so 3 is returned.
        BufProcessor processor = new BufProcessor(data, offset);
        int st = processor.getWritePos();

        encode(processor);

        return processor.getWritePos() - st;
    }
    /**
     * Must write fields in exactly the order decode reads them, because nothing in the stream
     * marks field boundaries. Returns this so callers can chain.
     */
    public abstract ProtocolMessages encode(BufProcessor processor);

    @Override
    public final int read(byte[] data, int offset) {
        // Mirrors write: a processor reads from offset, decode consumes what its format needs, and
        // the result is the number of bytes consumed, not the size of the array.
        BufProcessor processor = new BufProcessor(data, offset);
        int st = processor.getReadPos();

        decode(processor);

        return processor.getReadPos() - st;
    }
    public abstract ProtocolMessages decode(BufProcessor processor);

    /**
     * Segment: [id, short][lengthA, 1 byte][lengthB, 1 byte][body], or [id, short][body] when id is in [0, 0xFF].
     */
    public static class SegmentFrame extends ProtocolMessages {
        public short id;
        public short lengthA;
        public short lengthB;
        public BufProcessor.ByteTransfer body;

        /**
         * When true, encode leaves out both length bytes. Decode overwrites this flag from the id
         * it reads, so a value set by the caller only affects encoding.
         */
        public boolean plain = false;

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // mark remembers where the id starts, so the lengthB slot can be found again after the
            // body has been written.
            int mark = processor.getWritePos();

            if (!plain) {
                // The lengthB byte written here is only a placeholder, because its value depends
                // on how many bytes the body produces.
                processor.writeShort(id).writeByte((byte)lengthA).writeByte((byte)lengthB).writeWith(body);
                int end = processor.getWritePos();

                // lengthB counts only the body; the 4 subtracted are the 2-byte id plus the two
                // length bytes. A 10-byte body written from mark 0 ends at 14, giving 14 - 0 - 4 =
                // 10. Only the low byte of this count reaches the buffer.
                lengthB = (short)(end - mark - 4);
                mark = mark + 3 /* skip id and lengthA */;
                // Seek to the lengthB slot, overwrite it, then restore the position to the end so
                // that later writers append after the body instead of overwriting it.
                processor.setWritePos(mark); processor.writeByte((byte)lengthB); processor.setWritePos(end);
            } else {
                processor.writeShort(id).writeWith(body);
            }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            id = processor.readShort(id);
            // Ids whose unsigned value fits in one byte mark a plain frame without length bytes;
            // any larger id means the two length bytes follow. For example, 0x0012 is plain while
            // 0x0112 is not.
            plain = BitUtils.unsignedShort(id) >= 0 && BitUtils.unsignedShort(id) <= 0xFF;

            if (!plain) {
                // Both lengths are widened as unsigned bytes, so 0xFF is stored as 255 rather than
                // -1. Decode does not use them to bound the body; the body reads whatever its own
                // format needs.
                lengthA = BitUtils.unsignedByte(processor.readByte((byte) lengthA));
                lengthB = BitUtils.unsignedByte(processor.readByte((byte) lengthB));
            }
            // body must be assigned before decoding, because this class never creates one.
            processor.readWith(body);

            return this;
        }
    }

    /**
     * Type byte followed by a body.
     */
    public static class ProtoWrapper extends ProtocolMessages {
        public byte type = 0;
        public ProtocolMessages body;

        public ProtoWrapper() {}
        public ProtoWrapper(byte type, ProtocolMessages body) { this.type = type; this.body = body; }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // The type byte goes first so the receiver can pick the body class before reading the
            // rest.
            processor.writeByte(type).writeWith(body);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            type = processor.readByte(type);
            // Decode reads only the type byte itself. The body object has to be supplied
            // beforehand, so choosing a body by type is left to the caller.
            processor.readWith(body);
            return this;
        }
    }

    /**
     * Common control byte Payload.
     */
    public static final class BytePayload extends ProtocolPayload {
        public byte cmd = 2;
        public byte[] bytes;

        /**
         * The type code always uses control code 15, whatever cmd holds. With isResp and isCpu
         * both true, makeFlags gives 0x0F | 0x20 = 0x2F. cmd is written separately as the first
         * body byte.
         */
        public BytePayload(byte cmd, boolean isCpu, boolean isResp, byte[] bytes)
        { this.cmd = cmd; typeCode = CtrlCodes.makeFlags(15, isResp, isCpu); this.bytes = bytes; }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeByte(cmd);
            // A bodyObj assigned after construction takes precedence over bytes. If neither is
            // set, writeBytes receives null.
            if (bodyObj != null) { processor.writeWith(bodyObj); }
            else { processor.writeBytes(bytes); }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            cmd = processor.readByte(cmd);
            if (bodyObj != null) { processor.readWith(bodyObj); }
            else { bytes = new byte[5]; processor.readBytes(bytes);  }

            return this;
        }
    }

    /**
     * Base class of control Payload
     */
    public static class ProtocolPayload extends ProtocolMessages {
        /**
         * Holds the control code in its low nibble and the response and origin bits above it, as
         * built by CtrlCodes.makeFlags.
         */
        public short typeCode = 2;
        public BufProcessor.ByteTransfer bodyObj;
        public byte[] bodyBytes;

        public ProtocolPayload() {}
        /**
         * Only the low 4 bits of ctrlCode survive. For example, code 0x13 with no response gives
         * 0x03 | 0x10 = 0x13, and the same code as a CPU response gives 0x23.
         */
        public ProtocolPayload(byte ctrlCode, boolean isCpu, boolean isResp, BufProcessor.ByteTransfer body)
        { this.typeCode = CtrlCodes.makeFlags(ctrlCode, isResp, isCpu); this.bodyObj = body; }
        public ProtocolPayload(byte ctrlCode, boolean isCpu, boolean isResp, byte[] bodyBytes)
        { this.typeCode = CtrlCodes.makeFlags(ctrlCode, isResp, isCpu); this.bodyBytes = bodyBytes; }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // With neither body set nothing is written, so an empty payload encodes to zero bytes
            // after whatever header the caller adds.
            if (bodyObj != null) { processor.writeWith(bodyObj); }
            else if(bodyBytes != null) { processor.writeBytes(bodyBytes); }

            return this;
        }

        /**
         * True only when the bits above the low nibble equal 0x20 or 0x30, which makeFlags
         * produces exactly when resp was true. So 0x25 gives true and 0x15 gives false.
         */
        public boolean isSecure() { return CtrlCodes.setVersion(typeCode); }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            if (bodyObj != null) { processor.readWith(bodyObj); }
            else  {
                // A missing byte array defaults to 7 bytes, while an array supplied beforehand
                // fixes how many bytes are read.
                if (bodyBytes == null) { bodyBytes = new byte[7]; }
                processor.readBytes(bodyBytes);
            }

            return this;
        }
    }

    /**
     * Body layout: a tag byte, a 32-bit time in seconds, and a zone offset counted in units of
     * interval.
     */
    public static class TimerSync extends ProtocolMessages {
        public int interval = 3600000;
        public byte tag = 0x0;
        /**
         * Captured when the object is created, not when it is encoded, so a reused instance sends
         * the time of its construction.
         */
        public int timestamp = (int)(System.currentTimeMillis()/1000L);
        public byte offset = 0x0;

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Integer division truncates toward zero before the byte cast. For a zone offset of
            // 19800000, the default interval gives 5 and an interval of 450000 gives 44.
            offset = (byte)(SysConfig.getZoneOffset(timestamp) / interval);
            // When SysConfig.featureR is set a zero offset is sent, but the computed value still
            // stays in the offset field.
            processor.writeByte(tag).writeInt32(timestamp).writeByte(SysConfig.featureR ? (byte) 0 : offset);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            tag = processor.readByte(tag);
            timestamp = processor.readInt32(timestamp);
            // Decode keeps the received offset as is and does not convert it back using interval.
            offset = processor.readByte(offset);
            return this;
        }
    }

    public static class TimerFrame extends ProtocolMessages {
        public byte mode = 0x0;
        public TimerSync timer = new TimerSync();

        public int code;

        public TimerFrame() { this(1); }
        /**
         * Code 1 selects mode 0 and interval 3600000; any other code selects mode 0x10 and
         * interval 450000. The low nibble of mode is 0 in both cases, so encode always writes the
         * TimerSync after the mode byte.
         */
        public TimerFrame(int code) {
            this.code = code;
            this.mode = (byte)(this.code != 1 ? 0x10 : 0x0); this.timer.interval = (this.code == 1) ? 3600000 : 450000;
        }

        public static byte[] wrap(byte[] payload) {
            return wrapWith(payload, 1, true);
        }
        /**
         * Copies payload to the front of a new array, optionally adds the two bytes 0 and 0x1D,
         * then adds a timer frame. The 2 + 5 reserved bytes match the 7 bytes a TimerFrame writes:
         * one mode byte plus the tag, the int and the offset. A 3-byte payload with stripCmd
         * yields 12 bytes: payload at 0-2, the two bytes at 3-4 and the frame at 5-11.
         */
        public static byte[] wrapWith(byte[] payload, int code, boolean stripCmd) {
            // A null payload is treated as empty, so the result is just the optional two bytes and
            // the timer frame.
            if (payload == null) { payload = new byte[0]; }
            int len = 2 + 5 + (stripCmd ? 2 : 0);

            byte[] all = new byte[len + payload.length];
            System.arraycopy(payload, 0, all, 0, payload.length);
            int offset = payload.length;
            if (stripCmd) {
                byte[] cmds = new byte[]{0, (byte) 0x1D};
                System.arraycopy(cmds, 0, all, offset, cmds.length);
                offset = offset + cmds.length;
            }
            // The processor writes into the preallocated array; the exact array size depends on
            // the TimerFrame filling precisely the 7 reserved bytes.
            new BufProcessor(all, offset).writeWith(new TimerFrame(code));

            return all;
        }

        public static byte[] wrapAlt(byte[] communication) {
            return wrapWith(communication, 2, true);
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // A mode with a nonzero low nibble carries no TimerSync, and decode applies the same
            // test after reading mode.
            processor.writeByte(mode); if ((mode & 0xF) == 0) { processor.writeWith(timer); }
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            mode = processor.readByte(mode);
            if ((mode & 0xF) == 0) { processor.readWith(timer); }
            return this;
        }
    }

    /**
     * Optional control header (type in the low 3 bits, flag when the value is >= 0x58), then a body chosen by type and flag.
     */
    public static final class ConditionalBody extends ProtocolMessages {

        public BufProcessor.ByteTransfer body;
        /**
         * When false, encode writes only the body and decode goes straight to body selection using
         * the current type field, which defaults to 0.
         */
        public boolean hasHeader = true;

        public boolean flag = false;
        public byte type = 0;

        public ConditionalBody(boolean hasCtrl) { this.hasHeader = hasCtrl; }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // The 16-bit header holds type in bits 0 to 2 and adds 0x80 when flag is set, so type
            // 1 with flag encodes as 0x0081.
            if (hasHeader) { processor.writeShort((short)((type & 0x07) + (flag ? 0x80 : 0x00))); }
            processor.writeWith(body);

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            if (hasHeader) {
                // On decode, flag comes from comparing the whole short with 0x58 rather than
                // testing one bit. For example, 0x0081 gives type 1 with flag true, and 0x0003
                // gives type 3 with flag false.
                short ctrl = processor.readShort((short)0); type = (byte)(ctrl & 7); flag = ctrl >= 0x58;
            }

            // 结合type 和 flag 选择不同的 ByteTransfer 类
            switch (type) {
                // Types 0 and 2 always carry a value map, whatever the flag.
                case 0: case 2: {
                    body = new ProtocolFields.ValueMap(); break;
                }
                case 1: {
                    // Type 1 switches on flag: a value map when it is set, a plain tag list
                    // otherwise.
                    body = flag ? new ProtocolFields.ValueMap() : new IntList(); break;
                }
                case 3: case 4: {
                    // For types 3 and 4 without flag, and for types 5 to 7, body keeps its current
                    // value. If it is null, nothing more is read; a body assigned before decode is
                    // still read.
                    if (flag) { body = new IntList(); } break;
                }
                default:
                    break;
            }
            if (body != null) { processor.readWith(body); }

            return this;
        }

        /**
         * List of tags, terminated by a zero or unknown tag.
         */
        public static class IntList extends ProtocolMessages {
            /**
             * Holds tag numbers in stream order. Decode appends to this list without clearing it
             * first.
             */
            List<Integer> ids = new ArrayList<>();

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Each id uses the TLV tag encoding, one byte below 0xBF and two bytes otherwise,
                // and a single zero byte ends the list.
                for(Integer id: ids) { processor.writeBytes(TlvBase.encodeTag(id.intValue())); }
                processor.writeByte((byte)0);

                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                while(true) {
                    int id = TlvBase.readTag(processor);
                    // Stops at a zero tag or at one that TlvUtil does not know, after that tag's
                    // bytes have already been consumed. The bytes 0x05 0x20 0x00 yield [5, 32].
                    if(!TlvUtil.isKnownTag(id) || id == 0) return this;
                    ids.add(Integer.valueOf(id));
                }
            }

            @Override
            public String toString() {
                return "" + ids;
            }
        }
    }

    /**
     * Fixed 7-byte layout: a 16-bit frame type, a flags byte and a 32-bit sequence number. The -1
     * defaults go out as all-ones bytes.
     */
    public static final class HeaderInfo extends ProtocolMessages {
        public short frameType = -1;
        public byte flags = 0;
        public int seq = -1;

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeShort(frameType).writeByte(flags).writeInt32(seq);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            frameType = processor.readShort(frameType);
            flags = processor.readByte(flags);
            seq = processor.readInt32(seq);
            return this;
        }
    }

    public static final class DeviceInfo extends ProtocolMessages {
        public short fwVer;
        public short devType;
        public short shortId;

        public ProtocolFields.ValueMap tlvs = new ProtocolFields.ValueMap();

        /**
         * Looks up TLV entry 260 and casts it to KeyPairField without checking. It returns null
         * only when that entry is missing.
         */
        public WifiCredentials getWifiInfo() {
            ProtocolFields.KeyPairField pair = (ProtocolFields.KeyPairField)tlvs.entries.get(260);
            return pair != null ? pair.keyPair : null;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Three fixed shorts come before the TLV map, so the map can read until its own end
            // without a length prefix here.
            processor.writeShort(fwVer).writeShort(devType).writeShort(shortId);
            processor.writeWith(tlvs);

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            fwVer = processor.readShort(fwVer);
            devType = processor.readShort(devType);
            shortId = processor.readShort(shortId);
            processor.readWith(tlvs);

            return this;
        }

        public ProtocolFields.UniIdArrayField getSensorInfo()
        {
            // Returns whatever the map holds under 261, cast to UniIdArrayField without a type
            // check.
            return (ProtocolFields.UniIdArrayField)tlvs.entries.get(261);
        }

        @Override
        public String toString() {
            // Integer.toHexString sign-extends a short, so shortId 0x8001 prints as
            // -32767/ffff8001.
            return "{ shortId: " + (int) shortId + "/" + Integer.toHexString(shortId)
                    + ", devType: " + (int) devType + "/" + Integer.toHexString(devType)
                    + ", fwVer: " + Integer.toHexString(fwVer)
                    + " tlvs: " + tlvs + " }";
        }
    }

    public static final class Timestamp extends ProtocolMessages {
        public int timestamp = (int)(System.currentTimeMillis() / 1000L);

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeInt32(timestamp);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            timestamp = processor.readInt32(timestamp);
            return this;
        }
    }

    /**
     * 包含UniId，默认值都为0
     */
    public static final class IdPacket extends ProtocolMessages {
        /**
         * Starts as an all-zero id. Encode writes the shrunk form, and decode builds a full UniId
         * from the shrunk form it reads.
         */
        public UniId id = new UniId(0L, 0L);

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeWith(id.toShrunk());
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            UniId.ShrunkUniId shrunk = new UniId.ShrunkUniId(0L);
            processor.readWith(shrunk);
            id = shrunk.toUniId();

            return this;
        }
    }

    /**
     * Packet for load-address info.
     */
    public static final class AddressPacket extends ProtocolMessages {

        public int timestamp = (int)(System.currentTimeMillis() / 1000L);
        public UniId myId = new UniId(0L, 0L);
        public short hops = 0;
        public UniId netId = new UniId(0L, 0L);

        public ProtocolFields.ValueMap tlvs = new ProtocolFields.ValueMap();

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Wire order: 32-bit time, shrunk myId, hop count, shrunk netId, then the TLV map.
            // decode follows the same order.
            processor.writeInt32(timestamp).writeWith(myId.toShrunk()).writeShort(hops).writeWith(netId.toShrunk())
                    .writeWith(tlvs);

            return this;
        }

        /**
         * Ignores null. Otherwise it reuses the ChunkField found under 262, or creates one and
         * puts it into the map, and appends the entry there, so repeated calls gather entries in
         * one field.
         */
        public void addNetEntry(NetworkModels.KeyEntry entry) {
            if (entry != null) {
                ProtocolFields.ChunkField field = (ProtocolFields.ChunkField)tlvs.get(262);
                if (field == null) {
                    ProtocolFields.ValueMap map = tlvs;
                    field = new ProtocolFields.ChunkField();
                    map.put(field);
                }
                field.addresses.addEntry(entry);
            }
        }

        /**
         * 添加名称和端口
         */
        public void addNameAndPort(String name, int port) {
            if (name != null) tlvs.put(new ProtocolFields.StringField(name));
            // Only ports 1 to 65534 are stored; 0, negatives and 65535 are dropped. The short cast
            // makes ports above 32767 negative in the field, so 40000 is stored as -25536, but the
            // same two bytes are written.
            if (port > 0 && port < 65535) tlvs.put(new ProtocolFields.ShortListField((short) port));
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            timestamp = processor.readInt32(timestamp);

            // One ShrunkUniId holder serves both ids. Each toUniId call runs before the next
            // readWith overwrites the holder.
            UniId.ShrunkUniId shrunk = new UniId.ShrunkUniId(0L);
            processor.readWith(shrunk);
            myId = shrunk.toUniId();

            hops = processor.readShort(hops);

            processor.readWith(shrunk);
            netId = shrunk.toUniId();

            processor.readWith(tlvs);

            return this;
        }
    }

    public static final class AddressRecord extends ProtocolMessages {
        public short shortId;
        public byte protVer = 0x10;
        public byte thisRole = 0x04;

        public UniId myId = new UniId(0L, 0L);
        public UniId netId = new UniId(0L, 0L);

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Unlike NodeInfo, shortId sits between the two ids here: version, role, shrunk myId,
            // shortId, shrunk netId.
            processor.writeByte(protVer).writeByte(thisRole).writeWith(myId.toShrunk()).writeShort(shortId).writeWith(netId.toShrunk());
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            protVer = processor.readByte(protVer);
            thisRole = processor.readByte(thisRole);

            UniId.ShrunkUniId shrunk = new UniId.ShrunkUniId();
            processor.readWith(shrunk);
            myId = shrunk.toUniId();
            shortId = processor.readShort(shortId);

            processor.readWith(shrunk);
            netId = shrunk.toUniId();

            return this;
        }
    }

    /**
     * Packet for node info.
     */
    public static final class NodeInfo extends ProtocolMessages {
        public byte protVer;            // high 4 bits is version
        public int shortId;
        public byte thisRole = 0x04;
        public UniId myId = new UniId(0L, 0L);
        public UniId netId = new UniId(0L, 0L);
        public int reserved = 0;
        /**
         * tFlag and reserved are neither written nor read by encode and decode; only toString
         * shows tFlag.
         */
        public int tFlag = 2;

        public ProtocolFields.ValueMap tlvs = new ProtocolFields.ValueMap();

        /**
         * Returns a fresh empty KeyList when entry 256 is absent, so callers never get null. That
         * empty list is not stored back into tlvs.
         */
        public KeyList getKeys() {
            ProtocolFields.InfoField field = (ProtocolFields.InfoField)tlvs.entries.get(256);
            return (field != null) ? field.info : new KeyList();
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Wire order: version, role, shrunk myId, shrunk netId, a 16-bit shortId, then the TLV
            // map.
            processor.writeByte(protVer).writeByte(thisRole)
                    .writeWith(myId.toShrunk()).writeWith(netId.toShrunk())
                    .writeShort((short)shortId)
                    .writeWith(tlvs);

            return this;
        }

        /**
         * The version is the upper nibble. Masking with 0xFF first stops negative bytes from
         * sign-extending, so 0x35 gives 3 and 0xA0 gives 10.
         */
        public int getProtocolVersion() { return (protVer & 0xFF) >> 4; }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            protVer = processor.readByte(protVer);
            thisRole = processor.readByte(thisRole);

            UniId.ShrunkUniId shrunk = new UniId.ShrunkUniId(0L);
            processor.readWith(shrunk);
            myId = shrunk.toUniId();

            processor.readWith(shrunk);
            netId = shrunk.toUniId();
            // The mask keeps values above 0x7FFF positive in the int field, so 0xFFFE reads as
            // 65534.
            shortId = processor.readShort((short)shortId) & 0xFFFF;

            processor.readWith(tlvs);

            return this;
        }

        @Override
        public String toString() {
            return "{ shortId: " + shortId + "/" + Integer.toHexString(shortId)
                    + ", myId: " + myId + ", netId: " + netId
                    + ", protVer: " + Integer.toHexString(protVer)
                    + ", thisRole: " + Integer.toHexString(thisRole)
                    + ", tFlag: " + Integer.toHexString(tFlag)
                    + " tlvs: " + tlvs + " }";
        }
    }

    /**
     * Session frame layout: type and version bytes, a 16-bit frame length, a 4-byte UAK id, a
     * nonce, the SessionHeader with its MAC, a pad byte, a tail length, and finally a time field
     * plus schedule padded to 16 bytes. The tail can be transformed with the GLK copy, and
     * everything after the nonce with the UAK copy.
     */
    public static class SessionPacket extends TimedCommand {

        /**
         * A single SecureRandom shared by all instances supplies each packet's nonce.
         */
        private static Random random = new SecureRandom();

        public short frameLen;
        public byte sessionType = 0x5A;
        public byte version = 0x01;
        /**
         * Holds the UAK id written by setUak. Decode treats a value equal to a zero-filled array
         * of the same length as having no UAK.
         */
        public byte[] keyBytes = new byte[4];
        /**
         * Drawn once per instance. On decode it is replaced by the received nonce before any key
         * mixing.
         */
        public int nonce = SessionPacket.random.nextInt();
        public SessionHeader body = new SessionHeader();
        public byte pad = 0;
        public short crcLen = 0;
        public int timestamp = -1;

        /**
         * Both keys are private copies made in setUak and setGlk. The matching flags record
         * whether the nonce has already been mixed into each copy.
         */
        private NetworkModels.KeyEntry uakKey = null;
        private boolean uakSet = false;
        private NetworkModels.KeyEntry glkKey = null;
        private boolean glkSet = false;

        public SessionPacket() {}
        public SessionPacket(boolean clear) { setEncrypted(clear); }

        // Mixes the nonce into the middle of the key copy, once.
        private synchronized void applyUakKey() {
            // Returns early once mixed, so calling encode or decode again does not XOR the nonce
            // in a second time and corrupt the key.
            if (uakSet) return;
            byte[] val = Util.intToBytes(nonce);
            // The nonce bytes land just before the middle of the key: for a 16-byte key and a
            // 4-byte nonce form, positions 16/2 - 4 = 4 through 7 are XORed.
            for (int i = 0; i < val.length; i ++) { uakKey.key[uakKey.key.length/2 - 4 + i] ^= val[i]; }
            uakSet = true;
        }

        /**
         * Same mixing as applyUakKey, applied to the GLK copy with its own once-only flag. Both
         * methods are synchronized so the check and the set cannot interleave between threads.
         */
        private synchronized void applyGlkKey() {
            if (glkSet) return;
            byte[] glkVal = Util.intToBytes(nonce);
            for (int i = 0; i < glkVal.length; i ++) { glkKey.key[glkKey.key.length/2 - 4 + i] ^= glkVal[i]; }
            glkSet = true;
        }

        @Override
        public TimedCommand configure(UniId sourceId, UniId relayId, int destShort, UniId destId, int srcShort) {
            // Negative values other than -1 are folded into 0..65535, so -2 becomes 65534. The
            // value -1 is kept because SessionHeader.encode treats it as absent and leaves the
            // matching flag bit clear.
            if (srcShort < 0 && srcShort != -1) { srcShort &= 0xFFFF; }
            if (destShort < 0 && destShort != -1) { destShort &= 0xFFFF; }

            if (body != null) {
                // timeTo is derived from srcShort and timeFrom from destShort, matching decode,
                // which sets timeTo from the header's srcShort. The whole block is skipped when
                // body is null.
                body.sourceId = sourceId; timeTo = BitUtils.toShort(timeTo, srcShort); body.srcShort = srcShort;
                body.destId = destId; timeFrom = BitUtils.toShort(timeFrom, destShort); body.relayId = relayId; body.destShort = destShort;
            }
            return this;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeByte(sessionType);
            processor.writeByte(version);

            // mark1 points at the frame length slot. That slot holds a stale value until it is
            // patched at the very end.
            int mark1 = processor.getWritePos();
            processor.writeShort(frameLen);
            // The nonce follows the key id in clear, so the receiver can mix the same nonce into
            // its key copy before reversing the transform.
            processor.writeBytes(keyBytes).writeInt32(nonce);

            // key1 and st are the same position, the start of the header. The UAK transform starts
            // here, and the header's MAC slot sits here.
            int key1 = processor.getWritePos();
            int st = processor.getWritePos();
            processor.writeWith(body);
            int end = processor.getWritePos();

            // Pad and tail length are unknown yet, so placeholders are written now and rewritten
            // after padding.
            processor.writeByte(pad);
            processor.writeShort(crcLen); // rough write, modify after later.

            // mark2 starts the tail that is padded and that the GLK transform covers.
            int mark2 = processor.getWritePos();
            // The time field is refreshed at encode time, overwriting any value the caller set.
            processor.writeInt32(timestamp = (int)(System.currentTimeMillis() / 1000L));
            processor.writeWith(schedule);

            int end1 = processor.getWritePos();
            // Rounds the tail up to a multiple of 16 measured from mark2. A 13-byte tail gives (13
            // + 15) / 16 * 16 = 16 and a pad of 3; a 32-byte tail gives a pad of 0.
            int padded = (end1 - mark2 + 15) / 16 * 16 + mark2;
            pad = (byte)(padded - end1);
            // The cursor moves past the pad bytes without writing them explicitly.
            processor.setWritePos(padded);
            int end2 = processor.getWritePos();

            // The GLK transform runs before the MAC is computed, over exactly the padded tail, so
            // the MAC covers the transformed bytes.
            if (glkKey != null) { applyGlkKey(); new Codec(glkKey).encodeInPlace(processor.getBuffer(), mark2, end2 - mark2); }

            // Fill len-fields.
            crcLen = (short)(end2 - mark2); processor.setWritePos(end);
            // The pad byte and tail length are rewritten in their slots just after the header;
            // crcLen is the padded tail size, for example 16.
            processor.writeByte(pad); processor.writeShort(crcLen);
            // crc
            int st2 = body.mac.length + st; body.mac = Codec.getDefault().encode(processor.getBuffer(), st2, end2 - st2);
            // The MAC covers everything from just after the 4-byte mac slot up to end2: the rest
            // of the header, pad, length and padded tail. It is then written into the slot at st,
            // and the cursor returns to end2.
            processor.setWritePos(st); processor.writeBytes(body.mac);
            processor.setWritePos(end2);

            // The UAK transform comes last and covers everything from the header start to end2,
            // MAC included, so decode must undo it before checking the MAC.
            if (uakKey != null) { applyUakKey(); new Codec(uakKey).encodeInPlace(processor.getBuffer(), key1, end2 - key1); }

            // frameLen counts the bytes after the nonce. A 60-byte header region plus a 16-byte
            // tail gives 76, which is patched into the slot at mark1.
            frameLen = (short)(end2 - key1); processor.setWritePos(mark1);
            processor.writeShort(frameLen); processor.setWritePos(end2);

            return this;
        }

        public void setUak(NetworkModels.KeyEntry key) {
            // A null key leaves the previous UAK in place. Otherwise the key is copied, its id is
            // stored in keyBytes at their 4-byte length, and the mixing flag is reset so the next
            // encode or decode mixes the nonce into the fresh copy.
            if (key != null) { uakKey = key.copyKey(); keyBytes = Util.stringToBytes(uakKey.keyId, keyBytes.length); uakSet = false;}
        }

        /**
         * Only bit 0 of keyA[1] changes; the other bits are preserved.
         */
        public void setEncrypted(boolean encrypted) { if (encrypted) body.keyA[1] |= 0x01; else body.keyA[1] &= ~0x01; }

        /**
         * isAckRep controls bit 4 of keyA[1]. isCmdReq sets or clears bits 5 to 7: the OR with
         * 0xFFFFFFE0 leaves 0xE0 in the byte after the implicit cast, and the AND with 0x1F clears
         * those three bits. The two flags touch separate bits, so their order does not matter.
         */
        public void setFlags(boolean isCmdReq, boolean isAckRep) {
            if (isAckRep) { body.keyA[1] |= 0x10; } else { body.keyA[1] &= ~0x10; }
            if (isCmdReq) { body.keyA[1] |= 0xFFFFFFE0; } else { body.keyA[1] &= 0x1F; }
        }

        public boolean isTimeValid() {
            // The time field is read as an unsigned 32-bit count before subtracting, so values
            // above 0x7FFFFFFF do not turn negative.
            long timeDiff = Math.abs(System.currentTimeMillis() / 1000L - BitUtils.unsignedInt(timestamp));

            // Accepts a difference of up to 120 seconds either way, for example now 1000 against
            // 900 gives 100. The second test also accepts differences within 120 of 4294967295,
            // that is values just across a 32-bit wrap.
            return (timeDiff <= 120L) || (4294967295L - timeDiff <= 120L);
        }

        /**
         * 接收数据包的解码函数
         */
        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            sessionType = processor.readByte(sessionType);
            version = processor.readByte(version);

            frameLen = processor.readShort(frameLen);
            processor.readBytes(keyBytes);
            // mark0 is where the key id sits in the buffer, so it can be overwritten with zeros
            // after the UAK step.
            int mark0 = processor.getReadPos() - keyBytes.length;
            nonce = processor.readInt32(nonce);

            byte[] emptyKey = new byte[4];
            int mark1 = processor.getReadPos();
            // end1 is where the frame ends according to frameLen, and mark2 skips the 4-byte MAC.
            // Together they bound the span the encoder checksummed.
            int end1 = BitUtils.unsignedShort(frameLen) + mark1;
            int mark2 = body.mac.length + mark1;

            // UAK mode: decrypt the frame with the UAK.
            boolean hasUak = !Arrays.equals(keyBytes, emptyKey);
            if (hasUak) {
                String keyId = new String(keyBytes);
                // The key id in the frame must match the UAK set through setUak. A missing or
                // different key stops decoding with a RuntimeException before any bytes are
                // changed.
                if (uakKey == null || !keyId.equals(uakKey.keyId)) {
                    throw new RuntimeException("Cannot decode udp package because UAK not right: " + keyId + ", randKey: " + uakKey);
                }
                // The nonce read from this frame has already replaced the random one, so mixing it
                // reproduces the sender's key. The transform covers frameLen bytes from mark1, and
                // the key id in the buffer is then replaced with zeros.
                applyUakKey(); new Codec(uakKey).verifyAndTransform(processor.getBuffer(), processor.getReadPos(), end1 - mark1);
                processor.setWritePos(mark0); processor.writeBytes(new byte[keyBytes.length]);
            }

            // The header is read only after the UAK step, because before that its bytes, MAC
            // included, are still transformed.
            processor.readWith(body);
            pad = processor.readByte(pad);
            crcLen = processor.readShort(crcLen);

            int bodyLen = end1 - mark2;

            // With a UAK, the packet's source id must equal the network id stored with that key;
            // otherwise decoding stops.
            if (hasUak && !body.sourceId.equals(uakKey.networkId)) {
                throw new RuntimeException("Cannot decode udp package because networkID(" + uakKey.networkId + ") of UAK not same to package's: " + body.sourceId);
            }

            // checksum
            timeTo = BitUtils.toShort(timeTo, body.srcShort);
            // The MAC is recomputed over end1 - mark2 bytes, from just after the MAC slot to the
            // end given by frameLen, which is the same span the encoder used.
            byte[] crc = Codec.getDefault().encode(processor.getBuffer(), mark2, bodyLen);
            if (!Arrays.equals(crc, body.mac)) {
                throw new RuntimeException("Cannot decode udp package because crc(" + HexUtil.toHex(body.mac) + ") not equal to calculated: " + HexUtil.toHex(crc));
            }

            // mark3 is the start of the padded tail, right after the pad byte and the tail length
            // the header decode was followed by.
            int mark3 = processor.getReadPos();
            int bodyLen2 = BitUtils.unsignedShort(crcLen);
            // GLK mode: decrypt the rest with the group key.
            if (!Arrays.equals(body.crcValue, emptyKey)) {
                String glkName = new String(body.crcValue);
                if (glkKey == null || !glkName.equals(glkKey.keyId)) {
                    throw new RuntimeException("Cannot decode udp package because GLK not right: " + glkName + "/" + HexUtil.toHex(body.crcValue) + ", netKey: " + glkKey);
                }
                // The tail length from crcLen bounds the transform. Afterwards the GLK id in the
                // buffer, at the position the header recorded in bodyEnd, is zeroed.
                applyGlkKey(); new Codec(glkKey).verifyAndTransform(processor.getBuffer(), mark3, bodyLen2);
                processor.setWritePos(body.bodyEnd); processor.writeBytes(new byte[body.crcValue.length]);
            }
            timestamp = processor.readInt32(timestamp);
            // The time window is enforced only for GLK frames; frames without a GLK accept any
            // time field.
            if (!Arrays.equals(body.crcValue, emptyKey) && !isTimeValid()) {
                throw new RuntimeException("Cannot decode udp package because rtc(" + timestamp + "/" + Integer.toHexString(timestamp) + ") not valid," +
                        " delta too large: " + (System.currentTimeMillis() / 1000L - BitUtils.unsignedInt(timestamp)) + " > 120 !");
            }
            // schedule is inherited and starts null, so a caller assigns a SegmentFrame before
            // decoding to receive the inner frame.
            processor.readWith(schedule);
            int end0 = processor.getReadPos();

            // A second checksum over the header remainder and the tail is written starting at
            // mark1, where the MAC began. The read position is then restored to the end of the
            // schedule.
            byte[] val = Codec.getDefault().encode(processor.getBuffer(), mark2, (mark3 - mark2) + bodyLen2);
            processor.setWritePos(mark1); processor.writeBytes(val); processor.setReadPos(end0);

            return this;
        }

        /**
         * Copies the key, stores its id in the header's 4-byte crcValue, sets bit 0 of keyA[0],
         * and resets the mixing flag so the next encode or decode mixes the nonce into the new
         * copy.
         */
        public void setGlk(NetworkModels.KeyEntry key) {
            if (key != null) {
                glkKey = key.copyKey();
                body.crcValue = Util.stringToBytes(glkKey.keyId, body.crcValue.length);
                body.keyA[0] |= 0x01;
                glkSet = false;
            }
        }

        /**
         * Session header.
         */
        public static final class SessionHeader extends ProtocolMessages {
            /**
             * Five bytes written after the GLK id on encode, and read into the same array on
             * decode.
             */
            public static final byte[] padding = new byte[5];

            public byte[] mac = new byte[4];
            public short flags = -1;
            public UniId sourceId = new UniId(0L, 0L);
            public UniId destId = new UniId(0L, 0L);
            public int srcShort = -1;
            public UniId relayId = new UniId(0L, 0L);
            public int destShort = -1;
            public byte[] keyA = new byte[2];

            public byte[] crcValue = new byte[4];
            public int bodyEnd = -1;

            private boolean hasFlag(int n) { return ((1 << n) & flags) != 0; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Flags are rebuilt on every encode from which values are present. A source id
                // plus a destShort of 0 gives 0x01 | 0x10 = 0x11.
                flags = 0;
                if (sourceId.hasValue()) flags |= 1;
                if (destId.hasValue()) flags |= 2;
                if (srcShort >= 0) flags |= 4;
                if (relayId.hasValue()) flags |= 8;
                if (destShort >= 0) flags |= 0x10;

                processor.writeBytes(mac); processor.writeShort(flags);
                // Every field is written whatever the flags say; absent shorts go out as 0xFFFF
                // from -1. The flags only tell the reader which values to keep.
                processor.writeWith(sourceId.toShrunk()).writeWith(destId.toShrunk()).writeShort((short)srcShort)
                        .writeWith(relayId.toShrunk()).writeShort((short)destShort).writeBytes(keyA);
                // bodyEnd marks where the 4-byte GLK id starts, so SessionPacket.decode can zero
                // it in the buffer later.
                bodyEnd = processor.getWritePos();
                processor.writeBytes(crcValue).writeBytes(padding);

                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                processor.readBytes(mac); flags = processor.readShort(flags);

                UniId.ShrunkUniId shrinkUid = new UniId.ShrunkUniId(0L);
                // Each id is read into the shared holder to advance the cursor, but it is kept
                // only when its flag bit is set; otherwise the field keeps its earlier value.
                processor.readWith(shrinkUid); if(hasFlag(0)) { sourceId = shrinkUid.toUniId(); }
                processor.readWith(shrinkUid); if(hasFlag(1)) { destId = shrinkUid.toUniId(); }
                // Shorts are widened to 0..65535 and then forced to -1 when their flag bit is
                // clear, so absent and present values stay distinct.
                srcShort = BitUtils.unsignedShort(processor.readShort((short)srcShort)); if (!hasFlag(2)) srcShort = -1;
                processor.readWith(shrinkUid); if(hasFlag(3)) { relayId = shrinkUid.toUniId(); }
                destShort = BitUtils.unsignedShort(processor.readShort((short)destShort)); if (!hasFlag(4)) destShort = -1;
                processor.readBytes(keyA);

                bodyEnd = processor.getReadPos();
                processor.readBytes(crcValue); processor.readBytes(padding);

                return this;
            }
        }
    }

    public static final class MessageBase extends ProtocolMessages {
        public byte type;
        public BufProcessor.ByteTransfer body;

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // body must be set before encode or decode; only the type byte belongs to this class
            // itself.
            processor.writeByte(type).writeWith(body);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            type = processor.readByte(type);
            processor.readWith(body);
            return this;
        }

        public static class SceneSetup extends ProtoWrapper {

            public static final class SceneParam extends ProtocolMessages {
                public int hourFrom, hourTo; public byte minFrom, minTo;
                public int cmdId = 0;
                public byte type = 0;
                public SceneData timer = new SceneData();

                @Override
                public ProtocolMessages encode(BufProcessor processor) {
                    // Type 0 forces cmdId to 0. Only type 1 adds the two 32-bit hour values, two
                    // minute bytes and the nested SceneData.
                    if (type == 0) cmdId = 0;

                    processor.writeShort((short)cmdId).writeByte(type);
                    if (type == 1) { processor.writeInt32(hourFrom).writeInt32(hourTo).writeByte(minFrom).writeByte(minTo).writeWith(timer); }

                    return this;
                }

                @Override
                public ProtocolMessages decode(BufProcessor processor) {
                    cmdId = processor.readShort((short)cmdId);
                    type = processor.readByte(type);
                    if (type == 1) {
                        hourFrom = processor.readInt32(hourFrom); hourTo = processor.readInt32(hourTo);
                        minFrom = processor.readByte(minFrom); minTo = processor.readByte(minTo);
                        processor.readWith(timer);
                    }

                    return this;
                }
            }

            public static final class SceneData extends ProtocolMessages {
                private ProtocolMessages sub;
                private byte flags = 0x00;
                private byte[] bytes;

                public SceneData() {}
                public SceneData(byte[] bytes) { this.bytes = bytes; }

                @Override
                public ProtocolMessages encode(BufProcessor processor) {
                    // Writes a placeholder length byte, then flags and either the raw bytes or
                    // sub. The patched length counts flags plus content, so 3 raw bytes give 1 + 3
                    // = 4 at st. Raw bytes win over sub when both are set.
                    int st, end; st= processor.getWritePos();

                    processor.writeByte((byte)0);
                    processor.writeByte(flags);
                    if (bytes != null) processor.writeBytes(bytes); else if(sub != null) { processor.writeWith(sub); }

                    end = processor.getWritePos(); end = end - st - 1/* skip length field*/;

                    // The cursor is restored to st + end + 1, the same place it was before the
                    // patch.
                    processor.setWritePos(st); processor.writeByte((byte)end); processor.setWritePos(st + end + 1);

                    return this;
                }

                @Override
                public ProtocolMessages decode(BufProcessor processor) {
                    // len includes the flags byte, so the raw content is len - 1 bytes. With sub
                    // set, the cursor is moved to mark + len afterwards, so a sub that reads less
                    // than the block still leaves the cursor right after it.
                    short len = BitUtils.unsignedByte(processor.readByte((byte) 0));

                    int mark = processor.getReadPos();
                    flags = processor.readByte(flags);
                    if (sub != null) { processor.readWith(sub); processor.setReadPos(mark + len); }
                    else if(len > 1) { bytes = new byte[len - 1]; processor.readBytes(bytes); }

                    return this;
                }
            }

            public static class SceneAlias extends SceneItem {}

            public static class SceneItem extends ProtocolMessages {
                public byte kind;
                public SceneParam params = new SceneParam();

                @Override
                public ProtocolMessages encode(BufProcessor processor) {
                    // A kind byte followed by the SceneParam, whose own type byte decides whether
                    // the time window follows.
                    processor.writeByte(kind).writeWith(params);
                    return this;
                }

                @Override
                public ProtocolMessages decode(BufProcessor processor) {
                    kind = processor.readByte(kind);
                    processor.readWith(params);

                    return this;
                }
            }
        }

        public static class SceneQuery extends ProtoWrapper {
            public static class SceneQueryItem extends ProtocolMessages {
                public int value;
                public byte[] bytes;
                public ProtocolMessages payload;
                public int cmdId = 0;
                public byte mode = 0;

                @Override
                public ProtocolMessages encode(BufProcessor processor) {
                    // Mode 1 adds the 32-bit value and then raw bytes or payload, with raw bytes
                    // taking precedence; other modes write only the mode byte.
                    processor.writeByte(mode); if (mode == 1) { processor.writeInt32(value); if(bytes != null) processor.writeBytes(bytes); else if(payload != null) processor.writeWith(payload); }
                    return this;
                }

                @Override
                public ProtocolMessages decode(BufProcessor processor) {
                    cmdId = 0;
                    mode = processor.readByte(mode);
                    if (mode == 1) {
                        value = processor.readInt32(value);
                        // After value, decode skips three bytes and reads a length byte that
                        // counts one byte beyond the content. Length 4 yields 3 bytes, and a
                        // length of 1 or less reads nothing.
                        processor.skip(3);
                        byte length = processor.readByte((byte)0);
                        if (length > 1) { bytes = new byte[length - 1]; processor.readBytes(bytes); }
                    }

                    return this;
                }
            }
        }

        /**
         * 计时器协议
         */
        public static class EasyLocalTimerProt extends ProtocolMessages implements Cloneable {
            private byte index = 0;     // 1 bit flag = isEnable, 6bits = pos
            private byte weekRepeat = 0; // 1 bit flag, 7bits = 7days repeat
            private byte hour = 0;      // 0-24
            private byte minute = 0;    // 0-60
            private byte second = 0;    // 0-60

            public byte cmd = 0;
            public byte args = 0;

            @Deprecated
            public int getHour() { return ((int)hour) & 0xFF; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeByte(index)
                        .writeByte(weekRepeat)
                        .writeByte(hour)
                        .writeByte(minute)
                        .writeByte(second)
                        .writeByte(cmd)
                        .writeByte(args);
                return this;
            }

            // Replaces the low 7 bits of weekRepeat, keeping the flag bit.
            public void setWeekRepeatMask(byte deleteBit) {
                weekRepeat = (byte)((deleteBit & 0x7F) | (weekRepeat & 0x80));
            }

            @Deprecated
            public void setTimeDeprecated(int hour, int minute, int second) { setTime(hour, minute, second); }

            /**
             * Day 0 is bit 0. Clearing day 3 ANDs with ~0x08 and leaves the other days and the
             * flag bit untouched.
             */
            public void setRepeatDay(int day, boolean toEnabled) {
                if(day < 0 || day >= 7) {
                    throw new IllegalArgumentException("Repeat days should between: [0, 6]");
                }
                if(toEnabled) {
                    addRepeatDay(day);
                } else {
                    byte flag = (byte)(~(1 << (day)));
                    weekRepeat =(byte)((weekRepeat & flag));
                }
            }

            /**
             * Reverse of toTimeLong: bits 24 to 30 become the days, 16 to 23 the hour, 8 to 15 the
             * minute and 0 to 7 the second. weekRepeat is replaced outright, so the flag bit ends
             * up clear. For example, 0x030C1E00 gives days 0 and 1 at 12:30:00.
             */
            public void setTimeLong(long time) {
                setWeekRepeatMask((byte) 0);
                setFlagBit(false);
                weekRepeat = (byte)(int)(time >> 24 & 0x7FL);
                hour = (byte)(int)(time >> 16);
                minute = (byte)(int)(time >> 8);
                second = (byte)(int)(time);
            }

            /**
             * Packs RGB as 3-3-2 bits in args with cmd 2: red and green are divided by 36 to give
             * 0..7, and blue by 85 to give 0..3. For (255, 128, 64) this yields 7, 3 and 0, so
             * args is 0xEC.
             */
            public void setColor(Util.UIColor colorRgb) {
                if(colorRgb == null) {
                    throw new IllegalArgumentException("Cannot set a null color");
                }
                cmd = (byte)2;
                int r = (colorRgb.getRed()&0xFF)/36; // 取高3位
                int g = (colorRgb.getGreen()&0xFF)/36; // 取高3位
                int b = (colorRgb.getBlue()&0xFF)/85; // 取高2位
                args = (byte)((r<<5) | (g<<2) | (b));
            }

            /**
             * Packs cold and warm as two nibbles with cmd 3, each divided by 17 to give 0..15.
             * Cold 200 and warm 34 give 11 and 2, so args is 0xB2.
             */
            public void setCoolWarm(Util.ColorXY cw) {
                if(cw == null) {
                    throw new IllegalArgumentException("Cannot set a null CoolWarm");
                }
                cmd = (byte)3;
                int cold = (cw.getCold()&0xFF)/17;
                int warm = (cw.getWarm()&0xFF)/17;
                args = (byte)((cold<<4) | (warm));
            }

            // 设置计时器有效的标记位
            public void setEnabledBit(boolean isEnabled) {
                // Only bit 7 of index changes, so the position in the low 6 bits is preserved.
                index =(byte)(isEnabled ? (index | 0x80) : (index & (~0x80)));
            }

            /**
             * args is level * 1000 / 255 * 2, truncated and then cast to a byte. Level 0.5 gives
             * 3.92, so args is 3.
             */
            public void setLevel(boolean isOn, double level) {
                cmd = (byte)(isOn ? 1 : 0);
                args = (byte)(int)(level * 1000.0 / 255.0 * 2.0);
            }

            @Deprecated
            public int getMinute() { return ((int)minute) & 0xFF; }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                index = processor.readByte(index);
                weekRepeat = processor.readByte(weekRepeat);
                hour = processor.readByte(hour);
                minute = processor.readByte(minute);
                second = processor.readByte(second);
                cmd = processor.readByte(cmd);
                args = processor.readByte(args);

                return this;
            }

            // Position is array index
            public void setPosition(int pos){
                // Accepts 0 to 0x3F. The low 6 bits are cleared before the new position is ORed
                // in, so bits 6 and 7 survive: index 0x85 with position 2 becomes 0x82.
                if(pos < 0 || pos > 0x3f) {
                    throw new IllegalArgumentException("Position should between: [0, 0x3F]");
                }
                index &= ~0x3F;
                index = (byte)((pos&0x3F) | index);
            }

            public void setTime(int hour, int minute, int second) {
                // Hour may be 24 and minute and second may be 60, because each bound check is
                // inclusive.
                if(hour < 0 || minute <0 || second < 0 || minute > 60 || second > 60 || hour > 24) {
                    throw new IllegalArgumentException("Hour/Minute/Second not valid: " + hour + ", " + minute + ", " + second);
                }
                this.hour = (byte)hour;
                this.minute = (byte)minute;
                this.second = (byte)second;
            }

            public void setFlagBit(boolean deepSleep) {
                // The flag shares its byte with the repeat days, so only bit 7 changes here.
                weekRepeat =(byte)(deepSleep ? (weekRepeat | 0x80) : (weekRepeat & (~0x80)));
            }

            public long toTimeLong() {
                // Each byte is masked before shifting so sign extension cannot spill into higher
                // bits. Days 0 and 1 at 12:30:00 give 0x030C1E00.
                return  ((((long)weekRepeat) & 0x7F) << 24) | (((long)hour & 0xFF) << 16) | (((long)minute & 0xFF) << 8) | ((long)second & 0xFF);
            }

            public void addRepeatDay(int day) {
                if(day < 0 || day >= 7) {
                    throw new IllegalArgumentException("Repeat days should between: [0, 6]");
                }
                weekRepeat = (byte)((1 << (day)) | weekRepeat);
            }

            @Override
            public Object clone() {
                // Delegates to copy, which uses the shallow Object.clone that the Cloneable
                // declaration allows. If cloning is refused anyway, it falls back to a default
                // instance.
                return copy();
            }

            public byte getCmd() { return cmd; }

            /**
             * @return : [0, 0x3F]
             */
            public int getPosition() { return ((int)index & 0x3F); }

            public void reset() {
                // Sets the enable bit, bit 6 and the position bits at once, so getPosition
                // afterwards reports 0x3F.
                index = (byte)0xFF;
            }

            public boolean isNotFlagSet() { return !isFlagSet(); }

            public boolean isFlagSet() { return (weekRepeat & 0x80) != 0; }

            @Deprecated
            public byte getWeekRepeat() { return weekRepeat; }

            public Util.UIColor getColor() {
                if(cmd == 2) {
                    // Reverses setColor only for cmd 2, so channels come back quantized: 0xEC
                    // gives 252, 108 and 0. Any other cmd returns null.
                    return new Util.UIColor(((args>>>5)&0x07)*36, ((args>>>2)&0x07)*36, ((args)&0x03)*85);
                }
                return null;
            }

            public Util.ColorXY getCoolWarm() {
                if(cmd == 3) {
                    // Reverses setCoolWarm for cmd 3: 0xB2 gives cold 187 and warm 34. Any other
                    // cmd returns null.
                    return new Util.ColorXY(((args>>>4)&0x0F)*17, ((args)&0x0F)*17);
                }
                return null;
            }

            public EasyLocalTimerProt copy() {
                try {
                    return (EasyLocalTimerProt)(super.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return new EasyLocalTimerProt();
                }
            }

            @Override
            public String toString() {
                return "EasyLocalTimerProt{" +
                        "index=" + index +
                        ", weekRepeat=" + weekRepeat +
                        ", hour=" + hour +
                        ", minute=" + minute +
                        ", second=" + second +
                        ", cmd=" + cmd +
                        ", args=" + args +
                        "}";
            }
        }

        public static class SensorToggle extends ProtocolMessages {
            public short onOff = 0;
            public short state = 0;

            public int getState() {
                // Bit 15 of onOff says whether a state is present. Without it the result is -1;
                // with it, bit 15 of state gives 1 or 0.
                return ((onOff & 0x8000) == 0) ? -1 : ((state & 0x8000) == 0 ? 0 : 1);
            }

            public SensorToggle setState(boolean next) {
                // Marks the state as present and sets or clears bit 15 of state, leaving its lower
                // 15 bits as they were.
                onOff |= 0x8000; state = (short)(next ? state | 0x8000 : state & 0x7FFF); return this;
            }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeShort(onOff); processor.writeShort(state);
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                onOff = processor.readShort(onOff); state = processor.readShort(state);
                return this;
            }
        }

        public static class ColorParams extends ProtocolMessages {
            public byte timeA, timeB;
            public byte red, green, blue, cold;
            public byte version = (byte)0x1;

            public ColorParams setVersion(byte ver) { version = ver; return this; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Seven bytes in a fixed order: version first, then the two times and the four
                // channels.
                processor.writeByte(version);
                processor.writeByte(timeA);
                processor.writeByte(timeB);

                processor.writeByte(red);
                processor.writeByte(green);
                processor.writeByte(blue);
                processor.writeByte(cold);

                return this;
            }

            public ColorParams setTimeA(byte timeA) {
                this.timeA = timeA;
                return this;

            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                version = processor.readByte(version);
                timeA = processor.readByte(timeA);
                timeB = processor.readByte(timeB);
                red = processor.readByte(red);
                green = processor.readByte(green);
                blue = processor.readByte(blue);
                cold = processor.readByte(cold);

                return this;
            }

            public ColorParams setTimeB(byte timeB) {
                this.timeB = timeB;
                return this;
            }

            public ColorParams setRed(byte red) {
                this.red = red;
                return this;
            }

            public ColorParams setGreen(byte green) {
                this.green = green;
                return this;
            }

            public ColorParams setBlue(byte blue) {
                this.blue = blue;
                return this;
            }

            public ColorParams setCold(byte cold) {
                this.cold = cold;
                return this;
            }
        }

        public static class LightSensor extends ProtocolMessages {
            private byte mode; // 0x03: read value
            private short hold;
            private short onBrt;
            private short offBrt;
            private short readBright;

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Always prefixes the constant 14, then mode. Mode 1 adds hold and mode 2 adds off
                // then on brightness; modes 0 and 3 send nothing more.
                processor.writeByte((byte)14).writeByte(mode);
                if (mode == 0x01) { processor.writeShort(hold); }
                else if(mode == 0x02){ processor.writeShort(offBrt).writeShort(onBrt); }

                return this;
            }

            public void setReadMode() { this.mode = 0x03; }
            /**
             * Copies mode and only the values that mode uses; the other fields of the target keep
             * their values.
             */
            public void copyTo(LightSensor sensor) {
                sensor.mode = mode;
                if (mode == 0x01) { sensor.hold = hold; }
                if (mode == 0x02) { sensor.offBrt = offBrt; sensor.onBrt = onBrt; }
                if (mode == 0x03) { sensor.readBright = readBright; }
            }

            public void setHold(short val) { hold = val; mode = 0x01; }
            public void setBrightness(short on, short off) { onBrt = on; offBrt = off; mode = 0x02; }

            @Override
            public ProtocolMessages decode(BufProcessor processor) { return decodeBody(processor);}
            public short getReadBright() { return readBright; }
            public LightSensor decodeBody(BufProcessor processor) {
                // The leading byte is consumed and discarded, not checked against 14. Mode 3,
                // which encode sends bare, is read here with a 16-bit brightness after it.
                processor.readByte((byte) 14);
                mode = processor.readByte(mode);
                if (mode == 0x01) { hold = processor.readShort(hold); }
                else if(mode == 0x02){ offBrt = processor.readShort(offBrt); onBrt = processor.readShort(onBrt); }
                else if(mode == 0x03) { readBright = processor.readShort(readBright); }

                return this;
            }
            public void setOff() { mode = 0x00; }

            public byte getMode() { return mode; }
            public short getHold() { return hold; }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                LightSensor that = (LightSensor) o;

                if (mode != that.mode) return false;
                // Only the values relevant to the shared mode are compared, matching hashCode,
                // which mixes in only those same values.
                if (mode == 0x01 && this.hold != that.hold) return false;
                if (mode == 0x03 && this.readBright != that.readBright) return false;
                if (mode == 0x02 && this.onBrt != that.onBrt) return false;
                return mode != 0x02|| this.offBrt == that.offBrt;

            }

            public short getOffBrt() { return offBrt; }
            public short getOnBrt() { return onBrt; }

            @Override
            public int hashCode() {
                int result = (int) mode;
                if (mode == 0x01) result = 31 * result + (int) hold;
                if (mode == 0x02) result = 31 * (31 * result + (int) onBrt) + (int) offBrt;
                if (mode == 0x03) result = 31 * result + (int) readBright;
                return result;
            }

            @Override
            public String toString() {
                return "LightSensorProt{" +
                        "mode=" + mode +
                        ", hold=" + hold +
                        ", onBrt=" + onBrt +
                        ", offBrt=" + offBrt +
                        ", readBright=" + readBright +
                        "}";
            }
        }

        public static class SwitchParams extends ProtocolMessages {
            /**
             * Only triggerAction gets the initializer 0x1; the others start at 0. On the wire
             * triggerAction is the third byte, not the last.
             */
            public byte sensitivity, lightSensitivity, triggerTime, holdAction, holdTime, standbyStatus, triggerAction = 0x1;

            @Override
            public ProtocolMessages encode(BufProcessor processor) { return encodeBody(processor); }
            @Override
            public ProtocolMessages decode(BufProcessor processor) { return decodeBody(processor); }

            public SwitchParams encodeBody(BufProcessor processor) {
                processor.writeByte(sensitivity).writeByte(lightSensitivity).writeByte(triggerAction).writeByte(triggerTime)
                        .writeByte(holdAction).writeByte(holdTime).writeByte(standbyStatus);

                return this;
            }

            public SwitchParams decodeBody(BufProcessor processor) {
                sensitivity = processor.readByte(sensitivity);
                lightSensitivity = processor.readByte(lightSensitivity);
                triggerAction = processor.readByte(triggerAction);
                triggerTime = processor.readByte(triggerTime);
                holdAction = processor.readByte(holdAction);
                holdTime = processor.readByte(holdTime);
                standbyStatus = processor.readByte(standbyStatus);

                return this;
            }

            @Override
            public String toString() {
                return "SwitchParamProt{" +
                        "sensitivity=" + sensitivity +
                        ", lightSensitivity=" + lightSensitivity +
                        ", triggerAction=" + triggerAction +
                        ", triggerTime=" + triggerTime +
                        ", holdAction=" + holdAction +
                        ", holdTime=" + holdTime +
                        ", standbyStatus=" + standbyStatus +
                        "}";
            }
        }

        public static class MwParams extends ProtocolMessages {
            public byte sensitivity, lightSensitivity, triggerBrt, triggerTime, holdBrt, holdTime, standbyBrt;

            @Override
            public ProtocolMessages encode(BufProcessor processor) { return encodeBody(processor); }
            @Override
            public ProtocolMessages decode(BufProcessor processor) { return decodeBody(processor); }

            public MwParams encodeBody(BufProcessor processor) {
                // Seven single-byte settings written in field order, and read back in the same
                // order.
                processor.writeByte(sensitivity).writeByte(lightSensitivity).writeByte(triggerBrt).writeByte(triggerTime)
                        .writeByte(holdBrt).writeByte(holdTime).writeByte(standbyBrt);

                return this;
            }

            public MwParams decodeBody(BufProcessor processor) {
                sensitivity = processor.readByte(sensitivity);
                lightSensitivity = processor.readByte(lightSensitivity);
                triggerBrt = processor.readByte(triggerBrt);
                triggerTime = processor.readByte(triggerTime);
                holdBrt = processor.readByte(holdBrt);
                holdTime = processor.readByte(holdTime);
                standbyBrt = processor.readByte(standbyBrt);

                return this;
            }

            @Override
            public String toString() {
                return "MwParamProt{" +
                        "sensitivity=" + sensitivity +
                        ", lightSensitivity=" + lightSensitivity +
                        ", triggerBrt=" + triggerBrt +
                        ", triggerTime=" + triggerTime +
                        ", holdBrt=" + holdBrt +
                        ", holdTime=" + holdTime +
                        ", standbyBrt=" + standbyBrt +
                        "}";
            }
        }

        public static class CwNode extends SubCommandBase {
            public byte enabled;
            public byte flagA;
            public short brightTenth;
            public IdMessage data2;

            /**
             * Uses data2's nested message when present, otherwise its raw bytes. brightTenth 125
             * becomes 12.5, which the ColorNode constructor truncates to 12.
             */
            public ColorNode toNode() {
                ColorNode node;
                if (data2.nested != null) {
                    node = new ColorNode(enabled == 1, (double)brightTenth / 10.0, data2.nested);
                } else {
                    node = new ColorNode(enabled == 1, (double)brightTenth / 10.0, data2.value);
                }

                return node;
            }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                super.encode(processor);
                // The fields are written only for subOp 0 and read only for subOp 1; with any
                // other sub-command only that byte is exchanged.
                if (subOp == 0) { processor.writeByte(enabled).writeByte(flagA).writeShort(brightTenth).writeWith(data2); }
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                if (subOp == 1) { enabled = processor.readByte(enabled); flagA = processor.readByte(flagA); brightTenth = processor.readShort(brightTenth); processor.readWith(data2); }
                return this;
            }
        }

        public static class ColorNode extends ProtocolMessages {
            public byte[] bytesVal = null;
            public BufProcessor.ByteTransfer nodeVal = null;

            public byte enabled; // isOn
            public byte brightness;

            public ColorNode(boolean isOn, double brt, BufProcessor.ByteTransfer val) {
                // Brightness is truncated toward zero and cast to a byte, so 12.9 is stored as 12.
                enabled = isOn ? (byte)1 : (byte)0; brightness = (byte)(int)brt;
                nodeVal = val;
            }
            public ColorNode(boolean isOn, double brt, byte[] bytes) {
                enabled = isOn ? (byte)1 : (byte)0; brightness = (byte)(int)brt;
                bytesVal = bytes;
            }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeByte(enabled).writeByte(brightness);
                if (bytesVal != null) processor.writeBytes(bytesVal); else if(nodeVal != null) { processor.writeWith(nodeVal); }

                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                enabled = processor.readByte(enabled);
                brightness = processor.readByte(brightness);
                // A preset nodeVal reads its own format; otherwise exactly 5 raw bytes are read
                // into a new array.
                if (nodeVal != null) processor.readWith(nodeVal); else { bytesVal = new byte[5]; processor.readBytes(bytesVal); }

                return this;
            }
        }

        public static class RgbcwCurve extends ProtocolMessages implements PortableOrm.ValueHolder {
            public byte mode = 0x00;
            public ArrayList<CurveNode> nodes = new ArrayList<>();

            public byte flag;

            /**
             * max >= 0 selects the add path and sets flag bit 6 (64); a negative max sets bit 7
             * and is negated. fadeMode's low two bits go to bits 4 and 5.
             */
            public RgbcwCurve(double max, double[] weights, int fadeMode, int dly) {
                boolean add = max >= 0.0;
                flag |= add ? 64 : -128;
                flag |= (fadeMode & 3) << 4;

                CurveNode node = new CurveNode();
                if (max < 0.0) { max = -max; }
                int level;
                if (add) {
                    // With max 1.0, the level is 255 * 2 / 5 = 102, truncated.
                    level = (byte)(int)(max * 255.0 * 2.0 / 5.0);
                    node.warm = (byte)level; node.cold = (byte)level; node.blue = (byte)level; node.green = (byte)level; node.red = (byte)level;
                } else {
                    level = 0;
                }

                if(weights == null) { weights = new double[] {1.0, 1.0, 1.0, 1.0, 1.0}; }

                byte[] w = new byte[5];
                // On the add path, the budget starts at level * 5 / 2, which is 255 for level 102,
                // and each positive weight costs 1 and marks its channel with 1. With negative
                // max, each channel is weight * 255 * max instead, so weight 1 with max 0.5 gives
                // 127.
                int budget = add ? (int)(level * 5.0 / 2.0) : 0;
                for(int i = 0; i < w.length; i ++) {
                    if(i < weights.length && weights[i] > 0.0) { --budget; }
                    byte val;
                    if (i < weights.length) {
                        if (!add) { val = (byte)(int)(weights[i] * 255.0 * max); }
                        else if (weights[i] > 0.0) { val = 1; }
                        else { val = 0; }
                    } else {
                        val = 0;
                    }
                    w[i] = val;
                }
                for(int i = 0; i < w.length; i ++) {
                    int clr = w[i]&0xFF;
                    if (budget > 0 && clr > 0) {
                        // The budget is spent front to back. With five positive weights and a
                        // budget of 250, the first channel becomes 1 + 250 = 251, the budget goes
                        // negative, and the rest stay 1.
                        int bp = 255-clr; clr += (bp >= budget ? budget : bp); budget-=bp;
                    }
                    if (clr > level) level = clr;
                    w[i] = (byte)clr;
                }
                node.red = w[0]; node.green = w[1]; node.blue = w[2]; node.cold = w[3]; node.warm = w[4];
                // The earlier uniform channel values are replaced by w. Fade is 0, and hold takes
                // the low byte of dly.
                node.fade = 0; node.hold = (byte)(dly);
                nodes.add(node);
            }

            public RgbcwCurve(int flag) { this.flag = (byte)flag; }

            public RgbcwCurve(boolean rand, int flicker) {
                // The three cells are used as the two arguments of ColorXY for each node; rand
                // selects a different set of cells.
                double[][] cells = new double[][] { {1.0, 0.2}, {0.0, 1.0}, {0.0, 0.0} }; if (rand) { cells = new double[][] { {0.0, 0.1}, {0.0, 1.0}, {1.0, 1.0} }; }

                // integer division, as the device expects
                double hold = ((flicker <= 0 ? 1 : flicker) * 60 - 20)/(cells.length - 1);
                // With max 255, levelFor's threshold is 65.025, so flicker 2 gives hold (120 - 20)
                // / 2 = 50 and flag 0, while flicker 3 gives 80 and flag 64.
                flag = (byte)CurveNode.levelFor(hold, 0.0, 255);

                // i is 1 only on the first pass, so the first node holds for 20.0 and the later
                // ones for hold. Each node after the first uses the previous node as prev when its
                // times are computed.
                int i = 1; for (double[] cell : cells) {
                    nodes.add(new CurveNode(new Util.ColorXY(cell[0], cell[1]), (i != 0) ? 20.0 : hold, 0.0, (nodes.size() > 0) ? nodes.get(nodes.size() - 1) : null, flag));
                    if (i != 0) i = 0;
                }
            }

            public int calcLevel(double bright, double step, CurveNode prev) {
                // maxDiff with no source returns the largest channel of prev but at least 0xFE,
                // and that value is passed to levelFor as max.
                return CurveNode.levelFor(bright, step, CurveNode.maxDiff(prev, null));
            }

            public RgbcwCurve fromJson(String json) {
                try {
                    JSONObject rgb = new JSONObject(json);
                    // Missing keys default to 0.0. Any failure is printed and leaves nodes as they
                    // were if it happens before the clear.
                    Util.UIColor rc = new Util.UIColor(rgb.optDouble("h", 0.0), rgb.optDouble("s", 0.0), rgb.optDouble("b", 0.0));
                    Util.ColorXY cw = new Util.ColorXY(rgb.optDouble("temp", 0.0), rgb.optDouble("cwBrt", 0.0));
                    // The curve is reduced to a single node with zero hold and fade, built from
                    // both the color and the cool-warm values.
                    nodes.clear(); nodes.add(0, new CurveNode(rc, cw, 0.0, 0.0, null, flag));
                } catch (Throwable err) {
                    err.printStackTrace();
                }
                return this;
            }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeByte(mode).writeByte(flag);
                // A count byte precedes the 7-byte nodes, so 3 nodes encode as 3 + 3 * 7 = 24
                // bytes in total.
                processor.writeByte((byte)nodes.size());
                for (CurveNode node : nodes) processor.writeWith(node);
                return this;
            }

            /**
             * Together with getValue, this lets PortableOrm store the curve as the JSON string
             * from toJson and rebuild it through fromJson.
             */
            @Override public Object setValue(Object object) { return fromJson((String)object); }

            public String toJson() {
                try {
                    if (nodes.size() > 0) {
                        Util.UIColor rgb = nodes.get(0).getColor(); Util.ColorXY cw = nodes.get(0).getCoolWarm();
                        // Only the first node is exported; with no nodes, or on a JSON error, the
                        // result is "{}".
                        return new JSONObject().put("h", rgb.getHue()).put("s", rgb.getSaturation()).put("b", rgb.getBrightness()).put("temp", cw.temp).put("cwBrt", cw.brightness).toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "{}";
            }

            public void setFlagBit(boolean on) {
                // Only bit 3 of flag changes; the mode bits set by the constructors are kept.
                flag = (byte)(on ? flag | 8 : flag & ~8);
            }

            /**
             * ORs the computed level into flag, so bits that are already set are never cleared.
             */
            public RgbcwCurve mixWith(double bright, double step, CurveNode prev) { flag = (byte)(calcLevel(bright, step, prev) | flag); return this; }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                mode = processor.readByte(mode); flag = processor.readByte(flag);
                // The count is read as an unsigned byte, and the nodes are appended to the
                // existing list, which is not cleared first.
                short length = BitUtils.unsignedByte(processor.readByte((byte) 0));
                for (int i = 0; i < length; i ++) { CurveNode node= new CurveNode(); nodes.add(node); processor.readWith(node); }

                return this;
            }

            /**
             * Only the first node's channels decide whether the curve counts as on.
             */
            public boolean isOn() { return nodes.size() > 0 && !nodes.get(0).isZero(); }

            @Override public Object getValue() { return toJson(); }

            public static class CurveNodeTail extends CurveNode {
                public byte tail = 0;
                public CurveNodeTail(CurveNode node, byte initOn) {
                    if (node != null) {
                        // Copies every byte except fade, because the tail layout has no fade slot.
                        hold = node.hold; fade = node.fade;
                        red = node.red; green = node.green; blue = node.blue;
                        cold = node.cold; warm = node.warm;
                    }
                    tail = initOn;
                }

                // fade is not part of the tail format
                @Override
                public ProtocolMessages encode(BufProcessor processor) {
                    processor.writeByte(hold).writeByte(red).writeByte(green).writeByte(blue).writeByte(cold).writeByte(warm).writeByte(tail);
                    return this;
                }

                @Override
                public ProtocolMessages decode(BufProcessor processor) {
                    // Mirrors the tail encode: hold, five channels and the tail byte, 7 bytes in
                    // all.
                    hold = processor.readByte(hold);
                    red = processor.readByte(red); green = processor.readByte(green); blue = processor.readByte(blue);
                    cold = processor.readByte(cold); warm = processor.readByte(warm);
                    tail = processor.readByte(tail);
                    return this;
                }
            }

            // 渲染曲线单个节点
            public static class CurveNode extends ProtocolMessages {
                /**
                 * Seven bytes on the wire in the order hold, fade, red, green, blue, cold, warm.
                 */
                public byte hold, fade, red, green, blue, cold, warm;

                public CurveNode() {}
                public CurveNode(Util.UIColor rgb, Util.ColorXY cw, double hold, double fade, CurveNode prev, int fadeFlag) {
                    // With neither color given, every byte stays 0 and no times are computed.
                    if (rgb == null && cw == null) { return;}

                    if (rgb != null) { setRgbInt(rgb.getRed(), rgb.getGreen(), rgb.getBlue()); }
                    if (cw != null) { setCoolWarm(cw.brightness, cw.temp); }
                    setTimes(hold, fade, prev, fadeFlag);
                }
                public CurveNode(Util.ColorXY cw, double hold, double fade, CurveNode prev, int fadeFlag) {
                    // Without a cool-warm value the node keeps zero channels and zero times.
                    if (cw != null) { setCoolWarm(cw.brightness, cw.temp).setTimes(hold, fade, prev, fadeFlag); }
                }
                private static final short unsigned(byte num) { return (short)(num & 0xFF); }
                /**
                 * Scales a channel level by 255 / 1000, so 255 gives 65.025.
                 */
                private static final double toLux(int level) { double lux = level * 255 * 1; return lux / 1000.0; }
                /**
                 * Returns 0 when bright is below toLux(max) and step is below 10.2, and 64
                 * otherwise. With max 255, bright 50 at step 0 gives 0 and bright 80 gives 64.
                 */
                private static final int levelFor(double bright, double step, int max) {
                    double lux = toLux(max);
                    int level = 64;
                    if (bright < lux && step < 10.2) {
                        level = 0;
                    } else if (bright < toLux(max) * 255.0) {
                        int cmp = step < 2601.0 ? -1 : step == 2601.0 ? 0 : 1;
                    }
                    return level;
                }
                /**
                 * With a source node, the result is the largest absolute per-channel difference:
                 * red 10 against 200 with other channels equal gives 190. Without a source, it is
                 * the largest channel of tar, but never below 0xFE because that constant is in the
                 * list.
                 */
                private static final int maxDiff(CurveNode tar, CurveNode src) {
                    int[] vals = src != null ? new int[]{
                            Math.abs(unsigned(src.red) - unsigned(tar.red)), Math.abs(unsigned(src.green) - unsigned(tar.green)), Math.abs(unsigned(src.blue) - unsigned(tar.blue)),
                            Math.abs(unsigned(src.cold) - unsigned(tar.cold)), Math.abs(unsigned(src.warm) - unsigned(tar.warm))
                    } : new int[]{
                            Math.abs(unsigned(tar.red)), Math.abs(unsigned(tar.green)), Math.abs(unsigned(tar.blue)), Math.abs(unsigned(tar.cold)),
                            Math.abs(unsigned(tar.warm)), 0xFE
                    }; int mix = 0; for (int val : vals) { if (val > mix) { mix = val; } }

                    return mix;
                }

                /**
                 * ColorXY is built as (temp, bright), and the cold and warm bytes it yields are
                 * stored.
                 */
                public CurveNode setCoolWarm(double bright, double temp) { Util.ColorXY xy = new Util.ColorXY(temp, bright); cold = (byte)xy.getCold(); warm = (byte)xy.getWarm(); return this; }
                public CurveNode setRgb(double r, double g, double b) { Util.UIColor xy = new Util.UIColor(r, g, b); red = (byte)xy.getRed(); green = (byte)xy.getGreen(); blue = (byte)xy.getBlue(); return this; }

                /**
                 * The unit is 255 when fadeFlag has bit 6, else 1. Hold 20 with unit 1 against a
                 * difference of 254 gives 20000 / 254 * 0.5 + 0.51 = 39.88, so hold is 39. Any
                 * positive hold yields at least 1, and both values are capped at 255. Fade is 25
                 * ticks per unit, so 2 gives 50.
                 */
                public CurveNode setTimes(double hold, double fade, CurveNode prev, int fadeFlag) {
                    if (hold < 0.0 || fade < 0.0) throw new IllegalArgumentException("RGBCWNode.Times() need params > 0!");
                    int vector = maxDiff(this, prev);
                    double unit = (fadeFlag & 0x40) != 0 ? 255 : 1;
                    double holdTicks = hold / unit * 1000.0 / 1.0 / vector * 0.5 + 0.51;
                    this.hold = (byte)(int)((holdTicks > 255.0) ? 255.0 : holdTicks);
                    if (this.hold == 0 && hold > 1e-06) { this.hold = 1; }
                    double fadeTicks = fade / unit * 1000.0 / 40.0;
                    this.fade = (byte)(int)((fadeTicks > 255.0) ? 255.0 : fadeTicks);

                    return this;
                }

                /**
                 * Each channel keeps only the low byte of its int, so 256 becomes 0.
                 */
                public CurveNode setRgbInt(int r, int g, int b) { red = (byte)r; green = (byte)g; blue = (byte)b; return this; }

                @Override
                public ProtocolMessages encode(BufProcessor processor) {
                    processor.writeByte(hold).writeByte(fade).writeByte(red).writeByte(green).writeByte(blue).writeByte(cold).writeByte(warm);
                    return this;
                }

                public boolean hasColor() { return red != 0x00 || green != 0x00 || blue != 0x00; }

                @Override
                public ProtocolMessages decode(BufProcessor processor) {
                    hold = processor.readByte(hold); fade = processor.readByte(fade);
                    red = processor.readByte(red); green = processor.readByte(green); blue = processor.readByte(blue);
                    cold = processor.readByte(cold); warm = processor.readByte(warm);

                    return this;
                }

                public boolean hasCoolWarm() { return cold != 0x00 || warm != 0x00; }

                public Util.UIColor getColor() { return new Util.UIColor(red & 0xFF, green & 0xFF, blue & 0xFF); }
                public Util.ColorXY getCoolWarm() { return new Util.ColorXY(cold & 0xFF, warm & 0xFF); }

                public boolean isZero() { return red == 0 && green == 0 && blue == 0 && cold == 0 && warm == 0; }
            }
        }

        public static final class RawPayload extends ProtocolMessages {
            public short id;
            public byte flag;
            public BufProcessor.ByteTransfer body;

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // A 16-bit id and a flag byte precede a body that the caller must set before
                // encode or decode.
                processor.writeShort(id).writeByte(flag).writeWith(body);
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                id = processor.readShort(id);
                flag = processor.readByte(flag);
                processor.readWith(body);
                return this;
            }
        }

        public static final class IntPayload extends ProtocolMessages {
            public int value;
            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeInt32(value); return this;
            }
            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                value = processor.readInt32(value); return this;
            }
        }

        public static final class TimedPayload extends SubCommandBase {
            public byte mode;
            public int value;

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                super.encode(processor);
                // The mode and value are exchanged only with subOp 0 on encode and subOp 1 on
                // decode; otherwise only the sub-command byte is exchanged.
                if (subOp == 0) { processor.writeByte(mode).writeInt32(value); }
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                if (subOp == 1) { mode = processor.readByte(mode); value = processor.readInt32(value); }
                return this;
            }
        }

        public static class TimedParam extends SubCommandBase {
            public int hour = -1;
            public int minute = -1;
            public int second = -1;

            public TimedParam(int hour, int minute, int second) {
                this.hour = hour; this.minute = minute; this.second = second;
            }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // The sub-command is forced to 0xA2 whatever the caller set. Hour, minute and
                // second then follow as single bytes.
                subOp = -0x5E;

                super.encode(processor);
                processor.writeByte((byte)hour);
                processor.writeByte((byte)minute);
                processor.writeByte((byte)second);
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                // Decode reads signed bytes without forcing a sub-command, so a value such as 200
                // comes back as -56.
                hour = processor.readByte((byte) hour);
                minute = processor.readByte((byte) minute);
                second = processor.readByte((byte) second);
                return this;
            }
        }

        public static class IrKeySupport extends SubCommandBase {
            public int count;
            public byte[] bitmap;

            public boolean needBitmap;
            public IrKeySupport(boolean needBitmap) { this.needBitmap = needBitmap;}

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Encode sends sub-command 0xA1, a 32-bit count and any bitmap.
                subOp = -0x5F;
                super.encode(processor);
                processor.writeInt32(count);
                if(bitmap != null) processor.writeBytes(bitmap);

                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                // The reply is read differently from the request: one leading byte is skipped
                // before the sub-command, the count is a single unsigned byte, and ceil(count / 8)
                // bitmap bytes follow when needed, so 10 keys give 2 bytes.
                processor.readByte((byte)0);
                super.decode(processor);
                count = processor.readByte((byte) 0) & 0xFF;
                if(needBitmap) {
                    bitmap = new byte[(int)Math.ceil(count / 8.0)];
                    processor.readBytes(bitmap);
                }

                return this;
            }

            @Override
            public String toString() {
                return "IrKeySupportRepProt{" +
                        "supportCount=" + count +
                        ", needBitmap=" + needBitmap +
                        ", bitmap=" + Arrays.toString(bitmap) +
                        "}";
            }
        }

        public static class IrFlag extends SubCommandBase {
            public boolean flag;

            public IrFlag(boolean flag) { this.flag = flag; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Uses the same sub-command, 0xA1, as IrKeySupport, followed by one byte holding 1
                // or 0.
                subOp = -0x5F;

                super.encode(processor);
                processor.writeByte((byte)(flag ? 1 : 0));

                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                flag = processor.readByte((byte) 0) != 0;
                return this;
            }
        }

        public static class IrValue extends SubCommandBase {
            public int value = -1;

            public IrValue(int value) { this.value = value; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // Sub-command 0xA0 with the low byte of value; decode reads it back as 0..255.
                subOp = -0x60;

                super.encode(processor);
                processor.writeByte((byte)value);

                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                value = processor.readByte((byte) 0) & 0xFF;
                return this;
            }
        }

        public static final class ChannelPayload extends SubCommandBase {
            public byte mode;
            public byte hold;
            public byte level;

            /**
             * When true, the sub-command byte is neither written nor read, so subOp keeps its
             * current value. It must then be 0 to encode the fields and 1 to decode them.
             */
            private boolean skipBase = false;

            public byte extra = (byte)0xFF;

            public ChannelPayload setSkipBase(boolean skip) { skipBase = skip; return this; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                if (!skipBase) { super.encode(processor); }
                // The field order puts extra before level. extra defaults to 0xFF when the caller
                // leaves it unset.
                if (subOp == 0) { processor.writeByte(mode).writeByte(hold).writeByte(extra).writeByte(level); }
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                if (!skipBase) { super.decode(processor); }
                if (subOp == 1) {
                    mode = processor.readByte(mode); hold = processor.readByte(hold);
                    extra = processor.readByte(extra);
                    level = processor.readByte(level);
                }
                return this;
            }
        }

        public static final class BytesPayload extends SubCommandBase {
            public int value;
            public byte[] bytes;

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                super.encode(processor);
                if (subOp == 0) {
                    // Raw bytes replace the 32-bit value when they are set; decode always reads a
                    // 32-bit value for subOp 1.
                    if(bytes != null) processor.writeBytes(bytes); else processor.writeInt32(value);
                }
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                if (subOp == 1) { value = processor.readInt32(value); }
                return this;
            }
        }

        /**
         * Asks a device which group slots it belongs to; onOff selects the groups that are on (true) or all.
         */
        public static final class GroupStatusQuery extends SubCommandBase {
            public boolean onOff;

            /**
             * The constructor fixes the sub-command at 1, and one byte follows it.
             */
            public GroupStatusQuery(boolean onOff) { this.onOff = onOff; subOp = 1; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                super.encode(processor);
                processor.writeByte((byte)(onOff ? 1 : 0));
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                onOff = processor.readByte((byte)0) != 0;
                return this;
            }
        }

        /**
         * The reply to GroupStatusQuery: the sub-command byte, then one bit per group slot.
         */
        public static final class GroupStatus extends SubCommandBase {
            public boolean onOff;
            public byte[] slots = new byte[0];

            public GroupStatus(boolean onOff) { this.onOff = onOff; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                super.encode(processor);
                processor.writeBytes(slots);
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                super.decode(processor);
                // Takes every byte the processor has left as slots, so this message must be the
                // last thing in its buffer.
                slots = new byte[Math.max(0, processor.remaining())];
                processor.readBytes(slots);
                return this;
            }
        }

        public static final class ToggleFlag extends SubCommandBase {
            public byte on;
            public byte level;
            private boolean skipBase = false;

            public ToggleFlag setSkipBase(boolean skip) { skipBase = skip; return this; }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                // With skipBase the sub-command byte is left out, and subOp then decides on its
                // own whether the two bytes are exchanged.
                if (!skipBase) { super.encode(processor); }
                if (subOp == 0) { processor.writeByte(on).writeByte(level); }
                return this;
            }

            public boolean isOn() { return on == 1; }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                if (!skipBase) { super.decode(processor); }
                if (subOp == 1) { on = processor.readByte(on);  level = processor.readByte(level); }
                return this;
            }
        }
    }

    public static final class ConditionalFlag extends ProtocolMessages {
        public byte type = 0;
        public BufProcessor.ByteTransfer body = null;

        public static boolean checkFlag(int type, int flag) {
            // For any type but 7 the flag counts when it is nonzero. For type 7 it must reach 192
            // as an unsigned byte, so 0xC0 passes and 0xBF does not.
            return type != 7 ? flag != 0 : (flag & 0xFF) >= 192;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeByte(type).writeWith(body);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            type = processor.readByte(type);
            processor.readWith(body);

            return this;
        }

        /**
         * Passes the argument as the type and this message's own type byte as the flag, so a
         * stored 0xC0 passes checkFlagFor(7).
         */
        public boolean checkFlagFor(int type) { return checkFlag(type, this.type); }
    }

    public static class KeyList extends ProtocolMessages {
        public byte count = 0;
        public List<byte[]> blobs = new LinkedList<>();

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Writes the list size as a single byte, then each blob as is, without a per-blob
            // length.
            count = (byte) blobs.size(); processor.writeByte(count);
            for (byte[] blob : blobs) { processor.writeBytes(blob); }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            count = processor.readByte(count);
            // Reads up to 10 four-byte blobs; a count byte from 11 to 127 leaves the blobs unread.
            // Blobs are appended to the existing list.
            if(count <= 10) {
                for(int i = 0; i < BitUtils.unsignedByte(count); i ++) {
                    byte[] key = new byte[4]; processor.readBytes(key); blobs.add(key);
                }
            }

            return this;
        }
    }

    public static class AddressList extends ProtocolMessages{
        public byte count = 0;
        public List<AddressEntry> entries = new LinkedList<>();

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            count = (byte)entries.size(); processor.writeByte(count);
            for(AddressEntry entry: entries) { processor.writeWith(entry);  }

            return this;
        }

        /**
         * Ignores null. Otherwise the key id is converted by Util.stringToBytes to the 4-byte mac,
         * and the key is copied into an IdMessage, so later changes to entry.key do not reach the
         * list.
         */
        public void addEntry(NetworkModels.KeyEntry entry) {
            if(entry != null) {
                AddressEntry e = new AddressEntry();
                e.mac = Util.stringToBytes(entry.keyId, e.mac.length);
                e.payload = new IdMessage(Arrays.copyOf(entry.key, entry.key.length));

                entries.add(e);
            }
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            count = processor.readByte(count);
            // The count is read as an unsigned byte, and entries are appended without clearing the
            // list first.
            for(int i = 0; i < (count & 0xFF); i ++) {
                AddressEntry entry = new AddressEntry();
                processor.readWith(entry);
                entries.add(entry);
            }
            return this;
        }
    }
    public static class AddressEntry extends ProtocolMessages {
        public byte[] mac = new byte[4];
        public IdMessage payload = new IdMessage();

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // A 4-byte mac followed by a length-prefixed IdMessage.
            processor.writeBytes(mac).writeWith(payload);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            processor.readBytes(mac).readWith(payload);
            return this;
        }
    }


    public static class IpAddress extends ProtocolMessages {
        public byte version;     // 0：ipv4，1：ipv6

        public byte[] ip;
        public short port;

        public IpAddress() { version = 0; ip = new byte[4]; }
        /**
         * Only 4- or 16-byte arrays are accepted, and they are kept by reference; the length sets
         * version to 0 or 1. Any other input leaves four zero bytes, version 0 and port 0,
         * ignoring the given port.
         */
        public IpAddress(byte[] ipVal, int port) {
            version = 0;
            ip = new byte[4];
            if(ipVal != null && (ipVal.length == 4 || ipVal.length == 16)) {
                this.ip = ipVal;
                this.version = (byte)((ip.length != 4) ? 1 : 0);
                this.port = (short)port;
            }
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeByte(version).writeBytes(ip).writeShort(port);

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            version = processor.readByte(version);
            // Version 0 reads 4 address bytes and version 1 reads 16, each followed by the port.
            // Any other version consumes only its own byte.
            if(version >= 0 && BitUtils.unsignedByte(version) < 2) {
                ip = new byte[version == 0 ? 4 : 16];
                processor.readBytes(ip); port = processor.readShort(port);
            }

            return this;
        }
    }

    /**
     * Length-prefixed bytes, or a nested message.
     */
    public static class IdMessage extends ProtocolMessages {
        public byte[] value;
        public BufProcessor.ByteTransfer nested;

        public IdMessage() {}
        public IdMessage(byte[] value) { this.value = value; this.nested = null; }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Raw bytes take precedence and are written after a one-byte length. With neither
            // value set, a single zero is written.
            if (value != null) {
                processor.writeByte((byte)(value.length & 0xFF)).writeBytes(value);
            } else if (nested != null) {
                int st, end; st = processor.getWritePos();

                processor.writeByte((byte)0);
                processor.writeWith(nested);

                end = processor.getWritePos(); end = end - st - 1/* skip length field*/;
                // As in SceneData, the length placeholder is patched afterwards with the size of
                // the nested message: a 5-byte nested message gives 5.
                processor.setWritePos(st); processor.writeByte((byte)end); processor.setWritePos(st + end + 1);
            } else { processor.writeByte((byte)0); }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            short len = BitUtils.unsignedByte(processor.readByte((byte) 0));
            // Without nested, len raw bytes are read. With nested, the cursor is moved to mark +
            // len afterwards, so the nested reader cannot overrun or underrun the block.
            if (nested == null) { value = new byte[len]; processor.readBytes(value); }
            else {
                int mark = processor.getReadPos(); processor.readWith(nested); processor.setReadPos(mark + len);
            }
            return this;
        }

        @Override
        public String toString() {
            return "" + (value != null ? (Object) HexUtil.toHex(value) : (Object) nested);
        }
    }

    /**
     * Long-valued TLV; the value length follows from the tag.
     */
    public static class LongTlv extends TlvBase {
        public long value;

        public LongTlv() { length = 1;}
        /**
         * The value width follows from the tag through TlvUtil.tagType, so tag 0x50 gives 2 bytes
         * and tag 0xA0 gives 4.
         */
        public LongTlv(int tag, long value) { length = 1; this.tag = tag; this.value = value; this.length = TlvUtil.tagType(tag); }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // The base encode writes the tag, plus a length only for TLV-range tags, and the value
            // is then written in length bytes.
            super.encode(processor); processor.writeInt(value, length); return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            super.decode(processor); value = processor.readInt(value, length); return this;
        }

        @Override
        public String toString() {
            return "{ T: " + Integer.toHexString(tag) + ", L: " + length + ", V: " + value + "/" + Long.toHexString(value) + " }";
        }
    }

    /**
     * Variable-length TLV with raw bytes or a nested message.
     */
    public static class TlvVar extends TlvBase {
        public ProtocolMessages nested;
        public byte[] value;

        public TlvVar() { this(0, (byte[])null); }
        public TlvVar(int type, ProtocolMessages p) { length = -1; tag = type; nested = p; }
        /**
         * The length follows the array, and is -1 when the array is null.
         */
        public TlvVar(int tag, byte[] test) { length = -1; this.tag = tag; this.length = test != null ? test.length : -1; this.value = test; }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Only tags in TlvUtil.isTlvTag ranges carry a length field, so other tags are
            // rejected.
            if (!TlvUtil.isTlvTag(tag)) throw new IllegalArgumentException("Cannot ToBytes for TLVVar whose tag is not TLV: " + this);

            processor.writeBytes(TlvBase.encodeTag(tag));

            if(nested != null) {
                length = 0;
                int mark = processor.getWritePos();
                // A one-byte zero length is written as a placeholder before the nested message.
                processor.writeBytes(TlvBase.encodeLength(length));

                int st, end; st = processor.getWritePos();
                processor.writeWith(nested);
                end = processor.getWritePos();

                // Fill back.
                byte[] val = TlvBase.encodeLength(end - st);
                // When the real length needs more than one byte, it is written at mark and the
                // nested message is written again right after it, so its final copy starts at the
                // correct place. A 200-byte message takes this path; a 100-byte one is just
                // patched in place.
                if(val.length > 1) {
                    processor.setWritePos(mark); processor.writeBytes(val); processor.writeWith(nested);
                } else { processor.setWritePos(mark); processor.writeBytes(val); processor.setWritePos(end); }
            } else {
                if(value == null) throw new IllegalArgumentException("Cannot ToBytes for TLVVar that has no valueB/valueP: " + this);

                // Raw bytes use their own length, written with the variable-length encoding before
                // the value.
                length = value.length;
                processor.writeBytes(TlvBase.encodeLength(length));
                processor.writeBytes(value);
            }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            // A positive tag set before decode is treated as the required tag, and a different tag
            // in the stream stops decoding.
            int oldTag = tag; super.decode(processor);
            if (!TlvUtil.isTlvTag(tag)) throw new IllegalArgumentException("Cannot FromBytes for TLVVar whose tag is not TLV: " + this);
            if (oldTag > 0 && oldTag != tag) throw new IllegalArgumentException("Cannot FromBytes for TLVVar whose tag is not required: " + this);

            if (length < 0) throw new IllegalArgumentException("Cannot FromBytes for TLVVar that length < 0: " + this);

            // Reads length raw bytes. A nested message, if present, then parses that copy from
            // index 0 and leaves the stream cursor unaffected.
            this.value = new byte[length]; processor.readBytes(value);
            if(nested != null) { nested.read(value, 0); }

            return this;
        }

        @Override
        public String toString() {
            return "{ T: " + Integer.toHexString(tag) + ", L: " + length + ", V: " + ((value != null) ? HexUtil.toHex(value) : null) + ", vP: (" + nested + ") }";
        }
    }

    public abstract static class TlvBase extends ProtocolMessages {
        public int tag;
        public int length;

        public static final byte[] encodeTag(int type) {
            if (type < 0) throw new IllegalArgumentException("TLV-tag should not less than 0.");
            // Tags below 0xBF take one byte. Larger ones take two, with the top bits of the first
            // byte set to 11: 0x104 encodes as 0xC1 0x04. Tags of 0x3FFF or more are rejected.
            if (type < 0xBF) { return new byte[] { (byte) type }; }
            else if(type < 0x3FFF) { return new byte[] { (byte) ((type >> 8) | 0xC0), (byte) (type & 0xFF) }; }
            else { throw new IllegalArgumentException("TLV-tag should not bigger than: " + Integer.toHexString(0xFFFFFF)); }
        }

        public static int readLength(BufProcessor processor) {
            boolean advance = true; byte b = 0x00; int length = 0x00;
            // Big-endian base-128 decoding, where bit 7 of each byte means another byte follows.
            // The bytes 0x81 0x10 give (1 << 7) | 0x10 = 144.
            while (advance) { b = processor.readByte(b); advance = (b & 0x80) == 0x80; length = (length << 7) | (b & 0x7F); }
            return length;
        }

        public static final byte[] encodeLength(int length) {
            if (length < 0) throw new IllegalArgumentException("TLV-length should not less than 0.");
            // The inverse of readLength, using one to three bytes. 144 encodes as 0x81 0x10; 0x7F
            // itself already needs two bytes, 0x80 0x7F.
            if (length < 0x7F) { return new byte[] { (byte) length }; }
            else if(length < 0x3FFF) { return new byte[] { (byte) ((length >> 7) | 0x80), (byte) (length & 0x7F) }; }
            else if(length < 0x1FFFFF) { return new byte[] { (byte) ((length >> 14) | 0x80), (byte) ((length >> 7) | 0x80), (byte) (length & 0x7F) }; }
            else { throw new IllegalArgumentException("TLV-length should not bigger than: " + Integer.toHexString(0x1FFFFFF)); }
        }

        /**
         * Reads a tag and restores the read position, so the same bytes can then be read by the
         * field that owns them.
         */
        public static int peekTag(BufProcessor processor) { int b, tag; b = processor.getReadPos(); tag = readTag(processor); processor.setReadPos(b); return tag; }

        public static int readTag(BufProcessor processor) {
            // A first byte above 0xBF starts a two-byte tag, and its low 6 bits become the high
            // part. If no second byte remains, 0 is returned.
            byte first = processor.readByte((byte) 0); int value; boolean twoBytes; value = first & 0xFF; twoBytes = value > 0xBF; if (twoBytes) { value = first & 0x3F; }
            if (twoBytes) { if (processor.remaining() < 1) return 0; byte second = processor.readByte(first); int flags = second & 0x80; value = (value<<8) | (second & 0xFF); }
            return value;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeBytes(TlvBase.encodeTag(tag));
            // Only TLV-range tags get an explicit length; other tags have a width implied by
            // TlvUtil.tagType.
            if(TlvUtil.isTlvTag(tag)) { processor.writeBytes(TlvBase.encodeLength(length)); }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            tag = TlvBase.readTag(processor); length = -1;
            // TLV tags read their length from the stream, other valid tags take their implied
            // width, and an unknown tag leaves length at -1.
            if (TlvUtil.isTlvTag(tag)) { length = TlvBase.readLength(processor); }
            else if (TlvUtil.isValidTag(tag)) { length = TlvUtil.tagType(tag); }

            return this;
        }

        @Override
        public String toString() {
            return "{ T: " + Integer.toHexString(tag) + ", L: " + length + " }";
        }
    }

    public static class TlvUtil {
        public static int tagType(int tag) {
            // Maps tag ranges to value widths in bytes: 0x00-0x0F carry no value, 0x10-0x4F one
            // byte, 0x50-0x9F two, 0xA0-0xBF four. Two-byte ranges follow the same pattern, so
            // 0x1C10 gives 6 and 0x1E00 gives 8.
            return (tag < 0 ) ? -1 :
                    (tag <= 0x0F) ? 0 :
                            ((0x10 <= tag && tag <= 0x4F) || (0x800 <= tag && tag <= 0xBFF)) ? 1 :
                                    ((0x50 <= tag && tag <= 0x9F) || (0xC00 <= tag && tag <= 0x13FF)) ? 2 :
                                            (0x1800 <= tag && tag <= 0x1BFF) ? 3 :
                                                    ((0xA0 <= tag && tag <= 0xBF) || (0x1400 <= tag && tag <= 0x17FF)) ? 4 :
                                                            (0x1C00 <= tag && tag <= 0x1DFF) ? 6 :
                                                                    (0x1E00 <= tag && tag <= 0x1FFF) ? 8 : -1;
        }
        /**
         * Number of bytes the tag itself occupies; unlike encodeTag, 0xBF counts as one byte here.
         */
        public static int tagSize(int tag) { return (tag < 0) ? -1 : ((tag <= 0xBF) ? 1 : ((tag <= 0x23ff) ? 2 : -1)); }
        /**
         * These two ranges carry an explicit length, so TlvBase reads one after the tag.
         */
        public static boolean isTlvTag(int tag) { return (0x2000 <= tag && tag <= 0x23FF) || (0xC0 <= tag && tag <= 0x7FF); }
        public static boolean isValidTag(int tag) { return tagType(tag) >= 0; }
        public static boolean isKnownTag(int tag) { return isTlvTag(tag) || isValidTag(tag); }
    }

    public static class WifiCredentials extends ProtocolMessages {
        public IdMessage ssid = new IdMessage();
        public IdMessage psw = new IdMessage();

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Two length-prefixed byte strings, ssid first.
            processor.writeWith(ssid).writeWith(psw);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            processor.readWith(ssid);
            processor.readWith(psw);
            return this;
        }

        @Override
        public String toString() {
            return "{ ssid: " + ssid + ", psw: " + psw + "}";
        }
    }

    public static class PlainLinkInfo extends ProtocolMessages {
        public int kind;
        public IdMessage name = new IdMessage();

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeShort((short)kind).writeWith(name);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            // kind is widened as an unsigned 16-bit value, so 0xFFFF reads as 65535.
            kind = BitUtils.unsignedShort(processor.readShort((short)kind));
            processor.readWith(name);
            return this;
        }
    }

    public static class LinkInfo extends ProtocolMessages {
        public byte linkType = 0x2;
        public ProtocolMessages body = null;
        public ProtocolFields.ValueMap extra = new ProtocolFields.ValueMap();

        public LinkInfo() {}
        /**
         * ssid and password are stored as UTF-8 bytes with link type 1. The address, when given,
         * is added to the extra map under key 258 as a TypeDetailField.
         */
        public LinkInfo(String ssid, String psw, CommAddr.IpAddr addr) throws UnsupportedEncodingException {
            if(ssid == null || psw == null) {
                throw new IllegalArgumentException("WiFiLan LinkInfo must init with valid ssid(" + ssid + ") and psw("
                        + (psw == null ? null : "***") + ").");
            }
            this.linkType = 0x1;
            WifiCredentials wifi = new WifiCredentials();
            wifi.ssid = new IdMessage(ssid.getBytes("UTF-8"));
            wifi.psw = new IdMessage(psw.getBytes("UTF-8"));
            body = wifi;
            if(addr != null) {
                extra.entries.put(258,
                        new ProtocolFields.TypeDetailField(
                                new IpAddress(addr.getIpBytes(), addr.getPort())));
            }
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            processor.writeByte(linkType).writeWith(body).writeWith(extra);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            linkType = processor.readByte(linkType);
            // Type 0 reads plain link info and type 1 reads WiFi credentials. Other types keep the
            // current body, which is null unless the caller set one, and then nothing more is read
            // before the map.
            switch (linkType) {
                case 0x0: { body = new PlainLinkInfo(); break; }
                case 0x1: { body = new WifiCredentials(); break; }
                default: break;
            }
            if (body != null)  { processor.readWith(body); }

            // extra is replaced on every decode, so entries from an earlier object are never
            // merged with the received ones.
            extra = new ProtocolFields.ValueMap();
            processor.readWith(extra);
            return this;
        }

    }


    public static class ExtendedPacket extends ProtoWrapper {
        /**
         * Fixes the type byte at 0x0D; the body must still be assigned before encode or decode.
         */
        public ExtendedPacket() { type = 0x0D; }

        public static class PairInfo extends ProtocolMessages {
            public byte flag = 0;
            public short value = -1;

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeByte(flag).writeShort(value);
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                flag = processor.readByte(flag);
                value = processor.readShort(value);
                return this;
            }
        }

        public static class ShortListAlias extends ShortList {}

        public static class EmptyTail extends EmptyProtocol {}

        public static class ShortList extends ProtocolMessages {
            /**
             * Each item is a raw 16-bit value after a one-byte count.
             */
            public ListField<Short> items = new ListField<>(BufProcessor::writeShort, processor -> readShort(processor));

            private static Short readShort(BufProcessor processor) {
                return processor.readShort((short) 0);
            }

            @Override
            public ProtocolMessages encode(BufProcessor processor) {
                processor.writeWith(items);
                return this;
            }

            @Override
            public ProtocolMessages decode(BufProcessor processor) {
                processor.readWith(items);
                return this;
            }
        }
    }

    public static class ListField<TYPE> extends ProtocolMessages {
        public byte count = 0;
        public List<TYPE> items = new ArrayList<>(0);

        ItemWriter<TYPE> writer;
        ItemReader<TYPE> reader;

        public ListField(ItemWriter<TYPE> writer, ItemReader<TYPE> reader) {
            this.writer = writer; this.reader = reader;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // The count byte is taken from the list size each time, and each item is then written
            // by the supplied writer.
            count = (byte)items.size(); processor.writeByte(count);
            for(TYPE entry: items) { writer.ms(processor, entry); }

            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            count = processor.readByte(count);
            // The list is cleared first, so decoding into a reused field does not keep stale
            // items.
            items.clear();
            for(int i = 0; i < count; i ++) {
                TYPE item = reader.fs(processor);
                items.add(item);
            }

            return this;
        }

        @Override
        public String toString() {
            return "{ count: " + (int) count + ", items[" + items.size() + "]: " + items + "}";
        }

        public interface ItemReader<TYPE> { TYPE fs(BufProcessor processor); }
        public interface ItemWriter<TYPE> { void ms(BufProcessor processor, TYPE item); }
    }

    public static class NetTimedCommand extends TimedCommand {
        @Override
        public TimedCommand configure(UniId sourceId, UniId relayId, int destShort, UniId destId, int srcShort) {
            // Only the two time shorts are set; the ids are ignored. timeTo is derived from
            // srcShort and timeFrom from destShort, as in SessionPacket.
            timeTo = BitUtils.toShort(timeTo, srcShort); timeFrom = BitUtils.toShort(timeFrom, destShort);
            return this;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Only the schedule is exchanged; the two time shorts are not written or read.
            processor.writeWith(schedule); return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            processor.readWith(schedule); return this;
        }
    }

    /**
     * Encodes and decodes to zero bytes and ignores configure, so it can stand wherever a
     * TimedCommand is required but nothing is sent.
     */
    public static class TimedCommandNoop extends TimedCommand {
        @Override
        public TimedCommand configure(UniId sourceId, UniId relayId, int destShort, UniId destId, int srcShort) {
            return this;
        }

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            return this;
        }
    }

    public abstract static class TimedCommand extends ProtocolMessages {
        public short timeFrom;
        public short timeTo;
        public SegmentFrame schedule = null;

        public abstract TimedCommand configure(UniId sourceId, UniId relayId, int destShort, UniId destId, int srcShort);

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Base layout: timeFrom, timeTo, then the schedule frame, which must be set for
            // anything to follow.
            processor.writeShort(timeFrom).writeShort(timeTo).writeWith(schedule);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            timeFrom = processor.readShort(timeFrom);
            timeTo = processor.readShort(timeTo);
            processor.readWith(schedule);
            return this;
        }
    }

    public static class SubCommandBase extends ProtocolMessages {
        public byte subOp = 0x0;

        @Override
        public ProtocolMessages encode(BufProcessor processor) {
            // Subclasses call this first, so the sub-command byte always comes before their
            // fields.
            processor.writeByte(subOp);
            return this;
        }

        @Override
        public ProtocolMessages decode(BufProcessor processor) {
            subOp = processor.readByte(subOp);
            return this;
        }
    }

    public static class EmptyProtocol extends ProtocolMessages {
        @Override
        public ProtocolMessages encode(BufProcessor processor) {return this;}
        @Override
        public ProtocolMessages decode(BufProcessor processor) {return this;}
    }

    public static class CtrlCodes {
        public static short makeCode(int ctrlCode, boolean isAckRequired) {
            // Builds 0x50 plus the low nibble of ctrlCode, with another 0x08 when that nibble is 8
            // or more: 3 gives 0x53 and 0x0A gives 0x62.
            return (short)(0x50 + (((ctrlCode&0x0F) < 0x08) ? 0x00 : 0x08) + (ctrlCode&0x0F));
        }
        public static short makeFlags(int ctrlCode, boolean resp, boolean cpu) {
            // Low nibble is the control code. Bits 4 and 5 hold 0x10 for a request, 0x20 for a CPU
            // response and 0x30 for any other response.
            return (short)((ctrlCode&0x0F) | (resp ? (cpu ? 0x0020 : 0x0030) : 0x0010));
        }

        public static boolean setVersion(int peek) {
            // Bits below 4 are dropped, so any code whose remaining bits are 0x20 or 0x30 passes:
            // 0x2F passes and 0x1F does not.
            peek = peek & 0xFFF0;

            return peek == 0x20 || peek == 0x30;
        }
    }

}
