package unnamed;

/**
 * The app's layout resources, by the names that the code reads them under: each field points at
 * R.layout. Each part adds the fields of the layouts that its own files inflate.
 */
public final class ResourceIds4 {
    public static final int activity_splash = com.veldefen.stocks.R.layout.activity_splash;
    public static final int pairItemLayout = com.veldefen.stocks.R.layout.pair_item_layout;
    public static final int selectableItemLayout = com.veldefen.stocks.R.layout.selectable_item_layout;

    private ResourceIds4() {
    }
}
