package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The config's dashboard element: its widgets in document order.
 */
public class DashboardConfig {

    public final List<DashboardWidget> widgets = new ArrayList<DashboardWidget>();

    public void add(DashboardWidget widget) {
        widgets.add(widget);
    }

    public List<DashboardWidget> getWidgets() {
        return widgets;
    }
}
