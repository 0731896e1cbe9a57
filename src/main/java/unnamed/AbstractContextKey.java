/*
 * Pairs a coroutine context key with a base key and a cast function: isSubKey matches either this
 * key or the base, and tryCast runs the element through the function.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class AbstractContextKey implements CoroutineContext.Key {

    public final ValueFunction safeCast;
    public final CoroutineContext.Key baseKey;

    public AbstractContextKey(CoroutineContext.Key baseKey, ValueFunction safeCast) {
        NullChecks.checkNotNull(baseKey, "baseKey");
        NullChecks.checkNotNull(safeCast, "safeCast");
        // Nested keys collapse: a base that is itself one of these keys is replaced by that key's
        // own base, so the root key is what gets stored.
        this.baseKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey)baseKey).baseKey : baseKey;
        this.safeCast = safeCast;
    }

    public final boolean isSubKey(CoroutineContext.Key key) {
        NullChecks.checkNotNull(key, "key");
        return key == this || this.baseKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        NullChecks.checkNotNull(element, "element");
        return (CoroutineContext.Element)this.safeCast.invoke(element);
    }

}
