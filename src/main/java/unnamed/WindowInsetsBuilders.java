/*
 * Creates a WindowInsets.Builder seeded with the given insets' values.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {
   public static WindowInsets.Builder newBuilder(WindowInsets insets) {
      return new android.view.WindowInsets.Builder(insets);
   }

}
