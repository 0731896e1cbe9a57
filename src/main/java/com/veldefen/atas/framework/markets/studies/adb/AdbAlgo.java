/*
 * Computes an upper and a lower band for each bar from a window of period bars. Each high is
 * widened and each low narrowed by a term built from that bar's relative range and the factor, and
 * the results are averaged. The full overload clears both outputs and appends windows from the
 * highest start index down to 0. The single-index overload appends or adds one window.
 */
package com.veldefen.atas.framework.markets.studies.adb;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class AdbAlgo extends StudyAlgorithm {

	public final void compute(final DoubleSeries highSeries, final DoubleSeries lowSeries, final int period, final double factor, final Duplicable upperQuotes, final Duplicable lowQuotes, final int startIndex, final boolean latest) {
		// Needs period bars starting at startIndex in both series; otherwise nothing is written.
		if((startIndex+getRequiredPoints(period))>Math.min(highSeries.length(),lowSeries.length())){
			return;
		}
		double adbM;
		double adbU;
		double adbL;
		double curBand = 0.0;
		double lowBand = 0.0;
		// Bands are period averages of highs and lows widened by the relative bar range scaled with the factor
		for(int curVal=0;curVal<period;curVal++){
			// Example: with high 102, low 98 and factor 0.0005, a range of 4 over a midpoint of
			// 100 is 0.04, which times 1000 and the factor gives 0.02. The high then adds
			// 102*1.04=106.08 and the low adds 98*0.96=94.08 to the sums.
			adbM = (highSeries.valueAt(startIndex+curVal)-lowSeries.valueAt(startIndex+curVal))/((highSeries.valueAt(startIndex+curVal)+lowSeries.valueAt(startIndex+curVal))/2.0)*1000.0*factor;
			adbU = 	adbM*2.0;
			adbL = 	1.0-adbM*2.0;
			curBand += highSeries.valueAt(startIndex+curVal)*(adbU+1.0);
			lowBand += lowSeries.valueAt(startIndex+curVal)*adbL;
		}
		final double upperBand = curBand/period;
		final double bottomBand = lowBand/period;
		if(latest){
			upperQuotes.append(upperBand);
			lowQuotes.append(bottomBand);
		}else{
			upperQuotes.add(upperBand);
			lowQuotes.add(bottomBand);
		}
	}

	public final void compute(final DoubleSeries highSeries, final DoubleSeries lowSeries, final int period, final double factor, final Duplicable upperQuotes, final Duplicable lowQuotes) {
		upperQuotes.clear();
		lowQuotes.clear();
		// Example: with 30 bars and a period of 25, size is 5, so six windows start at indices 5
		// down to 0.
		final int size = Math.min(highSeries.length(),lowSeries.length())-getRequiredPoints(period);
		if(size>=0){
			for(int i=size;i>=0;i--){
				compute(highSeries, lowSeries, period, factor, upperQuotes, lowQuotes, i, true);
			}
		}else{
			return;
		}
	}

	public AdbAlgo(final String code) {
		super(code);
	}

	public final int getRequiredPoints(final int period) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period;
	}
}
