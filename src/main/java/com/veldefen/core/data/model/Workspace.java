/*
 * Wraps a WorkspaceDTO that backs a quote list and keeps a separate, editable WorkspaceCollection
 * of WorkspaceInstrument entries beside it, with a main list and a secondary list. Item lookups,
 * counts and inserts go straight to the DTO. addEntry, initEntries, resetEntries and mergeEntries
 * build or rebuild the entries collection in memory. saveEntries writes the entries back into the
 * DTO, so edits to the collection stay local until it is called. Entries start null, and only
 * addEntry, initEntries, resetEntries, mergeEntries and setEntries give it a collection.
 */
package com.veldefen.core.data.model;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.IndexedItemList;
import unnamed.Item;
import unnamed.SeriesProvider;
import unnamed.ShortMapping;
import unnamed.Sized;
import unnamed.WorkspaceCollection;
import unnamed.WorkspaceDTO;
import unnamed.WorkspaceList;

public abstract class Workspace {
    /**
     * Starts false because the constructor leaves it alone; only setEnabled or a direct write
     * changes it.
     */
    public boolean enabled;
    public final WorkspaceDTO basicWorkspace;
    /**
     * Null until one of the builders runs, and clearEntries sets it back to null; mergeEntries and
     * addPlaceholderEntries use it without a null check.
     */
    public WorkspaceCollection entries;
    public boolean visible;
    public DisplayMode displayMode;

    public Workspace(final WorkspaceDTO basicWorkspace) {
        // Rejected up front because nearly every method delegates to the DTO.
        if (basicWorkspace == null) {
            throw new NullPointerException(
                    "The basic workspace cannot be null.");
        }

        this.basicWorkspace = basicWorkspace;

        // A new workspace starts visible in Basic mode, while enabled keeps its default of false.
        visible = true;
        displayMode = DisplayMode.Basic;
    }

    public void clearEntries() {
        entries = null;
    }

