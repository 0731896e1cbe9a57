/*
 * Point-drawing settings for a series renderer. Points start hidden and unfilled, drawn as size-1
 * POINT marks in semi-transparent blue (alpha 125 of 255).
 */
package unnamed;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class PointSeriesStyle extends ChartRenderer2
{
   public boolean fillPoints = false;
   
   public boolean showPoints = false;
   
   public int pointColor = Color.argb(125, 0, 0, 200);
   
   public PointStyle pointStyle = PointStyle.POINT;
   
   public float pointSize = 1f;
   
   public void setPointStyle(final PointStyle pointStyle)
   {
      this.pointStyle = pointStyle;
   }

}
