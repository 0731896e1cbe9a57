package unnamed;

import kotlin.Pair;
import com.veldefen.atas.framework.markets.properties.DrawType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manage study output series and study results
 */
public class StudySeriesManager extends StudySettingsBase {

    /**
     * Created on the first putCustomValue. Until then it is null, and getCustomValues returns
     * null.
     */
    public Map customValues;

    /** The study property */
    public final StudyProperty study;

    /** List of outputs series */
    public final List series;

    /**
     * Each typed getter reads only its own map. A code stored with putInt is not visible to
     * getDouble or getObject.
     */
    public final Map intValues;
    public final Map doubleValues;
    public final Map stringValues;
    public final Map objectValues;
    public final Map booleanValues;

    public StudySeriesManager(StudyProperty study) {
        super();
        this.study = study;
        this.series = new ArrayList();
        this.intValues = new HashMap();
        this.doubleValues = new HashMap();
        this.stringValues = new HashMap();
        this.objectValues = new HashMap();
        this.booleanValues = new HashMap();
    }

    public void putObject(String key, Object value) {
        objectValues.put(key, value);
    }

    public void putString(String key, String value) {
        stringValues.put(key, value);
    }

    /**
     * Remove all inactive series
     */
    public void removeInactiveSeries() {

        // Iterates backwards so that removing an entry does not shift entries not yet visited.
        for (int i = series.size() - 1; i >= 0; i--) {
            ChartType chartSeries = ((ChartType) series.get(i));
            if (!chartSeries.isSupported())
                series.remove(i);
        }
    }

    public void putCustomValue(String label, ValueEntry value) {
        if (customValues == null)
            customValues = new HashMap();
        customValues.put(label, value);
    }

    /**
     * Add output series.
     *
     * @param chart chart studies
     */
    public void addOutputSeries(ChartStudies chart) {
        StudySeriesProperty sp[] = study.getOutputSeriesProperties();

        for (int i = 0; i < sp.length; i++) {
            StudySeriesProperty ss = sp[i];
            String key = ss.getCode();

            // A key that already has a series is skipped, so repeated calls add no duplicates.
            ChartType chartSeries = findSeries(key);

            if (chartSeries != null)
                continue;

            DrawType dt = ss.getDrawType();
            if (DrawType.DRAW_LINE == dt || DrawType.DRAW_SECTION == dt) {
                ChartSeriesGroup seriesGroup = chart.getAccountService();
                ChartSeriesGroup group = new ChartSeriesGroup(seriesGroup.getScale(), seriesGroup.getLabel(),
                        seriesGroup.isVisible(), null);
                ResultFactory entry = seriesGroup.firstVisibleEntry();
                if (entry != null)
                    group.addEntry(entry, true);
                chartSeries = new StudyPlotAdapter(group, key);
            } else if (DrawType.DRAW_HISTOGRAM == dt || DrawType.DRAW_BAR == dt) {
                ChartOptions options = chart.getOrderService();
                ChartOptions oldData = new ChartOptions(options.getWidth(), options.getBarWidth(), options.isVisible());
                double neutral = study.getDefaultNeutralValue();
                // A NaN default neutral value falls back to 0.
                if (Double.isNaN(neutral))
                    neutral = 0.00D;
                chartSeries = new HistogramSeries(oldData, key, neutral);
            } else if (DrawType.DRAW_HISTOGRAM_PAIR == dt) {
                StateHolder seriesState = chart.getSettingsService();
                StateHolder state = new StateHolder(seriesState.getEnabled());
                chartSeries = new StudyBinding(state, key, null);
            } else if (DrawType.DRAW_SIGN == dt) {
                ChartSeriesGroup seriesGroup = chart.getAccountService();
                // The scale is fixed at 0. The first entry is taken whether or not it is visible.
                ChartSeriesGroup group = new ChartSeriesGroup(0.0F, seriesGroup.getLabel(), seriesGroup.isVisible(), null);
                group.addEntry(seriesGroup.firstEntry(), true);
                chartSeries = new StudyPlotAdapter(group, key);
            } else {
                // Other draw types get no output series.
                continue;
            }

            series.add(chartSeries);
        }
    }

    /**
     * Replace series
     *
     * @param chartSeries the new series
     */
    public void replaceSeries(ChartType chartSeries) {
        ChartType oldSeries = null;

        for (int i = 0; i < series.size(); i++) {
            if (((ChartType) series.get(i)).getTitle().equals(chartSeries.getTitle())) {
                oldSeries = ((ChartType) series.get(i));
                break;
            }
        }

        // The old series is dropped and the new one is appended, so a replaced key moves to the
        // end and becomes getLastSeries.
        if (oldSeries != null) {
            series.remove(oldSeries);
        }

        series.add(chartSeries);
    }

