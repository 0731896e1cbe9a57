/*
 * Computes a mass-index value by chaining three stages that each fill a caller-owned series: HML
 * fills v0, an EMA of v0 fills temporary, and an EMA of temporary fills v2. The incremental
 * compute adds one point per call and stops at the first stage with too few values. The full
 * compute clears all four series and replays the incremental one from the highest index down to 0.
 */
package com.veldefen.atas.framework.markets.studies.mi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MiAlgo extends StudyAlgorithm {

	public final void compute( final DoubleSeries highs, final DoubleSeries lows, final int singlePeriod, final int doublePeriod, final int massPeriod, final Duplicable v0, final Duplicable temporary, final Duplicable v2, final Duplicable mi, final int index, final boolean fromClosedPeriodOnly ){

		// getRequiredPoints always returns 1, so this only requires index to be below the shorter
		// of highs and lows. The periods are enforced by the length checks on the intermediate
		// series.
		final int checkForValidDataPoints = index + getRequiredPoints( singlePeriod, doublePeriod, massPeriod );

		if( checkForValidDataPoints > Math.min( highs.length(), lows.length() ) ) return;
		
		//Calculate HML series
		HML.compute( highs, lows, v0, index, fromClosedPeriodOnly );
		
		if( v0.length() < singlePeriod ) return;
		
		//Calculate Single EMA
		EMA.compute( v0, singlePeriod, 2d / ( 1d + singlePeriod ), temporary, 0, fromClosedPeriodOnly );
		
		if( temporary.length() < doublePeriod ) return;
		
		//Calculate Double EMA
		EMA.compute( temporary, doublePeriod, 2d / ( 1d + doublePeriod ), v2, 0, fromClosedPeriodOnly );
		
		// The loop below reads v2 at indexes 0 to massPeriod - 1.
		if( v2.length() < massPeriod ) return;
		
		//Now we can calculate the Mass Index
		double result = 0d;
		double a,b = 0;
		
		// Sums the single EMA at i divided by the double EMA at i, over massPeriod terms.
		for( int i = 0; i < massPeriod; i++ ) {
			
			a = temporary.valueAt( i );
			b = v2.valueAt( i );
			
			result+= ( a / b );
		}
		
		// NaN skips the write. A zero in v2 with a nonzero numerator gives infinity instead, which
		// is written.
		if( Double.isNaN( result ) ) return;
		
		if( fromClosedPeriodOnly ) mi.append( result );
		else mi.add( result );
	}
	
	public final void compute( final DoubleSeries highs, final DoubleSeries lows, final int singlePeriod, final int doublePeriod, final int massPeriod, final Duplicable v0, final Duplicable temporary, final Duplicable v2, final Duplicable mi ) {

		mi.clear();
		v0.clear();
		temporary.clear();
		v2.clear();
		
		// Example: 100 highs and 99 lows give 98, so indexes 98 down to 0 are replayed.
		int times = Math.min( highs.length(), lows.length() ) - 1;
		
		if( times < 0 ) return;
		
		for( int count = times; count >= 0; count-- ) {

			compute( highs, lows, singlePeriod, doublePeriod, massPeriod, v0, temporary, v2, mi, count, true );
		}
	}
	
	public MiAlgo( final String code ) {

		super( code, new String[] { "HML", "EMA" } );
	}

	public final int getRequiredPoints( final int singlePeriod, final int doublePeriod, final int massPeriod ) {

		return 1;
	}

	public final int getSourceMinimumPoints( final int singlePeriod, final int doublePeriod, final int massPeriod ) {

		// Example: the defaults 9, 9 and 25 give 43.
		return singlePeriod + doublePeriod + massPeriod;
	}

}
