/*
 * Binds a study's one or two named output series, outputKey and an optional secondaryOutputKey, to
 * an indicator writer. createWriter picks a writer class by which of those keys the study declares
 * as outputs, and fills an absent output from a Double in settings. getTitle joins the keys with
 * "|" and is also the key used to fetch the writer's sources. initialize fills the factory's state
 * from the provider's settings state when it is empty, and getMessages and isSupported read that
 * same factory.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

import java.util.Map;

public class StudyBinding extends ChartType {

    public final StateHolder studyFactory;
    public final String outputKey;
    public final String secondaryOutputKey;

    public StudyBinding(StateHolder manager, String primary, String secondary) {
        studyFactory = manager;
        outputKey = primary;
        secondaryOutputKey = secondary;
    }

    @Override
    public void initialize(String packageName, SeriesColor[] deviceFilters, ServiceProvider serviceProvider) {
        // The provider's settings service must be non-null; ChartStudies returns the holder passed
        // to setStudyFactory.
        LineColorList ps = serviceProvider.getSettingsService().getState();
        studyFactory.getState().populateIfEmpty(packageName, deviceFilters, ps);
    }

    /**
     * If both outputs exist, uses NamedSeriesPairIndicator. If only the primary exists and there is no
     * secondary key, uses DualOutputIndicator. If only one output exists, a SeriesPair takes the
     * other's value from settings. If neither exists, DualSeriesIndicator takes both values from
     * settings. A missing settings value gives null.
     */
    @Override
    public ChartXmlWriter createWriter(int from, int to, AlertSourceMap collections, StudyData data, Map settings) {
        StudyProperty studyProperty = data.getProperties();
        if (studyProperty.getOutputSeriesProperty(this.outputKey) == null) {
            // With the primary output missing and no secondary key, no branch applies and the
            // method returns null.
            if (this.secondaryOutputKey != null) {
                if (studyProperty.getOutputSeriesProperty(this.secondaryOutputKey) == null) {
                    IndicatorValue[] si = collections.getSources(this.getTitle());
                    // Both settings values are needed; if either is missing the method falls
                    // through to return null.
                    if (settings != null) {
                        Double d1 = (Double)settings.get(this.outputKey);
                        Double d2 = (Double)settings.get(this.secondaryOutputKey);
                        if (d1 != null && d2 != null) {
                            return new DualSeriesIndicator(from, to, si, this.outputKey, this.secondaryOutputKey, d1, d2);
                        }
                    }
                } else if (settings != null) {
                    Double d = (Double)settings.get(this.outputKey);
                    if (d != null) {
                        IndicatorValue[] si = collections.getSources(this.getTitle());
                        // Here the declared secondary output comes first and the flag is true. The
                        // mirror case at the end passes the primary output first with false.
                        return new SeriesPair(this.secondaryOutputKey, this.outputKey, from, to, si, d, true);
                    }
                }
            }
        } else if (this.secondaryOutputKey == null) {
            String key = this.getTitle();
            IndicatorValue[] si = collections.getSources(key);
            return new DualOutputIndicator(this.outputKey, key, from, to, si);
        } else if (studyProperty.getOutputSeriesProperty(this.secondaryOutputKey) != null) {
            String key = this.getTitle();
            IndicatorValue[] si = collections.getSources(key);
            return new NamedSeriesPairIndicator(this.outputKey, this.secondaryOutputKey, key, from, to, si);
        } else if (settings != null) {
            Double dExtra = (Double)settings.get(this.secondaryOutputKey);
            if (dExtra != null) {
                IndicatorValue[] si = collections.getSources(this.getTitle());
                return new SeriesPair(this.outputKey, this.secondaryOutputKey, from, to, si, dExtra, false);
            }
        }
        return null;
    }

    @Override
    public String getName(int seriesIndex) {
        // Ignores seriesIndex and always joins both keys, so a null secondary key gives
        // "upper|null" for outputKey "upper".
        return this.outputKey + "|" + this.secondaryOutputKey;
    }

    @Override
    public CodedMessage[] getMessages() {
        return this.studyFactory.getState().toArray();
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] times, PackedKey worker, ChartData chartData, Map settings, Integer insertPosition, int seriesColor) {
        // Returns no renderer for any input.
        return null;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public String getTitle() {
        // outputKey "upper" gives "upper" alone, or "upper|lower" with secondary key "lower".
        if (this.secondaryOutputKey == null) {
            return this.outputKey;
        } else {
            return this.outputKey + "|" + this.secondaryOutputKey;
        }
    }

    @Override
    public final boolean isSupported() {
        // Follows the factory's enabled flag, so the same chart type can switch between supported
        // and unsupported at run time.
        return this.studyFactory.getEnabled();
    }

    public StateHolder getFactory() {
        return this.studyFactory;
    }
}
