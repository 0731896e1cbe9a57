package unnamed;

/**
 * A section of the app configuration holding one key/value entry. The config parser does not
 * fill it yet, so the entry's key and value stay null.
 */
public class ConfigSection {

    public final KeyValuePair entry = new KeyValuePair();

    public KeyValuePair getEntry() {
        return entry;
    }
}
