package unnamed;

/**
 * Style of the open-high-low-close plot ("ohlcp" in the chart settings): the open (ostk), down
 * (dstk), up (ustk) and close (cstk) colours, the stroke width (sw) and visibility (vis). Values
 * stay null when a setting is absent. In reversed (historical) order the high and low colours
 * change places.
 */
public class WorkspaceService {
    public Integer openStroke;
    public Integer downStroke;
    public Integer upStroke;
    public Integer closeStroke;
    public Float strokeWidth;
    public Boolean visible;
    public boolean reversed;

    public WorkspaceService(Integer openStroke, Integer downStroke, Integer upStroke, Integer closeStroke,
            Float strokeWidth, Boolean visible) {
        this.openStroke = openStroke;
        this.downStroke = downStroke;
        this.upStroke = upStroke;
        this.closeStroke = closeStroke;
        this.strokeWidth = strokeWidth;
        this.visible = visible;
    }

    public Integer getOpenStroke() {
        return openStroke;
    }

    public Integer getDownStroke() {
        return downStroke;
    }

    public Integer getUpStroke() {
        return upStroke;
    }

    public Integer getCloseStroke() {
        return closeStroke;
    }

    public Float getStrokeWidth() {
        return strokeWidth;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /** Colour of the open series. */
    public int getOpen() {
        return openStroke;
    }

    /** Colour of the high series. */
    public int getHigh() {
        return reversed ? upStroke : downStroke;
    }

    /** Colour of the low series. */
    public int getLow() {
        return reversed ? downStroke : upStroke;
    }

    /** Colour of the close series. */
    public int getClose() {
        return closeStroke;
    }
}
