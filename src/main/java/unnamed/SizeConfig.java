package unnamed;

/**
 * The list colours of a skin, as the config parser reads them from its &lt;lines&gt; element:
 * odd and even row backgrounds, normal and time (secondary) text, the row separator, the news
 * separator and the quote colour. A skin built in code gives the first four through setHeight,
 * setValue, setWidth and setDepth (the order of ChartStyle's constructor: odd row, even row, text,
 * secondary text). ChartStyle reads them back as its light (text), medium (odd row), base (even
 * row), highlight (secondary text), accent (separator), dark (quote) and border (news separator)
 * colours.
 */
public class SizeConfig {
    public int oddBackColor;
    public int evenBackColor;
    public int normalFontColor;
    public int timeFontColor;
    public int separatorColor;
    public int newsSeparatorColor;
    public int quoteColor;

    public void setOddBackColor(int color) {
        this.oddBackColor = color;
    }

    public void setEvenBackColor(int color) {
        this.evenBackColor = color;
    }

    public void setNormalFontColor(int color) {
        this.normalFontColor = color;
    }

    public void setTimeFontColor(int color) {
        this.timeFontColor = color;
    }

    public void setSeparatorColor(int color) {
        this.separatorColor = color;
    }

    public void setNewsSeparatorColor(int color) {
        this.newsSeparatorColor = color;
    }

    public void setQuoteColor(int color) {
        this.quoteColor = color;
    }

    public void setHeight(int color) {
        setOddBackColor(color);
    }

    public void setValue(int color) {
        setEvenBackColor(color);
    }

    public void setWidth(int color) {
        setNormalFontColor(color);
    }

    public void setDepth(int color) {
        setTimeFontColor(color);
    }

    public int getLightColor() {
        return normalFontColor;
    }

    public int getMediumColor() {
        return oddBackColor;
    }

    public int getBaseColor() {
        return evenBackColor;
    }

    public int getHighlightColor() {
        return timeFontColor;
    }

    public int getAccentColor() {
        return separatorColor;
    }

    public int getDarkColor() {
        return quoteColor;
    }

    public int getBorderColor() {
        return newsSeparatorColor;
    }
}
