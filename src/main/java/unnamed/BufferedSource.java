/*
 * Declares a buffered byte source that is also a ReadableByteChannel: callers can reach its
 * okio.Buffer, test for exhaustion, search for a byte, and read raw bytes, UTF-8 text and
 * fixed-width numbers.
 */
package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import okio.ByteString;

public interface BufferedSource
        extends BufferSource, ReadableByteChannel
{
    okio.Buffer getBuffer();

    okio.Buffer buffer();

    boolean exhausted();

    void requireBytes(long byteCount)
            throws EOFException;

    InputStream inputStream();

    long indexOf(byte b);

    byte[] readByteArray();

    ByteString readByteString(long byteCount)
            throws EOFException;

    String readUtf8(long byteCount);

    String readUtf8Line();

    /**
     * The fixed-width reads, requireBytes, readByteString, readByteArrayOfSize and readFully
     * declare EOFException, while readUtf8, readUtf8Line, skip and indexOf declare none.
     */
    byte readByte()
            throws EOFException;

    short readShort()
            throws EOFException;

    short readShortLe()
            throws EOFException;

    int readInt()
            throws EOFException;

    int readIntLe()
            throws EOFException;

    long readLong()
            throws EOFException;

    long readLongLe()
            throws EOFException;

    void skip(long byteCount);

    byte[] readByteArrayOfSize(long byteCount)
            throws EOFException;

    boolean rangeEquals(long offset, ByteString bytes);

    void readFully(byte[] sink)
            throws EOFException;
}
