/*
 * Renders the current chart to a bitmap, writes it as a PNG into the app cache, and opens a share
 * chooser carrying the image URI, a description and a subject. run shows a progress dialog first
 * and hides it on every exit path, with dialog changes posted to the main handler. The timescale
 * label comes from two parallel string arrays, and the description's date is the last value in the
 * chart's price series, formatted with a configured pattern.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;

import androidx.core.content.FileProvider;

import com.veldefen.ui.AbstractBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class ShareChartTask implements Runnable {

    public Activity activity;
    public LoadingDialog progressDialog;
    public ChartView chartRenderer;
    public Quote2 symbol;
    public int timescale;
    public long timestamp;
    public ThemedAlertDialog callback;

    public ShareChartTask(Activity activity, final LoadingDialog progressDialog, ThemedAlertDialog callback, Quote2 symbol, long timestamp, int timescale, ChartView chartRenderer) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.symbol = symbol;
        this.timestamp = timestamp;
        this.timescale = timescale;
        this.chartRenderer = chartRenderer;
        this.callback = callback;
    }

    /**
     * Grants the receiving app read and write access to the content URI attached to the intent.
     */
    public static void addGrantFlags(Context context, Uri uri, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public final void hideProgress() {
        // Posted to the main handler so the dialog is changed on that handler's thread whatever
        // thread runs this task; the isShowing check avoids hiding twice.
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }
        });
    }

    public final void showProgress() {
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    @Override
    public void run() {
        showProgress();
        int widthDp = AppEnvironment2.getInstance().getConfig().getShareImageSettings().getWidth();
        int heightDp = AppEnvironment2.getInstance().getConfig().getShareImageSettings().getHeight();

        // Integer division of the millisecond offset gives whole hours and drops minutes, so
        // UTC+5:30 yields 5 and ends up as "+0500". Positive single digits gain "+0", e.g. 3 gives
        // "300" then "+0300"; negative single digits lose their minus and get "-0", e.g. -4 gives
        // "-400" then "-0400"; -10 stays "-1000".
        int hourOffset = TimeZone.getDefault().getOffset(timestamp) / 1000 / 60 / 60;
        String timezoneString = String.valueOf(hourOffset) + "00";
        if (hourOffset >= 0) {
            if (hourOffset < 10) {
                timezoneString = "+0" + timezoneString;
            } else {
                timezoneString = "+" + timezoneString;
            }
        } else {
            if (hourOffset > -10) {
                timezoneString = "-0" + timezoneString.subSequence(1, timezoneString.length());
            }
        }

        // Checked before the costly render so a cancelled task returns early with the dialog
        // hidden.
        if (Thread.currentThread().isInterrupted()) {
            hideProgress();
            return;
        }
        // Output size is the configured share image width and height in dp, multiplied by screen
        // density.
        Bitmap bm = chartRenderer.renderBitmap((int)(widthDp * AbstractBaseApplication.density), (int)(heightDp * AbstractBaseApplication.density), true, new int[]{0, 0, (int)(35*AppGlobals.density), (int)(55*AppGlobals.density)});
        if (bm == null) {
            hideProgress();
            return;
        }

        // The loop below stops at the first entry equal to the timescale, and that index picks the
        // label at the same position in timescale_labels, so both arrays must keep the same order.
        String[] timescaleValues = AbstractBaseApplication.resources.getStringArray(R.array.timescale_values);
        int timescaleIndex = 0;
        // Find the position of the current timescale in the list of timescales
        for (; timescaleIndex < timescaleValues.length && timescale != Integer.parseInt(timescaleValues[timescaleIndex]); timescaleIndex++) {
        }

        PriceSeries series = ((TradingChartView) chartRenderer.getRenderer()).getPriceSeries();
        String dateFormatString = AppEnvironment2.getInstance().getConfig().getShareImageSettings().getDateFormat();
        String symbolName = symbol.getBasicQuote().getName();
        String timeText = AbstractBaseApplication.resources.getStringArray(R.array.timescale_labels)[timescaleIndex];
        // The last series value is cast to long and formatted as a date, so it is treated as epoch
        // milliseconds here.
        String dateText = (String) DateFormat.format(dateFormatString, (long) series.valueAt(series.size() - 1));
        String description = symbolName + ", " + timeText + " " + AbstractBaseApplication.resources.getString(R.string.chart_label) + " (" + dateText + " " + timezoneString + ")";

        StringBuilder subjectBuilder = new StringBuilder();
        subjectBuilder.append(symbol.getBasicQuote().getName() + ", ");
        // Looks up a string named "alert_timescale_" plus the timescale number; getIdentifier
        // returns 0 when no such resource exists, and the label is then left out of the subject.
        int tID = AbstractBaseApplication.resources.getIdentifier("alert_timescale_"+timescale, "string", AbstractBaseApplication.appContext.getPackageName());
        if (tID != 0) {
            subjectBuilder.append(AbstractBaseApplication.resources.getString(tID) + " ");
        }
        // The subject ends with the current time from new Date(), not the chart's time.
        subjectBuilder.append(" " + AbstractBaseApplication.resources.getString(R.string.chart_label) + " ").append("(" + new Date() + ")");

        try {
            // Writes to cache/share/images/chart.png, overwriting it on every share; mkdir results
            // are not checked, so a missing folder surfaces as an IOException when the stream
            // opens.
            File dir = new File(activity.getCacheDir().getCanonicalPath() + "/share");
            dir.mkdir();
            File imgDir = new File(dir.getCanonicalPath() + "/images");
            imgDir.mkdir();
            FileOutputStream out = new FileOutputStream(imgDir.getCanonicalPath() + "/chart.png");

            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            File publicFile = new File(imgDir.getCanonicalPath(), "chart.png");
            // The authority comes from a string resource and must match the app's declared
            // FileProvider, whose paths must cover the share/images cache folder.
            Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), publicFile);

            if (uri != null) {
                Intent share = new Intent();
                addGrantFlags(activity, uri, share);
                share.setAction(Intent.ACTION_SEND);

                // The MIME type is read back from the content resolver for the URI rather than
                // written out.
                String type = activity.getContentResolver().getType(uri);
                share.setType(type);

                share.putExtra("com.veldefen.share.PICTURE_DESCRIPTION", description);
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectBuilder.toString());
                share.putExtra(android.content.Intent.EXTRA_STREAM, uri);

                activity.startActivity(Intent.createChooser(share, null));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e){
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike: hides the dialog and frees the bitmap's pixels,
            // so bm must not be used afterwards.
            hideProgress();
            bm.recycle();
        }
    }
}
