package unnamed;

import com.veldefen.stocks.R;

/**
 * Dimension resource ids, by the names the code reads them under.
 */
public abstract class DimenRes {

    public static final int deviceNameTitleTextSize = R.dimen.deviceNameTitleTextSize;
    public static final int headerTextSize = R.dimen.headerTextSize;
    public static final int preferenceTitleTextSize = R.dimen.preferenceTitleTextSize;
    public static final int textSize = R.dimen.textSize;
    public static final int checkbox_margin_left = R.dimen.checkbox_margin_left;
    public static final int fieldMargin = R.dimen.fieldMargin;
    public static final int horizontalMargin = R.dimen.horizontalMargin;
    public static final int rowMargin = R.dimen.rowMargin;
    public static final int segmentCornerRadius = R.dimen.segmentCornerRadius;
    public static final int selectorMargin = R.dimen.selectorMargin;
}
