/*
 * Maps further style names onto R.style ids, many of them as two or more aliases of one resource,
 * so code written against any of those spellings gets the same style. Being abstract, the class is
 * not instantiated directly and is read only through its static fields.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * Style resources, by the names the trading, account and quote screens read them under. The app
 * themes and the button themes are the ones StyleIds names too.
 */
public abstract class StyleIds2 {
    public static final int themeBlack = R.style.theme_black;
    public static final int themeWhite = R.style.theme_white;
    public static final int themeBlue = R.style.theme_blue;
    public static final int themeGray = R.style.theme_gray;
    public static final int themeStationDark = R.style.theme_net_station_dark;
    public static final int themeFxPartner = R.style.theme_direct_fx;
    public static final int themeClearingPartner = R.style.theme_cfh;
    public static final int themeBrokerPartner = R.style.theme_vantage_fx;
    public static final int themePartnerLight = R.style.theme_noor_light;
    public static final int themePartnerDark = R.style.theme_noor_dark;

    /**
     * The upper-case names copy the camel-case fields above instead of reading R.style again. They
     * must stay below those fields, since referring to a static field by simple name before its
     * declaration is an illegal forward reference and would not compile.
     */
    public static final int BLACK_THEME = themeBlack;
    public static final int WHITE_THEME = themeWhite;
    public static final int BLUE_THEME = themeBlue;
    public static final int GRAY_THEME = themeGray;
    public static final int NET_STATION_DARK_THEME = themeStationDark;
    public static final int DIRECT_FX_THEME = themeFxPartner;
    public static final int CFH_THEME = themeClearingPartner;
    public static final int VANTAGE_FX_THEME = themeBrokerPartner;
    public static final int NOOR_LIGHT_THEME = themePartnerLight;
    public static final int NOOR_DARK_THEME = themePartnerDark;

    public static final int buttonTheme = R.style.buttonTheme;
    /**
     * buttonStyle and button_style both hold the dialog button style, not the buttonTheme id on
     * the line above.
     */
    public static final int buttonStyle = R.style.dialogButtonStyle;
    public static final int button_style = R.style.dialogButtonStyle;
    public static final int holoButton = R.style.holoButtonTheme;
    public static final int HOLO_BUTTON_STYLE = R.style.holoButtonTheme;
    public static final int strokeButton = R.style.strokeButtonTheme;
    public static final int STROKE_BUTTON_STYLE = R.style.strokeButtonTheme;
    public static final int accountButton = R.style.accountButtonTheme;
    public static final int action_bar_button = R.style.actionBarButtonTheme;
    public static final int action_button = R.style.actionButtonTheme;
    /**
     * These two names differ only in case; Java treats them as separate fields with the same
     * value.
     */
    public static final int checkBoxTheme = R.style.checkbox_theme;
    public static final int CheckBoxTheme = R.style.checkbox_theme;
    public static final int dialogTheme = R.style.dialogTheme;
    /**
     * The single-letter field a holds the alert dialog theme id.
     */
    public static final int a = R.style.alertDialogTheme;
    /**
     * Unlike the other fields, this reads the platform's android.R.style rather than the app's R.
     */
    public static final int TextAppearance_Medium_Inverse = android.R.style.TextAppearance_Medium_Inverse;
}
