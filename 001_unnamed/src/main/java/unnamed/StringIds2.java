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
}
