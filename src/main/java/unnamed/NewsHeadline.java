/*
 * Reads one headline from a JSONObject into immutable fields at construction. Text fields use
 * optString with a null fallback, so a missing key gives null rather than an empty string. Nested
 * parts are always constructed, each from optJSONObject, which yields null when the key is missing
 * or not an object, so those constructors then receive null.
 */
package unnamed;

import com.veldefen.nfta.client.responses.Field;

import org.json.JSONObject;

public class NewsHeadline {
  public final String partner;
  public final String headline;
  public final String trend;
  public final InstrumentDetails instrument;
  public final TradingStrategy strategy1;
  public final TradingStrategy strategy2;
  public final ChartLevels chart;
  public final String timestamp;
  public final String comment;

  public NewsHeadline(JSONObject headline) {
    // Key strings come from the Field enum, so a key changed there changes what is read here.
    this.partner = headline.optString(Field.PARTNER.getKey(), null);
    this.headline = headline.optString(Field.HEADLINE.getKey(), null);
    this.comment = headline.optString(Field.COMMENT.getKey(), null);
    this.trend = headline.optString(Field.TREND.getKey(), null);
    this.instrument = new InstrumentDetails(headline.optJSONObject(Field.INSTRUMENT.getKey()));
    this.strategy1 = new TradingStrategy(headline.optJSONObject(Field.STRATEGY1.getKey()));
    this.strategy2 = new TradingStrategy(headline.optJSONObject(Field.STRATEGY2.getKey()));
    this.chart = new ChartLevels(headline.optJSONObject(Field.CHART.getKey()));
    this.timestamp = headline.optString(Field.TS.getKey(), null);
  }

  public ChartLevels getChart() {
    return chart;
  }

  public String getHeadline() {
    return headline;
  }

  public InstrumentDetails getInstrument() {
    return instrument;
  }

  public String getPartner() {
    return partner;
  }

  public TradingStrategy getStrategy1() {
    return strategy1;
  }

  public TradingStrategy getStrategy2() {
    return strategy2;
  }

  public String getTrend() {
    return trend;
  }

  public String getTimestamp() {
    return timestamp;
  }


  /**
   * Prints every field, the timestamp labelled ts; string values are wrapped in quotes, so a
   * missing one prints as 'null'.
   */
  public String toString() {
    return "NewsHeadline{" +
        "partner='" + partner + '\'' +
        ", headline='" + headline + '\'' +
        ", comment='" + comment + '\'' +
        ", trend='" + trend + '\'' +
        ", instrument=" + instrument +
        ", strategy1=" + strategy1 +
        ", strategy2=" + strategy2 +
        ", chart=" + chart +
        ", ts='" + timestamp + '\'' +
        '}';
  }
}
