/*
 * Declares a sink with an in-memory buffer that can also act as an NIO WritableByteChannel. Its
 * write methods return the sink itself, so calls can be chained.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends okio.Sink, WritableByteChannel {
   okio.Buffer buffer();

   BufferedSink emitCompleteSegments();

   @Override
   void flush();

   BufferedSink write(byte[] source);

   BufferedSink write(byte[] source, int offset, int byteCount);

   BufferedSink writeByte(int value);

   BufferedSink writeDecimalLong(long value);

   BufferedSink writeHexLong(long value);

   BufferedSink writeInt(int value);

   BufferedSink writeShort(int value);

   BufferedSink writeUtf8(String text);
}
