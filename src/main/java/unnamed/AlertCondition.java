/*
 * Abstract alert condition that stores the instrument, the field code, the offset and its type,
 * and the pip decimal count, all set and read through plain accessors. Subclasses supply their own
 * condition version. destroy drops only the instrument reference.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

public abstract class AlertCondition extends AlertConditionBase {
    /**
     * Condition kind codes. They are not contiguous: 0 and 5 for trendline conditions, 10 to 12
     * for complex ones.
     */
    public static final int COMPLEX_CONDITION = 10;
    public static final int COMPLEX_CONDITION_WITH_FUNCTIONS = 11;
    public static final int COMPLEX_CONDITION_WITH_FUNCTIONS_AND_OFFSET = 12;
    public static final int PRICE_LEVEL_TRENDLINE_CONDITION = 0;
    public static final int STUDY_LEVEL_TRENDLINE_CONDITION = 5;
    protected int field;
    protected double offset;
    protected OffsetType offsetType;
    protected int pipsDecimals;
    protected LabeledValue instrument = null;

    public int getField() {
        return this.field;
    }

    public double getOffset() {
        return this.offset;
    }

    public OffsetType getOffsetType() {
        return this.offsetType;
    }

    public abstract int getConditionVersion();

    /**
     * Joins the instrument's name and value with a pipe. For example, name EURUSD and value 7 give
     * "EURUSD|7". instrument starts as null and destroy sets it back to null, so setInstrument
     * must come first or this throws NullPointerException.
     */
    public String getFullInstrumentName() {
        return this.instrument.getName() + "|" + this.instrument.getValue();
    }

    public LabeledValue getInstrument() {
        return this.instrument;
    }

    public int getPipsDecimals() {
        return this.pipsDecimals;
    }

    public void setInstrument(LabeledValue labeledValue) {
        this.instrument = labeledValue;
    }

    public void setField(int i) {
        this.field = i;
    }

    public void setOffset(double d) {
        this.offset = d;
    }

    public void setOffsetType(OffsetType offsetType) {
        this.offsetType = offsetType;
    }

    public void setPipsDecimals(int i) {
        this.pipsDecimals = i;
    }

    /**
     * Only the instrument is cleared; the field, offset, offset type and pip decimals keep their
     * values.
     */
    public void destroy() {
        this.instrument = null;
    }

    public boolean isEditable() {
        return true;
    }
}
