/*
 * Holds a drawing style for one series, made up of color, width, alpha and visibility, all set
 * once in the constructor and exposed through getters as well as through public final fields.
 */
package unnamed;

public class SeriesStyle {

    public final int color;
    public final int width;
    public final float alpha;
    public final boolean visible;

    public SeriesStyle(int color, int width, float alpha, boolean visible) {
        this.color = color;
        this.width = width;
        this.alpha = alpha;
        this.visible = visible;
    }

    public int getColor() {
        return this.color;
    }

    public int getWidth() {
        return this.width;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
