/*
 * Computes the VF series bar by bar from highs, lows, closes and volumes. Four caller-owned
 * scratch series keep the HLC3 values, the high-low ranges (DM), the trend signs and the running
 * CM sums. The full overload clears every series and walks from the oldest bar index down to 0,
 * appending, so each bar sees its predecessor's entries. For each bar the per-bar overload writes
 * HLC3, then the range into DM, then a trend of +1 or -1, then CM, then the result.
 */
package com.veldefen.atas.framework.markets.studies.vf;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class VfAlgo extends StudyAlgorithm {
	
	public VfAlgo(final String studyCode) { super(studyCode, new String[]{"HLC3"}); }
	
	public final int getRequiredPoints() { return 1; }
	
	public final int getSourceMinimumPoints() { return 1; }
	
	public final void compute(final DoubleSeries __highs, final DoubleSeries __lows, final DoubleSeries __closes, final DoubleSeries __volumes,
			final Duplicable // temp series
			__tempHLC3, final Duplicable __tempDM, final Duplicable __tempCurrentTrend, final Duplicable __tempCM,
			final Duplicable // result
			__vf,
			final int __index, final boolean __append) {
		
		// Needs at least index + 1 closes and volumes, so at index 0 a single bar is enough.
		if (Math.min(__closes.length(), __volumes.length()) < getRequiredPoints() + __index) return;
		
		// hlc3
		StudyAlgorithm.HLC3.compute(__highs, __lows, __closes, __tempHLC3, __index, __append);
		
		final double _hl3 = ((__highs.valueAt(__index) - __lows.valueAt(__index)));
		// A NaN range stops here, after HLC3 has been written but before DM or any later series.
		if (Double.isNaN(_hl3)) return;
		
		// dm
		if (__append) { __tempDM.append(_hl3); }
		else { __tempDM.add(_hl3); }
		
		final double _hlc3Curr = __append ? __tempHLC3.value() : __tempHLC3.value();
		final double _hlc3Prev = __append ?  __tempHLC3.valueAt(1) : __tempHLC3.valueAt(1);
		where: {
			// With no earlier HLC3 to compare, as on the oldest bar, 0 goes into the result, CM
			// and trend.
			if (Double.isNaN(_hlc3Prev) || Double.isNaN(_hlc3Curr)) {
				final double _vf = 0f;
				if (__append) {
					__vf.append(_vf);
					__tempCM.append(_vf);
					__tempCurrentTrend.append(_vf);
				} else {
					__vf.add(_vf);
					__tempCM.add(_vf);
					__tempCurrentTrend.add(_vf);
				}
				break where;
			}
			
			// An unchanged HLC3 counts as an up trend.
			final double _current_trend = (_hlc3Curr >= _hlc3Prev) ? 1f : -1f;
			if (Double.isNaN(_current_trend)) break where;
			
			if (__append) { __tempCurrentTrend.append(_current_trend); }
			else { __tempCurrentTrend.add(_current_trend); }
			
			// not enough dm values yet; the trend written above for this bar is replaced by 0
			if (__tempDM.length() < 2) {
				final double _vf = 0f;
				if (__append) {
					__vf.append(_vf);
					__tempCM.append(_vf);
					__tempCurrentTrend.add(_vf);
				} else {
					__vf.add(_vf);
					__tempCM.add(_vf);
					__tempCurrentTrend.add(_vf);
				}
				break where;
			}
			
			// cm
			final double _cm;
			// While the trend repeats, CM adds the range to the previous sum; on a reversal it
			// restarts from the DM entry one back plus the range, using 0 for that entry when DM
			// two back is NaN.
			if (__append) {
				final double _dm2 = Double.isNaN(__tempDM.valueAt(2)) ? 0f : __tempDM.valueAt(1);
				_cm = (_current_trend == __tempCurrentTrend.valueAt(1)) ? (__tempCM.value() + _hl3) : (_dm2 + _hl3);
			} else {
				final double _dm2 = Double.isNaN(__tempDM.valueAt(2)) ? __tempDM.valueAt(2) : __tempDM.valueAt(1);
				_cm = (_current_trend == __tempCurrentTrend.valueAt(1)) ?
					((Double.isNaN(__tempCM.valueAt(1)) ? 0f : __tempCM.valueAt(1)) + __tempDM.value()) :
					((Double.isNaN(_dm2)) ? 0f : _dm2) + __tempDM.value();
			}
			if (Double.isNaN(_cm)) break where;
			if (__append) { __tempCM.append(_cm); }
			else { __tempCM.add(_cm); }
			
			// result
			final double _vf = (_cm != 0f) ? __volumes.valueAt(__index) * Math.abs(2.0f * ((_hl3 / _cm) - 1.0f)) * _current_trend * 100f : 0f;
			// The result is volume * |2 * (range / CM - 1)| * trend * 100. With volume 1000, range
			// 4, CM 8 and trend 1 this gives 1000 * |2 * (0.5 - 1)| * 1 * 100 = 100000. A CM of 0
			// yields 0 instead of dividing.
			if (Double.isNaN(_vf)) break where;
			if (__append) { __vf.append(_vf); }
			else { __vf.add(_vf); }
		}
	}
	
	public final void compute(final DoubleSeries __highs, final DoubleSeries __lows, final DoubleSeries __closes, final DoubleSeries __volumes,
			final Duplicable // temp series
			__tempHLC3, final Duplicable __tempDM, final Duplicable __tempCurrentTrend, final Duplicable __tempCM,
			final Duplicable // result
			__vf) {
		__vf.clear();
		__tempCM.clear();
		__tempCurrentTrend.clear();
		__tempDM.clear();
		__tempHLC3.clear();
		// With 5 closes and 5 volumes the loop runs i = 4, 3, 2, 1, 0.
		for (int i = Math.min(__closes.length(), __volumes.length()) - getRequiredPoints(); i >= 0; i--) compute(__highs, __lows, __closes, __volumes, __tempHLC3, __tempDM, __tempCurrentTrend, __tempCM, __vf, i, true);
	}
}
