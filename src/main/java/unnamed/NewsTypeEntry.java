/*
 * Name/value pair whose setters return the entry itself, so calls can be chained:
 * setName(n).setValue(v).
 */
package unnamed;

public class NewsTypeEntry {
    public String name;
    public String value;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public NewsTypeEntry setValue(String value) {
        this.value = value;
        return this;
    }

    public NewsTypeEntry setName(String name) {
        this.name = name;
        return this;
    }
}
