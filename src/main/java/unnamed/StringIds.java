/*
 * Lets callers read Android string resource ids as static constants such as StringIds.loading
 * instead of going through R.string; the class has no state and no methods and cannot be
 * instantiated. Several fields are second names for the same resource, and some field names differ
 * from the resource they read. When renaming or removing a resource, search for the R.string name
 * as well as the field name.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's string resources, by the names that the code reads them under: each field points at R.string.
 * Each part adds the fields that its own files read.
 */
public final class StringIds {
    /**
     * These field names match their resource names exactly; changing a value here only redirects
     * the lookup, while the text itself stays in the string resources.
     */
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
    /**
     * From here on, most field names drop the uichart_ prefix of their resource, so check the
     * right-hand side before assuming which resource a name reads.
     */
    public static final int addCell = R.string.uichart_addCell;
    public static final int annotationColorPrimary = R.string.uichart_annotationColorPrimary;
    public static final int annotationColorSecondary = R.string.uichart_annotationColorSecondary;
    public static final int annotationHeader = R.string.uichart_annotationHeader;
    public static final int buyOrder = R.string.uichart_buyOrder;
    public static final int buyPosition = R.string.uichart_buyPosition;
    /**
     * cancel and ok sit among the uichart_ group but read unprefixed resources. cancel is a
     * different resource from dialogCancel and dialog_cancel, so the three can show different
     * text.
     */
    public static final int cancel = R.string.cancel;
    public static final int categoryAnnotations = R.string.uichart_categoryAnnotations;
    public static final int categoryFibonacci = R.string.uichart_categoryFibonacci;
    public static final int categoryLines = R.string.uichart_categoryLines;
    public static final int categoryShapes = R.string.uichart_categoryShapes;
    public static final int chartTypeUnavailable = R.string.uichart_chartTypeUnavailable;
    public static final int color = R.string.uichart_color;
    public static final int colorsHeader = R.string.uichart_colorsHeader;
    public static final int dataUnavailable = R.string.uichart_dataUnavailable;
    public static final int expand = R.string.uichart_expand;
    public static final int expandLeft = R.string.uichart_expandLeft;
    public static final int expandRight = R.string.uichart_expandRight;
    public static final int fiboCellsHeader = R.string.uichart_fiboCellsHeader;
    /**
     * The numbers are carried over from the resource names as they stand; only types 6 through 10
     * have fields here, and they are not listed in numeric order.
     */
    public static final int fibonacciType10 = R.string.uichart_fibonacciType10;
    public static final int fibonacciType6 = R.string.uichart_fibonacciType6;
    public static final int fibonacciType7 = R.string.uichart_fibonacciType7;
    public static final int fibonacciType8 = R.string.uichart_fibonacciType8;
    public static final int fibonacciType9 = R.string.uichart_fibonacciType9;
    public static final int filterTitle = R.string.uichart_filterTitle;
    public static final int lineAnnotation = R.string.uichart_lineAnnotation;
    public static final int lineDefault = R.string.uichart_lineDefault;
    public static final int lineHeader = R.string.uichart_lineHeader;
    public static final int lineHorizontal = R.string.uichart_lineHorizontal;
    public static final int lineType = R.string.uichart_lineType;
    public static final int lineTypeFirst = R.string.uichart_lineTypeFirst;
    public static final int lineTypeSecond = R.string.uichart_lineTypeSecond;
    public static final int lineTypeThird = R.string.uichart_lineTypeThird;
    public static final int lineTypeTitle = R.string.uichart_lineTypeTitle;
    public static final int linesTitle = R.string.uichart_linesTitle;
    public static final int noValue = R.string.uichart_noValue;
    public static final int ok = R.string.ok;
    public static final int priceSeparator = R.string.uichart_priceSeparator;
    public static final int selectAll = R.string.uichart_selectAll;
    public static final int sellOrder = R.string.uichart_sellOrder;
    public static final int sellPosition = R.string.uichart_sellPosition;
    public static final int shapeArrow = R.string.uichart_shapeArrow;
    public static final int shapeEllipse = R.string.uichart_shapeEllipse;
    public static final int shapeRectangle = R.string.uichart_shapeRectangle;
    public static final int shapeTriangle = R.string.uichart_shapeTriangle;
    public static final int shapeTypeFirst = R.string.uichart_shapeTypeFirst;
    public static final int shapeTypeSecond = R.string.uichart_shapeTypeSecond;
    public static final int shapeTypeThird = R.string.uichart_shapeTypeThird;
    public static final int shapeTypeTitle = R.string.uichart_shapeTypeTitle;
    public static final int showPercents = R.string.uichart_showPercents;
    public static final int showValues = R.string.uichart_showValues;

