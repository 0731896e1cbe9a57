package unnamed;

import org.w3c.dom.Element;

public class TrailingStopCondition extends Adjustment implements Operand {

    /**
     * The levels start at -1 until set, amount starts at 0 and conditionText starts empty.
     */
    public double startValue = -1;
    public double endValue = -1;
    public double stepValue = -1;
    public double amount;
    public double stopLevel = -1;
    public double referencePrice = -1;
    public double targetLevel = -1;
    public double boundaryLevel = -1;
    public int conditionCode = -1;
    public String conditionText = "";

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Gets a copy of this object.
     *
     * @return the copied object.
     */
    @Override
    public Operand copy() {
        // The instrument is cloned, so the copy does not share it. Mode, value and sign are copied
        // with plain setters rather than set(), so the copied stop and boundary levels are not
        // adjusted again.
        TrailingStopCondition p = new TrailingStopCondition((LabeledValue) getInstrument().clone());
        p.setField(getField());
        p.setStartValue(startValue);
        p.setEndValue(endValue);
        p.setStepValue(stepValue);
        p.setStopLevel(stopLevel);
        p.setReferencePrice(referencePrice);
        p.setTargetLevel(targetLevel);
        p.setBoundaryLevel(boundaryLevel);
        p.setConditionCode(conditionCode);
        p.setConditionText(conditionText);
        p.setAmount(amount);
        p.setMode(getMode());
        p.setValue(getValue());
        p.setSign(getSign());
        return p;
    }

    /**
     * Creates a new condition for the given instrument.
     *
     * @param id
     *         instrument of the order.
     */
    public TrailingStopCondition(LabeledValue id) {
        setInstrument(id);
    }

    /**
     * @return the condition text.
     */
    public String getConditionText() {
        return conditionText;
    }

    /**
     * Returns the sign opposite to the one set in the condition.
     */
    public String getDirectionSign() {
        // Any sign other than "+", including null, yields "+".
        return "+".equals(getSign()) ? "-" : "+";
    }

    /**
     * @return the startValue of the order.
     */
    public double getStartValue() {
        return startValue;
    }

    /**
     * @return the referencePrice.
     */
    public double getReferencePrice() {
        return referencePrice;
    }

    /**
     * @return the condition code.
     */
    public int getConditionCode() {
        return conditionCode;
    }

    /**
     * @return whether the order has expired; always false.
     */
    public boolean isExpired() {
        return false;
    }

    /**
     * The stop is one level at a time.
     */
    @Override
    public boolean isConstant() {
        return true;
    }

    /**
     * The levels follow the order's own start, step and slope, not a chart, so the time scale is
     * not kept (as NullInstrumentHolder does with the server time).
     */
    @Override
    public void setTimeScale(long timeScale) {
    }

    @Override
    public void save(Element parent) {
    }

    /**
     * @return the stop level.
     */
    public double getStopLevel() {
        return stopLevel;
    }

    /**
     * @return the stop level adjusted with the opposite sign.
     */
    public double calculateStop() {
        // Applies the current mode and value with the opposite sign. set() uses this as the base
        // before it applies a new adjustment.
        return applyAdjustment(getStopLevel(), getMode(), getValue(), getDirectionSign());
    }

    /**
     * @return the boundaryLevel.
     */
    public double getBoundaryLevel() {
        return boundaryLevel;
    }

    /**
     * @return the boundary level adjusted with the opposite sign.
     */
    public double calculateBoundary() {
        return applyAdjustment(getBoundaryLevel(), getMode(), getValue(), getDirectionSign());
    }

    @Override
    public int getConditionVersion() {
        return 0;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Sets the conditions code.
     */
    public void setConditionCode(long conditionCode) {
        // The long is narrowed to int, so values outside the int range wrap.
        this.conditionCode = (int) conditionCode;
    }

    /**
     * Sets the conditionText.
     */
    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    /**
     * Sets the startValue.
     */
    public final void setStartValue(double startValue) {
        this.startValue = startValue;
    }

    /**
     * Sets the referencePrice.
     */
    public final void setReferencePrice(double referencePrice) {
        this.referencePrice = referencePrice;
    }

    /**
     * Sets the stepValue.
     */
    public final void setStepValue(double stepValue) {
        this.stepValue = stepValue;
    }

    /**
     * Sets the targetLevel.
     */
    public final void setTargetLevel(double targetLevel) {
        this.targetLevel = targetLevel;
    }

    /**
     * Sets the stop level.
     */
    public final void setStopLevel(double stopLevel) {
        this.stopLevel = stopLevel;
    }

    /**
     * Sets the boundaryLevel.
     */
    public final void setBoundaryLevel(double boundaryLevel) {
        this.boundaryLevel = boundaryLevel;
    }

    /**
     * Sets the end value/price.
     */
    public final void setEndValue(double endValue) {
        this.endValue = endValue;
    }

    /**
     * Sets the amount.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Sets the reference price, boundary level and start value.
     */
    public void setLevels(double referencePrice, double boundaryLevel, double startValue) {
        setReferencePrice(referencePrice);
        setBoundaryLevel(boundaryLevel);
        setStartValue(startValue);
    }

    @Override
    public void set(int mode, float value, String sign) {
        // Order matters here. Both bases must be computed with the old mode, value and sign before
        // super.set replaces them. The new adjustment is then applied to each base with the new
        // sign.
        double stop = calculateStop();
        double brl = calculateBoundary();
        super.set(mode, value, sign);
        setStopLevel(applyAdjustment(stop, getMode(), getValue(), getSign()));
        setBoundaryLevel(applyAdjustment(brl, getMode(), getValue(), getSign()));
    }
}
