/*
 * Draws a translucent measurement box between two chart points and labels it with the bar count,
 * time span, price distance, percentage change and an annualized return. drawMeasurement is the
 * entry point. It draws the box from getRect, reads the times and prices of the tool's two
 * anchors, and works out the figures with percentChange, annualizeReturn and calcFinancialValue.
 * It then places one summary label and two endpoint labels through drawLabel, choosing their sides
 * by the drag direction. The caller's Paint has its style, alpha, color and stroke width restored
 * at the end, and isTouched reuses getRect for hit testing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.format.Time;

import com.veldefen.utils.DateUtils;

import java.util.ArrayList;

import org.achartengine.model.Line;
import org.achartengine.model.LineMeasureTool;

public class MeasureToolRenderer {
	/**
	 * Gives each thread its own NumberFormat, because drawMeasurement changes the maximum fraction
	 * digits several times while formatting one label.
	 */
	public static final ThreadLocal formatters = new ThreadLocal() {
		@Override
		public java.text.NumberFormat initialValue() {
			return java.text.NumberFormat.getNumberInstance();
		}
	};

	public final TradingChartView chart;
	public MeasureToolRenderer(TradingChartView chart) {
		super();
		this.chart = chart;
	}
	/**
	 * A NaN x makes the text right-aligned so that it ends at maxX, and a NaN y stacks the lines
	 * upward so that the block ends at maxY; otherwise the text grows right and down from (x, y).
	 * Each line gets its own background rectangle sized to that line's measured width.
	 */
	public final void drawLabel(Canvas canvas, float x, float y, float maxX, float maxY, String text, TextPaint textPaint, Paint paint, int fontColor, int backgroundColor) {
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		// ascent is negative, so this difference is the full line height; the padding is twice the
		// descent.
		float sep = fontMetrics.descent - fontMetrics.ascent;
		final float padding=fontMetrics.descent*2;
		String[] lines = text.split("\\n");
		int extra=lines.length;
		float index=0;
		float top, left, right;
		float textX;
		float baseline;
		if(!Float.isNaN(x)) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			textX=x+padding;
		} else {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textX=maxX-padding;
		}
		for(String line : lines) {
			float textWidth=textPaint.measureText(line);
			if(!Float.isNaN(x)) {
				left=x+padding;
				right=x+textWidth+padding;
			} else {
				right=maxX-padding;
				left=maxX-textWidth-padding;
			}
			if(!Float.isNaN(y)) {
				top=y+index*sep+padding;
			} else {
				top = maxY - (extra - index) * sep - padding;
			}
			float bottom=top+sep;
			// The baseline sits one descent above the line's bottom, truncated to a whole pixel.
			baseline = (int)(bottom - fontMetrics.descent);
			paint.setStyle(Style.FILL);
			paint.setColor(backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
			paint.setStrokeWidth(0);
			paint.setColor(fontColor);
			textPaint.setColor(fontColor);
			paint.setStyle(Style.STROKE);
			canvas.drawText(line, textX, baseline, textPaint);
			++index;
		}
		return;
	}
	/**
	 * pt0 and pt1 are the two screen points, shifted right by xStart when the box is drawn. The
	 * method returns false in every case.
	 */
	public boolean drawMeasurement(Canvas canvas, Paint paint, TextPaint textPaint, LineMeasureTool m, int color0, float[] pt0, float[] pt1, int color1, int alpha0, int alpha1, int w0, int w1, int style0, float xStart, ArrayList history, double chartScale) {
		RectF rect = getRect(pt0, pt1, xStart);
		final Style defaultStyle = paint.getStyle();
		final int defaultAlpha = paint.getAlpha();
		final int defaultColor = paint.getColor();
		final float defaultSize = paint.getStrokeWidth();
		paint.setStyle(Style.FILL);
		paint.setColor(m.E());
		// The fill uses alpha 80 of 255. The outline and the diagonal from pt0 to pt1 share that
		// alpha before the original alpha returns for the thicker edges drawn from pt1.
		paint.setAlpha(80);
		Path p = new Path();
		p.addRect(rect, Direction.CW);
		canvas.drawPath(p, paint);
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		canvas.drawPath(p, paint);
		canvas.drawLine(pt0[0]+xStart, pt0[1], pt1[0]+xStart, pt1[1], paint);
		paint.setAlpha(defaultAlpha);
		paint.setStrokeWidth(4);
		canvas.drawLine(pt1[0]+xStart, pt1[1], pt1[0]+xStart, pt0[1], paint);
		canvas.drawLine(pt1[0]+xStart, pt1[1], pt0[0]+xStart, pt1[1], paint);
		Rect r = new Rect();

		paint.setStyle(Style.FILL);
		paint.setColor(Color.BLUE);
		paint.setTextAlign(Align.LEFT);
		r.offsetTo((int) pt1[0], (int) pt1[1]);
		canvas.drawRect(r, paint);
		int backgroundColor = chart.getRenderer().getBackgroundColor();
		double openTime = m.x1.d();
		double openTime1 = m.x0.d();
		// The anchors' d() values are truncated to bar indexes. The series value at each index is
		// then handled as a timestamp by formatTime, formatTimeRange and annualizeReturn. x0Value
		// comes from m.x1 and x1Value from m.x0.
		double x0Value = getPrice((int) openTime);
		double x1Value = getPrice((int) openTime1);
		String x0ValueStr = formatTime(x0Value);
		String x1ValueStr = formatTime(x1Value);
		double y0Value = m.x1.k();
		double y1Value = m.x0.k();
		int decimals = chart.getInstrument().getDecimals();
		java.text.NumberFormat formatter = (java.text.NumberFormat) formatters.get();
		formatter.setMaximumFractionDigits(decimals);
		String y0ValueStr = formatter.format(y0Value);
		String y1ValueStr = formatter.format(y1Value);
		String pixelDistanceStr = formatter.format(m.P());
		Math.abs(x1Value - x0Value);

		String timeDistanceStr = formatTimeRange(x0Value, x1Value);

		// The bar count is the absolute difference of the two truncated indexes, whatever the
		// direction of the drag.
		int ticks = Math.abs((int) openTime - (int) openTime1);

		double rval = percentChange(y0Value, y1Value);
		double rval1 = annualizeReturn(x1Value, x0Value, rval, ticks);

		double financialValue = calcFinancialValue(y0Value,y1Value, m.w0());

		int precision = m.w0();
		if (precision == -1) {
			precision = getDefaultPrecision();
		}
		// The change is shown with one more digit than the precision, and the percentages that
		// follow use 2 digits.
		formatter.setMaximumFractionDigits(precision + 1);
		String financialValueStr = formatter.format(financialValue);
		formatter.setMaximumFractionDigits(2);

		// A NaN annualized figure leaves out the whole ", …%" suffix.
		String rval1Formatted = Double.isNaN(rval1) ? "" : ", " + formatter.format(rval1)+"%";

		String pixelDistanceLabel = AppGlobals.resources.getString(StringIds.measureDistance);
		String tickLabel = AppGlobals.resources.getString(StringIds.measureBars);
		String financialValueLabel = AppGlobals.resources.getString(StringIds.measureChange);

		// Three lines: bars with the time span, distance with that distance as a percentage of
		// |y0|, and change with its percentage plus the optional annualized figure.
		String label = ticks + " " + tickLabel + " (" + timeDistanceStr + ")\n" + pixelDistanceLabel + " " + pixelDistanceStr + " (" + formatter.format(100.0*(m.P() / Math.abs(y0Value))) + "%)\n" + financialValueLabel + " " + financialValueStr + " (" + formatter.format(rval) + "%"+rval1Formatted+")";
		int fontColor = (AppGlobals.getConfig().isDark() ? Color.WHITE : Color.BLACK);
		// The four branches cover the quadrants of pt1 relative to pt0, where screen y grows
		// downward. A point passed as x or y makes a label extend right or down from it, and
		// passed as maxX or maxY it makes the label extend left or up.
		if(pt1[0]<pt0[0]&&pt1[1]>pt0[1]) {
			drawLabel(canvas, pt1[0], pt1[1], Float.NaN, Float.NaN, label, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, Float.NaN, Float.NaN, pt0[0], pt0[1], x1ValueStr+"\n"+y1ValueStr, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, Float.NaN, Float.NaN, pt1[0], pt1[1], x0ValueStr+"\n"+y0ValueStr, textPaint, paint, fontColor, backgroundColor);
		} else if(pt1[1]>pt0[1]) {
			drawLabel(canvas, Float.NaN, pt1[1], pt1[0], Float.NaN, label, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, pt0[0], Float.NaN, Float.NaN, pt0[1], x1ValueStr+"\n"+y1ValueStr, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, pt1[0], Float.NaN, Float.NaN, pt1[1], x0ValueStr+"\n"+y0ValueStr, textPaint, paint, fontColor, backgroundColor);
		} else if(pt1[0]<pt0[0]) {
			drawLabel(canvas, pt1[0], Float.NaN, Float.NaN, pt1[1], label, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, Float.NaN, pt0[1], pt0[0], Float.NaN, x1ValueStr+"\n"+y1ValueStr, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, Float.NaN, pt1[1], pt1[0], Float.NaN, x0ValueStr+"\n"+y0ValueStr, textPaint, paint, fontColor, backgroundColor);
		} else {
			drawLabel(canvas, Float.NaN, Float.NaN, pt1[0], pt1[1], label, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, pt0[0], pt0[1], Float.NaN, Float.NaN, x1ValueStr+"\n"+y1ValueStr, textPaint, paint, fontColor, backgroundColor);
			drawLabel(canvas, pt1[0], pt1[1], Float.NaN, Float.NaN, x0ValueStr+"\n"+y0ValueStr, textPaint, paint, fontColor, backgroundColor);
		}
		paint.setStyle(defaultStyle);
		paint.setAlpha(defaultAlpha);
		paint.setColor(defaultColor);
		paint.setStrokeWidth(defaultSize);
		return(false);
	}
	/**
	 * Time.set(long) reads the value as epoch milliseconds in Time's default time zone. The result
	 * is month abbreviation/day/two-digit year and 24-hour time.
	 */
	public final String formatTime(double time0) {
		Time daTime = new Time();

		daTime.set((long)time0);

		String dateString = daTime.format("%b/%d/%y %H:%M:%S");

		return dateString;
	}
	/**
	 * Scales the percentage return to a year by multiplying it by the bars per year for the
	 * current time scale (in seconds) and dividing by the bar count. For example, on the daily
	 * scale 2% over 10 bars gives 2*260/10 = 52. The result is NaN when the first element of the
	 * date difference is not positive, or when the scale is not one of those listed.
	 */
	public final double annualizeReturn(double x0Value, double x1Value, double rval, int ticks) {
		double rval2;
		int[] timediff = com.veldefen.utils.DateUtils.getDateDifference((long)x0Value, (long)x1Value);
		if(timediff[0] > 0) {
			// intraday and daily scales are first brought to a weekly figure (5 days a week)
			switch(chart.getTimeScale()) {
				case 2592000://1month
					rval2 = (rval*12.0)/(double)ticks;
					break;
				case 604800://weekly
					rval2 = (rval*52.0)/(double)ticks;
					break;
				case 86400://daily
					rval2 = (rval*1.0*5.0*52.0)/(double)ticks;
					break;
				case 28800://8 hour
					rval2 = (rval*3.0*5.0*52.0)/(double)ticks;
					break;
				case 14400://4 hour
					rval2 = (rval*6.0*5.0*52.0)/(double)ticks;
					break;
				case 7200://2 hour
					rval2 = (rval*12.0*5.0*52.0)/(double)ticks;
					break;
				case 3600://1 hour
					rval2 = (rval*24.0*5.0*52.0)/(double)ticks;
					break;
				default:
					rval2 = Double.NaN;
					break;
			}
		} else {
			rval2 = Double.NaN;
		}
		return rval2;
	}

	/**
	 * A precision of -1 means unset, and the instrument's decimals are used instead, with 3 or 5
	 * reduced by one (5 becomes 4).
	 */
	public int getDefaultPrecision(){
		int precision=chart.getDataManager().getInstrument().getPrecision();
		if(precision==-1) {
			precision = chart.getDataManager().getInstrument().getDecimals();
			if(precision == 3 || precision == 5) {
				precision = precision - 1;
			}
		}
		return(precision);
	}
	public final double calcFinancialValue(double y0, double y1, int precision) {
		if(precision==-1) {
			precision=getDefaultPrecision();
		}
		return(TradingUtils.priceDifference(y0, y1, precision));
	}
	public final double percentChange(double y0, double y1) {
		// Percentages are taken against |y0|, so y0 = 50 and y1 = 55 give 10. A start price within
		// 0.001 of zero gives NaN, which avoids a huge or infinite result.
		if(Math.abs(y0)>0.001d) {
			return(((y1-y0)/Math.abs(y0))*100);
		} else {
			return(Double.NaN);
		}
	}
	public final RectF getRect(final float[] pt0, final float[] pt1, float xStart) {
		// Taking min and max of each axis gives a well-formed rectangle whichever way the user
		// dragged; only the x edges are shifted by xStart.
		final float x0=Math.min(pt0[0], pt1[0]);
		final float x1=Math.max(pt0[0], pt1[0]);
		final float y0=Math.min(pt0[1], pt1[1]);
		final float y1=Math.max(pt0[1], pt1[1]);
		return new RectF(x0+xStart, y0, x1+xStart, y1);
	}

	public final String formatTimeRange(double openTime0, double openTime1) {
		long timeZoneOffset = getTimeZoneOffset(openTime0, openTime1);
		// The offset is added only to the end time before the difference is formatted.
		return DateUtils.formatDifference((long)openTime0, (long)openTime1+timeZoneOffset);
	}

	public final long getTimeZoneOffset(double openTime0, double openTime1) {
		long timezoneOffset = 0;

		// check if timezone adjustment is necessary
		int timescale = chart.getTimeScale();
		// The correction applies only to scales of a day or longer.
		if (timescale >= 86400) {
			int[] dateDiff = DateUtils.getDateDifference((long)openTime0, (long)openTime1);
			if (dateDiff[3] != 0) {
				// The fourth element of the date difference is folded into a signed shift: 23
				// gives +3600 and 2 gives -7200.
				if (dateDiff[3] > 12)
					dateDiff[3] = 24 - dateDiff[3];
				else
					dateDiff[3] = dateDiff[3] * -1;

				timezoneOffset = dateDiff[3] * 3600L;
			}
		}

		return timezoneOffset;
	}
	public final double getPrice(final int x) {
		return(chart.getPriceSeries().valueAt(x));
	}
	/**
	 * Lines that are not measure tools are never hit. Otherwise the box, with no xStart shift,
	 * must intersect a square of half-width touchScale around the touch point.
	 */
	public boolean isTouched(Line l, int pos, float touchScale, float x, float y, final float[] pt0, final float[] pt1) {
		if(!(l instanceof LineMeasureTool)) {
			return(false);
		}
		RectF rect=getRect(pt0, pt1, 0);
		final RectF r0=new RectF(x-touchScale, y-touchScale, x+touchScale, y+touchScale);
		return(RectF.intersects(rect,  r0));
	}
}
