/*
 * Holds per-instrument limits and flags as a mutable bean with a shallow-copying clone.
 */
package unnamed;

import java.math.BigDecimal;

public class InstrumentSettings implements Cloneable
{
    public int instrumentId;
    public boolean enabled;
    public BigDecimal maxPosition;
    public BigDecimal maxPositionByBBook;
    public int sequence;

    @Override
    public InstrumentSettings clone() {
        try {
            // Because the class implements Cloneable, super.clone does not throw here, so the null
            // branch is not reached; the copy shares the BigDecimal references, which are
            // immutable.
            return (InstrumentSettings)super.clone();
        }
        catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    public int getSequence() {
        return sequence;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    public double getMaxPositionByBBook() {
        // A null limit is reported as 0.0, so callers cannot tell an unset limit from a zero one.
        return (maxPositionByBBook == null) ? 0.0 : maxPositionByBBook.doubleValue();
    }

    public double getMaxPosition() {
        return (maxPosition == null) ? 0.0 : maxPosition.doubleValue();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setInstrumentId(final int instrumentId) {
        this.instrumentId = instrumentId;
    }

    public void setMaxPosition(final BigDecimal maxPosition) {
        this.maxPosition = maxPosition;
    }

    public void setMaxPositionByBBook(final BigDecimal maxPositionByBBook) {
        this.maxPositionByBBook = maxPositionByBBook;
    }

    @Override
    public String toString() {
        // The sequence field is left out, and maxPositionByBBook is labeled
        // maxPositionByBBookManager.
        return "instrumentID: " + this.instrumentId + "; enabled: " + this.enabled + "; maxPosition: " + this.maxPosition + "; maxPositionByBBookManager: " + this.maxPositionByBBook;
    }
}
