/*
 * Single-method contract for anything that can hand back a View.
 */
package unnamed;

import android.view.View;

public interface ViewProvider {
    public View getView();
}
