/*
 * Wraps a decoded Bitmap together with the pool it belongs to. recycle hands the bitmap back to
 * that pool instead of discarding it, getSize reports the bitmap's allocation size, and initialize
 * asks the bitmap to prepare for drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BitmapResource implements DecodedResource, Initializable {

    public final Bitmap bitmap;
    public final BitmapPool bitmapPool;

    /**
     * Maps a null bitmap to a null resource instead of the exception the constructor would throw;
     * a null pool still throws.
     */
    public static BitmapResource obtain(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapResource(bitmap, bitmapPool);
        }
    }

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        this.bitmap = java.util.Objects.requireNonNull(bitmap, "Bitmap must not be null");
        this.bitmapPool = java.util.Objects.requireNonNull(bitmapPool, "BitmapPool must not be null");
    }

    @Override
    public Class getResourceClass() {
        return Bitmap.class;
    }

    @Override
    public Bitmap get() {
        return this.bitmap;
    }

    @Override
    public int getSize() {
        // Allocation size can exceed the size the current pixel configuration needs when the
        // bitmap memory is reused.
        return this.bitmap.getAllocationByteCount();
    }

    @Override
    public void initialize() {
        this.bitmap.prepareToDraw();
    }

    @Override
    public void recycle() {
        this.bitmapPool.put(this.bitmap);
    }
}
