package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's string resources, by the names that the code reads them under: each field points at R.string.
 * Each part adds the fields that its own files read.
 */
public final class StringIds {
    public static final int add = R.string.add;
    public static final int addPlot = R.string.addPlot;
    public static final int close = R.string.close;
    public static final int customValues = R.string.customValues;
    public static final int dialogCancel = R.string.dialogCancel;
    public static final int dialogDefaultTitle = R.string.dialogDefaultTitle;
    public static final int dialogOk = R.string.dialogOk;
    public static final int high = R.string.high;
    public static final int importPlot = R.string.importPlot;
    public static final int inputSeries = R.string.inputSeries;
    public static final int low = R.string.low;
    public static final int open = R.string.open;
    public static final int overlay = R.string.overlay;
    public static final int overlayOff = R.string.overlayOff;
    public static final int overlayOn = R.string.overlayOn;
    public static final int parameters = R.string.parameters;
    public static final int source = R.string.source;
    public static final int sources = R.string.sources;
    public static final int studySettings = R.string.studySettings;
    public static final int useDefault = R.string.useDefault;
    public static final int volume = R.string.volume;

    private StringIds() {
    }
}
