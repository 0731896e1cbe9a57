/*
 * Computes an instantaneous trend line from closes, together with a lag line equal to twice the
 * trend minus the trend two steps back. Each point falls into one of three phases: raw closes
 * while itrend is short, then a 1-2-1 weighted average of three closes, then a recursive filter
 * driven by alpha and the two previous trend values. The full compute clears both series and
 * replays every index from the last down to 0, with reverse set to true.
 */
package com.veldefen.atas.framework.markets.studies.itl;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class ItlAlgo
	extends StudyAlgorithm
{

	public ItlAlgo( final String code )
	{
		super( code );
	}

	public final void compute( final DoubleSeries sourceCloses, final double alpha, final Duplicable itrend, final Duplicable lag )
	{
		itrend.clear();
		lag.clear();
		int i = sourceCloses.length() - 1;
		if ( i < 0 ) {
			return;
		}
		while ( i >= 0 ) {
			compute( sourceCloses, alpha, itrend, lag, i, true );
			i--;
		}
	}

	public final void compute( final DoubleSeries sourceCloses, final double alpha, final Duplicable itrend, final Duplicable lag, final int fromIndex, final boolean reverse )
	{
		double t;
		
		// A NaN close adds nothing to either series, so the warm-up counts only valid closes.
		if ( Double.isNaN( sourceCloses.valueAt( fromIndex ) ) ) {
			return;
		}
		
		// While itrend is shorter than this, the close itself is stored. That means three appended
		// values in the full compute, or four when adding.
		double trendRequiredPoints = reverse?3.0:4.0;
		if ( itrend.length() < trendRequiredPoints ) {
			if ( reverse ) {
				itrend.append( sourceCloses.valueAt( fromIndex ) );
			} else {
				itrend.add( sourceCloses.valueAt( fromIndex ) );
			}
			// Lag starts once itrend reaches the threshold: after the third appended close, lag =
			// 2 * newest - valueAt(2).
			if ( itrend.length() > trendRequiredPoints-1.0 ) {
				t = 2.0 * itrend.value() - itrend.valueAt( 2 );
				if ( reverse ) {
					lag.append( t );
				} else {
					lag.add( t );
				}
			}
			return;
		}

		double alphaUsePoints = reverse?7.0:8.0;
		
		if ( ( itrend.length() < alphaUsePoints ) ) {
			// 1-2-1 average of the close at fromIndex and the next two indexes; for example, 10,
			// 12 and 14 give (10 + 24 + 14) / 4 = 12.
			t = ( ( ( sourceCloses.valueAt( fromIndex + 0 ) + 2.0 * sourceCloses.valueAt( fromIndex + 1 ) + sourceCloses.valueAt( fromIndex + 2 ) ) / 4.0 ) );
			if ( reverse ) {
				itrend.append( t );
			} else {
				itrend.add( t );
			}
		} else {
			double itrend_1;
			double itrend_2;
			// The two previous trend values are read at value() and valueAt(1) when appending, but
			// at valueAt(1) and valueAt(2) when adding.
			if (reverse) {
				itrend_1 = itrend.value();
				itrend_2 = itrend.valueAt( 1 );
			} else {
				itrend_1 = itrend.valueAt( 1 );
				itrend_2 = itrend.valueAt( 2 );			
			}
			// The five coefficients sum to 1, so a flat series stays flat. Alpha 0.07 gives
			// 0.068775, 0.00245, -0.066325, 1.86 and -0.8649.
			t = ( ( alpha - alpha * alpha / 4.0 ) * sourceCloses.valueAt( fromIndex + 0 ) + 0.5 * alpha * alpha * sourceCloses.valueAt( fromIndex + 1 ) - ( alpha - 0.75 * alpha * alpha ) * sourceCloses.valueAt( fromIndex + 2 ) + 2.0 * ( 1.0 - alpha ) * itrend_1 - ( 1.0 - alpha ) * ( 1.0 - alpha ) * itrend_2 );
			if ( reverse ) {
				itrend.append( t );
			} else {
				itrend.add( t );
			}
		}
		
		// 2 * i_trend - i_trend(2)
		t = 2.0 * itrend.value() - itrend.valueAt( 2 );
		if ( reverse ) {
			lag.append( t );
		} else {
			lag.add( t );
		}
	}

	public final int getRequiredPoints( final double alpha )
	{
		// compute reads closes at fromIndex through fromIndex + 2.
		return 3;
	}

	public final int getSourceMinimumPoints( final double alpha )
	{
		// alpha is unused here, since one valid close already yields an itrend value.
		return 1;
	}
}
