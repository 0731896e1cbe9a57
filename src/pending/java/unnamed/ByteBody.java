/*
 * Describes a body of bytes through its media type, its length and a write to a DataSink.
 * createRange wraps a slice of an array by keeping a reference to it, so changes to the array
 * before writing show up in the output.
 */
package unnamed;

public abstract class ByteBody {

    public static ByteBody create(final ContentType contentType, final byte[] content) {
        // content.length is read here, so a null array throws NullPointerException before
        // createRange's own check.
        return createRange(contentType, content, 0, content.length);
    }

    public static ByteBody createRange(final ContentType contentType, final byte[] content, final int offset, final int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        StringFormat.checkBounds(content.length, offset, byteCount);
        return new ByteBody() {
            @Override
            public ContentType getMediaType() {
                return contentType;
            }

            @Override
            public long getLength() {
                // The length is the slice size, not the array size.
                return byteCount;
            }

            @Override
            public void writeContent(DataSink sink) {
                sink.write(content, offset, byteCount);
            }
        };
    }

    public abstract long getLength();

    public abstract ContentType getMediaType();

    public abstract void writeContent(DataSink sink);
}
