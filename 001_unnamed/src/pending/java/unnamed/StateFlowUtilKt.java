package unnamed;

import kotlinx.coroutines.flow.StateFlowImpl;

public abstract class StateFlowUtilKt {
    public static final BracketedText noneState = new BracketedText("NONE");
    public static final BracketedText pendingState = new BracketedText("PENDING");

    /**
     * A null initial value is stored as StatusConstants.nullStatus, so the flow never receives a
     * Java null.
     */
    public static final ConfigurableValue createStateFlow(Object initialValue) {
        return new StateFlowImpl(initialValue == null ? StatusConstants.nullStatus : initialValue);
    }

    public static final BracketedText getNoneState() {
        return noneState;
    }

    public static final BracketedText getPendingState() {
        return pendingState;
    }
}
