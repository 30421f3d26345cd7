/*
 * A big-endian cursor over a caller-owned byte array, with separate read and write positions that
 * both start at startPos. Each read or write advances only its own cursor, and only the array's
 * own bounds checks apply, so overruns throw ArrayIndexOutOfBoundsException. ByteTransfer hooks
 * read or write at the current position and return how far to advance. ProtocolMessages receive
 * the processor itself and move the cursors as they see fit.
 */
package com.ws.up.base.protocol;

public class BufProcessor {
    private byte[] buf;
    private int startPos;
    private int readPos;
    private int writePos;

    /**
     * The copy shares the same array, so writes through either instance are visible to both.
     */
    public BufProcessor(BufProcessor p) {
        buf = p.buf;
        startPos = p.startPos;
        readPos = p.readPos;
        writePos = p.writePos;
    }

    public BufProcessor(byte[] buf, int startPos) {
        if (buf == null) {
            throw new IllegalArgumentException("BufProcessor must init with a buf not null!");
        } else {
            this.buf = buf;
            this.startPos = startPos;
            this.readPos = this.startPos;
            this.writePos = this.startPos;
        }
    }

    public int setReadPos(int startPos) {
        // Positions may range from startPos up to and including buf.length, where buf.length means
        // nothing is left.
        if (this.startPos <= startPos && startPos <= buf.length) {
            readPos = startPos;
            return readPos;
        } else {
            throw new IllegalArgumentException("BufProcessor::ReadPos param error");
        }
    }

    public BufProcessor writeByte(byte b) {
        buf[writePos++] = b;
        return this;
    }

    /**
     * Jumps to the end of the 8-byte field and fills it backwards from the lowest byte, then moves
     * past it. For example, 0x0102030405060708 is stored as 01 02 … 08.
     */
    public BufProcessor writeLong(long value) {
        int i;
        writePos += 8;
        for (i = 7; i >= 0; --i) {
            buf[--writePos] = (byte) ((value & 0xFF));
            value >>= 8;
        }
        writePos += 8;
        return this;
    }

    /**
     * Width 0 writes nothing. Widths 1, 2, 3, 4, 6 and 8 write the low bytes big-endian, and any
     * other width throws. For example, 0x123456 at width 3 is written as short 0x1234 then byte
     * 0x56.
     */
    public BufProcessor writeInt(long value, int allowBytes) {
        if (allowBytes == 0) {

        } else if (allowBytes == 1) {
            writeByte((byte) (value));
        } else if (allowBytes == 2) {
            writeShort((short) (value));
        } else if (allowBytes == 3) {
            writeShort((short) (value >> 8));
            writeByte((byte) (value));
        } else if (allowBytes == 4) {
            writeInt32((int) value);
        } else if (allowBytes == 6) {
            writeInt32((int) (value >> 16));
            writeShort((short) (value));
        } else if (allowBytes == 8) {
            writeLong(value);
        } else {
            throw new IllegalArgumentException("Cannot get int from bytes more than: " + allowBytes);
        }
        return this;
    }

    /**
     * The write cursor advances by the count the transfer returns.
     */
    public BufProcessor writeWith(ByteTransfer byteTransfer) {
        if (byteTransfer != null) {
            writePos += byteTransfer.write(buf, writePos);
        }
        return this;
    }

    public BufProcessor encodeWith(ProtocolMessages p) {
        if (p != null) {
            p.encode(this);
        }
        return this;
    }

    public BufProcessor writeShort(short value) {
        buf[writePos++] = (byte) ((value >> 8) & 0xFF);
        buf[writePos++] = (byte) ((value) & 0xFF);
        return this;
    }

    public BufProcessor writeBytes(byte[] bytes) {
        if (bytes != null) {
            System.arraycopy(bytes, 0, buf, writePos, bytes.length);
            writePos += bytes.length;
        }
        return this;
    }

    public byte[] getBuffer() {
        return buf;
    }

    /**
     * The argument is ignored, and the byte comes back signed, so callers mask it themselves.
     */
    public byte readByte(byte dummy) {
        return (byte) (buf[readPos++] & 0xFF);
    }

    public int getReadPos() {
        return readPos;
    }

