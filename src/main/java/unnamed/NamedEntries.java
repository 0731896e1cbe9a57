/*
 * A named list of entries that sorts by name only but tests equality on both name and entries, so
 * two objects can sort as equal without being equal. Comparison, equality and hashing all need a
 * non-null name.
 */
package unnamed;

import java.util.List;

public class NamedEntries implements Comparable {
    public String name;
    public List entries;

    public int compareByName(NamedEntries o) {
        return this.name.compareTo(o.name);
    }

    public List getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareByName((NamedEntries)o);
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NamedEntries)) {
            return false;
        }

        NamedEntries that = (NamedEntries) o;

        if (!name.equals(that.name)) return false;
        if (!entries.equals(that.entries)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals uses, combined with multiplier 31; a null entries list
        // throws.
        int result = name.hashCode();
        result = 31 * result + entries.hashCode();
        return result;
    }
}
