/*
 * Draws a marker as a filled circle with an outline at a given point. The fill and stroke colours
 * can be changed after construction. The radius and label are fixed once the marker is built.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleMarker extends MarkerBase {

	public int fillColor;
	public int strokeColor;
	public final String label;
	public final float radius;

	public CircleMarker(int fillColor, int strokeColor, float radius, String label) {
		this.radius = radius;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Paints the fill before the stroke so the outline sits on top. The caller's Paint is left in
	 * STROKE style with the stroke colour, so a caller that reuses it must set style and colour
	 * again.
	 */
	@Override
	public final void draw(Canvas canvas, Paint paint, float x, float y) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawCircle(x, y, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		canvas.drawCircle(x, y, radius, paint);
	}

	public final float getRadius() {
		return radius;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * @return the fillColor
	 */
	public int getFillColor() {
		return fillColor;
	}

	/**
	 * @return the strokeColor
	 */
	public int getStrokeColor() {
		return strokeColor;
	}
}
