package com.veldefen.atas.framework.markets.studies.bop;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * The algorithm that computes BOP data.
 *
 */
public class BopAlgo
   extends StudyAlgorithm
{

   /**
    * Constructor of the algorithm object.
    * <p>
    * @param algoCode the code of the algorithm.
    */
   public BopAlgo(final String algoCode)
      {
      super(algoCode);
      }

   /**
    * One bar is enough for a BOP value, so the last usable index is the shortest series length
    * minus 1.
    */
   public final int getRequiredPoints()
      {
      return 1;
      }

   public final int getSourceMinimumPoints()
      {
      return 1;
      }

   /**
    * Compute the BOP value.
    * <p>
    * @param opens the series with the opens to process
    * @param highs the series with the highest values to process
    * @param lows the series with the lowest values to process
    * @param closes the series with the closes to process
    * @param index the index in the data series of the sample to process
    */
   private final double compute(
         final DoubleSeries opens,
         final DoubleSeries highs,
         final DoubleSeries lows,
         final DoubleSeries closes,
         final int index)
      {
      double diff = highs.valueAt(index) - lows.valueAt(index);
      // A bar whose high equals its low would divide by zero and give NaN or infinity, so such
      // bars yield 0 instead. Example: open 10, close 12, high 14, low 9 gives 2 / 5 = 0.4.
      return (diff != 0) ? (closes.valueAt(index) - opens.valueAt(index)) / diff : 0;
      }

   /**
    * Compute the BOP value of a single sample and store it in the output series.
    * <p>
    * @param append if true the value is appended, otherwise it is added
    */
   public final void compute(
         final DoubleSeries opens,
         final DoubleSeries highs,
         final DoubleSeries lows,
         final DoubleSeries closes,
         final Duplicable output,
         final int index,
         final boolean append)
      {
      int requiredPoints = getRequiredPoints();

      // Returns silently when index lies beyond the shortest of the four series. With one required
      // point, lengths of 3 accept indices 0 to 2, and any empty series rejects index 0.
      if ((requiredPoints + index) > Math.min(Math.min(highs.length(), lows.length()), Math.min(opens.length(), closes.length())))
         {
         return;
         }

      if (append)
         {
         output.append(compute(opens, highs, lows, closes, index));
         }
      else
         {
         output.add(compute(opens, highs, lows, closes, index));
         }
      }

   /**
    * Recompute the BOP values of all samples into the cleared output series.
    */
   public final void compute(
         final DoubleSeries opens,
         final DoubleSeries highs,
         final DoubleSeries lows,
         final DoubleSeries closes,
         final Duplicable output)
      {
      output.clear();
      int computedPoints = 0;
      // The series may differ in length, so only indices present in all four are computed. A
      // negative result means at least one series is empty.
      int expectedComputedPoints = Math.min(Math.min(highs.length(), lows.length()), Math.min(opens.length(), closes.length())) - getRequiredPoints();

      if (expectedComputedPoints < 0)
         {
         return;
         }

      // Walks from the highest index down to 0, so index 0 is appended last. Lengths of 5 give
      // indices 4, 3, 2, 1, 0 and five values.
      for (int i = expectedComputedPoints; computedPoints <= expectedComputedPoints; i--)
         {
         output.append(compute(opens, highs, lows, closes, i));
         computedPoints++;
         }
      }

   }
