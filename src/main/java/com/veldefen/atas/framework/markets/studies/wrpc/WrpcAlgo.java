/*
 * Turns a close series into four price lines derived from its RSI. For a position, the RSI is
 * computed and its distance from the overbought, oversold, upper and lower neutral levels is
 * stored. Each distance is then smoothed by an EMA, and the close is shifted by the smoothed
 * distance taken as a percent. The full overload clears all fifteen series and runs every position
 * from the last index down to 0 through the single-position overload.
 */
package com.veldefen.atas.framework.markets.studies.wrpc;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class WrpcAlgo extends StudyAlgorithm {
	
	public final void compute(final DoubleSeries source, final int period, final int smoothing, final int overbought, final int oversold,
	                final int upperNeutralZone, final int lowerNeutralZone, final Duplicable tempAverageGain,
	                final Duplicable tempAverageLoss, final Duplicable tempRsi, final Duplicable tempRsiOverBought,
	                final Duplicable tempRsiOverSold, final Duplicable tempRsiUNZ, final Duplicable tempRsiLNZ,
	                final Duplicable tempRsiOBMA, final Duplicable tempRsiOSMA, final Duplicable tempRsiUNZMA,
	                final Duplicable tempRsiLNZMA, final Duplicable s1, final Duplicable s2, final Duplicable s3,
	                final Duplicable s4, int index, final boolean add) {
		// Positions beyond the source length are skipped without writing anything.
		if (source.length() < index)
			return;
		
		RSI.compute(source, period, tempAverageGain, tempAverageLoss, tempRsi, index, add);
		
		// Each offset is the RSI minus a level. When the RSI is NaN the method stops, so this
		// series and every later one get no value for this index.
		double s = tempRsi.value()-overbought;
		if (Double.isNaN(s))
			return;

		if (add) {
			tempRsiOverBought.append(s);
		} 
		else tempRsiOverBought.add(s);
		
		s = tempRsi.value()-oversold;
		if (Double.isNaN(s))
			return;

		if (add) {
			tempRsiOverSold.append(s);
		} 
		else tempRsiOverSold.add(s);
		
		s = tempRsi.value()-upperNeutralZone;
		if (Double.isNaN(s))
			return;

		if (add) {
			tempRsiUNZ.append(s);
		} 
		else tempRsiUNZ.add(s);
		
		s = tempRsi.value()-lowerNeutralZone;
		if (Double.isNaN(s))
			return;
		
		if (add) {
			tempRsiLNZ.append(s);
		} else
			tempRsiLNZ.add(s);
			
		
		final EmaAlgo ema = EMA; 	
		// EMA factor from the smoothing length: 1 gives 1.0, and 9 gives 0.2.
		final double alpha =  2.0d/(smoothing+1);
		
		// Each EMA runs at index 0 of its offset series with the same add flag.
		ema.compute(tempRsiOverBought, smoothing, alpha, tempRsiOBMA, 0, add);
		ema.compute(tempRsiOverSold, smoothing, alpha, tempRsiOSMA, 0, add);
		ema.compute(tempRsiUNZ, smoothing, alpha, tempRsiUNZMA, 0, add);
		ema.compute(tempRsiLNZ, smoothing, alpha, tempRsiLNZMA, 0, add);
		
		
		// close - close*(ma/100) moves the close by the smoothed offset in percent. With close
		// 100, an offset of -10 gives 110 and +10 gives 90.
		s = source.valueAt(index) - source.valueAt(index)*(tempRsiOBMA.value()/100D);
		if (Double.isNaN(s))
			return;
			
		if (add) {
			s1.append(s);
		} else
			s1.add(s);
		
		s = source.valueAt(index) - source.valueAt(index)*(tempRsiOSMA.value()/100D);
		if (Double.isNaN(s))
			return;
		
		if (add) {
			s2.append(s);
		} else
			s2.add(s);
		
		// s3 uses the lower neutral zone average, and s4 below uses the upper one.
		s = source.valueAt(index) - source.valueAt(index)*(tempRsiLNZMA.value()/100D);
		if (Double.isNaN(s))
			return;
		
		if (add) {
			s3.append(s);
		} else
			s3.add(s);
		
		s = source.valueAt(index) - source.valueAt(index)*(tempRsiUNZMA.value()/100D);
		if (Double.isNaN(s))
			return;
		
		if (add) {
			s4.append(s);
		} else
			s4.add(s);
		
	}

	public WrpcAlgo(final String name) {
		// Names RSI and EMA, the two algorithms called from compute.
		super(name, new String[] { "RSI", "EMA" });
	}
	
	public final void compute(final DoubleSeries source, final int period, final int smoothing, final int overbought, final int oversold,
	                final int upperNeutralZone, final int lowerNeutralZone, final Duplicable tempAverageGain,
	                final Duplicable tempAverageLoss, final Duplicable tempRsi, final Duplicable tempRsiOverBought,
	                final Duplicable tempRsiOverSold, final Duplicable tempRsiUNZ, final Duplicable tempRsiLNZ,
	                final Duplicable tempRsiOBMA, final Duplicable tempRsiOSMA, final Duplicable tempRsiUNZMA,
	                final Duplicable tempRsiLNZMA, final Duplicable s1, final Duplicable s2, final Duplicable s3,
	                final Duplicable s4) {
		
		
		// Every working and output series is emptied first, because the loop below only appends.
		tempAverageGain.clear();
		tempAverageLoss.clear();
		tempRsi.clear();
		tempRsiOverBought.clear();
		tempRsiOverSold.clear();
		tempRsiUNZ.clear();
		tempRsiLNZ.clear();
		tempRsiOBMA.clear();
		tempRsiOSMA.clear();
		tempRsiUNZMA.clear();
		tempRsiLNZMA.clear();
		s1.clear();
		s2.clear();
		s3.clear();
		s4.clear();
		
		// Walks from the last index to 0 with add true, so each position appends one value to each
		// series it reaches.
		for (int i = source.length()-1; i >= 0; i--) {
			this.compute(source, period, smoothing, overbought, oversold, upperNeutralZone, lowerNeutralZone, tempAverageGain, tempAverageLoss, tempRsi,
			                tempRsiOverBought, tempRsiOverSold, tempRsiUNZ, tempRsiLNZ, tempRsiOBMA, tempRsiOSMA, tempRsiUNZMA, tempRsiLNZMA, s1, s2, s3, s4, i, true);
		}
	}
	
	public int getRequiredPoints(final int period) {
		return period;
	}
	
	public final int getSourceMinimumPoints(final int period) {
		return period;
	}
}
