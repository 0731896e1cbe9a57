/*
 * Holds the result of StudyAlgorithm.AC over the high and low series named in an AcSettings, with
 * one instance per settings through a shared cache. The constructor takes two series from the
 * chart's quote source: the published main output and an unpublished scratch series that receives
 * intermediate AO values. rebuildData recomputes everything, updateData recomputes only the newest
 * point, and release evicts the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.ac;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ac
  extends StudyData
{
  private final Duplicable main;
  
  public final DoubleSeries getMain()
  {
    return this.main;
  }
  
  /**
   * Receives the StudyAlgorithm.AO results that the AC step averages; it has no series property,
   * so it is never registered as an output.
   */
  private final Duplicable tempAo;
  
  /**
   * Keyed by the settings object: getInstance builds an Ac on a miss, and release removes the
   * entry for the same settings.
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
  {
    @Override
    public StudyData buildStudyData(StudyDataSettings settings)
    {
      return buildStudyData((AcSettings)settings);
    }
    
    public Ac buildStudyData(AcSettings settings) {
      return new Ac(settings, null);
    }
  };
  
  public static final Ac getInstance(AcSettings settings) {
    return (Ac)INSTANCES_CACHE.get(settings);
  }
  
  @Override
  public void clearData() {
    this.main.clear();
    this.tempAo.clear();
  }
  
  @Override
  public final DoubleSeries getTimeStamps() {
    return ((AcSettings)super.getSettings()).getParentStudy().getTimeStamps();
  }
  
  public boolean isEmpty() {
    return this.main.isValid();
  }
  
  @Override
  public void rebuildData() {
    StudyAlgorithm.AC.compute(
      ((AcSettings)super.getSettings())
      .getSourceHighs(), 
      ((AcSettings)super.getSettings())
      .getSourceLows(), 
      ((AcSettings)super.getSettings())
      .getFastPeriod(), 
      ((AcSettings)super.getSettings())
      .getSlowPeriod(), 
      this.tempAo, 
      this.main);
  }
  
  @Override
  public void release() {
    INSTANCES_CACHE.remove((AcSettings)super.getSettings());
  }
  
  @Override
  public void updateData(boolean append) {
    // startIndex 0 recomputes only the newest point, and append is passed on as
    // firstPointComputed, choosing between append and add on main.
    StudyAlgorithm.AC.compute(
      ((AcSettings)super.getSettings())
      .getSourceHighs(), 
      ((AcSettings)super.getSettings())
      .getSourceLows(), 
      ((AcSettings)super.getSettings())
      .getFastPeriod(), 
      ((AcSettings)super.getSettings())
      .getSlowPeriod(), 
      this.tempAo, 
      this.main, 0, append);
  }
  
  // Used by the instance cache; the second argument is ignored.
  public Ac(AcSettings settings, Ac ac) {
    this(settings);
  }
  
  private Ac(AcSettings settings) {
    super(settings);
    QuoteSource dataStore = settings.getChartData().getQuoteSource();
    this.main = dataStore.getQuote(this, 
      AcProperty.getInstance().getOutputSeriesProperty("main"));
    this.tempAo = dataStore.getQuote(this, null);
    super.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
  }
}
