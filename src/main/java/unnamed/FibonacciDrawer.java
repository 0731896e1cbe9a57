/*
 * Draws Fibonacci-style studies for a LineFibonacci and hit-tests a touch point against them,
 * using the same geometry in both methods. Each method takes the two anchor points in screen
 * pixels and orders them so a/ay is the left anchor and b/dy the right one. It then places each
 * active level at a percentage of the vertical span k. typeFibo picks the shape: 6 draws lines
 * from the left anchor through each level at b, 7 horizontal levels between the anchors, 8
 * horizontal levels beyond the right anchor, 9 concentric arcs and 10 vertical lines. Both methods
 * read cellsActive and cells as parallel lists.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.ArrayList;

import org.achartengine.model.Line;
import org.achartengine.model.LineFibonacci;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class FibonacciDrawer {

    /**
     * Supplies the renderer, formatValue, plot bounds and line selector that both methods use.
     */
    public TradingChartView chart;
    /**
     * These strings prefix tooltip entries: fiboLabelOne for type 7, fiboLabelTwo for type 8 and
     * fiboLabelThree for type 6. Each ends in an open parenthesis that the percentage and ")"
     * later close.
     */
    public String fiboLabelOne = " "+AppGlobals.resources.getString(Strings.fiboRetracement)+"(";
    public String fiboLabelTwo = " "+AppGlobals.resources.getString(Strings.fiboExtension)+"(";
    public String fiboLabelThree = " "+AppGlobals.resources.getString(Strings.fiboFan)+"(";
    /**
     * Shared by every label built here; each use clears it first, so no text carries over between
     * labels or calls.
     */
    public StringBuilder textBuffer = new StringBuilder();

    public FibonacciDrawer(TradingChartView chart) {
        this.chart = chart;
    }

    /**
     * Draws one study and returns false only for type 10; every other type, an unknown type and
     * the early exits for an off-plot study return true. When mouseX is not NaN, types 6, 7 and 8
     * also append one {label, value} pair per active level to textList. additionalThickness is
     * halved and added to the x coordinates of the drawn lines.
     */
    public boolean drawFibonacci(Canvas canvas, Paint paint, TextPaint textPaint, LineFibonacci line, int number,
                                 float[] start, float[] stop, int width, int height, int left, int right, int top, int bottom,
                                 float additionalThickness, ArrayList textList, double mouseX) {
        textBuffer.delete(0, textBuffer.length());
        float half = additionalThickness / 2.0f;
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        float startX = start[0];
        float startY = start[1];
        float stopX = stop[0];
        float stopY = stop[1];
        float diff = stopY - startY;
        // a/ay is the left anchor, b/dy the right one, k the height from the right anchor to the left one
        float a;
        float ay;
        float b;
        float dy;
        float k;
        // Example with start (100, 300) and stop (400, 100): a=100, ay=300, b=400, dy=100 and
        // k=200, so a 38.2% level sits at y = 100 + 200*0.382 = 176.4, and 100% reaches ay. When
        // stopX is not greater than startX the anchors swap and start is repointed at stop, so
        // later uses of start mean the left anchor.
        if (stopX > startX) {
            dy = stopY;
            a = startX;
            k = -diff;
            ay = startY;
            b = stopX;
        } else {
            start = stop;
            ay = stopY;
            k = diff;
            b = startX;
            dy = startY;
            a = stopX;
        }
        float xs;
        float xd;
        // If the study's two data points share mX but not mY, the default horizontal extent
        // collapses to stopX. Otherwise the defaults are the plot's left and right edges, which
        // types 7 and 8 narrow unless the matching expand flag is set.
        if (line.x0.mX == line.x1.mX && line.x0.mY != line.x1.mY) {
            xs = stopX;
            xd = stopX;
        } else {
            xs = left;
            xd = right;
        }
        // cnt starts at -1 and is raised before the active check, so it always equals the current
        // flag's index and picks the matching entry from cells.
        int cnt = -1;
        double param;
        switch (line.typeFibo) {
            case 6: {
                // Nothing is drawn when both anchors lie left of the plot or both lie right of it.
                if (b < left || a > right) {
                    return true;
                }
                paint.setColor(line.cellsColor);
                textPaint.setColor(AppGlobals.getConfig().getTextColor());
                textPaint.setTextAlign(Paint.Align.RIGHT);
                for (Boolean boll : line.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = line.cells.get(cnt).doubleValue();
                    float d = (float) (dy + k * param / 100);
                    float e = b;
                    // With either expand flag the line runs on to the plot's right edge, taking
                    // its y from renderer.e0 for start, (b, d) and right; the label then moves to
                    // that edge instead of b.
                    if (line.expandFiboLeft || line.expandFiboRight) {
                        float f = renderer.e0(start, new float[]{b, d}, right);
                        Paint paintFibo = paint;
                        canvas.drawLine(a + half, ay, right + half, f, paintFibo);
                        e = right;
                        d = f;
                    } else {
                        canvas.drawLine(a + half, ay, b + half, d, paint);
                    }
                    // Labels are right-aligned and drawn 4 px above the line's end at x = e. The
                    // value text is chart.formatValue of element 1 of renderer.x1 for that y.
                    if (line.showPercents && line.showValues) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(chart.formatValue(renderer.x1(0.0f, d, height, width)[1]))
                                .append(" (")
                                .append(param)
                                .append("%)");
                        canvas.drawText(textBuffer.toString(), e, d - 4.0f, textPaint);
                    } else if (line.showValues) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(chart.formatValue(renderer.x1(0.0f, d, height, width)[1]));
                        canvas.drawText(textBuffer.toString(), e, d - 4.0f, textPaint);
                    } else if (line.showPercents) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(param)
                                .append("%");
                        canvas.drawText(textBuffer.toString(), e, d - 4.0f, textPaint);
                    }

                    if (!Double.isNaN(mouseX)) {
                        textBuffer.delete(0, textBuffer.length());
                        // The value column is filled only while mouseX lies strictly between the
                        // anchors; at or beyond either anchor it shows the noValue text.
                        if (a < mouseX && b > mouseX) {
                            textList.add(new String[]{textBuffer.append(" L").append(number).append(fiboLabelThree)
                                    .append(param).append("%)").toString(),
                                    chart.formatValue(renderer.x1(0.0f, renderer.e0(start, new float[]{b, d}, (float) mouseX), height, width)[1]) + " "});

                        } else {
                            textList.add(new String[]{textBuffer.append(" L").append(number).append(fiboLabelThree)
                                    .append(param).append("%)").toString(), AppGlobals.resources.getString(Strings.noValue)+" "});

                        }
                    }
                }
            }
            break;
            case 7: {
                paint.setColor(line.cellsColor);
                textPaint.setColor(AppGlobals.getConfig().getTextColor());
                // Expanding left keeps xs at its default and anchors labels at xs with left
                // alignment; otherwise lines start no earlier than a, and labels end at xd with
                // right alignment.
                if (line.expandFiboLeft) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                } else {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    xs = Math.max(a, left);
                }
                if (!line.expandFiboRight) {
                    xd = Math.min(b, right);
                }
                // A clipped span wholly outside the plot is skipped: with a=-50, b=-10 and left=0,
                // xs becomes 0 and xd becomes -10, and since xd < left the method returns.
                if (xd < left || xs > right) {
                    return true;
                }
                for (Boolean boll : line.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = line.cells.get(cnt).doubleValue();
                    // Levels run from dy at 0% to ay at 100%. Values over 100 go beyond ay, and
                    // negative values go beyond dy on the other side.
                    float d = (float) (dy + k * param / 100);
                    canvas.drawLine(xs + half, d, xd + half, d, paint);
                    if (!Double.isNaN(mouseX)) {
                        textBuffer.delete(0, textBuffer.length());
                        // The tooltip value is given only while mouseX lies strictly inside (xs,
                        // xd).
                        if (xs < mouseX && xd > mouseX) {
                            textList.add(new String[]{textBuffer.append(" L").append(number).append(fiboLabelOne)
                                    .append(param).append("%)").toString(), chart.formatValue(renderer.x1(0.0f, d, height, width)[1]) + " "});
                        } else {
                            textList.add(new String[]{textBuffer.append(" L").append(number).append(fiboLabelOne)
                                    .append(param).append("%)").toString(), AppGlobals.resources.getString(Strings.noValue)+" "});
                        }
                    }
                    if (line.showPercents && line.showValues) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(chart.formatValue(renderer.x1(0.0f, d, height, width)[1]))
                                .append(" (")
                                .append(param)
                                .append("%)");
                        if (line.expandFiboLeft) {
                            canvas.drawText(textBuffer.toString(), xs, d - 4.0f, textPaint);
                        } else {
                            canvas.drawText(textBuffer.toString(), xd, d - 4.0f, textPaint);
                        }
                    } else if (line.showValues) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(chart.formatValue(renderer.x1(0.0f, d, height, width)[1]));
                        if (line.expandFiboLeft) {
                            canvas.drawText(textBuffer.toString(), xs, d - 4.0f, textPaint);
                        } else {
                            canvas.drawText(textBuffer.toString(), xd, d - 4.0f, textPaint);
                        }
                    } else if (line.showPercents) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(param)
                                .append("%");
                        if (line.expandFiboLeft) {
                            canvas.drawText(textBuffer.toString(), xs, d - 4.0f, textPaint);
                        } else {
                            canvas.drawText(textBuffer.toString(), xd, d - 4.0f, textPaint);
                        }
                    }
                }
            }
            break;
            case 8: {
                paint.setColor(line.cellsColor);
                textPaint.setColor(AppGlobals.getConfig().getTextColor());
                if (line.expandFiboLeft) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                } else {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    xs = Math.max(a, left);
                }
                if (!line.expandFiboRight) {
                    xd = Math.min(b, right);
                }
                if (xd < left || xs > right) {
                    return true;
                }
                for (Boolean boll : line.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = line.cells.get(cnt).doubleValue();
                    // The sign is reversed from type 7, so levels extend from the right anchor
                    // away from the left one: with dy=100 and k=200, 61.8% gives y = 100 - 123.6 =
                    // -23.6.
                    float d = (float) (dy - k * param / 100);
                    canvas.drawLine(xs + half, d, xd + half, d, paint);
                    if (!Double.isNaN(mouseX)) {
                        textBuffer.delete(0, textBuffer.length());
                        if (xs < mouseX && xd > mouseX) {
                            textList.add(new String[]{textBuffer.append(" L").append(number).append(fiboLabelTwo)
                                    .append(param).append("%)").toString(), chart.formatValue(renderer.x1(0.0f, d, height, width)[1]) + " "});
                        } else {
                            textList.add(new String[]{textBuffer.append(" L").append(number).append(fiboLabelTwo)
                                    .append(param).append("%)").toString(), AppGlobals.resources.getString(Strings.noValue)+" "});
                        }
                    }
                    if (line.showPercents && line.showValues) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(chart.formatValue(renderer.x1(0.0f, d, height, width)[1]))
                                .append(" (").append(param).append("%)");
                        if (line.expandFiboLeft) {
                            canvas.drawText(textBuffer.toString(), xs, d - 4.0f, textPaint);
                        } else {
                            canvas.drawText(textBuffer.toString(), xd, d - 4.0f, textPaint);
                        }
                    } else if (line.showValues) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(chart.formatValue(renderer.x1(0.0f, d, height, width)[1]));
                        if (line.expandFiboLeft) {
                            canvas.drawText(textBuffer.toString(), xs, d - 4.0f, textPaint);
                        } else {
                            canvas.drawText(textBuffer.toString(), xd, d - 4.0f, textPaint);
                        }
                    } else if (line.showPercents) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(param)
                                .append("%");
                        if (line.expandFiboLeft) {
                            canvas.drawText(textBuffer.toString(), xs, d - 4.0f, textPaint);
                        } else {
                            canvas.drawText(textBuffer.toString(), xd, d - 4.0f, textPaint);
                        }
                    }
                }
            }
            break;
            case 9: {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.cellsColor);
                textPaint.setColor(AppGlobals.getConfig().getTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                // The base radius is the straight distance between the anchors. For a 300 px width
                // and 200 px height it is about 360.6, so a 50% level gets a radius of about
                // 180.3.
                double rad = Math.sqrt(Math.pow(Math.abs(a - b), 2) + Math.pow(Math.abs(diff), 2));
                // Without an expand flag only a 180-degree half is swept.
                int angle = (line.expandFiboLeft || line.expandFiboRight) ? 360 : 180;
                float fontSize = renderer.f();
                for (Boolean boll : line.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = line.cells.get(cnt).doubleValue();
                    float d = (float) (rad * param / 100);
                    // A negative percentage is made positive but flips which half is drawn and
                    // where its label sits.
                    boolean bool = d < 0;
                    if (bool) {
                        d = -d;
                    }
                    // arcs are centered on the start point
                    RectF oval = new RectF(startX - d + half, startY - d, startX + d + half, startY + d);
                    float f;
                    // Android sweeps angles clockwise with y pointing down, so a start angle of 0
                    // covers the lower half and 180 the upper half. A positive level therefore
                    // faces the stop point. Its label sits just outside the arc on that side; when
                    // the label is below, it is pushed down by the value in fontSize.
                    if (startY < stopY) {
                        if (bool) {
                            f = startY - d;
                            canvas.drawArc(oval, 180.0f, angle, false, paint);
                        } else {
                            f = startY + d + fontSize + 4.0f;
                            canvas.drawArc(oval, 0.0f, angle, false, paint);
                        }
                    } else {
                        if (bool) {
                            f = startY + d + fontSize + 4.0f;
                            canvas.drawArc(oval, 0.0f, angle, false, paint);
                        } else {
                            f = startY - d;
                            canvas.drawArc(oval, 180.0f, angle, false, paint);
                        }
                    }
                    // Type 9 shows only percentages and adds nothing to textList.
                    if (line.showPercents) {
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("L")
                                .append(number)
                                .append(": ")
                                .append(param)
                                .append("%");
                        canvas.drawText(textBuffer.toString(), startX, f - 4.0f, textPaint);
                    }
                }
                // Leaves the paint in FILL_AND_STROKE after the arcs, so later users of this paint
                // do not stay in STROKE mode.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
            break;
            case 10: {
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(AppGlobals.getConfig().getTextColor());
                paint.setColor(line.cellsColor);
                // Every gap is scaled by step. The loop ends only once x passes right, so it
                // relies on step being positive.
                double step = renderer.u0;
                float fontSize = renderer.f();
                float x = stopX + half;
                // The first line lands at stopX plus the full additionalThickness, because x and
                // then e each add half.
                float e, y = top;
                int f, g = 2;
                int h = 1;
                // vertical lines at Fibonacci-numbered steps
                while (x <= right) {
                    e = x + half;
                    f = bottom;
                    canvas.drawLine(e, y + fontSize, e, f - fontSize, paint);
                    canvas.drawText(String.valueOf(h), e + half, bottom, textPaint);
                    // Trace with step s from the first line x0: labels 1, 2, 3, 5 and 8 fall at
                    // x0, x0+2s, x0+5s, x0+10s and x0+18s. Each gap is g*step, after which (h, g)
                    // becomes (g, h+g).
                    x = (float) (x + (g * step));
                    f = h;
                    h = g;
                    g = f + g;
                }
            }
            // Type 10 is the only path that returns false.
            return false;
            // Unknown types draw nothing and reach the final return true.
            default:
        }
        return true;
    }

    /**
     * Returns true as soon as (x, y) lies within delta of any active level. It returns false for
     * other Line kinds, unknown types or no hit. The method repeats drawFibonacci's anchor
     * ordering and level formulas, so a geometry change there must be mirrored here to keep taps
     * matching what is drawn.
     */
    public boolean isNearFibonacci(Line line, int number, float delta, float x, float y, float[] start, float[] stop) {
        if (!(line instanceof LineFibonacci)) return false;
        LineSelector lineSelector = chart.getLineSelector();
        LineFibonacci lineFibonacci = (LineFibonacci) line;
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        // xStep, taken from renderer.v0, lengthens type 6 segments and offsets the first line of
        // type 10.
        double xStep = renderer.v0;
        // yBegin and yEnd hold the plot's left and right edges; xBegin and xEnd hold its top and
        // bottom.
        float yEnd = chart.getPlotArea().bounds.right;
        int yBegin = chart.getPlotArea().bounds.left;
        int xBegin = chart.getPlotArea().bounds.top;
        int xEnd = chart.getPlotArea().bounds.bottom;
        float startX = start[0];
        float startY = start[1];
        float stopX = stop[0];
        float stopY = stop[1];
        // diff has the opposite sign from drawFibonacci's, and both branches negate accordingly,
        // so k is again ay - dy.
        float diff = startY - stopY;
        // a/ay is the left anchor, b/dy the right one, k the height from the right anchor to the left one
        float a;
        float ay;
        float b;
        float dy;
        float k;
        if (startX > stopX) {
            start = stop;
            ay = stopY;
            k = -diff;
            b = startX;
            a = stopX;
            dy = startY;
        } else {
            dy = stopY;
            k = diff;
            a = startX;
            b = stopX;
            ay = startY;
        }
        int cnt = -1;
        double param;
        switch (lineFibonacci.typeFibo) {
            case 6:
                // Type 6 is tested only while the left anchor is left of the plot's right edge.
                // Each segment runs from (a, ay) to the level point, whose x is moved xStep
                // further right while its y stays the same.
                if (a < yEnd) {
                    for (Boolean boll : lineFibonacci.cellsActive) {
                        ++cnt;
                        if (!boll) continue;
                        param = lineFibonacci.cells.get(cnt).doubleValue();
                        float d = (float) (dy + k * param / 100);
                        float e, f;
                        if (lineFibonacci.expandFiboLeft || lineFibonacci.expandFiboRight) {
                            XYMultipleSeriesRenderer xyMultipleSeriesRenderer = chart.getRenderer();
                            d = xyMultipleSeriesRenderer.e0(start, new float[]{b, d}, yEnd);
                            e = (float) (yEnd + xStep);
                            f = d;
                        } else {
                            e = (float) (b + xStep);
                            f = d;
                        }
                        if (lineSelector.pointToSegmentDistance(new double[]{x, y}, new double[]{a, ay}, new double[]{e, f}) <= delta) {
                            return true;
                        }
                    }
                }
                break;
            case 7: {
                // Unlike drawing, this span is not clipped to the plot: without expansion it is
                // exactly a to b.
                float c = lineFibonacci.expandFiboLeft ? yBegin : a;
                float d = lineFibonacci.expandFiboRight ? yEnd : b;
                for (Boolean boll : lineFibonacci.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = lineFibonacci.cells.get(cnt).doubleValue();
                    float e = (float) (dy + k * param / 100);
                    if (lineSelector.pointToSegmentDistance(new double[]{x, y}, new double[]{c, e}, new double[]{d, e}) <= delta) {
                        return true;
                    }
                }
            }
            break;
            case 8: {
                float c = lineFibonacci.expandFiboLeft ? yBegin : a;
                float d = lineFibonacci.expandFiboRight ? yEnd : b;
                for (Boolean boll : lineFibonacci.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = lineFibonacci.cells.get(cnt).doubleValue();
                    float e = (float) (dy - k * param / 100);
                    if (lineSelector.pointToSegmentDistance(new double[]{x, y}, new double[]{c, e}, new double[]{d, e}) <= delta) {
                        return true;
                    }
                }
            }
            break;
            case 9: {
                double rad = Math.sqrt(Math.pow(Math.abs(a - b), 2) + Math.pow(Math.abs(diff), 2));
                for (Boolean boll : lineFibonacci.cellsActive) {
                    ++cnt;
                    if (!boll) continue;
                    param = lineFibonacci.cells.get(cnt).doubleValue();
                    // The radius is taken as an absolute value, so a negative percentage tests the
                    // same circle as its positive counterpart.
                    float d = (float) Math.abs(param * rad / 100);
                    // Distance is measured from the start point, and a hit means |distance -
                    // radius| < delta.
                    double q = lineSelector.squaredDistance(new double[]{x, y}, new double[]{startX, startY});
                    // without expansion only the drawn half of the arc counts
                    if (!(lineFibonacci.expandFiboLeft ||
                            lineFibonacci.expandFiboRight) && (
                            stopY < startY && y > startY ||
                                    stopY > startY && y < startY)) {
                        continue;
                    }
                    // Example: with rad 360.6, a 50% level and delta 10, a point 175 px from the
                    // start hits, since |175 - 180.3| = 5.3 < 10.
                    if (Math.abs(Math.sqrt(q) - d) < delta) {
                        return true;
                    }
                }
            }
            break;
            case 10: {
                double step = chart.getRenderer().u0;
                float c = (float) (stopX + xStep);
                int f, d = 2;
                int h = 1;
                // Gaps are 2, 3, 5, 8... times step, starting from stopX + xStep. Each vertical
                // segment runs from the plot's top to its bottom.
                while (c <= yEnd) {
                    // Each pass tests one full-height vertical. Like drawing, the loop relies on a
                    // positive step to pass yEnd.
                    if (lineSelector.pointToSegmentDistance(new double[]{x, y}, new double[]{c, xBegin}, new double[]{c, xEnd}) <= delta) {
                        return true;
                    }
                    c = (float) (c + (d * step));
                    f = h;
                    h = d;
                    d = f + d;
                }
            }
        }

        // Reached for unknown types and when no active level is within delta.
        return false;
    }
}
