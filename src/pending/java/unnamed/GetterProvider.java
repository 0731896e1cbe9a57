/*
 * Reads a property from an instance and exposes a Getter that is also a descriptor holder.
 */
package unnamed;

public interface GetterProvider extends VariableDescriptor, BinaryOperation {

   Object get(Object instance, Object prop);

   GetterProvider.Getter getGetter();

   interface Getter extends VariableDescriptor.VariableDescriptorHolder, BinaryOperation {
   }
}
