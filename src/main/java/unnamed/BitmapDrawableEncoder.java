/*
 * Wraps the bitmap inside a decoded BitmapDrawable resource, together with the pool, in a
 * BitmapResource and passes it to the wrapped encoder. The encode strategy is taken unchanged from
 * that encoder.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.EncodeStrategy;

import java.io.File;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/** Encodes a BitmapDrawable resource by passing its bitmap to the wrapped encoder. */
public class BitmapDrawableEncoder implements EncodeStrategyProvider {
  
  public final BitmapPool bitmapPool;
  public final EncodeStrategyProvider encoder;
  
  public BitmapDrawableEncoder(BitmapPool bitmapPool, EncodeStrategyProvider encoder) {
    this.bitmapPool = bitmapPool;
    this.encoder = encoder;
  }
  
  @Override
  public boolean accept(Object data, File file, LoadOptions options) {
    // Every data object must be a DecodedResource; any other type throws ClassCastException here.
    return encodeBitmap((DecodedResource)data, file, options);
  }

  @Override
  public EncodeStrategy getEncodeStrategy(LoadOptions options) {
    return encoder.getEncodeStrategy(options);
  }
  
  public boolean encodeBitmap(DecodedResource data, File file, LoadOptions options) {
    // data.get() must return a BitmapDrawable, and a new BitmapResource is built on each call.
    BitmapResource wrapper = new BitmapResource(((BitmapDrawable)data.get()).getBitmap(), bitmapPool);
    return encoder.accept(wrapper, file, options);
  }

}
