/*
 * Base for Kotlin coroutine context elements that carry one fixed key. get, fold, minusKey and
 * plus all defer to CoroutineContext.Element.DefaultImpls, which treat the element as a one-entry
 * context identified by getKey(). Subclasses only pass their key to the constructor and add their
 * own data.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class AbstractContextElement implements CoroutineContext.Element
{
    @Override
    public CoroutineContext.Element get(final CoroutineContext.Key key) {
        // With the default behaviour this returns the element itself when key equals getKey(), and
        // null otherwise.
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }
    
    @Override
    public <R> R fold(final R initial, final kotlin.jvm.functions.Function2<? super R, ? super CoroutineContext.Element, ? extends R> binaryOperation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, binaryOperation);
    }
    
    @Override
    public CoroutineContext minusKey(final CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
    
    @Override
    public CoroutineContext plus(final CoroutineContext coroutineContext) {
        // Goes through the standard context merge, so an element of the other context with the
        // same key replaces this one.
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }
    
    private final CoroutineContext.Key key;
    
    public AbstractContextElement(final CoroutineContext.Key key) {
        // The key is checked before it is stored, and it never changes afterwards.
        NullChecks.checkNotNullParameter(key, "key");
        this.key = key;
    }
    
    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }
}
