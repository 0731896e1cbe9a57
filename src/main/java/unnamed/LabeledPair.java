package unnamed;

public abstract class LabeledPair {
    /** Primary label value. */
    public final String label;
    /** Secondary label value. */
    public final String description;
    
    /**
     * Both values are stored as given; nothing here checks them for null.
     */
    public LabeledPair(String primary, String secondary) {
        this.label = primary;
        this.description = secondary;
    }
}
