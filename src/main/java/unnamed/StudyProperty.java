package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Description of one study: its code, its input parameters, its input series and its output
 * series. Each study's XxxProperty singleton builds these lists once; settings read parameter
 * values back through getParameterValue and studies find their output series by code.
 */
public abstract class StudyProperty {

    private final String studyCode;
    private final StudyParameterProperty[] parametersProperties;
    private final StudySeriesProperty[] inputSeriesProperties;
    private final StudySeriesProperty[] outputSeriesProperties;
    /**
     * Value of the study's zero line (50 for RSI); NaN when the study has none.
     */
    private final double defaultNeutralValue;
    /**
     * True for a study drawn over its source (a moving average over the prices); an oscillator
     * gets its own panel.
     */
    private final boolean overlayable;

    public StudyProperty(String studyCode, List<StudyParameterProperty> parameters,
                         List<StudySeriesProperty> inputSeries, List<StudySeriesProperty> outputSeries) {
        this(studyCode, parameters, inputSeries, outputSeries, false, Double.NaN);
    }

    public StudyProperty(String studyCode, List<StudyParameterProperty> parameters,
                         List<StudySeriesProperty> inputSeries, List<StudySeriesProperty> outputSeries,
                         boolean overlayable) {
        this(studyCode, parameters, inputSeries, outputSeries, overlayable, Double.NaN);
    }

    public StudyProperty(String studyCode, List<StudyParameterProperty> parameters,
                         List<StudySeriesProperty> inputSeries, List<StudySeriesProperty> outputSeries,
                         double defaultNeutralValue) {
        this(studyCode, parameters, inputSeries, outputSeries, false, defaultNeutralValue);
    }

    private StudyProperty(String studyCode, List<StudyParameterProperty> parameters,
                          List<StudySeriesProperty> inputSeries, List<StudySeriesProperty> outputSeries,
                          boolean overlayable, double defaultNeutralValue) {
        this.overlayable = overlayable;
        this.defaultNeutralValue = defaultNeutralValue;
        this.studyCode = studyCode;
        this.parametersProperties = parameters.toArray(new StudyParameterProperty[parameters.size()]);
        this.inputSeriesProperties = inputSeries.toArray(new StudySeriesProperty[inputSeries.size()]);
        this.outputSeriesProperties = outputSeries.toArray(new StudySeriesProperty[outputSeries.size()]);
    }

    public final String getStudyCode() {
        return studyCode;
    }

    public final StudyParameterProperty[] getParametersProperties() {
        return parametersProperties;
    }

    public final StudySeriesProperty[] getInputSeriesProperties() {
        return inputSeriesProperties;
    }

    public final StudySeriesProperty[] getOutputSeriesProperties() {
        return outputSeriesProperties;
    }

    /**
     * The output series with the given code, or null.
     */
    public final StudySeriesProperty getOutputSeriesProperty(String code) {
        for (StudySeriesProperty p : outputSeriesProperties) {
            if (p.getCode().equals(code)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The output series with the given index (ChartProperty uses the fixed CHART_*_NUMBER
     * indexes), or null.
     */
    public final StudySeriesProperty getOutputSeriesProperty(int index) {
        for (StudySeriesProperty p : outputSeriesProperties) {
            if (p.getIndex() == index) {
                return p;
            }
        }
        return null;
    }

    public final StudyParameterProperty getParameterProperty(String code) {
        for (StudyParameterProperty p : parametersProperties) {
            if (p.getCode().equals(code)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Reads the parameter code from values as the given type: null when it is absent. A number
     * of another type is converted (an Integer period given as 14.0, a Double given as 2).
     */
    @SuppressWarnings("unchecked")
    public final <T> T getParameterValue(String code, java.util.Map<String, Object> values, Class<T> type) {
        Object value = values == null ? null : values.get(code);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) {
                return (T) Integer.valueOf(n.intValue());
            }
            if (type == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
        }
        throw new IllegalArgumentException("Parameter: " + code + " of study: " + studyCode
                + " is not a " + type.getSimpleName() + ": " + value);
    }

    public double getDefaultNeutralValue() {
        return defaultNeutralValue;
    }

    public final boolean isOverlayable() {
        return overlayable;
    }

    /**
     * "<studyCode>.label" from the studies bundle; the code when it is missing.
     */
    public String getLabel(Locale locale) {
        try {
            return ResourceBundle.getBundle("com.veldefen.atas.framework.markets.i18n.StudiesI18N", locale)
                    .getString(studyCode + ".label");
        } catch (MissingResourceException e) {
            return studyCode;
        }
    }

    @Override
    public String toString() {
        return "StudyProperty [studyCode=" + studyCode + "]";
    }
}
