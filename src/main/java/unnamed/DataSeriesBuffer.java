/*
 * Collects instrument search results for a SearchDirectory in allItems and mirrors the first
 * visibleLimit of them into visibleItems. Both limits start from the selection limit in the
 * network configuration. addItem fills the visible list as items arrive, and syncVisibleItems tops
 * it up after visibleLimit has been raised.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DataSeriesBuffer {

    public final SearchDirectory owner;

    public List<InstrumentSearchResult> visibleItems = new ArrayList<>();
    public List<InstrumentSearchResult> allItems = new ArrayList<>();

    public int offset = 0;
    public int visibleLimit = AppEnvironment2.getInstance().getNetworkConfig().getSelection().getLimit();
    public int maxItems = AppEnvironment2.getInstance().getNetworkConfig().getSelection().getLimit();

    public boolean ready;

    public DataSeriesBuffer(SearchDirectory owner) {
        this.owner = owner;
        this.ready = false;
    }

    public void addItem(InstrumentSearchResult item) {
        allItems.add(item);
        int index = allItems.size()-1;
        // With a visibleLimit of 20, the 21st item (index 20) goes only into allItems.
        if (index < visibleLimit) {
            visibleItems.add(allItems.get(index));
        }
    }

    public SearchDirectory getOwner() {
        return owner;
    }

    public void syncVisibleItems() {
        int allSize = allItems.size();
        // Starts at the current visible size, so items already copied are not added twice.
        // Lowering visibleLimit removes nothing.
        for (int index = visibleItems.size(); index < visibleLimit && index < allSize; index++) {
            visibleItems.add(allItems.get(index));
        }
    }
}
