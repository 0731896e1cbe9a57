package unnamed;

import com.veldefen.stocks.R;

/**
 * Layout resource ids, by the names the code reads them under.
 */
public abstract class LayoutIds2 {

    public static final int checkableListItem = R.layout.checkable_list_item;
    public static final int frameContainerActivity = R.layout.frame_container_activity;
    public static final int gradusViewPreference = R.layout.gradus_view_preference;
}
