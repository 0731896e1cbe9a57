/*
 * Wraps a Drawable as a DecodedResource and sizes it by its intrinsic dimensions.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableResource
extends DrawableProvider {
    public DrawableResource(Drawable drawable) {
        super(drawable);
    }

    /**
     * Returns null for a null drawable instead of a wrapper.
     */
    public static DecodedResource wrap(Drawable drawable) {
        if (drawable != null) {
            return new DrawableResource(drawable);
        }
        return null;
    }

    @Override
    public Class getResourceClass() {
        return this.drawable.getClass();
    }

    @Override
    public int getSize() {
        // Estimates four bytes per pixel with a floor of 1. A 10 by 20 drawable gives 800; a width
        // of -1 with a height of 20 gives -80, which becomes 1.
        return Math.max(1, 4 * (this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight()));
    }

    /**
     * There is nothing to release for a wrapped drawable.
     */
    @Override
    public void recycle() {
    }
}
