package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's color resources, by the names that the code reads them under: each field points at R.color.
 * Each part adds the fields that its own files read.
 */
public final class ColorIds {
    public static final int black = R.color.black;
    public static final int blue = R.color.blue;
    public static final int directFx = R.color.directFx;
    public static final int gray = R.color.gray;
    public static final int listBackground = R.color.listBackground;
    public static final int netStationDark = R.color.netStationDark;
    public static final int noor = R.color.noor;
    public static final int white = R.color.white;

    private ColorIds() {
    }
}
