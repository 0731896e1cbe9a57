/*
 * Declares a keyed store: string values are put and removed by key, lookups return a
 * ServiceLifecycle, and whole maps, attribute tables and objects can be added.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public interface AnalyticsTracker {
  void put(String key, String val);

  ServiceLifecycle get(String key);

  void remove(String key);

  void register(Object obj);

  void putAll(Map map);

  void putAttributes(String key, HashMap attrs);
}
