/*
 * Contract for adding and removing Lifecycle3 observers.
 */
package unnamed;

public interface ObserverRegistry {

    void register(Lifecycle3 observer);

    void unregister(Lifecycle3 observer);
}
