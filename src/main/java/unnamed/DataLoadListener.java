/*
 * Callbacks for the start of a load and for its JSON array result.
 */
package unnamed;

import org.json.JSONArray;

public  interface DataLoadListener {
  void onLoadStarted();

  void onDataLoaded(JSONArray paramJSONArray);
}
