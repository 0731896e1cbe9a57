package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public abstract class StateFlowUtilKt {
    public static final BracketedText noneState = new BracketedText("NONE");
    public static final BracketedText pendingState = new BracketedText("PENDING");

    /**
     * A null initial value is stored by the flow as its own NULL marker, so the flow never holds a
     * Java null.
     */
    public static final MutableStateFlow createStateFlow(Object initialValue) {
        return StateFlowKt.MutableStateFlow(initialValue);
    }

    public static final BracketedText getNoneState() {
        return noneState;
    }

    public static final BracketedText getPendingState() {
        return pendingState;
    }
}
