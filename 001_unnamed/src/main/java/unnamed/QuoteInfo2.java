package unnamed;

/**
 * One instrument of a search result that the user can select (push source filter, workspace
 * selection): its name, type, exchange span and the codes it is known by.
 */
public class QuoteInfo2 {

    /** Instrument kind: 0 and -1 have their own labels, every other value counts as "other". */
    public int kind;

    public String name;
    public String subtitle;
    public String detailStart;
    public String detailEnd;

    public String isin;
    public String ticker;
    public String mic;

    /** Whether the user ticked this item in the list. */
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
