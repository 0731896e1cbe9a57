/*
 * Holds the Awesome Oscillator for one set of AoSettings. Two internal series, values and trend,
 * come from the chart's quote source. The output series main is a DifferenceSeries built over
 * them, and it is the only series registered by code. rebuildData and updateData fill values and
 * trend through the AO algorithm. clearData empties all three series, and instances are obtained
 * from and released to a shared cache.
 */
package com.veldefen.atas.framework.markets.studies.ao;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DifferenceSeries;
import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Awesome Oscillator.
 */
public class Ao
    extends StudyData {

  /**
   * The cast means settings of any other type fail with ClassCastException. getInstance and
   * release both use this cache.
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
    @Override
    public StudyData buildStudyData(StudyDataSettings settings) {
      return buildStudyData((AoSettings) settings);
    }

    public Ao buildStudyData(AoSettings settings) {
      return new Ao(settings);
    }
  };

  private final Duplicable trend;

  private final Duplicable values;

  private final Duplicable main;

  private Ao(AoSettings settings) {
    super(settings);

    QuoteSource qs = settings.getChartData().getQuoteSource();

    // Both series are requested with a null property, so neither gets an output-series code and
    // neither is registered for lookup.
    trend = qs.getQuote(this, null);
    values = qs.getQuote(this, null);

    // values is passed first and trend second. main is the series registered under its data-series
    // code.
    main = new DifferenceSeries(values, trend,
        AoProperty.getInstance().getOutputSeriesProperty(AoProperty.OUTPUT_SERIES_MAIN));

    outputSeriesByCode.put(main.getDataSeries().getCode(), main);
  }

  public static final Ao getInstance(AoSettings settings) {
    return (Ao) INSTANCES_CACHE.get(settings);
  }

  @Override
  public void clearData() {
    // All three series are cleared, not just main.
    trend.clear();
    values.clear();
    main.clear();
  }

  public final DoubleSeries getMain() {
    return main;
  }

  @Override
  public final DoubleSeries getTimeStamps() {
    // Bar timestamps come from the parent study, not from this one.
    return ((AoSettings) getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return main.isEmpty();
  }

  @Override
  public void rebuildData() {
    // Positional: values fills the algorithm's main slot and trend its trend slot. Swapping them
    // would write the oscillator into trend.
    StudyAlgorithm.AO.compute(
        ((AoSettings) getSettings()).getSourceHighs(),
        ((AoSettings) getSettings()).getSourceLows(),
        ((AoSettings) getSettings()).getFastPeriod(),
        ((AoSettings) getSettings()).getSlowPeriod(),
        values,
        trend);
  }

  @Override
  public void release() {
    INSTANCES_CACHE.remove((AoSettings) getSettings());
  }

  @Override
  public void updateData(boolean append) {
    // Index 0 recomputes only the newest bar; append selects append or add on both series.
    StudyAlgorithm.AO.compute(
        ((AoSettings) getSettings()).getSourceHighs(),
        ((AoSettings) getSettings()).getSourceLows(),
        ((AoSettings) getSettings()).getFastPeriod(),
        ((AoSettings) getSettings()).getSlowPeriod(),
        values,
        trend,
        0,
        append);
  }
}
