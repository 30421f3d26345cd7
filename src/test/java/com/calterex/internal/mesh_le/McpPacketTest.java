/*
 * Checks MCP packet handling in several steps. McpMessageProcessor.dispatch reads a reply built by
 * McpLayer into a Message posted to a main-looper handler, and it refuses a packet that is too
 * short or has an unknown opcode. MeshActionParser and MeshActionFactory fill action parameters,
 * and McpCipher masks a packet past its header and restores it. received fills only when the main
 * looper is idled.
 */
package com.calterex.internal.mesh_le;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterex.csrmesh2.MeshAction;
import com.calterex.csrmesh2.MeshActionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** MCP packets: built by McpLayer, parsed by the message table, masked by McpCipher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McpPacketTest {

    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy, because the looper recycles the original once
            // handleMessage returns.
            received.add(Message.obtain(msg));
        }
    };

    @Test
    public void groupIdReplyIsParsedIntoTheHandlerBundle() {
        // A 14-byte packet with opcode 0x11, source 0x1234 and destination 0x8001; the writes
        // below fill bytes 8 to 12.
        Packet reply = McpLayer.getInstance().createPacket(14, (byte) 0x11, 0x1234, 0x8001);
        reply.writeByte((byte) 2, 8);   // model
        reply.writeByte((byte) 3, 9);   // group index
        reply.writeByte((byte) 5, 10);  // instance
        // The group id takes bytes 11 and 12; the true flag sets their byte order, which must
        // match how the table reads them back as 0x0456.
        reply.writeInt(0x0456, 11, 2, true);

        // 77 is the request id, copied into the bundle as MESHREQUESTID.
        assertTrue(McpMessageProcessor.dispatch(0x11, handler, 77, reply));
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        // 0xCC is the message code this reply is delivered under.
        assertEquals(0xCC, received.get(0).what);
        Bundle b = received.get(0).getData();
        assertEquals(0x1234, b.getInt("DeviceIdSrc"));
        assertEquals(0x8001, b.getInt("DESTDEVICEID"));
        assertEquals(77, b.getInt("MESHREQUESTID"));
        assertEquals(2, b.getInt("Model"));
        assertEquals(3, b.getInt("GroupIndex"));
        assertEquals(5, b.getInt("Instance"));
        assertEquals(0x0456, b.getInt("GroupID"));
    }

    @Test
    public void replyShorterThanItsFieldsIsRejected() {
        // Number-of-groups reply: model at 8 and count at 9, so 9 bytes are one short.
        Packet shortReply = McpLayer.getInstance().createPacket(9, (byte) 0x0E, 1, 2);
        assertFalse(McpMessageProcessor.dispatch(0x0E, handler, 1, shortReply));
        // An opcode the table does not know is refused too, and neither call posts a message.
        assertFalse(McpMessageProcessor.dispatch(0x7F7F, handler, 1, shortReply));
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty());
    }

    @Test
    public void powerSetStateActionIsParsedWithItsState() {
        // device 0x0102, extended opcode 0x8901, state 1
        MeshAction action = MeshActionParser.parseAction(new byte[] {2, 1, (byte) 0x89, 1, 1});
        assertNotNull(action);
        assertArrayEquals(new byte[] {1}, action.getParameters().get("State").getByteArrayValue());
    }

    @Test
    public void tuningGetStatsActionCarriesItsPart() {
        MeshAction action = MeshActionFactory.TuningModelApiGetStats(0x8001, 5);
        // The part number 5 is carried as four bytes, most significant first.
        assertArrayEquals(new byte[] {0, 0, 0, 5}, action.getParameters().get("part").getByteArrayValue());
    }

    @Test
    public void cipherMasksThePayloadAndDecodesItBack() throws Exception {
        McpLayer.getInstance().setNetworkIv(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x5A);
        byte[] plain = {0, 0, 1, 0x34, 0x12, 0x01, (byte) 0x80, (byte) 0x89, 0x04, 0x07};

        byte[] encoded = McpCipher.encode(plain, key);
        // The first five bytes pass through unmasked and the rest change; decode with the same key
        // and network IV restores the whole packet.
        assertArrayEquals(Arrays.copyOf(plain, 5), Arrays.copyOf(encoded, 5));
        assertFalse(Arrays.equals(plain, encoded));
        assertArrayEquals(plain, McpCipher.decode(encoded, key));
    }

    @Test(expected = MeshException.class)
    public void cipherRejectsPacketWithoutFullHeader() throws Exception {
        // Seven bytes fall short of a full header, so encode throws MeshException.
        McpCipher.encode(new byte[7], new byte[16]);
    }
}