    /**
     * Update series.
     * <p>
     * This method updates output series instances with computed data.
     * </p>
     *
     * @param chart chart studies
     */
    public void updateSeries(ChartStudies chart) {
        for (int i = 0; i < series.size(); i++) {
            ChartType chartSeries = (ChartType) series.get(i);
            StudySeriesProperty sp = study.getOutputSeriesProperty(chartSeries.getTitle());
            SeriesColor[] colors = null;
            String label = null;

            // A series with no matching output property is updated with a null label and null
            // colors.
            if (sp != null) {
                colors = sp.getComponents();
                label = sp.getLabel(new Locale(AppGlobals.language));
            }

            chartSeries.initialize(label, colors, chart);
        }
    }

    /**
     * Create the outputs of all series for the given buffer range.
     *
     * @param first     the first buffer index
     * @param last      the last buffer index
     * @param customKey custom key
     * @return a list of the non-null {@link ChartXmlWriter} instances
     */
    public List computeSeriesOutputs(int first, int last, HashMap customKey, AlertSourceMap alertSourceMap, com.veldefen.atas.framework.markets.StudyData source) {
        // Null outputs are dropped, so list positions need not match series indices.
        List outputs = new ArrayList(series.size());
        for (int i = 0; i < series.size(); i++) {
            ChartXmlWriter iventry = ((ChartType) series.get(i)).createWriter(first, last, alertSourceMap, source, customKey);
            if (iventry != null) {
                outputs.add(iventry);
            }
        }
        return outputs;
    }

    /**
     * Returns null unless a custom value exists under label. Colors come from the symbols of the
     * series whose key equals key exactly.
     */
    public final SeriesColor[] getSeriesPoints(String key, String label) {
        if (customValues == null)
            return null;

        if (customValues.get(label) == null)
            return null;

        for (int i = 0; i < series.size(); i++) {
            ChartType chartSeries = (ChartType) series.get(i);

            if (chartSeries.getTitle().equals(key)) {

                CodedMessage[] cMSG = chartSeries.getMessages();
                SeriesColor[] colors = new SeriesColor[cMSG.length];
                for (int j = 0; j < cMSG.length; j++) {
                    CodedMessage str = cMSG[j];
                    colors[j] = new SeriesColor(ArgbColorUtils.getRed(str.getCode()),
                            ArgbColorUtils.getGreen(str.getCode()), ArgbColorUtils.getBlue(str.getCode()));
                }
                return colors;
            }
        }
        return null;
    }

    /**
     * Get series specification by key
     *
     * @param key series identifier
     * @return series legend or null if not exist
     */
    public Pair getSeriesSpec(String key) {
        // A composite key "a|b" is split at the first '|' only. Any later '|' stays in the second
        // part.
        int p = key.indexOf("|");
        if (p >= 0) {
            String key1 = key.substring(0, p);
            String key2 = key.substring(p + 1);

            StudySeriesProperty ss1 = findOutputProperty(key1);
            String label = key1;
            SeriesColor[] colors = null;

            if (ss1 == null) {
                colors = getSeriesPoints(key, key1);
                if (colors == null) {
                    return null;
                }
            } else {
                colors = ss1.getComponents();
                label = ss1.getLabel(new Locale(AppGlobals.language));
            }

            // When the second part has no output property, its symbol colors replace the first
            // part's colors and its raw code is used as the label.
            StudySeriesProperty ss2 = findOutputProperty(key2);
            if (ss2 == null) {
                colors = getSeriesPoints(key, key2);
                if (colors == null)
                    return null;
                label = label + " - " + key2;
            } else {
                label = label + " - " + ss2.getLabel(new Locale(AppGlobals.language));
            }

            return new Pair(label, colors);
        }

        // Keys without '|' go to the single-series path.
        Pair legend = buildSeriesSpec(key);
        return legend;
    }

