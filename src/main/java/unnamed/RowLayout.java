/*
 * Lays out vertically stacked row rectangles inside bounds and handles touches that resize or drag
 * them. rows keeps ids in insertion order, which is the top-to-bottom order. layoutRows spaces
 * rows in slots or applies saved height ratios, and dragRow toggles one row between filling the
 * view and the saved layout. Touches take two steps: selectRow either marks a row active or picks
 * the adjacent pair topId and bottomId, and shiftRows then moves the active row's cached rect or
 * the edge between that pair. Until bounds is set, layouts leave every row an empty rect.
 */
package unnamed;

import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RowLayout {

    /**
     * Per-row rects used while a row is active, created as copies of padding.
     */
    public final LinkedHashMap<Integer, Rect> rectCache = new LinkedHashMap<Integer, Rect>();
    public boolean isSplit, isTopHit, wasTouched, hitRect, hasOverlap, changed;
    /**
     * -1 means no active row or no hit. topId and bottomId name the pair whose shared edge
     * shiftRows moves.
     */
    public int activeId = -1, topId, bottomId = -1, lastHitId, lastTopHit;
    public final LinkedHashMap<Integer, Rect> rows = new LinkedHashMap<Integer, Rect>();
    public Rect padding = new Rect();
    public Rect margins = new Rect();

    /**
     * offset is added to row tops during layout. fixedIndex is the id of the row that dragRow
     * expanded, or -1.
     */
    public int offset = 0, fixedIndex = -1;
    public Rect bounds;
    /**
     * Saved height fractions in row order, which layoutRows applies when their count matches the
     * rows.
     */
    public double[] ratios;

    public void setRatios(double[] ratios) {
        this.ratios = ratios;
    }

    public final void putRow(Rect row, int i) {
        rows.put(i, row);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns each row's share of the usable height, keyed by row id.
     */
    public LinkedHashMap getRatioMap() {
        LinkedHashMap ret = new LinkedHashMap();
        if (bounds != null) {
            int count = 0;

            for (Map.Entry<Integer, Rect> entry : rows.entrySet()) {
                Integer key = entry.getKey();
                Rect row = entry.getValue();

                // Saved ratios are read by position, so they need at least as many entries as
                // rows. Otherwise the share is row height over bounds height minus the top and
                // bottom margins, e.g. 300 / (1000 - 50 - 50) gives 0.333.
                if (ratios != null) {
                    ret.put(key, (float) ratios[count]);
                    count++;

                } else {
                    float h = row.height();
                    int ch = bounds.height() - margins.bottom - margins.top;
                    float value = h / (float) ch;
                    ret.put(key, value);
                }
            }
        }
        return ret;
    }

    public void shiftRows(float offset, double RANGE, double MIN_SIZE, float distance) {
        double minSize = MIN_SIZE * 2;

        // In active-row mode, subtracting distance moves the cached rect up. top is then held at
        // least padding.top and bottom at least padding.bottom.
        if (activeId != -1) {
            Rect current = rectCache.get(activeId);
            if (current == null) {
                current = new Rect();
            }

            current.bottom -= distance;
            current.top -= distance;

            if (current.top <= padding.top)
                current.top = padding.top;

            if (current.bottom <= padding.bottom)
                current.bottom = padding.bottom;

            rectCache.put(activeId, current);

        } else {
            Rect prevRect = rows.get(topId);
            Rect nextRect = rows.get(bottomId);

            // Split mode moves the shared edge to y = offset, and delta is how far prev's bottom
            // moves up. E.g. prev 0..400, next 400..900 and offset 350 give delta 50 and heights
            // 350 and 550, with both edges landing on 350.
            float delta = prevRect.bottom - offset;

            if (nextRect == null)
                return;

            int before = nextRect.top;

            double total = (prevRect.bottom - delta) - prevRect.top;
            double below = nextRect.bottom - (before - delta);

            // A move that would leave either row under twice MIN_SIZE is ignored entirely.
            if (total < minSize || below < minSize)
                return;

            prevRect.bottom = (int) (prevRect.bottom - delta);
            nextRect.top = (int) (before - delta);
        }
    }

    public int findRowAt(float x, float y, int lastId) {
        Rect lastRow = getRow(lastId);
        // The last row found is tried first. Edges are exclusive, so a y exactly on a boundary
        // matches no row and gives -1.
        if (lastRow != null && lastRow.top < y && lastRow.bottom > y) {
            return lastId;
        }

        for (Integer index : (Set<Integer>) getRowIds()) {
            Rect row = getRow(index);
            if (row == null) continue;

            if (row.top < y && row.bottom > y) {
                return index;
            }
        }
        return -1;
    }

    public Set getRowIds() {
        return rows.keySet();
    }

    /**
     * Each row's height divided by the bounds height minus the top and bottom margins.
     */
    public double[] getRatios() {
        // While a row is expanded, the ratios saved before expansion are returned instead of the
        // current one-row geometry.
        if (fixedIndex != -1 && ratios != null) {
            return ratios;
        } else if (bounds == null) {
            return null;
        }

        double[] ret = new double[getRowCount()];
        int count = 0;

        for (Rect rect : rows.values()) {
            if (rect == null)
                return null;

            double h = rect.height();
            double ch = bounds.height() - margins.bottom - margins.top;
            ret[count] = h / ch;
            count++;
        }
        return ret;
    }

    public Rect getRow(int i) {
        return rows.get(i);
    }

    public int getRowCount() {
        return rows.size();
    }

    public LinkedHashMap getRows() {
        return rows;
    }

    public Rect getBounds() {
        return bounds;
    }

    public Rect getCacheRect(int id) {
        if (rectCache.containsKey(id)) {
            return rectCache.get(id);
        } else {
            Rect copy = new Rect(padding);
            rectCache.put(id, copy);
            return copy;
        }
    }

    /**
     * A hit needs x at or right of the row's right edge and y within MIN_SIZE of the row's
     * vertical middle; e.g. a row at 100..300 with MIN_SIZE 20 is hit for 180 < y < 220.
     */
    public boolean hitTestRow(int id, float x, float y, double MIN_SIZE) {
        double mh = MIN_SIZE * 2;
        Rect rect = rows.get(id);

        if (rect == null) {
            lastHitId = -1;
            return false;
        }

        int top = rect.top;
        int mid = top + (rect.bottom - top) / 2;
        double h2 = mh / 2.0;

        boolean hit = rect.right <= x && mid + h2 > y && mid - h2 < y;

        lastHitId = hit ? id : -1;

        if (hit) {
            hitRect = true;
            return hit;
        }
        return false;
    }

    public boolean updateFree(boolean freePlay, int lastId) {
        if (freePlay && lastId == -1) {
            hasOverlap = true;
        } else {
            hasOverlap = false;
        }

        return hasOverlap;
    }

    public boolean hitTestTop(int id, float x, float y, double MIN_SIZE) {
        double mh = MIN_SIZE * 2;
        Rect rect = rows.get(id);

        if (rect == null) {
            lastTopHit = -1;
            lastHitId = -1;
            return false;
        }

        // A hit needs y less than 2*MIN_SIZE below the top edge (or anywhere above it) and x no
        // more than 2*MIN_SIZE right of the left edge.
        boolean boolTop = rect.top + mh > y && rect.left + mh >= x;

        lastTopHit = boolTop ? id : -1;

        if (boolTop) {
            isTopHit = true;
            return boolTop;
        }
        return false;
    }

    public boolean selectRow(int query, float x, float y, double MIN_SIZE) {
        // activeId is cleared first, so a miss leaves no active row. A hit needs x at or right of
        // the row's right edge.
        activeId = -1;

        double mh = MIN_SIZE * 2;
        Rect item = rows.get(query);

        if (item != null && !(item.right > x)) {

            // A touch more than 2*MIN_SIZE above the bottom edge activates the row for dragging.
            if (item.bottom - mh > y) {

                if (!rectCache.containsKey(query)) {
                    rectCache.put(query, new Rect(padding));
                }

                activeId = query;
                wasTouched = true;
                return true;

            } else {
                // Near the bottom edge, the row is paired for a split with the next row of nonzero
                // height. If no such row follows, or the queried row has zero height, the row is
                // activated instead.
                int prevId = -1, nextId = -1;

                // find the first open row after the queried one
                for (Integer id : rows.keySet()) {
                    // rows with zero height are skipped
                    if (rows.get(id).height() == 0)
                        continue;

                    if (id == query) {
                        prevId = id;
                    } else if (prevId != -1) {
                        nextId = id;
                    }

                    if (nextId != -1 && prevId != -1) {
                        topId = prevId;
                        bottomId = nextId;

                        isSplit = true;
                        return true;
                    }
                }

                if (!rectCache.containsKey(query)) {
                    rectCache.put(query, new Rect(padding));
                }

                activeId = query;
                wasTouched = true;
                return true;
            }
        }

        return false;
    }

    public boolean isOverlapping(float x, int lastId) {
        Rect lastRow = getRow(lastId);
        if (lastRow == null)
            return false;

        // Returns true when x lies outside the horizontal span of the last row or of any row. A
        // null row ends the scan with false.
        if (lastRow.left > x || lastRow.right < x) {
            return true;
        }

        for (Integer index : (Set<Integer>) getRowIds()) {
            Rect row = getRow(index);
            if (row == null)
                return false;

            if (row.left > x || row.right < x) {
                return true;
            }
        }

        return false;
    }

    public boolean isActive(int i) {
        return i == activeId;
    }

    /**
     * Tests i against topId, the upper row of the split pair.
     */
    public boolean isSelectedBottom(int i) {
        return i == topId;
    }

    /**
     * The parameter hides the activeId field, which this method leaves unchanged. With a single
     * row, dragging does nothing.
     */
    public void dragRow(int activeId) {
        if (rows.size() == 1) {
            return;
        }

        Rect dragged = rows.get(activeId);

        int height = dragged.height() + margins.bottom + margins.top;
        int bounding = bounds.height();

        // A row that already fills the usable height is restored: fixedIndex is cleared, and
        // relayout reapplies the ratios saved when the row was expanded.
        if (height == bounding) {
            fixedIndex = -1;
            relayout();
        } else {
            // update render-time ratios based on the current layout
            ratios = getRatios();
            // bleed dragged row to full view
            dragged.top = bounds.top + margins.top;
            dragged.bottom = bounds.bottom - margins.bottom;
            // collapse inactive rows to 0-Height
            Set<Integer> ids = rows.keySet();

            // Other rows are parked at zero height at y = -bounds.bottom, where the split search
            // in selectRow skips them.
            for (Integer id : ids) {
                if (id != activeId) {
                    Rect row = rows.get(id);
                    row.top = -bounds.bottom;
                    row.bottom = -bounds.bottom;
                } else {
                    fixedIndex = activeId;
                }
            }
        }
    }

    /**
     * Drops the row and its cached rect. The saved ratios no longer fit, so they are discarded and
     * the remaining rows are laid out again.
     */
    public void removeRow(int id) {
        rows.remove(id);
        rectCache.remove(id);
        ratios = null;
        if (fixedIndex == id) {
            fixedIndex = -1;
        }
        // With ratios cleared, relayout falls back to the slot layout in layoutRows.
        relayout();
    }

    public void refreshRatios() {
        ratios = getRatios();
    }

    public void putCacheRect(int key) {
        rectCache.put(key, new Rect(padding));
    }

    public void relayout() {
        Rect bounds = this.bounds;
        // The key set is copied because layoutRows clears rows, which would also empty a live
        // keySet view before it is iterated.
        LinkedHashSet keys = new LinkedHashSet(rows.keySet());

        layoutRows(bounds, keys, margins.top, margins.bottom,
                margins.right, margins.left);
    }

    public void setRowsWithMargins(Set rows, Rect margins) {
        this.margins = new Rect(margins);

        // rows must not be this layout's own keySet view, for the same reason that relayout copies
        // it.
        layoutRows(bounds, rows, margins.top, margins.bottom,
                margins.right, margins.left);
    }

    /**
     * Stacks rows from bounds.top + margins.top, each starting at the previous bottom plus offset,
     * with a truncated height of ratio times usable height. E.g. bounds 0..1000, margins 50 and
     * ratios 0.5, 0.5 give rows at 50..500 and 500..950. Reads this.bounds and this.margins, so
     * bounds must be set.
     */
    public final boolean applyRatios(double[] ratios) {
        int count = 0;
        // ratios must exist and match the row count
        if (ratios == null)
            return false;
        else if (ratios.length != rows.size()) {
            // A count mismatch also discards the saved ratios, so later layouts use slots.
            this.ratios = null;
            return false;
        }

        Rect prev = null;
        Rect bounds = this.bounds;

        int offsetY = margins.top;

        Set<Integer> keys = rows.keySet();

        for (Integer id : keys) {
            offsetY = bounds.top + margins.top;

            if (prev != null) {
                offsetY = prev.bottom;
            }

            Rect rect = rows.get(id);

            if (count == 0) {
                // top margin set
                rect.top = bounds.top + margins.top;
            }

            double ch = bounds.height() - margins.bottom - margins.top;
            double occ = ratios[count] * ch;

            // new rect bound computation
            rect.top = offsetY + offset;
            rect.bottom = (int) (rect.top + occ);

            rect.left = bounds.left + margins.left;
            rect.right = bounds.right - margins.right;

            prev = rect;
            count++;
        }

        return true;
    }

    public void setMargins(Rect margins) {
        this.margins = new Rect(margins);
    }

    public void setPadding(Rect padding) {
        this.padding = new Rect(padding);
    }

    public final void layoutRows(Rect bounds, Set keys, int mt, int mb, int mR, int mL) {
        // first, reset the rows
        rows.clear();

        // then repopulate them with empty rects
        for (Integer id : (Set<Integer>) keys) {
            Rect rect = new Rect();
            putRow(rect, id);
        }

        // Every key now has a row in the keys' order, so without bounds the rows stay empty rects.
        if (bounds == null) return;

        int count = keys.size();
        int lastId = 0;

        // use the stored ratios when they fit
        if (ratios != null) {
            // Saved ratios take precedence. If they don't match the key count, applyRatios drops
            // them and the slot layout below runs.
            if (count == 0)
                return;

            if (applyRatios(ratios)) {
                return;
            }
        }

        int top = bounds.top + mt;
        int bot = bounds.bottom - mb;
        int left = bounds.left + mL;
        int right = bounds.right - mR;

        double height = bot - top;
        // With several rows, the height is cut into count + 2 slots and the first row takes three.
        // E.g. 600 px from top 50 with three rows gives a slot of 120 and rows at 50..410,
        // 410..530 and 530..650. A single row takes the whole height.
        double value = height / count;

        if (count > 1) {
            value = height / (count + 2);
        }

        for (Integer id : (Set<Integer>) keys) {
            Rect rect = new Rect();

            // Slot size is truncated to int, so any rounding shortfall gathers at the bottom.
            // offset shifts every top except the first row's when there are several rows.
            int top2 = top + lastId * (int) value;

            rect.top = top2 + offset;

            // the first of several rows takes three slots
            if (lastId == 0 && count > 1) {
                rect.top = top2;
                lastId = 2;
            }

            rect.bottom = top + (lastId + 1) * (int) value;
            rect.left = left;
            rect.right = right;

            putRow(rect, id);
            lastId++;
        }
    }
}
