package unnamed;

import android.view.View;

/**
 * Dialog content that is a view the caller built itself (DialogBuilder's custom view).
 */
public class CustomView extends ContentView {
    public final View view;

    public CustomView(View view) {
        super(view.getContext());
        this.view = view;
    }

    @Override
    public View createView() {
        return view;
    }
}
