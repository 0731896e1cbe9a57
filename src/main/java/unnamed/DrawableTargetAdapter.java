/*
 * Subclasses override only the ImageTarget callbacks they care about; the rest ignore the call and
 * any drawable passed in.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Empty default implementations of the image target callbacks.
 */
public abstract class DrawableTargetAdapter  implements ImageTarget {

    @Override
    public void onDestroy() { }

    @Override
    public void showLoading(Drawable errorDrawable) { }
    @Override
    public void showFallback(Drawable fallbackDrawable) { }
    @Override
    public void showPlaceholder(Drawable placeholder) { }

}
