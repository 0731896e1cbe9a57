/*
 * Canvas drawing helpers for a chart: background fill, number formatting, text placed through a
 * StaticLayout or split into lines, and a legend that lays out one entry per title from left to
 * right. drawLegend is the main path. For each entry it measures the text, then uses exceedsBounds
 * to wrap to a new row or to cut the text with an ellipsis, and unless it is only measuring it
 * calls the subclass's drawSeriesLabel and then drawMultilineText. Subclasses supply
 * getLabelOffset, the width reserved before each entry's text, and drawSeriesLabel. When the
 * renderer is a vertical XYMultipleSeriesRenderer, the height limit takes the place of the width
 * limit.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class ChartDrawer {
    public final void drawBackground(ChartSettings3 renderer, Canvas canvas, int x, int y, int width, int height, Paint paint, boolean newColor, int color) {
        // Fills only when the renderer enables a background or the caller forces a colour; a
        // forced colour wins over the renderer's background colour.
        if (renderer.isBackgroundEnabled() || newColor) {
            if (newColor) {
                paint.setColor(color);
            } else {
                paint.setColor(renderer.getBackgroundColor());
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    public boolean exceedsBounds(float width, ChartSettings3 renderer, int legendWidth, int legendHeight) {
        // Compares against legendWidth unless the renderer is vertical, where legendHeight is the
        // limit instead; e.g. width 250 with limits 200 and 300 exceeds only in horizontal mode.
        boolean exceeds = width > legendWidth;
        if (isVertical(renderer)) {
            exceeds = width > legendHeight;
        }
        return exceeds;
    }

    public boolean isVertical(ChartSettings3 renderer) {
        return renderer instanceof XYMultipleSeriesRenderer && ((XYMultipleSeriesRenderer) renderer).getOrientation() == XYMultipleSeriesRenderer.Orientation.VERTICAL;
    }

    public String formatNumber(double value) {
        // Whole numbers print without a decimal part: 3.0 gives "3", while 2.5 stays "2.5".
        return (value == Math.round(value)) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }

    public void drawLayoutText(Canvas canvas, CharSequence text, float width, float x, TextPaint textPaint, int y) {
        // The last int argument is the wrap width of the layout; the two float arguments are the
        // horizontal and vertical translation, undone after drawing so the canvas is left as it
        // was.
        StaticLayout layout = new StaticLayout(text, textPaint, y, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.translate(width, x);
        layout.draw(canvas);
        canvas.translate(-width, -x);
    }

    public abstract int getLabelOffset(int index);

    public void drawMultilineText(Canvas canvas, String text, float xPosition, float yPosition, Paint paint){
        String lines[] = text.split("\n");
        Rect bounds = new Rect();
        int offset = 0;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], xPosition, yPosition + offset, paint);
            String line = lines[i];
            paint.getTextBounds(line, 0, line.length(), bounds);
            // Each following line starts below the previous one by that line's measured height
            // plus 5 pixels, so lines with tall glyphs push the rest further down.
            offset += bounds.height() + 5;
        }
    }

    public void drawSpacedText(Canvas canvas, String text, float xPosition, float yPosition, Paint paint, int offsetSpace){
        String lines[] = text.split("\n");
        int offset = 0;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], xPosition, yPosition + offset, paint);
            // Unlike drawMultilineText, the step is fixed at offsetSpace plus 5, whatever the
            // glyph heights.
            offset +=offsetSpace+5;
        }
    }

    public abstract void drawSeriesLabel(Canvas canvas, ChartRenderer2 ren, float xPosition, float yPosition, int index,Paint paint );

    /**
     * Draws the legend entries (unless only calculating) and returns the height the legend needs.
     */
    public int drawLegend(Canvas canvas, ChartSettings3 renderer, String[] titles, int left, int right, int x, int y, int width, int height, Paint paint, boolean calculate) {
        // Starting height of the legend; every wrapped row adds one title size, and the returned
        // value adds one more.
        float legendSize = 32.0F;
        // Nothing is laid out unless the renderer reports hasShadow; then the result is just 32
        // plus the title size, rounded.
        if (renderer.hasShadow()) {
            float padding = 10.0F;
            float xPos = (float) left;
            // Baseline of the first row, derived from the x, width and height arguments plus the
            // 32-pixel start.
            float yPos = (float) (x + width - height) + legendSize;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(renderer.getTitleSize());
            int itemCount = Math.min(titles.length, renderer.getItemCount());
            float tempX = xPos;

            for (int i = 0; i < itemCount; i++) {
                float labelOffset = (float) getLabelOffset(i);
                String text = titles[i];
                // Series colours are used only when there is one title per renderer item;
                // otherwise every entry is light grey.
                if (titles.length == renderer.getItemCount()) {
                    paint.setColor(renderer.getItem(i).getFirstSeriesId());
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                float[] tempWidth = new float[text.length()];
                // The per-character widths are summed to get the entry's width; the same array is
                // reused below by breakText.
                paint.getTextWidths(text, tempWidth);
                float textWidth = 0.0F;

                for (float p : tempWidth) {
                    textWidth += p;
                }

                float currentPadding = labelOffset + padding + textWidth;
                // Wrap to the next line when the entry does not fit
                if (i > 0 && exceedsBounds(tempX + currentPadding, renderer, right, y)) {
                    // The first entry never wraps, so a row always holds at least one entry.
                    // Example: title size 12 and two wraps give legendSize 32 + 24 = 56 and a
                    // returned height of round(56 + 12) = 68.
                    yPos += renderer.getTitleSize();
                    legendSize += renderer.getTitleSize();
                    tempX = xPos;
                }

                // An entry still too wide on its own row is cut to the characters that fit in the
                // remaining space, and "..." is appended.
                if (exceedsBounds(tempX + currentPadding, renderer, right, y)) {
                    float maxWidth = (float) right - tempX - labelOffset - padding;
                    if (isVertical(renderer)) {
                        maxWidth = (float) y - tempX - labelOffset - padding;
                    }

                    int effectiveLength = paint.breakText(text, true, maxWidth, tempWidth);
                    text = text.substring(0, effectiveLength) + "...";
                }

                // With calculate set, positions and the height are still computed but nothing is
                // drawn.
                if (!calculate) {
                    drawSeriesLabel(canvas, renderer.getItem(i), tempX, yPos, i, paint);
                    drawMultilineText(canvas, text, tempX + labelOffset + padding / 2.0F, yPos + padding / 2.0F, paint);
                }

                // Advances by the label offset, 10 pixels of padding and the text width, the same
                // span tested above.
                tempX += currentPadding;
            }
        }

        return Math.round(legendSize + renderer.getTitleSize());
    }

}
