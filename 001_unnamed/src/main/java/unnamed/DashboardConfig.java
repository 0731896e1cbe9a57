package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The config's dashboard element: its widgets in document order.
 */
public class DashboardConfig {

    public final List<ItemGroup4> widgets = new ArrayList<ItemGroup4>();

    public void add(ItemGroup4 widget) {
        widgets.add(widget);
    }

    public List<ItemGroup4> getWidgets() {
        return widgets;
    }
}
