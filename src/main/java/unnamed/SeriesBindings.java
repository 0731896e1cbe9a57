package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.HashMap;
import java.util.Map;

/**
 * The series a set of studies is built on (StudyCollector.buildStudies): the chart's series and
 * every study built so far, each bound under its index, so a later study finds its inputs.
 */
public class SeriesBindings {
    public final Map<Integer, StudyData> bound = new HashMap<Integer, StudyData>();

    /** A later binding under the same index replaces the earlier one. */
    public void bind(int index, StudyData data) {
        bound.put(Integer.valueOf(index), data);
    }

    /**
     * The output series of the data bound under index; null while nothing is bound there.
     */
    public DoubleSeries find(int index, String output) {
        StudyData data = bound.get(Integer.valueOf(index));
        return data == null ? null : data.getOutputSeries(output);
    }
}
