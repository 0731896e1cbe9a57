package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The content of an OptionsDialog, above its option items: a view built on demand. The dialog
 * calls createView each time it starts; DialogBuilder reads the same view through getView to lay
 * it out before that.
 */
public abstract class ContentView {
    public final Context context;

    public ContentView(Context context) {
        this.context = context;
    }

    public abstract View createView();

    public View getView() {
        return createView();
    }
}
