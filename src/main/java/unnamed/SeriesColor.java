/*
 * Colour value whose four components are masked to 0..255 on construction and packed into one ARGB
 * int by getColor. That packed int drives equals and hashCode, so the name plays no part in
 * comparisons. Many constants are aliases that hold the same instance as another constant. Because
 * name is the only mutable field, calling setName on any constant changes it for every alias of
 * that instance.
 */
package unnamed;

/**
 * An RGB colour with alpha, as the studies give it for their output series (see
 * StudySeriesProperty.getComponents) and as ColorUtils compares it. getColor packs it as an
 * ARGB int the way android.graphics.Color does.
 */
public class SeriesColor implements Cloneable {

    public static final SeriesColor RED = new SeriesColor(255, 0, 0);
    public static final SeriesColor GREEN = new SeriesColor(0, 153, 51);
    public static final SeriesColor BLUE = new SeriesColor(0, 0, 204);
    public static final SeriesColor BROWN = new SeriesColor(0xA5, 0x2A, 0x2A);

    /** Main colour of a study line, and the rising half of a pair: violet, 4.6:1 on the black and on the white chart. */
    public static final SeriesColor PRIMARY = new SeriesColor(168, 51, 255);
    /** Second colour of a pair: the falling half. */
    public static final SeriesColor SECONDARY = new SeriesColor(204, 0, 51);

    /**
     * DEFAULT and the nine names below it all hold the PRIMARY instance, so they are equal to it
     * and identical (==) to it.
     */
    public static final SeriesColor DEFAULT = PRIMARY;
    public static final SeriesColor DEFAULT_COLOR = DEFAULT;
    public static final SeriesColor DEFAULT_LINE = DEFAULT;
    public static final SeriesColor DEFAULT_LINE_COLOR = DEFAULT;
    public static final SeriesColor DEFAULT_STUDY_COLOR = DEFAULT;
    public static final SeriesColor DEFAULT_SERIES = DEFAULT;
    public static final SeriesColor SERIES_COLOR = DEFAULT;
    public static final SeriesColor LINE_COLOR = DEFAULT;
    public static final SeriesColor STUDY_LINE = DEFAULT;
    public static final SeriesColor MAIN_LINE = DEFAULT;
    public static final SeriesColor PRESET_COLOR = BROWN;
    public static final SeriesColor E = new SeriesColor(70, 130, 180);
    public static final SeriesColor q = new SeriesColor(0, 128, 128);

    public static final SeriesColor PRIMARY_LINE = PRIMARY;
    public static final SeriesColor SECONDARY_LINE = SECONDARY;
    public static final SeriesColor UP_LINE = GREEN;
    public static final SeriesColor DOWN_LINE = RED;
    public static final SeriesColor DOWN = RED;
    public static final SeriesColor SIGNAL_LINE = RED;
    public static final SeriesColor PLUS_DI = GREEN;
    public static final SeriesColor LOWER_BAND = BROWN;
    public static final SeriesColor ZIGZAG_COLOR = new SeriesColor(255, 102, 0);

    /**
     * OPEN_LINE is a separate object from q with the same components, so equals is true for the
     * pair but == is false.
     */
    public static final SeriesColor OPEN_LINE = new SeriesColor(0, 128, 128);
    public static final SeriesColor CLOSE_LINE = new SeriesColor(0, 0, 255);
    public static final SeriesColor TIMES_COLOR = new SeriesColor(0, 0, 0);
    public static final SeriesColor OPENS_COLOR = OPEN_LINE;
    /**
     * HIGHS_COLOR and GREEN are equal by value but are different instances, and LOWS_COLOR relates
     * to SECONDARY the same way.
     */
    public static final SeriesColor HIGHS_COLOR = new SeriesColor(0, 153, 51);
    public static final SeriesColor LOWS_COLOR = new SeriesColor(204, 0, 51);
    public static final SeriesColor CLOSES_COLOR = CLOSE_LINE;
    public static final SeriesColor VOLUMES_COLOR = new SeriesColor(125, 125, 255);

    private final int red;
    private final int green;
    private final int blue;
    private final int alpha;
    private String name;

    public SeriesColor(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public SeriesColor(int red, int green, int blue, int alpha) {
        // Masking keeps only the low eight bits instead of rejecting out-of-range input, so 256
        // becomes 0 and -1 becomes 255.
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
        // With alpha 255 the top bit is set, so the packed int is negative, which is expected for
        // ARGB. Masking in the constructor keeps the components from overlapping.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public SeriesColor clone() {
        // The constructor never sets name, so clone copies it separately.
        SeriesColor c = new SeriesColor(red, green, blue, alpha);
        c.name = name;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        // Two colours with the same RGBA but different names are equal, which stays consistent
        // with hashCode returning the same packed int.
        return o instanceof SeriesColor && ((SeriesColor) o).getColor() == getColor();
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
