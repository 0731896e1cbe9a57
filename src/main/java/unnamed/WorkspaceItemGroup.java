/*
 * Groups workspace entries into primary and secondary lists and hands them out in pages of five.
 * Each getPagedItems call advances the page and sorts primary entries so names starting with the
 * filter come first. It then appends secondary entries unsorted and adds a header on the first
 * page and a load-more entry when items remain. offset and pageSize carry the paging state between
 * calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class WorkspaceItemGroup {

    public final String title;
    public final String key;
    public final List<WorkspaceEntry> primaryItems;
    public final List<WorkspaceEntry> secondaryItems;

    /**
     * offset is the start index and pageSize the exclusive end of the last page returned; both
     * start at 0.
     */
    public int offset = 0;
    public int pageSize = 0;

    public WorkspaceItemGroup(final String title, final String key) {
        this.title = title;
        this.key = key;
        this.primaryItems = new ArrayList<>();
        this.secondaryItems = new ArrayList<>();
        this.offset = 0;
        this.pageSize = 0;
    }

    public void addItem(final com.veldefen.core.config.user.workspace.WorkspaceInstrument ws, int entryType, boolean nestedKey) {
        WorkspaceEntry we = new WorkspaceEntry(null, ws,this);
        we.setVisible(nestedKey);

        // entryType 0 goes to primary and 1 to secondary; any other value builds an entry and
        // discards it.
        if (entryType == 0) {
            primaryItems.add(we);
        } else if (entryType == 1) {
            secondaryItems.add(we);
        }
    }

    public List<WorkspaceEntry> getPagedItems(final String filter) {

        // Each call moves one page on: the first returns indexes 0 to 4, the second 5 to 9. A new
        // filter does not restart paging.
        offset = pageSize;
        pageSize = pageSize + 5;

        final List<WorkspaceEntry> items = new ArrayList<>();

        final List<WorkspaceEntry> localItems = new LinkedList<>();

        Comparator<WorkspaceEntry> byFilter = new Comparator<WorkspaceEntry>() {

            private int compareEntries(WorkspaceEntry entryOne, WorkspaceEntry entryTwo) {

                String one = entryOne.getWorkspace().getName().toLowerCase(Locale.US);
                String two = entryTwo.getWorkspace().getName().toLowerCase(Locale.US);
                // A null filter throws NullPointerException here once two primary entries are
                // compared.
                String f = filter.toLowerCase();
                // Names starting with the filter sort before all others, and each group is ordered
                // lexicographically. With filter "ab" the order is "abc", "abz", "aa".
                if (one.startsWith(f) && two.startsWith(f))
                    return one.compareTo(two);
                if (one.startsWith(f) && !two.startsWith(f))
                    return -1;
                if (!one.startsWith(f) && two.startsWith(f))
                    return 1;
                return one.compareTo(two);
            }

            @Override
            public int compare(WorkspaceEntry o1, WorkspaceEntry o2) {
                return compareEntries(o1, o2);
            }
        };

        Collections.sort(primaryItems, byFilter);

        // join primary and secondary matches

        localItems.addAll(primaryItems);
        localItems.addAll(secondaryItems);

        // With 12 items, the third call has offset 10 and pageSize 15, so limit is 12; items 10
        // and 11 are returned and no load-more entry follows.
        int limit = Math.min(localItems.size(), pageSize);
        for (int i = offset; i < limit; i++) {
            WorkspaceEntry wi1 = localItems.get(i);
            items.add(wi1);
        }

        // entry for loading more items
        if (localItems.size() > pageSize) {
            // The load-more entry carries the group key and no workspace.
            WorkspaceEntry wimore = new WorkspaceEntry(key, null, this);
            items.add(wimore);
        }

        if (offset == 0) {
            WorkspaceEntry wiheader = new WorkspaceEntry(title, null, null);
            // The header goes in at index 0 and only on the first page.
            items.add(0, wiheader);
        }
        return items;
    }


    public int size() {
        return primaryItems.size() + secondaryItems.size();
    }


}
