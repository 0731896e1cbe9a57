package unnamed;

/**
 * Root of the alert conditions (price, trailing stop, chart, study and complex conditions): each
 * one is cloned deeply, bound to an instrument, destroyed when dropped and carries a version.
 */
public abstract class AlertConditionBase implements Cloneable {

    @Override
    public abstract Object clone();

    public abstract LabeledValue getInstrument();

    public abstract void setInstrument(LabeledValue instrument);

    public abstract void destroy();

    public abstract boolean isEditable();

    public abstract int getConditionVersion();
}
