/*
 * Abstract response body that exposes a media type, a length and a buffered source. create wraps
 * three given values in an anonymous subclass, and createFromBytes fills an okio Buffer from a
 * byte array, using the array length. close shuts the source.
 */
package unnamed;

import java.io.Closeable;

public abstract class ResponseBody implements Closeable {
    public abstract okhttp3.MediaType contentType();

    public abstract long contentLength();

    public abstract okio.BufferedSource source();

    public static ResponseBody create(final okhttp3.MediaType contentType, final long contentLength, final okio.BufferedSource source) {
        // Rejects a null source up front; type and length are not checked.
        if (source == null) throw new NullPointerException("source == null");
        return new ResponseBody() {
            @Override
            public okhttp3.MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public okio.BufferedSource source() {
                return source;
            }
        };
    }

    public static ResponseBody createFromBytes(final okhttp3.MediaType type, final byte[] content) {
        okio.BufferedSource search = new okio.Buffer().write(content);
        return create(type, content.length, search);
    }

    @Override
    public void close() {
        // Util.closeQuietly suppresses checked exceptions thrown while closing.
        okhttp3.internal.Util.closeQuietly(source());
    }
}
