/*
 * Gives each id resource a constant field whose value is read from R.id, so code can refer to ids
 * through this class. The class is final and its constructor is private, so no subclass or
 * instance can be made and it serves only as a holder of these constants.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's id resources, by the names that the code reads them under: each field points at R.id.
 * Each part adds the fields that its own files read.
 */
public final class ViewIds2 {
    /**
     * Each value is copied from the R.id field of the same name, so renaming or removing a
     * resource id means changing the right-hand side here as well.
     */
    public static final int alertTitle = R.id.alertTitle;
    public static final int buttonBar = R.id.buttonBar;
    public static final int buttonDivider = R.id.buttonDivider;
    public static final int checkFrame = R.id.checkFrame;
    public static final int check_box = R.id.check_box;
    public static final int check_icon = R.id.check_icon;
    public static final int checkbox = R.id.checkbox;
    public static final int contentLayout = R.id.contentLayout;
    public static final int content_container = R.id.content_container;
    public static final int divider = R.id.divider;
    public static final int dontShowAgainCheckBox = R.id.dontShowAgainCheckBox;
    public static final int fontLabel = R.id.fontLabel;
    public static final int fontList = R.id.fontList;
    public static final int label = R.id.label;
    public static final int list = R.id.list;
    public static final int menu_background = R.id.menu_background;
    public static final int menu_container = R.id.menu_container;
    public static final int messageLayout = R.id.messageLayout;
    public static final int messageText = R.id.messageText;
    public static final int previewLabel = R.id.previewLabel;
    public static final int previewText = R.id.previewText;
    public static final int radioButton = R.id.radioButton;
    public static final int selectable = R.id.selectable;
    public static final int sizeGradus = R.id.sizeGradus;
    public static final int sizeLabel = R.id.sizeLabel;
    public static final int sizeList = R.id.sizeList;
    public static final int spinnerTextCenter = R.id.spinnerTextCenter;
    public static final int spinnerTextLarge = R.id.spinnerTextLarge;
    public static final int spinnerTextRight = R.id.spinnerTextRight;
    public static final int text = R.id.text;
    public static final int titleDivider = R.id.titleDivider;
    public static final int titleEndIcon = R.id.titleEndIcon;
    public static final int titleIcon = R.id.titleIcon;
    public static final int titleLayout = R.id.titleLayout;
    public static final int titleText = R.id.titleText;
    public static final int webView = R.id.webView;
    public static final int colorPicker = R.id.colorPicker;
    public static final int container = R.id.container;
    public static final int hueBar = R.id.hueBar;
    public static final int hueThumb = R.id.hueThumb;
    public static final int newColor = R.id.newColor;
    public static final int oldColor = R.id.oldColor;
    public static final int satValThumb = R.id.satValThumb;

    // part holders
    public static final int itemRadio = R.id.itemRadio;
    public static final int itemText = R.id.itemText;

    /**
     * Private so that no instance of this constants-only class can be created.
     */
    private ViewIds2() {
    }
}
