/*
 * Presents the MMA computation as chart study data. getInstance hands out one instance per
 * settings value from a static cache, and the constructor takes a single output series from the
 * chart's quote source. rebuildData refills that series from the settings' closes and period, and
 * updateData refreshes only index 0. release removes the instance from the cache, so a later
 * getInstance with the same settings builds a fresh one.
 */
package com.veldefen.atas.framework.markets.studies.mma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Mma extends StudyData {

  private final Duplicable main;

  /**
   * Builds an Mma only when the cache holds none for the settings. The cast assumes only
   * MmaSettings reach this cache.
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

    @Override
    public Mma buildStudyData(StudyDataSettings settings) {
      return new Mma((MmaSettings) settings);
    }
  };

  private Mma(MmaSettings settings) {
    super(settings);
    this.main = settings.getChartData().getQuoteSource().getQuote(
        this,
        MmaProperty.getInstance().getOutputSeriesProperty(MmaProperty.OUTPUT_SERIES_MAIN));
    // Registers the output under its series code so lookups through outputSeriesByCode find it.
    this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
  }

  public static final Mma getInstance(MmaSettings settings) {
    return (Mma) INSTANCES_CACHE.get(settings);
  }

  @Override
  public void clearData() {
    this.main.clear();
  }

  public final DoubleSeries getMain() {
    return this.main;
  }

  @Override
  public final DoubleSeries getTimeStamps() {
    return ((MmaSettings)this.getSettings()).getParentStudy().getTimeStamps();
  }

  public boolean isEmpty() {
    return this.main.isEmpty();
  }

  @Override
  public void rebuildData() {
    StudyAlgorithm.MMA.compute(
        ((MmaSettings) this.getSettings()).getSourceCloses(),
        ((MmaSettings) this.getSettings()).getPeriod(),
        this.main);
  }

  @Override
  public void release() {
    INSTANCES_CACHE.remove((MmaSettings) this.getSettings());
  }

  @Override
  public void updateData(boolean isNewPoint) {
    // Index 0 is the only window recomputed. The value is appended when isNewPoint is true and
    // otherwise passed to add.
    StudyAlgorithm.MMA.compute(
        ((MmaSettings) this.getSettings()).getSourceCloses(),
        ((MmaSettings) this.getSettings()).getPeriod(),
        this.main,
        0,
        isNewPoint);
  }
}
