package unnamed;

import com.veldefen.stocks.R;

/**
 * The styleable attribute sets of the app's views, by the names that the code reads them under:
 * each field points at R.styleable. Each part adds the fields that its own files read.
 */
public final class ViewStyleableIds {
    public static final int[] BadgeTextView = R.styleable.BadgeTextView;
    public static final int BadgeTextView_badgeShape = R.styleable.BadgeTextView_badgeShape;

    private ViewStyleableIds() {
    }
}
