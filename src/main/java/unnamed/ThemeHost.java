/*
 * Declares access to a UI Handler, a chart style, regular and medium typefaces, and view
 * invalidation.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

public interface ThemeHost {
  void invalidateViews();

  Handler getHandler();

  ChartStyle getPresenter();

  Typeface getTypefaceRegular();

  Typeface getTypefaceMedium();
}
