/*
 * Decodes images from an InputStream by buffering the stream, wrapping it in an
 * ImageDecoder.Source and passing the target size and options to a shared ImageSourceDecoder.
 * canDecode accepts every stream, so format errors show up only during decode.
 */
package unnamed;

import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamImageDecoder implements ResourceDecoder<InputStream> {
    public final ImageSourceDecoder delegateDecoder = new ImageSourceDecoder();

    @Override
    public boolean canDecode(InputStream inputStream, LoadOptions loadOptions) {
        return canDecodeStream(inputStream, loadOptions);
    }

    @Override
    public DecodedResource decode(InputStream inputStream, int targetWidth, int targetHeight, LoadOptions loadOptions)
            throws IOException {
        return decodeStream(inputStream, targetWidth, targetHeight, loadOptions);
    }

    public DecodedResource decodeStream(InputStream inputStream,
            int targetWidth,
            int targetHeight,
            LoadOptions loadOptions) throws IOException {
        // StreamBuffers.fromStream produces the buffer that ImageDecoder reads as its source.
        ImageDecoder.Source source = ImageDecoder.createSource(StreamBuffers.fromStream(inputStream));
        return delegateDecoder.decodeSource(source, targetWidth, targetHeight, loadOptions);
    }

    public boolean canDecodeStream(InputStream inputStream, LoadOptions loadOptions) {
        // Returns true without reading the stream, so its position is left unchanged.
        return true;
    }
}
