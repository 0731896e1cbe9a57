package unnamed;

/**
 * A flow that carries a coroutine context and delegates collection to its upstream flow.
 */
public final class DelegatingFlow implements ValueObserver, CollectorFunction {
    public final CoroutineElement context;

    public final ValueObserver upstream;

    public DelegatingFlow(ValueObserver upstream, CoroutineElement context) {
        this.context = context;
        this.upstream = upstream;
    }

    /**
     * Collection goes straight to upstream; the stored context is not applied here.
     */
    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        return upstream.collect(collector, continuation);
    }
}
