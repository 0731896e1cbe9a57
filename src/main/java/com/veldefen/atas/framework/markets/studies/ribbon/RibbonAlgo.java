/*
 * Computes the ten ribbon lines as simple moving averages of one closes series, one period per
 * line, by handing each line to the SMA algorithm. The full overload clears all ten outputs, then
 * calls the single-offset overload for each offset from the oldest down to 0. The single-offset
 * overload checks the series length before any SMA call.
 */
package com.veldefen.atas.framework.markets.studies.ribbon;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class RibbonAlgo extends StudyAlgorithm{
	// Smallest of the ten periods.
	public final int getRequiredPoints(int period1, final int period2, final int period3, final int period4, final int period5, final int period6, final int period7, final int period8, final int period9, final int period10) {
		// Example: the default periods 5, 10, up to 50 give 5.
		return Math.min(period10, Math.min(period9, Math.min(period8, Math.min(period7, Math.min(period6, Math.min(period5, Math.min(period4, Math.min(period3, Math.min(period1, period2)))))))));
	}

	public final void compute(final DoubleSeries sourceCloses, final int period1, final int period2, final int period3, final int period4, final int period5, final int period6, final int period7, final int period8, final int period9, final int period10, final Duplicable s1, final Duplicable s2, final Duplicable s3, final Duplicable s4, final Duplicable s5, final Duplicable s6, final Duplicable s7, final Duplicable s8, final Duplicable s9, final Duplicable s10, final int offset, final boolean update) {		
		// The guard uses the smallest period: with 20 closes and periods 5 to 50, offsets 0 to 15
		// pass and all ten SMA calls run.
		if (sourceCloses.length() < offset + this.getRequiredPoints(period1, period2, period3, period4, period5, period6, period7, period8, period9, period10)) return;
		// One SMA algorithm computes every line with the same offset and update flag, so the ten
		// outputs are written at the same position.
		SmaAlgo sma = StudyAlgorithm.SMA;
		sma.compute(sourceCloses, period1, s1, offset, update);
		sma.compute(sourceCloses, period2, s2, offset, update);
		sma.compute(sourceCloses, period3, s3, offset, update);
		sma.compute(sourceCloses, period4, s4, offset, update);
		sma.compute(sourceCloses, period5, s5, offset, update);
		sma.compute(sourceCloses, period6, s6, offset, update);
		sma.compute(sourceCloses, period7, s7, offset, update);
		sma.compute(sourceCloses, period8, s8, offset, update);
		sma.compute(sourceCloses, period9, s9, offset, update);
		sma.compute(sourceCloses, period10, s10, offset, update);

	}

	// Clears all ten series and recomputes them for every offset down to 0.
	public final void compute(final DoubleSeries sourceCloses, final int period1, final int period2, final int period3, final int period4, final int period5, final int period6, final int period7, final int period8, final int period9, final int period10, final Duplicable s1, final Duplicable s2, final Duplicable s3, final Duplicable s4, final Duplicable s5, final Duplicable s6, final Duplicable s7, final Duplicable s8, final Duplicable s9, final Duplicable s10) {
		s1.clear();
		s2.clear();
		s3.clear();
		s4.clear();
		s5.clear();
		s6.clear();
		s7.clear();
		s8.clear();
		s9.clear();
		s10.clear();
		// Example: 60 closes and a smallest period of 5 give a start offset of 55, so the loop
		// makes 56 calls and ends at offset 0.
		int offset = sourceCloses.length() - this.getRequiredPoints(period1, period2, period3, period4, period5, period6, period7, period8, period9, period10);
		// With fewer closes than the smallest period, the ten series stay cleared and empty.
		if (offset < 0) return;
		while (offset >= 0) {
			// Always passes true as the update flag, unlike Ribbon.updateData, which passes its
			// amend flag.
			this.compute(sourceCloses, period1, period2, period3, period4, period5, period6, period7, period8, period9, period10, s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, offset, true);
			offset--;
		}
	}
	
	public RibbonAlgo(final String functionName) {
		// Passes the name SMA to the base algorithm together with its own function name; SMA is
		// the algorithm used in compute.
		super(functionName, new String[] { "SMA" });
	}

	// Largest of the ten periods.
	public int getSourceMinimumPoints(int period1, final int period2, final int period3, final int period4, final int period5, final int period6, final int period7, final int period8, final int period9, final int period10) {
		// RibbonSettings reports this as its source minimum, so with the default periods it is 50.
		return Math.max(period10, Math.max(period9, Math.max(period8, Math.max(period7, Math.max(period6, Math.max(period5, Math.max(period4, Math.max(period3, Math.max(period1, period2)))))))));
	}
}
