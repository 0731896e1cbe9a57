package unnamed;

import com.veldefen.stocks.R;

/**
 * Text views inside item layouts, by the names the spinners read: each field points at R.id.
 */
public final class TextIds {
    /** The text of LayoutIds.spinnerItemRight. */
    public static final int spinnerText = R.id.spinnerTextRight;

    private TextIds() {
    }
}
