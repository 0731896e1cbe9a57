/*
 * Decoder that accepts any Drawable and returns it wrapped, without scaling: width, height and
 * options are ignored. The Object-typed overrides cast the source to Drawable, so any other type
 * throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class DrawableResourceDecoder implements SourceDecoder {
    public boolean handles(Drawable source, LoadOptions options) {
        return true;
    }

    public DecodedResource decodeDrawable(Drawable source, int width, int height, LoadOptions options) {
        return DrawableHolder.wrap(source);
    }

    @Override
    public boolean canDecode(Object source, LoadOptions options) {
        return handles((Drawable) source, options);
    }

    @Override
    public DecodedResource decode(Object source, int width, int height, LoadOptions options) {
        return decodeDrawable((Drawable) source, width, height, options);
    }
}
