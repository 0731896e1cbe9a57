/*
 * Holds one display row of a quote list, made of a key, title, subtitle, text value and icon;
 * getChangeColor picks a color from the sign of the value.
 */
package unnamed;

import android.graphics.Bitmap;

public class QuoteEntry {

    public String title;
    public String value;
    public Bitmap icon;
    public String key;
    public String subtitle;

    public QuoteEntry(String key) {
        this.key = key;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }

    public int getChangeColor() {
        Double dblval;
        int color = AppNavigation.getAppState().getTextColor();
        try {
            // Turns a decimal comma into a dot and writes the result back into value, so later
            // getValue calls return the dotted form. Only the first comma changes: -1,5 becomes
            // -1.5 and gives the down color, 0 keeps the text color, and a null or unparsable
            // value lands in the catch and keeps the text color.
            value = value.replaceFirst(",", ".");
            dblval = Double.valueOf(value);
            if (dblval < 0)
                color = AppNavigation.getAppState().getCurrentDownColor();
            else if (dblval > 0)
                color = AppNavigation.getAppState().getCurrentUpColor();
        } catch (Exception e) {
        }
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

}
