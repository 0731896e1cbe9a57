/*
 * Constant table that maps the names the app's code reads drawables under to R.drawable resource
 * ids. Several field names differ from their resource names, and a few resources are reachable
 * under two fields, so equal ids here mean the same image.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's drawable resources, by the names that the code reads them under: each field points at R.drawable.
 * Each part adds the fields that its own files read.
 */
public final class DrawableIds {
    public static final int baseIcon = R.drawable.base_icon;
    public static final int checkbox_checked = R.drawable.checkbox_checked;
    public static final int checkbox_partial = R.drawable.checkbox_partial;
    public static final int checkbox_unchecked = R.drawable.checkbox_unchecked;
    public static final int details = R.drawable.details;
    public static final int html_inline_icon = R.drawable.html_inline_icon;
    public static final int ic_check = R.drawable.ic_check;
    public static final int listDialogIcon = R.drawable.list_dialog_icon;
    public static final int menu_item_background = R.drawable.menu_item_background;
    public static final int checkOnDefault = R.drawable.check_on_default;
    /**
     * The field name and the resource name differ: this field holds search_icon.
     */
    public static final int search = R.drawable.search_icon;
    public static final int iconLeft = R.drawable.toolbar_icon_left;
    public static final int iconRight = R.drawable.toolbar_icon_right;
    public static final int iconToggleChecked = R.drawable.toolbar_toggle_checked;
    public static final int iconToggleUnchecked = R.drawable.toolbar_toggle_unchecked;
    public static final int ordersIcon = R.drawable.chart_orders_icon;

    public static final int btn_border_rounded = R.drawable.btn_border_rounded;
    public static final int navtab_item_mysubscription = R.drawable.navtab_item_mysubscription;
    /**
     * The four row backgrounds drop the row_ prefix in their field names.
     */
    public static final int primaryDark = R.drawable.row_primary_dark;
    public static final int primaryLight = R.drawable.row_primary_light;
    public static final int secondaryDark = R.drawable.row_secondary_dark;
    public static final int secondaryLight = R.drawable.row_secondary_light;

    // part holders
    public static final int chartWatermark = R.drawable.chart_watermark;
    /**
     * Same id as ic_check, so changing that image changes both confirm_icon and ic_check.
     */
    public static final int confirm_icon = R.drawable.ic_check;
    /**
     * hintIcon and info_icon hold the same id, info_icon; ic_info is a separate resource.
     */
    public static final int hintIcon = R.drawable.info_icon;
    public static final int ic_info = R.drawable.ic_info;
    public static final int info_icon = R.drawable.info_icon;

    /**
     * The private constructor keeps the class from being instantiated outside itself, since it
     * only holds constants.
     */
    private DrawableIds() {
    }
}
