/*
 * Exposes the SCC study as two output series, scc and trigger, computed from the close series in
 * SccSettings using the settings' alpha and period. Studies are shared through a cache keyed by
 * settings: getInstance builds or returns one and release removes it. Besides the outputs, each
 * study owns two working series, tempCc and tempCcTrigger, which are handed to StudyAlgorithm.SCC
 * on every call. They are never registered as outputs but are cleared together with them.
 */
package com.veldefen.atas.framework.markets.studies.scc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Scc extends StudyData
{
   //================ CACHE ==============//
   /**
    * Instances cache
    */
   private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

      @Override
      public StudyData buildStudyData(StudyDataSettings settings)
      {
         // The generic hook downcasts, so this cache must only be given SccSettings; any other
         // type throws ClassCastException.
         return buildStudyData((SccSettings) settings);
      }

      public Scc buildStudyData(SccSettings settings)
      {
         return new Scc(settings);
      }
   };

   //================ STATIC METHODS ==============//
   /**
    * Return cached instance
    * @param settings The settings
    * @return The instance
    */
   public static final Scc getInstance(SccSettings settings){
      // The cast holds because this cache only ever builds Scc objects.
      return (Scc) INSTANCES_CACHE.get(settings);
   }

   //================ OUTPUT AND CALCULATE VARS ==============//
   /**
    * Output series and calculation series
    */
   private final Duplicable scc;
   private final Duplicable trigger;
   /**
    * Working series kept for the study's lifetime, so values written in earlier calls remain
    * available to later updates.
    */
   private final Duplicable tempCc;
   private final Duplicable tempCcTrigger;

   private Scc(SccSettings settings)
   {
      super(settings);
      QuoteSource quoteSource = settings.getChartData().getQuoteSource();

      this.scc = quoteSource.getQuote(this, SccProperty.getInstance().getOutputSeriesProperty(SccProperty.OUTPUT_SERIES_SCC));
      this.trigger = quoteSource.getQuote(this, SccProperty.getInstance().getOutputSeriesProperty(SccProperty.OUTPUT_SERIES_TRIGGER));
      // Obtained with a null property and left out of outputSeriesByCode, so only scc and trigger
      // are exposed by code.
      this.tempCc = quoteSource.getQuote(this, null);
      this.tempCcTrigger = quoteSource.getQuote(this, null);

      outputSeriesByCode.put(scc.getDataSeries().getCode(), scc);
      outputSeriesByCode.put(trigger.getDataSeries().getCode(), trigger);
   }

   //================ ACCESS STUDY ==============//
   public boolean isEmpty(){
      // Only scc is checked, so the study counts as empty whenever scc has no values, whatever
      // trigger holds.
      return scc.isEmpty();
   }

   @Override
   public void updateData(boolean active)
   {
      // Passes bar index 0 and forwards active as the last argument, together with both working
      // series.
      StudyAlgorithm.SCC.compute(((SccSettings) getSettings()).getSourceCloses(),
              ((SccSettings) getSettings()).getAlpha(),
              ((SccSettings) getSettings()).getPeriod(),
              tempCc,
              tempCcTrigger,
              scc,
              trigger,
              0, active);
   }

   @Override
   public void rebuildData()
   {
      StudyAlgorithm.SCC.compute(((SccSettings) getSettings()).getSourceCloses(),
              ((SccSettings) getSettings()).getAlpha(),
              ((SccSettings) getSettings()).getPeriod(),
              tempCc,
              tempCcTrigger,
              scc,
              trigger);
   }

   @Override
   public void clearData(){
      // The working series are cleared too, so a later update does not build on stale intermediate
      // values.
      scc.clear();
      trigger.clear();
      tempCc.clear();
      tempCcTrigger.clear();
   }

   @Override
   public void release(){
      // Removing by settings means the next getInstance with equal settings builds a fresh study.
      INSTANCES_CACHE.remove((SccSettings) getSettings());
   }

   //================ OUTPUT ACCESS ==============//
   public DoubleSeries getScc(){
      return scc;
   }

   public DoubleSeries getTrigger(){
      return trigger;
   }

   /**
    * The study keeps no time stamps of its own; it returns those of the parent study named in its
    * settings.
    */
   @Override
   public final DoubleSeries getTimeStamps(){
      // return the source time stamps
      return ((SccSettings) getSettings()).getParentStudy().getTimeStamps();
   }
}
