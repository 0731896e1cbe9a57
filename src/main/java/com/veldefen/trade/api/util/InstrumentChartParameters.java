/*
 * Maps each timescale to the chart fields offered for it, built one entry at a time or replaced as
 * a whole.
 */
package com.veldefen.trade.api.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstrumentChartParameters {

    /**
     * The getter returns this map itself and the setter stores the caller's map as given, so
     * changes on either side are shared. Putting an existing timescale again replaces its list.
     */
    private Map<Long, List<InstrumentChartField>> timescale2fields = new HashMap<>();

    public Map<Long, List<InstrumentChartField>> getSupportedFieldsForTimescalesMapping() {
        return timescale2fields;
    }

    public void putTimescaleAndFields(long timescale, List<InstrumentChartField> fields) {
        timescale2fields.put(timescale, fields);
    }

    public void setTimescalesToFieldsMapping(Map<Long, List<InstrumentChartField>> timescale2fields) {
        this.timescale2fields = timescale2fields;
    }

    public enum InstrumentChartField {
        UNKNOWN(0x0),
        BID(0x01),
        ASK(0x02),
        /**
         * Values are single bits (1, 2, 4), so fields fit in one mask, e.g. BID|ASK gives 3.
         */
        TRADE(0x04);

        private int value;

        InstrumentChartField(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


}
