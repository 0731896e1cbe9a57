/*
 * Passes a Bitmap through the decoder interface: canDecode accepts every input and decode wraps
 * the same bitmap object, ignoring the requested size and options.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Wraps an input {@link android.graphics.Bitmap} as a resource without changing it.
 */
public final class BitmapResourceDecoder implements SourceDecoder {

  @Override
  public boolean canDecode(Object b, LoadOptions options) {
    // The cast throws ClassCastException for a non-Bitmap source; for any Bitmap the answer is
    // always true.
    return handles((Bitmap) b, options);
  }

  @Override
  public DecodedResource decode(Object b, int width, int height,
                                LoadOptions options) {
    return wrapBitmap((Bitmap) b, width, height, options);
  }

  public DecodedResource wrapBitmap(Bitmap b,
                                    int requestedWidth, int requestedHeight, LoadOptions options) {
    return new BitmapResource(b);
  }

  public boolean handles(Bitmap b, LoadOptions options) {
    return true;
  }

  public static final class BitmapResource implements DecodedResource {
    public final Bitmap bitmap;

    public BitmapResource(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    @Override
    public Class getResourceClass() {
      return Bitmap.class;
    }

    @Override
    public Bitmap get() {
      return bitmap;
    }

    @Override
    public int getSize() {
      // Reports the bitmap's allocated byte count, which can exceed what its current width and
      // height need when the bitmap has been reconfigured.
      return bitmap.getAllocationByteCount();
    }

    @Override public void recycle() {
      // Do nothing.
    }
  }
}
