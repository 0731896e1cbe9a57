/*
 * Response body built from a content-type string, a length and an okio source, each returned as
 * given except the type.
 */
package unnamed;

public final class StreamBody extends ResponseBody {
    public final String contentType;
    public final long contentLength;
    public final okio.BufferedSource source;

    public StreamBody(String contentType, long contentLength, okio.BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public okhttp3.MediaType contentType() {
        // Parses on every call: a null string yields null, and any other string gives
        // MediaType.parse's result.
        return contentType != null ? okhttp3.MediaType.parse(contentType) : null;
    }

    @Override
    public okio.BufferedSource source() {
        return source;
    }
}
