package unnamed;

/**
 * Style of the high-low-close plot ("candlep" in the chart settings): the down (dstk), up (ustk)
 * and close (cstk) colours, the stroke width (sw) and visibility (vis). Values stay null when a
 * setting is absent. In reversed (historical) order the high and low colours change places.
 */
public class QuoteService {
    public Integer downStroke;
    public Integer upStroke;
    public Integer closeStroke;
    public Float strokeWidth;
    public Boolean visible;
    public boolean reversed;

    public QuoteService(Integer downStroke, Integer upStroke, Integer closeStroke, Float strokeWidth, Boolean visible) {
        this.downStroke = downStroke;
        this.upStroke = upStroke;
        this.closeStroke = closeStroke;
        this.strokeWidth = strokeWidth;
        this.visible = visible;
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

    /** Colour of the high series. */
    public int getHighName() {
        return reversed ? upStroke : downStroke;
    }

    /** Colour of the low series. */
    public int getLowName() {
        return reversed ? downStroke : upStroke;
    }

    /** Colour of the close series. */
    public int getCloseName() {
        return closeStroke;
    }
}
