package unnamed;

import kotlinx.coroutines.flow.AbstractFlow;

public final class ActionFlow extends AbstractFlow {
    public final lh0 action;

    public ActionFlow(lh0 action) {
        this.action = action;
    }

    /**
     * The ts0.c() marker is passed through unchanged; any other result from action becomes bm2.a.
     */
    @Override // kotlinx.coroutines.flow.AbstractFlow
    public Object a(sf0 collector, sw continuation) {
        Object invoke = this.action.invoke(collector, continuation);
        if (invoke == ts0.c()) {
            return invoke;
        }
        return bm2.a;
    }
}
