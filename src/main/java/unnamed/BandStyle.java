/*
 * Holds one band's colours and three font roles as public mutable fields, each with a getter and a
 * setter that do no validation. The constructor sets the defaults: white for the light colour, a
 * dark grey "#191919" for text and titles, a mid grey for hints, and a "Futura" FontEntry for the
 * title, body and caption fonts. Callers can change any value afterwards, either through the
 * setters or by writing the fields directly.
 */
package unnamed;

import android.graphics.Color;

/**
 * Colours and fonts for a band. Colours are ARGB ints, and the Hex getters convert them through
 * ArgbColorUtils.
 */
public class BandStyle {
    /**
     * Colours are ARGB ints; "#rrggbb" strings passed to Color.parseColor give an alpha of 0xff,
     * so every default colour is fully opaque.
     */
    public int lightColor;
    public int textColor;

    public int titleColor;
    public int hintColor;

    public FontEntry titleFont;
    public FontEntry bodyFont;
    public FontEntry captionFont;

    public BandStyle(){
        //默认
        lightColor = Color.parseColor("#ffffff");
        textColor = Color.parseColor("#191919");

        titleColor = Color.parseColor("#191919");
        hintColor = Color.parseColor("#999999");


        // Each role gets its own FontEntry instance rather than sharing one.
        titleFont = new FontEntry("Futura");
        bodyFont = new FontEntry("Futura");
        captionFont = new FontEntry("Futura");
    }


    public FontEntry getCaptionFont() {
        return captionFont;
    }

    public int getHintColor() {
        return hintColor;
    }
    /**
     * Reads through getHintColor() rather than the field, so a subclass that overrides the getter
     * also changes the hex form.
     */
    public String getHintColorHex(){
        return ArgbColorUtils.toHex(getHintColor());
    }

    public int getTitleColor() {
        return titleColor;
    }
    public String getTitleColorHex(){
        return ArgbColorUtils.toHex(getTitleColor());
    }

    public FontEntry getBodyFont() {
        return bodyFont;
    }

    public FontEntry getTitleFont() {
        return titleFont;
    }

    public int getLightColor() {
        return lightColor;
    }
    public String getLightColorHex(){
        return ArgbColorUtils.toHex(getLightColor());
    }

    public int getTextColor() {
        return textColor;
    }
    public String getTextColorHex(){
        return ArgbColorUtils.toHex(getTextColor());
    }


    /**
     * The setters store the given reference as is, so later changes to a shared FontEntry also
     * show in this style.
     */
    public void setCaptionFont(FontEntry val) {
        this.captionFont = val;
    }

    public void setHintColor(int val) {
        this.hintColor = val;
    }

    public void setTitleColor(int val) {
        this.titleColor = val;
    }

    public void setBodyFont(FontEntry val) {
        this.bodyFont = val;
    }

    public void setTitleFont(FontEntry val) {
        this.titleFont = val;
    }


    public void setLightColor(int val) {
        this.lightColor = val;
    }

    public void setTextColor(int val) {
        this.textColor = val;
    }

}
