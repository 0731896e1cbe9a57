/*
 * Holds the srvi and trigger output series of one SRVI study and fills them from the open, high,
 * low and close series in its SrviSettings. getInstance reads from a static cache whose
 * buildStudyData creates new objects, and release removes this object's settings from that cache.
 * The constructor gets both outputs from the chart's quote source and registers them by code.
 * rebuildData hands the source series, period and both outputs to StudyAlgorithm.SRVI, and
 * updateData also passes point 0 and the add flag.
 */
package com.veldefen.atas.framework.markets.studies.srvi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Srvi
  extends StudyData
{
  /**
   * The cast to SrviSettings means the cache must only be given SrviSettings objects, or a
   * ClassCastException follows.
   */
  private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
  {
    @Override
    public StudyData buildStudyData(StudyDataSettings settings)
    {
      return buildStudyData((SrviSettings)settings);
    }
    
    public Srvi buildStudyData(SrviSettings settings)
    {
      return new Srvi(settings, null);
    }
  };
  private final Duplicable srvi;
  private final Duplicable trigger;
  
  public Srvi(SrviSettings settings, Srvi srvi)
  {
    this(settings);
  }
  
  private Srvi(SrviSettings settings)
  {
    super(settings);
    
    QuoteSource source = settings.getChartData().getQuoteSource();
		
    this.srvi = source.getQuote(this, SrviProperty.getInstance().getOutputSeriesProperty("srvi"));
    this.trigger = source.getQuote(this, SrviProperty.getInstance().getOutputSeriesProperty("trigger"));
    
    // Each output is registered under its own series code in the inherited map, which is how the
    // outputs can be found by code.
    this.outputSeriesByCode.put(this.srvi.getDataSeries().getCode(), this.srvi);
    this.outputSeriesByCode.put(this.trigger.getDataSeries().getCode(), this.trigger);
  }
  
  public static final Srvi getInstance(SrviSettings settings)
  {
    return (Srvi)INSTANCES_CACHE.get(settings);
  }
  
  @Override
  public void clearData()
  {
    this.srvi.clear();
    this.trigger.clear();
  }
  
  public DoubleSeries getSrvi()
  {
    return this.srvi;
  }
  
  @Override
  public final DoubleSeries getTimeStamps()
  {
    // Time stamps are not kept here; they come from the parent study named in the settings.
    return ((SrviSettings)getSettings()).getParentStudy().getTimeStamps();
  }
  
  public DoubleSeries getTrigger()
  {
    return this.trigger;
  }
  
  public boolean isEmpty()
  {
    return this.srvi.isEmpty();
  }
  
  @Override
  public void rebuildData()
  {
    StudyAlgorithm.SRVI.compute(((SrviSettings)getSettings()).getSourceOpens(), ((SrviSettings)getSettings()).getSourceHighs(), 
      ((SrviSettings)getSettings()).getSourceLows(), ((SrviSettings)getSettings()).getSourceCloses(), 
      ((SrviSettings)getSettings()).getPeriod(), this.srvi, this.trigger);
  }
  
  @Override
  public void release()
  {
    INSTANCES_CACHE.remove((SrviSettings)getSettings());
  }
  
  @Override
  public void updateData(boolean add)
  {
    StudyAlgorithm.SRVI.compute(((SrviSettings)getSettings()).getSourceOpens(), ((SrviSettings)getSettings()).getSourceHighs(), 
      ((SrviSettings)getSettings()).getSourceLows(), ((SrviSettings)getSettings()).getSourceCloses(), 
      ((SrviSettings)getSettings()).getPeriod(), this.srvi, this.trigger, 0, add);
  }
}
