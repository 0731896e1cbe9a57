/*
 * Descriptor that also reports whether a variable is const or lateinit.
 */
package unnamed;

public interface VariableDescriptor extends Descriptor {

    boolean isConst();

    boolean isLateinit();

    interface VariableDescriptorHolder extends FunctionModifiers {
    }
}
