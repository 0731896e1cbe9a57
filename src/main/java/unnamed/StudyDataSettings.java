/*
 * Holds the fixed settings of one study. It checks the input counts against the study's property,
 * picks a parent study from the markets behind the input series, and derives three strings: a
 * Java-like call expression, a compact signature, and an id built on the instrument symbol. The
 * first constructor takes chartData from the parent's settings; the second takes it directly and
 * has no parent and no input series. Subclasses supply the input maps and the minimum source
 * points, and getRequiredPeriod adds the requirement of each parent up the chain.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartWindowDataHandler;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.chartmarkup.ChartMarkup;
import com.veldefen.atas.framework.markets.studies.chartmarkup.ChartMarkupSettings;

import java.text.DecimalFormat;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class StudyDataSettings {
    /**
     * The market of the first input series met in iteration order; null when built by the
     * chart-data constructor.
     */
    protected final StudyData parentStudy;
    /**
     * Every distinct market behind the input series, each held once since it is a set; empty for
     * the chart-data constructor.
     */
    private final Set<StudyData> sourcesStudies;
    protected String id;
    private final ChartData chartData;
    private final StudyProperty studyProperty;
    private final String javaString;
    private final String signiature;
    /**
     * Starts at 0, and nothing in this class changes it.
     */
    protected int period = 0;

    public StudyDataSettings(StudyProperty studyProperty, Map inputParameters, Map inputSeries) {
        // Counts are checked before anything is read, so extra or missing entries fail here with
        // IllegalArgumentException. A map of the right size with wrong keys passes this check and
        // fails later in buildJavaCode.
        if ((studyProperty.getParametersProperties().length != inputParameters.size())
                || (studyProperty.getInputSeriesProperties().length != inputSeries.size()))
            throw new IllegalArgumentException("Incorect number of input parameters or series " +
                    "for study: " + studyProperty.getStudyCode());

        // The parent must be found first, because chartData is taken from the parent's settings.
        // findParentStudy also rejects any source study whose interest count is 0.
        Map.Entry entry = findParentStudy(inputSeries);
        parentStudy = (StudyData) entry.getKey();
        sourcesStudies = (Set) entry.getValue();

        // An empty inputSeries map leaves the parent null, so this constructor needs at least one
        // input series.
        if (parentStudy == null)
            throw new IllegalArgumentException("Parent not established for study: " + studyProperty.getStudyCode());

        this.chartData = parentStudy.getSettings().getChartData();
        this.studyProperty = studyProperty;

        // javaString is built before id because every id form embeds it.
        this.javaString = buildJavaCode(studyProperty.getStudyCode(), studyProperty, inputParameters, inputSeries);
        this.signiature = buildSigniature(studyProperty.getStudyCode(), studyProperty, inputParameters, inputSeries);

        // Example with symbol ABC and javaString SMA(14): a chart window with id 3 gives
        // ABC,Cdw3:SMA(14); a markup parent with id M gives ABC:SMA(14),M; otherwise the id is
        // ABC:SMA(14). The window case is tested first.
        if (chartData instanceof ChartWindowDataHandler) {
            ChartWindowDataHandler wdh = (ChartWindowDataHandler) chartData;
            String cdwId = "Cdw" + wdh.getId();
            id = chartData.getInstrumentData().getSymbol() + "," + cdwId + ":" + javaString;
        }
        else if (parentStudy instanceof ChartMarkup) {
            ChartMarkupSettings chartMarkupSettings = (ChartMarkupSettings) parentStudy.getSettings();
            id = chartData.getInstrumentData().getSymbol() + ":" + javaString + ","
                    + chartMarkupSettings.getID();
        }
        else {
            id = chartData.getInstrumentData().getSymbol() + ":" + javaString;
        }
    }

    /**
     * Checks only the parameter count and passes empty series maps. If the property declares any
     * input series, buildJavaCode finds none and throws NullPointerException.
     */
    public StudyDataSettings(ChartData chartData, StudyProperty studyProperty, Map inputParameters) {
        if ((studyProperty.getParametersProperties().length != inputParameters.size()))
            throw new IllegalArgumentException("Incorect number of input parameters or series " +
                    "for study: " + studyProperty.getStudyCode());

        parentStudy = null;
        sourcesStudies = new HashSet();

        this.chartData = chartData;
        this.studyProperty = studyProperty;

        this.javaString = buildJavaCode(studyProperty.getStudyCode(), studyProperty, inputParameters, new HashMap());
        this.signiature = buildSigniature(studyProperty.getStudyCode(), studyProperty, inputParameters, new HashMap());

        if (chartData instanceof ChartWindowDataHandler) {
            ChartWindowDataHandler wdh = (ChartWindowDataHandler) chartData;
            String cdwId = "Cdw" + wdh.getId();
            id = chartData.getInstrumentData().getSymbol() + "," + cdwId + ":" + javaString;
        }
        else {
            id = chartData.getInstrumentData().getSymbol() + ":" + javaString;
        }
    }

    /**
     * Upper-cases only the first character and copies the rest unchanged, so close becomes Close;
     * an empty string is returned as it is.
     */
    public final String capitalize(String s) {
        if (s.length() == 0) return s;
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(s.charAt(0)));
        for (int i = 1; i < s.length(); i++)
            sb.append(s.charAt(i));
        return sb.toString();
    }

    /**
     * Returns the parent and the set of source markets as one pair. Which market becomes the
     * parent depends on the iteration order of the given map.
     */
    public final Map.Entry findParentStudy(Map inputSeries) {
        Set sourcesStudies = new HashSet();
        StudyData source = null;
        for (Object _ds : inputSeries.values()) {
            DoubleSeries ds = (DoubleSeries) _ds;
            StudyData sd = ds.getMarket();
            if (sd.getInterestCount() == 0) {
                throw new IllegalArgumentException("Closed source study: " + sd.getStudyCode());
            }
            // add returns true only for a market not yet in the set, and source is set only while
            // it is still null, so later series never replace the first parent.
            if (sourcesStudies.add(ds.getMarket()) && (source == null)) {
                source = sd;
            }
        }
        return new AbstractMap.SimpleEntry(source, sourcesStudies);
    }


    /**
     * Writes the study code, then the parameters in the property's declared order, then each input
     * series as a getter call on its market's Java string. Example: code SMA, parameter 14 and a
     * close series from a market whose Java string is Q give SMA(14, Q.getClose()).
     */
    public String buildJavaCode(String studyCode, StudyProperty studyProperty, Map<String, Object> inputParameters,
                                Map<String, DoubleSeries> inputSeries) {
        StringBuilder buf = new StringBuilder();
        buf.append(studyCode);
        buf.append('(');
        StudyParameterProperty[] studyParameterProperties = studyProperty.getParametersProperties();
        // firstParam becomes true once any item has been written; after that, each item gets a
        // leading comma and space, and the flag carries over from the parameters into the series.
        boolean firstParam = false;
        for (StudyParameterProperty inp : studyParameterProperties) {
            Object v = inputParameters.get(inp.getCode());
            if (v == null) {
                throw new NullPointerException("Missing value for parameter: " + inp.getCode() + " of study " + studyCode);
            }
            if (firstParam) {
                // Strings are wrapped in double quotes, algorithms are written as StudyAlgo. plus
                // their code after a space, and other values use their toString form.
                if (String.class.isInstance(v)) {
                    buf.append(',');
                    buf.append(' ');
                    buf.append("\"");
                    buf.append(v);
                    buf.append("\"");
                } else if (StudyAlgorithm.class.isInstance(v)) {
                    buf.append(',');
                    buf.append(" StudyAlgo.");
                    buf.append(((StudyAlgorithm) v).getCode());
                } else {
                    buf.append(',');
                    buf.append(' ');
                    buf.append(v);
                }
            } else {
                if (String.class.isInstance(v)) {
                    buf.append("\"");
                    buf.append(v);
                    buf.append("\"");
                } else if (StudyAlgorithm.class.isInstance(v)) {
                    buf.append(" StudyAlgo.");
                    buf.append(((StudyAlgorithm) v).getCode());
                } else {
                    buf.append(v);
                }
                firstParam = true;
            }
        }

        StudySeriesProperty[] seriesProperties = studyProperty.getInputSeriesProperties();
        for (StudySeriesProperty ssp : seriesProperties) {
            DoubleSeries ds = inputSeries.get(ssp.getCode());
            // DefaultProviderFactory.DEFAULT counts as missing, the same as having no entry.
            if ((ds == null) || (ds == DefaultProviderFactory.DEFAULT)) {
                throw new NullPointerException("Missing input series: " + ssp.getCode() + " of study " + studyCode);
            }
            if (firstParam) {
                buf.append(',');
                buf.append(' ');
                buf.append(ds.getMarket().getJavaString());
                buf.append('.');
                buf.append("get");
                buf.append(capitalize(ds.getDataSeries().getCode()));
                buf.append("()");
            } else {
                buf.append(ds.getMarket().getJavaString());
                buf.append('.');
                buf.append("get");
                buf.append(capitalize(ds.getDataSeries().getCode()));
                buf.append("()");
                firstParam = true;
            }
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Builds code/parameters(sources). Example: code SMA, parameters 14 and 0.5, and one source
     * signature S give SMA/14;0.5(S). With no parameters and no non-empty source signatures, the
     * result is just SMA.
     */
    public String buildSigniature(String studyCode, StudyProperty studyProperty, Map<String, Object> inputParameters,
                                  Map<String, DoubleSeries> inputSeries) {
        StudyParameterProperty[] studyParameterProperties = studyProperty.getParametersProperties();
        StringBuilder buf1 = new StringBuilder();
        buf1.append(studyCode);

        StringBuilder buf = new StringBuilder();
        boolean firstParam = false;
        for (StudyParameterProperty inp : studyParameterProperties) {
            Object v = inputParameters.get(inp.getCode());
            if (v == null) {
                throw new NullPointerException("Missing value for parameter: " + inp.getCode() + " of study " + studyCode);
            }

            if (firstParam) {
                if (StudyAlgorithm.class.isInstance(v)) {
                    buf.append(';');
                    buf.append('#');
                    buf.append(((StudyAlgorithm) v).getCode());
                } else if (Double.class.isInstance(v)) {
                    // Doubles get at most five fraction digits, at least one integer digit and no
                    // grouping, so 0.123456 becomes 0.12346 and 2.0 becomes 2. DecimalFormat()
                    // uses the default locale, so the decimal separator follows that locale.
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(5);
                    format.setMinimumIntegerDigits(1);
                    format.setGroupingUsed(false);
                    buf.append(';');
                    buf.append(format.format(v));
                } else {
                    buf.append(';');
                    buf.append(v);
                }
            } else {
                if (StudyAlgorithm.class.isInstance(v)) {
                    buf.append('#');
                    buf.append(((StudyAlgorithm) v).getCode());
                } else if (Double.class.isInstance(v)) {
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(5);
                    format.setMinimumIntegerDigits(1);
                    format.setGroupingUsed(false);
                    buf.append(format.format(v));
                } else {
                    buf.append(v);
                }
                firstParam = true;
            }
        }

        if (buf.length() > 0) {
            buf1.append('/');
            buf1.append(buf);
        }

        buf = new StringBuilder();

        StudySeriesProperty[] seriesProperties = studyProperty.getInputSeriesProperties();
        firstParam = false;
        for (StudySeriesProperty ssp : seriesProperties) {
            DoubleSeries ds = inputSeries.get(ssp.getCode());
            if ((ds == null) || (ds == DefaultProviderFactory.DEFAULT)) {
                throw new NullPointerException("Missing input series: " + ssp.getCode() + " of study " + studyCode);
            }
            // Sources with an empty signature are skipped, and the parentheses are added only when
            // at least one signature remains.
            if (ds.getMarket().getSigniature().length() > 0) {
                if (firstParam) {
                    buf.append(',');
                    buf.append(ds.getMarket().getSigniature());
                } else {
                    buf.append(ds.getMarket().getSigniature());
                    firstParam = true;
                }
            }
        }
        if (buf.length() > 0) {
            buf1.append('(');
            buf1.append(buf);
            buf1.append(')');
        }
        return buf1.toString();
    }

    public ChartData getChartData() {
        return chartData;
    }

    /**
     * Adds chartData to acc, creating a HashSet when acc is null. When chartData is null, acc
     * comes back unchanged, and that may be null.
     */
    public Collection<ChartData> getChartDataCollection(Collection<ChartData> acc) {
        if (chartData != null) {
            if (acc == null)
                acc = new HashSet<ChartData>();

            acc.add(chartData);
        }
        return acc;
    }

    public String getId() {
        return id;
    }

    public abstract Map getInputParameters();

    public abstract Map getInputSeries();

    public final String getJavaString() {
        return javaString;
    }

    public double getNeutralValue() {
        return studyProperty.getDefaultNeutralValue();
    }

    public final StudyData getParentStudy() {
        return parentStudy;
    }

    public int getPeriod() {
        return period;
    }

    public StudyProperty getProperties() {
        return studyProperty;
    }

    /**
     * Recurses through the parent settings: a study whose own minimum is 10 points, with a parent
     * needing 20, requires 30. The parent's value already includes its own parent's requirement.
     */
    public int getRequiredPeriod() {
        StudyData parent = this.getParentStudy();
        if (parent == null)
            return this.getSourceMinimumPoints();

        return this.getSourceMinimumPoints() + parent.getSettings().getRequiredPeriod();
    }

    public String getSigniature() {
        return this.signiature;
    }

    public abstract int getSourceMinimumPoints();

    public final Set<StudyData> getSourcesStudies() {
        return sourcesStudies;
    }

    @Override
    public String toString() {
        return "StudyDataSettings [javaString=" + javaString + "]";
    }


}
