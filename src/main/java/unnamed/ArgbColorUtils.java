package unnamed;

import java.util.Locale;

/**
 * Helpers for ARGB colors held in an int: reading them from the hex text of the config files
 * ("RRGGBB" or "AARRGGBB", with or without a leading '#'), writing them back in that form, making
 * them brighter or darker and changing their alpha.
 */
public abstract class ArgbColorUtils {

    /**
     * "RRGGBB" gives an opaque color, "AARRGGBB" keeps its alpha. Example: "6E6E6E" gives 0xFF6E6E6E.
     */
    public static int parseColor(String hex) {
        String value = hex.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        long parsed = Long.parseLong(value, 16);
        if (value.length() <= 6) {
            parsed |= 0xFF000000L;
        }
        return (int) parsed;
    }

    public static int parseHex(String hex) {
        return parseColor(hex);
    }

    /**
     * Adds delta to each of red, green and blue, each kept within 0..255; alpha is kept. Example:
     * 0xFF6E6E6E with 20 gives 0xFF828282.
     */
    public static int adjustBrightness(int color, int delta) {
        int r = clamp(getRed(color) + delta);
        int g = clamp(getGreen(color) + delta);
        int b = clamp(getBlue(color) + delta);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * The same color with the given alpha (0..255).
     */
    public static int withAlpha(int color, int alpha) {
        return (clamp(alpha) << 24) | (color & 0x00FFFFFF);
    }

    public static int applyAlpha(int color, int alpha) {
        return withAlpha(color, alpha);
    }

    private static int getAlpha(int color) {
        return (color >>> 24) & 0xFF;
    }

    public static int getRed(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int getGreen(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int getBlue(int color) {
        return color & 0xFF;
    }

    /**
     * A color whose perceived brightness (ITU-R BT.601 weights) is below the middle of the scale.
     */
    public static boolean isDark(int color) {
        double luminance = 0.299 * getRed(color) + 0.587 * getGreen(color) + 0.114 * getBlue(color);
        return luminance < 128;
    }

    public static boolean isDarkColor(int color) {
        return isDark(color);
    }

    /**
     * The hex text parseColor reads back: "RRGGBB" for an opaque color, else "AARRGGBB".
     * Example: 0xFF6E6E6E gives "6E6E6E", 0x806E6E6E gives "806E6E6E".
     */
    public static String toHex(int color) {
        if (getAlpha(color) == 0xFF) {
            return String.format(Locale.ROOT, "%06X", color & 0x00FFFFFF);
        }
        return String.format(Locale.ROOT, "%08X", color);
    }

    public static String colorToHex(int color) {
        return toHex(color);
    }

    public static String toHexColor(int color) {
        return toHex(color);
    }

    public static String toHexString(int color) {
        return toHex(color);
    }

    public static String formatColor(int color) {
        return toHex(color);
    }

    public static String colorToString(int color) {
        return toHex(color);
    }

    public static String toColorString(int color) {
        return toHex(color);
    }

    public static String format(int color) {
        return toHex(color);
    }

    /**
     * "#RRGGBB", for HTML and CSS; alpha is dropped.
     */
    public static String toCssColor(int color) {
        return String.format(Locale.ROOT, "#%06X", color & 0x00FFFFFF);
    }

    public static String toHtmlColor(int color) {
        return toCssColor(color);
    }

    /**
     * CSS "rgba(r,g,b,a)" with alpha as a fraction. Example: 0x80FF0000 gives "rgba(255,0,0,0.502)".
     */
    public static String toStringWithAlpha(int color) {
        return String.format(Locale.ROOT, "rgba(%d,%d,%d,%.3f)", getRed(color), getGreen(color), getBlue(color),
                getAlpha(color) / 255.0);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
