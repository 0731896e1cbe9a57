/*
 * Adapts Android's ImageDecoder to the ResourceDecoder interface for animated images, with one
 * adapter for ByteBuffer input and one for InputStream input, each delegating to its own
 * AnimatedImageDecoder. canDecode asks the header parsers for the image type, and decode builds an
 * ImageDecoder.Source, decodes a Drawable and accepts it only as an AnimatedImageDrawable.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** Decodes animated images from byte buffers or streams through {@link ImageDecoder}. */
public final class AnimatedImageDecoder {
  /**
   * Header parsers passed to the Glide type lookups in both canDecode checks.
   */
  public final List parsers;
  /**
   * Pool handed only to the stream type lookup.
   */
  public final ObjectPool2 arrayPool;

  /**
   * Each factory builds a fresh AnimatedImageDecoder from the same two inputs.
   */
  public static ResourceDecoder newByteBufferDecoder(
      List parsers, ObjectPool2 arrayPool) {
    return new ByteBufferAnimatedDecoder(new AnimatedImageDecoder(parsers, arrayPool));
  }

  public static ResourceDecoder newStreamDecoder(
      List parsers, ObjectPool2 arrayPool) {
    return new StreamAnimatedDecoder(new AnimatedImageDecoder(parsers, arrayPool));
  }

  public static final class ByteBufferAnimatedDecoder implements ResourceDecoder {
    public final AnimatedImageDecoder parent;

    public ByteBufferAnimatedDecoder(AnimatedImageDecoder parent) {
      this.parent = parent;
    }

    @Override
    public DecodedResource decode(
        Object byteBuffer, int width, int height, LoadOptions options) throws IOException {
      ImageDecoder.Source source = ImageDecoder.createSource((ByteBuffer) byteBuffer);
      return parent.decodeAnimated(source, width, height, options);
    }

    @Override
    public boolean canDecode(Object byteBuffer, LoadOptions options) throws IOException {
      return parent.canDecodeBuffer((ByteBuffer) byteBuffer);
    }
  }

  public static final class StreamAnimatedDecoder implements ResourceDecoder {
    public final AnimatedImageDecoder parent;

    public StreamAnimatedDecoder(AnimatedImageDecoder parent) {
      this.parent = parent;
    }

    @Override
    public DecodedResource decode(Object is, int width, int height, LoadOptions options)
        throws IOException {
      // The stream is first turned into a ByteBuffer, since the source here is built from a
      // buffer.
      ImageDecoder.Source source = ImageDecoder.createSource(StreamUtil.toByteBuffer((InputStream) is));
      return parent.decodeAnimated(source, width, height, options);
    }

    @Override
    public boolean canDecode(Object is, LoadOptions options) throws IOException {
      return parent.canDecodeStream((InputStream) is);
    }
  }

  public AnimatedImageDecoder(List parsers, ObjectPool2 arrayPool) {
    this.parsers = parsers;
    this.arrayPool = arrayPool;
  }

  public boolean canDecodeBuffer(ByteBuffer buffer) throws IOException {
    // Both checks depend only on the image type the lookup returns; isAnimatedType makes the
    // decision.
    return isAnimatedType(com.bumptech.glide.load.a.g(parsers, buffer));
  }

  public boolean canDecodeStream(InputStream is) throws IOException {
    return isAnimatedType(com.bumptech.glide.load.a.f(parsers, is, arrayPool));
  }

  public DecodedResource decodeAnimated(
      ImageDecoder.Source source, int requestedWidth, int requestedHeight, LoadOptions options)
      throws IOException {
    Drawable received =
        ImageDecoder.decodeDrawable(
            source, new HeaderDecodedListener(requestedWidth, requestedHeight, options));
    // Any other drawable type ends in IOException rather than a resource of the wrong class.
    if (received instanceof AnimatedImageDrawable) {
      return new AnimatedImageResource((AnimatedImageDrawable) received);
    }
    throw new IOException(
        "Received unexpected drawable type for animated image, failing: " + received);
  }

  public final boolean isAnimatedType(ImageHeaderParser.ImageType imageType) {
    if (imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP) {
      return true;
    }

    // Animated AVIF counts only from API level S; animated WebP passes on every level, and any
    // other type, static ones included, is refused.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        && imageType == ImageHeaderParser.ImageType.ANIMATED_AVIF;
  }

  public static final class AnimatedImageResource implements DecodedResource {
    public final AnimatedImageDrawable drawable;

    public AnimatedImageResource(AnimatedImageDrawable drawable) {
      this.drawable = drawable;
    }

    @Override
    public Class getResourceClass() {
      return Drawable.class;
    }

    @Override
    public AnimatedImageDrawable get() {
      return drawable;
    }

    @Override
    public int getSize() {
      // Estimate for two ARGB_8888 frames: a 100x50 drawable at 4 bytes per pixel reports
      // 100*50*4*2 = 40000.
      return drawable.getIntrinsicWidth()
          * drawable.getIntrinsicHeight()
          * ObjectsUtil.getBytesPerPixel(Bitmap.Config.ARGB_8888)
          * 2;
    }

    @Override
    public void recycle() {
      // Stops playback and drops the animation callbacks; the drawable object itself is kept.
      drawable.stop();
      drawable.clearAnimationCallbacks();
    }
  }
}
