/*
 * Adapts Glide's Downsampler to the ResourceDecoder interface for ByteBuffer sources. Both the
 * support check and the decode, with the requested width and height, are delegated to it.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferDecoder implements ResourceDecoder {

    private final com.bumptech.glide.load.resource.bitmap.Downsampler downsampler;

    public ByteBufferDecoder(com.bumptech.glide.load.resource.bitmap.Downsampler downsampler) {
        this.downsampler = downsampler;
    }

    @Override public boolean handles(Object source, LoadOptions options) {
        // The source is cast to ByteBuffer, so any other source type throws ClassCastException
        // instead of returning false.
        return handlesBuffer((ByteBuffer) source, options);
    }

    @Override public DecodedResource decode(
            Object source, int width, int height, LoadOptions loadOptions)
            throws IOException {
        return decodeBuffer((ByteBuffer) source, width, height, loadOptions);
    }

    public DecodedResource decodeBuffer(
            ByteBuffer source, int width, int height, LoadOptions options) throws IOException {
        return downsampler.decode(source, width, height, options);
    }

    public boolean handlesBuffer(
            ByteBuffer source, LoadOptions options) {
        return downsampler.handles(source);
    }
}
