package unnamed;

/**
 * Pairs a fixed enabled flag with its own LineColorList, created per holder.
 */
public class StateHolder {
    public final boolean enabled;
    public final LineColorList state;
    public StateHolder(boolean enabled) {
        this.enabled = enabled;
        this.state = new LineColorList();
    }
    public LineColorList getState() {
        return state;
    }
    public boolean getEnabled() {
        return enabled;
    }
}
