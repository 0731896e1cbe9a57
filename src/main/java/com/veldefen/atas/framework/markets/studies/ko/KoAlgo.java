/*
 * Builds an oscillator in two stages: VF turns highs, lows, closes and volumes into a volume-force
 * series, and MACD runs over that series to produce the oscillator, signal and histogram. The
 * per-index compute runs one step of both stages, and the full compute clears all ten series, then
 * repeats that step from the largest index down to 0. The two point-count methods derive sizes
 * from the three periods.
 */
package com.veldefen.atas.framework.markets.studies.ko;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class KoAlgo extends StudyAlgorithm {
	public final void compute(final DoubleSeries sourceHighs,final DoubleSeries sourceLows,
			final DoubleSeries sourceCloses,final DoubleSeries sourceVolumes,final int fastPeriod,
			final int slowPeriod,final int signalPeriod,final Duplicable tempHL3,final Duplicable tempDm,
			final Duplicable tempCurrentTrend,final Duplicable tempCm,final Duplicable tempVf,
			final Duplicable tempMaeSlow,final Duplicable tempMaeFast,final Duplicable kosc,
			final Duplicable signal,final Duplicable histogram,final int index,final boolean compress) {
		// the volume force series is fed into MACD to produce the oscillator outputs
		VF.compute(
				sourceHighs, sourceLows, sourceCloses, sourceVolumes, tempHL3, tempDm, tempCurrentTrend, tempCm, tempVf, index, compress);
		// Must come after VF, because it reads tempVf, which the VF call has just written.
		MACD.compute(tempVf, fastPeriod, slowPeriod, signalPeriod, tempMaeSlow, tempMaeFast, kosc, signal, histogram, 0, compress);
	}

	public final void compute(final DoubleSeries sourceHighs,final DoubleSeries sourceLows,
			final DoubleSeries sourceCloses,final DoubleSeries sourceVolumes,final int fastPeriod,
			final int slowPeriod,final int signalPeriod, final Duplicable tempHL3,final Duplicable tempDm,
			final Duplicable tempCurrentTrend,final Duplicable tempCm,final Duplicable tempVf,
			final Duplicable tempMaeSlow,final Duplicable tempMaeFast,final Duplicable kosc,
			final Duplicable signal,final Duplicable histogram) {
		// Both outputs and working series are cleared so that both stages start from an empty
		// state.
		histogram.clear();
		signal.clear();
		kosc.clear();
		tempMaeFast.clear();
		tempMaeSlow.clear();
		tempVf.clear();
		tempCm.clear();
		tempCurrentTrend.clear();
		tempDm.clear();
		tempHL3.clear();

		// Only closes and volumes bound the start: 5 closes and 7 volumes give fromIdx 4, so five
		// steps run for indexes 4 down to 0. Empty input gives -1, and nothing is computed.
		final int fromIdx = Math.min(sourceCloses.length(), sourceVolumes.length()) - 1;
		if(fromIdx < 0) return;

		for(int i = fromIdx; i >= 0; --i){
			compute(sourceHighs,sourceLows,sourceCloses,sourceVolumes,
					fastPeriod,slowPeriod,signalPeriod,tempHL3,tempDm,
					tempCurrentTrend,tempCm,tempVf,tempMaeSlow,
					tempMaeFast,kosc,signal,histogram,i, true);
		}
	}

	public KoAlgo(final String uid) {
		// Passes the codes of the two algorithms this one calls.
		super(uid, new String[]{"VF","MACD"});
	}

	/**
	 * Ignores signalPeriod; with the defaults 34, 55 and 13 it returns 55.
	 */
	public final int getRequiredPoints(final int fastPeriod, final int slowPeriod, final int signalPeriod) {
		return Math.max(fastPeriod, slowPeriod);
	}

	/**
	 * Adds signalPeriod - 1 to the longer of the two periods: the defaults give 55 + 13 - 1 = 67.
	 */
	public final int getSourceMinimumPoints(final int fastPeriod, final int slowPeriod, final int signalPeriod) {
		return Math.max(fastPeriod, slowPeriod) + signalPeriod - 1;
	}
}
