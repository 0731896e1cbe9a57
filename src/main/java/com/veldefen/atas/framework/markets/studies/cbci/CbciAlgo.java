/*
 * Computes the CBCI series from closes by chaining existing study algorithms: an RSI over closes
 * and its momentum, a second RSI over closes smoothed by an SMA, and their sum as cb, from which
 * fast and slow SMAs are taken. The single-point compute adds at most one value to each series.
 * The full compute clears all series, then calls the single-point compute once per offset, from
 * the oldest usable offset down to 0, appending each time.
 */
package com.veldefen.atas.framework.markets.studies.cbci;

import com.veldefen.atas.framework.markets.studies.rsi.RsiAlgo;
import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class CbciAlgo extends StudyAlgorithm {
	
	public CbciAlgo(final String code) {
		super(code, new String[] { "RSI", "SMA", "MOM" });
	}
	
	// computes a single point at the given offset, appending or updating the last value
	public final void compute(final DoubleSeries closes, final int rsiPeriod,
			final int rsiMomPeriod, final int rsiMaPeriod, final int smaPeriod,
			final int fastPeriod, final int slowPeriod, final Duplicable rsiAverageGain,
			final Duplicable rsiAverageLoss, final Duplicable rsi,
			final Duplicable rsiDelta, final Duplicable rsiMaAverageGain,
			final Duplicable rsiMaAverageLoss, final Duplicable rsiMA,
			final Duplicable rsiSMA, final Duplicable cb, final Duplicable fast,
			final Duplicable slow, final int closeOffset, final boolean callAppend) {
		final RsiAlgo rsi1 = StudyAlgorithm.RSI;
		final RsiAlgo rsi2 = rsi1;
		final SmaAlgo sma = StudyAlgorithm.SMA;
		
		// With too few closes beyond the offset, nothing is computed and no series changes. With
		// rsiPeriod 14 and rsiMaPeriod 3 the requirement is 3, so offset 17 on 20 closes passes,
		// since 17 + 3 = 20 is not above 20.
		if (closeOffset
				+ getRequiredPoints(rsiPeriod, rsiMomPeriod, rsiMaPeriod, smaPeriod,
						fastPeriod, slowPeriod) > closes.length()) {
			return;
		}
		rsi1.compute(closes, rsiPeriod, rsiAverageGain, rsiAverageLoss, rsi, closeOffset,
				callAppend);
		StudyAlgorithm.MOM.compute(rsi, rsiMomPeriod, rsiDelta, 0, callAppend);
		rsi2.compute(closes, rsiMaPeriod, rsiMaAverageGain, rsiMaAverageLoss, rsiMA,
				closeOffset, callAppend);
		sma.compute(rsiMA, smaPeriod, rsiSMA, 0, callAppend);
		
		// A NaN sum returns before cb is touched, so cb, fast and slow all stay unchanged for this
		// point while the intermediate series have already moved on.
		final double y = rsiDelta.value() + rsiSMA.value();
		if (Double.isNaN(y)) {
			return;
		}
		
		if (callAppend) {
			cb.append(y);
		} else {
			cb.add(y);
		}
		// Both averages read cb after the new value is in, so they include this point.
		sma.compute(cb, fastPeriod, fast, 0, callAppend);
		sma.compute(cb, slowPeriod, slow, 0, callAppend);
	}
	
	// clears all series and recomputes them from the oldest usable offset
	public final void compute(final DoubleSeries closes, final int rsiPeriod,
			final int rsiMomPeriod, final int rsiMaPeriod, final int smaPeriod,
			final int fastPeriod, final int slowPeriod, final Duplicable rsiAverageGain,
			final Duplicable rsiAverageLoss, final Duplicable rsi,
			final Duplicable rsiDelta, final Duplicable rsiMaAverageGain,
			final Duplicable rsiMaAverageLoss, final Duplicable rsiMA,
			final Duplicable rsiSMA, final Duplicable cb, final Duplicable fast,
			final Duplicable slow) {
		rsiAverageGain.clear();
		rsiAverageLoss.clear();
		rsi.clear();
		rsiDelta.clear();
		rsiMaAverageGain.clear();
		rsiMaAverageLoss.clear();
		rsiMA.clear();
		rsiSMA.clear();
		cb.clear();
		fast.clear();
		slow.clear();
		
		// Example: 20 closes, rsiPeriod 14 and rsiMaPeriod 3 give offset 17, and the loop then
		// runs offsets 17 down to 0, which is 18 calls.
		int offset = closes.length()
				- getRequiredPoints(rsiPeriod, rsiMomPeriod, rsiMaPeriod, smaPeriod,
						fastPeriod, slowPeriod);
		if (offset < 0) {
			return;
		}
		while (offset >= 0) {
			compute(closes, rsiPeriod, rsiMomPeriod, rsiMaPeriod, smaPeriod, fastPeriod,
					slowPeriod, rsiAverageGain, rsiAverageLoss, rsi, rsiDelta,
					rsiMaAverageGain, rsiMaAverageLoss, rsiMA, rsiSMA, cb, fast, slow,
					offset, true);
			offset--;
		}
	}
	
	public final int getRequiredPoints(final int rsiPeriod, final int rsiMomPeriod,
			final int rsiMaPeriod, final int smaPeriod, final int fastPeriod,
			final int slowPeriod) {
		// The smaller of the two RSI periods; 14 and 3 give 3.
		return Math.min(rsiPeriod, rsiMaPeriod);
	}
	
	public final int getSourceMinimumPoints(final int rsiPeriod,
			final int rsiMomPeriod, final int rsiMaPeriod, final int smaPeriod,
			final int fastPeriod, final int slowPeriod) {
		// The defaults 14, 9, 3, 3, 13 and 33 give max(14 + 9 + 1, 3 + 3) + max(13, 33) - 1 = 24 +
		// 33 - 1 = 56.
		return Math.max(rsiPeriod + rsiMomPeriod + 1, rsiMaPeriod + smaPeriod)
				+ Math.max(fastPeriod, slowPeriod) - 1;
	}
	
}
