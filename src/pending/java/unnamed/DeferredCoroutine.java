/*
 * Coroutine job whose getResultNow returns CoroutineBase's completed value; the constructor fixes
 * its middle flag to true.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class DeferredCoroutine extends CoroutineBase implements ResultJob {
    public DeferredCoroutine(CoroutineContext coroutineContext, boolean active) {
        super(coroutineContext, true, active);
    }

    @Override
    public Object getResultNow() {
        return this.getCompletedValue();
    }

}
