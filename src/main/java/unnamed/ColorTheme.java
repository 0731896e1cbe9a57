package unnamed;

/**
 * The style of the dashboard widgets in a skin, as the config parser reads it from the skin's
 * &lt;widget&gt; element: text colour, odd and even row backgrounds, detail text colour, and the
 * normal, header and detail fonts (name and size). The colour getters give the hex text the config
 * files hold ("RRGGBB", or "AARRGGBB" when not opaque), so that a written skin reads back the same.
 */
public class ColorTheme {
    public int foreColor;
    public int oddBackColor;
    public int evenBackColor;
    public int detailFontForeColor;
    public FontSpec fontNormal;
    public FontSpec fontHeader;
    public FontSpec detailFont;

    public void setForeColor(int color) {
        this.foreColor = color;
    }

    public void setOddBackColor(int color) {
        this.oddBackColor = color;
    }

    public void setEvenBackColor(int color) {
        this.evenBackColor = color;
    }

    public void setDetailFontForeColor(int color) {
        this.detailFontForeColor = color;
    }

    public void setFontNormal(FontSpec font) {
        this.fontNormal = font;
    }

    public void setFontHeader(FontSpec font) {
        this.fontHeader = font;
    }

    public void setDetailFont(FontSpec font) {
        this.detailFont = font;
    }

    public String getForeColor() {
        return ArgbColorUtils.toHex(foreColor);
    }

    public String getOddBackColor() {
        return ArgbColorUtils.toHex(oddBackColor);
    }

    public String getEvenBackColor() {
        return ArgbColorUtils.toHex(evenBackColor);
    }

    public String getDetailFontForeColor() {
        return ArgbColorUtils.toHex(detailFontForeColor);
    }

    public FontSpec getFontNormal() {
        return fontNormal;
    }

    public FontSpec getFontHeader() {
        return fontHeader;
    }

    public FontSpec getDetailFont() {
        return detailFont;
    }
}
