package unnamed;

import org.w3c.dom.Element;

import com.veldefen.alert.object.OffsetType;

/**
 * Price operand: one quote field of the instrument, with an optional offset. A pip offset is
 * scaled by the instrument's pips (decimal places).
 */
public class QuoteOperand implements Operand {

    public LabeledValue instrument;
    public int field;
    public OffsetType offsetType;
    public double offset;
    public int pips;

    public QuoteOperand(LabeledValue instrument, int field, OffsetType offsetType, double offset, int pips) {
        this.instrument = instrument;
        this.field = field;
        this.offsetType = offsetType;
        this.offset = offset;
        this.pips = pips;
    }

    /**
     * The instrument is cloned, so the copy does not share it.
     */
    @Override
    public Operand copy() {
        LabeledValue copied = this.instrument == null ? null : (LabeledValue) this.instrument.clone();
        return new QuoteOperand(copied, this.field, this.offsetType, this.offset, this.pips);
    }

    @Override
    public void destroy() {
        this.instrument = null;
    }

    /**
     * The localized name of the quote field, as the condition texts show it, with its offset and
     * the offset's unit (pips or percent) as ChartAlert and StudyAlert describe theirs.
     */
    @Override
    public String getDescription() {
        StringProvider strings = StudyServices.getStrings();
        StringBuilder sb = new StringBuilder(strings.getText("swsfields." + this.field));
        if (this.offset != 0) {
            sb.append(" " + strings.getText("alert.offset") + " " + NumberFormatter.format(this.offset));
            if (OffsetType.PIPS.equals(this.offsetType)) {
                sb.append(strings.getText("alert.pips"));
            } else if (OffsetType.PERCENT.equals(this.offsetType)) {
                sb.append("%");
            }
        }
        return sb.toString();
    }

    @Override
    public int getField() {
        return this.field;
    }

    @Override
    public LabeledValue getInstrument() {
        return this.instrument;
    }

    @Override
    public double getOffset() {
        return this.offset;
    }

    @Override
    public OffsetType getOffsetType() {
        return this.offsetType;
    }

    public int getPips() {
        return this.pips;
    }

    /**
     * A quote field is one value at a time.
     */
    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Writes type="price" on the element and a child price element with field, offsetType,
     * offset and pips, the attributes that BandCondition and ComplexConditionPart read back.
     */
    @Override
    public void save(Element element) {
        XmlUtils.setAttribute(element, "type", "price");
        Element price = XmlUtils.addElement(element, "price");
        XmlUtils.setAttribute(price, "field", Integer.toString(this.field));
        if (this.offsetType != null) {
            XmlUtils.setAttribute(price, "offsetType", Integer.toString(this.offsetType.getValue()));
        }
        XmlUtils.setAttribute(price, "offset", Double.toString(this.offset));
        XmlUtils.setAttribute(price, "pips", Integer.toString(this.pips));
    }

    @Override
    public void setInstrument(LabeledValue instrument) {
        this.instrument = instrument;
    }

    /**
     * A quote is read live, whatever the time scale of the chart, so the scale is not kept.
     */
    @Override
    public void setTimeScale(long timeScale) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QuoteOperand)) {
            return false;
        }
        QuoteOperand other = (QuoteOperand) obj;
        return this.field == other.field && this.pips == other.pips
                && Double.compare(this.offset, other.offset) == 0
                && (this.offsetType == null ? other.offsetType == null : this.offsetType.equals(other.offsetType))
                && (this.instrument == null ? other.instrument == null : this.instrument.equals(other.instrument));
    }

    @Override
    public int hashCode() {
        return 31 * this.field + this.pips;
    }
}
