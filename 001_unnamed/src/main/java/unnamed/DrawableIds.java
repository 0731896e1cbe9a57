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

    private DrawableIds() {
    }
}
