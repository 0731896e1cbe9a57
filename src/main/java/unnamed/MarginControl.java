package unnamed;

import cfh.trading.commons.model.risk.RiskControlTypes;

/**
 * The margin risk control of an account: a BaseValueRecord flagged MARGIN, written by
 * ElementSerializer.
 */
public class MarginControl extends BaseValueRecord {

    public MarginControl() {
        super(RiskControlTypes.MARGIN.getId());
    }
}
