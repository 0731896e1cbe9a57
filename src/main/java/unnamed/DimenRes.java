/*
 * Maps readable constant names to R.dimen ids; each field copies an id, and some names share one,
 * so a single resource change can move several of them.
 */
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
    /**
     * Same id as DimenIds.horizontalMargin.
     */
    public static final int horizontalMargin = R.dimen.horizontalMargin;
    public static final int rowMargin = R.dimen.rowMargin;
    public static final int segmentCornerRadius = R.dimen.segmentCornerRadius;
    public static final int selectorMargin = R.dimen.selectorMargin;

    // part holders
    public static final int captionTextSize = R.dimen.captionTextSize;
    public static final int cellTextSize = R.dimen.cellTextSize;
    /**
     * Holds the textSize id, so it always matches textSize above.
     */
    public static final int f = R.dimen.textSize;
    public static final int fixedColumnWidth = R.dimen.fixedColumnWidth;
    public static final int footerTextSize = R.dimen.footerTextSize;
    public static final int labelPadding = R.dimen.labelPadding;
    /**
     * labelTextSize and label_text_size hold the same id; either name reads the same dimension.
     */
    public static final int labelTextSize = R.dimen.label_text_size;
    public static final int label_text_size = R.dimen.label_text_size;
    public static final int lineMargin = R.dimen.lineMargin;
    public static final int panelTextSize = R.dimen.panelTextSize;
    /**
     * rowMinHeight and rowPadding are separate resources, unlike the shared pairs above.
     */
    public static final int rowMinHeight = R.dimen.rowMinHeight;
    public static final int rowPadding = R.dimen.rowPadding;
}
