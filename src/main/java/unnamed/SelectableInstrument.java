package unnamed;

/**
 * An instrument offered for selection, as the instrument pickers list it: its name and kind, a
 * subtitle, a detail range, its ISIN, ticker and market (MIC), and whether it is selected.
 */
public class SelectableInstrument {
    public int kind;
    public String name;
    public String subtitle;
    public String detailStart;
    public String detailEnd;
    public String isin;
    public String ticker;
    public String mic;
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
