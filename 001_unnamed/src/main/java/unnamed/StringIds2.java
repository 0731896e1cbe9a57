package unnamed;

import com.veldefen.stocks.R;

/**
 * String resource ids, by the names the code reads them under.
 */
public abstract class StringIds2 {

    public static final int cancelButton = R.string.cancelButton;
    public static final int confirmButton = R.string.confirmButton;
    public static final int contactInUseMessage = R.string.contactInUseMessage;
    public static final int pushSourceFilterTitle = R.string.pushSourceFilterTitle;
    public static final int pushSourceInstrumentsTitle = R.string.pushSourceInstrumentsTitle;
    public static final int studyAddButton = R.string.studyAddButton;
    public static final int studyRemoveButton = R.string.studyRemoveButton;
    public static final int initialLoadFailed = R.string.initialLoadFailed;
    public static final int updateDialogTitle = R.string.updateDialogTitle;
    public static final int updateDialogMessage = R.string.updateDialogMessage;
    public static final int updateButton = R.string.updateButton;
    public static final int errorTitle = R.string.errorTitle;
    public static final int okButton = R.string.okButton;
    public static final int retryButton = R.string.retryButton;
    public static final int dataErrorMessage = R.string.dataErrorMessage;
    public static final int networkErrorMessage = R.string.networkErrorMessage;
    public static final int defaultInterstitialId = R.string.defaultInterstitialId;
    public static final int storeNotFound = R.string.storeNotFound;
}
