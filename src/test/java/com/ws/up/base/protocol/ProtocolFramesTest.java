/*
 * Checks that protocol messages encode to bytes and decode back unchanged. It covers a
 * SegmentFrame around an IntPayload body and its plain form, TLV length and tag coding, LongTlv, a
 * timer entry, how BaseDevice.wrapPacket picks a frame, and run-length expansion. Each round trip
 * writes into a byte array with write(buf, 0), which returns the number of bytes written, and
 * reads the array back into a fresh object from offset 0. Reading fills whatever body object the
 * frame already holds, so a body has to be set before read is called.
 */
package com.ws.up.base.protocol;

import static org.junit.Assert.*;

import com.ws.up.frame.devices.BaseDevice;

import org.junit.Test;

public class ProtocolFramesTest {

    /**
     * Builds an IntPayload holding v, to serve as a frame body in the tests below.
     */
    private static ProtocolMessages.MessageBase.IntPayload intPayload(int v) {
        ProtocolMessages.MessageBase.IntPayload p = new ProtocolMessages.MessageBase.IntPayload();
        p.value = v;
        return p;
    }

    @Test
    public void segmentFrameRoundTrip() {
        ProtocolMessages.SegmentFrame out = new ProtocolMessages.SegmentFrame();
        out.id = 0x1234; out.lengthA = 6; out.body = intPayload(0x01020304);
        byte[] buf = new byte[32];
        int n = out.write(buf, 0);
        // The 8 bytes are four before the body plus the four-byte int. buf[3] holds the body
        // length, and buf[4] holds the int's top byte 0x01, so the int is written high byte first.
        assertEquals(8, n);
        assertEquals(4, buf[3]); // lengthB is the body length, filled in after the body
        assertEquals(0x01, buf[4]);

        ProtocolMessages.SegmentFrame in = new ProtocolMessages.SegmentFrame();
        // read decodes into this preset body, which is why the value is checked on body rather
        // than on in.
        ProtocolMessages.MessageBase.IntPayload body = new ProtocolMessages.MessageBase.IntPayload();
        in.body = body;
        in.read(buf, 0);
        // plain was never set on out, so false here shows that the read takes it from the bytes.
        assertFalse(in.plain);
        assertEquals(0x1234, in.id);
        assertEquals(6, in.lengthA);
        assertEquals(4, in.lengthB);
        assertEquals(0x01020304, body.value);
    }

    @Test
    public void shortIdsMakePlainFrames() {
        ProtocolMessages.SegmentFrame out = new ProtocolMessages.SegmentFrame();
        out.id = 0x45; out.plain = true; out.body = intPayload(7);
        byte[] buf = new byte[16];
        // The same four-byte body now gives 6 bytes, which leaves two bytes before it: two fewer
        // than in the frame above.
        assertEquals(6, out.write(buf, 0));
        ProtocolMessages.SegmentFrame in = new ProtocolMessages.SegmentFrame();
        in.body = new ProtocolMessages.MessageBase.IntPayload();
        in.read(buf, 0);
        assertTrue(in.plain);
    }

    @Test
    public void tlvLengthsAndTags() {
        // 0x7E fits in one byte and is written as itself. 0x1234 takes two bytes, and readLength
        // recovers it through a BufProcessor. Tag 0xC5 takes two bytes, and a negative length is
        // rejected.
        assertArrayEquals(new byte[]{0x7E}, ProtocolMessages.TlvBase.encodeLength(0x7E));
        byte[] two = ProtocolMessages.TlvBase.encodeLength(0x1234);
        assertEquals(2, two.length);
        assertEquals(0x1234, ProtocolMessages.TlvBase.readLength(new BufProcessor(two, 0)));
        assertEquals(2, ProtocolMessages.TlvBase.encodeTag(0xC5).length);
        try { ProtocolMessages.TlvBase.encodeLength(-1); fail(); } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void longTlvTakesItsSizeFromTheTag() {
        ProtocolMessages.LongTlv out = new ProtocolMessages.LongTlv(0x50, 0x1234);
        assertEquals(2, out.length);
        byte[] buf = new byte[8];
        // Three bytes are the tag plus the two value bytes, with no length byte, so the reader at
        // 68 has to work out the value's size from the tag alone.
        assertEquals(3, out.write(buf, 0));
        ProtocolMessages.LongTlv in = new ProtocolMessages.LongTlv();
        in.read(buf, 0);
        assertEquals(0x50, in.tag);
        assertEquals(0x1234, in.value);
    }

    @Test
    public void timerEntryRoundTrip() {
        ProtocolMessages.MessageBase.EasyLocalTimerProt t = new ProtocolMessages.MessageBase.EasyLocalTimerProt();
        // Builds entry 5 at 07:30:00 on repeat day 1 with level on at 0.5. It fills exactly the
        // 7-byte buffer, and an hour of 25 must throw.
        t.setPosition(5); t.setTime(7, 30, 0); t.addRepeatDay(1); t.setLevel(true, 0.5);
        byte[] buf = new byte[7];
        assertEquals(7, t.write(buf, 0));
        ProtocolMessages.MessageBase.EasyLocalTimerProt back = new ProtocolMessages.MessageBase.EasyLocalTimerProt();
        back.read(buf, 0);
        assertEquals(5, back.getPosition());
        assertEquals(t.toTimeLong(), back.toTimeLong());
        assertEquals(1, back.getCmd());
        try { t.setTime(25, 0, 0); fail(); } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void deviceCommandBecomesItsFrame() {
        ProtocolMessages.ProtocolPayload cmd = new ProtocolMessages.ProtocolPayload((byte) 5, true, false, new byte[]{1, 2});
        // A ProtocolPayload with the even code 6 becomes a plain frame that keeps the very same
        // payload object, and its type code becomes the frame id. Any other body gives a frame
        // that is not plain.
        ProtocolMessages.SegmentFrame frame = BaseDevice.wrapPacket(cmd, 6);
        assertTrue(frame.plain);
        assertEquals(cmd.typeCode, frame.id);
        assertEquals(6, frame.lengthA);
        assertSame(cmd, frame.body);
        // odd codes are replies and cannot be sent
        assertNull(BaseDevice.wrapPacket(cmd, 7));
        ProtocolMessages.SegmentFrame seq = BaseDevice.wrapPacket(intPayload(1), 2);
        assertFalse(seq.plain);
    }

    @Test
    public void aLongRunExpandsInFull() {
        byte[] out = RleDecoder.expand(new byte[]{(byte) 0xFF, 7});     // one run of 127 sevens
        assertEquals(127, out.length);
        // Checking index 126 shows that the run is written out to its last byte.
        assertEquals(7, out[126]);
    }
}
