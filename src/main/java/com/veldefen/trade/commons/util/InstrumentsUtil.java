/*
 * Filters an instrument category tree down to its visible instruments without copying anything
 * unchanged. getVisibleCategory and getVisible call each other down through subcategories, and
 * getVisibleInstruments filters each instrument list. Every level returns its input object itself
 * when nothing was removed, so callers detect a change by reference comparison. A category emptied
 * by filtering is dropped from its parent, while one that was already empty is kept.
 */
package com.veldefen.trade.commons.util;

import java.util.ArrayList;
import java.util.List;

public class InstrumentsUtil {
    /**
     * Creates the list with the given capacity when it is null; a null category is skipped, which
     * is how categories emptied by filtering get dropped.
     */
    private static List<InstrumentCategory> add(List<InstrumentCategory> list, InstrumentCategory category, int size) {
        if (category == null) {
            return list;
        }
        if (list == null) {
            list = new ArrayList<>(size);
        }
        list.add(category);
        return list;
    }

    private static List<InstrumentCategory> copyInstrumentsCategories(List<InstrumentCategory> list, int index, int size) {
        // Returns null when list is null or shorter than index, and an empty list when index is 0
        // or below.
        if (list == null || list.size() < index) {
            return null;
        }
        List<InstrumentCategory> newList = new ArrayList<>(size);
        if (index <= 0) {
            return newList;
        }
        for (int i = 0; i < index; i++) {
            newList.add(list.get(i));
        }
        return newList;
    }

    private static InstrumentCategory getEmptyOrVisibleCategory(InstrumentCategory category) {
        // A null or already empty category passes through unchanged; null is returned only when
        // filtering empties a category that had content.
        if (category == null || category.isEmpty()) {
            return category;
        }
        category = getVisible(category);
        if (category.isEmpty()) {
            return null;
        }
        return category;
    }

    private static int getFirstNonVisible(List<InstrumentInformation> list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!isVisible(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static InstrumentCategory getVisible(InstrumentCategory category) {
        if (category == null) {
            return null;
        }
        List<InstrumentCategory> visibleCategory = getVisibleCategory(category.getSubcategories());
        List<InstrumentInformation> visibleInstruments = getVisibleInstruments(category.getInstruments());
        // Both lists come back as the same objects only when nothing was hidden, so the original
        // category is reused.
        if (visibleCategory == category.getSubcategories() && visibleInstruments == category.getInstruments()) {
            return category;
        }
        return new InstrumentCategory(category.getName(), visibleCategory, visibleInstruments);
    }

    public static List<InstrumentCategory> getVisibleCategory(List<InstrumentCategory> list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        int size = list.size();
        List<InstrumentCategory> newList = null;
        for (int i = 0; i < size; i++) {
            InstrumentCategory category = list.get(i);
            InstrumentCategory visibleCategory = getEmptyOrVisibleCategory(category);
            // On the first changed entry, the unchanged prefix is copied. For [A, B, C] where B
            // loses an instrument, i=1 copies [A], then B' and C are appended.
            if (category != visibleCategory && newList == null) {
                newList = copyInstrumentsCategories(list, i, size);
            }
            if (newList != null) {
                newList = add(newList, visibleCategory, size);
            }
        }
        if (newList != null) {
            return newList;
        }
        return list;
    }

    public static List<InstrumentInformation> getVisibleInstruments(List<InstrumentInformation> inList) {
        int index = getFirstNonVisible(inList);
        if (index == -1) {
            return inList;
        }
        int size = inList.size();
        // At least one entry is dropped, hence size - 1; entries before index are already known to
        // be visible. For [v, h, v], index is 1 and the result is [v, v].
        List<InstrumentInformation> result = new ArrayList<>(size - 1);
        for (int i = 0; i < size; i++) {
            InstrumentInformation instrument = inList.get(i);
            if (i < index) {
                result.add(instrument);
            } else if (isVisible(instrument)) {
                result.add(instrument);
            }
        }
        return result;
    }

    public static boolean isVisible(InstrumentInformation instrument) {
        // A null entry counts as hidden.
        return instrument != null && instrument.isVisible();
    }
}
