package unnamed;

/**
 * An RGB colour with alpha, as the studies give it for their output series (see
 * StudySeriesProperty.getComponents) and as ColorUtils compares it. getColor packs it as an
 * ARGB int the way android.graphics.Color does.
 */
public class Color2 implements Cloneable {

    public static final Color2 RED = new Color2(255, 0, 0);
    public static final Color2 GREEN = new Color2(0, 153, 51);
    public static final Color2 BLUE = new Color2(0, 0, 204);
    public static final Color2 BROWN = new Color2(0xA5, 0x2A, 0x2A);

    /** Main colour of a study line, and the rising half of a pair: violet, 4.6:1 on the black and on the white chart. */
    public static final Color2 PRIMARY = new Color2(168, 51, 255);
    /** Second colour of a pair: the falling half. */
    public static final Color2 SECONDARY = new Color2(204, 0, 51);

    public static final Color2 DEFAULT = PRIMARY;
    public static final Color2 DEFAULT_COLOR = DEFAULT;
    public static final Color2 DEFAULT_LINE = DEFAULT;
    public static final Color2 DEFAULT_LINE_COLOR = DEFAULT;
    public static final Color2 DEFAULT_STUDY_COLOR = DEFAULT;
    public static final Color2 DEFAULT_SERIES = DEFAULT;
    public static final Color2 SERIES_COLOR = DEFAULT;
    public static final Color2 LINE_COLOR = DEFAULT;
    public static final Color2 STUDY_LINE = DEFAULT;
    public static final Color2 MAIN_LINE = DEFAULT;
    public static final Color2 PRESET_COLOR = BROWN;
    public static final Color2 E = new Color2(70, 130, 180);
    public static final Color2 q = new Color2(0, 128, 128);

    public static final Color2 PRIMARY_LINE = PRIMARY;
    public static final Color2 SECONDARY_LINE = SECONDARY;
    public static final Color2 UP_LINE = GREEN;
    public static final Color2 DOWN_LINE = RED;
    public static final Color2 DOWN = RED;
    public static final Color2 SIGNAL_LINE = RED;
    public static final Color2 PLUS_DI = GREEN;
    public static final Color2 LOWER_BAND = BROWN;
    public static final Color2 ZIGZAG_COLOR = new Color2(255, 102, 0);

    public static final Color2 OPEN_LINE = new Color2(0, 128, 128);
    public static final Color2 CLOSE_LINE = new Color2(0, 0, 255);
    public static final Color2 TIMES_COLOR = new Color2(0, 0, 0);
    public static final Color2 OPENS_COLOR = OPEN_LINE;
    public static final Color2 HIGHS_COLOR = new Color2(0, 153, 51);
    public static final Color2 LOWS_COLOR = new Color2(204, 0, 51);
    public static final Color2 CLOSES_COLOR = CLOSE_LINE;
    public static final Color2 VOLUMES_COLOR = new Color2(125, 125, 255);

    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;
    private String name;

    public Color2(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public Color2(int red, int green, int blue, int alpha) {
        this.red = red & 0xFF;
        this.green = green & 0xFF;
        this.blue = blue & 0xFF;
        this.alpha = alpha & 0xFF;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }

    /** ARGB, e.g. opaque (184, 134, 11) gives 0xFFB8860B. */
    public int getColor() {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Color2 clone() {
        Color2 c = new Color2(red, green, blue, alpha);
        c.name = name;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color2 && ((Color2) o).getColor() == getColor();
    }

    @Override
    public int hashCode() {
        return getColor();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[r=" + red + ",g=" + green + ",b=" + blue + ",a=" + alpha + "]";
    }
}
