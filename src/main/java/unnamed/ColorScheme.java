/*
 * Holds six ARGB colors parsed from fixed strings when an instance is built. Each is exposed as an
 * int and, through ArgbColorUtils.toHex, as a hex string. Setters may store 0. getNearBlack,
 * getGray and the OrDefault getters treat 0 as unset and return the starting color instead. The
 * plain getters and their Hex forms return whatever is stored. The action-bar getters at the end
 * map UI roles onto the fallback getters.
 */
package unnamed;

import android.graphics.Color;

public class ColorScheme {
    public int black = Color.parseColor("#ff000000");
    public int nearBlack = Color.parseColor("#ff101010");
    public int gray = Color.parseColor("#ffaaaaaa");
    public int darkText = Color.parseColor("#99333333");
    public int lightText = Color.parseColor("#99cccccc");
    public int faintText = Color.parseColor("#55666666");

    public int getBlack() {
        return this.black;
    }

    /**
     * Reads the stored value directly, so after setBlack(0) this returns the hex of 0, not the
     * default.
     */
    public String getBlackHex() {
        return ArgbColorUtils.toHex(getBlack());
    }

    public int getNearBlack() {
        int i = this.nearBlack;
        return i == 0 ? Color.parseColor("#ff101010") : i;
    }

    public String getNearBlackHex() {
        return ArgbColorUtils.toHex(getNearBlack());
    }

    public int getLightTextOrDefault() {
        // Because 0 counts as unset, fully transparent black can never be used here; it always
        // falls back to the parsed color.
        return getLightText() != 0 ? getLightText() : Color.parseColor("#99cccccc");
    }

    public int getDarkTextOrDefault() {
        return getDarkText() != 0 ? getDarkText() : Color.parseColor("#99333333");
    }

    public int getBlackOrDefault() {
        return getBlack() != 0 ? getBlack() : Color.parseColor("#ff000000");
    }

    public int getGray() {
        int i = this.gray;
        return i == 0 ? Color.parseColor("#ffaaaaaa") : i;
    }

    public String getGrayHex() {
        return ArgbColorUtils.toHex(getGray());
    }

    /**
     * Identical to getGray, including the fallback when the stored value is 0.
     */
    public int getGrayValue() {
        return getGray();
    }

    public int getFaintTextOrDefault() {
        return getFaintText() != 0 ? getFaintText() : Color.parseColor("#55666666");
    }

    public int getLightText() {
        return this.lightText;
    }

    public String getLightTextHex() {
        return ArgbColorUtils.toHex(getLightText());
    }

    public int getDarkText() {
        return this.darkText;
    }

    public String getDarkTextHex() {
        return ArgbColorUtils.toHex(getDarkText());
    }

    public int getFaintText() {
        return this.faintText;
    }

    public String getFaintTextHex() {
        return ArgbColorUtils.toHex(getFaintText());
    }

    public void setBlack(int color) {
        this.black = color;
    }

    public void setNearBlack(int nearBlack) {
        this.nearBlack = nearBlack;
    }

    public void setGray(int color) {
        this.gray = color;
    }

    public void setDarkText(int darkText) {
        this.darkText = darkText;
    }

    public void setLightText(int lightText) {
        this.lightText = lightText;
    }

    public void setFaintText(int faintText) {
        this.faintText = faintText;
    }

    /**
     * The action bar "iconColor".
     */
    public int getIconColor() {
        return getLightTextOrDefault();
    }

    /**
     * The action bar "stateColor", the colour of a pressed or selected item.
     */
    public int getPressedColor() {
        return getFaintTextOrDefault();
    }

    /**
     * The action bar "abSeparatorColor".
     */
    public int getDividerColor() {
        return getBlackOrDefault();
    }

    /**
     * The action bar "actionBarColor".
     */
    public int getBackgroundColor() {
        return getNearBlack();
    }

    /**
     * The action bar "actionBarFontColor".
     */
    public int getTextColor() {
        return getGray();
    }
}
