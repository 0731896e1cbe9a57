/*
 * Turns opens, highs and lows into upper, middle and lower channel values. The single-index
 * compute finds the window's maximum and minimum, moves them in by a percentage margin, and writes
 * one point to each band. The four-argument compute clears the bands and calls it for every index
 * that fits a full window, from the highest index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.donch;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class DonChAlgo extends StudyAlgorithm {

	public void compute(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final int extreme, final int margin, final Duplicable upper, final Duplicable middle, final Duplicable lower, final int sourceIndex, final boolean repainting) {

		// Skips any index where a full window does not fit. With period 14 and 20 points in the
		// shortest source, index 6 is the last one computed (6 + 14 = 20).
		if (sourceIndex + getRequiredPoints(period, extreme, margin) > Math.min(Math.min(sourceOpens.length(), sourceHighs.length()), sourceLows.length())) {
			return;
		}

		double sourceMax;
		double sourceMin;
		// extreme 1: highs/lows, 3: average of opens with highs/lows, otherwise opens only
		if (extreme == 1) {
			sourceMax = computeMax(sourceHighs, period, sourceIndex);
			sourceMin = computeMin(sourceLows, period, sourceIndex);
		} else if (extreme == 3) {
			// For example, an opens maximum of 104 and a highs maximum of 110 give an upper source
			// of 107.
			sourceMax = (computeMax(sourceOpens, period, sourceIndex) + computeMax(sourceHighs, period, sourceIndex)) / 2;
			sourceMin = (computeMin(sourceOpens, period, sourceIndex) + computeMin(sourceLows, period, sourceIndex)) / 2;

		} else {
			sourceMax = computeMax(sourceOpens, period, sourceIndex);
			sourceMin = computeMin(sourceOpens, period, sourceIndex);

		}
		
		// margin is a percentage of the range. With max 110, min 100 and margin 10 the offset is
		// 1.0, giving bands 101, 105 and 109; margin -10 widens them to 99, 105 and 111.
		final double margin1 = (sourceMax - sourceMin) * margin / 100;

		final double bottomBand = sourceMin + margin1;
		final double topBand = sourceMax - margin1;
		final double midBand = (topBand + bottomBand) / 2;

		if (repainting) {
			upper.append(topBand);
			middle.append(midBand);
			lower.append(bottomBand);
		} else {
			upper.add(topBand);
			middle.add(midBand);
			lower.add(bottomBand);
		}
	}

	public void compute(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final int period, final int extreme, final int margin, final Duplicable upper, final Duplicable middle, final Duplicable lower) {
		upper.clear();
		middle.clear();
		lower.clear();
		// Starts at the highest index that passes the size check and ends at 0, always with
		// repainting true, so every value goes through append.
		for (int i = Math.min(Math.min(sourceOpens.length(), sourceHighs.length()), sourceLows.length()) - getRequiredPoints(period, extreme, margin); i >= 0; i--) {
			compute(sourceOpens, sourceHighs, sourceLows, period, extreme, margin, upper, middle, lower, i, true);
		}
	}

	public DonChAlgo(final String name) {
		super(name);
	}

	/**
	 * Only period sets the window size; extreme and margin do not change it.
	 */
	public final int getRequiredPoints(final int period, final int extreme, final int margin) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period, final int extreme, final int margin) {
		return period;
	}
}
