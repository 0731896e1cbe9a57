package unnamed;

import com.veldefen.stocks.R;

/**
 * The themed layouts of the app's own widgets (dialogs, spinner items), by the names that the code
 * reads them under: each field points at R.layout. Each part adds the fields that its own files read.
 */
public final class ThemeRes {
    public static final int dialogLayout = R.layout.dialog_layout;
    public static final int spinnerItemLeft = R.layout.spinner_item_left;
    public static final int spinnerItemRight = R.layout.spinner_item_right;
    public static final int spinnerItemCenter = R.layout.spinner_item_center;
    public static final int spinnerItemCenterPadding = R.layout.spinner_item_center_padding;
    public static final int spinnerItemLarge = R.layout.spinner_item_large;
    public static final int context_menu = R.layout.context_menu;
    public static final int fontPickerLayout = R.layout.font_picker_layout;

    // part holders
    public static final int colorPickerLayout = R.layout.color_picker;
    public static final int gridPopup = R.layout.context_menu;
    public static final int menuItemIcon = R.drawable.menu_item_icon;

    // part holders
    public static final int brokerListItem = R.layout.broker_list_item;

    private ThemeRes() {
    }
}
