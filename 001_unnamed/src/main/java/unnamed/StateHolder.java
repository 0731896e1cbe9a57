package unnamed;

/**
 * Pairs a fixed enabled flag with its own EntryList2, created per holder.
 */
public class StateHolder {
    public final boolean enabled;
    public final EntryList2 state;
    public StateHolder(boolean enabled) {
        this.enabled = enabled;
        this.state = new EntryList2();
    }
    public EntryList2 getState() {
        return state;
    }
    public boolean getEnabled() {
        return enabled;
    }
}
