package com.veldefen.atas.framework.markets.studies.rwi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * RWI algorithms
 * <p>
 * Input series: highs, lows, closes
 * Output series: high, low
 * Parameters: Period
 *
 */
public class RwiAlgo extends StudyAlgorithm
{
   //================ STATIC CONFIGURATION METHODS ==============//
   /**
    * Algorithm constructor
    * @param code The code of the algorithm.
    */
   public RwiAlgo(String code)
   {
      // Lists "ATR" next to the code. compute below calls StudyAlgorithm.ATR.
      super(code, new String[]{"ATR"});
   }

   /**
    * Return the number of points that are required by the used Algorithm before the calculation can start
    *
    * @param period The period
    */
   public final int getRequiredPoints(int period)
   {
      // Bar itself plus period older bars (bar + 1 to bar + period). Period 14 needs 15 points.
      return period + 1;
   }

   /**
    * Get the minimum number of point that the source data must consist of
    * @param period The period
    * @return The number of points
    */
   public final int getSourceMinimumPoints(int period)
   {
      return period + 1;
   }

   //================ CALCULATE ==============//
   /**
    * Calculate RWI
    *
    * @param sourceHighs The source highs
    * @param sourceLows The source lows
    * @param sourceCloses The source closes
    * @param period The Period
    * @param highRwi The highRwi
    * @param lowRwi The lowRwi
    * @param bar The index to calculate for.
    * @param append Append or Override
    */
   public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses, int period, Duplicable highRwi, Duplicable lowRwi, int bar, boolean append)
   {
      // Too few older bars for this bar. Nothing is written, so the outputs get no entry for it.
      if (getRequiredPoints(period) + bar > sourceCloses.length()) return;

      // Maxima start at 0, so negative ratios never show and RWI is never below 0.
      double maxHighRwi = 0.0;

      double maxLowRwi = 0.0;
      for (int i = 1; i <= period; i++)
      {
         // ATR over i bars starting one bar older than bar, scaled by sqrt(i). For i = 4 that is 2
         // × ATR.
         double atr = Math.sqrt(i) * StudyAlgorithm.ATR.compute(sourceCloses, sourceHighs, sourceLows, i, bar + 1);
         // A NaN ATR skips the whole bar rather than writing a partial maximum.
         if (Double.isNaN(atr)) return;

         // Current high against the low i bars back. The low RWI below mirrors this with the old
         // high and current low.
         maxHighRwi = Math.max(maxHighRwi, (sourceHighs.valueAt(bar) - sourceLows.valueAt(bar + i)) / atr);

         maxLowRwi = Math.max(maxLowRwi, (sourceHighs.valueAt(bar + i) - sourceLows.valueAt(bar)) / atr);
      }

      // Math.max returns NaN if either argument is NaN, so a 0/0 ratio at any i reaches this check
      // and drops the bar.
      if (Double.isNaN(maxLowRwi) || Double.isNaN(maxHighRwi)) return;

      // Append adds a value for a new bar. Otherwise the last value, the one for bar 0, is
      // overwritten.
      if (append)
      {
         highRwi.append(maxHighRwi);
         lowRwi.append(maxLowRwi);
      }
      else
      {
         highRwi.add(maxHighRwi);
         lowRwi.add(maxLowRwi);
      }
   }

   /**
    * Full recompute: clears both outputs, then appends from the oldest usable bar down to bar 0.
    */
   public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses, int period, Duplicable highRwi, Duplicable lowRwi)
   {
      highRwi.clear();
      lowRwi.clear();

      // Starts from the shorter of highs and lows. With 20 points and period 14, bar starts at 5
      // and yields 6 values.
      int bar = Math.min(sourceHighs.length(), sourceLows.length()) - getRequiredPoints(period);
      if (bar < 0) return;

      for (; bar >= 0; bar--)
      {
         compute(sourceHighs, sourceLows, sourceCloses, period, highRwi, lowRwi, bar, true);
      }
   }
}
