/*
 * Abstract base keeping a Context, a chart view and a label that starts empty.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class ChartWidget {
    public Context context;
    public View chartView;
    public String label = "";

    public ChartWidget(Context context) {
        this.context = context;
    }
}
