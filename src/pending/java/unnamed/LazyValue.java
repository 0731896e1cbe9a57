package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A mapper whose first installed result is shared by all later invocations.
 */
public abstract class LazyValue extends AbstractMapper {

    /**
     * noDecision means no result is installed yet. It is only replaced by compare-and-set from
     * noDecision, so the first installed result never changes.
     */
    private volatile Object _consensus = Decisions.noDecision;
    public static final AtomicReferenceFieldUpdater consensusUpdater = 
        AtomicReferenceFieldUpdater.newUpdater(LazyValue.class, Object.class, "_consensus");
    
    @Override
    public final Object transform(final Object obj) {
        Object result = consensusUpdater.get(this);
        // Concurrent first calls may each run compute. Only one result is installed and the others
        // are discarded.
        if (result == Decisions.noDecision) {
            result = installOrGet(compute(obj));
        }
        // store runs on every call with the agreed result, not only on the call that computed it.
        store(obj, result);
        return result;
    }
    
    /**
     * Receives the argument together with the agreed result.
     * 
     * @param argument
     *      the value supplied to {@link #transform(Object)}
     * @param result
     *      the agreed result
     */
    public abstract void store(Object argument, Object result);
    
    /**
     * Install the {@linkplain #compute(Object) computed} value, or
     * retrieve a previously installed value if another thread 
     * installed one first.
     * 
     * @param value
     * @return
     *  the value that will be used from now on
     */
    public final Object installOrGet(Object value) {
        Object decision = consensusUpdater.get(this);
        if (decision != Decisions.noDecision) {
            return decision;
        }
        if (consensusUpdater.compareAndSet(this, Decisions.noDecision, value)) {
            return value;
        }
        // The compare-and-set failed, so another thread has installed a value and this read cannot
        // return noDecision.
        return consensusUpdater.get(this);
    }
    
    /**
     * Returns the computed result for the given argument.
     * 
     * @param argument
     *      the argument value
     * @return
     *      the computed result
     */
    public abstract Object compute(Object argument);
}
