/*
 * Mutable holder that pairs a string key and value with a one-byte kind code.
 */
package unnamed;

public class TaggedValue {
    public String key;
    public String value;
    public byte kind;

    public TaggedValue(String key, String value, byte kind) {
        this.key = key;
        this.value = value;
        this.kind = kind;

    }

}
