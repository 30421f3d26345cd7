/*
 * Holds a fixed table from MCP opcode to an integer length, filled once when the class loads.
 * Single-byte opcodes are keys as written. Two-byte opcodes are packed by combineBytes into a
 * 16-bit key; every packed high byte here is 0x81 or above, so those keys start at 0x8100 and
 * never collide with single-byte ones. Values run from 1 to 18, and looking up an opcode not
 * listed returns null from the map.
 */
package com.calterex.internal.mesh_le;

import java.util.HashMap;

/**
 * Provides lookup table for MCP packet sizes based on opcodes
 */
final class OpcodeLengths {
    /**
     * Keyed the same way as the McpMessageProcessor registry: the plain byte for short opcodes,
     * and the high byte shifted left 8 and ORed with the low byte for wide ones.
     */
    static final HashMap<Integer, Integer> lengths = new HashMap<Integer, Integer>();
    static {
        lengths.put(0x50, 10);
        lengths.put(0x51, 10);
        lengths.put(0x52, 9);
        lengths.put(0x53, 13);
        lengths.put(0x54, 13);
        lengths.put(0x55, 13);
        lengths.put(0x56, 10);

        lengths.put(0x30, 11);
        lengths.put(0x31, 9);
        lengths.put(0x32, 8);
        lengths.put(0x33, 9);
        lengths.put(0x34, 11);
        lengths.put(0x35, 9);
        // Wide opcodes go through combineBytes so the key matches the packed form; 0x84 and 0x00
        // become 0x8400.
        lengths.put(combineBytes((byte)0x84, (byte)0x00), 13);
        lengths.put(combineBytes((byte)0x84, (byte)0x01), 11);
        lengths.put(combineBytes((byte)0x83, (byte)0x00), 10);
        lengths.put(combineBytes((byte)0x83, (byte)0x01), 12);

        lengths.put(0x60, 15);
        lengths.put(0x62, 10);
        lengths.put(0x63, 18);
        lengths.put(0x64, 9);
        lengths.put(0x65, 14);
        lengths.put(0x66, 8);
        lengths.put(0x66, 8);
        lengths.put(0x67, 13);
        lengths.put(0x68, 9);

        lengths.put(combineBytes((byte)0x81, (byte)0x00), 16);
        lengths.put(combineBytes((byte)0x81, (byte)0x01), 10);
        lengths.put(combineBytes((byte)0x81, (byte)0x02), 16);

        lengths.put(0x03, 11);
        lengths.put(0x04, 16);
        lengths.put(0x05, 18);
        lengths.put(0x06, 16);
        lengths.put(0x07, 9);
        lengths.put(0x08, 16);
        lengths.put(0x09, 9);
        lengths.put(0x0a, 17);
        lengths.put(0x0b, 10);

        lengths.put(0x0c, 12);
        lengths.put(0x12, 12);

        lengths.put(0x13, 9);
        lengths.put(0x14, 12);

        lengths.put(0x70, 10);
        lengths.put(0x71, 11);
        lengths.put(0x72, 10);
        lengths.put(0x73, 9);

        // 0x01 has no entry, so a lookup for it returns null even though OpcodeSet lists it.
        lengths.put(0x00, 1);
        lengths.put(0x02, 6);

        lengths.put(0x1A, 18);

        lengths.put(combineBytes((byte)0xEF, (byte)0x10), 18);
        lengths.put(combineBytes((byte)0xEF, (byte)0x11), 18);
        lengths.put(combineBytes((byte)0xEF, (byte)0x40), 2);
        lengths.put(combineBytes((byte)0xEF, (byte)0x42), 2);

        lengths.put(0x78, 9);
        lengths.put(0x79, 17);
        lengths.put(0x7A, 9);
        lengths.put(0x7B, 9);

        lengths.put(0x0d, 10);
        lengths.put(0x0e, 11);
        lengths.put(0x0f, 14);
        lengths.put(0x10, 11);
        lengths.put(0x11, 14);

        lengths.put(combineBytes((byte)0x8a, (byte)0x00), 10);
        lengths.put(combineBytes((byte)0x8a, (byte)0x01), 11);
        lengths.put(combineBytes((byte)0x8a, (byte)0x02), 15);
        lengths.put(combineBytes((byte)0x8a, (byte)0x03), 16);
        lengths.put(combineBytes((byte)0x8a, (byte)0x04), 17);
        lengths.put(combineBytes((byte)0x8a, (byte)0x05), 18);
        lengths.put(combineBytes((byte)0x8a, (byte)0x06), 14);
        lengths.put(combineBytes((byte)0x8a, (byte)0x07), 10);
        lengths.put(combineBytes((byte)0x8a, (byte)0x08), 18);
        lengths.put(combineBytes((byte)0x8a, (byte)0x09), 17);
        lengths.put(combineBytes((byte)0x8a, (byte)0x0a), 13);
        lengths.put(combineBytes((byte)0x8a, (byte)0x0b), 12);
        lengths.put(combineBytes((byte)0x8a, (byte)0x0c), 10);
        lengths.put(combineBytes((byte)0x8a, (byte)0x0d), 10);
        lengths.put(combineBytes((byte)0x8a, (byte)0x0e), 10);

        lengths.put(combineBytes((byte)0x82, (byte)0x00), 14);
        lengths.put(combineBytes((byte)0x82, (byte)0x01), 15);

        lengths.put(combineBytes((byte)0x89, (byte)0x00), 10);
        lengths.put(combineBytes((byte)0x89, (byte)0x01), 11);
        lengths.put(combineBytes((byte)0x89, (byte)0x02), 9);
        lengths.put(combineBytes((byte)0x89, (byte)0x03), 10);
        lengths.put(combineBytes((byte)0x89, (byte)0x04), 10);
        lengths.put(combineBytes((byte)0x89, (byte)0x05), 11);
        lengths.put(combineBytes((byte)0x89, (byte)0x06), 10);
        lengths.put(combineBytes((byte)0xEF, (byte)0x30), 17);

        lengths.put(0x69, 9);
        lengths.put(0x6a, 9);
        lengths.put(0x6b, 9);
        lengths.put(0x6c, 8);
        lengths.put(0x6d, 17);
        lengths.put(0x6e, 9);
        lengths.put(0x6f, 9);

        lengths.put(0x20, 11);
        lengths.put(0x21, 9);
        lengths.put(0x22, 12);
        lengths.put(0x23, 11);
        lengths.put(0x24, 12);
        lengths.put(0x25, 12);
        lengths.put(0x26, 11);
        lengths.put(0x27, 11);
        lengths.put(0x28, 12);
        lengths.put(0x29, 10);

        lengths.put(0x75, 11);
        lengths.put(0x76, 9);
        lengths.put(0x77, 11);
        lengths.put(0x7f, 16);

        lengths.put(combineBytes((byte)0xEF, (byte)0x02), 13);
        lengths.put(combineBytes((byte)0xEF, (byte)0x03), 18);
        lengths.put(combineBytes((byte)0xEF, (byte)0x05), 17);
        lengths.put(combineBytes((byte)0xEF, (byte)0x04), 16);

        lengths.put(0x41, 9);
        lengths.put(0x40, 18);
        lengths.put(0x42, 18);
        lengths.put(0x43, 13);
        lengths.put(0x44, 11);
        lengths.put(0x45, 17);
        lengths.put(0x46, 6);
        lengths.put(0x47, 8);
        lengths.put(0x48, 17);
    }

    /**
     * Both bytes are sign-extended when promoted to int. For 0x8a and 0x05, left becomes
     * 0xFFFFFF8A, the shift gives 0xFFFF8A00, the OR gives 0xFFFF8A05 and the mask leaves 0x8A05.
     * The right byte is not masked before the OR, so it must be below 0x80, as every call here
     * passes; a larger one would fill the high byte with ones.
     */
    static int combineBytes(byte left, byte right) {
        return (int)(left << 8 | right) & 0xffff;
    }
};
