/*
 * Turns closes, highs, lows and volumes into a 0 to 100 money-flow value per start index. The
 * private compute sums typical price times volume over period bars, and the incremental public
 * compute guards the series lengths before writing one value. The full compute clears the output
 * and replays the incremental one from the highest start index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.mfi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MfiAlgo extends StudyAlgorithm {

	/**
	 * Compares each bar with the bar at the next higher index, so it reads indexes offset to
	 * offset + period, which is period + 1 points.
	 */
	private final double compute( 	final DoubleSeries closes,
									final DoubleSeries highs,
									final DoubleSeries lows,
									final DoubleSeries volumes,
									final int period,
									final int offset ) {

		double positiveMoney = 0d;
		double negativeMoney = 0d;

		double fTP = 0;
		double lTP = 0;

		// MFI = 100 - 100 / (1 + money ratio), the money ratio being positive money over negative money.

		for( int count = 0; count < period; count++ ) {

			final int currentBar = offset + count;

			// Calculating typical price.
			fTP = calculateTypicalPrice( highs, lows, closes, currentBar + 1 );
			lTP = calculateTypicalPrice( highs, lows, closes, currentBar );

			// A NaN in either typical price or in the volume at currentBar makes the whole value
			// NaN, and the caller still writes it.
			if( Double.isNaN( lTP ) || Double.isNaN( fTP ) || Double.isNaN( volumes.valueAt(currentBar) ) )return Double.NaN;

			// Equal typical prices add to neither sum.
			if( lTP > fTP )positiveMoney+= ( lTP * volumes.valueAt(currentBar) );
			else if( lTP < fTP )negativeMoney+= ( lTP * volumes.valueAt(currentBar) );
		}

		double moneyRatio = 0d;
		double result = 0d;

		// With no negative money, no positive money gives ratio 0 and a result of 0, while any
		// positive money gives infinity and 100 - 100 / infinity = 100. Example: positive 300 and
		// negative 100 give ratio 3 and 100 - 25 = 75.
		if( negativeMoney != 0d ){

			moneyRatio = positiveMoney / negativeMoney;
		}else{

			moneyRatio = positiveMoney == 0d ? 0d : Double.POSITIVE_INFINITY;
		}

		result = 100 - ( 100 / ( 1 + moneyRatio ) );

		return result;
	}

	public final void compute( 	final DoubleSeries closes,
								final DoubleSeries highs,
								final DoubleSeries lows,
								final DoubleSeries volumes,
								final int period,
								final Duplicable main,
								final int startIndex,
								final boolean fromClosedPeriodOnly ) {

		// Example: period 14 and startIndex 0 need at least 15 points in each of the four series;
		// otherwise nothing is written.
		final int checkForValidDataPoints = startIndex + getSourceMinimumPoints( period );

		if( checkForValidDataPoints > Math.min( closes.length(), Math.min( highs.length(), Math.min( lows.length(), volumes.length() ) ) ) ) return;

		final double result = compute( closes, highs, lows, volumes, period, startIndex );

		// The flag picks append or add on main.
		if( fromClosedPeriodOnly ) main.append( result );
		else main.add( result );
	}

	public final void compute( 	final DoubleSeries closes,
								final DoubleSeries highs,
								final DoubleSeries lows,
								final DoubleSeries volumes,
								final int period,
								final Duplicable main ) {

		main.clear();

		// This is the highest start index, taken from the highs length alone; the per-call check
		// still looks at all four series. Example: 20 highs and period 14 give 5, so start indexes
		// 5 down to 0 yield six values.
		final int requiredPoints = highs.length() - getRequiredPoints( period );

		if( requiredPoints < 0 ) return;

		// Index 0 is computed last.
		for( int startIndex = requiredPoints; startIndex >= 0; startIndex-- ) {

			compute( closes, highs, lows, volumes, period, main, startIndex, true );
		}
	}

	public MfiAlgo( final String code ) {

		super(code );
	}

	private final double calculateTypicalPrice( final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int index ){

		return ( 	highs.valueAt(index) +
					lows.valueAt(index) +
					closes.valueAt(index) ) / 3d;
	}

	public final int getRequiredPoints( final int period ) {

		return period + 1;
	}

	public final int getSourceMinimumPoints( final int period ) {

		return period + 1;
	}

}
