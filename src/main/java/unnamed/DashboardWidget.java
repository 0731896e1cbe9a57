/*
 * Holds a widget title and a mutable item list; getItems returns the live list, so callers add
 * entries through it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DashboardWidget {

    public String title;
    public List items = new ArrayList();

    public DashboardWidget(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public List getItems() {
        return this.items;
    }
    
}
