/*
 * Keeps an ordered list of class-to-provider registrations and finds a provider for a runtime
 * class. register appends, and findListener scans in insertion order, so an earlier registration
 * for a supertype wins over a later one for a subtype. Both methods lock on the registry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry
{
	private final List registrations = new ArrayList();

	public synchronized void register(final Class cls, EncodeStrategyProvider listener)
	{
		registrations.add(new Registration(cls, listener));
	}
	
	// returns the listener of the first registration whose type is assignable from the given class
	public synchronized EncodeStrategyProvider findListener(final Class cls)
	{
		int size = registrations.size();
		for(int i = 0;i<size;i++)
		{
			Registration reg = (Registration)registrations.get(i);
			if(reg.matches(cls))
			{
				return reg.listener;
			}
		}
		
		// Reached when no registered type is the same as cls or a supertype of it.
		return null;
	}
	
	
	private static final class Registration
	{
		private final Class type;
		private final EncodeStrategyProvider listener;
		
		private Registration(Class type, EncodeStrategyProvider listener)
		{		
			this.type = type;
			this.listener = listener;
		}
		
		public boolean matches(final Class otherType)
		{
			return type.isAssignableFrom(otherType);
		}
	}
}
