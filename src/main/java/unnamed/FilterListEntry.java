/*
 * Entry with a required string key and an optional label and value. Equality and hashing are
 * null-safe and cover all three fields.
 */
package unnamed;

public class FilterListEntry {

    public String key;
    public String label;
    public Object value;

    public FilterListEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Entries with the same key but different labels or values are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof FilterListEntry))
            return false;

        FilterListEntry that = (FilterListEntry) o;

        if (key != null ? !key.equals(that.key) : that.key != null)
            return false;

        if (label != null ? !label.equals(that.label) : that.label != null)
            return false;

        return value != null ? value.equals(that.value) : that.value == null;
    }

    /**
     * With key hash k, label hash l and value hash v, the result is (k*31 + l)*31 + v, where null
     * counts as 0. Since label and value are mutable, changing them after an entry is put in a
     * hash set changes its hash.
     */
    @Override
    public int hashCode() {
        int hash = key != null ? key.hashCode() : 0;
        hash = hash * 31 + (label != null ? label.hashCode() : 0);
        hash = hash * 31 + (value != null ? value.hashCode() : 0);
        return hash;
    }

}
