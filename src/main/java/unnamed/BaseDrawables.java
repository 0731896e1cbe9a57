package unnamed;

import com.veldefen.stocks.R;

/**
 * The base drawables that skin-specific ones fall back to: each field points at R.drawable.
 */
public final class BaseDrawables {
    public static final int checkOn = R.drawable.check_on;

    private BaseDrawables() {
    }
}
