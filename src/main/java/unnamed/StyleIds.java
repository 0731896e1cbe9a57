/*
 * Gives code one place to read style resource ids through static int fields. The private
 * constructor keeps the class from being instantiated, so it serves only as a namespace of
 * constants.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's style resources, by the names that the code reads them under: each field points at R.style.
 * Each part adds the fields that its own files read.
 */
public final class StyleIds {
    public static final int buttonTheme = R.style.buttonTheme;
    public static final int checkbox_theme = R.style.checkbox_theme;
    public static final int dialogButtonStyle = R.style.dialogButtonStyle;
    public static final int edit_style = R.style.edit_style;
    public static final int holoButtonTheme = R.style.holoButtonTheme;
    public static final int holoStyle = R.style.holoStyle;
    public static final int pendingButton = R.style.pendingButton;
    public static final int spinnerStyle = R.style.spinnerStyle;
    public static final int tabTheme = R.style.tabTheme;
    /**
     * Each theme field holds a distinct style id, and the themes are kept as separate constants
     * rather than an array.
     */
    public static final int theme_black = R.style.theme_black;
    public static final int theme_blue = R.style.theme_blue;
    public static final int theme_cfh = R.style.theme_cfh;
    public static final int theme_direct_fx = R.style.theme_direct_fx;
    public static final int theme_gray = R.style.theme_gray;
    public static final int theme_net_station_dark = R.style.theme_net_station_dark;
    public static final int theme_noor_dark = R.style.theme_noor_dark;
    public static final int theme_noor_light = R.style.theme_noor_light;
    public static final int theme_vantage_fx = R.style.theme_vantage_fx;
    public static final int theme_white = R.style.theme_white;

    /**
     * These two are aliases of buttonTheme and holoButtonTheme above, so either spelling yields
     * the same style id.
     */
    public static final int button = R.style.buttonTheme;
    public static final int holoButton = R.style.holoButtonTheme;
    public static final int progressStyle = R.style.progressStyle;

    // part holders
    public static final int tabLayoutTheme = R.style.tabLayoutTheme;

    /**
     * Private and empty: no instance is ever needed, because every member is static.
     */
    private StyleIds() {
    }
}
