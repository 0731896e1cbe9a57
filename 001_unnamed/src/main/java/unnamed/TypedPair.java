package unnamed;

/**
 * Pairs an Instrument2 with a DataRange. Both fields are final and neither is checked for null.
 */
public class TypedPair {
    public final Instrument2 first;
    public final DataRange second;

    public TypedPair(final Instrument2 first, final DataRange second) {
        this.first = first;
        this.second = second;
    }

    public DataRange getSecond() {
        return this.second;
    }

    public Instrument2 getFirst() {
        return this.first;
    }
}
