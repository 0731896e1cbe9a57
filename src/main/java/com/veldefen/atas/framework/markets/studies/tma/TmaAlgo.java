/*
 * Computes a triangular moving average as the mean of several overlapping simple moving averages
 * taken over a close series.
 */
package com.veldefen.atas.framework.markets.studies.tma;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TmaAlgo extends MvgAlgo {

	@Override
	public final void compute(final DoubleSeries source, final int period, final Duplicable destination, final int index, final boolean append) {
		// Returns without writing when fewer than period points lie at or beyond index, so a short
		// series produces nothing.
		if (source.length() < getRequiredPoints(period) + index) {
			return;
		}
		final double tma = compute(source, period, index);
		if (append) {
			destination.append(tma);
		} else {
			destination.add(tma);
		}
	}

	@Override
	public final void compute(final DoubleSeries source, final int period, final Duplicable destination) {
		destination.clear();
		if (source.length() < getRequiredPoints(period)) {
			return;
		}
		// Runs from the highest usable index down to 0 and appends each value, so results are
		// written in that order.
		for (int i = source.length() - getRequiredPoints(period); i >= 0; i--) {
			compute(source, period, destination, i, true);
		}
	}

	/**
	 * For period 10, leftSize is 5.0, so size is 5 and repetitions is 6: the result is the mean of
	 * six 5-point SMAs taken at index through index+5. For period 9, size is 5 and repetitions is
	 * 5.
	 */
	public final double compute(DoubleSeries source, int period, int index) {
		final double leftSize = (double) period / 2;
		final int size = (int) Math.ceil(leftSize);
		final int repetitions = (int) Math.floor(leftSize) + 1;
		double p = 0.0D;
		for (int i = 0; i < repetitions; i++) {
			p += StudyAlgorithm.SMA.compute(source, size, index + i);
		}
		return p / repetitions;
	}

	public TmaAlgo(final String name) {
		super(name, new String[] { "SMA" });
	}
	
	@Override
	public final int getRequiredPoints(final int period) {
		return period;
	}
	
	@Override
	public final int getSourceMinimumPoints(final int period) {
		return period;
	}

}
