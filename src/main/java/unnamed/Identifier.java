/*
 * Wraps a mutable string. Equality and hashing use only that string, so two different Identifier
 * subclasses holding equal strings are equal.
 */
package unnamed;

public abstract class Identifier {

    public String value;

    public Identifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changing the value changes hashCode, so an instance must not be changed while it sits in a
     * hash-based set or map.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Identifier) {
            Identifier ident = (Identifier) obj;
            return value.equals(ident.getValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
