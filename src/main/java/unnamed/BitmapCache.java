/*
 * Contract for a bitmap pool: store bitmaps, fetch by width, height and config, evict the last,
 * and derive keys and sizes.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCache {

    public Bitmap removeLast();

    public String getKey(Bitmap bitmap);

    public String getKeyForSize(int width, int height, Bitmap.Config config);

    public int getSize(Bitmap bitmap);

    public void put(Bitmap bitmap);

    public Bitmap get(int width, int height, Bitmap.Config config);
}
