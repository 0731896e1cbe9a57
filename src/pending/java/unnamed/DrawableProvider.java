/*
 * Keeps one drawable and returns a fresh copy from its constant state, or the shared instance when
 * it has none; initialize can warm up its bitmap ahead of drawing.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Wraps a {@link Drawable} and hands out new instances from its constant state when it has one.
 */
public abstract class DrawableProvider implements DecodedResource, Initializable {
    public final Drawable drawable;

    public DrawableProvider(Drawable drawable) {
        this.drawable = (Drawable) Preconditions2.checkNotNull(drawable);
    }

    @Override
    public final Drawable get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Without a constant state every caller gets the same object, so changes one caller makes
        // show for all.
        return constantState == null ? drawable : constantState.newDrawable();
    }

    @Override
    public void initialize() {
        // Only bitmap drawables and ChartAnimation frames are prepared; prepareToDraw lets Android
        // upload the bitmap before its first draw, and other drawable types are left as they are.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof ChartAnimation) {
            ((ChartAnimation) drawable).getFrameBitmap().prepareToDraw();
        }
    }
}
