package unnamed;

/**
 * Enabled flag attached to an InstrumentDetails owner given at construction. It starts disabled.
 */
public class StateHolder2 {
    public boolean enabled = false;
    public InstrumentDetails owner;

    public StateHolder2(InstrumentDetails description) {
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
