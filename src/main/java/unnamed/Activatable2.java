/*
 * Contract for an object whose on/off flag can be set and read.
 */
package unnamed;

public interface Activatable2 {

    void setActive(boolean active);

    boolean isActive();
}
