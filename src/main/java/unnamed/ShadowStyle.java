/*
 * Mutable shadow settings for color, offset and radius. Offset and radius start at zero and color
 * starts at a fixed default.
 */
package unnamed;

public class ShadowStyle {
    public int color = -16777216;
    public int offset = 0;
    public int radius = 0;

    public int getColor() {
        return this.color;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
