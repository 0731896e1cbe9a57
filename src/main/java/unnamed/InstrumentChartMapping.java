/*
 * Static lookup tables, filled once when the class initializes, that translate between chart-side
 * short codes and the trading API's price-side and historical-data field codes. Each price side
 * (bid, ask, mid, trade) has a forward map from a generic bar code to its own HistoricalData
 * field, and a reverse map that goes back. getPriceSide and getMappedField read these maps and
 * return -666 when no entry exists. All keys and values are boxed Short, so lookups must pass a
 * short, which autoboxes to Short; an int key would never match.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.trade.api.price.HistoricalData;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.util.InstrumentChartParameters;

import java.util.HashMap;
import java.util.Map;

public abstract class InstrumentChartMapping {
	/**
	 * Keys are the chart price codes 11, 10 and 9 set below, and values are the matching PriceSide
	 * values narrowed to short.
	 */
	public static final Map priceSideCodes = new HashMap();
	public static final Map bidFieldCodes = new HashMap();
	public static final Map askFieldCodes = new HashMap();
	public static final Map midFieldCodes = new HashMap();
	public static final Map tradeFieldCodes = new HashMap();
	/**
	 * Maps an InstrumentChartField value to one of the chart price codes used as keys of
	 * priceSideCodes, so the two maps can be chained.
	 */
	public static final Map chartFieldToSideCode = new HashMap();

	/**
	 * Reverse of bidFieldCodes; the other *FieldToCode maps mirror their forward maps in the same
	 * way.
	 */
	public static final Map bidFieldToCode = new HashMap();
	public static final Map askFieldToCode = new HashMap();
	public static final Map midFieldToCode = new HashMap();
	public static final Map tradeFieldToCode = new HashMap();

	static {
		final Short ASK_PRICE = 11;
		final Short BID_PRICE = 10;
		final Short MID_PRICE = 9;

		priceSideCodes.put(ASK_PRICE, (short) PriceSide.ASK.getValue());
		priceSideCodes.put(BID_PRICE, (short) PriceSide.BID.getValue());
		priceSideCodes.put(MID_PRICE, (short) PriceSide.MID.getValue());

		chartFieldToSideCode.put((short) InstrumentChartParameters.InstrumentChartField.ASK.getValue(), ASK_PRICE);
		chartFieldToSideCode.put((short) InstrumentChartParameters.InstrumentChartField.BID.getValue(), BID_PRICE);
		chartFieldToSideCode.put((short) InstrumentChartParameters.InstrumentChartField.TRADE.getValue(), MID_PRICE);

		// Generic bar codes shared by all four sides; only open, close, high and low resolve to
		// side-specific HistoricalData fields.
		final Short OPEN_CODE = 101;
		final Short CLOSE_CODE = 104;
		final Short HIGH_CODE = 102;
		final Short LOW_CODE = 103;
		final Short MEASUREMENT_TIME_CODE = 100;
		final Short VOLUME_CODE = 105;

		askFieldCodes.put(OPEN_CODE, HistoricalData.ASK_OPEN.shortValue());
		askFieldCodes.put(CLOSE_CODE, HistoricalData.ASK_CLOSE.shortValue());
		askFieldCodes.put(HIGH_CODE, HistoricalData.ASK_HIGH.shortValue());
		askFieldCodes.put(LOW_CODE, HistoricalData.ASK_LOW.shortValue());
		// Timestamp and volume map to the same HistoricalData fields in every side's table, so
		// every reverse map also contains both.
		askFieldCodes.put(MEASUREMENT_TIME_CODE, HistoricalData.TIMESTAMP_SECONDS.shortValue());
		askFieldCodes.put(VOLUME_CODE, HistoricalData.VOLUME.shortValue());

		askFieldToCode.put(HistoricalData.ASK_OPEN.shortValue(), OPEN_CODE);
		askFieldToCode.put(HistoricalData.ASK_CLOSE.shortValue(), CLOSE_CODE);
		askFieldToCode.put(HistoricalData.ASK_HIGH.shortValue(), HIGH_CODE);
		askFieldToCode.put(HistoricalData.ASK_LOW.shortValue(), LOW_CODE);
		askFieldToCode.put(HistoricalData.TIMESTAMP_SECONDS.shortValue(), MEASUREMENT_TIME_CODE);
		askFieldToCode.put(HistoricalData.VOLUME.shortValue(), VOLUME_CODE);

		bidFieldCodes.put(OPEN_CODE, HistoricalData.BID_OPEN.shortValue());
		bidFieldCodes.put(CLOSE_CODE, HistoricalData.BID_CLOSE.shortValue());
		bidFieldCodes.put(HIGH_CODE, HistoricalData.BID_HIGH.shortValue());
		bidFieldCodes.put(LOW_CODE, HistoricalData.BID_LOW.shortValue());
		bidFieldCodes.put(MEASUREMENT_TIME_CODE, HistoricalData.TIMESTAMP_SECONDS.shortValue());
		bidFieldCodes.put(VOLUME_CODE, HistoricalData.VOLUME.shortValue());

		bidFieldToCode.put(HistoricalData.BID_OPEN.shortValue(), OPEN_CODE);
		bidFieldToCode.put(HistoricalData.BID_CLOSE.shortValue(), CLOSE_CODE);
		bidFieldToCode.put(HistoricalData.BID_HIGH.shortValue(), HIGH_CODE);
		bidFieldToCode.put(HistoricalData.BID_LOW.shortValue(), LOW_CODE);
		bidFieldToCode.put(HistoricalData.TIMESTAMP_SECONDS.shortValue(), MEASUREMENT_TIME_CODE);
		bidFieldToCode.put(HistoricalData.VOLUME.shortValue(), VOLUME_CODE);

		midFieldCodes.put(OPEN_CODE, HistoricalData.MID_OPEN.shortValue());
		midFieldCodes.put(CLOSE_CODE, HistoricalData.MID_CLOSE.shortValue());
		midFieldCodes.put(HIGH_CODE, HistoricalData.MID_HIGH.shortValue());
		midFieldCodes.put(LOW_CODE, HistoricalData.MID_LOW.shortValue());
		midFieldCodes.put(MEASUREMENT_TIME_CODE, HistoricalData.TIMESTAMP_SECONDS.shortValue());
		midFieldCodes.put(VOLUME_CODE, HistoricalData.VOLUME.shortValue());

		midFieldToCode.put(HistoricalData.MID_OPEN.shortValue(), OPEN_CODE);
		midFieldToCode.put(HistoricalData.MID_CLOSE.shortValue(), CLOSE_CODE);
		midFieldToCode.put(HistoricalData.MID_HIGH.shortValue(), HIGH_CODE);
		midFieldToCode.put(HistoricalData.MID_LOW.shortValue(), LOW_CODE);
		midFieldToCode.put(HistoricalData.TIMESTAMP_SECONDS.shortValue(), MEASUREMENT_TIME_CODE);
		midFieldToCode.put(HistoricalData.VOLUME.shortValue(), VOLUME_CODE);

		tradeFieldCodes.put(OPEN_CODE, HistoricalData.TRADE_OPEN.shortValue());
		tradeFieldCodes.put(CLOSE_CODE, HistoricalData.TRADE_CLOSE.shortValue());
		tradeFieldCodes.put(HIGH_CODE, HistoricalData.TRADE_HIGH.shortValue());
		tradeFieldCodes.put(LOW_CODE, HistoricalData.TRADE_LOW.shortValue());
		tradeFieldCodes.put(MEASUREMENT_TIME_CODE, HistoricalData.TIMESTAMP_SECONDS.shortValue());
		tradeFieldCodes.put(VOLUME_CODE, HistoricalData.VOLUME.shortValue());

		tradeFieldToCode.put(HistoricalData.TRADE_OPEN.shortValue(), OPEN_CODE);
		tradeFieldToCode.put(HistoricalData.TRADE_CLOSE.shortValue(), CLOSE_CODE);
		tradeFieldToCode.put(HistoricalData.TRADE_HIGH.shortValue(), HIGH_CODE);
		tradeFieldToCode.put(HistoricalData.TRADE_LOW.shortValue(), LOW_CODE);
		tradeFieldToCode.put(HistoricalData.TIMESTAMP_SECONDS.shortValue(), MEASUREMENT_TIME_CODE);
		tradeFieldToCode.put(HistoricalData.VOLUME.shortValue(), VOLUME_CODE);
	}

	/**
	 * Looks up a chart price code in priceSideCodes: 11 yields PriceSide.ASK's value narrowed to
	 * short, while an unlisted code such as 12 yields -666.
	 */
	public static short getPriceSide(short chartPriceSide) {
		// chartPriceSide autoboxes to Short here, matching the Short keys stored in the
		// initializer.
		if (priceSideCodes.get(chartPriceSide) != null) {
			return ((Short) priceSideCodes.get(chartPriceSide)).shortValue();
		} else {
			return -666;
		}
	}

	/**
	 * Translates a generic bar code (100 to 105) into the HistoricalData field for the given side;
	 * for example, 101 with ASK gives ASK_OPEN's value. Only BID, ASK and LAST are handled, so any
	 * other side keeps the -666 start value. An unknown code makes get return null, which also
	 * becomes -666. A null side throws NullPointerException at the switch.
	 */
	public static short getMappedField(short value, NDChartField which) {
		Short mappedValue = -666;
		switch (which) {
			case BID:
				mappedValue = (Short) bidFieldCodes.get(value);
				break;
			case ASK:
				mappedValue = (Short) askFieldCodes.get(value);
				break;
			case LAST:
				mappedValue = (Short) tradeFieldCodes.get(value);
				break;
		}
		// The null check matters because unboxing a missing map entry would throw
		// NullPointerException.
		return mappedValue != null ? mappedValue.shortValue() : -666;
	}

}
