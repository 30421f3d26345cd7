/*
 * Holds one mesh packet's bytes together with delivery state: remaining retries, a timestamp,
 * RSSI, an option value, a sequence number, TTL and priority. Constructors copy or allocate the
 * byte array and seed retries and timestamp from the PacketDispatcher singleton. Those not given a
 * sequence number or a parcel draw the next value of a shared counter. Byte reads and writes
 * delegate to ByteArrayUtil at caller-given offsets. Packets order by priority, and writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.calterex.internal.mesh_le;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A packet object, with additional meta-state storage.
 */

final class Packet implements Parcelable, Comparable {

    public enum PacketType {UNKNOWN, MTL, MASP, MCP}

    private PacketType type;

    private byte[] payload;
    private int priority = -1;
    private int retries;
    private int ttl = -1;
    private long timestamp;
    private int rssi;
    private int option;
    private long sequenceNumber;

    Packet(PacketType type, byte[] data, int rssi) {
        this.type = type;
        // The caller's array is copied, so later changes to it do not reach this packet.
        payload = new byte[data.length];
        System.arraycopy(data, 0, payload, 0, data.length);
        retries = PacketDispatcher.getInstance().getMaxPackets();
        timestamp = PacketDispatcher.getInstance().getTimeout();
        this.rssi = rssi;
        this.sequenceNumber = sequenceCounter.incrementAndGet();
    }

    /**
     * Keeps the given sequence number and does not advance the shared counter.
     */
    Packet(PacketType type, byte[] data, int rssi, byte option, long sequenceNumber) {
        this.type = type;
        payload = new byte[data.length];
        System.arraycopy(data, 0, payload, 0, data.length);
        retries = PacketDispatcher.getInstance().getMaxPackets();
        timestamp = PacketDispatcher.getInstance().getTimeout();
        this.rssi = rssi;
        this.option = option;
        this.sequenceNumber = sequenceNumber;
    }

    Packet(PacketType type, int length) {
        this.type = type;
        // Allocates a zero-filled payload of the given length, which callers fill with the write
        // methods.
        payload = new byte[length];
        retries = PacketDispatcher.getInstance().getMaxPackets();
        timestamp = PacketDispatcher.getInstance().getTimeout();
        rssi = 0;
        sequenceNumber = sequenceCounter.incrementAndGet();
    }

    Packet(Parcel in) {
        // The type is restored by ordinal, so reordering PacketType changes what parceled packets
        // decode to. Priority is not read, so a rebuilt packet keeps its initial -1.
        this.type = PacketType.values()[in.readInt()];
        this.payload = in.createByteArray();
        this.retries = in.readInt();
        this.timestamp = in.readLong();
        this.rssi = in.readInt();
        this.sequenceNumber = in.readLong();
        this.option = in.readInt();
        this.ttl = in.readInt();
    }

    int decrementRetries() {

        // Stops at zero: with 1 retry left the call returns 0, and further calls keep returning 0.
        if (retries > 0) {
            retries--;
        }

        return retries;
    }

    byte readByte(int index) {
        return payload[index];
    }

    byte[] readBytes(int index, int length, boolean reverse) {
        return ByteArrayUtil.copyRange(payload, index, length, reverse);
    }

    void copyTo(int sourceIndex, byte[] outpuStream, int destinationIndex, int length) {
        System.arraycopy(payload, sourceIndex, outpuStream, destinationIndex, length);
    }

    long readLong(int index, int length, boolean reverse) {
        return ByteArrayUtil.readLong(payload, index, length, reverse);
    }

    public int compareTo(Object o) {
        // The cast throws ClassCastException when the other object is not a Packet.
        return this.compareByPriority((Packet) o);
    }

    int getLength() {
        return payload.length;
    }

    long getSequenceNumber() {
        return sequenceNumber;
    }

    byte[] copyPayload() {
        // Returns a fresh array, so callers cannot change the packet's bytes through it.
        byte[] payloadCopy = new byte[payload.length];
        System.arraycopy(payload, 0, payloadCopy, 0, payloadCopy.length);
        return payloadCopy;
    }

    int readInt(int index, int length, boolean reverse) {
        return ByteArrayUtil.readInt(payload, index, length, reverse);
    }

    long getTimestamp() {
        return timestamp;
    }

    int getRetries() {
        return retries;
    }

    int getRssi() {
        return rssi;
    }

    PacketType getType() {
        return type;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setRetries(int maxPackets) {
        this.retries = maxPackets;
    }

    void writeByte(byte data, int index) {
        payload[index] = data;
    }

    void writeBytesFlagged(byte[] source, int sourceIndex, int destinationIndex, int length, boolean dir) {
        ByteArrayUtil.copyBytes(source, sourceIndex, payload, destinationIndex, length, dir);
    }

    void writeInt(int source, int destinationIndex, int length, boolean reverse) {
        ByteArrayUtil.writeInt(source, payload, destinationIndex, length, reverse);
    }

    void writeBytes(byte[] source, int sourceIndex, int destinationIndex, int length) {
        System.arraycopy(source, sourceIndex, payload, destinationIndex, length);
    }

    void writeLong(long source, int destinationIndex, int length, boolean reverse) {
        ByteArrayUtil.writeLong(source, payload, destinationIndex, length, reverse);
    }

    void setTtl(int ttl) {
        // Accepts only 0 to 255, and the mask leaves any accepted value unchanged. Until this is
        // called, getTtl returns -1.
        if (ttl < 0 || ttl > 255) {
            throw new IllegalArgumentException("TTL out of range.");
        }

        this.ttl = ttl & 0xFF;
    }

    int getTtl() {
        return ttl;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    public int compareByPriority(Packet packet) {

        // Lower priority sorts first: priority 2 against 5 gives -1. Packets that never had
        // setPriority called all hold -1 and compare equal.
        if (this.priority > packet.priority) {
            return 1;
        }

        if (this.priority < packet.priority) {
            return -1;
        }

        return 0;
    }

    int getOption() {
        return option;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor.
        dest.writeInt(this.type.ordinal());
        dest.writeByteArray(this.payload);
        dest.writeInt(this.retries);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.rssi);
        dest.writeLong(this.sequenceNumber);
        dest.writeInt(this.option);
        dest.writeInt(this.ttl);
    }

    static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
        public Packet createFromParcel(Parcel in) {
            return new Packet(in);
        }

        public Packet[] newArray(int size) {
            return new Packet[size];
        }
    };

    /**
     * Starts at 0, so the first counted packet gets 1; incrementAndGet keeps the numbers distinct
     * across threads.
     */
    private static AtomicLong sequenceCounter = new AtomicLong(0);
}
