/*
 * wrap returns a DelegatingFlow around the value, typed as ValueObserver.
 */
package unnamed;

public abstract class Adapters
{
    public static final ValueObserver wrap(final ConfigurableValue configurableValue) {
        return new DelegatingFlow(configurableValue, null);
    }
}
