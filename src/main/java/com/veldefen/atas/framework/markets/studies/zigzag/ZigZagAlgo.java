/*
 * Computes a zig-zag line over high and low series in two passes over the same index range, from a
 * start index down to 0. The first pass marks in tempLow and tempHigh the bars whose own low or
 * high equals the window extreme from computeMin or computeMax over depth bars, filtered by
 * deviation in pointSize units and a backstep cleanup. The second pass carries a trend (0 none, 1
 * after a low, -1 after a high) across indices, appends a zig-zag point or NaN to target, and
 * records the running extremes in tempLastHigh and tempLastLow. The repaint-aware entry point
 * restarts near the latest extremes and checks the recomputed output against a snapshot.
 */
package com.veldefen.atas.framework.markets.studies.zigzag;

import com.veldefen.atas.framework.markets.exceptions.DataRebuildException;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ZigZagAlgo extends StudyAlgorithm {

    /**
     * Number of non-NaN target values the update scan counts before it stops.
     */
    private static final int EXT_LEVEL = 3;

    public ZigZagAlgo(String code) {
	super(code);
    }

    public final void compute(final DoubleSeries sourceHigh, final DoubleSeries sourceLow, final int depth, final int deviation, final int backstep,
	    final double pointSize, final Duplicable tempHigh, final Duplicable tempLow, final Duplicable tempLastHigh, final Duplicable tempLastLow,
	    final Duplicable target) {
	// The start index is the shorter input length minus depth; for example, 100 highs, 98 lows and
	// depth 12 give 86, so both passes run from 86 down to 0. A negative start runs neither loop.
	this.compute(sourceHigh, sourceLow, depth, deviation, backstep, pointSize, tempHigh, tempLow, tempLastHigh, tempLastLow, target,
		Math.min(sourceHigh.length(), sourceLow.length()) - this.getRequiredPoints(depth, deviation, backstep, pointSize), 0, 0D, 0D);
    }

    private final void compute(final DoubleSeries sourceHigh, final DoubleSeries sourceLow, final int depth, final int deviation, final int backstep,
	    final double pointSize, final Duplicable tempHigh, final Duplicable tempLow, final Duplicable tempLastHigh, final Duplicable tempLastLow,
	    final Duplicable target, int index, int start, double lastLow, double lastHigh) {
	// All marks are computed first, because the trend pass reads tempHigh and tempLow by index.
	for (int ind = index; ind >= 0; ind--) {
	    this.compute(sourceHigh, sourceLow, tempHigh, tempLow, depth, deviation, backstep, pointSize, ind);
	}
	if (start == 0) {
	    lastHigh = 0D;
	    lastLow = 0D;
	}
	// An AtomicInteger lets each per-index call change the trend and have the next iteration see
	// it, which a plain int argument could not do.
	final AtomicInteger trend = new AtomicInteger(start);
	for (; index >= 0; index--) {
	    this.compute(sourceHigh, sourceLow, tempHigh, tempLow, tempLastHigh, tempLastLow, target, index, lastLow, lastHigh, trend);
	}
    }

    public final void compute(final DoubleSeries sourceHigh, final DoubleSeries sourceLow, final int depth, final int deviation, final int backstep,
	    final double pointSize, final Duplicable tempHigh, final Duplicable tempLow, final Duplicable tempLastHigh, final Duplicable tempLastLow,
	    final Duplicable target, final boolean requestRepaint) {
	final int nonUpdaiteIndex = Math.min(sourceHigh.length(), sourceLow.length()) - this.getRequiredPoints(depth, deviation, backstep, pointSize);
	// Nothing is computed or touched unless there are at least depth points and backstep is less
	// than depth; the defaults of 12 and 3 pass.
	if (Math.min(sourceHigh.length(), sourceLow.length()) >= this.getRequiredPoints(depth, deviation, backstep, pointSize) && backstep < depth) {
	    int i = 0;
	    int j;
	    // Counts non-NaN target values from position 0 until three are found, and j ends one past
	    // the third. For example, values at 2, 5 and 9 give j = 10. With fewer than three, j ends
	    // at target.length().
	    for (j = 0; i < ZigZagAlgo.EXT_LEVEL && j < target.length(); j++) {
		if (!Double.isNaN(target.valueAt(j))) {
		    i++;
		}
	    }
	    double[] lastTarget = new double[0];
	    double lastLow;
	    double lastHigh;
	    int index;
	    int trend;
	    boolean clearInRebuild;
	    // No stored extremes means a fresh pass from index 0 with no trend and no consistency
	    // check.
	    if (i == 0) {
		lastHigh = 0D;
		lastLow = 0D;
		index = 0;
		trend = 0;
		clearInRebuild = false;
	    } else {
		lastHigh = 0D;
		lastLow = 0D;
		trend = 0;
		// step back to the last extremes found and recompute from there
		i = j - 1;
		// i now points at the third non-NaN value found, or at the last element if fewer were
		// found. The high mark is tested second, so it sets the trend when both marks exist.
		if (!Double.isNaN(tempLow.valueAt(i))) {
		    lastHigh = tempLow.valueAt(i);
		    trend = 1;
		}
		if (!Double.isNaN(tempHigh.valueAt(i))) {
		    lastLow = tempHigh.valueAt(i);
		    trend = -1;
		}
		// The snapshot of target taken before recomputing holds i values with repaint and i - 1
		// without; for i = 9 that is 9 or 8 values.
		final int copyLength = (!requestRepaint) ? i - 1 : i;
		if (copyLength > 0) {
		    lastTarget = new double[copyLength];
		    target.copyTo(0, lastTarget, 0, copyLength);
		}
		target.ensureCapacity(i);
		tempHigh.ensureCapacity(i);
		tempLow.ensureCapacity(i);
		tempLastHigh.ensureCapacity(i);
		tempLastLow.ensureCapacity(i);
		clearInRebuild = true;
		// The restart index is the smaller of i and the start index used for a full computation.
		index = nonUpdaiteIndex;
		if (i <= nonUpdaiteIndex) {
		    index = i;
		}
	    }
	    // i is reused as the starting trend, forced to 0 when target is empty.
	    i = target.isEmpty() ? 0 : trend;
	    index = (!requestRepaint) ? index - 1 : index;
	    this.compute(sourceHigh, sourceLow, depth, deviation, backstep, pointSize, tempHigh, tempLow, tempLastHigh, tempLastLow, target, index, i, lastHigh, lastLow);
	    // With repaint, index + 1 values are copied and compared while skipping tt[0]. For i = 9
	    // and index = 9, lastTarget[k] is checked against tt[k + 1] for k from 0 to 8. Without
	    // repaint, index values are compared position by position. Any mismatch throws the shared
	    // DataRebuildException instance.
	    if (clearInRebuild) {
		double[] tt;
		if (requestRepaint) {
		    tt = new double[index + 1];
		    target.copyTo(0, tt, 0, tt.length);
		    if (!this.arrayEquals(lastTarget, tt, true)) {
			throw DataRebuildException.INSTANCE;
		    }
		} else if (index > 0) {
		    tt = new double[index];
		    target.copyTo(0, tt, 0, tt.length);
		    if (!this.arrayEquals(lastTarget, tt, false)) {
			throw DataRebuildException.INSTANCE;
		    }
		}
	    }
	}
    }

    /**
     * NaN never equals itself with ==, so two NaNs are accepted explicitly. With trim, a2 must be
     * exactly one longer and its first element is ignored.
     */
    private boolean arrayEquals(final double[] a1, final double[] a2, final boolean trim) {
	if (trim) {
	    if (a1.length != a2.length - 1) {
		return false;
	    }
	    for (int i = 0; i < a1.length; i++) {
		if (Double.isNaN(a1[i]) && Double.isNaN(a2[i + 1])) {
		    continue;
		} else if (a1[i] == a2[i + 1]) {
		    continue;
		} else {
		    return false;
		}
	    }
	    return true;
	} else {
	    if (a1.length != a2.length) {
		return false;
	    }
	    for (int i = 0; i < a1.length; i++) {
		if (Double.isNaN(a1[i]) && Double.isNaN(a2[i])) {
		    continue;
		} else if (a1[i] == a2[i]) {
		    continue;
		} else {
		    return false;
		}
	    }
	    return true;
	}
    }

    // marks the lowest low and the highest high of the last depth bars at index, filtered by deviation and backstep
    private void compute(final DoubleSeries sourceHigh, final DoubleSeries sourceLow, final Duplicable tempHigh, final Duplicable tempLow, final int depth,
	    final int deviation, final int backstep, final double pointSize, final int index) {
	// Both values are read through value() before anything is appended; a window extreme equal to
	// them counts as no new mark.
	double curHigh = tempHigh.value();
	double curLow = tempLow.value();
	double res = this.computeMin(sourceLow, depth, index);
	if (Double.isNaN(res) || res == curLow) {
	    res = Double.NaN;
	} else {
	    // A low more than deviation times pointSize above the window minimum is dropped. For
	    // example, with deviation 5 and pointSize 0.00001 the limit is 0.00005; a low of 1.10010
	    // against a minimum of 1.10000 differs by 0.0001 and is dropped.
	    if ((sourceLow.valueAt(index) - res) > deviation * pointSize) {
		res = Double.NaN;
	    } else {
		// Backstep cleanup: the first backstep entries are copied out and appended back from last
		// to first. Each entry is kept if it is NaN or not above res, and replaced by NaN
		// otherwise.
		if (tempLow.length() > backstep) {
		    final double[] arr = new double[backstep];
		    tempLow.copyTo(0, arr, 0, backstep);
		    tempLow.ensureCapacity(backstep);
		    for (int ii = backstep - 1; ii >= 0; ii--) {
			if (Double.isNaN(arr[ii]) || arr[ii] <= res) {
			    tempLow.append(arr[ii]);
			} else {
			    tempLow.append(Double.NaN);
			}
		    }
		}
	    }
	}
	// A mark is stored only when the bar's own low equals the result; a NaN result never matches,
	// so NaN is appended.
	if (sourceLow.valueAt(index) == res) {
	    tempLow.append(res);
	} else {
	    tempLow.append(Double.NaN);
	}

	// Mirror of the low logic, where deviation measures how far the bar's high is below the window
	// maximum and backstep keeps entries not below res.
	res = this.computeMax(sourceHigh, depth, index);
	if (Double.isNaN(res) || res == curHigh) {
	    res = Double.NaN;
	} else {
	    if ((res - sourceHigh.valueAt(index)) > deviation * pointSize) {
		res = Double.NaN;
	    } else {
		if (tempHigh.length() > backstep) {
		    final double[] arr = new double[backstep];
		    tempHigh.copyTo(0, arr, 0, backstep);
		    tempHigh.ensureCapacity(backstep);
		    for (int ii = backstep - 1; ii >= 0; ii--) {
			if (Double.isNaN(arr[ii]) || arr[ii] >= res) {
			    tempHigh.append(arr[ii]);
			} else {
			    tempHigh.append(Double.NaN);
			}
		    }
		}
	    }
	}

	if (sourceHigh.valueAt(index) == res) {
	    tempHigh.append(res);
	} else {
	    tempHigh.append(Double.NaN);
	}
    }

    // joins the marked extremes into the zig-zag line, following the current trend
    private void compute(final DoubleSeries sourceHigh, final DoubleSeries sourceLow, final Duplicable curHighrate, final Duplicable curLowrate,
	    final Duplicable lastHighrate, final Duplicable lastLowrate, final Duplicable target, final int index, double lastLow, double lastHigh,
	    final AtomicInteger trend) {
	// With trend 0 the running extremes restart at 0; otherwise they are read back through value()
	// from the buffers.
	double res = Double.NaN;
	if (trend.get() == 0) {
	    lastHigh = 0D;
	    lastLow = 0D;
	} else {
	    lastHigh = lastHighrate.value();
	    lastLow = lastLowrate.value();
	}
	switch (trend.get()) {
	case 0:
	    // The NaN is appended first, then each mark present adds its source value. The low is
	    // tested last, so a bar marked both ways leaves the trend at 1.
	    if (lastLow == 0 && lastHigh == 0) {
		target.append(Double.NaN);
		if (!Double.isNaN(curHighrate.valueAt(index))) {
		    lastHigh = sourceHigh.valueAt(index);
		    trend.set(-1);
		    target.add(lastHigh);
		}
		if (!Double.isNaN(curLowrate.valueAt(index))) {
		    lastLow = sourceLow.valueAt(index);
		    trend.set(1);
		    target.add(lastLow);
		}
	    }
	    break;
	case 1:
	    if (Double.isNaN(curHighrate.valueAt(index)) && !Double.isNaN(curLowrate.valueAt(index))) {
		if (curLowrate.valueAt(index) < lastLow) {
		    // If there is no non-NaN value, i starts at target.length(). Otherwise i is one past
		    // the first non-NaN; for example, a first value at position 2 gives i = 3, which is
		    // passed to ensureCapacity, and then three NaNs are appended.
		    int i = target.length();
		    for (int j = 0; j < target.length(); j++) {
			if (!Double.isNaN(target.valueAt(j))) {
			    i = j + 1;
			    break;
			}
		    }
		    target.ensureCapacity(i);
		    for (int j = 0; j < i; j++) {
			target.append(Double.NaN);
		    }
		    lastLow = curLowrate.valueAt(index);
		    res = lastLow;
		}
	    }
	    // A lone high mark ends the down leg: it becomes the point and the trend flips to -1.
	    if (!Double.isNaN(curHighrate.valueAt(index)) && Double.isNaN(curLowrate.valueAt(index))) {
		lastHigh = curHighrate.valueAt(index);
		trend.set(-1);
		res = lastHigh;
	    }
	    // res stays NaN when neither branch applied, so every call appends exactly one value here.
	    target.append(res);
	    break;
	case -1:
	    if (!Double.isNaN(curHighrate.valueAt(index)) && Double.isNaN(curLowrate.valueAt(index))) {
		if (curHighrate.valueAt(index) > lastHigh) {
		    // Unlike the trend 1 branch, i starts at 0 here, so when target has no non-NaN value
		    // no NaNs are appended.
		    int i = 0;
		    for (int j = 0; j < target.length(); j++) {
			if (!Double.isNaN(target.valueAt(j))) {
			    i = j + 1;
			    break;
			}
		    }
		    target.ensureCapacity(i);
		    for (int j = 0; j < i; j++) {
			target.append(Double.NaN);
		    }
		    lastHigh = curHighrate.valueAt(index);
		    res = lastHigh;
		}
	    }
	    if (Double.isNaN(curHighrate.valueAt(index)) && !Double.isNaN(curLowrate.valueAt(index))) {
		lastLow = curLowrate.valueAt(index);
		trend.set(1);
		res = lastLow;
	    }
	    target.append(res);
	    break;
	default:
	    break;
	}
	// The running extremes are appended on every call, including trend 0, so these buffers gain
	// one entry per index.
	lastHighrate.append(lastHigh);
	lastLowrate.append(lastLow);
    }

    /**
     * Returns depth alone; the other arguments do not affect the result.
     */
    public final int getRequiredPoints(final int param0, final int param1, final int param2, final double param3) {
	return param0;
    }

    public final int getSourceMinimumPoints(final int param0, final int param1, final int param2, final double param3) {
	return param0;
    }

}
