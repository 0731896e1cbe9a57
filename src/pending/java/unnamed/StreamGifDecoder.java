/*
 * Adapts a ByteBuffer-based GIF decoder to InputStream sources. The handles check uses Glide's
 * ImageHeaderParserUtils, with the parser list and array pool, to see whether the stream's header
 * reports a GIF, unless the disableGif option is set. decode reads the whole stream into memory,
 * wraps the bytes in a ByteBuffer and passes them to the wrapped decoder. A read failure gives a
 * null result instead of an exception.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder {

    private static final String TAG = "StreamGifDecoder";

    public final List parsers;
    public final ResourceDecoder gifDecoder;
    public final ObjectPool2 arrayPool;

    public StreamGifDecoder(List parsers, ResourceDecoder wrapped,
                            ObjectPool2 arrayPool) {
        this.parsers = parsers;
        this.gifDecoder = wrapped;
        this.arrayPool = arrayPool;
    }

    public static byte[] readStreamToBytes(InputStream is) {
        // Both the initial buffer capacity and the read chunk are 16384 bytes; the output buffer
        // grows as needed for larger streams.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);

        try {
            byte[] data = new byte[16384];

            int nRead;
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
        } catch (IOException e) {
            // Level 5 is Log.WARN, so the failure is logged only when warnings are enabled for
            // this tag.
            if (Log.isLoggable(TAG, 5)) {
                Log.w(TAG, "Error reading data from stream", e);
            }

            // Any bytes already read are dropped, and decodeStream turns this null into a null
            // resource.
            return null;
        }

        return buffer.toByteArray();
    }

    @Override
    public boolean handles(Object source, LoadOptions options) throws IOException {
        // A source that is not an InputStream throws ClassCastException.
        return this.isGif((InputStream) source, options);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, LoadOptions options) throws IOException {

        return decodeStream( (InputStream)source, width, height, options);

    }


    public DecodedResource decodeStream(InputStream source, int width, int height, LoadOptions options) throws IOException {
        byte[] data = readStreamToBytes(source);
        if (data == null) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            return gifDecoder.decode(byteBuffer, width, height, options);
        }
    }

    public boolean isGif(InputStream is, LoadOptions options) throws IOException {

        // The && short-circuits, so when disableGif is set the stream header is never read and no
        // GIF handling is claimed.
        return !(Boolean) options.get(OptionKeys.disableGif) &&  ImageHeaderParserUtils.getType(
                parsers, is, arrayPool) == ImageHeaderParser.ImageType.GIF;


    }
}
