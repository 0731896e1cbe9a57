package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A small panel of label/value rows (OrderViewBase's grid) that its owner fills from each quote:
 * the owner adds createView's view once, then calls update with each quote and reset to blank
 * the values.
 */
public abstract class OrderActionCallbacks extends OrderViewBase {

    public View view;

    public OrderActionCallbacks(Context context) {
        super(context);
        // its rows stand one under the other
        columnCount = 1;
    }

    /** Builds the panel's views. */
    public abstract View createView();

    /** Shows the quote's values. */
    public abstract void update(Quote2 quote);

    /** Shows the values as not available. */
    public abstract void reset();

    @Override
    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }
}
