package unnamed;

/**
 * A partner (analysis source) of an analyses provider: its code, the name shown for it and the feature type that
 * gives access to it (config: provider/partener code= featureType=, or "code[:name]" in the stored sections).
 * Partners are equal when their codes are, so one partner suspended or resumed is the same whichever entry named it.
 */
public class Partner {
    public final String name;
    public final String displayName;
    public final String featureType;

    /** Only the code is set. */
    public Partner(String name) {
        this(name, null, null);
    }

    public Partner(String name, String displayName, String featureType) {
        this.name = name;
        this.displayName = displayName;
        this.featureType = featureType;
    }

    /** The partner's code. */
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFeatureType() {
        return featureType;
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
        return "Partner{name='" + name + "', featureType='" + featureType + "'}";
    }
}
