/*
 * Paints one chart series as line segments, standalone markers, or lines with markers, and can
 * fill the area under the line. drawSeriesShape picks the mode from whether a marker was supplied
 * and whether the first series renderer's label spacing is positive. It puts the paint's width and
 * color back afterwards. Colors come from the first series renderer: the line color from its X
 * series and the fill from its series array.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class MarkerLineRenderer extends AbstractSeriesChartPainter {

	public final MarkerBase marker;

    public MarkerLineRenderer(ChartData dataset, XYMultipleSeriesRenderer renderer, MarkerBase marker) {
        super(dataset, renderer);
        this.marker = marker;
    }

	/**
	 * Uses the color of the first X-series entry of renderer 0; an empty array throws.
	 */
	private int getSeriesColor(){
		ChartRenderer2 seriesRenderer = getRenderer().getSeriesRenderer(0);
		IndicatorValue[] vals = seriesRenderer.getXSeries();
		return vals[0].getColor();
	}

	public MarkerBase getMarker() {
		return marker;
	}

	@Override
	public void drawSeriesLabel(Canvas canvas, ChartRenderer2 chartRenderer, float x, float y, int seriesIndex, Paint paint) {
		canvas.drawLine(x, y, x + 30, y, paint);
	}
	
	@Override
	public int getLabelOffset(int labelWidth) {
		return 30;
	}

	@Override
	public void drawSeriesElement(ChartDataSeries seriesIndex, Canvas canvas, Paint paint, float[] points, float[] values, ChartRenderer2 chartRenderer, float base, int serieSize, int from, int to) {
		drawSeriesShape(canvas, paint, points, values, chartRenderer, base, serieSize, from, to);
	}

	@Override
	public final void drawSeriesShape(Canvas canvas, Paint paint, float[] points, float[] values, ChartRenderer2 chartRenderer, float base, int serieSize, int from, int to) {
		// The shared paint's width and color are saved and restored at the end, but its style is
		// always left as FILL_AND_STROKE.
		float originalWidth = paint.getStrokeWidth();
		int originalColor = paint.getColor();
		// The base width is one density unit, and zoom takes precedence over pan. At density 2,
		// zooming gives 8, panning alone gives 4, and neither gives 2.
		paint.setStrokeWidth(AppGlobals.density);
		if (chartRenderer.isZoomEnabled()) {
			paint.setStrokeWidth(4f * AppGlobals.density);
		} else if (chartRenderer.isPanEnabled()) {
			paint.setStrokeWidth(2f * AppGlobals.density);
		}


		int seriesColor = getSeriesColor();
		ChartRenderer2 seriesRenderer = getRenderer().getSeriesRenderer(0);
		float value = seriesRenderer.getLabelSpacing();

		if (null != getAreaFill()){
			fillArea(canvas, paint, points, values, from, to) ;
		}

		// With no marker, positive spacing draws lines and any other spacing draws nothing. With a
		// marker, positive spacing draws lines plus markers and any other spacing draws markers
		// alone.
		if (marker == null){
			if (value > 0){
				drawLines(canvas, paint, points, values, from, to, seriesColor);
			}
		}
		else{
			if(value > 0){
				drawLineMarkers(canvas, paint, points, values, from, to, seriesColor);
			}else {
				drawMarkers(canvas, paint, points, values, from, to);
			}
		}
		paint.setColor(originalColor);
		paint.setStrokeWidth(originalWidth);
        paint.setStyle(Style.FILL_AND_STROKE);
	}

	public final void fillArea(Canvas canvas, Paint paint, float[] points, float[] values, int from, int to) {
		Style originalStyle = paint.getStyle();
		int originalAlpha = paint.getAlpha();
		int originalColor = paint.getColor();
		int areaColor =  getAreaFill().getColor();

		paint.setStyle(Style.FILL);
		paint.setColor(areaColor);

		// The path runs forward along the data points, then back along the canvas bottom in
		// reverse, enclosing the region under the line. For example, from 2 and to 5 traces points
		// 2, 3, 4, then the bottom beneath 4, 3, 2.
		int yIndex = from;
		float bottom = canvas.getHeight();
		Path p = new Path();
		p.moveTo(points[from] , values[yIndex]);

		for (int i = from; i < to; i++){
			p.lineTo(points[i], values[i]);
		}

		// close the area along the bottom edge of the canvas
		for (int i = to-1; i >= from; i--){
			p.lineTo(points[i], bottom);
		}

		p.moveTo(points[from] , values[yIndex]);

		canvas.drawPath(p, paint);
		p.close();

		// Alpha is restored on its own because setColor also replaces the alpha channel.
		paint.setStyle(originalStyle);
		paint.setAlpha(originalAlpha);
		paint.setColor(originalColor);
	}

	public void drawLineMarkers(Canvas canvas, Paint paint, float[] points, float[] values, int from, int to, int seriesColor) {
		// Color and style are set inside the loop, so each segment i to i+1 uses them even after
		// marker.draw has used the paint. The last point's marker is drawn after the loop, so to
		// must exceed from.
		for (int i = from; i < to-1; i++) {
			paint.setColor(seriesColor);
			paint.setStyle(Style.STROKE);
			canvas.drawLine(points[i], values[i], points[i+1], values[i+1], paint);
			marker.draw(canvas, paint, points[i], values[i]);
		}
		marker.draw(canvas, paint, points[to-1], values[to-1]);		
	}

	public void drawLines(Canvas canvas, Paint paint, float[] points, float[] values, int from, int to, int seriesColor) {
		paint.setColor(seriesColor);
		paint.setStyle(Style.STROKE);
		for (int i = from; i < to - 1; i++) {
			canvas.drawLine(points[i], values[i], points[i+1], values[i+1], paint);
		}
	}

	public void drawMarkers(Canvas canvas, Paint paint, float[] points, float[] values, int from, int to) {
		for (int i = from; i < to-1; i++) {
			marker.draw(canvas, paint, points[i], values[i]);
		}
		marker.draw(canvas, paint, points[to-1], values[to-1]);		
	}

	/**
	 * Returns the first entry of renderer 0's series array, or null if that array is null or
	 * empty; a non-null result turns on the area fill.
	 */
	public final IndicatorValue getAreaFill(){
		ChartRenderer2 seriesRenderer = getRenderer().getSeriesRenderer(0);
		IndicatorValue[] values = seriesRenderer.getSeries();
		if (null!=values && values.length > 0){
			return values[0];
		}
		return null;
	}
}
