package unnamed;

/**
 * The transitions that ActivityLauncher plays for the launches whose callers read them under these
 * names (its enter and exit animation slots), each pointing at R.anim like AnimRes: a screen opened
 * from the quote list slides in from the right; the add-instrument search of a trade board slides
 * up from the bottom like the search screen; the splash leaves for the disclaimer sliding out to the
 * right.
 */
public final class RequestCodes {
    public static final int quoteList = com.veldefen.stocks.R.anim.slide_in_right;
    public static final int ADD_TRADE_BOARD_INSTRUMENT = com.veldefen.stocks.R.anim.slide_in_bottom;
    public static final int disclaimer = com.veldefen.stocks.R.anim.slide_out_right;

    private RequestCodes() {
    }
}
