package com.veldefen.atas.framework.markets.studies.bop;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * The BOP study.
 *
 */
public class Bop
   extends StudyData
{
   // study data instances cache
   private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
      {
      @Override
      public StudyData buildStudyData(final StudyDataSettings studySettings)
         {
         // The cast relies on this cache being given only BopSettings; any other settings type
         // fails here with a ClassCastException.
         return buildStudyData((BopSettings) studySettings);
         }

      public Bop buildStudyData(final BopSettings studySettings)
         {
         return new Bop(studySettings);
         }
      };

   /**
    * The series containing the BOP study data.
    * <p>
    */
   private final Duplicable main;

   /**
    * Constructor of the study data instance.
    * Note: A study data instance cannot be created directly. Use
    * the static {@link #getInstance(BopSettings)} method to create
    * and cache new study data instances.
    */
   private Bop(final BopSettings settings)
      {
      super(settings);

      // The output series is created from the "main" property declared in BopProperty, so this
      // code has to match OUTPUT_SERIES_MAIN there.
      main = settings.getChartData().getQuoteSource().getQuote(this, BopProperty.getInstance().getOutputSeriesProperty("main"));
      // Registering the series under its own code is what makes it reachable through
      // outputSeriesByCode.
      outputSeriesByCode.put(main.getDataSeries().getCode(), main);
      }

   /**
    * Retrieve an instance of this study data object.
    * <p>
    * @param studySettings the study data settings object
    * @return an instance of this study data object
    */
   public static final Bop getInstance(final BopSettings studySettings)
      {
      return (Bop) INSTANCES_CACHE.get(studySettings);
      }

   @Override
   public void clearData()
      {
      main.clear();
      }

   /**
    * Retrieve the series containing the BOP data.
    * <p>
    * @return the series containing the BOP data.
    */
   public final DoubleSeries getMain()
      {
      return main;
      }

   /**
    * Retrieve the series containing the time stamps of the bars
    * associated with the BOP data.
    * <p>
    * @return the series containing the time stamps of the bars
    *         associated with the BOP data.
    */
   @Override
   public final DoubleSeries getTimeStamps()
      {
      // Time stamps are taken from the parent study rather than kept here; BOP stores no time
      // stamps of its own.
      return ((BopSettings) getSettings()).getParentStudy().getTimeStamps();
      }

   public boolean isEmpty()
      {
      return main.isValid();
      }

   @Override
   public void rebuildData()
      {
      // This is a full rebuild: the algorithm clears main first and then refills it from all four
      // source series.
      StudyAlgorithm.BOP.compute(((BopSettings) getSettings()).getSourceOpens(), ((BopSettings) getSettings()).getSourceHighs(), ((BopSettings) getSettings()).getSourceLows(), ((BopSettings) getSettings()).getSourceCloses(), main);
      }

   @Override
   public void release()
      {
      // Removes this instance from the shared cache, keyed by its settings.
      INSTANCES_CACHE.remove((BopSettings) getSettings());
      }

   /**
    * Updates all series of the instance associated with the calling thread.
    * <p>
    * @param partialDataUpdateOnly if true only the last price bar data are updated
    */
   @Override
   public void updateData(final boolean partialDataUpdateOnly)
      {
      // An incremental update always targets index 0, and the flag is passed on as the append
      // choice.
      StudyAlgorithm.BOP.compute(((BopSettings) getSettings()).getSourceOpens(), ((BopSettings) getSettings()).getSourceHighs(), ((BopSettings) getSettings()).getSourceLows(), ((BopSettings) getSettings()).getSourceCloses(), main, 0, partialDataUpdateOnly);
      }

   }
