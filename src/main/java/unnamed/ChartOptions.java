package unnamed;

/**
 * Style of bar plots ("barp" in the chart settings): line width (sw), bar width (bw) and whether
 * the plot is shown (vis).
 */
public class ChartOptions {
    public final float width;
    public final float barWidth;
    public final boolean visible;
    /** The named bar colors of the plot (cfls/clr). */
    public final LineColorList colors = new LineColorList();

    public ChartOptions(float width, float barWidth, boolean visible) {
        this.width = width;
        this.barWidth = barWidth;
        this.visible = visible;
    }

    public float getWidth() {
        return width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public LineColorList getColors() {
        return colors;
    }

    public boolean isVisible() {
        return visible;
    }
}
