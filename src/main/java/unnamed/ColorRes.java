package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's color resources, by the names that the code reads them under: each field points at R.color.
 * Each part adds the fields that its own files read.
 */
public final class ColorRes {
    public static final int buttonText = R.color.buttonText;
    public static final int dialog_text = R.color.dialog_text;

    public static final int colorDark = R.color.header_dark;
    public static final int colorLight = R.color.header_light;

    // part holders
    public static final int actionIconTint = R.color.actionIconTint;
    public static final int iconColor = R.color.iconColor;
    public static final int icon_tint = R.color.icon_tint;

    private ColorRes() {
    }
}