    public void setDisplayMode(final DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public enum DisplayMode {
        Basic(0), Table(1), Trade(2);

        /**
         * Basic is 0, Table is 1 and Trade is 2; the field has package access only.
         */
        int val;

        private DisplayMode(final int id) {
            this.val = id;
        }

        /**
         * Builds a fresh array on each call, so a caller that changes it does not affect other
         * callers.
         */
        public static DisplayMode[] getAll() {
            return new DisplayMode[]{ Basic, Table, Trade };
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setEntries(final WorkspaceCollection entries) {
        this.entries = entries;
    }

    public void loadItems(final Collection items, final SeriesProvider seriesProvider) {
        basicWorkspace.replaceQuotesByKeys(items, seriesProvider);
    }

    public void insertItem(final int idx, final Item item) {
        basicWorkspace.insertQuote(idx, item);
    }

    public void addEntry(final WorkspaceInstrument instrument) {
        // Creates the collection on first use, so addEntry also works after clearEntries or on a
        // new workspace.
        if (entries == null) {
            entries = new WorkspaceCollection();
        }

        entries.addMain(instrument);
    }

    public int getValueAt(final int index) {
        return basicWorkspace.maxQuoteValue(index);
    }

    public void resetEntries() {
        // Rebuilds from the DTO in a new collection: its items go at the front of the main list
        // and its nested items at the front of the secondary list; the old collection is swapped
        // out untouched.
        final WorkspaceCollection entriesCopy = new WorkspaceCollection();

        entriesCopy.insertAllMain(0, basicWorkspace.getItems());
        entriesCopy.insertAllSecondary(0, basicWorkspace.getNestedItems());

        entries = entriesCopy;
    }

    public void saveEntries() {
        // Unsaved edits to entries exist only here until this call, after which the DTO reflects
        // them.
        this.basicWorkspace.loadFrom(entries);
    }

    /**
     * Finds where entries that follow currEntry already sit in mergedEntries. It copies entriesIt
     * to a list, takes the tail after currEntry, and for each later entry held by mergedEntries
     * scans the merged main list for an instrument with the same full key whose source differs
     * from compareId, ignoring case. It returns the main-list index of the first hit. It returns
     * -1 when currEntry is absent, when no later entry is merged or when compareId is null.
     */
    public final int findMatchingIndex(final WorkspaceInstrument currEntry,
                                  final Iterable<WorkspaceInstrument> entriesIt,
                                  final WorkspaceCollection mergedEntries,
                                  final String compareId) {

        // Stays empty when currEntry is not in the list, so the search loop below does nothing.
        List<WorkspaceInstrument> subListIt = new ArrayList<WorkspaceInstrument>();
        final List<WorkspaceInstrument> entriesList = new ArrayList<WorkspaceInstrument>();

        for (final WorkspaceInstrument instr : entriesIt) {
            entriesList.add(instr);
        }

        // The loop does not stop at a match, so with duplicates the tail begins after the last
        // equal element.
        for (int index = 0; index < entriesList.size(); index++) {
            if (entriesList.get(index).equals(currEntry)) {
                // Create list which starts from curr element + 1
                subListIt = entriesList.subList(index + 1,
                        entriesList.size());
            }
        }

        for (int index = 0; index < subListIt.size(); index++) {
            final WorkspaceInstrument tmpEntry = mergedEntries
                    .findAny(subListIt.get(index)
                            .getFullKey());

            if (tmpEntry == null) {
                continue;
            }

            // Look for the same key in the merged main list
            final WorkspaceList mainIt = mergedEntries.getMainList();
            for (int idx = 0; idx < mainIt.getSize(); idx++) {
                final WorkspaceInstrument prevEntry = (WorkspaceInstrument) mainIt
                        .get(idx);

                // A null compareId makes this false for every entry, so the method then returns
                // -1; with compareId "A", a source of "B" and equal keys, idx is returned.
                if (compareId != null
                        && !compareId
                        .equalsIgnoreCase(prevEntry.getSource())
                        && tmpEntry.getFullKey().equals(prevEntry.getFullKey())) {
                    return idx;
                }
            }
        }

        return -1;
    }

    /**
     * Appends getPosition() placeholders to the main list, keyed placeId + index + sortKey + "|" +
     * exchangeCode; with placeId "S_WINNER_", sortKey "K" and code "X", index 0 gives
     * "S_WINNER_0K|X". entries must already be non-null.
     */
    public final void addPlaceholderEntries(final String placeId, final String exchangeCode, final Sized codeBuilder, final ShortMapping decimalMapping) {
        final int quantity = basicWorkspace.getPosition();
        final String sortKey = basicWorkspace.getSortKey();

        for (int i = 0; i < quantity; i++) {
            final WorkspaceInstrument item = new WorkspaceInstrument(
                    placeId + String.valueOf(i) + sortKey + "|"
                            + exchangeCode, "N/A",
                    codeBuilder);

            item.setCustom(false);
            item.setInstrumentType(basicWorkspace.getIndex());
            item.setAllDecimals(2);
            item.parseAttributes(basicWorkspace.getWorkspaceKey(),
                    decimalMapping);

            entries.addMain(item);
        }
    }

    public void initEntries(final Sized codeBuilder, final ShortMapping decimalMapping) {
        // Only a positive position replaces entries. Position 3 with a code gives three
        // "S_WINNER_" entries followed by three "S_LOSER_" entries. A null code leaves the new
        // collection empty, and position 0 or less keeps the old entries.
        if (basicWorkspace.getPosition() > 0) {
            entries = new WorkspaceCollection();

            final String exchangeCode = basicWorkspace.getCode();
            if (exchangeCode != null) {
                addPlaceholderEntries("S_WINNER_", exchangeCode, codeBuilder,
                        decimalMapping);
                addPlaceholderEntries("S_LOSER_", exchangeCode, codeBuilder,
                        decimalMapping);
            }
        }
    }

    public Item getItem(final short key) {
        return basicWorkspace.findQuote(key);
    }

    public int getCount() {
        // Counts the DTO's list rather than the in-memory entries, so unsaved changes to entries
        // are not counted.
        return getEntryList().getSize();
    }

    public Integer getIntValue(final short key) {
        return basicWorkspace.getQuoteIndex(key);
    }

    public WorkspaceList getEntryList() {
        return basicWorkspace.asList();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public final String getTag() {
        return this.basicWorkspace.getDisplayName();
    }

    public IndexedItemList getDetails() {
        return basicWorkspace.getSecondarySet();
    }

    public final String getTitle() {
        return this.basicWorkspace.getName3();
    }

    public WorkspaceCollection getEntries() {
        return entries;
    }

    public IndexedItemList getSummary() {
        return basicWorkspace.getQuoteSet();
    }

    public WorkspaceDTO getBasicWorkspace() {
        return basicWorkspace;
    }

    public boolean hasItem(final short key) {
        return basicWorkspace.hasQuote(key);
    }

    /**
     * Returns the title
     *
     * @return title
     */
    public final String toString() {
        return this.basicWorkspace.getName3();
    }

    /**
     * Flag that refers to whether workspace is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Flag that refers to whether workspace is visible
     */
    public boolean isVisible() {
        return visible;
    }

    public boolean isAvailable() {
        return basicWorkspace.isCustomizable();
    }

    /**
     * Merge workspace entries in same order as in given entries collection
     *
     * @param workspaceEntries Collection
     */
    public final void mergeEntries(
            final WorkspaceCollection workspaceEntries, final String compareId) {
        // Builds the result in four passes. First come the entries present in both, in the given
        // main order. Then each current main entry either stays in main if the given main list has
        // it and it is not merged yet, moves to secondary if the given secondary list has it, or
        // goes in at findMatchingIndex's position or at the end. Then come the unmerged current
        // secondaries. Last, for "My List" only, the given collection is merged in. entries must
        // be non-null.
        final WorkspaceCollection mergedEntries = new WorkspaceCollection();

        for (final WorkspaceInstrument entry : (Iterable<WorkspaceInstrument>) workspaceEntries.getMainList()) {
            // Matching is by full key, so the instance kept is the one from entries, not the one
            // from workspaceEntries.
            final WorkspaceInstrument tmpEntry = entries.findAny(entry
                    .getFullKey());

            if (tmpEntry != null) {
                mergedEntries.addMain(tmpEntry);
            }
        }

        final Iterable<WorkspaceInstrument> entriesIt = (Iterable<WorkspaceInstrument>) entries.getMainList();
        for (final WorkspaceInstrument entry : entriesIt) {

            if (workspaceEntries.findMainById(entry.getFullKey()) != null) {
                if (mergedEntries.findAny(entry.getFullKey()) == null) {
                    mergedEntries.addMain(entry);
                }
            } else if (workspaceEntries.findSecondaryById(entry.getFullKey()) != null) {
                mergedEntries.addSecondary(entry);
            } else {

                // findMatchingIndex copies entriesIt into a new list on every call, so this pass
                // reads the whole main list again for each unmatched entry.
                final int idx = findMatchingIndex(entry, entriesIt,
                        mergedEntries, compareId);
                if (idx != -1) {
                    mergedEntries.insertMain(idx, entry);
                } else {
                    mergedEntries.addMain(entry);
                }
            }
        }

        for (final WorkspaceInstrument entry : (Iterable<WorkspaceInstrument>) entries.getSecondaryList()) {
            if (mergedEntries.findAny(entry.getFullKey()) == null) {
                mergedEntries.addSecondary(entry);
            }
        }

        // For "My List" all items of the given collection are merged in as well
        if (this.basicWorkspace.getName3().equals("My List")) {
            mergedEntries.mergeFromCollection(workspaceEntries);
        }

        // Swapped in only at the end, so every pass reads the original entries unchanged.
        entries = mergedEntries;
    }

    public void appendItem(final Item item) {
        basicWorkspace.prependQuote(item);
    }

    public void replaceItem(final Item item, final Item newItem) {
        basicWorkspace.replaceQuote(item, newItem);
    }
}
