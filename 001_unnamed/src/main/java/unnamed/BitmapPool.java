package unnamed;

import android.graphics.Bitmap;

/**
 * A pool of bitmaps for reuse: put hands a bitmap back, getDirty returns one of the given size and config
 * whose pixels may still hold an earlier image.
 */
public interface BitmapPool {
    void put(Bitmap bitmap);

    Bitmap getDirty(int width, int height, Bitmap.Config config);
}
