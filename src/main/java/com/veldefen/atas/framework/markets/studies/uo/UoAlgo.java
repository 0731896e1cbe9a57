/*
 * Computes an oscillator from closes, highs and lows. For each of three window lengths, the
 * numerator sums, point by point, the close minus the lower of that point's low and the next
 * close. The denominator sums the higher of the point's high and the next close minus that same
 * lower value. The three ratios are then blended with weights. The seven-argument compute clears
 * the output and steps the offset from the largest valid one down to 0, appending each result; the
 * nine-argument form evaluates a single offset.
 */
package com.veldefen.atas.framework.markets.studies.uo;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

/**
 * Ultimate oscillator study algorithm implementation
 */
public class UoAlgo extends StudyAlgorithm {

  /*
   * weighted average of the buying pressure to true range ratios over the
   * three periods
   */
  private final double compute( DoubleSeries closes, DoubleSeries highs, DoubleSeries lows, int t1, int t2, int t3, int offset ) {
    double num1 = 0;
    double den1 = 0;

    for ( int i = 0; i < t1; i++ ) {
      final int position = offset + i;
      // Each term reads the close at position + 1, so a window of t points touches t + 1 closes.
      num1 = num1 + (closes.valueAt( position ) - Math.min( lows.valueAt( position ), closes.valueAt( position + 1 ) ));
      den1 = den1
          + (Math.max( highs.valueAt( position ), closes.valueAt( position + 1 ) ) - Math.min( lows.valueAt( position ), closes
              .valueAt( position + 1 ) ));
    }

    double num2 = 0;
    double den2 = 0;

    for ( int i = 0; i < t2; i++ ) {
      final int position = offset + i;
      num2 = num2 + (closes.valueAt( position ) - Math.min( lows.valueAt( position ), closes.valueAt( position + 1 ) ));
      den2 = den2
          + (Math.max( highs.valueAt( position ), closes.valueAt( position + 1 ) ) - Math.min( lows.valueAt( position ), closes
              .valueAt( position + 1 ) ));
    }

    double num3 = 0;
    double den3 = 0;

    for ( int i = 0; i < t3; i++ ) {
      final int position = offset + i;
      num3 = num3 + (closes.valueAt( position ) - Math.min( lows.valueAt( position ), closes.valueAt( position + 1 ) ));
      den3 = den3
          + (Math.max( highs.valueAt( position ), closes.valueAt( position + 1 ) ) - Math.min( lows.valueAt( position ), closes
              .valueAt( position + 1 ) ));
    }

    // Each weight is the product of the other two periods, so shorter windows weigh more; 7, 14
    // and 28 give 392, 196 and 98 out of 686, that is 4/7, 2/7 and 1/7.
    final int w1 = t2 * t3;
    final int w2 = t1 * t3;
    final int w3 = t1 * t2;

    // A window whose range sum is zero makes its ratio NaN or infinite under double division, and
    // the result is returned without a check.
    return ((w1 * (num1 / den1)) + (w2 * (num2 / den2)) + (w3 * (num3 / den3))) / (w1 + w2 + w3);
  }

  public final int getRequiredPoints( int t1, int t2, int t3 ) {
    // The extra point covers the close at position + 1 read by the last term of the longest
    // window.
    return Math.max( t1, Math.max( t2, t3 ) ) + 1;
  }

  public final int getSourceMinimumPoints( int t1, int t2, int t3 ) {
    return Math.max( t1, Math.max( t2, t3 ) ) + 1;
  }

  public UoAlgo( String name ) {
    super( name );
  }

  public final void compute( DoubleSeries closes, DoubleSeries highs, DoubleSeries lows, int t1, int t2, int t3, Duplicable output ) {
    output.clear();

    // The shortest of the three inputs bounds how far back the windows can reach.
    final int len = Math.min( Math.min( closes.length(), highs.length() ), lows.length() );
    if ( len < getSourceMinimumPoints( t1, t2, t3 ) )
      return;

    // With periods 7, 14 and 28 and 40 points, the offset starts at 11 and the loop appends 12
    // values.
    int offset = len - getSourceMinimumPoints( t1, t2, t3 );

    while ( offset >= 0 ) {
      output.append( compute( closes, highs, lows, t1, t2, t3, offset ) );
      offset--;
    }

  }

  public final void compute( DoubleSeries closes, DoubleSeries highs, DoubleSeries lows, int t1, int t2, int t3, Duplicable output,
      int offset, boolean forward ) {
    final int len = Math.min( Math.min( closes.length(), highs.length() ), lows.length() );
    // An offset whose window would run past the shortest input is ignored, leaving the output
    // untouched.
    if ((offset + getSourceMinimumPoints( t1, t2, t3 )) > len)
      return;

    double val = compute( closes, highs, lows, t1, t2, t3, offset );
    if ( forward ) {
      output.append( val );
    } else {
      output.add( val );
    }
  }

}
