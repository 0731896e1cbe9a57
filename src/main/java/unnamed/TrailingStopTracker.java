/*
 * Pans a chart's X or Y range from a pointer move between two screen points, keeping per-row state
 * in flags and the outcome of the last X bound check in trailingActive. updateTrailingStops
 * converts both points into data values for each index listed for row yIndex. It then shifts the X
 * range in modes 0 and 2, or the Y range in mode 1, and calls dispatchListeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TrailingStopTracker extends ChartTool {
    public List listeners = new ArrayList();
    public boolean trailingActive = false;
    public HashMap flags = new HashMap();

    public TrailingStopTracker(ChartDrawer chartDrawer) {
        super(chartDrawer);
    }

    // Any registered listener ends in a NullPointerException.
    public final synchronized void dispatchListeners() {
        Iterator iter = this.listeners.iterator();
        if (iter.hasNext()) {
            NullCheck.checkNull(iter.next());
            throw null;
        }
    }

    public boolean updateTrailingStops(float oldX, float oldY, float newX, float newY, int currentXIndex, int yIndex) {
        boolean limitAdjusted = true;
        double[] range = chart.i0();
        boolean stopAdjusted = range != null && range.length == 4;
        double yMin = 0.0d;
        // Pixels per unit of t0 minus u0, or 0 when the two are equal so there is no division by
        // zero. For example, width 400 over a span of 100 gives 4, and yMin then becomes c0's
        // value plus j0's value divided by 4.
        double xScale = chart.t0() == chart.u0() ? 0.0d : chart.rowRect(yIndex).width() / (chart.t0() - chart.u0());
        if (xScale != 0.0d) {
            yMin = (chart.c0() + (chart.j0() / xScale));
        }
        if (flags.get(yIndex) == null) {
            flags.put(yIndex, false);
        }
        List dataRanges = chart.q0(yIndex);
        int index = 1;
        boolean limitAdjusted2 = true;
        boolean stopAdjusted2 = true;
        boolean limitYInRange = true;
        for (Integer intValue : (List<Integer>) dataRanges) {
            int i = intValue.intValue();
            // In mode 2 only the first listed index is processed.
            if (currentXIndex == 2 && index > 1) {
                break;
            }
            index++;
            double yMax = chart.u0();
            double yMax2 = chart.t0();
            double stopY = chart.D0(i);
            double limitY = chart.B0(i);
            // This early exit leaves the ranges of this and later indices unchanged and skips
            // dispatchListeners; earlier indices may already have been moved.
            if (this.trailingActive && (Boolean) flags.get(yIndex) && (yMax == yMax2 || stopY == limitY)) {
                return false;
            }
            double[] startPoint = chart.x1(oldX, oldY, i, yIndex);
            double[] endPoint = chart.x1(newX, newY, i, yIndex);
            // The X shift uses rounded positions and the Y shift does not. For example, an X start
            // of 10.4 and end of 12.6 give an xShift of -3.
            double xShift = ((double) Math.round(startPoint[0])) - ((double) Math.round(endPoint[0]));
            double yShift = startPoint[1] - endPoint[1];
            if (chart.panXEnabled && (currentXIndex == 2 || currentXIndex == 0)) {
                if (range != null) {
                    // Both checks are sticky: once false for one index they stay false for later
                    // ones, except that a move with oldX below newX resets stopAdjusted2 to true.
                    if (limitAdjusted2) {
                        limitAdjusted2 = range[0] <= yMax + xShift;
                    }
                    if (stopAdjusted2) {
                        stopAdjusted2 = range[1] + yMin >= yMax2 + xShift;
                    }
                    if (oldX < newX) {
                        stopAdjusted2 = true;
                    }
                }
                if (!stopAdjusted2 && oldX != newX) {
                    onXLimitReached(yMax + xShift, yMax2 + xShift);
                }
                // The X range moves when range is null or not four long, or when both checks held;
                // otherwise trailingActive is set and the range stays. For example, range[0] 0,
                // range[1] 100, yMin 0, yMax 10, yMax2 50 and xShift -3 give setXRange(7, 47).
                if (!stopAdjusted || (limitAdjusted2 && stopAdjusted2)) {
                    setXRange(yMax + xShift, yMax2 + xShift);
                    this.trailingActive = false;
                } else {
                    this.trailingActive = true;
                }
            }
            if (chart.panYEnabled && currentXIndex == 1) {
                if (range != null && range.length == 4) {
                    if (limitAdjusted) {
                        limitAdjusted = range[2] <= stopY + yShift;
                    }
                    if (limitYInRange) {
                        limitYInRange = range[3] >= limitY + yShift;
                    }
                }
                // The Y range is shifted by yShift for every processed index, and the row's flag
                // goes back to false.
                setYRange(stopY + yShift, limitY + yShift, i);
                flags.put(yIndex, false);
                stopAdjusted = false;
            }
        }
        dispatchListeners();
        return true;
    }
}
