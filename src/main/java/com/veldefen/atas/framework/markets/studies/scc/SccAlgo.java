package com.veldefen.atas.framework.markets.studies.scc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * SCC algorithms
 *
 *
 * <p>
 * Input series: closes
 * Output series:  scc, trigger
 * Parameters: Alpha, Period
 *
 */
public class SccAlgo extends StudyAlgorithm
{
   //================ STATIC CONFIGURATION METHODS ==============//
   /**
    * Algorithm constructor
    * @param code The code of the algorithm.
    */
   public SccAlgo(String code)
   {
      // Only the code is passed on, although compute calls StudyAlgorithm.CC.
      super(code);
   }

   /**
    * Return the number of points that are required by the used Algorithm before the calculation can start
    *
    * @param period The period
    */
   public final int getRequiredPoints(int period)
   {
      // Fixed at 3 whatever the period. Later bars are still skipped until enough CC values exist.
      return 3;
   }

   /**
    * Get the minimum number of point that the source data must consist of
    * @param period The period
    * @return The number of points
    */
   public final int getSourceMinimumPoints(int period){
      // Period + 6, so 20 for the default 14.
      return period + 6;
   }

   //================ CALCULATE ==============//
   /**
    * Calculate SCC
    *
    * @param sourceCloses The source closes
    * @param alpha The Alpha
    * @param period The Period
    * @param tempCc The cc
    * @param tempCcTrigger The cc trigger
    * @param sscCc The scc
    * @param sscTrigger The scc trigger
    * @param bar The index to calculate for.
    * @param append Append or Override
    */
   public final void compute(DoubleSeries sourceCloses, double alpha, int period, Duplicable tempCc, Duplicable tempCcTrigger, Duplicable sscCc, Duplicable sscTrigger, int bar, boolean append)
   {
      // Too few closes for this bar. Nothing is written.
      if (sourceCloses.length() < bar+getRequiredPoints(period)) return;

      // CC uses the default of the SCC period parameter, not the configured period, plus period.
      // With defaults that is 14 + 14 = 28. The cast needs that default to be an Integer.
      int ccPeriod = ((Integer) SccProperty.getInstance().getParameterProperty(SccProperty.INPUT_PARAMETER_PERIOD).getDefaultValue());

      StudyAlgorithm.CC.compute(sourceCloses, alpha, ccPeriod + period, tempCc, tempCcTrigger, bar, append);
      // Needs period + 3 CC values before the weighted sum over indexes 0 to 3.
      if (tempCc.length() < period + 3) return;

      // Weights 4, 3, 2, 1 sum to 10. The next line maps the sum to -1..1 when each term is in
      // 0..1; all terms 0.5 give 5, then 0.
      double cccc3 = compute(tempCc, period, 0) * 4 + compute(tempCc, period, 1) * 3 + compute(tempCc, period, 2) * 2 + compute(tempCc, period, 3);
      cccc3 = (cccc3 / 10 - 0.5) * 2;

      // A NaN result skips this bar for both scc and trigger.
      if (Double.isNaN(cccc3)) return;

      if (append)
      {
         sscCc.append(cccc3);
      }
      else
      {
         sscCc.add(cccc3);
      }

      // the trigger is derived from the previous scc value
      if (sscCc.length() >= (append ? 2 : 3))
      {
         // Appending needs at least two scc values, replacing at least three, before the trigger
         // is written.
         if (append)
         {
            // valueAt(1) is the previous scc. For 0.5: (0.5 + 0.02) × 0.96 = 0.4992.
            sscTrigger.append((sscCc.valueAt(1) + 0.5 * 0.04) * 0.96);
         }
         else
         {
            sscTrigger.add((sscCc.valueAt(1) + 0.5 * 0.04) * 0.96);
         }
      }
   }

   /**
    * Scales the value at index between the results of computeMin and computeMax. When both are
    * equal it returns 0 instead of dividing by zero.
    */
   public double compute(Duplicable cccc2, int period, int index)
   {
      double cccc1 = computeMin(cccc2, period, index);
      double cccc0 = computeMax(cccc2, period, index);

      return cccc0 != cccc1 ? (cccc2.valueAt(index) - cccc1) / (cccc0 - cccc1) : 0;
   }

   /**
    * Compute SCC for all bars
    *
    * @param sourceCloses The source closes
    * @param alpha The Alpha
    * @param period The Period
    * @param tempCc The cc
    * @param tempCcTrigger The cc trigger
    * @param sscCc The scc
    * @param sscTrigger The scc trigger
    */
   public final void compute(DoubleSeries sourceCloses, double alpha, int period, Duplicable tempCc, Duplicable tempCcTrigger, Duplicable sscCc, Duplicable sscTrigger)
   {
      // All four are cleared so CC is rebuilt from scratch along with the outputs.
      tempCc.clear();
      tempCcTrigger.clear();
      sscCc.clear();
      sscTrigger.clear();

      // With 30 closes, bar starts at 27. Early iterations write no scc until tempCc holds period
      // + 3 values.
      int bar = sourceCloses.length() - getRequiredPoints(period);
      if (bar < 0) return;

      for (;bar >= 0; bar--){
         compute(sourceCloses, alpha, period, tempCc, tempCcTrigger, sscCc, sscTrigger, bar, true);
      }
   }
}
