package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * An {@link ImageTransformation} for transforming {@link Bitmap}s.
 */
public abstract class BitmapTransformation implements ImageTransformation {

  /**
   * Override to transform the provided {@link Bitmap}.
   *
   * @param pool A {@link BitmapPool} for obtaining intermediate {@link Bitmap}s.
   * @param toTransform The {@link Bitmap} to transform.
   * @param outWidth The target width of the transformed bitmap.
   * @param outHeight The target height of the transformed bitmap.
   * @return The transformed {@link Bitmap}; if it is not the provided one, it is wrapped in a new
   * resource.
   */
  public abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
      int outHeight);

  /**
   * Final, so every subclass gets the same size check, size resolution and resource wrapping.
   */
  @Override public final DecodedResource transform(Context context, DecodedResource resource,
      int outWidth, int outHeight) {
    if (!ObjectsUtil.isValidSize(outWidth, outHeight)) {
      throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or"
          + " height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
    }

    BitmapPool bitmapPool = com.bumptech.glide.Glide.get(context).getBitmapPool();
    Bitmap toTransform = (Bitmap) resource.get();
    // Integer.MIN_VALUE keeps the source's own dimension, e.g. MIN_VALUE by 200 on a 640x480
    // bitmap gives 640x200.
    int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
    int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;

    Bitmap transformed = transform(bitmapPool, toTransform, targetWidth, targetHeight);

    final DecodedResource result;
    // Returning the input bitmap reuses the incoming resource; any other bitmap is wrapped with
    // the pool.
    if (toTransform.equals(transformed)) {
      result = resource;
    } else {
      result = BitmapResource.obtain(transformed, bitmapPool);
    }

    return result;
  }
}
