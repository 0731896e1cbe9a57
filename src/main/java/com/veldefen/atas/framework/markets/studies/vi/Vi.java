package com.veldefen.atas.framework.markets.studies.vi;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataCache;
import unnamed.StudyAlgorithm;

/** <b>Vi</b> study.<br/>
  * Vi has following input parameters:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_PARAMETER_PERIOD}) - period of study computations, <br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_PARAMETER_DEVIATIONS}) - number of deviations used in study computations.<br/>
  * Vi has following input data series:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#INPUT_SERIES_CLOSES}) - closing values series.<br/>
  * Vi has following output data series:<br/>
  * ({@value com.veldefen.atas.framework.markets.studies.vi.ViProperty#OUTPUT_SERIES_MAIN}) - study main data  series.<br/>
  * 
  * While being a subclass of {@link StudyData}, Vi shall never be instantiated directly
  * and {@link #getInstance(ViSettings)} shall be called for
  * each new data build request. 
  * 
  * The actual properties and algorithm used are defined by (shared) {@link ViProperty}
  * and {@link StudyAlgorithm#VI}
  */
public class Vi extends StudyData {

  /** The study data cache that is used.  */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
    // Factory the cache uses to build a study for given settings. It is the only caller of the
    // private constructor.

    @Override
    public StudyData buildStudyData(StudyDataSettings settings) {
        return buildStudyData((ViSettings) settings);
    }

    
    public Vi buildStudyData(final ViSettings studyDataSettings) {
      return new Vi(studyDataSettings);
    }
  };
  
  /** The single data series of this study. */
  private final Duplicable main;
  
  /** Please use {@link #getInstance(ViSettings)} instead. */
  private Vi(final ViSettings studyDataSettings) {
    super(studyDataSettings);
    // The output series comes from the chart's series provider and uses the shared main output
    // property. The next line registers it under that property's code so it can be found by code.
    main = studyDataSettings.getChartData().getQuoteSource().getQuote(this, ViProperty.getInstance().getOutputSeriesProperty(ViProperty.OUTPUT_SERIES_MAIN));
    outputSeriesByCode.put(main.getDataSeries().getCode(), main);
  }
  
  /** Returns instance of this study based on provided settings. */
  public static final Vi getInstance(final ViSettings studyDataSettings) {
    // The cast holds because this cache's factory only ever builds Vi.
    return (Vi) INSTANCES_CACHE.get(studyDataSettings);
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
    // Timestamps come from the parent study, so each main value lines up with the parent's bars
    // instead of keeping its own times.
    return ((ViSettings) getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return main.isEmpty();
  }

  @Override
  public void rebuildData() {
    // Full rebuild: the algorithm clears main and recomputes every point from the closes.
    StudyAlgorithm.VI.compute(((ViSettings) getSettings()).getSourceCloses(), ((ViSettings) getSettings()).getPeriod(), ((ViSettings) getSettings()).getDeviations(), main);
  }
  
  @Override
  public void release() {
    // Drops this study's cache entry for its settings.
    INSTANCES_CACHE.remove((ViSettings) getSettings());
  }

  @Override
  public void updateData(final boolean add) {
    // Recomputes only offset 0. When add is true a value is appended; otherwise the last value is
    // replaced.
    StudyAlgorithm.VI.compute(((ViSettings) getSettings()).getSourceCloses(), ((ViSettings) getSettings()).getPeriod(), ((ViSettings) getSettings()).getDeviations(), main, 0, add);  
  }
}