    /**
     * loading is an unprefixed resource, unlike the uichart_ group above it.
     */
    public static final int loading = R.string.loading;

    // drawing tools (part charts)
    public static final int HORIZONTAL_LABEL = R.string.charts_horizontalLabel;
    /**
     * Only types 0 and 1 have suffix fields and only 3, 4 and 11 have label fields; the numbers
     * follow the resource names as they stand.
     */
    public static final int HORIZONTAL_SUFFIX_TYPE_0 = R.string.charts_horizontalSuffixType0;
    public static final int HORIZONTAL_SUFFIX_TYPE_1 = R.string.charts_horizontalSuffixType1;
    public static final int HORIZONTAL_LABEL_TYPE_3 = R.string.charts_horizontalLabelType3;
    public static final int HORIZONTAL_LABEL_TYPE_4 = R.string.charts_horizontalLabelType4;
    public static final int HORIZONTAL_LABEL_TYPE_11 = R.string.charts_horizontalLabelType11;
    /**
     * The shape labels cover the same type numbers, 0, 1, 3, 4 and 11, as the horizontal suffix
     * and label fields taken together.
     */
    public static final int SHAPE_LABEL_TYPE_0 = R.string.charts_shapeLabelType0;
    public static final int SHAPE_LABEL_TYPE_1 = R.string.charts_shapeLabelType1;
    public static final int SHAPE_LABEL_TYPE_3 = R.string.charts_shapeLabelType3;
    public static final int SHAPE_LABEL_TYPE_4 = R.string.charts_shapeLabelType4;
    public static final int SHAPE_LABEL_TYPE_11 = R.string.charts_shapeLabelType11;
    public static final int EXPANSION = R.string.charts_expansion;
    public static final int PRICE_DIFF = R.string.charts_priceDiff;
    public static final int MOVE_RANGE = R.string.charts_moveRange;
    /**
     * These read charts_ resources, which are separate from the uichart_fibonacciType entries
     * above.
     */
    public static final int FIBONACCI = R.string.charts_fibonacci;
    public static final int FIBO_FAN = R.string.charts_fiboFan;
    public static final int FIBO_RETRACEMENT = R.string.charts_fiboRetracement;
    public static final int FIBO_EXPANSION = R.string.charts_fiboExpansion;
    public static final int FIBO_ARC = R.string.charts_fiboArc;
    public static final int FIBO_TIME_ZONE = R.string.charts_fiboTimeZone;
    /**
     * ARROW, ELLIPSE, RECTANGLE and TRIANGLE read the same resources as shapeArrow, shapeEllipse,
     * shapeRectangle and shapeTriangle, so each pair always resolves to the same text.
     */
    public static final int ARROW = R.string.uichart_shapeArrow;
    public static final int ELLIPSE = R.string.uichart_shapeEllipse;
    public static final int RECTANGLE = R.string.uichart_shapeRectangle;
    public static final int TRIANGLE = R.string.uichart_shapeTriangle;

