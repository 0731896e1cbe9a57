/*
 * Flattens one price bar and its instrument's chart settings into two parallel 15-entry arrays,
 * field codes and their values as strings, served through ValueSource along with a timestamp. The
 * constructor fills both arrays by index, so fieldIds[i] is the code for values[i]. isEnabled
 * always reports true.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;

public class InstrumentRecord implements ValueSource {
    public final long timestamp;
    public final short[] fieldIds;
    public final String[] values;

    public InstrumentRecord(PriceBar bar, ChartSeriesInstrument inst, long timestamp) {
        super();
        this.timestamp = timestamp;
        // field codes, one for each entry of values below
        this.fieldIds = new short[15];
        short[] ids = this.fieldIds;
        ids[0] = 17;
        ids[1] = 8;
        ids[2] = 7;
        // Slot 3 is the only code that depends on the instrument: ASK gives 11, BID gives 10 and
        // LAST gives 6. Any other chart field, null included, throws IllegalArgumentException
        // before values are built.
        NDChartField chartField = inst.getChartField();
        if (chartField == NDChartField.ASK) {
            this.fieldIds[3] = 11;
        } else if (chartField == NDChartField.BID) {
            this.fieldIds[3] = 10;
        } else {
            if (chartField != NDChartField.LAST) {
                throw new IllegalArgumentException("Unknown instrument field \'" + chartField + "\'.");
            }

            this.fieldIds[3] = 6;
        }

        ids = this.fieldIds;
        ids[4] = 4;
        ids[5] = 2;
        ids[6] = 3;
        ids[7] = 128;
        ids[8] = 139;
        ids[9] = 140;
        ids[10] = 141;
        ids[11] = 142;
        ids[12] = 143;
        ids[13] = 149;
        ids[14] = 144;
        this.values = new String[15];
        // Double.toString switches to exponent form for large numbers, so a value of 1700000000 is
        // stored as "1.7E9".
        this.values[0] = Double.toString(bar.getTimeStamp());
        this.values[1] = Double.toString(bar.getOpen());
        this.values[2] = Double.toString(bar.getHigh2());
        this.values[3] = Double.toString(bar.getLow2());
        this.values[4] = Double.toString(bar.getClose());
        this.values[5] = Double.toString(bar.getHigh());
        this.values[6] = Double.toString(bar.getLow());
        this.values[7] = Integer.toString(inst.getDecimals());
        this.values[8] = Integer.toString(inst.getSourceType());
        this.values[9] = Boolean.toString(inst.isEnabled());
        this.values[10] = Integer.toString(inst.getPrimaryIndex());
        this.values[11] = Integer.toString(inst.getSecondaryIndex());
        this.values[12] = Integer.toString(inst.getTertiaryIndex());
        this.values[13] = Byte.toString(inst.getChartField().getType());
        this.values[14] = inst.getTimeZone();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public short[] getShortValues() {
        return this.fieldIds;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String[] getValues() {
        return this.values;
    }
}
