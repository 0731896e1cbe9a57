/*
 * Pairs a name with a non-null value and defines equality, hashing and printing over both.
 */
package unnamed;

public class NamedValue {
    public String name;
    public Object value;

    public NamedValue(String name, Object value) {
        this.name = name;
        // throw null raises a NullPointerException, so a value is required. The name may be null.
        if (value == null) {
            throw null;
        }
        this.value = value;
    }

    @Override
    public NamedValue clone() {
        // Makes a new pair that shares the same value object.
        return new NamedValue(this.name, this.value);
    }

    public String valueText() {
        return this.value.toString();
    }

    public String getName() {
        return this.name;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof NamedValue) {
            NamedValue namedValue = (NamedValue)object;
            // Values of different runtime classes never compare equal, even if their own equals
            // would accept each other.
            if (namedValue.name.equals(this.name) && this.value.getClass().equals(namedValue.value.getClass()) && namedValue.value.equals(this.value)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name hashes as 0. Example: name hash 2 and value hash 5 give 2 * 31 + 5 = 67.
        return (this.name == null ? 0 : this.name.hashCode()) * 31 + this.value.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(this.value.getClass()) + " " + this.name + " = " + this.value;
    }
}
