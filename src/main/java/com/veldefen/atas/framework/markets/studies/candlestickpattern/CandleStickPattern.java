package com.veldefen.atas.framework.markets.studies.candlestickpattern;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

/**
 * The CandleStickPattern study.
 *
 */
public class CandleStickPattern
   extends StudyData
{
   // study data instances cache
   static private final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
      {
      @Override
      public StudyData buildStudyData(final StudyDataSettings studySettings)
         {
         // The cast relies on this cache being given only CandleStickPatternSettings.
         return buildStudyData((CandleStickPatternSettings) studySettings);
         }

      public CandleStickPattern buildStudyData(final CandleStickPatternSettings studySettings)
         {
         return new CandleStickPattern(studySettings);
         }
      };

   /**
    * The series containing the CandleStick study data.
    * <p>
    */
   private final Duplicable main;

   /**
    * The tick size, ten to the power of minus the pip size.
    */
   private final double tickSize;
   
   /**
    * Constructor of the study data instance.
    * Use the static {@link #getInstance(CandleStickPatternSettings)} method
    * to create and cache study data instances.
    */
   public CandleStickPattern(final CandleStickPatternSettings settings)
      {
      // Unlike Bop's, this constructor is public. An instance built directly is not put into
      // INSTANCES_CACHE.
      super(settings);

      // Created from the "main" property, which has to match OUTPUT_SERIES_MAIN in
      // CandleStickPatternProperty.
      main = settings.getChartData().getQuoteSource().getQuote(this, CandleStickPatternProperty.getInstance().getOutputSeriesProperty("main"));
      outputSeriesByCode.put(main.getDataSeries().getCode(), main);
      // The tick size is derived once from pipSize: 4 gives 10^-4 = 0.0001, and the declared range
      // 1 to 6 gives 0.1 down to 0.000001. A different pip size needs new settings and therefore a
      // new instance.
      tickSize = Math.pow(10, -((CandleStickPatternSettings) getSettings()).getPipSize());
      }

   /**
    * Retrieve an instance of this study data object.
    *
    * <p>
    * @param studySettings the study data settings object
    * @return an instance of this study data object
    */
   static public final CandleStickPattern getInstance(final CandleStickPatternSettings studySettings)
      {
      return (CandleStickPattern) INSTANCES_CACHE.get(studySettings);
      }


   @Override
   public void clearData()
      {
      main.clear();
      }


   /**
    * Retrieve the series containing the CandleStick data.
    * <p>
    * @return the series containing the CandleStick data.
    */
   public DoubleSeries getMain()
      {
      return main;
      }


   /**
    * Retrieve the series containing the time stamps of the bars
    * associated with the CandleStick data.
    * <p>
    * @return the series containing the time stamps of the bars
    *         associated with the CandleStick data.
    */
   @Override
   public final DoubleSeries getTimeStamps()
      {
      // Time stamps come from the parent study; this study keeps none of its own.
      return ((CandleStickPatternSettings) getSettings()).getParentStudy().getTimeStamps();
      }


   public boolean isEmpty()
      {
      return main.isValid();
      }

   @Override
   public void rebuildData()
      {
      // The settings fix which pattern algorithm runs. CANDLESTICK only forwards to it, together
      // with the tick size computed once in the constructor.
      StudyAlgorithm.CANDLESTICK.compute(((CandleStickPatternSettings) getSettings()).getSourceOpens(),
                                         ((CandleStickPatternSettings) getSettings()).getSourceHighs(),
                                         ((CandleStickPatternSettings) getSettings()).getSourceLows(),
                                         ((CandleStickPatternSettings) getSettings()).getSourceCloses(),
                                         tickSize,
                                         ((CandleStickPatternSettings) getSettings()).getIsForex(),
                                         ((CandleStickPatternSettings) getSettings()).getCandleStickAlgo(),
                                         main);
      }


   @Override
   public void release()
      {
      // Removes this instance from the shared cache, keyed by its settings.
      INSTANCES_CACHE.remove((CandleStickPatternSettings) getSettings());
      }


   /**
    * Updates all series of the instance associated with the calling thread.
    * <p>
    * @param partialUpdateOnly if true only the last price bar data are updated
    */
   @Override
   public void updateData(final boolean partialUpdateOnly)
      {
      // An incremental update always targets index 0, and the flag is forwarded as the selected
      // pattern's incremental argument.
      StudyAlgorithm.CANDLESTICK.compute(((CandleStickPatternSettings) getSettings()).getSourceOpens(),
                                         ((CandleStickPatternSettings) getSettings()).getSourceHighs(),
                                         ((CandleStickPatternSettings) getSettings()).getSourceLows(),
                                         ((CandleStickPatternSettings) getSettings()).getSourceCloses(),
                                         tickSize,
                                         ((CandleStickPatternSettings) getSettings()).getIsForex(),
                                         ((CandleStickPatternSettings) getSettings()).getCandleStickAlgo(),
                                         main,
                                         0,
                                         partialUpdateOnly);
      }
   }
