package com.veldefen.atas.framework.markets.studies.asio;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * This is a StudyAlgorithm class that implements calculation of Asio
 */
public class AsioAlgo extends StudyAlgorithm {
  /**
   * Calculates the study values by using given input parameters and source series and storing it in specified output
   * series.
   *
   * @param sourceOpens   the opens source series
   * @param sourceHighs   the highs source series
   * @param sourceLows    the lows source series
   * @param sourceCloses  the closes source series
   * @param limitMove     the limit move input parameter
   * @param period        the period input parameter
   * @param maPeriod      the MA period input parameter
   * @param asiOut        intermediate parameter to store calculation intermediate ASI values
   * @param periodEmaOut  intermediate parameter to store calculation intermediate period EMA values
   * @param signalEmaOut  the signals EMA series, representing the calculation result for the signal output series
   * @param asioOut       the output series, representing the calculation result
   */
  public final void compute(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs,
      final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final double limitMove, final int period,
      final int maPeriod, final Duplicable asiOut, final Duplicable periodEmaOut, final Duplicable signalEmaOut,
      final Duplicable asioOut) {
    // All four series are emptied first, so this overload always recomputes from scratch.
    periodEmaOut.clear();
    asiOut.clear();
    signalEmaOut.clear();
    asioOut.clear();

    // The shortest source length minus the 2 required points. For example, lengths 100, 100, 99
    // and 100 give shift 97, so shifts 97 down to 0 are computed.
    final int shift = Math.min(Math.min(sourceOpens.length(), sourceHighs.length()), Math.min(sourceLows.length(), sourceCloses.length())) -
        getRequiredPoints(limitMove, period, maPeriod);
    // If the shortest series has fewer than 2 points, every output stays empty.
    if (shift < 0) {
      return;
    }

    // Walks from the largest shift down to 0, appending at each step, so the intermediate series
    // and both EMAs grow in that order.
    for (int i = shift; i >= 0; --i) {
      compute(sourceOpens, sourceHighs, sourceLows, sourceCloses, limitMove, period, maPeriod, asiOut, periodEmaOut,
          signalEmaOut, asioOut, i, true);
    }
  }

  /**
   * Calculates the study values by using given input parameters and source series and storing it in specified output
   * series.
   *
   * @param sourceOpens   the opens source series
   * @param sourceHighs   the highs source series
   * @param sourceLows    the lows source series
   * @param sourceCloses  the closes source series
   * @param limitMove     the limit move input parameter
   * @param period        the period input parameter
   * @param maPeriod      the MA period input parameter
   * @param asiOut        intermediate parameter to store calculation intermediate ASI values
   * @param periodEmaOut  intermediate parameter to store calculation intermediate period EMA values
   * @param signalEmaOut  the signals EMA series, representing the calculation result for the signal output series
   * @param asioOut       the output series, representing the calculation result
   * @param shift         source series shift to start calculations with
   * @param append        pass true to append values to specified output series and to remove appended source series
   *                      values afterwards, pass false to replace specified output series values
   */
  public final void compute(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs,
      final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final double limitMove, final int period,
      final int maPeriod, final Duplicable asiOut, final Duplicable periodEmaOut, final Duplicable signalEmaOut,
      final Duplicable asioOut, final int shift, final boolean append) {
    // Each step needs 2 source points from shift onward in every series; otherwise nothing is
    // written.
    if (shift + getRequiredPoints(limitMove, period, maPeriod) > Math.min(Math.min(sourceOpens.length(),
        sourceHighs.length()), Math.min(sourceLows.length(), sourceCloses.length()))) {
      return;
    }

    StudyAlgorithm.ASI.compute(sourceOpens, sourceHighs, sourceLows, sourceCloses, limitMove, asiOut, shift, append);
    // No ASIO value is produced until ASI holds enough points for a period EMA.
    if (asiOut.length() < StudyAlgorithm.EMA.getSourceMinimumPoints(period)) {
      return;
    }

    // Compute the period EMA value
    final double multiplierK = 2d / (period + 1d);
    // Smoothing factor 2/(period+1): the default period of 30 gives about 0.0645.
    StudyAlgorithm.EMA.compute(asiOut, period, multiplierK, periodEmaOut, 0, append);
    // ASIO is the latest ASI value minus its period EMA.
    final double asioValue = asiOut.value() - periodEmaOut.value();

    // Follows the same append flag that is passed to both EMA calls.
    if (append) {
      asioOut.append(asioValue);
    } else {
      asioOut.add(asioValue);
    }

    // The signal starts only once maPeriod ASIO values exist.
    if (asioOut.length() < maPeriod) {
      return;
    }

    // Compute the signal EMA value
    final double multiplierM = 2d / (maPeriod + 1);
    // multiplierM is 2/(maPeriod+1); the default of 8 gives about 0.222.
    StudyAlgorithm.EMA.compute(asioOut, maPeriod, multiplierM, signalEmaOut, 0, append);
  }

  /**
   * Creates a new AsioAlgo instance.
   *
   * @param studyCode the study code
   */
  public AsioAlgo(final String studyCode) {
    // Passes the names of the two algorithms used in compute, ASI and EMA.
    super(studyCode, new String[] {
        "ASI", "EMA"
    });
  }

  /**
   * Always 2, whatever the parameters.
   */
  public final int getRequiredPoints(final double limitMove, final int period, final int maPeriod) {
    return 2;
  }

  /**
   * The defaults 30 and 8 give 37; the smallest allowed values, 10 and 3, give 12.
   */
  public final int getSourceMinimumPoints(final double limitMove, final int period, final int maPeriod) {
    return period + maPeriod - 1;
  }
}
