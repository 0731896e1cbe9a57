/*
 * A coroutine context element whose updateState returns a value that is later handed back to
 * restoreState.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ThreadStateElement extends CoroutineContext.Element {
    Object updateState(CoroutineContext context);

    void restoreState(CoroutineContext context, Object oldState);
}
