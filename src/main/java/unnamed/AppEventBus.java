/*
 * Process-wide event bus: one shared instance keeps FlagSet listeners and passes each fired code
 * with two optional arguments to every listener's addFlagsWithArgs on the caller's thread. Add,
 * remove and fire all lock the set, so a listener change waits for a running fire.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AppEventBus {
	public static final AppEventBus instance = new AppEventBus();
	public final Set listeners = new CopyOnWriteArraySet();

	public static AppEventBus getInstance() {
		return instance;
	}

	public void addListener(final FlagSet listener) {
		if (listener == null) {
			throw new NullPointerException("The listner to add cannot be null.");
		}
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}

	public void fire(final int event) {
		fireEvent(event, null, null);
	}

	public void fireEvent(final int event, final Object arg1, final Object arg2) {
		synchronized (listeners) {
			final Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				final FlagSet next = (FlagSet) iter.next();
				next.addFlagsWithArgs(event, arg1, arg2);
			}
		}
	}

	public void removeListener(final FlagSet listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

}
