/*
 * Exposes the RWI study as two output series, high and low, computed from the high, low and close
 * series held in RwiSettings. Studies are shared through a cache keyed by settings: getInstance
 * returns the cached study or builds a new one, and release drops it. The constructor takes both
 * output series from the chart's quote source and registers them by series code. After that,
 * updateData works on bar 0 while rebuildData hands the whole input series to StudyAlgorithm.RWI.
 */
package com.veldefen.atas.framework.markets.studies.rwi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rwi extends StudyData
{
   //================ CACHE ==============//
   /**
    * Instances cache
    */
   private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

      @Override
      public StudyData buildStudyData(StudyDataSettings settings)
      {
         // The generic hook downcasts, so this cache must only be given RwiSettings; any other
         // settings type throws ClassCastException here.
         return buildStudyData((RwiSettings) settings);
      }

      public Rwi buildStudyData(RwiSettings settings)
      {
         return new Rwi(settings);
      }
   };

   //================ STATIC METHODS ==============//
   /**
    * Return cached instance
    * @param settings The settings
    * @return The instance
    */
   public static final Rwi getInstance(RwiSettings settings){
      // The cast holds because this cache only ever builds Rwi objects.
      return (Rwi) INSTANCES_CACHE.get(settings);
   }

   //================ OUTPUT ==============//
   /**
    * Output series
    */
   private final Duplicable high;
   private final Duplicable low;

   private Rwi(RwiSettings settings)
   {
      super(settings);

      QuoteSource quoteSource = settings.getChartData().getQuoteSource();

      this.high = quoteSource.getQuote(this, RwiProperty.getInstance().getOutputSeriesProperty(RwiProperty.OUTPUT_SERIES_HIGH));
      this.low = quoteSource.getQuote(this, RwiProperty.getInstance().getOutputSeriesProperty(RwiProperty.OUTPUT_SERIES_LOW));

      // Outputs are keyed by the code of their data series, so the two quotes must carry distinct
      // codes or the second put replaces the first.
      outputSeriesByCode.put(high.getDataSeries().getCode(), high);
      outputSeriesByCode.put(low.getDataSeries().getCode(), low);
   }

   //================ ACCESS STUDY ==============//
   public boolean isEmpty(){
      // Only high is checked, so the study counts as empty whenever high has no values, whatever
      // low holds.
      return high.isEmpty();
   }

   @Override
   public void updateData(boolean active)
   {
      // Passes bar index 0 and forwards active as the last argument; every other input is read
      // fresh from the settings on each call.
      StudyAlgorithm.RWI.compute(((RwiSettings) getSettings()).getSourceHighs(),
              ((RwiSettings) getSettings()).getSourceLows(),
              ((RwiSettings) getSettings()).getSourceCloses(),
              ((RwiSettings) getSettings()).getPeriod(),
              high,
              low,
              0, active);
   }

   @Override
   public void rebuildData()
   {
      StudyAlgorithm.RWI.compute(((RwiSettings) getSettings()).getSourceHighs(),
              ((RwiSettings) getSettings()).getSourceLows(),
              ((RwiSettings) getSettings()).getSourceCloses(),
              ((RwiSettings) getSettings()).getPeriod(),
              high,
              low);
   }

   @Override
   public void clearData(){
      high.clear();
      low.clear();
   }

   @Override
   public void release(){
      // Removing by settings means the next getInstance with equal settings builds a fresh study.
      INSTANCES_CACHE.remove((RwiSettings) getSettings());
   }

   //================ OUTPUT ACCESS ==============//
   public DoubleSeries getHigh(){
      return high;
   }

   public DoubleSeries getLow(){
      return low;
   }

   /**
    * The study keeps no time stamps of its own; it returns those of the parent study named in its
    * settings.
    */
   @Override
   public final DoubleSeries getTimeStamps(){
      // return the source time stamps
      return ((RwiSettings) getSettings()).getParentStudy().getTimeStamps();
   }
}
