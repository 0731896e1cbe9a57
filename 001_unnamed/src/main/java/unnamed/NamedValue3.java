package unnamed;

public class NamedValue3 {
    public String name;
    public String value;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters return this so calls can be chained, as in setName(..).setValue(..).
     */
    public NamedValue3 setValue(String value) {
        this.value = value;
        return this;
    }

    public NamedValue3 setName(String name) {
        this.name = name;
        return this;
    }
}
