/*
 * Holds a mutable boolean array, stored and returned without copying.
 */
package unnamed;

public abstract class FlagHolder {

    public boolean[] flags;

    public boolean[] getFlags() {
        return flags;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }
}
