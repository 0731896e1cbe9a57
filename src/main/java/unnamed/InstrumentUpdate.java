/*
 * Packs one chart sample into parallel arrays of field codes and string values for the TypedValues
 * interface; building it fails for chart fields other than ASK, BID and LAST.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;

/**
 * Tick values for a chart: the sample's time stamp and values, with the price
 * stored under the code of the instrument's chart field.
 */
public class InstrumentUpdate implements TypedValues {

    public final short[] fieldCodes;
    public final String[] values;
    public final long timestamp;

    public InstrumentUpdate(Sampled nativeChartData, ChartSeriesInstrument instrumentBase, long timeStamp) {
        this.timestamp = timeStamp;

        // Field codes of the values below
        fieldCodes = new short[4];
        fieldCodes[0] = 17;
        fieldCodes[1] = 8;
        fieldCodes[2] = 7;

        NDChartField ndChartField = instrumentBase.getChartField();

        // The fourth code follows the chart field: ASK gives 11, BID 10, LAST 6; any other field
        // throws, so no instance exists for it.
        if (ndChartField == NDChartField.ASK) {
            fieldCodes[3] = 11;
        }
        else if (ndChartField == NDChartField.BID) {
            fieldCodes[3] = 10;
        }
        else if (ndChartField == NDChartField.LAST) {
            fieldCodes[3] = 6;
        }
        else {
            throw new IllegalArgumentException("Unknown instrument field '"+ndChartField+"'.");
        }

        // Initialize value array
        values = new String[4];
        // Each value lines up by index with fieldCodes and is written with Double.toString, e.g.
        // 100 becomes "100.0".
        values[0] = Double.toString(nativeChartData.getTimeStamp());
        values[1] = Double.toString(nativeChartData.getOpen());
        values[2] = Double.toString(nativeChartData.getLow2());
        values[3] = Double.toString(nativeChartData.getHigh2());
    }

    @Override
    public boolean isSet() {
        return true;
    }

    @Override
    public short[] getShortValues() {
        // Returns the internal array itself, so element changes by a caller alter this object.
        return fieldCodes;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String[] getValues() {
        return values;
    }

}
