/*
 * Computes a line that takes RSI, shifts and scales it, smooths it with a WMA, and maps the result
 * through (e^2x - 1)/(e^2x + 1), which gives values between -1 and 1. The full compute clears all
 * series and replays the per-point compute from high indexes down to 0, always appending. The
 * per-point compute can also add one value when reverse is false. Scratch series carry state
 * between calls, so they must stay in step with the output.
 */
package com.veldefen.atas.framework.markets.studies.iftrsi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class IftrsiAlgo
	extends StudyAlgorithm
{
	public IftrsiAlgo( final String code )
	{
		// Passes the codes of the two algorithms that compute calls.
		super( code, new String[]{"RSI","WMA"} );
	}

	public final void compute( final DoubleSeries sourceCloses, final int period, final int smoothedPeriod, final Duplicable tempAverageGain, final Duplicable tempAverageLoss, final Duplicable tempRSI, final Duplicable tempWma, final Duplicable iftrsi )
	{
		tempWma.clear();
		tempAverageGain.clear();
		tempAverageLoss.clear();
		tempRSI.clear();
		iftrsi.clear();
		int i = sourceCloses.length() - 1;
		if ( i < 0 ) {
			return;
		}
		while ( --i >= 0 ) {
			compute( sourceCloses, period, smoothedPeriod, tempAverageGain, tempAverageLoss, tempRSI, tempWma, iftrsi, i, true );
		}
	}

	public final void compute( final DoubleSeries sourceCloses, final int period, final int smoothedPeriod, final Duplicable tempAverageGain, final Duplicable tempAverageLoss, final Duplicable tempRSI, final Duplicable tempWma, final Duplicable iftrsi, final int fromIndex, final boolean reverse )
	{
		// RSI needs period + 1 closes from fromIndex; for example, period 14 with 100 closes
		// allows fromIndex up to 85.
		if ( fromIndex + getRequiredPoints( period, smoothedPeriod ) > sourceCloses.length() ) {
			return;
		}
		final double rsi = StudyAlgorithm.RSI.compute( sourceCloses, period, tempAverageGain, tempAverageLoss, fromIndex, reverse );
		if ( reverse ) {
			// RSI is stored centred on 50 and scaled by 0.1, e.g. 70 becomes 2.0, and the WMA
			// smooths that scaled value.
			tempRSI.append( ( rsi - 50.0 ) * 0.1 );
		} else {
			tempRSI.add( ( rsi - 50.0 ) * 0.1 );
		}
		// The WMA also needs smoothedPeriod scaled RSI values, so the output starts later: 14 + 9
		// = 23 closes, which allows fromIndex up to 77 of 100.
		if ( fromIndex + getSourceMinimumPoints( period, smoothedPeriod ) > sourceCloses.length() ) {
			return;
		}
		StudyAlgorithm.WMA.compute( tempRSI, smoothedPeriod, tempWma, 0, reverse );
		// This is tanh of the smoothed value: 2.0 gives (e^4 - 1)/(e^4 + 1), about 0.964.
		final double t = ( Math.exp( tempWma.value() * 2.0 ) - 1.0 ) / ( Math.exp( tempWma.value() * 2.0 ) + 1.0 );
		// When the result is NaN, nothing is stored in the output for this point.
		if ( Double.isNaN( t ) ) {
			return;
		}
		if ( reverse ) {
			iftrsi.append( t );
		} else {
			iftrsi.add( t );
		}

	}

	public final int getRequiredPoints( final int period, final int smoothedPeriod )
	{
		// smoothedPeriod is unused here, since one RSI value needs only period + 1 closes.
		return period + 1;
	}

	public final int getSourceMinimumPoints( final int period, final int smoothedPeriod )
	{
		return period + smoothedPeriod;
	}
}
