package unnamed;

import com.veldefen.ui.alert.conditioneditor.ConditionOperandType;
import com.veldefen.ui.alert.conditioneditor.ConditionOperandViewType;

/**
 * Told when the operand type chosen on one side (left, upper, lower) of an alert condition changes.
 */
public interface ConditionOperandListener {
    void onOperandChanged(ConditionOperandType operandType, ConditionOperandViewType viewType);
}
