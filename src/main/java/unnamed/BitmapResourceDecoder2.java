/*
 * Decodes an untyped frame source into a bitmap resource. canDecode and decode cast the source to
 * ImageFrames and hand off to isValid and transform, and transform wraps the frames' bitmap
 * together with the pool held in the transformation field.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

// Accepts every frame source and wraps its bitmap in a resource.
public final class BitmapResourceDecoder2 implements SourceDecoder {
    public final BitmapPool transformation;

    public BitmapResourceDecoder2(BitmapPool transformation) {
        this.transformation = transformation;
    }

    @Override
    public boolean canDecode(Object source, LoadOptions options){
        return isValid((ImageFrames)source, options);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, LoadOptions options){
        return transform((ImageFrames)source, width, height, options);
    }

    public boolean isValid(ImageFrames frames, LoadOptions options){return true;}

    public DecodedResource transform(ImageFrames frames, int outWidth, int outHeight, LoadOptions options){
        // The requested width, height and options are ignored, so the bitmap is wrapped at
        // whatever size the frames already hold.
        return BitmapResource.obtain(frames.getBitmap(), transformation);
    }
}
