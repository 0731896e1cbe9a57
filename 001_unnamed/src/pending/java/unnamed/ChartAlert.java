package unnamed;

import com.veldefen.alert.object.OffsetType;

import org.w3c.dom.Element;

public class ChartAlert extends AlertCondition2 {
    public ChartAlert(Instrument3 instrument, int field,
                      long interval, int fromBar, int barsBack,
                      OffsetType offsetType, double offset) {

        this.instrument = instrument;
        this.field = field;
        this.interval = interval;
        this.fromBar = fromBar;
        this.barsBack = barsBack;
        this.offsetType = offsetType;
        this.offset = offset;
    }

    @Override
    public boolean isSingleBar() {
        return this.barsBack == 1;
    }

    @Override
    public String describe() {
        StringBuffer descr = new StringBuffer();
        StringProvider strings = AppServices2.getStrings();

        descr.append(strings.getText("alert.field." + this.field));

        if (this.barsBack == 1) {
            descr.append(" [" + this.fromBar + "]");
        } else {
            descr.append(" [" + this.fromBar + ", " + this.barsBack + "]");
        }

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

            if (other.getInstrument() != this.instrument
                    && (this.instrument == null || !other.getInstrument().equals(this.instrument))) {
                return false;
            }

            if (other.field != this.field) {
                return false;
            }

            if (other.fromBar != this.fromBar) {
                return false;
            }
            if (other.barsBack != this.barsBack) {
                return false;
            }

            if (other.offsetType != this.offsetType) {
                return false;
            }

            if (other.offset != this.offset) {
                return false;
            }

            if (other.interval != this.interval) {
                return false;
            }

            return true;
        }

        return false;
    }

    @Override
    public AlertCondition2 copy() {
        return new ChartAlert((Instrument3) instrument.clone(),
                this.field, this.interval, this.fromBar,
                this.barsBack, this.offsetType, this.offset);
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
        XmlUtils.setAttribute(ch, "fromBar", Integer.toString(this.fromBar));
        XmlUtils.setAttribute(ch, "barsBack", Integer.toString(this.barsBack));

        if (this.offsetType != null) {
            XmlUtils.setAttribute(ch, "offsetType", Integer.toString(this.offsetType.getValue()));
            XmlUtils.setAttribute(ch, "offset", Double.toString(this.offset));
        }
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
