/*
 * Holds a fixed set of recognised MCP opcodes, filled once when the class loads, and answers
 * membership queries through isKnown. Two-byte opcodes are written directly as 16-bit literals
 * such as 0xEF10, which matches the packed keys that OpcodeLengths and McpMessageProcessor build
 * from two bytes. This set is independent of the length table: 0x1, 0xEF01 and 0xEF41 appear here
 * but have no length entry, while 0x8A00 has a length but is not listed here.
 */
package com.calterex.internal.mesh_le;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains all known MCP opcodes
 */
public class OpcodeSet {
    /**
     * Private and with no method that adds or removes entries, so the contents are fixed once the
     * static block has run.
     */
    private static Set<Integer> opcodes = new HashSet<Integer>();
    static {
        opcodes.add(0xd);
        opcodes.add(0xf);
        opcodes.add(0xe);
        opcodes.add(0x10);
        opcodes.add(0x11);
        opcodes.add(0xEF10);
        opcodes.add(0xEF11);
        opcodes.add(0x8A0C);
        opcodes.add(0x8A06);
        opcodes.add(0x8A05);
        opcodes.add(0x8A08);
        opcodes.add(0x8A0A);
        opcodes.add(0x8A01);
        opcodes.add(0x8A07);
        opcodes.add(0x8A0D);
        opcodes.add(0x8A03);
        opcodes.add(0xEF41);
        opcodes.add(0xEF40);
        opcodes.add(0xEF42);
        opcodes.add(0x66);
        opcodes.add(0x64);
        opcodes.add(0x62);
        opcodes.add(0x60);
        opcodes.add(0x68);
        opcodes.add(0x63);
        opcodes.add(0x65);
        opcodes.add(0x67);
        opcodes.add(0x46);
        opcodes.add(0x45);
        opcodes.add(0x48);
        opcodes.add(0x44);
        opcodes.add(0x47);
        opcodes.add(0x43);
        opcodes.add(0x42);
        opcodes.add(0x40);
        opcodes.add(0x41);
        opcodes.add(0x72);
        opcodes.add(0x73);
        opcodes.add(0x70);
        opcodes.add(0x71);
        opcodes.add(0xEF02);
        opcodes.add(0xEF01);
        opcodes.add(0xEF03);
        opcodes.add(0xEF04);
        opcodes.add(0xEF05);
        opcodes.add(0x8903);
        opcodes.add(0x8901);
        opcodes.add(0x8905);
        opcodes.add(0x8904);
        opcodes.add(0x78);
        opcodes.add(0x79);
        opcodes.add(0x7B);
        opcodes.add(0x7A);
        opcodes.add(0x50);
        opcodes.add(0x56);
        opcodes.add(0x51);
        opcodes.add(0x53);
        opcodes.add(0x52);
        opcodes.add(0x55);
        opcodes.add(0x54);
        opcodes.add(0x25);
        opcodes.add(0x27);
        opcodes.add(0x22);
        opcodes.add(0x29);
        opcodes.add(0x20);
        opcodes.add(0x28);
        opcodes.add(0x24);
        opcodes.add(0x23);
        opcodes.add(0x21);
        opcodes.add(0x8102);
        opcodes.add(0x8100);
        opcodes.add(0x8101);
        opcodes.add(0x6D);
        opcodes.add(0x6B);
        opcodes.add(0x6A);
        opcodes.add(0x69);
        opcodes.add(0x6C);
        opcodes.add(0x6F);
        opcodes.add(0x6E);
        opcodes.add(0x0);
        opcodes.add(0x2);
        opcodes.add(0x1);
        opcodes.add(0x8301);
        opcodes.add(0x8300);
        opcodes.add(0xC);
        opcodes.add(0x7);
        opcodes.add(0x4);
        opcodes.add(0x8);
        opcodes.add(0x9);
        opcodes.add(0x3);
        opcodes.add(0xa);
        opcodes.add(0x5);
        opcodes.add(0xb);
        opcodes.add(0x6);
        opcodes.add(0x8401);
        opcodes.add(0x8400);
        opcodes.add(0x8200);
        opcodes.add(0x8201);
        opcodes.add(0x7F);
        opcodes.add(0x77);
        opcodes.add(0x75);
        opcodes.add(0x76);
        opcodes.add(0x34);
        opcodes.add(0x30);
        opcodes.add(0x35);
        opcodes.add(0x31);
        opcodes.add(0x33);
        opcodes.add(0x1A);
        opcodes.add(0xEF30);
    }

    /**
     * Autoboxes the argument and compares by value, so any negative number or any value not added
     * above returns false; no length or handler is checked.
     */
    public static boolean isKnown(int opcode) {
        return opcodes.contains(opcode);
    }
}
