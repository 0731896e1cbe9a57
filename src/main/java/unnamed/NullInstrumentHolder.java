package unnamed;

/**
 * Base {@link Operand} that holds no instrument.
 */
public abstract class NullInstrumentHolder implements Operand {

    @Override
    public void setTimeScale( long serverTime ) {
        // do nothing
    }

    @Override
    public int getField() {
        // Always reports field 0.
        return 0;
    }

    @Override
    public LabeledValue getInstrument() {
        return null;
    }

    @Override
    public void setInstrument( LabeledValue instrument ) {
        // do nothing
    }

    @Override
    public boolean isEditable() {
        // Reports editable even though setInstrument ignores the value and getInstrument stays
        // null.
        return true;
    }
}
