/*
 * Holds the result of StudyAlgorithm.ACC over the closes named in an AccSettings, with one
 * instance per settings through a shared cache. Two published series, acc and trigger, are kept
 * alongside seven unpublished scratch series that the algorithm threads through its CP step.
 * rebuildData recomputes all of them from scratch, updateData recomputes only the newest point,
 * and release evicts the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.acc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Acc
  extends StudyData
{
  private final Duplicable acc;
  
  public final DoubleSeries getAcc()
  {
    return this.acc;
  }
  
  /**
   * The seven temp series receive what StudyAlgorithm.CP writes, and tempCC also feeds the acc
   * filter; none has a series property, so none is published. The cache is keyed by settings:
   * getInstance builds an Acc on a miss and release removes it.
   */
  private final Duplicable trigger; private final Duplicable tempCycle; private final Duplicable tempI1; private final Duplicable tempQ1; private final Duplicable tempPeriod; private final Duplicable tempDeltaPhase; private final Duplicable tempInstPeriod; private final Duplicable tempCC; private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
  {
    @Override
    public StudyData buildStudyData(StudyDataSettings settings)
    {
      return buildStudyData((AccSettings)settings);
    }
    
    public Acc buildStudyData(AccSettings settings) {
      return new Acc(settings, null);
    }
  };
  
  public static final Acc getInstance(AccSettings settings) {
    return (Acc)INSTANCES_CACHE.get(settings);
  }
  
  public final DoubleSeries getTrigger() {
    return this.trigger;
  }
  
  @Override
  public void clearData() {
    this.acc.clear();
    this.trigger.clear();
    this.tempCycle.clear();
    this.tempI1.clear();
    this.tempQ1.clear();
    this.tempPeriod.clear();
    this.tempDeltaPhase.clear();
    this.tempInstPeriod.clear();
    this.tempCC.clear();
  }
  
  @Override
  public final DoubleSeries getTimeStamps() {
    return ((AccSettings)super.getSettings()).getParentStudy().getTimeStamps();
  }
  
  public boolean isEmpty() {
    return this.acc.isValid();
  }
  
  @Override
  public void rebuildData() {
    StudyAlgorithm.ACC.compute(
      ((AccSettings)super.getSettings())
      .getSourceCloses(), 
      ((AccSettings)super.getSettings())
      .getAlpha(), 
      ((AccSettings)super.getSettings())
      .getPeriod(), 
      this.tempCycle, 
      this.tempI1, 
      this.tempQ1, 
      this.tempPeriod, 
      this.tempDeltaPhase, 
      this.tempInstPeriod, 
      this.tempCC, 
      this.acc, 
      this.trigger);
  }
  
  @Override
  public void release() {
    INSTANCES_CACHE.remove((AccSettings)super.getSettings());
  }
  
  @Override
  public void updateData(boolean append) {
    // startIndex 0 recomputes only the newest point; append is passed on as firstPointComputed,
    // which also decides whether a trigger point can be written.
    StudyAlgorithm.ACC.compute(
      ((AccSettings)super.getSettings())
      .getSourceCloses(), 
      ((AccSettings)super.getSettings())
      .getAlpha(), 
      ((AccSettings)super.getSettings())
      .getPeriod(), 
      this.tempCycle, this.tempI1, this.tempQ1, this.tempPeriod, this.tempDeltaPhase, this.tempInstPeriod, this.tempCC, this.acc, this.trigger, 0, append);
  }
  
  // Used by the instance cache; the second argument is ignored.
  public Acc(AccSettings settings, Acc acc)
  {
    this(settings);
  }
  
  /**
   * Only acc and trigger get series properties and go into outputSeriesByCode; the seven scratch
   * series are requested with a null property.
   */
  private Acc(AccSettings settings)
  {
    super(settings);
    QuoteSource dataStore = settings.getChartData().getQuoteSource();
    this.acc = dataStore
      .getQuote(this, 
      AccProperty.getInstance().getOutputSeriesProperty("acc"));
    this.trigger = dataStore
      .getQuote(this, 
      AccProperty.getInstance().getOutputSeriesProperty("trigger"));
    this.tempCycle = dataStore.getQuote(this, null);
    this.tempI1 = dataStore.getQuote(this, null);
    this.tempQ1 = dataStore.getQuote(this, null);
    this.tempPeriod = dataStore.getQuote(this, null);
    this.tempDeltaPhase = dataStore.getQuote(this, null);
    this.tempInstPeriod = dataStore.getQuote(this, null);
    this.tempCC = dataStore.getQuote(this, null);
    
    super.outputSeriesByCode
      .put(this.acc.getDataSeries().getCode(), this.acc);
    super.outputSeriesByCode
      .put(this.trigger.getDataSeries().getCode(), this.trigger);
  }
}
