/*
 * Keeps an ordered, duplicate-allowing list of MonitorPriceRequest entries for one fixed owner.
 * add and remove both return the size after the change, for example 1 after the first add and 0
 * once the last entry is removed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public final List items;
    public final ChartSeriesInstrument owner;

    public ItemList(ChartSeriesInstrument owner) {
        this.owner = owner;
        this.items = new ArrayList();
    }

    public int add(MonitorPriceRequest monitorPriceRequest) {
        items.add(monitorPriceRequest);

        return items.size();
    }

    /**
     * Removes only the first equal entry. Removing an absent entry leaves the list unchanged and
     * returns the current size.
     */
    public int remove(MonitorPriceRequest monitorPriceRequest) {
        items.remove(monitorPriceRequest);
        return items.size();
    }

    public ChartSeriesInstrument getOwner() {
        return owner;
    }

    public MonitorPriceRequest get(int i) {
        // Casts from the raw list. An index outside 0 to size()-1 throws
        // IndexOutOfBoundsException.
        return (MonitorPriceRequest) items.get(i);
    }

    public int size() {
        return items.size();
    }
}
