/*
 * Holds one mutable Object reference, which may be null, behind a getter and setter.
 */
package unnamed;

public class ValueHolder {
    public Object value;
    public ValueHolder(Object value) {
        this.value = value;
    }
    public Object getValue() {
        return value;
    }
    public void setValue(Object value) {
        this.value = value;
    }
}
