package unnamed;

import java.util.List;
import java.util.Map;

/**
 * A chart's study series and their view indexes, copied together at one moment so that they
 * describe the same state.
 */
public class SeriesSnapshot {

    public final List<ConditionNode> series;
    /** Series id to the index of the view that shows it. */
    public final Map<Integer, Integer> indexes;

    public SeriesSnapshot(List<ConditionNode> series, Map<Integer, Integer> indexes) {
        this.series = series;
        this.indexes = indexes;
    }

    public List<ConditionNode> getSeries() {
        return this.series;
    }

    public Map<Integer, Integer> getIndexes() {
        return this.indexes;
    }
}
