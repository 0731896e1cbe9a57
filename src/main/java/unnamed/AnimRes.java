package unnamed;

/**
 * The app's screen transitions, by the names that the code reads them under: each field points at
 * R.anim. Screens slide in from the right and out to the right; search slides up from the bottom
 * and back down; a highlighted tree node fades in.
 */
public final class AnimRes {
    public static final int about_enter = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int enter = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int enterAnimation = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int enterTransition = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int screen_enter = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int slideIn = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int slide_in = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int e = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int h = com.veldefen.stocks.R.anim.slide_in_right;

    public static final int activity_exit = com.veldefen.stocks.R.anim.slide_out_right;
    public static final int default_exit = com.veldefen.stocks.R.anim.slide_out_right;
    public static final int exitAnimation = com.veldefen.stocks.R.anim.slide_out_right;
    public static final int exit_animation = com.veldefen.stocks.R.anim.slide_out_right;
    public static final int prefs_exit = com.veldefen.stocks.R.anim.slide_out_right;
    public static final int slideOut = com.veldefen.stocks.R.anim.slide_out_right;
    public static final int f = com.veldefen.stocks.R.anim.slide_out_right;

    public static final int search_enter = com.veldefen.stocks.R.anim.slide_in_bottom;
    public static final int search_exit = com.veldefen.stocks.R.anim.slide_out_bottom;

    public static final int nodeHighlight = com.veldefen.stocks.R.anim.node_highlight;

    // part holders
    public static final int showPanel = com.veldefen.stocks.R.anim.slide_in_bottom;
    public static final int hidePanel = com.veldefen.stocks.R.anim.slide_out_bottom;

    private AnimRes() {
    }
}
