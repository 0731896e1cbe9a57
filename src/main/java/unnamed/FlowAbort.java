/*
 * Rethrows the given AbortFlowException unless its owner is this exact collector, compared by
 * reference; a match returns normally.
 */
package unnamed;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class FlowAbort {

    public static final void checkAbortOwner(AbortFlowException abortException, kotlinx.coroutines.flow.FlowCollector owner) {
        if (abortException.owner != owner) {
            throw abortException;
        }
    }
}
