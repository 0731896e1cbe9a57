package unnamed;

/**
 * One input of a study as read from XML (ChartSeriesXmlParser: "ref", "icd", "ocd"): the index of the
 * series or study the input is taken from, the study's input name and the output of that series
 * it takes.
 */
public class InputDef {
    public final int seriesKey;
    public final String key;
    public final String option;

    public InputDef(int seriesKey, String key, String option) {
        this.seriesKey = seriesKey;
        this.key = key;
        this.option = option;
    }

    /** The index the source series or study is bound under (SeriesBindings). */
    public int getSeriesKey() {
        return seriesKey;
    }

    /** The study's own name for this input. */
    public String getKey() {
        return key;
    }

    /** The output code of the source. */
    public String getOption() {
        return option;
    }
}
