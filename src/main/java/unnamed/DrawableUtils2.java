package unnamed;

import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public abstract class DrawableUtils2 {

    public static Drawable getTintedDrawable(int drawableRes, int tintColor, Resources res) {
        Drawable d = res.getDrawable(drawableRes);
        return applyTint(d, tintColor);
    }

    /**
     * Forces full opacity, then paints tintColor over the drawable's opaque pixels only (SRC_ATOP
     * keeps the drawable's own alpha). Returns the same instance it was given. It is mutated
     * first, so other drawables loaded from the same resource keep their own look.
     */
    public static Drawable applyTint(Drawable d, int tintColor) {
        d.mutate();
        d.setAlpha(255);
        d.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    // the base icon filled with tintColor: the black multiplier clears the colour, tintColor is added
    public static Drawable getLightTintedDrawable(int tintColor, Resources res) {
        Drawable d = res.getDrawable(DrawableIds.baseIcon);
        // Mutate before setting the filter so other drawables loaded from the same resource keep
        // their own colours.
        d.mutate();
        d.setColorFilter(new LightingColorFilter(0xFF000000, tintColor));
        return d;
    }


	  public static Drawable getLightTintedDrawableFor(ChartStyle style, Resources res) 
	    {
		  return getLightTintedDrawable(style.getPrimaryColor(), res);
	    }
}
