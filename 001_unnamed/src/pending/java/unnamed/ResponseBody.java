package unnamed;

import java.io.Closeable;

public abstract class ResponseBody implements Closeable {
    public abstract ContentType contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();

    /**
     * A null source fails here rather than on first read. The content type may be null.
     */
    public static ResponseBody create(final ContentType contentType, final long contentLength, final BufferedSource source) {
        if (source == null) throw new NullPointerException("source == null");
        return new ResponseBody() {
            @Override
            public ContentType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }

    public static ResponseBody createFromBytes(final ContentType type, final byte[] content) {
        // The bytes are written into an in-memory buffer, and the length is the array length.
        BufferedSource search = new okio.Buffer().write(content);
        return create(type, content.length, search);
    }

    @Override
    public void close() {
        // Closing the body closes its source.
        StringFormat.closeQuietly(source());
    }
}
