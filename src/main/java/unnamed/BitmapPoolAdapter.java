/*
 * Backs ImageFrames.ImageCodec with a Glide BitmapPool for bitmaps and an optional array pool for
 * byte and int buffers. Without the array pool, arrays are freshly allocated and returned ones are
 * dropped.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class BitmapPoolAdapter implements ImageFrames.ImageCodec {
  private final BitmapPool pool;
  private final ObjectPool2 arrayPool;

  public BitmapPoolAdapter(BitmapPool pool, ObjectPool2 arrayPool) {
    this.pool = pool;
    this.arrayPool = arrayPool;
  }

  @Override
  public void store(Bitmap bitmap) {
    pool.put(bitmap);
  }

  @Override
  public byte[] readBytes(int size) {
    if (arrayPool == null) {
      return new byte[size];
    } else {
      return (byte[]) arrayPool.take(size, byte[].class);
    }
  }

  @Override
  public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
    // getDirty may hand back a reused bitmap whose old pixels are not cleared.
    return pool.getDirty(width, height, config);
  }

  @Override
  public int[] readInts(int size) {
    if (arrayPool == null) {
      return new int[size];
    } else {
      return (int[]) arrayPool.take(size, int[].class);
    }
  }

  @Override
  public void writeBytes(byte[] bytes) {
    if (arrayPool == null) {
      return;
    }

    arrayPool.put(bytes);
  }

  @Override
  public void writeInts(int[] ints) {
    if (arrayPool == null) {
      return;
    }

    arrayPool.put(ints);
  }
}
