package unnamed;

/**
 * A partner (analysis source) of an analyses provider, given in the config as "code[:name]". Partners are equal when
 * their codes are, so one partner suspended or resumed is the same whichever config entry named it.
 */
public class Partner {
    public final String name;
    public final String shortName;
    public final String longName;

    /** Only the code is set; both names stay null. */
    public Partner(String name) {
        this(name, null, null);
    }

    public Partner(String name, String shortName, String longName) {
        this.name = name;
        this.shortName = shortName;
        this.longName = longName;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Partner)) {
            return false;
        }
        final Partner other = (Partner) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "Partner{name='" + name + "', shortName='" + shortName + "'}";
    }
}
