/*
 * Holds the display settings of one Fibonacci line drawing and its ordered points. The constructor
 * sets the flags, and addPoint and the setters fill in the rest.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class FibonacciLineItem {

    public String lineType;
    public boolean expandFiboLeft;
    public boolean expandFiboRight;
    public boolean showValues;
    public boolean showPercent;

    public String tlnType;
    /**
     * Boxed, so it stays null until setLineWidth is called; linePlotColor works the same way.
     */
    public Integer lineWidth;
    public Integer linePlotColor;

    /**
     * Starts empty; getFibonacciPoints returns this live list, so changes made by callers show up
     * here.
     */
    public List<FibonacciPoint> fibonacciPoints;

    public FibonacciLineItem(String aLineType, boolean aExpandFiboLeft, boolean aExpandFiboRight, boolean aShowValues, boolean aShowPercent) {
        lineType = aLineType;
        expandFiboLeft = aExpandFiboLeft;
        expandFiboRight = aExpandFiboRight;
        showValues = aShowValues;
        showPercent = aShowPercent;
        fibonacciPoints = new LinkedList<>();
    }

    /**
     * Appends, keeping points in the order they were added.
     */
    public void addPoint(FibonacciPoint point) {
        fibonacciPoints.add(point);
    }

    public Integer getLineWidth() {
        return lineWidth;
    }

    public List<FibonacciPoint> getFibonacciPoints() {
        return fibonacciPoints;
    }

    public String getLineType() {
        return lineType;
    }

    public Integer getLinePlotColor() {
        return linePlotColor;
    }

    public boolean isExpandFiboLeft() {
        return expandFiboLeft;
    }

    public boolean isExpandFiboRight() {
        return expandFiboRight;
    }

    public boolean isShowPercent() {
        return showPercent;
    }

    public boolean isShowValues() {
        return showValues;
    }

    public void setLineWidth(Integer aLineWidth) {
        lineWidth = aLineWidth;
    }

    public void setLinePlotColor(Integer aLinePlotColor) {
        linePlotColor = aLinePlotColor;
    }

    /**
     * tlnType has no getter in this class; it shows up only in toString.
     */
    public void setTlnType(String aTlnType) {
        tlnType = aTlnType;
    }

    @Override
    public String toString() {
        return "FibonacciLineItemXML [lineType=" + lineType + ", expandFiboLeft=" + expandFiboLeft
                + ", expandFiboRight=" + expandFiboRight + ", showValues=" + showValues + ", showPercent="
                + showPercent + ", tlnType=" + tlnType + ", linePlotColor=" + linePlotColor + ", fibonacciPoints="
                + fibonacciPoints + "]";
    }

}
