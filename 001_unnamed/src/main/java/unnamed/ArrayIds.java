package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's array resources, by the names that the code reads them under: each field points at
 * R.array. Each part adds the fields that its own files read.
 */
public abstract class ArrayIds {

    public static final int saveChartModes = R.array.save_chart_mode_entries;
    public static final int saveChartModeEntries = R.array.save_chart_mode_entries;
    public static final int saveChartModeValues = R.array.save_chart_mode_entries;
    public static final int save_chart_mode_entries = R.array.save_chart_mode_entries;
    public static final int save_chart_mode_entryValues = R.array.save_chart_mode_entries;
    public static final int chartTypeEntries = R.array.chart_type_entries;
    public static final int chartTypeValues = R.array.chart_type_values;
    public static final int timeScaleEntries = R.array.time_scale_entries;
    public static final int timeScaleValues = R.array.time_scale_values;
    public static final int supported_languages = R.array.supported_languages;
    public static final int countries = R.array.countries;
    public static final int countryCodes = R.array.country_codes;
}
