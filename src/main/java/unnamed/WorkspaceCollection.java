package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.Comparator;
import java.util.List;

/**
 * The instruments of one workspace: the main list (the instruments the workspace shows, "selected")
 * and the secondary list (instruments that belong to it but are not shown, "unselected"). Both lists
 * are keyed by the instrument's full key ("symbol|market"); an instrument stands at most once in
 * each list.
 */
public class WorkspaceCollection {

    /** Keys each instrument by its full key. */
    public static final Transformer2 FULL_KEY = new Transformer2() {
        @Override
        public Object apply(Object input) {
            return ((WorkspaceInstrument) input).getFullKey();
        }
    };

    public final IndexedItemList mainList;
    public final IndexedItemList secondaryList;

    public WorkspaceCollection() {
        mainList = new IndexedItemList(FULL_KEY);
        secondaryList = new IndexedItemList(FULL_KEY);
    }

    public WorkspaceList getMainList() {
        return mainList;
    }

    public WorkspaceList getSecondaryList() {
        return secondaryList;
    }

    public WorkspaceList getList() {
        return getMainList();
    }

    public WorkspaceList getItemList() {
        return getMainList();
    }

    public WorkspaceList getBasicEntries() {
        return getMainList();
    }

    public WorkspaceList getInstruments() {
        return getMainList();
    }

    public WorkspaceList getSelected() {
        return getMainList();
    }

    public WorkspaceList getDerivedList() {
        return getSecondaryList();
    }

    public WorkspaceList getSecondaryEntries() {
        return getSecondaryList();
    }

    public WorkspaceList getNestedItems() {
        return getSecondaryList();
    }

    public WorkspaceList getBrokerInstruments() {
        return getSecondaryList();
    }

    public WorkspaceList getUnselected() {
        return getSecondaryList();
    }

    public void addMain(WorkspaceInstrument instrument) {
        mainList.add(instrument);
    }

    public void addEntry(WorkspaceInstrument instrument) {
        addMain(instrument);
    }

    public void addSelected(WorkspaceInstrument instrument) {
        addMain(instrument);
    }

    public void addSecondary(WorkspaceInstrument instrument) {
        secondaryList.add(instrument);
    }

    public void addUnselected(WorkspaceInstrument instrument) {
        addSecondary(instrument);
    }

    /**
     * Fixed (non-custom) instruments go to the main list, custom ones to the secondary list.
     */
    public void addToMatchingList(WorkspaceInstrument instrument) {
        if (instrument.isCustom()) {
            addSecondary(instrument);
        } else {
            addMain(instrument);
        }
    }

    public void insertMain(int index, WorkspaceInstrument instrument) {
        mainList.insert(index, instrument);
    }

    public void insertEntry(int index, WorkspaceInstrument instrument) {
        insertMain(index, instrument);
    }

    public void insertAllMain(int index, List instruments) {
        mainList.addAll(index, instruments);
    }

    public void insertAllSecondary(int index, List instruments) {
        secondaryList.addAll(index, instruments);
    }

    public WorkspaceInstrument findMainById(String fullKey) {
        return (WorkspaceInstrument) mainList.getByKey(fullKey);
    }

    public WorkspaceInstrument findInMain(String fullKey) {
        return findMainById(fullKey);
    }

    public WorkspaceInstrument findSecondaryById(String fullKey) {
        return (WorkspaceInstrument) secondaryList.getByKey(fullKey);
    }

    /**
     * Looks the full key up in the main list first, then in the secondary list.
     */
    public WorkspaceInstrument findAny(String fullKey) {
        WorkspaceInstrument instrument = findMainById(fullKey);
        return instrument != null ? instrument : findSecondaryById(fullKey);
    }

    public WorkspaceInstrument findByKey(String fullKey) {
        return findAny(fullKey);
    }

    /**
     * The instrument of the given market and symbol, from either list.
     */
    public WorkspaceInstrument findByIdentity(String market, String symbol) {
        return findAny(WorkspaceInstrument.buildKey(symbol, market));
    }

    /**
     * The first instrument, main list first, whose symbol is the given one.
     */
    public WorkspaceInstrument findInstrument(String symbol) {
        for (Object o : mainList) {
            if (symbol.equals(((WorkspaceInstrument) o).getSymbol())) {
                return (WorkspaceInstrument) o;
            }
        }
        for (Object o : secondaryList) {
            if (symbol.equals(((WorkspaceInstrument) o).getSymbol())) {
                return (WorkspaceInstrument) o;
            }
        }
        return null;
    }

    /**
     * Position of the instrument in the main list, or -1 when it is not there.
     */
    public int indexOf(WorkspaceInstrument instrument) {
        Integer index = mainList.findIndex(instrument.getFullKey());
        return index == null ? -1 : index.intValue();
    }

    /**
     * Removes the instrument from whichever list holds it.
     */
    public void removeItem(WorkspaceInstrument instrument) {
        String key = instrument.getFullKey();
        if (mainList.findIndex(key) != null) {
            mainList.removeItem(instrument);
        }
        if (secondaryList.findIndex(key) != null) {
            secondaryList.removeItem(instrument);
        }
    }

    /**
     * Adds each instrument of the other collection that this one holds in neither list, to the
     * list of the same side.
     */
    public void mergeFromCollection(WorkspaceCollection other) {
        for (Object o : other.mainList) {
            if (findAny(((WorkspaceInstrument) o).getFullKey()) == null) {
                addMain((WorkspaceInstrument) o);
            }
        }
        for (Object o : other.secondaryList) {
            if (findAny(((WorkspaceInstrument) o).getFullKey()) == null) {
                addSecondary((WorkspaceInstrument) o);
            }
        }
    }

    /**
     * As mergeFromCollection, for the main and secondary instruments given as lists.
     */
    public void mergeMissingLists(List mainItems, List secondaryItems) {
        for (Object o : mainItems) {
            if (findAny(((WorkspaceInstrument) o).getFullKey()) == null) {
                addMain((WorkspaceInstrument) o);
            }
        }
        for (Object o : secondaryItems) {
            if (findAny(((WorkspaceInstrument) o).getFullKey()) == null) {
                addSecondary((WorkspaceInstrument) o);
            }
        }
    }

    /**
     * Sorts the main list.
     */
    public void setOrder(Comparator comparator) {
        mainList.sort(comparator);
    }

    /**
     * Empties the main list, so that it can be filled again.
     */
    public void refresh() {
        clearMain();
    }

    public void clearMain() {
        mainList.clear();
    }

    public void clearSelected() {
        clearMain();
    }

    public void clearSecondary() {
        secondaryList.clear();
    }

    public void clearUnselected() {
        clearSecondary();
    }

    public void clearAll() {
        clearMain();
        clearSecondary();
    }

    public int sizeMain() {
        return mainList.getSize();
    }

    public boolean isEmpty() {
        return mainList.isEmpty() && secondaryList.isEmpty();
    }
}
