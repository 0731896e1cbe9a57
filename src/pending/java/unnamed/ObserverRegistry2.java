package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The generic observer registry. Manages {@link Observer2} instances. Currently it is not intended to be
 * extended for custom behaviour
 */
public final class ObserverRegistry2
{
	/**
	 * A LinkedHashSet keeps registration order and ignores a second register of an equal observer,
	 * so one unregister removes it.
	 */
	private final Set observers = new LinkedHashSet();

	/**
	 * Unregisters a {@link Observer2} - must be the exact same instance that was passed into {@link #register registry}
	 */
	public synchronized void unregister(Observer2 observer)
	{
		observers.remove(observer);
	}

	/**
	 * Registers a {@link Observer2}
	 */
	public synchronized void register(Observer2 observer)
	{
		observers.add(observer);
	}
	
	/**
	 * Returns true if the given listener is already added to this registry
	 */
	public synchronized boolean isRegistered(Observer2 listener)
	{
		return observers.contains(listener);
	}
}
