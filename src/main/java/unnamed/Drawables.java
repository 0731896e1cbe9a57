package unnamed;

import com.veldefen.stocks.R;

/**
 * Drawable resources of the news screens, by the names they read: each field points at R.drawable.
 */
public final class Drawables {
    public static final int analysisIcon = R.drawable.analysis_icon;
    public static final int analysisIconDark = R.drawable.analysis_icon_dark;
    public static final int infoIcon = R.drawable.info_icon;
    /** A bitmap: it is decoded with BitmapFactory. */
    public static final int inlineInfoIcon = R.drawable.inline_info_icon;
    public static final int newsPlaceholder = R.drawable.image_placeholder;
    public static final int searchIcon = R.drawable.search_icon;

    private Drawables() {
    }
}