    /**
     * Build series specification.
     * <p>
     * This method builds and return a series specification by using this study.
     * The series specification is a collection of attributes that describe the
     * series properties.
     * </p>
     *
     * @param seriesKey the series key
     * @return {@link Pair} instance
     */
    public final Pair buildSeriesSpec(String seriesKey) {
        StudySeriesProperty ss = findOutputProperty(seriesKey);
        String label = seriesKey;
        Pair seriesSpec = null;

        for (int i = 0; i < series.size() && seriesSpec == null; i++) {
            ChartType cs = (ChartType) series.get(i);

            if (cs.getTitle().equals(seriesKey)) {
                CodedMessage[] cMSG = cs.getMessages();
                SeriesColor[] colors = new SeriesColor[cMSG.length];
                for (int j = 0; j < cMSG.length; j++) {
                    CodedMessage str = cMSG[j];
                    colors[j] = new SeriesColor(ArgbColorUtils.getRed(str.getCode()),
                            ArgbColorUtils.getGreen(str.getCode()), ArgbColorUtils.getBlue(str.getCode()));
                }
                // The property label uses AppGlobals.language. Without a
                // property, a custom value for seriesKey must exist.
                label = ss == null ? ((ValueEntry) getCustomValues().get(seriesKey)).getText()
                        : ss.getLabel(new Locale(AppGlobals.language));

                seriesSpec = new Pair(label, colors);
            }
        }

        // null when no series has this key.
        return seriesSpec;
    }

    /**
     * Find output series property.
     * <p>
     * This method returns a reference to output series property identified by
     * the specified series key.
     * </p>
     *
     * @param seriesKey the series key
     * @return {@link StudySeriesProperty} instance or <code>null</code> if
     *         the output series property does not exist
     */
    public StudySeriesProperty findOutputProperty(String seriesKey) {
        StudySeriesProperty ssp[] = study.getOutputSeriesProperties();

        // First match by code wins. seriesKey must be non-null.
        for (int i = 0; i < ssp.length; i++)
            if (seriesKey.equals(ssp[i].getCode()))
                return ssp[i];

        return null;
    }

    @Override
    public Boolean getBoolean(String code) {
        return (Boolean) booleanValues.get(code);
    }

    @Override
    public ValueEntry getCustomValue(String label) {
        if (customValues == null)
            return null;
        return (ValueEntry) customValues.get(label);
    }

    @Override
    public Map getCustomValues() {
        return customValues;
    }

    @Override
    public Double getDouble(String code) {
        return (Double) doubleValues.get(code);
    }

    @Override
    public Integer getInt(String code) {
        return (Integer) intValues.get(code);
    }

    /**
     * Get last output series
     *
     * @return {@link ChartType} instance
     */
    public ChartType getLastSeries() {
        return series.size() > 0 ? ((ChartType) series.get(series.size() - 1)) : null;
    }

    @Override
    public Object getObject(String code) {
        return objectValues.get(code);
    }

    /**
     * Return the output series specified by index
     *
     * @param i series index
     * @return {@link ChartType} output series
     */
    public ChartType getSeries(int i) {
        return (ChartType) series.get(i);
    }

    /**
     * Return the series specified by key
     *
     * @param seriesKey the series key
     * @return <T>ChartSeries</T> instance or <code>null</code> if the series
     *         with the specified key does not exist
     */
    public ChartType findSeries(String seriesKey) {
        // seriesKey must be non-null. The first series with that key is returned.
        for (int i = 0; i < series.size(); i++) {
            ChartType chartSeries = (ChartType) series.get(i);
            if (seriesKey.equals(chartSeries.getTitle()))
                return chartSeries;
        }
        return null;
    }

    /**
     * Get series count
     */
    public int getSeriesCount() {
        return series.size();
    }

    @Override
    public String getString(String code) {
        return (String) stringValues.get(code);
    }

    public String getStudyCode() {
        return study.getStudyCode();
    }

    @Override
    public StudyProperty getStudy() {
        return study;
    }

    /**
     * Check if this study has a volume series
     *
     * @return <code>true</code> if this study has a volume series
     */
    public boolean hasVolumesChart() {
        // Looks only at input series. A match needs code "volumes" from study "CHART".
        StudySeriesProperty[] series = study.getInputSeriesProperties();
        for (int i = 0; i < series.length; i++) {
            String code = series[i].getCode();
            String studyCode = series[i].getStudyCode();
            if (code.equals("volumes") && studyCode.equals("CHART"))
                return true;
        }
        return false;
    }

    @Override
    public void putBoolean(String code, boolean value) {
        booleanValues.put(code, value);
    }

    @Override
    public void putDouble(String code, double value) {
        doubleValues.put(code, value);
    }

    @Override
    public void putInt(String code, int value) {
        intValues.put(code, value);
    }
}
