/*
 * Reads one trade signal from a JSONObject into final fields, with each text field null when its
 * key is absent.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

/**
 * TO create the signal data
 */
public class TradeSignal
{
	// SIGNAL_CODE,HEADLINE,COMMENT,TREND,PRICES,INSTRUMENT,CHART,TS
	public final String partner, headline, signalCode, comment, trend, prices, timestamp;
	public final InstrumentFields instrument;
	public final PivotLevels chart;

	public TradeSignal(JSONObject obj)
	{
		this.partner = obj.optString(Field.PARTNER.getKey(), null);
		this.headline = obj.optString(Field.HEADLINE.getKey(), null);
		this.signalCode = obj.optString(Field.SIGNAL_CODE.getKey(),null);
		this.comment = obj.optString(Field.COMMENT.getKey(),null);
		this.trend = obj.optString(Field.TREND.getKey(),null);
		this.prices = obj.optString(Field.PRICES.getKey(),null);
		// optJSONObject yields null for a missing or non-object value, and that null is passed
		// straight into the InstrumentFields and PivotLevels constructors.
		this.instrument = new InstrumentFields(obj.optJSONObject(Field.INSTRUMENT.getKey()));
		this.chart = new PivotLevels(obj.optJSONObject(Field.CHART.getKey()));
		this.timestamp = obj.optString(Field.TS.getKey(),null);
	}

}
