package unnamed;

/**
 * One level of a price book: its price (value), kind, state (-1 when unset) and index.
 */
public class RankedValue {
    public double value;
    public int kind;
    public byte state = -1;
    public int index;

    public double getPrice() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
