/*
 * Fans price updates out to two groups of chart targets: handlers kept in a concurrent map by id,
 * and ChartData entries in a sorted map keyed by integer. onUpdate first settles which field id
 * supplies a bar's first value. dispatchUpdate then reads that field plus fields 17, 8 and 7,
 * preferring the new table and falling back to the old one, and appends one bar to every target.
 * The sorted map is swapped whole on each put or remove. stopAll, startAll and releaseAll call
 * flush, flushBefore and applyQueued on every target.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartWindowDataHandler;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MarketDataDispatcher
{
  public Map markets = new ConcurrentHashMap();
  /**
   * Copy-on-write: writers synchronize and publish a fresh TreeMap through the volatile field, so
   * readers iterate the snapshot they fetched without locking.
   */
  public volatile SortedMap sortedMarkets = new TreeMap();
  /**
   * The field id read for each bar's first value; 0 means not chosen yet.
   */
  public short priceSource = 0;

  public void addMarket(ChartWindowDataHandler wd)
  {
    // Keyed by the handler's id, so a second handler with the same id replaces the first.
    markets.put(wd.getId(), wd);
  }

  /**
   * True when the first value is null or NaN, or when the second is present and differs. For
   * example, (null, 5.0) and (4.0, 5.0) are true, while (4.0, null) and (5.0, 5.0) are false.
   */
  public final boolean isChanged(Double paramDouble1, Double paramDouble2)
  {
    return (paramDouble1 == null) || (Double.isNaN(paramDouble1.doubleValue())) || ((paramDouble2 != null) && (!paramDouble1.equals(paramDouble2)));
  }

  public ChartData getMarket(Integer paramInteger)
  {
    return (ChartData)sortedMarkets.get(paramInteger);
  }

  /**
   * Returns the first value unless it is null or NaN, then the second, and NaN when neither is
   * usable. For example, (NaN, 2.0) gives 2.0.
   */
  public final double firstValid(Double paramDouble1, Double paramDouble2)
  {
    return (paramDouble1 == null) || (Double.isNaN(paramDouble1.doubleValue())) ? (paramDouble2 != null ? paramDouble2.doubleValue() : Double.NaN) : paramDouble1.doubleValue();
  }

  public synchronized void putMarket(Integer paramInteger, ChartData chartData)
  {
    // Copies, modifies and republishes the map, so an iteration already running keeps the old
    // snapshot.
    TreeMap localTreeMap = new TreeMap(sortedMarkets);
    localTreeMap.put(paramInteger, chartData);
    sortedMarkets = localTreeMap;
  }

  public final void dispatchUpdate(short tid, LinkedHashTable d1, LinkedHashTable d2, boolean time, long origTime)
  {
    // isChanged is called with the old table first. A bar is appended only when field 5 is missing
    // from the old table, or changed in the new one, or when the time flag is set.
    if ((isChanged((Double)d2.get((short)5), (Double)d1.get((short)5))) || (time))
    {
      double open = firstValid((Double)d1.get(tid), (Double)d2.get(tid));
      // Nothing is sent when either the chosen field or field 17 has no usable value in both
      // tables. Fields 8 and 7 may stay NaN.
      if (Double.isNaN(open))
        return;
      double close = firstValid((Double)d1.get((short)17), (Double)d2.get((short)17));
      if (Double.isNaN(close))
        return;
      double secondaryClose = firstValid((Double)d1.get((short)8), (Double)d2.get((short)8));
      double secondaryOpen = firstValid((Double)d1.get((short)7), (Double)d2.get((short)7));

      // Both groups receive the same five values. The sorted snapshot is fixed for the whole loop,
      // and the handler map's iterator does not throw when handlers are added meanwhile.
      for (Iterator iterator = sortedMarkets.values().iterator();iterator.hasNext(); ){
        ChartData chartData = (ChartData)iterator.next();
        chartData.appendBar(open, close, secondaryClose, secondaryOpen, origTime);
      }
        for (Iterator iterator = markets.values().iterator();iterator.hasNext(); ){
            ChartWindowDataHandler wd = (ChartWindowDataHandler)iterator.next();
            wd.appendBar(open, close, secondaryClose, secondaryOpen, origTime);
        }

    }
  }

  public void onUpdate(InstrumentMetaData paramInstrumentMetaData, LinkedHashTable newTable, LinkedHashTable oldTable, boolean paramBoolean, long paramLong)
  {
    // A non-zero open type sets the source to the metadata's open day value.
    if (paramInstrumentMetaData.getOpenType() != 0)
    {
      if (priceSource != paramInstrumentMetaData.getOpenDay())
        priceSource = paramInstrumentMetaData.getOpenDay();
    }
    else
    {
      // Otherwise a source of 10 moves to 6 once field 6 is usable. An unset source takes 6 if
      // usable, else 10, else the update is dropped. Any other source is kept.
      if (priceSource == 10)
      {
        Double newAsk = (Double)newTable.get((short)6);
        if ((newAsk != null) && (!Double.isNaN(newAsk.doubleValue())))
          priceSource = 6;
      }
      else if (priceSource == 0)
      {
        Double newAsk = (Double)newTable.get((short)6);
        if ((newAsk != null) && (!Double.isNaN(newAsk.doubleValue())))
        {
          priceSource = 6;
        }
        else {
          Double newBid = (Double)newTable.get((short)10);
          if ((newBid != null) && (!Double.isNaN(newBid.doubleValue())))
            priceSource = 10;
          else
            return;
        }
      }
    }
    dispatchUpdate(priceSource, newTable, oldTable, paramBoolean, paramLong);
  }

  public synchronized ChartData removeMarket(Integer paramInteger)
  {
    // Uses the same copy-and-swap as putMarket and returns the removed entry, or null when the key
    // was absent.
    TreeMap localTreeMap = new TreeMap(sortedMarkets);
    ChartData localObject = (ChartData)localTreeMap.remove(paramInteger);
    sortedMarkets = localTreeMap;
    return localObject;
  }

  public void reset()
  {
    // Back to 0, so the next update picks its price field again.
    priceSource = 0;
  }

  public void stopAll() {
    for (Iterator iterator = sortedMarkets.values().iterator();iterator.hasNext(); ){
      ChartData chartData = (ChartData)iterator.next();
      chartData.flush();
    }
    for (Iterator iterator = markets.values().iterator();iterator.hasNext(); ){
      ChartWindowDataHandler wd = (ChartWindowDataHandler)iterator.next();
      wd.flush();
    }
  }

  public void startAll() {
    for (Iterator iterator = sortedMarkets.values().iterator();iterator.hasNext(); ){
      ChartData chartData = (ChartData)iterator.next();
      chartData.flushBefore();
    }
    for (Iterator iterator = markets.values().iterator();iterator.hasNext(); ){
      ChartWindowDataHandler wd = (ChartWindowDataHandler)iterator.next();
      wd.flushBefore();
    }
  }

  public void releaseAll()
  {
    // Each of these bulk calls visits the sorted entries first, then the handlers.
    for (Iterator iterator = sortedMarkets.values().iterator();iterator.hasNext(); ){
      ChartData chartData = (ChartData)iterator.next();
      chartData.applyQueued();
    }
    for (Iterator iterator = markets.values().iterator();iterator.hasNext(); ){
      ChartWindowDataHandler wd = (ChartWindowDataHandler)iterator.next();
      wd.applyQueued();
    }
  }
}
