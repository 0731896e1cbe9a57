/*
 * Works out the encoded length from the header byte alone. It reads one value from a stream by
 * fetching the header first and then the remaining bytes, and decodes a value from a byte array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads signed variable-length integers. A header byte between -119 and 119 is the value itself; outside that range
 * it gives the sign and the number of little-endian bytes that follow, and the decoded magnitude is offset by 119.
 */
public abstract class VarIntCodec {
   
    public static int encodedLength(byte[] bytes, int offset) {
        byte header = bytes[offset];
        // The length counts the header, so header -121 or 121 means 3 bytes: the header and two
        // payload bytes.
        if (header < -119) {
            return -118 - header;
        } else {
            return header <= 119 ? 1 : header + -118;
        }
    }

   
    public static int peekLength(byte[] bytes, int offset) {
        return encodedLength(bytes, offset);
    }

   
    public static long readValue(DataInputStream stream, byte[] buffer) throws IOException {
        buffer[0] = (byte) stream.read();
        // The buffer must hold the whole encoded value; a one-byte value reads zero further bytes,
        // and readFully throws EOFException if the stream ends early.
        stream.readFully(buffer, 1, peekLength(buffer, 0) - 1);
        return decodeValue(buffer, 0);
    }

    public static long decodeValue(byte[] bytes, int offset) {
        int pos = offset + 1;
        byte header = bytes[offset];
        boolean negative = false;
        int byteCount;
        // Example: the bytes -121, 5, 1 give byteCount 2 and magnitude 5 + 1·256 = 261, which is
        // returned as -261 - 119 = -380.
        if (header < -119) {
            byteCount = -119 - header;
            negative = true;
        } else {
            if (header <= 119) {
                return (long) header;
            }
            byteCount = header - 119;
        }
        int next = pos + 1;
        // Each payload byte is masked with 255 to drop sign extension, then shifted 8 bits further
        // than the byte before it.
        long value = (long) bytes[pos] & 255L;
        long part;
        if (byteCount > 1) {
            pos = next + 1;
            part = (long) bytes[next] & 255L;
            value |= part << 8;
            next = pos;
            if (byteCount > 2) {
                pos = next + 1;
                part = (long) bytes[next] & 255L;
                value |= part << 16;
                next = pos;
                if (byteCount > 3) {
                    pos = next + 1;
                    part = (long) bytes[next] & 255L;
                    value |= part << 24;
                    next = pos;
                    if (byteCount > 4) {
                        pos = next + 1;
                        part = (long) bytes[next] & 255L;
                        value |= part << 32;
                        next = pos;
                        if (byteCount > 5) {
                            pos = next + 1;
                            part = (long) bytes[next] & 255L;
                            value |= part << 40;
                            next = pos;
                            if (byteCount > 6) {
                                pos = next + 1;
                                part = (long) bytes[next] & 255L;
                                value |= part << 48;
                                if (byteCount > 7) {
                                    value |= ((long) bytes[pos] & 255L) << 56;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The 119 offset moves multi-byte values past the single-byte range, so header 120 with
        // payload 1 decodes to 120.
        return negative ? -value - 119L : 119L + value;
    }
}
