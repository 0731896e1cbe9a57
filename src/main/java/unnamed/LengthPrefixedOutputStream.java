/*
 * Collects bytes after a five-byte reserved header and fills bytes 1 to 4 with the body length
 * when the buffer is output. Header byte 0 is never written here.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// The first five bytes are a header; bytes 1 to 4 hold the body length (big endian).
public class LengthPrefixedOutputStream extends ByteArrayOutputStream {
	public static final byte[] EMPTY = new byte[0];

	public LengthPrefixedOutputStream() {
		// Setting count to 5 makes the first write land at index 5, leaving the header slots
		// untouched.
		super.count = 5;
	}

	public int getCount() {
		return super.count;
	}

	@Override
	public synchronized void reset() {
		super.count = 5;
	}

	@Override
	public synchronized int size() {
		// Reports only the body, without the header.
		return super.count - 5;
	}

	@Override
	public synchronized byte[] toByteArray() {
		final int length = super.count;
		// An empty body gives EMPTY, not a bare header. Example: a 3-byte body makes count 8 and
		// header bytes 0,0,0,3, and 8 bytes are returned.
		if (length > 5) {
			final int bodyLength = super.count - 5;
			super.buf[1] = (byte) (bodyLength >>> 24);
			super.buf[2] = (byte) (bodyLength >>> 16);
			super.buf[3] = (byte) (bodyLength >>> 8);
			super.buf[4] = (byte) (bodyLength);
			return super.toByteArray();
		}
		else
			return EMPTY;
	}

	@Override
	public synchronized void writeTo(OutputStream out) throws IOException {
		final int length = super.count;
		// Writes nothing at all when the body is empty.
		if (length > 5) {
			final int bodyLength = super.count - 5;
			super.buf[1] = (byte) (bodyLength >>> 24);
			super.buf[2] = (byte) (bodyLength >>> 16);
			super.buf[3] = (byte) (bodyLength >>> 8);
			super.buf[4] = (byte) (bodyLength);
			out.write(super.buf, 0, super.count);
		}
	}
}
