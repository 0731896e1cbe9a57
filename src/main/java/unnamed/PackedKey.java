package unnamed;

/**
 * Identifies one chart series request: the instrument's symbol (tag), its feed or provider
 * (value), the time scale (index) and the number of bars (count). pack builds the string key
 * under which caches and request managers file a series.
 */
public class PackedKey {

    public final String tag;
    public final String value;
    public final int index;
    public int count;

    public PackedKey(String tag, String value, int index, int count) {
        this.tag = tag;
        this.value = value;
        this.index = index;
        this.count = count;
    }

    /**
     * The same three parts always give the same key, e.g. ("EURUSD", "FX", 60) gives "EURUSD|FX|60".
     */
    public static String pack(String tag, String value, int index) {
        return tag + "|" + value + "|" + index;
    }

    public String getTag() {
        return this.tag;
    }

    public String getValue() {
        return this.value;
    }

    public int getIndex() {
        return this.index;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
