/*
 * Holds one string key and one string value, both null until set, with nothing tying the two
 * together.
 */
package unnamed;

public class KeyValuePair {

    public String key;
    public String value;
    
    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
    public void setKey( String key ) {
        this.key = key;
    }
    public void setValue( String value ) {
        this.value = value;
    }
    
}
