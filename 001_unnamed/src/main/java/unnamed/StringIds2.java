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
    public static final int BtnBuy = R.string.BtnBuy;
    public static final int BtnSell = R.string.BtnSell;
    public static final int expiryLabel = R.string.expiryLabel;
    public static final int forexTrialActivatedMessage = R.string.forexTrialActivatedMessage;
    public static final int forexTrialAvailableMessage = R.string.forexTrialAvailableMessage;
    public static final int fromBarHelpText = R.string.fromBarHelpText;
    public static final int invalidSubscriptionMessage = R.string.invalidSubscriptionMessage;
    public static final int invalidSubscriptionTitle = R.string.invalidSubscriptionTitle;
    public static final int logoutCancelButton = R.string.logoutCancelButton;
    public static final int logoutConfirmButton = R.string.logoutConfirmButton;
    public static final int logoutConfirmMessage = R.string.logoutConfirmMessage;
    public static final int seriesLabelPrefix = R.string.seriesLabelPrefix;
    public static final int summaryOnText = R.string.summaryOnText;
    public static final int timeframeLabelText = R.string.timeframeLabelText;
    public static final int trialActivatedMessage = R.string.trialActivatedMessage;
    public static final int trialAvailableMessage = R.string.trialAvailableMessage;
    public static final int usTrialActivatedMessage = R.string.usTrialActivatedMessage;
    public static final int usTrialAvailableMessage = R.string.usTrialAvailableMessage;
    public static final int ok = R.string.ok;
}
