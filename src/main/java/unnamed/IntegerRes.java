package unnamed;

import com.veldefen.stocks.R;

/**
 * The app's integer resources, by the names that the code reads them under: each field points at R.integer.
 * Each part adds the fields that its own files read.
 */
public final class IntegerRes {
    public static final int ad_widget_id = R.integer.ad_widget_id;

    private IntegerRes() {
    }
}
