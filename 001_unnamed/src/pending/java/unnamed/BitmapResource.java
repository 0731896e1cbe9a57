package unnamed;

import android.graphics.Bitmap;

public class BitmapResource implements Candle, SizedRecyclable {

    public final Bitmap bitmap;
    public final Transformation2 bitmapPool;

    /**
     * A null bitmap yields null here, whereas the constructor rejects null.
     */
    public static BitmapResource obtain(Bitmap bitmap, Transformation2 bitmapPool) {
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapResource(bitmap, bitmapPool);
        }
    }

    public BitmapResource(Bitmap bitmap, Transformation2 bitmapPool) {
        this.bitmap = (Bitmap) Preconditions2.checkNotNull(bitmap, "Bitmap must not be null");
        this.bitmapPool = (Transformation2) Preconditions2.checkNotNull(bitmapPool, "BitmapPool must not be null");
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
        return ObjectsUtil.getBitmapByteSize(this.bitmap);
    }

    @Override
    public void initialize() {
        // Prepares the bitmap for drawing before it is first used.
        this.bitmap.prepareToDraw();
    }

    @Override
    public void recycle() {
        // Hands the bitmap back to the pool instead of releasing it.
        this.bitmapPool.put(this.bitmap);
    }
}
