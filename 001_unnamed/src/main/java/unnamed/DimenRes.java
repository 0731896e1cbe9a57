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
}
