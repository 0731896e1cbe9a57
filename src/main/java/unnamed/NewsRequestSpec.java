/*
 * Holds the parameters of a news request (instrument, headline source, label, depth, and start and
 * end times) and treats two requests as equal only when all six agree.
 */
package unnamed;

public class NewsRequestSpec {
    public final SourceMarker instrument;
    public final HeadlineSource market;
    public final String label;
    public final int depth;

    public int getDepth() {
        return depth;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public final long startTime, endTime;

    /**
     * Short form that uses depth 20 and -1 for both times.
     */
    public NewsRequestSpec(SourceMarker instrument,
                        HeadlineSource market,
                        String label) {
        this(instrument, market, label, 20, -1L, -1L);
    }

    public NewsRequestSpec(SourceMarker instrument,
                        HeadlineSource market,
                        String label, int depth, long startTime, long endTime) {
        this.instrument = instrument;
        this.market = market;
        this.label = label;
        this.depth = depth;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getLabel() {
        return label;
    }

    public SourceMarker getInstrument() {
        return instrument;
    }

    public HeadlineSource getMarket() {
        return market;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        NewsRequestSpec that = (NewsRequestSpec) o;

        if (depth != that.depth)
            return false;
        if (startTime != that.startTime)
            return false;
        if (endTime != that.endTime)
            return false;
        // instrument, market and label are dereferenced here and in hashCode, so equals and
        // hashCode need them non-null on this object.
        if (!instrument.equals(that.instrument))
            return false;
        // The source is compared with matches() rather than equals(), while hashCode uses its
        // hashCode().
        if (!market.matches(that.market))
            return false;
        return label.equals(that.label);

    }

    @Override
    public int hashCode() {
        int result = instrument.hashCode();
        result = 31 * result + market.hashCode();
        result = 31 * result + label.hashCode();
        result = 31 * result + depth;
        // Each long is folded into an int by XOR of its high and low halves. The default -1 folds
        // to 0, because -1 XOR 0x00000000FFFFFFFF is 0xFFFFFFFF00000000, whose low 32 bits are 0.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }
}
