/*
 * Applies a bitmap transformation to an animation by transforming its first frame. The frame is
 * wrapped in a BitmapResource and passed to the wrapped transformation, and the result is stored
 * on the animation together with that transformation. The original resource is returned. Cache
 * key, equality and hash code all come from the wrapped transformation, so two wrappers around
 * equal transformations count as equal.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;

/**
 * An {@link ImageTransformation} that applies a wrapped transformation to the first frame
 * of an animation.
 */
public class GifBitmapTransformation implements ImageTransformation {
  public final ImageTransformation wrappedTransformation;

  public GifBitmapTransformation(ImageTransformation wrapped) {
    this.wrappedTransformation = (ImageTransformation) Preconditions.checkNotNull(wrapped);
  }

  @Override
  public DecodedResource transform(Context context, DecodedResource resource, int outWidth, int outHeight) {
    // The resource must hold a ChartAnimation, or this cast throws.
    final ChartAnimation animationDrawable = (ChartAnimation) resource.get();

    final BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
    final Bitmap firstFrame = animationDrawable.getFirstFrame();
    final DecodedResource bitmapResource = new BitmapResource(firstFrame, bitmapPool);

    final DecodedResource transformed = wrappedTransformation.transform(context, bitmapResource, outWidth, outHeight);
    // When the wrapped transformation returns a new resource, the temporary first-frame resource
    // is recycled. When it returns the same resource, that bitmap becomes the transformed frame,
    // so it is kept.
    if (!bitmapResource.equals(transformed)) {
      bitmapResource.recycle();
    }
    Bitmap transformedFrame = (Bitmap) transformed.get();

    animationDrawable.setFrameTransformation(wrappedTransformation, transformedFrame);

    // The input resource is returned, because the animation now carries the transformation itself.
    return resource;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    wrappedTransformation.updateDiskCacheKey(messageDigest);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof GifBitmapTransformation) {
      GifBitmapTransformation otherTransformation = (GifBitmapTransformation) other;
      return wrappedTransformation.equals(otherTransformation.wrappedTransformation);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return wrappedTransformation.hashCode();
  }
}
