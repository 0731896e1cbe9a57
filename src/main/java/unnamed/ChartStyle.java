/*
 * Holds one skin's colours and sizes and turns them into the values the UI asks for. Plain setters
 * store raw ints. Most getters read those ints directly or from nested style objects, and several
 * fall back to another field or a default when the stored value is 0, so 0 means unset. Each *Text
 * method formats the matching int as hex through ArgbColorUtils.colorToHex. The reversed flag
 * swaps which stored colour and gradient count as up or down, and setReversed passes it on to
 * shadowStyle.
 */
package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ChartStyle {

    public String name;
    public String symbol;
    /**
     * Besides getDecimals and getBackgroundColor, isDark tests this value and getLineWidthValue
     * falls back to it.
     */
    public int decimals;
    /**
     * Returned by both getScale and getTextColor.
     */
    public int scale;
    /**
     * Default gradient ends, returned by getGradientStart and getGradientEnd; no method here
     * changes them.
     */
    public int gradientStartColor = 0xffff6600;
    public int gradientEndColor = 0xffffcc00;
    /**
     * Cache for isDark, where null means not yet computed.
     */
    public Boolean dark = null;

    /**
     * The nested style objects are created with the skin, so getters such as getAxisStyle return a
     * live object that callers can change in place.
     */
    public ShadowStyle axisStyle = new ShadowStyle();
    public SizeConfig sizeConfig = new SizeConfig();
    public ColorSettings priceStyle = new ColorSettings();
    public RoundButtonStyle textStyle = new RoundButtonStyle();
    public ColorScheme indicatorStyle = new ColorScheme();
    public ChartColors gridStyle = new ChartColors();
    public ColorSetting shapeStyle = new ColorSetting();
    /**
     * 0 means unset; see getLineWidthValue.
     */
    public int lineWidth;
    public CalendarImportanceColors lineStyle = new CalendarImportanceColors();
    public AnalysisLevelColors shadowStyle = new AnalysisLevelColors();
    public PaddingStyle markerStyle = new PaddingStyle();
    /**
     * When true, getCurrentUpColor and getCurrentDownColor swap upColorAlt and upColor, and the
     * gradient lookups swap their keys.
     */
    public boolean reversed = false;
    /**
     * Named gradients added by addGradient. Both constructors create this list, so it exists
     * whichever one is used.
     */
    public List<NamedIntList> gradients;
    public int borderColor;
    public int labelColor;
    /**
     * 0 means unset, and getFillHeight then falls back to getUpColorDefault.
     */
    public int gridColor;
    public int primaryColor;
    public int upColor;
    public int upColorAlt;
    /**
     * Read by getUpColorDefault, where 0 selects a fixed fallback colour.
     */
    public int backgroundColor;

    public List points;
    public QuoteSnapshot seriesStyle;
    /**
     * With 0, getHighlightColorValue takes the sizeConfig highlight colour; any other value makes
     * it use fillColor or the up default.
     */
    public int fillMode;
    public int fillColor;
    public int volumeColor;
    public int volumeLabelColor;
    public int levelCount;
    /**
     * Starts null; getBandStyle creates it on first use.
     */
    public ColorTheme bandStyle;

    /**
     * Leaves sizeConfig at its defaults and every int field without an initialiser at 0, so each
     * getter with a 0 fallback uses that fallback.
     */
    public ChartStyle() {
        this.gradients = new ArrayList<>();
    }

    /**
     * The four trailing ints go to sizeConfig as height, value, width and depth. For example,
     * a=10, b=20, c=30, d=40 sets height 10, value 20, width 30 and depth 40.
     */
    public ChartStyle(String name, String symbol, int decimals, int scale, int a, int b, int c, int d) {
        this.name = name;
        this.symbol = symbol;
        this.decimals = decimals;
        this.scale = scale;
        setSizeConfigHeight(a);
        setSizeConfigValue(b);
        setSizeConfigWidth(c);
        setSizeConfigDepth(d);
        this.gradients = new ArrayList<>();
    }

    public ShadowStyle getAxisStyle() {
        return axisStyle;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Counterpart of upColor: used for up when reversed and for down otherwise.
     */
    public void setUpColorAlt(int upColorAlt) {
        this.upColorAlt = upColorAlt;
    }

    public String getAxisDecimalsText() {
        return ArgbColorUtils.colorToHex(getAxisDecimals());
    }

    public String getAxisSpacingText() {
        return ArgbColorUtils.colorToHex(getAxisSpacing());
    }

    public String getAxisPrecisionText() {
        return ArgbColorUtils.colorToHex(getAxisPrecision());
    }

    /**
     * Keeps shadowStyle's colour swap in step with this flag. The null check covers a shadowStyle
     * set to null through the public field.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
        if(shadowStyle != null)
            shadowStyle.setSwapColors(reversed);
    }

    public SizeConfig getSizeConfig() {
        return sizeConfig;
    }

    public String getName() {
        return name;
    }

    public PaddingStyle getMarkerStyle() {
        return markerStyle;
    }

    public void setSeriesStyle(QuoteSnapshot seriesStyle) {
        this.seriesStyle = seriesStyle;
    }

    public QuoteSnapshot getSeriesStyle() {
        return seriesStyle;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setPoints(List points) {
        this.points = points;
    }

    public List getPoints() {
        return points;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setVolumeColor(int volumeColor) {
        this.volumeColor = volumeColor;
    }

    public void setVolumeLabelColor(int volumeLabelColor) {
        this.volumeLabelColor = volumeLabelColor;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    /**
     * upColor is the up colour when not reversed and the down colour when reversed.
     */
    public void setUpColor(int upColor) {
        this.upColor = upColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setBandStyle(ColorTheme bandStyle) {
        this.bandStyle = bandStyle;
    }

    /**
     * The SizeConfigA to H accessors return sizeConfig colours as ints, except G, which comes from
     * priceStyle. The matching Text methods return the same values as hex through ArgbColorUtils.
     */
    public int getSizeConfigA() {
        return sizeConfig.getLightColor();
    }

    public String getSizeConfigAText() {
        return ArgbColorUtils.colorToHex(getSizeConfigA());
    }

    public int getSizeConfigB() {
        return sizeConfig.getMediumColor();
    }

    public String getSizeConfigBText() {
        return ArgbColorUtils.colorToHex(getSizeConfigB());
    }

    public int getSizeConfigC() {
        return sizeConfig.getDarkColor();
    }

    public String getSizeConfigCText() {
        return ArgbColorUtils.colorToHex(getSizeConfigC());
    }

    public int getSizeConfigD() {
        return sizeConfig.getAccentColor();
    }

    public String getSizeConfigDText() {
        return ArgbColorUtils.colorToHex(getSizeConfigD());
    }

    public int getSizeConfigE() {
        return sizeConfig.getBorderColor();
    }

    public String getSizeConfigEText() {
        return ArgbColorUtils.colorToHex(getSizeConfigE());
    }

    public int getSizeConfigF() {
        return sizeConfig.getHighlightColor();
    }

    public String getSizeConfigFText() {
        return ArgbColorUtils.colorToHex(getSizeConfigF());
    }

    public int getSizeConfigG() {
        return priceStyle.getNegativeColor();
    }

    public String getSizeConfigGText() {
        return ArgbColorUtils.colorToHex(getSizeConfigG());
    }

    public int getSizeConfigH() {
        return sizeConfig.getBaseColor();
    }

    public String getSizeConfigHText() {
        return ArgbColorUtils.colorToHex(getSizeConfigH());
    }

    public String getScaleText() {
        return ArgbColorUtils.colorToHex(decimals);
    }

    /**
     * Formats textStyle's index as hex, the same way as the colour values.
     */
    public String getTextStyleText() {
        return ArgbColorUtils.colorToHex(textStyle.getIndex());
    }

    public String getUpColorText() {
        return ArgbColorUtils.colorToHex(getUpColorDefault());
    }

    public String getUpColorAltText() {
        return ArgbColorUtils.colorToHex(upColorAlt);
    }

    public String getBorderColorText() {
        return ArgbColorUtils.colorToHex(borderColor);
    }

    public String getLabelColorText() {
        return ArgbColorUtils.colorToHex(labelColor);
    }

    public int getLabelColor() {
        return labelColor;
    }

    /**
     * Two skin names get a fixed colour, and every other name, including null, uses
     * indicatorStyle's near-black. Putting the constant first in equals keeps a null name from
     * throwing.
     */
    public int getBackgroundColorDefault() {
        if("Black".equals(name) || "NetstationDark".equals(name)) {
            return Color.parseColor("#ff292929");
        }
        return getIndicatorStyle().getNearBlack();
    }

    public String getScaleTextValue() {
        return ArgbColorUtils.colorToHex(scale);
    }

    /**
     * The skin's "backgroundcolor", which the config parser stores through setDecimals.
     */
    public int getBackgroundColor() {
        return decimals;
    }

    /**
     * The skin's "foregroundcolor", which the config parser stores through setScale.
     */
    public int getTextColor() {
        return scale;
    }

    public int getScale() {
        return scale;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setSizeConfigValue(int size) {
        this.sizeConfig.setValue(size);
    }

    public void setSizeConfigWidth(int width) {
        this.sizeConfig.setWidth(width);
    }

    public void setSizeConfigHeight(int height) {
        this.sizeConfig.setHeight(height);
    }

    public void setSizeConfigDepth(int depth) {
        this.sizeConfig.setDepth(depth);
    }

    public void setBorderWidth(int width) {
        this.backgroundColor = width;
    }

    public String getPrimaryColorText() {
        return ArgbColorUtils.colorToHex(getPrimaryColor());
    }
    public String getDownColorText() {
        return ArgbColorUtils.colorToHex(upColor);
    }

    /**
     * Returns upColorAlt when reversed, otherwise upColor, and getCurrentDownColor returns the
     * other. With upColor A and upColorAlt B, up and down are (A, B), or (B, A) when reversed.
     */
    public int getCurrentUpColor() {
        return reversed? upColorAlt : upColor;
    }

    /**
     * A lineWidth of 0 falls back to decimals: lineWidth 0 with decimals 5 gives 5, and lineWidth
     * 3 gives 3.
     */
    public int getLineWidthValue() {
        return lineWidth != 0 ? lineWidth : getDecimals();
    }

    public String getLineWidthText() {
        return ArgbColorUtils.colorToHex(getLineWidthValue());
    }

    public int getLevelCount() {
        return levelCount;
    }

    public String getLevelCountText() {
        return ArgbColorUtils.colorToHex(getLevelCount());
    }

    public String getSymbol() {
        return symbol;
    }

    public String getHighlightColorText() {
        return ArgbColorUtils.colorToHex(getHighlightColorValue());
    }
    /**
     * With fillMode 0 the result is sizeConfig's highlight colour, whatever fillColor holds.
     * Otherwise it is fillColor, or getUpColorDefault when fillColor is 0. For example, fillMode
     * 1, fillColor 0 and backgroundColor 0 give the fixed fallback of getUpColorDefault.
     */
    public int getHighlightColorValue() {
        if(fillMode == 0)
            return getSizeConfigF();
        return fillColor != 0 ? fillColor : getUpColorDefault();
    }

    public int getGradientStart() {
        return gradientStartColor;
    }
    public int getGradientEnd() {
        return gradientEndColor;
    }
    public String getFillHeightText() {
        return ArgbColorUtils.colorToHex(getFillHeight());
    }

    /**
     * gridColor 0 falls back to getUpColorDefault, so with gridColor 0 and backgroundColor 0 the
     * result is the fixed fallback colour.
     */
    public int getFillHeight() {
        return gridColor != 0 ? gridColor : getUpColorDefault();
    }

    public String getGridTextSizeText() {
        return ArgbColorUtils.colorToHex(getGridTextSize());
    }

    /**
     * Read from priceStyle's positive colour, not from gridStyle.
     */
    public int getGridTextSize() {
        return priceStyle.getPositiveColor();
    }

    public int getFillColorValue() {
        return fillMode != 0 ? fillMode : fillColor != 0 ? fillColor : getUpColorDefault();
    }

    public String getFillColorText() {
        return ArgbColorUtils.colorToHex(getFillColorValue());
    }

    public String getVolumeHeightText() {
        return ArgbColorUtils.colorToHex(getVolumeHeight());
    }

    public int getVolumeHeight() {
        return volumeColor;
    }

    public String getVolumeLabelColorText() {
        return ArgbColorUtils.colorToHex(getVolumeLabelColor());
    }

    /**
     * Appends without checking names. A second gradient with a name already present is never
     * returned, because the lookups stop at the first match.
     */
    public void addGradient(NamedIntList value) {
        gradients.add(value);
    }

    /**
     * When not reversed this looks for downGradient, and when reversed for upGradient, each by
     * exact, case-sensitive name.
     */
    public NamedIntList getGradientUp() {
        String key = (reversed ? "upGradient" : "downGradient");

        // Linear scan in insertion order that returns the first entry named key.
        for(int i = 0; i < gradients.size();i++) {
            if(gradients.get(i).getName().equals(key))
                return gradients.get(i);
        }

        // no stored gradient: fall back to a flat one in the current color
        NamedIntList result = new NamedIntList();
        // The fallback holds two entries of getCurrentDownColor: upColorAlt when not reversed and
        // upColor when reversed. Each call builds a new list, so changes made to it aren't kept.
        result.add(getCurrentDownColor());
        result.add(getCurrentDownColor());
        return result;
    }

    public NamedIntList getGradientDown() {
        // Mirror of getGradientUp with the keys swapped; the flat fallback uses getCurrentUpColor
        // twice.
        String key = (reversed ? "downGradient" : "upGradient");

        for(int i = 0; i < gradients.size();i++) {
            if(gradients.get(i).getName().equals(key))
                return gradients.get(i);
        }

        NamedIntList result = new NamedIntList();
        result.add(getCurrentUpColor());
        result.add(getCurrentUpColor());
        return result;
    }

    /**
     * backgroundColor 0 yields the fixed fallback colour, parsed on each call. Any other value is
     * returned as is, even one whose alpha byte is 0.
     */
    public int getUpColorDefault() {
        return backgroundColor != 0 ? backgroundColor : Color.parseColor("#ff00ddff");
    }
    public int getVolumeLabelColor() {
        return volumeLabelColor;
    }

    public int getCurrentDownColor() {
        return reversed ? upColor : upColorAlt;
    }

    public void setFillMode(int mode) {
        this.fillMode = mode;
    }

    /**
     * The axis getters read axisStyle: spacing is its offset, decimals its colour and precision
     * its radius.
     */
    public int getAxisSpacing() {
        return axisStyle.getOffset();
    }

    public int getAxisDecimals() {
        return axisStyle.getColor();
    }

    public int getAxisPrecision() {
        return axisStyle.getRadius();
    }

    /**
     * primaryColor 0 falls back to indicatorStyle's faint-text colour or that scheme's default.
     */
    public int getPrimaryColor() {
        return primaryColor != 0 ? primaryColor : getIndicatorStyle().getFaintTextOrDefault();
    }

    /**
     * The colour paired with getPrimaryColor (gradient end, second tree level, bearish trend). No
     * skin attribute sets it, so it is indicatorStyle's black.
     */
    public int getSecondaryColor() {
        return getIndicatorStyle().getBlackOrDefault();
    }

    /**
     * Backs the action bar, default background, primary-fallback and secondary colours, so
     * replacing indicatorStyle changes all of them.
     */
    public ColorScheme getIndicatorStyle() {
        return indicatorStyle;
    }

    public AnalysisLevelColors getShadowStyle() {
        return shadowStyle;
    }

    public ChartColors getGridStyle() {
        return gridStyle;
    }

    public RoundButtonStyle getTextStyle() {
        return textStyle;
    }

    public CalendarImportanceColors getLineStyle() {
        return lineStyle;
    }

    public ColorSettings getPriceStyle() {
        return priceStyle;
    }

    public ColorSetting getShapeStyle() {
        return shapeStyle;
    }

    /**
     * Created on first use, so the result is never null. Later calls return the same object until
     * setBandStyle replaces it.
     */
    public ColorTheme getBandStyle() {
        if(bandStyle == null)
            bandStyle = new ColorTheme();
        return bandStyle;
    }

    /**
     * Computed once from decimals and cached in dark. A later setDecimals doesn't change the
     * answer unless dark is reset to null.
     */
    public boolean isDark() {
        if(dark == null)
            dark = ArgbColorUtils.isDarkColor(decimals);
        return dark;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * The skin is the app's theme: callers reach the skin's colours through getTheme() and
     * getPalette() as well as directly, so both give this skin.
     */
    public ChartStyle getTheme() {
        return this;
    }

    public ChartStyle getPalette() {
        return this;
    }

    /**
     * The action bar colours of the skin (its &lt;actionBar&gt; element).
     */
    public ColorScheme getColorScheme() {
        return getIndicatorStyle();
    }

    /**
     * The action bar "iconColor", with the scheme's default when unset.
     */
    public int getIconColor() {
        return getIndicatorStyle().getLightTextOrDefault();
    }

    /**
     * The action bar "iconSecondaryColor", the tint laid over an icon in iconColor.
     */
    public int getIconTint() {
        return getIndicatorStyle().getDarkTextOrDefault();
    }

    /**
     * The action bar "stateColor", the colour of a pressed icon.
     */
    public int getIconPressedColor() {
        return getIndicatorStyle().getFaintTextOrDefault();
    }

    /**
     * The action bar "actionBarColor", behind the icons.
     */
    public int getIconBackgroundColor() {
        return getIndicatorStyle().getNearBlack();
    }

    /**
     * The skin's "buttoncolor" (fallback through getUpColorDefault), the accent of buttons,
     * links and selected controls.
     */
    public int getAccentColor() {
        return getUpColorDefault();
    }

    /**
     * The skin has no link colour of its own; links take the accent ("buttoncolor").
     */
    public int getLinkColor() {
        return getAccentColor();
    }

    /**
     * The &lt;lines&gt; "timeFontColor", the secondary text of the skin. When unset it falls
     * back to the skin's "foregroundcolor".
     */
    public int getSecondaryTextColor() {
        return getSizeConfigF() != 0 ? getSizeConfigF() : getTextColor();
    }

    /**
     * The skin has no hint colour of its own; hints take the secondary text colour.
     */
    public int getHintColor() {
        return getSecondaryTextColor();
    }

    /**
     * The skin has no disabled colour of its own; disabled text and icons take the secondary
     * text colour.
     */
    public int getDisabledColor() {
        return getSecondaryTextColor();
    }

    /**
     * The &lt;lines&gt; "separator" colour.
     */
    public int getSeparatorColor() {
        return getSizeConfigD();
    }

    /**
     * The &lt;lines&gt; "oddBackColor".
     */
    public int getOddRowColor() {
        return getSizeConfigB();
    }

    /**
     * The &lt;lines&gt; "evenBackColor".
     */
    public int getEvenRowColor() {
        return getSizeConfigH();
    }

    /**
     * The &lt;headerskin&gt; "fontColor".
     */
    public int getHeaderTextColor() {
        return getAxisDecimals();
    }

    /**
     * The &lt;headerskin&gt; "backColor".
     */
    public int getHeaderBackgroundColor() {
        return getAxisSpacing();
    }

    /**
     * The skin's "containercolor" (fallback "backgroundcolor"), behind panels and content.
     */
    public int getPanelColor() {
        return getLineWidthValue();
    }

}
