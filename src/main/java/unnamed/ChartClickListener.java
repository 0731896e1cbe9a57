/*
 * Forwards clicks on a view to the held ChartFragment's openChartDetails, and does nothing when no
 * fragment was given.
 */
package unnamed;

import android.view.View;

public class ChartClickListener implements View.OnClickListener {
   public ChartFragment chart;

   public ChartClickListener(ChartFragment chart) {
      if (chart != null) {
         this.chart = chart;
      }

   }

   @Override
   public void onClick(View view) {
      ChartFragment chart = this.chart;
      if (chart != null) {
         chart.openChartDetails();
      }

   }
}
