/*
 * Turns high, low and close series into weighted-close values, either for one index or across
 * every index that all three inputs share.
 */
package com.veldefen.atas.framework.markets.studies.wcp;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings({ "javadoc", "nls", "boxing" })
public class WcpAlgo extends StudyAlgorithm
{
    // weighted close: (high + low + 2 * close) / 4
    private final double compute( final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final int start )
    {
        // Example: high 12, low 8 and close 10 give (12 + 8 + 20) / 4 = 10. A NaN in any input
        // makes the result NaN.
        return (highs.valueAt( start ) + lows.valueAt( start ) + closes.valueAt( start ) * 2) / 4;
    }

    public final void compute( final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final Duplicable destination, final int start, final boolean isAppend )
    {
        double wcp = compute( highs, lows, closes, start );

        // A NaN result is dropped, so the destination gets no entry for that index.
        if( Double.isNaN( wcp ) )
        {
            return;
        }

        if( isAppend )
        {
            destination.append( wcp );
        }
        else
        {
            destination.add( wcp );
        }
    }

    public final void compute( final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final Duplicable destination )
    {
        destination.clear();

        // Shortest input length minus the minimum points, which is 1 here. With lengths 5, 6 and
        // 5, end is 4, and indices 4 down to 0 are appended with index 0 last. Empty inputs give
        // -1 and leave the destination cleared.
        int end = Math.min( Math.min( highs.length(), lows.length() ), closes.length() ) - getSourceMinimumPoints();

        if( end < 0 )
        {
            return;
        }

        for( int i = end; i >= 0; --i )
        {
            compute( highs, lows, closes, destination, i, true );
        }
    }

    public WcpAlgo( final String code )
    {
        super( code );
    }

    public final int getRequiredPoints()
    {
        return 1;
    }

    public final int getSourceMinimumPoints()
    {
        return 1;
    }
}
