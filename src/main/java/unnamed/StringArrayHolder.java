package unnamed;

/**
 * A built news query: the request strings that the quote session subscribes to or registers as a
 * monitor.
 */
public class StringArrayHolder {

    public final String[] values;

    public StringArrayHolder(String[] values) {
        this.values = values;
    }

    public String[] getValues() {
        return this.values;
    }
}
