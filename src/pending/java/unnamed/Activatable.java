/*
 * Contract for objects that report whether they are active and expose a SessionState through
 * getSource.
 */
package unnamed;

public interface Activatable {
    public SessionState getSource();
    public boolean isActive();
}
