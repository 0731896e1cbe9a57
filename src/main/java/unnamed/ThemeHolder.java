package unnamed;

/**
 * The alert dialog themes of the app's colour styles, by the names that ThemedAlertDialog reads:
 * each field points at R.style. alertDialogStyle is the AppCompat alert dialog theme whose
 * padding the dialogs use.
 */
public final class ThemeHolder {
    public static final int blackTheme = com.veldefen.stocks.R.style.AlertDialogBlack;
    public static final int whiteTheme = com.veldefen.stocks.R.style.AlertDialogWhite;
    public static final int blueTheme = com.veldefen.stocks.R.style.AlertDialogBlue;
    public static final int grayTheme = com.veldefen.stocks.R.style.AlertDialogGray;
    public static final int terminalDarkTheme = com.veldefen.stocks.R.style.AlertDialogTerminalDark;
    public static final int firstBrokerTheme = com.veldefen.stocks.R.style.AlertDialogFirstBroker;
    public static final int secondBrokerTheme = com.veldefen.stocks.R.style.AlertDialogSecondBroker;
    public static final int thirdBrokerTheme = com.veldefen.stocks.R.style.AlertDialogThirdBroker;
    public static final int brokerLightTheme = com.veldefen.stocks.R.style.AlertDialogBrokerLight;
    public static final int brokerDarkTheme = com.veldefen.stocks.R.style.AlertDialogBrokerDark;
    public static final int alertDialogStyle = com.veldefen.stocks.R.style.Theme_AppCompat_Dialog_Alert;

    private ThemeHolder() {
    }
}
