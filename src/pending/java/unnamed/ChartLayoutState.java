/*
 * Mutable holder for chart layout values such as index bounds, offset, pivot, bar and gap widths
 * and series count, with getters for four of them; selectedIndex starts at -1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChartLayoutState {
    public int[] indices = null;
    public int lastIndex;
    public int offset = 0;
    public int pivot = 0;
    /**
     * The list reference is final, but its contents can still change.
     */
    public final List points = new ArrayList();
    public int barCount;
    public int barWidth;
    public int gapWidth;
    public int seriesCount;
    public int firstIndex;
    public int selectedIndex = -1;
    public ChartRenderState renderState;
    public boolean visible;

    public int getLastIndex() {
        return lastIndex;
    }

    public int getPivot() {
        return pivot;
    }

    public int getOffset() {
        return offset;
    }

    public int getFirstIndex() {
        return firstIndex;
    }
}
