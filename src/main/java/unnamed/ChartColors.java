/*
 * Holds six ARGB color ints for a chart, each with a getter, a setter and a hex-string getter.
 * getColor swaps in a fixed semi-transparent gray when the fallback color is unset.
 */
package unnamed;

import android.graphics.Color;

public class ChartColors {

    /**
     * The fields are public as well as wrapped by accessors, so a direct write skips the setters.
     * Each one stays 0 until it is set.
     */
    public int primaryColor;
    public int secondaryColor;
    public int tertiaryColor;
    public int quaternaryColor;
    public int fallbackColor;
    public int quinaryColor;

    /**
     * A fallback of 0 counts as unset, so a fully transparent black fallback is never returned.
     * The gray string is in #AARRGGBB form, with alpha 0x55 over RGB 0x666666.
     */
    public int getColor() {
        return getFallbackColor() != 0 ? getFallbackColor() : Color.parseColor("#55666666");
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryColorHex() {
        // Each hex getter formats the current int value through ArgbColorUtils.
        return ArgbColorUtils.toHex(getPrimaryColor());
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public String getSecondaryColorHex() {
        return ArgbColorUtils.toHex(getSecondaryColor());
    }

    public int getTertiaryColor() {
        return tertiaryColor;
    }

    public String getTertiaryColorHex() {
        return ArgbColorUtils.toHex(getTertiaryColor());
    }

    public int getQuaternaryColor() {
        return quaternaryColor;
    }

    public String getQuaternaryColorHex() {
        return ArgbColorUtils.toHex(getQuaternaryColor());
    }

    public int getQuinaryColor() {
        return quinaryColor;
    }

    public String getQuinaryColorHex() {
        return ArgbColorUtils.toHex(getQuinaryColor());
    }

    public int getFallbackColor() {
        return fallbackColor;
    }

    /**
     * Unlike getColor, this formats the raw field, so an unset fallback gives the hex form of 0,
     * not the gray.
     */
    public String getFallbackColorHex() {
        return ArgbColorUtils.toHex(getFallbackColor());
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setTertiaryColor(int tertiaryColor) {
        this.tertiaryColor = tertiaryColor;
    }

    public void setQuaternaryColor(int quaternaryColor) {
        this.quaternaryColor = quaternaryColor;
    }

    public void setQuinaryColor(int quinaryColor) {
        this.quinaryColor = quinaryColor;
    }

    public void setFallbackColor(int fallbackColor) {
        this.fallbackColor = fallbackColor;
    }

}
