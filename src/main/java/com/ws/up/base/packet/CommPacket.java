/*
 * Holds one communication packet: a destination address, a byte buffer with an offset, a sending
 * flag, and optional listener and timed-command references. copy duplicates the address through
 * deepCopy, the buffer and the flag, but the listener and callback are shared with the original.
 * toPacket wraps the raw bytes, and toEncodedPacket builds a processor from the codec that
 * CodecSelector picks for this packet.
 */
package com.ws.up.base.packet;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.base.protocol.CodecSelector;
import com.dalvetec.utils.DeepCopy;
import com.dalvetec.utils.HexUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class CommPacket extends DeepCopy.CloneableBox {
    public static final class PacketTag {}

    public CommAddr address;
    public byte[] data;
    /**
     * dump uses this as the length of the hex prefix it prints.
     */
    public int offset = 0;
    /**
     * Starts true; copy gives the clone its own flag holding the current value, so changing one
     * does not change the other.
     */
    public AtomicBoolean sending = new AtomicBoolean(true);

    public PacketTag listener = null;
    public ProtocolMessages.TimedCommand callback = null;

    public CommPacket(CommAddr addr, byte[] packetData, int dataOffset){
        address = addr;
        data = packetData;
        offset = dataOffset;
    }

    public CommPacket(CommAddr addr, byte[] tcpPacketData){
        address = addr;
        data = tcpPacketData;
        offset = 0;
    }

    public CommPacket(CommAddr addr){
        address = addr;
        // An address-only packet starts with a zero-filled 256-byte buffer and offset 0.
        data = new byte[256];
        offset = 0;
    }

    @Override
    public String toString(){  return address+" << " + dump(); }

    /**
     * Null when the address or data is missing; otherwise reads data from index 0, whatever the
     * offset is.
     */
    public BufProcessor toPacket(){ return address==null || data==null ? null : new BufProcessor(data, 0); }

    public BufProcessor toEncodedPacket(boolean crc){ return address==null || data==null ? null : new CodecSelector(this).getCodec().createProcessor(crc); }

    /**
     * Length of the whole buffer, not the offset; 0 when data is null.
     */
    public int getDataLength(){
        return data!=null ? data.length : 0;
    }

    public CommPacket copy(){
        final CommPacket clone = (CommPacket)super.clone();

        // If the base clone yields null, copy returns null as well.
        if( clone==null ){
            return null;
        }

        clone.address = address!=null ? address.deepCopy() : null;
        clone.data    = data!=null ? data.clone() : null;
        clone.sending = new AtomicBoolean( sending.get() );
        clone.listener = listener;
        clone.callback = callback;

        return clone;
    }

    @Override
    public Object clone(){  return copy(); }

    public String dump(){
        // For example, offset 3 gives "[3]" followed by the hex prefix of the first 3 bytes, and
        // offset 0 gives "[0]--".
        return "[" + offset + "]" + (offset>0 ? HexUtil.toHexPrefix(data, offset) : "--");
    }
}
