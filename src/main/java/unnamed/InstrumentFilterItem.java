/*
 * Pairs an InstrumentDetails owner, given at construction, with an on/off flag that starts
 * disabled and changes through setEnabled.
 */
package unnamed;

public class InstrumentFilterItem {
    public boolean enabled = false;
    public InstrumentDetails owner;

    public InstrumentFilterItem(InstrumentDetails description) {
        this.owner = description;
    }

    public InstrumentDetails getOwner() {
        return this.owner;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
