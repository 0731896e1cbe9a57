/*
 * Anything that can hand out a View through getView.
 */
package unnamed;

import android.view.View;

public interface ViewSupplier {
    View getView();
}
