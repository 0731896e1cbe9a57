package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The web pages of the config's webPages element, in document order; each one can be shown as a
 * tab under its name.
 */
public class CustomTabRegistry {

    private final List<WebTabSource> tabs = new ArrayList<WebTabSource>();

    public void add(WebTabSource tab) {
        tabs.add(tab);
    }

    public List<WebTabSource> getTabs() {
        return tabs;
    }

    public boolean hasTab(String name) {
        return getTab(name) != null;
    }

    /** The first page with that name, or null. */
    public WebTabSource getTab(String name) {
        for (WebTabSource tab : tabs) {
            if (tab.getName() != null && tab.getName().equals(name)) {
                return tab;
            }
        }
        return null;
    }
}
