package com.veldefen.atas.framework.markets.studies.vidya;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataCache;
import unnamed.StudyAlgorithm;

/** <b>Vidya</b> - Variable Index Dynamic Average study.<br/>
  * Vidya has following input parameters:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_PARAMETER_PERIOD}) - period of study computations, <br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_PARAMETER_HISTORICAL_PERIOD}) - historical period used in study computations.<br/>
  * Vidya has following input data series:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#INPUT_SERIES_CLOSES}) - closing values series.<br/>
  * Vidya has following output data series:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vidya.VidyaProperty#OUTPUT_SERIES_MAIN}) - study main data  series.<br/>
  * 
  * While being a subclass of {@link StudyData}, Vidya shall never be instantiated directly
  * and {@link #getInstance(VidyaSettings)} shall be called for
  * each new data build request. 
  * 
  * The actual properties and algorithm used are defined by (shared) {@link VidyaProperty}
  * and {@link StudyAlgorithm#VIDYA}
  */
public class Vidya extends StudyData {

  /** The study data cache that is used.  */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

    @Override
    public StudyData buildStudyData(StudyDataSettings settings) {
        return buildStudyData((VidyaSettings) settings);
    }

    
    public Vidya buildStudyData(final VidyaSettings studyDataSettings) {
      // Factory the cache uses to build a study for given settings. It is the only caller of the
      // private constructor.
      return new Vidya(studyDataSettings);
    }
  };
  
  /** The single data series of this study. */
  private final Duplicable main;
  
  /** Please use {@link #getInstance(VidyaSettings)} instead. */
  private Vidya(final VidyaSettings studyDataSettings) {
    super(studyDataSettings);
    // The output series comes from the chart's series provider and uses the shared main output
    // property. The next line registers it under that property's code for lookup by code.
    main = studyDataSettings.getChartData().getQuoteSource().getQuote(this, VidyaProperty.getInstance().getOutputSeriesProperty(VidyaProperty.OUTPUT_SERIES_MAIN));
    outputSeriesByCode.put(main.getDataSeries().getCode(), main);
  }
  
  /** Returns instance of this study based on provided settings. */
  public static final Vidya getInstance(final VidyaSettings studyDataSettings) {
    // The cast holds because this cache's factory only ever builds Vidya.
    return (Vidya) INSTANCES_CACHE.get(studyDataSettings);
  }
  
  @Override
  public void clearData() {
    main.clear();
  }
  
  /** Returns times series that contains main study data. */
  public final DoubleSeries getMain() {
    return main;
  }

  @Override
  public final DoubleSeries getTimeStamps() {
    // Timestamps come from the parent study, so each main value lines up with the parent's bars.
    return ((VidyaSettings) getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return main.isEmpty();
  }

  @Override
  public void rebuildData() {
    // Full rebuild: the algorithm clears main and recomputes the whole series oldest first, each
    // value building on the previous one.
    StudyAlgorithm.VIDYA.compute(((VidyaSettings) getSettings()).getSourceCloses(), ((VidyaSettings) getSettings()).getPeriod(), ((VidyaSettings) getSettings()).getHistoricalPeriod(), main);
  }
  
  @Override
  public void release() {
    // Drops this study's cache entry for its settings.
    INSTANCES_CACHE.remove((VidyaSettings) getSettings());
  }

  @Override
  public void updateData(final boolean add) {
    // Recomputes only offset 0. When add is true a value is appended; otherwise the last value is
    // replaced using its predecessor.
    StudyAlgorithm.VIDYA.compute(((VidyaSettings) getSettings()).getSourceCloses(), ((VidyaSettings) getSettings()).getPeriod(), ((VidyaSettings) getSettings()).getHistoricalPeriod(), main, 0, add);  
  }
}
