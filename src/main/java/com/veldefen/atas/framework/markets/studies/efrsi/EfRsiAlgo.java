/*
 * Computes EFRSI from a closes series in three steps. It runs RSI over the period into scratch
 * series, takes a 4-3-2-1 weighted average of the last four SCC values of that RSI, and applies a
 * log transform; trigger receives the previous efrsi value. The full pass clears every series and
 * then replays the incremental step from the highest usable offset down to 0.
 */
package com.veldefen.atas.framework.markets.studies.efrsi;

import com.veldefen.atas.framework.markets.studies.scc.SccAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EfRsiAlgo extends StudyAlgorithm {
	public EfRsiAlgo(String code) {
		super(code, new String[] { "RSI", "SCC" });
	}

	public final int getRequiredPoints(int period) {
		return period;
	}

	public final int getSourceMinimumPoints(int period) {
		return period + 4;
	}

	public final void compute(DoubleSeries sourceCloses, int period, 
							  Duplicable tempAverageGain, Duplicable tempAverageLoss, Duplicable tempRsi,
							  Duplicable efrsi, Duplicable trigger,
							  int sourceIndex, boolean latest) {
		// Not enough points for calculation of the next efrsi point
		if (sourceIndex + getRequiredPoints(period) > sourceCloses.length()) { return; }

		// Compute rsi
		StudyAlgorithm.RSI.compute(	sourceCloses, period,
									tempAverageGain, tempAverageLoss, tempRsi,
									sourceIndex, latest);

		// Not enough points for calculation of the next efrsi point
		if (tempRsi.length() < period + 3) { return; }

		// Weighted average of the SCC values of the RSI series over the last four points
		SccAlgo scc 					= StudyAlgorithm.SCC;
			
		// SCC is read at offsets 0 to 3 of tempRsi, which the length guard above allows only once
		// tempRsi holds period + 3 values, for example 17 for period 14.
		double sccLatestPoint			= scc.compute(tempRsi, period, 0);
		double sccSecondLatestPoint		= scc.compute(tempRsi, period, 1);
		double sccThirdLatestPoint		= scc.compute(tempRsi, period, 2);
		double sccFourthLatestPoint		= scc.compute(tempRsi, period, 3);

		double sccSum 					= (sccLatestPoint * 4 + sccSecondLatestPoint * 3 +  sccThirdLatestPoint * 2 + sccFourthLatestPoint);
		double sccAverage				= sccSum / 10;
			
		// If sccAverage lies in 0..1, the scaling keeps efrsiPoint within -0.99..0.99 and the log
		// ratio stays finite. For example, SCC values that are all 0.75 give 0.495 and a logged
		// point of about 0.543, while an average of 0.5 gives 0.
		double efrsiPoint				= (sccAverage - 0.5) * 1.98;
		double efrsiPointLog			= 0.5 * Math.log((1 + efrsiPoint) / (1 - efrsiPoint));

		if (latest) {
			efrsi.append(efrsiPointLog);
				
			// After the append, offset 1 holds the previous efrsi value, so trigger trails efrsi
			// by one point and gets nothing while that read is NaN.
			double triggerPoint = efrsi.valueAt(1);
			if (!Double.isNaN(triggerPoint)) {
				trigger.append(triggerPoint);
			}
		} else {
			efrsi.add(efrsiPointLog);
		}
	}

	public final void compute(DoubleSeries sourceCloses, int period, 
							  Duplicable tempAverageGain, Duplicable tempAverageLoss, Duplicable tempRsi,
							  Duplicable efrsi, Duplicable trigger) {
		trigger.clear();
		efrsi.clear();

		tempAverageGain.clear();
		tempAverageLoss.clear();
		tempRsi.clear();

		int sourceIndex = sourceCloses.length() - getRequiredPoints(period);

		if (sourceIndex < 0) { return; }

		// The start offset is stepped back once before the loop. With 20 closes and period 14 the
		// calls run at offsets 5 down to 0, and exactly period closes gives no points.
		sourceIndex--;
		while (sourceIndex >= 0) {
			compute(sourceCloses, period, 
					tempAverageGain, tempAverageLoss, tempRsi, 
					efrsi, trigger, 
					sourceIndex, true);

			sourceIndex--;
		}
	}
}
