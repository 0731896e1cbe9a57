/*
 * Holds the Adaptive Moving Average output for one set of AmaSettings, exposed as a single series
 * named by the main output property. Instances come from a shared cache rather than the private
 * constructor, and release removes the instance's entry again. rebuildData recomputes the whole
 * series from the source closes. updateData recomputes only the newest bar. The time axis is
 * borrowed from the parent study.
 */
package com.veldefen.atas.framework.markets.studies.ama;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Adaptive Moving Average.
 */
public class Ama extends StudyData {

  /**
   * The cast means any settings object that is not an AmaSettings fails with ClassCastException.
   * getInstance and release both go through this cache.
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
    @Override
    public StudyData buildStudyData(StudyDataSettings settings) {
      return buildStudyData((AmaSettings) settings);
    }

    public Ama buildStudyData(AmaSettings settings) {
      return new Ama(settings);
    }
  };

  private final Duplicable main;

  private Ama(AmaSettings settings) {
    super(settings);

    // The series is requested from the chart's quote source for this study. It is then registered
    // under its data-series code so callers can look it up by that code.
    main = settings.getChartData().getQuoteSource()
        .getQuote(this, AmaProperty.getInstance().getOutputSeriesProperty(AmaProperty.OUTPUT_SERIES_MAIN));

    outputSeriesByCode.put(main.getDataSeries().getCode(), main);
  }

  public static final Ama getInstance(AmaSettings settings) {
    return (Ama) INSTANCES_CACHE.get(settings);
  }

  @Override
  public void clearData() {
    main.clear();
  }

  public final Duplicable getMain() {
    return main;
  }

  @Override
  public final DoubleSeries getTimeStamps() {
    // The study has no time axis of its own; bar timestamps always come from the parent study.
    return ((AmaSettings) getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return main.isEmpty();
  }

  @Override
  public void rebuildData() {
    // Full recompute, passing the closes and the three periods from the settings.
    StudyAlgorithm.AMA.compute(
        ((AmaSettings) getSettings()).getSourceCloses(),
        ((AmaSettings) getSettings()).getAmaPeriod(),
        ((AmaSettings) getSettings()).getFastSCPeriod(),
        ((AmaSettings) getSettings()).getSlowSCPeriod(),
        main);
  }

  @Override
  public void release() {
    INSTANCES_CACHE.remove((AmaSettings) getSettings());
  }

  @Override
  public void updateData(boolean append) {
    // Index 0 limits the work to the newest bar. The append flag tells the algorithm whether to
    // append the result or pass it through add.
    StudyAlgorithm.AMA.compute(
        ((AmaSettings) getSettings()).getSourceCloses(),
        ((AmaSettings) getSettings()).getAmaPeriod(),
        ((AmaSettings) getSettings()).getFastSCPeriod(),
        ((AmaSettings) getSettings()).getSlowSCPeriod(),
        main, 0, append);
  }
}