    // part holders
    public static final int BUY = R.string.buy;
    /**
     * LIMIT, POSITION_BUY, POSITION_SELL, PROFIT_LOSS and STOP read upper-case resource names,
     * while BUY and SELL read the lower-case buy and sell resources.
     */
    public static final int LIMIT = R.string.LIMIT;
    public static final int POSITION_BUY = R.string.POSITION_BUY;
    public static final int POSITION_SELL = R.string.POSITION_SELL;
    public static final int PROFIT_LOSS = R.string.PROFIT_LOSS;
    public static final int SELL = R.string.sell;
    public static final int STOP = R.string.STOP;
    public static final int actualLabel = R.string.actualLabel;
    /**
     * Each Tablet variant is its own resource, so the tablet and plain texts of one label can
     * differ.
     */
    public static final int actualLabelTablet = R.string.actualLabelTablet;
    public static final int addToCalendar = R.string.addToCalendar;
    public static final int add_alert_condition_title = R.string.add_alert_condition_title;
    public static final int analysisTitle = R.string.analysisTitle;
    public static final int applyButton = R.string.applyButton;
    public static final int backButton = R.string.backButton;
    public static final int confirm = R.string.confirm;
    /**
     * dialog_ok and dialog_cancel are separate resources from dialogOk, dialogCancel, ok and
     * cancel.
     */
    public static final int dialog_cancel = R.string.dialog_cancel;
    public static final int dialog_ok = R.string.dialog_ok;
    public static final int edit_instruments_title = R.string.edit_instruments_title;
    public static final int emptyChart = R.string.emptyChart;
    public static final int empty_list_text = R.string.empty_list_text;
    public static final int eventInCalendar = R.string.eventInCalendar;
    public static final int firstPlainSeries = R.string.firstPlainSeries;
    public static final int forecastLabel = R.string.forecastLabel;
    public static final int forecastLabelTablet = R.string.forecastLabelTablet;
    /**
     * fullNameDefault reads showInstrumentAsDefault, so a search by either the field name or the
     * resource name finds only one side of the pair.
     */
    public static final int fullNameDefault = R.string.showInstrumentAsDefault;
    public static final int ignoredSeries = R.string.ignoredSeries;
    public static final int info_message = R.string.info_message;
    /**
     * These label fields are second names for the close, high, low, open and volume fields above
     * and resolve to the same resources.
     */
    public static final int labelClose = R.string.close;
    public static final int labelHigh = R.string.high;
    public static final int labelLow = R.string.low;
    public static final int labelOpen = R.string.open;
    public static final int labelVolume = R.string.volume;
    /**
     * languageCode is read like any other string resource, so its value follows the device's
     * resource configuration.
     */
    public static final int languageCode = R.string.languageCode;
    public static final int loadMore = R.string.loadMore;
    public static final int loadMoreEmptyLabel = R.string.loadMoreEmptyLabel;
    public static final int loadMoreLabel = R.string.loadMoreLabel;
    public static final int measureBars = R.string.measureBars;
    public static final int measureChange = R.string.measureChange;
    public static final int measureDistance = R.string.measureDistance;
    public static final int nearestTimeNotice = R.string.nearestTimeNotice;
    public static final int negativeButtonText = R.string.negativeButtonText;
    public static final int noInstrument = R.string.noInstrument;
    public static final int noQuoteTitle = R.string.noQuoteTitle;
    /**
     * notAvailable reads the upper-case NOT_AVAILABLE resource.
     */
    public static final int notAvailable = R.string.NOT_AVAILABLE;
    public static final int pickerTitle = R.string.pickerTitle;
    public static final int positiveButtonText = R.string.positiveButtonText;
    public static final int presetOption = R.string.presetOption;
    public static final int previousLabel = R.string.previousLabel;
    public static final int previousLabelTablet = R.string.previousLabelTablet;
    public static final int secondPlainSeries = R.string.secondPlainSeries;
    public static final int seriesTypeLabel = R.string.seriesTypeLabel;
    public static final int settingsOption = R.string.settingsOption;
    public static final int sslErrorMessage = R.string.sslErrorMessage;

    /**
     * The private constructor keeps the class from being instantiated, so all access goes through
     * the static fields.
     */
    private StringIds() {
    }
}
