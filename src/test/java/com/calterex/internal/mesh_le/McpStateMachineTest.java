/*
 * Drives McpStateMachine without a link. extractStateKey turns a packet's opcode into a key, and
 * the active state's getHandler maps that key to a PacketBuilder, falling back to a default
 * handler for keys it does not know. The tests also call buildPackets directly on a handler to see
 * what it returns and which Message it posts to the machine's Handler.
 */
package com.calterex.internal.mesh_le;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Which handler of the MCP state machine's idle state an incoming packet reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McpStateMachineTest {

    /**
     * Each test gets its own machine, which posts to the main looper.
     */
    private final McpStateMachine machine = new McpStateMachine(1, new Handler(Looper.getMainLooper()));

    @Test
    public void twoByteOpcodeSelectsItsOwnHandler() {
        Packet flush = McpLayer.getInstance().createPacket(10, (byte) 0xEF, 1, 2);
        flush.writeByte((byte) 0x11, 8);
        int key = machine.extractStateKey(flush);
        // 0xEF marks a two-byte opcode, so the byte at offset 8 joins it: 0xEF then 0x11 gives
        // 0xEF11 in the low 16 bits.
        assertEquals(0xEF11, key & 0xFFFF);

        PacketBuilder handler = machine.getActiveState().getHandler(key & 0xFFFF);
        assertNotNull(handler);
        assertNotSame(machine.getActiveState().getDefaultHandler(), handler);
    }

    @Test
    public void unknownOpcodeFallsBackToTheRelayHandler() {
        Packet other = McpLayer.getInstance().createPacket(9, (byte) 0x41, 1, 2);
        int key = machine.extractStateKey(other);
        // 0x41 is a one-byte opcode, so the key is the opcode alone; with no handler of its own,
        // it gets the default one.
        assertEquals(0x41, key);
        assertSame(machine.getActiveState().getDefaultHandler(), machine.getActiveState().getHandler(key));
    }

    @Test
    public void beaconPayloadReplyWithAnEmptyAckAndNothingBufferedEndsTheSession() {
        machine.setState(14);   // set beacon payload
        Packet reply = McpLayer.getInstance().createPacket(13, (byte) 103, 1, 2);   // type 0, ACK mask 0, id 0
        // A null from buildPackets is how the handler says it has nothing more to send for this
        // request.
        assertNull(machine.getActiveState().getHandler(103).buildPackets(reply, new Bundle(), 0));
    }

    @Test
    public void deviceTypeAnnounceReportsTheDevicesOwnValues() {
        final List<Bundle> reported = new ArrayList<>();
        McpStateMachine listening = new McpStateMachine(1, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only message code 257 is kept, the code the announce handler reports on.
                if (msg.what == 257) reported.add(msg.getData());
            }
        });
        Packet announce = McpLayer.getInstance().createPacket(18, (byte) 0x1A, 0x8005, 2);
        announce.writeInt(0x0A12, 8, 2, true);    // company code
        announce.writeInt(0x0304, 10, 2, true);   // type encoding
        announce.writeInt(7, 12, 1, true);        // size
        announce.writeInt(0x8100, 16, 2, true);   // target destination
        // A packet received in the idle state comes with no request bundle.
        assertNull(listening.getActiveState().getHandler(0x1A).buildPackets(announce, null, 0x1A));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reported.size());
        Bundle b = reported.get(0);
        assertEquals(0x8005, b.getInt("DeviceIdSrc"));
        assertEquals(0x0A12, b.getInt("CompanyCode"));
        assertEquals(0x0304, b.getInt("TypeEncoding"));
        assertEquals(7, b.getInt("LotSize"));
        assertEquals(0x8100, b.getInt("TargetDestination"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void twoByteOpcodeWithoutSecondByteIsRefused() {
        // An 8-byte packet has no byte at offset 8 for the second opcode byte, so the key cannot
        // be formed.
        machine.extractStateKey(McpLayer.getInstance().createPacket(8, (byte) 0xEF, 1, 2));
    }
}
