/*
 * Displays a loaded resource in the inherited ImageView by casting it to Drawable; any other type
 * throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewTarget extends AnimatableImageTarget {

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void setResource(Object resource) {
        setDrawable2((Drawable) resource);
    }

    public void setDrawable2(Drawable drawable) {
        ((ImageView) view).setImageDrawable(drawable);
    }
}
