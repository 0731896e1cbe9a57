/*
 * Pairs a label provider with a series formatter and caches the formatter's label. The label is
 * computed once, at construction, in the locale named by AppGlobals.language, and only setLabel
 * can replace it later.
 */
package unnamed;

import java.util.Locale;

public class LabelHolder {
	public final StudyProperty labelProvider;
    public final StudySeriesProperty formatter;
    public String cachedLabel;

    public LabelHolder(StudyProperty labelProvider, StudySeriesProperty formatter) {
        this.labelProvider = labelProvider;
        this.formatter = formatter;
        cachedLabel = computeLabel();
    }
    
    /**
     * Takes the formatter from the series' data series, so doubleSeries must not be null.
     */
    public LabelHolder(StudyProperty labelProvider, DoubleSeries doubleSeries) {
        this.labelProvider = labelProvider;
        this.formatter = doubleSeries.getDataSeries();
        cachedLabel = computeLabel();
    }
    
    /**
     * Builds a new Locale from the global language on each call, but only the constructors store
     * the result.
     */
    public final String computeLabel() {
        return formatter.getLabel(new Locale(AppGlobals.language));
    }

    public String getRawText() {
        return formatter.getCode();
    }

    public String getLabel() {
        return cachedLabel;
    }

    public StudySeriesProperty getFormatter() {
        return formatter;
    }

    public StudyProperty getProvider() {
        return labelProvider;
    }

    /**
     * Reads from the provider, not the formatter, and uses the JVM default locale instead of the
     * app language.
     */
    public String getLabelForDefaultLocale() {
        return labelProvider.getLabel(Locale.getDefault());
    }

    public void setLabel(String label) {
        cachedLabel = label;
    }

}
