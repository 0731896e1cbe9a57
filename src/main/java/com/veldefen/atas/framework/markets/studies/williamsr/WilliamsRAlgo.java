/*
 * Computes Williams %R per index over a window of period points and writes it to a destination
 * series. This is done either for one index or for every index with a full window.
 */
package com.veldefen.atas.framework.markets.studies.williamsr;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings( { "javadoc", "nls", "boxing" } )
public class WilliamsRAlgo extends StudyAlgorithm
{

	// %R = (highest high - close) / (lowest low - highest high) * 100 over the period
	private final double compute( final DoubleSeries closes,
			final DoubleSeries highs, final DoubleSeries lows,
			final int period, final int start )
	{
		// The window covers indices start to start + period - 1. With period 1 the loop does not
		// run and only start is used.
		double high = highs.valueAt( start );
		double low = lows.valueAt( start );

		for( int i = 1; i < period; ++i )
		{
			high = Math.max( high, highs.valueAt( start + i ) );
			low = Math.min( low, lows.valueAt( start + i ) );
		}

		// Example: window high 50, low 40 and close 45 give (50 - 45) / (40 - 50) * 100 = -50. A
		// flat window, where high equals low, divides by zero and gives NaN or an infinity. Unlike
		// WCP, no NaN check follows before storing.
		return (high - closes.valueAt( start )) / (low - high) * 100;
	}

	public final void compute( final DoubleSeries closes,
			final DoubleSeries highs, final DoubleSeries lows,
			final int period, final Duplicable destination, final int start,
			final boolean isAppend )
	{
		// Skips an index whose window would run past the shortest input. With length 20 and period
		// 14, start 6 is the last accepted, since 6 + 14 = 20.
		if( start + getSourceMinimumPoints( period ) > Math.min( closes.length(), Math.min( highs.length(), lows.length() ) ) )
		{
			return;
		}

		final double williamsR = compute( closes, highs, lows, period, start );
		if( isAppend )
		{
			destination.append( williamsR );
		}
		else
		{
			destination.add( williamsR );
		}
	}

	public final void compute( final DoubleSeries closes,
			final DoubleSeries highs, final DoubleSeries lows,
			final int period, final Duplicable destination )
	{
		destination.clear();

		// With all inputs 20 long and period 14, end is 6, and indices 6 down to 0 are appended
		// with index 0 last. Fewer points than the period leave the destination empty.
		int end = Math.min( Math.min( closes.length(), highs.length() ), lows.length() ) - getRequiredPoints( period );
		if( end < 0 )
		{
			return;
		}

		for( int i = end; i >= 0; --i )
		{
			compute( closes, highs, lows, period, destination, i, true );
		}
	}

	public WilliamsRAlgo( final String code )
	{
		super( code );
	}

	public final int getRequiredPoints( final int period )
	{
		return period;
	}

	public final int getSourceMinimumPoints( final int period )
	{
		return period;
	}

}
