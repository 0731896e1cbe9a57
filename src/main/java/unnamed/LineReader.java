package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines split on '\n' from a byte stream. readLine and close both lock on the stream.
 */
public class LineReader implements Closeable {

    /**
     * The byte[] used as buffer (size <code> = capacity</code>).
     */
    public byte[] buffer;

    /**
     * The charset used to decode bytes.
     */
    public final Charset charset;

    /**
     * The input stream.
     */
    public final InputStream stream;

    /**
     * The current position inside the buffer.
     */
    public int pos;

    /**
     * End of the valid bytes in the buffer; -1 while the buffer is being refilled.
     */
    public int end;


    /**
     * Creates a new line reader with the default capacity using the specified
     * character set to decode bytes.
     *
     * @param stream   the input stream.
     * @param charset the encoding used to decode bytes into characters.
     */
    public LineReader(InputStream stream, Charset charset) {
        this(stream, 8192, charset);
    }

    /**
     * Creates a new line reader with the specified capacity using the specified
     * character set to decode bytes.
     *
     * @param stream   the input stream.
     * @param capacity the internal buffer capacity.
     * @param charset the encoding used to decode bytes into characters.
     * @throws IllegalArgumentException if <code>(capacity <= 0)</code>
     */
    public LineReader(InputStream stream, int capacity, Charset charset) {
        if ((stream == null) || (charset == null)) throw new NullPointerException();
        if (capacity <= 0) throw new IllegalArgumentException("capacity <= 0");
        // Only UTF-8 is accepted.
        if (!charset.equals(java.nio.charset.StandardCharsets.UTF_8)) throw new IllegalArgumentException("Unsupported encoding");
        
        this.stream = stream;
        this.charset = charset;
        this.buffer = new byte[capacity];
    }

    public static Charset getCharset(LineReader reader) {
        return reader.charset;
    }

    public final void fillBuffer() throws IOException {
        // A read of -1 throws EOFException, so the end of input reaches readLine's callers as an
        // exception, not as null.
        int n = stream.read(buffer, 0, buffer.length);
        if (n == -1) throw new EOFException();
        pos = 0;
        end = n;
    }

    @Override
    public void close() throws IOException {
        synchronized(stream) {
            // A null buffer marks the reader as closed, so a second close returns without touching
            // the stream.
            if (buffer == null) {
                return;
            }
            buffer = null;
            stream.close();            
        }
    }
    
    public boolean isEndOfStream() {
    	return end==-1;
    }

    /**
     * Returns the next line of text available from this reader.
     * A line is represented by zero or more characters followed by
     * <code>'\r\n'</code> or <code>'\n'</code>.
     *
     * @return the next line of text.
     * @throws IOException if an I/O error occurs or the end of the stream is reached.
     */
    public String readLine() throws IOException {
        synchronized(stream) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }
            // The buffer is refilled only after all bytes up to end have been consumed.
            if (pos >= end) fillBuffer();

            for (int i = pos; i != end; i++) {
                byte c = buffer[i];
                if (c == '\n') {
                    // A '\r' directly before '\n' is dropped; for example, bytes "ab\r\n" give
                    // "ab".
                    int lineEnd = ((i != pos) && (buffer[i - 1] == '\r')) ? i - 1 : i;
                    String line = new String(buffer, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
					return line;
                }
            }

            // Sized for the leftover bytes plus 80 bytes of room for the rest of the line.
            ByteArrayOutputStream out =
                new ByteArrayOutputStream((end - pos) + 80) {

                    @Override
                    public String toString() {                     
						try {
							// Drops a trailing '\r' from the whole collected line, so it is
							// removed even when it ended an earlier buffer fill.
							int len = ((count > 0) && (buf[count - 1] == '\r')) ? count - 1 : count;
							return new String(buf, 0, len, getCharset(LineReader.this).name());
						} catch (UnsupportedEncodingException e) {
							throw new AssertionError(e); // Should never happen
						}
                    }
                
                };
            firstloop:
            while (true) {
                out.write(buffer, pos, end - pos);
                // end is set to -1 before refilling. If fillBuffer then reaches the end of the
                // stream, isEndOfStream() returns true and readLine throws EOFException.
                end = -1;
                fillBuffer();
                for (int i = pos; i != end; i++) {
                    byte c = buffer[i];
                    if (c == '\n') {
                        // Bytes before the '\n' are appended, and nothing is added when '\n' is
                        // the first byte of the fill. Without a '\n', the whole fill has already
                        // been appended and another read follows.
                        if (i != pos) out.write(buffer, pos, i - pos);
                        pos = i + 1;
	                        break firstloop;
                    }
                }
            }
            return out.toString();
        }
    }

}
