package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps classes to handlers.
 *
 * @see #register(java.lang.Class, FileAcceptor)
 * @see #find(java.lang.Class)
 */
public class HandlerRegistry {

	public final List<Registration> handlers = new ArrayList<>();

	/**
	 * register a handler for the given class
	 *
	 * @param modelClass class handled
	 * @param viewModel  handler
	 */
	public synchronized void register(Class modelClass, FileAcceptor viewModel) {
		handlers.add(new Registration(modelClass, viewModel));
	}

	/**
	 * get the first registered handler whose class is assignable from the given class.
	 *
	 * @param modelClass class of which handler will be found
	 */
	public synchronized FileAcceptor find(Class modelClass) {
		// Scans in registration order and returns the first match, so register specific classes
		// before their supertypes; a duplicate registration never wins.
		for (Registration handler : handlers) {
			if (handler.accepts(modelClass)) {
				return handler.handler;
			}
		}

		return null;
	}


	public final static class Registration {
		public final Class type;
		public final FileAcceptor handler;

		public Registration(Class type, FileAcceptor handler) {
			this.type = type;
			this.handler = handler;
		}

		public boolean accepts(Class type) {
			// Matches the same class or any subclass; a null type throws NullPointerException.
			return this.type.isAssignableFrom(type);
		}
	}
}
