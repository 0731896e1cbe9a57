/*
 * Positionable byte output; start, seek, write and close may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface SeekableSink {
	void start() throws IOException;

	void seek(long pos) throws IOException;

	void close() throws IOException;

	void write(byte[] buffer, int offset, int len) throws IOException;
}
