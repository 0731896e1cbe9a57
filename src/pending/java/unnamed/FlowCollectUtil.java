package unnamed;

public abstract class FlowCollectUtil {

    /**
     * Collects into the emitter; returns the suspension marker when suspended, otherwise the unit value.
     */
    public static final Object collectFlow(Emitter emitter,
                               CollectorFunction block,
                               Context2 uCont) {

        EmitterSupport.prepare(emitter);
        Object result = block.collect(emitter, uCont);
        // Identity check: only the exact suspension marker is passed back, and any other result
        // becomes the unit value.
        if (result == IntrinsicsKt.getCoroutineSuspended()) {
            return result;
        }
        return UnitSingleton.INSTANCE;
    }

}
