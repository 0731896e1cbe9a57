/*
 * Transcodes a decoded Drawable according to its runtime type. A BitmapDrawable's bitmap is
 * wrapped using the bitmap pool and passed to the bitmap transformer, and a ChartAnimation goes
 * unchanged to the gif transformer. Any other drawable yields null.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableTranscoder implements ResultTransformer {
    public final BitmapPool bitmapPool;
    public final ResultTransformer bitmapTranscoder;
    public final ResultTransformer gifTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool, ResultTransformer bitmapTranscoder, ResultTransformer gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public DecodedResource transform(DecodedResource decodedResource, LoadOptions loadOptions) {
        // The resource must hold a Drawable, otherwise this cast throws ClassCastException.
        Drawable drawable = (Drawable) decodedResource.get();
        if (drawable instanceof BitmapDrawable) {
            return this.bitmapTranscoder.transform(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), loadOptions);
        }
        if (drawable instanceof ChartAnimation) {
            return this.gifTranscoder.transform(identityResource(decodedResource), loadOptions);
        }
        return null;
    }

    public static DecodedResource identityResource(DecodedResource decodedResource) {
        // Returns its argument unchanged.
        return decodedResource;
    }
}
