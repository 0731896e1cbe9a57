/*
 * Hands the supplier to kotlin.a.a and returns the LazyValue2 it gives back.
 */
package unnamed;

public abstract class ConverterHelper extends KotlinBaseObject {
    public static LazyValue2 convert(ObjectSupplier supplier) {
        return kotlin.a.a(supplier);
    }
}
