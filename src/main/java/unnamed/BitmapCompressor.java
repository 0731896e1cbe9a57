/*
 * Re-encodes a decoded bitmap resource into an in-memory byte resource with a fixed format and
 * quality (JPEG at 100 by default), then releases the source resource.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor
implements ResultTransformer {
    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapCompressor() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapCompressor(Bitmap.CompressFormat compressFormat, int n) {
        this.format = compressFormat;
        this.quality = n;
    }

    @Override
    public DecodedResource transform(DecodedResource decodedResource, LoadOptions loadOptions) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap)decodedResource.get();
        bitmap.compress(this.format, this.quality, byteArrayOutputStream);
        // Recycled only after compress has written every byte to the stream, because the bitmap is
        // not read after this point.
        decodedResource.recycle();
        return new ByteArrayResource(byteArrayOutputStream.toByteArray());
    }
}
