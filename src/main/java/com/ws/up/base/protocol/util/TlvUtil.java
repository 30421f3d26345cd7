package com.ws.up.base.protocol.util;

import com.ws.up.base.protocol.ProtocolMessages;

/**
 * TLV helpers: the tag rules of ProtocolMessages.TlvUtil, and reading a TLV's value as a number.
 */
public class TlvUtil extends ProtocolMessages.TlvUtil {

    /**
     * The value of a TLV as an int: a LongTlv's value, or the bytes of a TlvVar read big-endian
     * (at most the last 4 count). -1 when there is no value.
     */
    public static int toInt(ProtocolMessages.TlvBase tlv) {
        if (tlv instanceof ProtocolMessages.LongTlv) return (int) ((ProtocolMessages.LongTlv) tlv).value;
        if (tlv instanceof ProtocolMessages.TlvVar && ((ProtocolMessages.TlvVar) tlv).value != null) {
            byte[] value = ((ProtocolMessages.TlvVar) tlv).value;
            if (value.length == 0) return -1;
            int result = 0;
            for (byte b : value) result = (result << 8) | (b & 0xFF);
            return result;
        }
        return -1;
    }
}
