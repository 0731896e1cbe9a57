package com.veldefen.atas.framework.markets.studies.vhf;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class VhfAlgo extends StudyAlgorithm {
	
	public VhfAlgo(final String studyCode) {
		super(studyCode);
	}
	
	/**
	 * Divides the high-low range over the window by the sum of absolute close changes, returning 0
	 * when that sum is 0. With periods 3 at index 0 the sum is |c0 - c1| + |c1 - c2|. With periods
	 * 1 the loop never runs, so the result is 0.
	 */
	private final double compute(final DoubleSeries __highs, final DoubleSeries _lows, final DoubleSeries __closes, final int __periods, final int __index) {
		double _hc = 0f;
		for (int i = 1; i < __periods; i++) _hc += Math.abs(__closes.valueAt(__index + i - 1) - __closes.valueAt(__index + i));
		final double _high_low_difference = Math.abs(computeMax(__highs, __periods, __index) - computeMin(_lows, __periods, __index));
		return ((_hc != 0f) ? (_high_low_difference / _hc) : 0f);
	}
	
	public final int getRequiredPoints(final int __periods) { return __periods; }
	
	public final int getSourceMinimumPoints(final int __periods) { return __periods; }
	
	public final void compute(final DoubleSeries __highs, final DoubleSeries __lows, final DoubleSeries __closes, final int __periods, final Duplicable __result,
			final int __index, final boolean __append) {
		// The shortest of the three series must hold periods + index values. For example, period
		// 10 at index 0 needs 10 bars.
		if (Math.min(Math.min(__highs.length(), __lows.length()), __closes.length()) < getRequiredPoints(__periods) + __index) return;
		final double _vhf = compute(__highs, __lows, __closes, __periods, __index);
		// A NaN value is skipped, so that bar gets no output value.
		if (Double.isNaN(_vhf)) return;
		if (__append) __result.append(_vhf); else __result.add(_vhf);
	}
	
	public final void compute(final DoubleSeries __highs, final DoubleSeries __lows, final DoubleSeries __closes, final int __periods, final Duplicable __result) {
		__result.clear();
		// Rebuilds from the oldest possible index down to 0 with append true. Fewer bars than
		// periods makes the start negative and computes nothing.
		for (int i = Math.min(Math.min(__highs.length(), __lows.length()), __closes.length()) - getRequiredPoints(__periods); i >= 0; i--) compute(__highs, __lows, __closes, __periods, __result, i, true);
	}
}