    public int setWritePos(int startPos) {
        if (this.startPos <= startPos && startPos <= buf.length) {
            writePos = startPos;
            return writePos;
        } else {
            throw new IllegalArgumentException("BufProcessor::WritePos param error");
        }
    }

    public long readLong(long dummy) {
        int i;
        long result = 0L;
        result = buf[readPos++] & 0xFF;
        for (i = 0; i < 7; ++i) {
            result <<= 8;
            result |= (buf[readPos++] & 0xFF);
        }
        return result;
    }

    /**
     * The value returned is unsigned, and the default value is returned only for width 0. For
     * example, bytes 12 34 56 at width 3 read as 0x123456. Width 6 combines the next four bytes
     * shifted left by 16 with the following two.
     */
    public long readInt(long defaultValue, int expectedBytes) {
        if (expectedBytes == 0) {
            return defaultValue;
        } else if (expectedBytes == 1) {
            return readByte((byte) defaultValue) & 0xFF;
        } else if (expectedBytes == 2) {
            return readShort((short) defaultValue) & 0xFFFF;
        } else if (expectedBytes == 3) {
            long value = readShort((short) defaultValue) & 0xFFFF;
            long tmp = value & 0xFFFF;
            tmp <<= 8;
            value = tmp | (readByte((byte) defaultValue) & 0xFF);
            return value;
        } else if (expectedBytes == 4) {
            return readInt32((int) defaultValue) & 0xFFFFFFFFL;
        } else if (expectedBytes == 6) {
            long value = readInt32((int) 0) & 0xFFFFFFFFL;
            value <<= 16;
            value |= (readShort((short) defaultValue) & 0xFFFF);
            return value;
        } else if (expectedBytes == 8) {
            return readLong(defaultValue);
        } else {
            throw new IllegalArgumentException("Cannot get int from bytes more than: " + expectedBytes);
        }
    }

    public BufProcessor readWith(ByteTransfer byteOutputProcessor) {
        if (byteOutputProcessor != null) {
            // The read cursor advances by the count the transfer returns.
            readPos += byteOutputProcessor.read(buf, readPos);
        }
        return this;
    }

    public BufProcessor decodeWith(ProtocolMessages p) {
        if (p != null) {
            p.decode(this);
        }
        return this;
    }

    /**
     * Copies exactly targetBuffer.length bytes, so the array's size sets how much is read.
     */
    public BufProcessor readBytes(byte[] targetBuffer) {
        if (targetBuffer != null) {
            System.arraycopy(buf, readPos, targetBuffer, 0, targetBuffer.length);
            readPos += targetBuffer.length;
        }
        return this;
    }

    public short readShort(short dummy) {
        short result = (short) (((buf[readPos] & 0xFF) << 8) | (buf[readPos + 1] & 0xFF));
        readPos += 2;
        return result;
    }

    public int getWritePos() {
        return writePos;
    }

    public BufProcessor writeInt32(int value) {
        buf[writePos++] = (byte) ((value >> 24) & 0xFF);
        buf[writePos++] = (byte) ((value >> 16) & 0xFF);
        buf[writePos++] = (byte) ((value >> 8) & 0xFF);
        buf[writePos++] = (byte) ((value) & 0xFF);
        return this;
    }

    public short peekShort(short dummy) {
        // Reads and then steps back two bytes, leaving the cursor where it was.
        short value = readShort(dummy);
        readPos -= 2;
        return value;
    }

    public int remaining() {
        // This is measured to the end of the array, not to the write position.
        return buf.length - readPos;
    }

    public int readInt32(int dummy) {
        // The four bytes do not overlap, so adding them equals OR-ing them. The result is negative
        // when the first byte is 0x80 or higher.
        int result = ((buf[readPos] & 0xFF) << 24)
                + ((buf[readPos + 1] & 0xFF) << 16)
                + ((buf[readPos + 2] & 0xFF) << 8)
                + (buf[readPos + 3] & 0xFF);
        readPos += 4;
        return result;
    }

    /**
     * Negative steps are allowed and not checked, which lets callers re-read earlier bytes.
     */
    public BufProcessor skip(int i) {
        readPos += i;
        return this;
    }

    public static interface ByteTransfer {
        int write(byte[] buffer, int offset);

        int read(byte[] buffer, int offset);
    }
}
