/*
 * Loads a font from the app's assets and writes it, by reflection, into the static Typeface field
 * named fontName. Any failure is printed and leaves the field unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public abstract class TypefaceUtils {

    public static void replaceTypeface(Context context, String fontName, String fontAsset) {
        try {
            final Typeface customFont = Typeface.createFromAsset(context.getAssets(), fontAsset);

            final Field field = Typeface.class.getDeclaredField(fontName);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (final Exception e) {
            System.out.println("Can not set custom font " + fontAsset + " instead of " + fontName);
        }
    }
}
