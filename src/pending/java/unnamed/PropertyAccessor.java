/*
 * Combines a variable descriptor with a value function, and adds access to the value and the
 * delegate for a given receiver object, and to a Getter.
 */
package unnamed;

public interface PropertyAccessor extends VariableDescriptor, ValueFunction {

	public interface Getter extends VariableDescriptor.VariableDescriptorHolder, ValueFunction {}

	Object get(Object thisRef);
	Object getDelegate(Object thisRef);
	Getter getGetter();
}
