/*
 * Computes STARC lines: a center SMA of closes, with upper and lower lines offset from it by ATR
 * times a multiplier.
 */
package com.veldefen.atas.framework.markets.studies.starc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class StarcAlgo extends StudyAlgorithm {
	
	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final int period, final int atr, final double factor, 
			final Duplicable upper, final Duplicable center, final Duplicable lower, final int index, final boolean partialData) {

		// Closes must hold at least the larger period plus the index. With both periods at 14,
		// index 3 needs 17 closes.
		if (sourceCloses.length() < getRequiredPoints(period, atr) + index) return;

		final double sma = SMA.compute(sourceCloses, period, index);
		final double atrValue = ATR.compute(sourceCloses, sourceHighs, sourceLows, atr, index);
		
		// The center line is written before the ATR check, so it can gain a point that the upper
		// and lower lines do not.
		if(!Double.isNaN(sma)) if(partialData) center.append(sma); else center.add(sma);

		if (Double.isNaN(sma) || Double.isNaN(atrValue)) return;
		
		final double smaCloses = SMA.compute(sourceCloses, period, index);
		// With an SMA of 100, an ATR of 2 and a factor of 1.6, the offset is 3.2, giving an upper
		// value of 103.2 and a lower value of 96.8.
		final double value = factor * atrValue;
		final double u  =  smaCloses + value;
		final double l  =  smaCloses - value;
		if(partialData) {
			lower.append(l);
			upper.append(u);
		} else {
			lower.add(l);
			upper.add(u);
		}
	}

	public final void compute(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final int period, final int atr, final double factor, final Duplicable upper, final Duplicable center, final Duplicable lower) {
		upper.clear();
		center.clear();
		lower.clear();
		final int needed = getRequiredPoints(period, atr) - 1;
		final int sourceAvailable = Math.min(sourceCloses.length(), sourceHighs.length());

		// With 20 bars and both periods at 14, needed is 13 and the start index is 6, so indexes 6
		// down to 0 are appended.
		int index = sourceAvailable - needed - 1;
		if (index < 0) return;
		for (; index >= 0; index--)
			compute(sourceHighs, sourceLows, sourceCloses, period, atr, factor, upper, center, lower, index, true);
	}

	public StarcAlgo(String code) {
		super(code, new String[] { "SMA", "ATR" });
	}

	public final int getRequiredPoints(int period, int atr) {
		return Math.max(period, atr);
	}

	public final int getSourceMinimumPoints(int period, int atr) {
		return Math.min(period, atr);
	}
}
