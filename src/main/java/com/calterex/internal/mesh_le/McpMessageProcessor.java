/*
 * Decodes incoming MCP packets into Android Handler messages chosen by opcode. A static registry
 * maps an opcode key to a processor: create keys it by the single byte, and createWide packs two
 * bytes into a 16-bit key, so 0x8A and 0x05 give 0x8A05. Callers chain addField to say where each
 * value sits in the packet. dispatch then looks up the key, rejects packets shorter than the
 * processor's minimum length, and has deliver build a Bundle and post it to the given Handler.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MCP message handler
 */
final class McpMessageProcessor {
    private int opcode;
    private int minLength;
    /**
     * Read in insertion order by deliver; adding each entry also raised minLength by its length.
     */
    private ArrayList<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
    enum FieldType {
        UNKNOWN,
        INT,
        LONG,
        BYTE_ARRAY,
        BYTE,
        BOOLEAN
    }

    /**
     * Shared by every processor; registering a second processor under the same key replaces the
     * first.
     */
    private static HashMap<Integer, McpMessageProcessor> handlers = new HashMap<Integer, McpMessageProcessor>();

    static McpMessageProcessor createWide(byte byte1, byte byte2, int opcode)
    {
        McpMessageProcessor processor = new McpMessageProcessor();
        processor.opcode = opcode;
        // Base length before any fields are added; addField grows it, so two 2-byte fields give a
        // minimum of 12.
        processor.minLength= 8;
        handlers.put((byte1 & 0xff) << 8 | byte2 & 0xff, processor);
        return processor;
    }

    static McpMessageProcessor create(byte opcode, int length) {
        McpMessageProcessor processor = new McpMessageProcessor();
        processor.opcode = length;
        processor.minLength= 8;
        handlers.put(opcode & 0xff, processor);
        return processor;
    }

    static McpMessageProcessor find(int opcode) {
        return handlers.get(opcode);
    }

    static boolean dispatch(int opcode, Handler handler, int meshRequestId, Packet packet) {
        if (handlers.containsKey(opcode)) {
            McpMessageProcessor processor = handlers.get(opcode);
            // A packet shorter than the base 8 plus all field lengths is logged and reported as
            // not handled, and none of it is read.
            if (packet.getLength() < processor.minLength) {
                Log.e("McpMessageProcessor", "MCP packet with opcode "+String.format("0x%x", opcode)+" is too short");
                return false;
            }
            handlers.get(opcode).deliver(handler, meshRequestId, packet);
            return true;
        }
        return false;
    }

    int getOpcode() {
        return opcode;
    }

    McpMessageProcessor addField(FieldType type, int offset, int length, String name) {
        fields.add(new FieldDescriptor(type, offset, length, name));
        minLength += length;
        return this;
    }

    void deliver(Handler handler, int meshRequestId, Packet packet) {
        // The Message's what value is this processor's opcode field; a processor with no fields
        // sends the Message with no data Bundle.
        Message msg = handler.obtainMessage(opcode);
        if (fields.size() > 0) {
            Bundle data = new Bundle();
            // Source and destination ids are always read first, as 2-byte signed values at offsets
            // 3 and 5, before the declared fields.
            data.putInt("DeviceIdSrc", packet.readInt(3,2, true));
            data.putInt("DESTDEVICEID", packet.readInt(5,2, true));
            data.putInt("MESHREQUESTID", meshRequestId);
            for (FieldDescriptor field : fields) {
                switch (field.type) {
                    case INT:
                        data.putInt(field.name, packet.readInt(field.offset, field.length, field.signed));   
                        break;
                    case LONG:
                        data.putLong(field.name, packet.readLong(field.offset, field.length, field.signed));
                        break;
                    case BYTE_ARRAY:
                        data.putByteArray(field.name, packet.readBytes(field.offset, field.length, field.signed));
                        break;
                    case BYTE:
                        data.putByte(field.name, packet.readByte(field.offset));
                        break;
                    case BOOLEAN:
                        data.putBoolean(field.name, packet.readByte(field.offset) > 0);
                        break;
                    // UNKNOWN fields put nothing in the Bundle, though their length still counts
                    // toward minLength.
                    default:
                        break;
                }
            }
            msg.setData(data);
        }
        msg.sendToTarget();
    }

    private class FieldDescriptor {
        public FieldType type;
        public int offset;
        public int length;
        /**
         * No constructor argument sets this, so every field is read as signed.
         */
        public boolean signed = true;
        public String name;

        public FieldDescriptor(FieldType type, int offset, int length, String name) {
            this.type = type;
            this.offset = offset;
            this.length = length;
            this.name = name;
        }
    }
}
