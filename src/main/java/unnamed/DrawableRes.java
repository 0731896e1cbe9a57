package unnamed;

import com.veldefen.stocks.R;

/**
 * Drawable resources of the instrument picker and the tab bar: each field points at R.drawable.
 */
public final class DrawableRes {
    public static final int addInstrument = R.drawable.icon_add;
    public static final int signalsIcon = R.drawable.signals_icon;

    private DrawableRes() {
    }
}
