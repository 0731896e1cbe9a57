package unnamed;

/**
 * A boolean that a callee can set for its caller.
 */
public class BooleanFlag {
    private boolean value;

    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public void setTrue() {
        this.value = true;
    }

    public boolean getValue() {
        return value;
    }
}
