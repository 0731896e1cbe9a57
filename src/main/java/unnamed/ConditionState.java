package unnamed;

import java.util.List;

/**
 * Snapshot of the alert condition panel when an alert is saved: the condition text (parts joined
 * by their logical operators, e.g. "C1 AND C2"), the condition parts, the instruments and the
 * panel timescale.
 */
public class ConditionState {

    public String conditionText;
    public List conditionItems;
    public List instruments;
    public long timescale;

    public String getConditionText() {
        return this.conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public List getConditionItems() {
        return this.conditionItems;
    }

    public void setConditionItems(List conditionItems) {
        this.conditionItems = conditionItems;
    }

    public List getInstruments() {
        return this.instruments;
    }

    public void setInstruments(List instruments) {
        this.instruments = instruments;
    }

    public long getTimescale() {
        return this.timescale;
    }

    public void setTimescale(long timescale) {
        this.timescale = timescale;
    }
}
