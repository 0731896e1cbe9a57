package unnamed;

/**
 * Pairs an ChartSeriesInstrument with a DataRange. Both fields are final and neither is checked for null.
 */
public class TypedPair {
    public final ChartSeriesInstrument first;
    public final DataRange second;

    public TypedPair(final ChartSeriesInstrument first, final DataRange second) {
        this.first = first;
        this.second = second;
    }

    public DataRange getSecond() {
        return this.second;
    }

    public ChartSeriesInstrument getFirst() {
        return this.first;
    }
}
