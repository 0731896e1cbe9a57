/*
 * Each field copies one generated R.array id as a compile-time constant, so a field and its
 * resource always hold the same int, and several field names can point at one array.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's array resources, by the names that the code reads them under: each field points at
 * R.array. Each part adds the fields that its own files read.
 */
public abstract class ArrayIds {

    /**
     * All five save chart mode names resolve to the save_chart_mode_entries array, the ones named
     * Values or entryValues included, so whichever of them is read yields the same items.
     */
    public static final int saveChartModes = R.array.save_chart_mode_entries;
    public static final int saveChartModeEntries = R.array.save_chart_mode_entries;
    public static final int saveChartModeValues = R.array.save_chart_mode_entries;
    public static final int save_chart_mode_entries = R.array.save_chart_mode_entries;
    public static final int save_chart_mode_entryValues = R.array.save_chart_mode_entries;
    /**
     * Chart types and time scales each keep their labels and their values in two distinct arrays.
     */
    public static final int chartTypeEntries = R.array.chart_type_entries;
    public static final int chartTypeValues = R.array.chart_type_values;
    public static final int timeScaleEntries = R.array.time_scale_entries;
    public static final int timeScaleValues = R.array.time_scale_values;
    public static final int supported_languages = R.array.supported_languages;
    /**
     * countries and countryCodes are separate arrays, so pairing a country with its code by
     * position works only while both list the countries in the same order.
     */
    public static final int countries = R.array.countries;
    public static final int countryCodes = R.array.country_codes;

    // part holders
    public static final int alertTabs = R.array.alertTabs;
    public static final int alertTimescales = R.array.alertTimescales;
    public static final int ask_update_calendar_values = R.array.ask_update_calendar_values;
    public static final int market_filter_group = R.array.market_filter_group;
    public static final int market_filter_group_code = R.array.market_filter_group_code;
    public static final int requiredRegistrationFields = R.array.requiredRegistrationFields;
    public static final int sort_by_order = R.array.sort_by_order;
    public static final int sort_by_order_values = R.array.sort_by_order_values;
    public static final int timePeriodEntries = R.array.timePeriodEntries;
    public static final int timePeriodValues = R.array.timePeriodValues;
    public static final int timeScaleCodes = R.array.timeScaleCodes;
    /**
     * timeScaleLabels and timescaleLabels differ only in letter case, yet they point at two
     * different resources; Java names are case-sensitive, so neither aliases the other.
     */
    public static final int timeScaleLabels = R.array.timeScaleLabels;
    public static final int timescaleLabels = R.array.timescaleLabels;
    public static final int timescaleNames = R.array.timescaleNames;
    public static final int timescaleSeconds = R.array.timescaleSeconds;
    public static final int timescaleValues = R.array.timescaleValues;
}
