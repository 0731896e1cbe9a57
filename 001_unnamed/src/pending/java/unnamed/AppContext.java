package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The app's fonts and theme as views reach them: the running application is the ThemeManager2
 * that holds the typefaces. A text view keeps its own typeface when the app has none.
 */
public abstract class AppContext {

    public static ThemeManager2 getThemeManager(Context context) {
        return (ThemeManager2) context.getApplicationContext();
    }

    public static void applyTypeface(TextView view, ThemeManager2 theme) {
        Typeface typeface = theme.getTypefaceRegular();
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyFont(TextView view, ThemeManager2 theme) {
        applyTypeface(view, theme);
    }

    public static void applyHeaderTypeface(TextView view, ThemeManager2 theme) {
        Typeface typeface = theme.getTypefaceMedium();
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Adds the items after the ones the adapter already holds.
     */
    public static void populateAdapter(ArrayAdapter adapter, List items) {
        for (int i = 0; i < items.size(); i++) {
            adapter.add(items.get(i));
        }
    }
}
