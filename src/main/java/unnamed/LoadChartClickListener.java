/*
 * Handles a click by reading the price series behind the chart fragment's renderer and taking its
 * last value and its period. It then starts a ShareChartTask on a new thread, giving it a loading
 * dialog, an alert dialog, the quote and the chart view. Cancelling the loading dialog interrupts
 * that thread.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.ChartFragment;

public class LoadChartClickListener implements View.OnClickListener {

    public final Activity activity;
    public final Quote2 chartContext;
    public final ChartFragment chartView;


    public LoadChartClickListener(Activity activity, Quote2 chartContext, ChartFragment chartView) {
        this.activity = activity;
        this.chartContext = chartContext;
        this.chartView = chartView;
    }

    @Override
    public final void onClick(View v) {
        final ChartView chartView = this.chartView.getChartView();
        final TradingChartView imageView = (TradingChartView) chartView.getRenderer();
        final PriceSeries chartData = imageView.getPriceSeries();
        final int period = chartData.getPeriod();
        // Returning on an empty series means no dialog and no thread are created, and it avoids
        // valueAt(-1) on the next line.
        if (chartData.size() == 0) {
            return;
        }
        final double doubleValue = chartData.valueAt(chartData.size() - 1);
        // The cast truncates toward zero, so 1234.9 becomes 1234.
        final long longValue = (long) doubleValue;
        final LoadingDialog progress = new LoadingDialog(activity);
        final Thread worker = new Thread(new ShareChartTask(activity, progress, new ThemedAlertDialog(activity), chartContext, longValue, period, this.chartView.getChartView()));
        // The feature must be requested before the dialog's content is set.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setMessage(AbstractBaseApplication.resources.getString(StringRes.progressMessage));
        // interrupt() only sets the thread's interrupt flag; the running task stops only if it
        // checks that flag.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                if (worker != null && !worker.isInterrupted()) {
                    worker.interrupt();
                }
            }
        });
        // Started only after the cancel listener is attached, so a cancel at any point while the
        // task runs reaches the worker.
        worker.start();
    }

}
