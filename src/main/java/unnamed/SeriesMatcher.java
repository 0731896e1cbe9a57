package unnamed;

import com.veldefen.core.chart.ChartOutputSeriesType;

import java.util.ArrayList;
import java.util.List;

/**
 * The price series a study can take as input (opens, highs, lows, closes and, for plain charts, volumes), collected
 * for one kind of chart output ({@link ChartOutputSeriesType}): the study settings screens list them, match a study's
 * input property to one of them and hand the matched series to the new study. Two series properties match when they
 * name the same study and the same series; subclasses such as HeikinAshiSeriesMatcher add their own pairs.
 */
public class SeriesMatcher {
    public final ChartOutputSeriesType type;
    public final List series = new ArrayList();

    public SeriesMatcher(ChartOutputSeriesType type) {
        this.type = type;
    }

    public ChartOutputSeriesType getType() {
        return type;
    }

    public void add(DoubleSeries s) {
        series.add(s);
    }

    /**
     * The series as the study settings screen lists them (StudyParametersView): a new list, one LabelHolder per
     * collected series, labelled by the series' own property, which the screen relabels and extends in place.
     */
    public List getAllSeries() {
        List labels = new ArrayList(series.size());
        for (int i = 0; i < series.size(); i++) {
            DoubleSeries s = (DoubleSeries) series.get(i);
            labels.add(new LabelHolder(s.getMarket() == null ? null : s.getMarket().getProperties(), s));
        }
        return labels;
    }

    /** The collected series themselves, in the order added. */
    public List getSeriesList() {
        return series;
    }

    /** Only a matcher for Heikin-Ashi output pairs chart series with the Heikin-Ashi study's series. */
    public boolean isHeikinAshiPair(StudySeriesProperty ss1, StudySeriesProperty ss2) {
        return false;
    }

    public boolean matchesPair(StudySeriesProperty ss1, StudySeriesProperty ss2) {
        return ss1 != null && ss2 != null && ss1.getStudyCode().equals(ss2.getStudyCode())
                && ss1.getCode().equals(ss2.getCode());
    }

    public boolean matches(StudySeriesProperty property, StudySeriesProperty candidate) {
        return matchesPair(property, candidate);
    }

    /** The collected series whose property matches the given one, or null. */
    public DoubleSeries getSeries(StudySeriesProperty property) {
        for (int i = 0; i < series.size(); i++) {
            DoubleSeries s = (DoubleSeries) series.get(i);
            if (s != null && matchesPair(property, s.getDataSeries())) {
                return s;
            }
        }
        return null;
    }
}
