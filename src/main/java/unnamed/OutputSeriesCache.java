/*
 * Indexes output series by a key made of a study code and a series id joined with "|". The
 * constructor seeds the map from a chart's output series. addStudy adds each output series a
 * study's properties declare and keeps the study's subscription. closeStudies closes every kept
 * subscription. Lookups rebuild the same key. A later entry with the same code and id replaces the
 * earlier series.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

public class OutputSeriesCache {

  /**
   * Example: code "EMA" and series "Line" give "EMA|Line".
   */
  public static String makeKey(String studyCode, String seriesName) {
    return studyCode + "|" + seriesName;
  }

  public final List handles = new ArrayList();
  public final Map<String, DoubleSeries> seriesByKey = new HashMap<String, DoubleSeries>();

  public OutputSeriesCache(ChartData chart) {
    // Series whose market is null are not indexed.
    final Set<String> ids = chart.getDataCopy().keySet();
    for (String id : ids) {
      DoubleSeries series = chart.getOutputSeries(id);
      if (series.getMarket() != null) {
        put(series.getMarket().getStudyCode(), id, series);
      }
    }
  }

  public void put(String studyCode, String seriesName, final DoubleSeries series) {
    String key = makeKey(studyCode, seriesName);
    seriesByKey.put(key, series);
  }

  /**
   * The handle is kept for closeStudies. Each declared series is stored under the study code taken
   * from the study's properties.
   */
  public void addStudy(final InterestSubscription handle) {
    handles.add(handle);
    StudyData study = handle.getMarket();
    StudySeriesProperty[] props = study.getProperties().getOutputSeriesProperties();
    for (int i = 0; i < props.length; i++) {
      String id = props[i].getCode();
      DoubleSeries series = study.getOutputSeries(id);
      String key = makeKey(study.getProperties().getStudyCode(), id);
      seriesByKey.put(key, series);
    }
  }

  /**
   * Closed subscriptions stay in the list, so a second call closes them again.
   */
  public void closeStudies() {
    for (int i = 0; i < handles.size(); i++) {
      InterestSubscription sub = (InterestSubscription) handles.get(i);
      sub.close();
    }
  }

  public DoubleSeries getSeries(String studyCode, String key) {
    key = makeKey(studyCode, key);
    return seriesByKey.get(key);
  }

}
