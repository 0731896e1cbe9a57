/*
 * Runs a stored suspending block as a Flow. Each collection calls action with the collector as its
 * first argument and the caller's continuation as its second, so the block emits through the
 * collector and may suspend.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.AbstractFlow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ActionFlow extends AbstractFlow {
    /**
     * Invoked again on every collection; no state is kept between runs.
     */
    public final Function2 action;

    public ActionFlow(Function2 action) {
        this.action = action;
    }

    /**
     * The COROUTINE_SUSPENDED marker is passed through unchanged; any other result from action becomes Unit.
     */
    @Override // kotlinx.coroutines.flow.AbstractFlow
    public Object collectSafely(FlowCollector collector, Continuation continuation) {
        Object invoke = this.action.invoke(collector, continuation);
        if (invoke == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return invoke;
        }
        return Unit.INSTANCE;
    }
}
