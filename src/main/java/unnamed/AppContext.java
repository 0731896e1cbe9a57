package unnamed;

import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The app's fonts and theme as views reach them; the helpers stand in AppModule, and the running
 * application is the ThemeHost that holds the typefaces. A text view keeps its own typeface when
 * the app has none.
 */
public abstract class AppContext extends AppModule {

    public static void applyFont(TextView view, ThemeHost theme) {
        applyTypeface(view, theme);
    }

    public static void applyHeaderTypeface(TextView view, ThemeHost theme) {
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
