/*
 * Models a chart-based alert condition built from an instrument, a numeric field code, an
 * interval, two bar counts and an optional offset. It builds a localized text description from
 * these values and compares every stored value for equality. It can produce a copy with a cloned
 * instrument. It writes its field, bar counts and offset as attributes of a child "chart" element.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

import org.w3c.dom.Element;

public class ChartAlert extends SeriesCondition {
    /**
     * The parameters go into differently named inherited fields: interval to timestamp, fromBar to
     * count and barsBack to kind. Every other method reads those fields.
     */
    public ChartAlert(LabeledValue instrument, int field,
                      long interval, int fromBar, int barsBack,
                      OffsetType offsetType, double offset) {

        this.instrument = instrument;
        this.field = field;
        this.timestamp = interval;
        this.count = fromBar;
        this.kind = barsBack;
        this.offsetType = offsetType;
        this.offset = offset;
    }

    @Override
    public boolean isConstant() {
        // A kind of 1 counts as constant, and getDescription uses the same test to print one bar
        // number instead of two.
        return this.kind == 1;
    }

    @Override
    public String getDescription() {
        StringBuffer descr = new StringBuffer();
        StringProvider strings = StudyServices.getStrings();

        descr.append(strings.getText("alert.field." + this.field));

        // Example: with count 2 and kind 1 the field text gets " [2]" appended, while with kind 3
        // it gets " [2, 3]".
        if (this.kind == 1) {
            descr.append(" [" + this.count + "]");
        } else {
            descr.append(" [" + this.count + ", " + this.kind + "]");
        }

        // A zero offset adds nothing. Otherwise the formatted offset follows, with a percent sign
        // only for PERCENT, and spaces on both sides.
        if (offset != 0) {
            descr.append(" ");
            descr.append(strings.getText("alert.offset")
                    + " " + NumberFormatter.format(this.offset));
            if (OffsetType.PERCENT.equals(this.offsetType)) {
                descr.append("%");
            }
            descr.append(" ");
        }

        return descr.toString();
    }

    @Override
    public void destroy() {
        this.instrument = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof ChartAlert) {
            ChartAlert other = (ChartAlert) o;

            // Instruments match when both references are the same, which includes both being null,
            // or when this instrument's equals accepts the other's.
            if (other.getInstrument() != this.instrument
                    && (this.instrument == null || !this.instrument.equals(other.getInstrument()))) {
                return false;
            }

            if (other.field != this.field) {
                return false;
            }

            if (other.count != this.count) {
                return false;
            }
            if (other.kind != this.kind) {
                return false;
            }

            if (other.offsetType != this.offsetType) {
                return false;
            }

            // Doubles are compared with !=, so only exactly equal offsets match.
            if (other.offset != this.offset) {
                return false;
            }

            if (other.timestamp != this.timestamp) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public SeriesCondition copy() {
        // The instrument is cloned so the copy does not share it, while the numbers and offsetType
        // are passed through as they are.
        return new ChartAlert((LabeledValue) instrument.clone(),
                this.field, this.timestamp, this.count,
                this.kind, this.offsetType, this.offset);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void save(Element element) {
        XmlUtils.setAttribute(element, "type", "chart");

        final Element ch = XmlUtils.addElement(element, "chart");
        XmlUtils.setAttribute(ch, "field", new Integer(this.field).toString());
        XmlUtils.setAttribute(ch, "fromBar", Integer.toString(this.count));
        XmlUtils.setAttribute(ch, "barsBack", Integer.toString(this.kind));

        // Offset attributes are written only when an offsetType is set, and offsetType is stored
        // as its getValue() integer.
        if (this.offsetType != null) {
            XmlUtils.setAttribute(ch, "offsetType", Integer.toString(this.offsetType.getValue()));
            XmlUtils.setAttribute(ch, "offset", Double.toString(this.offset));
        }
    }

    @Override
    public Object clone() {
        // Delegates to copy, so clone and copy return the same kind of object.
        return this.copy();
    }
}
