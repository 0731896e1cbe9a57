/*
 * Computes a doubly smoothed stochastic of a MACD. Fast and slow EMAs of the closes give a MACD,
 * its stochastic position over period values is half-smoothed into tempPf, and the stochastic of
 * tempPf is half-smoothed into out. The full compute clears every series and replays the
 * incremental one, which grows each series by at most one point and reads earlier points back from
 * them.
 */
package com.veldefen.atas.framework.markets.studies.stc;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.Duplicable;

public class StcAlgo extends StudyAlgorithm {

	public StcAlgo(final String code) {
		super(code, new String[] {"EMA"});
	}

	public final void compute(final DoubleSeries closes,
			final int period,
			final int fastPeriod,
			final int slowPeriod,
			final Duplicable tempFastMae,
			final Duplicable tempSlowMae,
			final Duplicable tempMacd,
			final Duplicable tempFrac,
			final Duplicable tempPf,
			final Duplicable tempFrac2,
			final Duplicable out) {
		tempFastMae.clear();
		tempSlowMae.clear();
		tempMacd.clear();
		tempFrac.clear();
		tempPf.clear();
		tempFrac2.clear();
		out.clear();
		// Starts at the oldest shift that still leaves getRequiredPoints closes. With 30 closes
		// and periods 23 and 50, 23 are required, so shifts 7 down to 0 run, which is eight calls.
		int startShift = closes.length() - getRequiredPoints(period, fastPeriod, slowPeriod);
		if (startShift < 0) {
			return;
		}
		// replay the whole source, oldest point first
		for (; startShift >= 0; startShift--) {
			compute(closes, period, fastPeriod, slowPeriod, tempFastMae, tempSlowMae,
					tempMacd, tempFrac, tempPf, tempFrac2, out, startShift, true);
		}
	}

	public final void compute(final DoubleSeries closes,
			final int period,
			final int fastPeriod,
			final int slowPeriod,
			final Duplicable tempFastMae,
			final Duplicable tempSlowMae,
			final Duplicable tempMacd,
			final Duplicable tempFrac,
			final Duplicable tempPf,
			final Duplicable tempFrac2,
			final Duplicable out,
			final int startShift,
			final boolean append) {
		final int requiredPoints = getRequiredPoints(period, fastPeriod, slowPeriod);
		if (closes.length() < startShift + requiredPoints) {
			return;
		}
		// EMA weight is 2/(n+1), so a fastPeriod of 23 gives 2/24, about 0.083.
		StudyAlgorithm.EMA.compute(closes, fastPeriod, 2D / (fastPeriod + 1), tempFastMae, startShift, append);
		StudyAlgorithm.EMA.compute(closes, slowPeriod, 2D / (slowPeriod + 1), tempSlowMae, startShift, append);
		final double macdVal = tempFastMae.value() - tempSlowMae.value();
		// A NaN from either EMA stops this point before tempMacd or any later series grows.
		if (Double.isNaN(macdVal)) {
			return;
		}
		if (append) {
			tempMacd.append(macdVal);
		} else {
			tempMacd.add(macdVal);
		}
		// The stochastic needs period MACD values, so nothing further is produced until they
		// exist.
		if (tempMacd.length() < period) {
			return;
		}
		computeFrac(tempMacd, period, tempFrac, append);
		final double tempFracFirstVal;
		if (append) {
			tempFracFirstVal = tempPf.value();
		} else {
			tempFracFirstVal = tempPf.getValue(1);
		}
		final double tempPfVal;
		// This is half-step smoothing: the new value moves halfway from the previous one toward
		// the fresh stochastic, so 40 and 80 give 60. The very first value is taken as is.
		if (tempPf.length() > 0) {
			tempPfVal = tempFracFirstVal + (tempFrac.value() - tempFracFirstVal) * 0.5D;
		} else {
			tempPfVal = tempFrac.value();
		}
		if (Double.isNaN(tempPfVal)) {
			return;
		}
		if (append) {
			tempPf.append(tempPfVal);
		} else {
			tempPf.add(tempPfVal);
		}
		if (tempPf.length() < period) {
			return;
		}
		computeFrac(tempPf, period, tempFrac2, append);
		final double outFirstVal;
		if (append) {
			outFirstVal = out.value();
		} else {
			outFirstVal = out.getValue(1);
		}
		final double outVal;
		if (out.length() > 0) {
			outVal = outFirstVal + (tempFrac2.value() - outFirstVal) * 0.5D;
		} else {
			outVal = tempFrac2.value();
		}
		if (Double.isNaN(outVal)) {
			return;
		}
		if (append) {
			out.append(outVal);
		} else {
			out.add(outVal);
		}
	}

	// stochastic position (0..100) of the latest value within the last period values
	private void computeFrac(final DoubleSeries series,
			final int period,
			final Duplicable tempSeries,
			final boolean append) {
		final double min = computeMin(series, period, 0);
		final double max = computeMax(series, period, 0);
		// A NaN max repeats the series' latest value, or 0 when that is NaN.
		if (!Double.isNaN(max)) {
			double val = 0D;
			final double range = max - min;
			if (range != 0D) {
				// This is the latest value's position within [min, max] as a percentage. For
				// example, min 2, max 6 and latest 5 give 75, and a flat window (range 0) gives 0.
				val = (series.value() - min) / range * 100D;
			}
			if (Double.isNaN(val)) {
				return;
			}
			if (append) {
				tempSeries.append(val);
			} else {
				tempSeries.add(val);
			}
		} else {
			final double val;
			if (Double.isNaN(tempSeries.value())) {
				val = 0D;
			} else {
				val = tempSeries.value();
			}
			if (append) {
				tempSeries.append(val);
			} else {
				tempSeries.add(val);
			}
		}
	}

	public final int getRequiredPoints(final int period, final int fastPeriod, final int slowPeriod) {
		// period is ignored here, and only the shorter EMA length gates a computation, so 23 and
		// 50 give 23.
		return Math.min(fastPeriod, slowPeriod);
	}

	public final int getSourceMinimumPoints(final int period, final int fastPeriod, final int slowPeriod) {
		// This is the longer EMA length plus two stochastic windows, less 2. The defaults 10, 23
		// and 50 give 50 + 10 + 10 - 2 = 68.
		return Math.max(fastPeriod, slowPeriod) + period + period - 2;
	}
	
}
