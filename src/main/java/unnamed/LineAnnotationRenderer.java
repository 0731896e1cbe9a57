/*
 * Draws a text annotation as a filled label box with its text centered on the anchor x, and
 * hit-tests that same box. drawAnnotation measures the text and keeps its width and height in
 * fields, which getAnnotationBounds and intersects reuse later, so the bounds always follow the
 * most recently drawn annotation. Paint state changed for drawing is put back for the caller.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Map;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;

public class LineAnnotationRenderer {

    public TradingChartView renderer;
    /**
     * Written by drawAnnotation and read by getAnnotationBounds; both stay 0 until the first draw.
     */
    public float textHeight;
    public float textWidth;
    /**
     * Maps font names to Typeface objects; a name not in the map gives null, and setTypeface(null)
     * clears the typeface.
     */
    public Map typefaces;

    public LineAnnotationRenderer(TradingChartView renderer) {
        this.renderer = renderer;
        this.typefaces = FontUtils.getSystemFontMap();
    }

    public final void drawAnnotation(Canvas canvas, float x, float y, float x2, float y2, TextPaint textPaint, Paint paint, LineAnnotation annotation) {
        // Each TextPaint property changed below is saved here and restored at the end; paint
        // itself is left with FILL style and the box color.
        float strokeWidth = textPaint.getStrokeWidth();
        int color = textPaint.getColor();
        Paint.Style style = textPaint.getStyle();
        Typeface typeface = textPaint.getTypeface();
        float textSize = textPaint.getTextSize();
        Paint.Align textAlign = textPaint.getTextAlign();
        textPaint.setStrokeWidth(0.0f);
        textPaint.setColor(annotation.z0());
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface((Typeface) this.typefaces.get(annotation.x0()));
        // Font size is scaled by AppGlobals.density; for example, size 12 at density 2 gives
        // 24-pixel text.
        textPaint.setTextSize(annotation.A0() * AppGlobals.density);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        String text = annotation.y0();
        this.textWidth = textPaint.measureText(text);
        // ascent is negative, so for example ascent -18 and descent 5 give a line height of 23.
        this.textHeight = fontMetrics.descent - fontMetrics.ascent;
        textPaint.setTextAlign(Paint.Align.LEFT);
        float width = this.textWidth;
        float height = this.textHeight;
        // The label box starts one text line below the anchor point.
        float top = y + height;
        float bottom = top + height;
        // The baseline sits descent above the box bottom and is truncated to a whole pixel, so
        // descenders end at the box edge.
        float baseline = (int) (bottom - fontMetrics.descent);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(annotation.w0());
        // The edges come out at x - width/2 and x + width/2; for example, x 100 and width 40 give
        // a box from 80 to 120.
        canvas.drawRect(x - width / 2.0f, top, (x + width) - width / 2.0f, bottom, paint);
        canvas.drawText(text, x - width / 2.0f, baseline, textPaint);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(color);
        textPaint.setStyle(style);
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(textAlign);
    }

    public boolean drawAnnotationPreservingPaint(Canvas canvas,
                                                 Paint paint,
                                                 TextPaint textPaint,
                                                 LineAnnotation annotation,
                                                 int figIndex,
                                                 float[] points,
                                                 float[] otherPoints,
                                                 int startIndex,
                                                 int endIndex,
                                                 int left,
                                                 int top,
                                                 int right,
                                                 int bottom,
                                                 float scale,
                                                 ArrayList labels,
                                                 double value) {
        // Only paint is saved here, because drawAnnotation restores textPaint itself; points[0]
        // and points[1] are the anchor, and true is returned in every case.
        Paint.Style style = paint.getStyle();
        int alpha = paint.getAlpha();
        int color = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        this.drawAnnotation(canvas, points[0], points[1], Float.NaN, Float.NaN, textPaint, paint, annotation);
        paint.setStyle(style);
        paint.setAlpha(alpha);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return true;
    }

    /**
     * Rebuilds the box drawAnnotation drew, from the anchor in points and the stored text size.
     */
    public final RectF getAnnotationBounds(float[] points, float[] otherPoints) {
        float x = points[0];
        float width = this.textWidth;
        float y = points[1];
        float height = this.textHeight;
        float top = y + height;
        RectF bounds = new RectF(x - width / 2.0f, top, x + width - width / 2.0f, height + top);
        return bounds;
    }

    /**
     * Treats the hit area as a square of half-side r around (xc, yc) and reports whether it
     * overlaps the label box; any line that is not a LineAnnotation gives false.
     */
    public boolean intersects(Line line, int figIndex, float r, float xc, float yc, float[] xPoints,
                              float[] yPoints) {

        if (!(line instanceof LineAnnotation)) {
            return false;
        }

        boolean result = RectF.intersects(
                this.getAnnotationBounds(xPoints, yPoints),
                new RectF(
                        xc - r, yc - r,
                        xc + r, yc + r
                )
        );
        return result;
    }
}
