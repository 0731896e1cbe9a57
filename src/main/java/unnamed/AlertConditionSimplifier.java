/*
 * Rewrites a one-part complex alert condition into a simpler condition when it matches one of two
 * shapes, and otherwise returns the original unchanged. It only qualifies when the list holds
 * exactly one condition and the condition is evaluated on each update. The part must then compare
 * a quote, or a study, against a fixed level.
 */
package unnamed;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.condition.RelationalOperator;
import com.veldefen.alert.object.ExecutionType;

import java.util.List;

public abstract class AlertConditionSimplifier {
	/**
	 * True only for the four ordering operators. Every other operator, and null, gives false.
	 */
	public static boolean isInequality( RelationalOperator p1) {
		return RelationalOperator.GREATER.equals(p1) || RelationalOperator.GREATER_EQUALS.equals(p1) || RelationalOperator.LOWER.equals(p1) || RelationalOperator.LOWER_EQUALS.equals(p1);

	}

	public static AlertCondition simplifyCondition( ComplexAlertCondition acl,  ExecutionType et) {
		List pnl = acl.getConditions();
		if (pnl.size() == 1 && ExecutionType.ON_EACH_UPDATE.equals(et)) {
			 IndicatorDefinition pn = (IndicatorDefinition) pnl.get(0);
			if (pn instanceof ComplexConditionPart) {
				 ComplexConditionPart p = (ComplexConditionPart) pn;
				 Operand lhs = p.getLeftSide();
				 Operand rhs = p.getRightSide();
				 RelationalOperator o = p.getSign();
				if (lhs instanceof QuoteOperand && lhs.getOffset()==0 && rhs instanceof DoubleLevel) {
					DoubleLevel dl = (DoubleLevel) rhs;
					PriceCondition cp = new PriceCondition(lhs.getInstrument());
					cp.setField(lhs.getField());
					cp.setOperator(o);
					cp.setPrice(dl.getValue());
					return cp;
				} else if (lhs instanceof StudyAlert) {
					StudyAlert t = (StudyAlert) lhs;
					if (t.getCount() == 0 && t.getKind() == 1 && t.getOffset()==0) {
						 Adjustment b = t.getParent();
						if (b instanceof PriceCondition && rhs instanceof DoubleLevel && isInequality(o)) {
							long ts = t.getTimeScale();
							// A time scale of -1 means unset, so the study's own value wins, then
							// the part's, then the whole condition's. For example, study -1, part
							// -1 and condition 60 give 60.
							if (ts == -1) {
								ts = p.getTimeScale();
								if (ts == -1) {
									ts = acl.getTimeScale();
								}
							}

							t.setTimeScale(ts);
							// The parent PriceCondition and the StudyAlert are changed in place,
							// so the objects inside acl change as well. The StudyAlert itself is
							// what gets returned.
							PriceCondition cp = ((PriceCondition) b);
							DoubleLevel dl = (DoubleLevel) rhs;
							cp.setOperator(o);
							cp.setPrice(dl.getValue());
							return t;
						}
					}
				}
			}

		}
		return acl;
	}
}
