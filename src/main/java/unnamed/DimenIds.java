package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's dimen resources, by the names that the code reads them under: each field points at R.dimen.
 * Each part adds the fields that its own files read.
 */
public final class DimenIds {
    public static final int buttonSize = R.dimen.buttonSize;
    public static final int horizontalMargin = R.dimen.horizontalMargin;
    public static final int inputMinWidth = R.dimen.inputMinWidth;

    // part holders
    public static final int DETAIL_TEXT_SIZE = R.dimen.detail_text_size;

    private DimenIds() {
    }
}
