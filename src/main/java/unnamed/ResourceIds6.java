package unnamed;

public abstract class ResourceIds6 {
    /**
     * Compile-time constant: users inline it, so they need recompiling when it changes.
     */
    public static final int layoutId = 2130968845;

    // part holders: the theme attribute of the accent colour
    public static final int accentColor = com.veldefen.stocks.R.attr.colorAccent;
}
