/*
 * Lists four importance levels and maps each one to theme colors, to a string resource label, and
 * back from a text code. Colors are read from the current theme at each call, so a theme change
 * takes effect without caching. UNDEFINED has no color case, so it gets 0, and it falls into the
 * default branch for labels and codes.
 */
package com.veldefen.calendar;

import android.content.Context;

import unnamed.StringIds2;
import unnamed.ThemeManager;

public enum Importance {

    HIGH, MEDIUM, LOW, UNDEFINED;

    /**
     * Get all usable <code>Importance</code> enumeration values
     */
    public static Importance[] getAll() {
        // A new array on each call in the fixed order HIGH to UNDEFINED, so callers may modify it
        // freely.
        return new Importance[]{HIGH, MEDIUM, LOW, UNDEFINED};
    }

    /**
     * Get the color associated with an Importance level
     */
    public static int getColor(Importance importance) {
        // UNDEFINED has no case, so it keeps 0. A null argument makes the switch throw
        // NullPointerException.
        int color = 0;
        switch (importance) {
            case HIGH:
                color = ThemeManager.getTheme().getLineStyle().getRedColor();
                break;
            case MEDIUM:
                color = ThemeManager.getTheme().getLineStyle().getBlueColor();
                break;
            case LOW:
                color = ThemeManager.getTheme().getLineStyle().getGreenColor();
                break;
        }
        return color;
    }

    /**
     * Get the text color associated with an Importance level
     */
    public static int getTextColor(Importance importance) {
        // As in getColor, UNDEFINED and any unmatched level return 0.
        int color = 0;
        switch (importance) {
            case HIGH:
                color = ThemeManager.getTheme().getLineStyle().getDefaultColor();
                break;
            case MEDIUM:
                color = ThemeManager.getTheme().getLineStyle().getSelectedColor();
                break;
            case LOW:
                color = ThemeManager.getTheme().getLineStyle().getHoverColor();
                break;
        }
        return color;
    }

    /**
     * Return the Importance enumeration value associated with an Importance {String} code
     */
    public static Importance fromCode(String c) {

        // The empty string is checked before charAt to avoid an index exception. Event passes ""
        // when the code is missing, but a null argument would throw here.
        if (c.length() == 0) {
            return UNDEFINED;
        }

        // Only the first character is read, and case matters: "High" gives HIGH, but "h" gives
        // UNDEFINED.
        switch (c.charAt(0)) {
            case 'H':
                return HIGH;

            case 'M':
                return MEDIUM;

            case 'L':
                return LOW;

            default:
                return UNDEFINED;
        }
    }

    /**
     * Return the string resource id of the label associated with the supplied Importance enumeration value
     */
    public static int getLabelResId(Importance importance) {
        switch (importance) {

            case HIGH:
                return StringIds2.importance_high;

            case MEDIUM:
                return StringIds2.importance_medium;

            case LOW:
                return StringIds2.importance_low;

            default:
                // UNDEFINED uses this default branch, so every level gets a label.
                return StringIds2.importance_undefined;
        }
    }


    public String getLabel(Context c) {
        // The string is resolved through the given Context's resources, so the label follows that
        // context's locale.
        return c.getResources().getString(getLabelResId(this));
    }
}
