/*
 * Holds a country entry with an id, a count, names, a source and an ISO code, and orders entries
 * by name. The sort key is ctrName, with name appended only when source is set. So if name is
 * non-empty, an entry with a source sorts after an entry without one that has the same ctrName.
 */
package unnamed;

public class CountryInfo implements Comparable {
    public String ctrName;
    public int count;
    public long id;
    public String iso;
    public String name;
    public String source;
    public boolean flag;
    public long timestamp;

    public CountryInfo(long id2, int count2, String name2, long timestamp2, boolean flag2, String source2, String iso2, String ctrName2) {
        this.id = id2;
        this.count = count2;
        this.name = name2;
        this.timestamp = timestamp2;
        this.flag = flag2;
        this.source = source2;
        this.iso = iso2;
        this.ctrName = ctrName2;
    }

    /**
     * Short form: ctrName copies name, numeric fields stay zero and source stays null, so the
     * entry sorts by name alone.
     */
    public CountryInfo(String iso2, String name2) {
        this.name = name2;
        this.iso = iso2;
        this.ctrName = name2;
    }

    public int compareByName(CountryInfo c2) {
        String s1;
        String s2;
        // Example: ctrName "France" and name "Paris" compare as "FranceParis" when source is set,
        // and as "France" when it is not. A null source with a null ctrName makes the key null,
        // and compareTo then throws NullPointerException.
        if (this.source != null) {
            s1 = this.ctrName + this.name;
        } else {
            s1 = this.ctrName;
        }
        if (c2.source != null) {
            s2 = c2.ctrName + c2.name;
        } else {
            s2 = c2.ctrName;
        }
        return s1.compareTo(s2);
    }

    /**
     * Copies every field; the String fields refer to the same immutable strings.
     */
    public CountryInfo copy() {
        return new CountryInfo(this.id, this.count, this.name, this.timestamp, this.flag, this.source, this.iso, this.ctrName);
    }

    public String getIso() {
        return this.iso;
    }

    @Override
    public int compareTo(Object another) {
        // Comparing with anything other than a CountryInfo throws ClassCastException.
        return compareByName((CountryInfo) another);
    }

    public String getCtrName() {
        return this.ctrName;
    }

    public String getName() {
        return this.name;
    }

    public String getSource() {
        return this.source;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void setSource(String source2) {
        this.source = source2;
    }

    @Override
    public String toString() {
        return "[source: " + this.source + ", name: " + this.name + ", ctrName: " + this.ctrName + ", iso: " + this.iso + "]";
    }
}
