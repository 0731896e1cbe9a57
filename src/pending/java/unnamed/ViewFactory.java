/*
 * Contract that creates a ViewHandle for a context and style.
 */
package unnamed;

import android.content.Context;

public interface ViewFactory {

    ViewHandle createView(Context context, ViewHandle.Style style);
}
