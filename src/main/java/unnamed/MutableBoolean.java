/*
 * Holds one boolean in a public field that callers can read, overwrite directly, or set to true.
 */
package unnamed;

public class MutableBoolean {

    public boolean value;

    public MutableBoolean(boolean initialValue) {
        value = initialValue;
    }

    public boolean getValue() {
        return value;
    }

    public void setTrue() {
        value = true;
    }

    @Override
    public String toString() {
        return "MutableBoolean [value=" + value + "]";
    }

}
