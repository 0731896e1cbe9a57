/*
 * Computes a REI value for an index from highs, lows and closes, reading forward from that index
 * over period positions plus 8 further bars. The private compute works over each position i. It
 * sums the high change and low change between bar i and bar i+2, but drops a term when either of
 * two groups of comparisons involving bars i, i+2, i+5, i+6, i+7 and i+8 holds in full. It then
 * divides that sum by the summed absolute changes and scales by 100. The per-index compute guards
 * the length and writes one result. The full compute clears dest and repeats that for every index.
 */
package com.veldefen.atas.framework.markets.studies.rei;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class ReiAlgo extends StudyAlgorithm {
	private final double compute(final DoubleSeries highs,
									final DoubleSeries lows,
									final DoubleSeries closes,
									final int period,
                                    final int index) {
		// rei stays 0 when sumCC is 0, so a span with no high or low changes yields 0 rather than
		// a division by zero.
		double rei = 0.0f;
		double sumRei = 0.0f;
		double sumCC = 0.0f;
		for (int j = 0; j < period; j++) {
			final int currentIndex = index + j;
			final double hi = highs.valueAt(currentIndex);
			final double hi2 = highs.valueAt(currentIndex + 2);
			final double li = lows.valueAt(currentIndex);
			final double li2 = lows.valueAt(currentIndex + 2);
			final double ci7 = closes.valueAt(currentIndex + 7);
			final double ci8 = closes.valueAt(currentIndex + 8);
			final double hi5 = highs.valueAt(currentIndex + 5);
			final double hi6 = highs.valueAt(currentIndex + 6);
			final double li5 = lows.valueAt(currentIndex + 5);
			final double li6 = lows.valueAt(currentIndex + 6);
			// con1 is 0 only when all four comparisons hold. con1 * con2 then removes this
			// position from the numerator, while its absolute changes still count in sumCC.
			final double con1 = hi2 < ci7 && hi2 < ci8 && hi < hi5 && hi < hi6 ? 0.0f
					: 1.0f;
			final double con2 = li2 > ci7 && li2 > ci8 && li > li5 && li > li6 ? 0.0f
					: 1.0f;
			final double diffHi = hi - hi2;
			final double diffLi = li - li2;
			sumRei += con1 * con2 * (diffHi + diffLi);
			final double absHigh = Math.abs(hi - hi2);
			final double absLow = Math.abs(li - li2);
			sumCC += absHigh + absLow;
		}
		// Example with period 1: highs 10 and 12 and lows 8 and 9 at offsets 0 and 2, with neither
		// condition met. sumRei is -2 + -1 = -3 and sumCC is 3, so rei is -100.
		if (sumCC != 0.0f) {
			rei = sumRei / sumCC * 100.0f;
		}
		return rei;
	}
	public final void compute(final DoubleSeries highs,
									final DoubleSeries lows,
									final DoubleSeries closes,
									final int period,
									final Duplicable dest,
									final int index,
                                    final boolean triggerIncrease) {
		// The shortest input bounds the reads. The deepest read is index + period - 1 + 8, which
		// stays below len once the check below passes.
		final int len = Math.min(Math.min(highs.length(), lows.length()), closes.length());
		// Needs len >= period + 8 + index; with period 8 at index 0 that is at least 16 points.
		if (len < getRequiredPoints(period) + index) {
			return;
		}
		final double result = compute(highs, lows, closes, period, index);
		// A NaN result, for example from NaN inputs, writes nothing.
		if (Double.isNaN(result)) {
			return;
		}
		if (triggerIncrease) {
			dest.append(result);
		} else {
			dest.add(result);
		}
	}
	
	public final void compute(final DoubleSeries highs,
									final DoubleSeries lows,
									final DoubleSeries closes,
									final int period,
									final Duplicable dest) {
        // Walks from the highest index down to 0, so the last value appended is the one for index
        // 0. Indices without enough data are skipped: 20 points with period 8 give 5 values.
        dest.clear();
        // The start uses only the highs and lows lengths. The per-index guard still rejects
        // indices where closes is too short.
        for (int index = Math.min(highs.length(), lows.length()) - 1; index >= 0; index--) {
        	compute(highs, lows, closes, period, dest, index, true);
        }
	}
	
	public ReiAlgo(final String code) {
	    super(code);
    }
	
    public int getRequiredPoints(final int period) {
	    // Period plus 8 covers the deepest offset read by the private compute, which is +8 on the
	    // last of period positions.
	    return period + 8;
    }
	
    public final int getSourceMinimumPoints(final int period) {
	    return period + 8;
    }
}
