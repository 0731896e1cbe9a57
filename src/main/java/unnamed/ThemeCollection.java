/*
 * Named list of ChartStyle items with lookups that fall back instead of failing. A bad index, a
 * name that does not match or an item that is not found each resolve to some item or to position
 * 0, not to an error. Only an empty list makes findItem and getItem return null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThemeCollection {
    public String name;
    public List items = new ArrayList();

    public ThemeCollection() {
    }

    public void addItem(ChartStyle chartStyle) {
        this.items.add(chartStyle);
    }

    public String getName() {
        return this.name;
    }

    /**
     * An out-of-range index falls back to findItem(null), which looks up the collection's own
     * name.
     */
    public ChartStyle getItem(int i) {
        ChartStyle chartStyle;
        try {
            chartStyle = (ChartStyle) this.items.get(i);
        } catch (IndexOutOfBoundsException unused) {
            chartStyle = findItem(null);
        }
        return chartStyle;
    }

    /**
     * An exact case-insensitive match wins and stops the search. Failing that, the last item whose
     * name contains "black" is returned, or else the first item. For example, items Light, Black
     * and Dark Black searched for Blue give Dark Black. With a null name and null argument, no
     * item matches exactly, so only the "black" rule applies.
     */
    public ChartStyle findItem(String str) {
        if (this.items.size() == 0) {
            return null;
        }
        if (str == null) {
            str = getName();
        }
        ChartStyle s = (ChartStyle) this.items.get(0);
        Iterator it = this.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ChartStyle s2 = (ChartStyle) it.next();
            if (s2.getName().equalsIgnoreCase(str)) {
                s = s2;
                break;
            } else if (s2.getName().toLowerCase().contains("black")) {
                s = s2;
            }
        }
        return s;
    }

    /**
     * A missing item maps to 0, the same as the first item, so callers cannot tell the two apart.
     */
    public int indexOfItem(ChartStyle chartStyle) {
        int indexOf;
        try {
            indexOf = this.items.indexOf(chartStyle);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
            indexOf = -1;
        }
        return indexOf == -1 ? 0 : indexOf;
    }

    public List<ChartStyle> getItems() {
        return this.items;
    }

    public void setName(String str) {
        this.name = str;
    }
}
