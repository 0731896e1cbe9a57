package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The charts a user saved, kept in one preference store per set of credentials: each chart's
 * XML under its symbol and time scale (with the market it was saved for), the last time scale
 * and bar count saved for a symbol, and the time scale chosen for an instrument.
 */
public class ChartSaver {

    public final SharedPreferences prefs;

    public ChartSaver(Context context, TextSource credentials) {
        prefs = PreferencesMigration.getPreferences(context, "veldefen_charts_" + credentials.getTertiaryText() + "_", credentials.getPrimaryText(), credentials.getSecondaryText());
    }

    /**
     * The key of one versioned entry, e.g. ("rsi", "period", 2) gives "rsi|period|2".
     */
    public static String buildKey(String id, String name, Integer version) {
        return id + "|" + name + "|" + version;
    }

    /**
     * Stores the chart and makes timeScale and timePeriod the last ones saved for the symbol.
     */
    public void save(String symbol, String market, int timeScale, int timePeriod, String chartData) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("chart_" + symbol + "_" + timeScale, chartData);
        edit.putString("market_" + symbol + "_" + timeScale, market);
        edit.putInt("last_timescale_" + symbol, timeScale);
        edit.putInt("period_" + symbol, timePeriod);
        edit.commit();
    }

    /**
     * Returns null when no chart is stored for the symbol at this time scale, or when the stored
     * one was saved for another market.
     */
    public String loadChart(String symbol, String market, int timeScale) {
        String storedMarket = prefs.getString("market_" + symbol + "_" + timeScale, null);
        if (storedMarket == null || !storedMarket.equals(market)) {
            return null;
        }
        return prefs.getString("chart_" + symbol + "_" + timeScale, null);
    }

    public void remove(String symbol, int timeScale) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("chart_" + symbol + "_" + timeScale);
        edit.remove("market_" + symbol + "_" + timeScale);
        edit.commit();
    }

    /**
     * The time scale chosen for an instrument; the currency is the quote's, and the store keys
     * the choice by the instrument's id alone.
     */
    public void saveTimeScale(String currency, String id, int timeScale) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("timescale_" + id, timeScale);
        edit.commit();
    }

    public int getStoredTimeScale(String id, int defaultValue) {
        return prefs.getInt("timescale_" + id, defaultValue);
    }

    public int getLastTimeScale(String symbol, int defaultValue) {
        return prefs.getInt("last_timescale_" + symbol, defaultValue);
    }

    /**
     * The bar count last saved with a chart of the symbol, or defaultValue.
     */
    public int getSavedPeriod(String symbol, int defaultValue) {
        return prefs.getInt("period_" + symbol, defaultValue);
    }

    public void clearSavedCharts() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }
}
