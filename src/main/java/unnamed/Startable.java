/*
 * Reports whether something is currently running; the close-position background task receives one.
 */
package unnamed;

public interface Startable {
    public boolean isRunning();
}
