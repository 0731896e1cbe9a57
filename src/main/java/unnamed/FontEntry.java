/*
 * Pairs a font name, fixed at construction, with a Typeface that starts null until setTypeface
 * fills it in.
 */
package unnamed;

import android.graphics.Typeface;

public class FontEntry {
    public String name;
    public Typeface typeface;

    public FontEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
