package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's own attributes, by the names that the code reads them under: each field points at
 * R.attr. Each part adds the fields that its own files read.
 */
public final class AttrIds {
    public static final int switchViewStyle = R.attr.switchViewStyle;
    public static final int state_partial = R.attr.state_partial;

    private AttrIds() {
    }
}
