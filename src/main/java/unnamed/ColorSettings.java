/*
 * Pair of color ints for positive and negative values, starting as Android's Color.GREEN and
 * Color.RED; the setters replace them without checks.
 */
package unnamed;

import android.graphics.Color;

public class ColorSettings {

    public int positiveColor;
    public int negativeColor;

    public ColorSettings() {
        positiveColor = Color.GREEN;
        negativeColor = Color.RED;
    }

    public int getPositiveColor() {
        return positiveColor;
    }

    public int getNegativeColor() {
        return negativeColor;
    }

    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    public void setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
    }
}
