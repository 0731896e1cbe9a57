/*
 * Wraps a ValueSupplier so the delegate runs on the first get and its result is cached for later
 * calls. The volatile field makes the stored value visible to other threads once it is set.
 */
package unnamed;

public abstract class SupplierUtils {
    public interface ValueSupplier {
        Object get();
    }

    public static ValueSupplier memoize(final ValueSupplier supplier) {
        return new ValueSupplier() {
            public volatile Object value;

            // Double-checked locking: the delegate is queried only once.
            @Override
            public Object get() {
                if (value == null) {
                    synchronized (this) {
                        if (value == null) {
                            // A null value means "not computed yet", so the result is passed
                            // through NullChecks.checkNotNull before it is stored.
                            value = NullChecks.checkNotNull(supplier.get());
                        }
                    }
                }
                return value;
            }
        };
    }
}
