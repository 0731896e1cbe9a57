package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's color resources, by the names that the code reads them under: each field points at R.color.
 * Each part adds the fields that its own files read.
 */
public final class ColorRes {
    public static final int buttonText = R.color.buttonText;
    public static final int dialog_text = R.color.dialog_text;

    private ColorRes() {
    }
}
