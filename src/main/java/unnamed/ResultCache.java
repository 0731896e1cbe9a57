package unnamed;

import com.veldefen.atas.framework.markets.ChartData;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle the caching
 */
public class ResultCache {
  /**
   * Maps a packed key to its {@link OhlcSeries}.
   */
  public final Map entries = new HashMap();

  /**
   * Returns false and keeps the existing series when the key is already cached, so the first data
   * added for a key wins. The series is built from a copy of the result's data.
   */
  public synchronized boolean addEntry( ChartData result ) {
    final String packedKey = PackedKey.pack(result.getSymbol(), result.getSourceName(), result.getTimeScale());
    if( entries.containsKey(packedKey)) {
      return false;
    }
    final OhlcSeries timeseries = new OhlcSeries();
    timeseries.mergeFromMap(result.getDataCopy(), result.getTimeScale());
    entries.put(packedKey, timeseries);
    return true;
  }
  /**
   * @return the entry or <tt>null</tt> if no such exists.
   */
  public synchronized OhlcSeries removeEntry( String symbol, String sourceName, int timeScale ) {
    // The key must be packed exactly as in addEntry to find the entry.
    final String packedKey = PackedKey.pack(symbol, sourceName, timeScale);
    return (OhlcSeries) entries.remove(packedKey);
  }
}
