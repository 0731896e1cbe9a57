/*
 * Screen that lets the user pick a report format and date interval for a trading account, requests
 * the full report in the background and shows or opens the result. setupViews binds the format and
 * interval spinners from the account's trading settings, and applyPreferences then sets format,
 * customRange and which controls are visible. reloadReport and fetchReportAsync send a
 * FullReportRequest on the executor with a ReportCallback, and its result comes back to
 * showReport, which drops it unless account, format and range still match. Results are copied into
 * a share folder under the cache directory and shown in the embedded web view, a report activity
 * or an external viewer. A login listener started in onResume and setAccount rebuilds the view on
 * connect, authenticate or disconnect.
 */
package com.veldefen.ui.trading.account.report;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.trade.api.util.FullReportRequest;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.HoloSpinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AccountTabsFragment;
import unnamed.AppFragment;
import unnamed.BoundedDatePickerDialog;
import unnamed.ChartStyle;
import unnamed.ReportPeriod;
import unnamed.GridPopup;
import unnamed.LoginEventListener;
import unnamed.MenuItemModel;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.AppNavigation;
import unnamed.TradingAccountService;
import unnamed.TradingUtils;
import unnamed.ViewIds;
import unnamed.ViewStyles;

/**
 * Holds the selection state (account, format, interval, ranges) that the spinner listeners, date
 * dialogs and request path all share; GridPopup.ItemProvider lets a popup menu ask getItems for
 * its entries.
 */
public class ReportFragment
        extends AppFragment
        implements GridPopup.ItemProvider {

    /**
     * The current account
     */
    public VeldeFenTradingAccount account;

    /**
     * The selected report format
     */
    public FullReportPreferences.Format format;

    /**
     * Set when a reload was requested before the fragment was added
     */
    public boolean pendingReload;

    /**
     * The current interval setting
     */
    public ReportIntervals interval;

    /**
     * The custom date range if applicable
     */
    public ReportPeriod selectedRange;
    /**
     * Range actually sent with requests and compared in showReport; null means no date filter. The
     * interval spinner sets it from rangeOf, and in CUSTOM mode it is the same object as
     * selectedRange, so date picks change it too. The back office format and formats without date
     * filtering clear it.
     */
    public ReportPeriod customRange;

    /**
     * The pending print job
     */
    public PrintJob printJob;

    /**
     * Replaced on every startLoginListening call and passed to the service again by
     * stopLoginListening.
     */
    public LoginEventListener loginListener;

    /**
     * Format starts as HTML and is overwritten once applyPreferences runs for a chosen report
     * preference.
     */
    public ReportFragment(VeldeFenTradingAccount account) {
        this.account = account;
        format = FullReportPreferences.Format.HTML;
    }

    // ---------------------------------------
    //               Access
    // ---------------------------------------

    @Override
    public List getItems() {
        // Without a component there is nothing to build; otherwise the list is empty unless the
        // format is the online back office one.
        if (getComponent() == null) {
            return null;
        }

        // This readiness only sets the print item's initial visibility; the click handler checks
        // readiness again at click time.
        boolean isReady = TradingUtils.isAccountReady(account, getComponent().getTradingClientOf());

        List<MenuItemModel> items = new ArrayList<MenuItemModel>();

        if (format == FullReportPreferences.Format.ONLINE_BACK_OFFICE) {
            // The print item prints the report web view, which in this format holds the back
            // office page loaded by showReport.
            MenuItemModel printItem = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.print), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (account != null) {
                        if (TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
                            WebView webView = (WebView) getView().findViewById(ViewIds.reportWebView);
                            printWebView(webView);
                        } else {
                            // When the account is not ready at click time, a short toast is shown
                            // instead of printing.
                            Toast.makeText(getContext(), getResources().getString(StringRes.printUnavailable), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            printItem.setIconRes(ResourceIds2.printIcon);
            printItem.setVisible(isReady);
            items.add(printItem);
        }

        return items;
    }

    /**
     * Equality that is false whenever o1 is null, even if o2 is null too, so showReport drops
     * every result while the fragment has no account or format.
     */
    public final boolean isSameValue(Object o1, Object o2) {
        return o1 != null && o1.equals(o2);
    }

    /**
     * All interval constants in declaration order; setupViews uses indexOf on this list to
     * preselect THIS_MONTH.
     */
    public final List getIntervalList() {
        return Arrays.asList(ReportIntervals.values());
    }

    public final void clearReportCache()
            throws IOException {
        // getReportDirectory creates the folders first, so only the reports folder is removed
        // here; the next getReportDirectory call makes it again.
        File cacheDir = getReportDirectory();

        deleteRecursively(cacheDir);
    }

    /**
     * Delete the specified directory and all the files and folders underneath it.
     *
     * @param directory the cache directory to delete
     */
    public final void deleteRecursively(File directory) {
        // listFiles gives null when the path is not a directory or cannot be read, in which case
        // only the final delete is tried.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    f.delete();
                }
            }
        }

        // Results of delete are ignored, so a file that cannot be removed leaves its folder in
        // place without any error being raised.
        directory.delete();
    }

    // ---------------------------------------
    //               Asynchronous methods
    // ---------------------------------------

    /**
     * Asynchronously fetch the report.  When
     * the report is fetched, it is sent to this fragment.
     *
     * @param account the current account
     * @param format the selected report format
     * @param range the selected date range (if applicable)
     */
    public final void fetchReportAsync(final VeldeFenTradingAccount account, final FullReportPreferences.Format format, final ReportPeriod range) {

        // The readiness check and the request both run on the executor, off the calling thread;
        // when the account is not ready nothing is sent and no callback follows, so showReport is
        // never reached.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TradingAccountService service = getComponent().getTradingClientOf();
                if (TradingUtils.isAccountReady(account, service)) {
                    // The result returns through ReportCallback, which posts it to the main
                    // handler and on to showReport.
                    sendFullReportRequest(account, format, range, service);
                }
            }
        });
    }

    public final File getReportDirectory()
            throws IOException {
        // Builds <cache dir>/share/reports one level at a time; mkdir returns false when a folder
        // already exists and that is ignored, so repeated calls return the same folder.
        String cachePath = getActivity().getCacheDir().getCanonicalPath();
        File shareDir = new File(cachePath + "/share");
        shareDir.mkdir();

        File reportDir = new File(shareDir.getCanonicalPath() + "/reports");
        reportDir.mkdir();
        return reportDir;
    }

    public final void setupViews(Context context) {
        View parent = getView();

        // Both label colors come from the app's chart style.
        ChartStyle theme = getApp().getChartStyle();
        ((TextView) parent.findViewById(ViewIds.intervalLabel)).setTextColor(theme.getSizeConfigF());
        ((TextView) parent.findViewById(ViewIds.formatLabel)).setTextColor(theme.getSizeConfigF());

        ViewStyles.applyDefaultTheme((TextView) parent.findViewById(ViewIds.infoText));

        // Readiness is captured once here and the load button's handler uses this value, so it
        // only updates when setupViews runs again, as reloadReportView does.
        final boolean isReady = TradingUtils.isAccountReady(account, getComponent().getTradingClientOf());
        final HoloButton loadReporBtn = (HoloButton) parent.findViewById(ViewIds.loadReportButton);
        loadReporBtn.setVisibility(View.VISIBLE);
        loadReporBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isReady) {
                    reloadReport(account);
                } else {
                    // The toast joins the unavailable message and its reason with a colon.
                    Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.reportUnavailable) + ":"
                            + AbstractBaseApplication.resources.getString(StringRes.reportUnavailableReason), Toast.LENGTH_LONG).show();
                }

            }
        });

        final WebView webView = (WebView) parent.findViewById(ViewIds.reportWebView);

        // Transparent background for showing background view
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this web view instead of handing
                // the URL to another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors appear as a short toast carrying the web view's error description.
                Toast.makeText(getActivity(), description, Toast.LENGTH_SHORT).show();
            }
        });

        // Downloads started from the web view go through the system download manager
        webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Builds a system DownloadManager request for the URL, copying the web view's
                // cookies for that URL and its user agent so the download carries the same session
                // as the page.
                Uri downloadUri = Uri.parse(url);
                final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setDescription(downloadUri.getHost());
                String cookies = CookieManager.getInstance().getCookie(url);

                request.addRequestHeader("Cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.allowScanningByMediaScanner();

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                // Maps the MIME type to an extension, e.g. application/pdf gives pdf and a file
                // name of <username>_download.pdf; an unknown type gives null and a name without
                // extension.
                String ext = mtm.getExtensionFromMimeType(mimetype);
                String fileName;

                if (ext != null) {
                    fileName = account.getTradingUsername() + "_download." + ext;
                } else {
                    fileName = account.getTradingUsername() + "_download";
                }

                // The file is saved in the public Downloads folder, and the notification stays
                // after completion.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                final DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                Toast.makeText(app, StringRes.downloadStarted, Toast.LENGTH_SHORT).show();

                // enqueue runs on its own thread so this listener returns without waiting on the
                // download manager.
                Thread t = new Thread("Browser download") {
                    public void run() {
                        manager.enqueue(request);
                    }
                };
                t.start();
            }
        });

        // Without trading settings the spinners stay unbound and the format keeps its current
        // value; only the date buttons below are wired.
        VeldeFenTradingSettings settings = getComponent().getTradingClientOf().getTradingSettings(account);
        if (settings != null) {
            final List<FullReportPreferences> fullReportPrefs = settings.getFullReportPreferences();
            if (fullReportPrefs != null && !fullReportPrefs.isEmpty()) {
                // The view is shown only when at least one report preference exists; with none it
                // is hidden and a warning logged.
                parent.setVisibility(View.VISIBLE);

                // When only one report format is available, hide the format selection
                setFormatSpinnerVisibility(fullReportPrefs.size() == 1 ? View.GONE : View.VISIBLE);

                final HoloSpinner formatSpinner = (HoloSpinner) parent.findViewById(ViewIds.formatSpinner);
                if (fullReportPrefs.size() == 1) {
                    formatSpinner.setVisibility(View.GONE);

                    // With a single preference there is nothing to choose, so it is applied
                    // straight away.
                    FullReportPreferences pref = fullReportPrefs.get(0);
                    applyPreferences(pref);
                }
                final AdapterView.OnItemSelectedListener onFormatListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int position, long id) {
                        // Spinner positions match fullReportPrefs indexes because formats is built
                        // from that list in the same order.
                        FullReportPreferences selectedPref = fullReportPrefs.get(position);
                        applyPreferences(selectedPref);
                    }

                    @Override
                    public void onNothingSelected(AdapterView parent) {
                    }
                };

                List<FullReportPreferences.Format> formats = new ArrayList<FullReportPreferences.Format>();
                for (FullReportPreferences pref : fullReportPrefs) {
                    FullReportPreferences.Format format = pref.getFormat();
                    formats.add(format);
                }

                // The format spinner starts at position 0, the first preference.
                HoloSpinner.bindSpinner(context, formats, onFormatListener, formatSpinner, 0, HoloSpinner.SpinnerAlignment.RIGHT);

                HoloSpinner intervalSpinner = (HoloSpinner) parent.findViewById(ViewIds.intervalSpinner);
                List<ReportIntervals> intervals = getIntervalList();
                // The interval spinner starts at THIS_MONTH.
                HoloSpinner.bindSpinner(context, intervals, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int position, long id) {
                        // Every interval change resets customRange from rangeOf; CUSTOM instead
                        // reuses selectedRange, which is created from the first CUSTOM rangeOf
                        // result, so dates picked earlier survive switching away and back.
                        interval = (ReportIntervals) parent.getItemAtPosition(position);
                        customRange = ReportIntervals.rangeOf(interval);
                        if (interval == ReportIntervals.CUSTOM) {
                            if (selectedRange == null) {
                                selectedRange = customRange;
                            }
                            // Because both fields now point at one object, the date dialogs, which
                            // edit selectedRange, also change the range that reloadReport sends.
                            customRange = selectedRange;
                            applyDateButtonsVisibility(View.VISIBLE);
                            updateDateButtonLabels();
                        } else {
                            applyDateButtonsVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView parent) {
                    }
                }, intervalSpinner, intervals.indexOf(ReportIntervals.THIS_MONTH), HoloSpinner.SpinnerAlignment.RIGHT);


            } else {
                Log.w("Report", "No report prefs supplied by trading settings");
                parent.setVisibility(View.GONE);
            }
        }

        final HoloButton fromDateBtn = (HoloButton) getView().findViewById(ViewIds.fromDateButton);
        final HoloButton toDateBtn = (HoloButton) getView().findViewById(ViewIds.toDateButton);
        // Both date buttons share one listener that branches on the clicked view's id. It reads
        // selectedRange, which is set once CUSTOM is chosen, the only mode in which the buttons
        // are shown.
        View.OnClickListener onDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ViewIds.fromDateButton) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedRange.start);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    BoundedDatePickerDialog dialog = new BoundedDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int set_year, int set_month, int set_day) {
                            Calendar calendar = Calendar.getInstance();
                            // The from date is set to the start of the chosen day, 00:00:00 local
                            // time.
                            calendar.set(set_year, set_month, set_day, 0, 0, 0);
                            selectedRange.start = calendar.getTimeInMillis();

                            updateDateButtonLabels();
                        }
                    }, year, month, day);
                    // The from picker cannot go past the current end and the to picker cannot go
                    // before the current start, which keeps start no later than end.
                    dialog.setMaxDate(selectedRange.end);
                    dialog.show();
                } else if (id == ViewIds.toDateButton) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedRange.end);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    BoundedDatePickerDialog dialog = new BoundedDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int set_year, int set_month, int set_day) {
                            Calendar calendar = Calendar.getInstance();
                            // The to date is set to 23:59:59, so the whole chosen day is inside
                            // the range; picking the same day for both covers that full day.
                            calendar.set(set_year, set_month, set_day, 23, 59, 59);
                            selectedRange.end = calendar.getTimeInMillis();

                            updateDateButtonLabels();
                        }
                    }, year, month, day);
                    dialog.setMinDate(selectedRange.start);
                    dialog.show();
                }
            }
        };
        fromDateBtn.setOnClickListener(onDateClickListener);
        toDateBtn.setOnClickListener(onDateClickListener);
    }

    /**
     * Copies the file into the reports folder under its own name through a channel transfer, then
     * deletes the source; an existing file of that name is overwritten. Any failure is printed and
     * turns the result into null, which callers show as no report received.
     */
    public final File copyToShareDirectory(File file) {
        File shareFile = null;
        FileInputStream reportIn = null;
        FileOutputStream mReportOut = null;
        FileChannel fcin = null;
        FileChannel fcout = null;
        try {
            File reportDir = getReportDirectory();
            String fileName = file.getName();
            shareFile = new File(reportDir, fileName);

            reportIn = new FileInputStream(file);
            mReportOut = new FileOutputStream(shareFile);

            fcin = reportIn.getChannel();
            fcout = mReportOut.getChannel();

            long size = fcin.size();
            fcin.transferTo(0, size, fcout);

            // The source is deleted only after the transfer returns; if anything throws before
            // this, it stays where it was.
            file.delete();

        } catch (Throwable t) {
            t.printStackTrace();
            shareFile = null;
        } finally {

            // Streams and their channels are closed one by one, each swallowing its own error;
            // closing a stream also closes its channel, hence the isOpen checks below.
            if (reportIn != null) {
                try {
                    reportIn.close();
                } catch (Throwable t) {
                }
            }

            if (mReportOut != null) {
                try {
                    mReportOut.close();
                } catch (Throwable t) {
                }
            }

            try {
                if (fcin != null && fcin.isOpen()) {
                    fcin.close();
                }
            } catch (Throwable t) {
            }

            try {
                if (fcout != null && fcout.isOpen()) {
                    fcout.close();
                }
            } catch (Throwable t) {
            }
        }

        return shareFile;
    }

    /**
     * Sets format from the chosen preference, adjusts the controls to it and finally asks the
     * parent tab fragment to reselect its page.
     */
    public final void applyPreferences(FullReportPreferences pref) {
        format = pref.getFormat();

        if (format == FullReportPreferences.Format.ONLINE_BACK_OFFICE) {
            // no custom date ranges for online back office format
            customRange = null;
            View parentView = getView();
            HoloButton loadButton = (HoloButton) parentView.findViewById(ViewIds.loadReportButton);

            // hide spinners
            setIntervalVisibility(View.GONE);
            loadButton.setVisibility(View.GONE);

            // The back office page has no load button, so when ready it is loaded right here;
            // otherwise the unavailable message appears in the info text instead.
            final boolean isReady = TradingUtils.isAccountReady(account, getComponent().getTradingClientOf());

            TextView info = (TextView) parentView.findViewById(ViewIds.infoText);

            if (isReady) {
                info.setVisibility(View.GONE);
                reloadReport(account);
            } else {
                info.setText(AbstractBaseApplication.resources.getString(StringRes.reportUnavailable) + ":"
                        + AbstractBaseApplication.resources.getString(StringRes.reportUnavailableReason));
                info.setVisibility(View.VISIBLE);
            }


        } else {
            // customRange is cleared only when filtering is unsupported; otherwise it keeps the
            // value last set by the interval spinner.
            if (pref.isDateFilteringSupported()) {
                setIntervalVisibility(View.VISIBLE);
            } else {
                customRange = null;
                setIntervalVisibility(View.GONE);
            }
            View parentView = getView();
            HoloButton loadButton = (HoloButton) parentView.findViewById(ViewIds.loadReportButton);
            loadButton.setVisibility(View.VISIBLE);
            WebView view = (WebView) parentView.findViewById(ViewIds.reportWebView);
            // Blanking the web view removes a back office page left from an earlier format.
            view.loadUrl("about:blank");
        }

        notifyParentFragment();
    }

    /**
     * Drops results that no longer match the screen: the fragment must be attached, and its
     * account, format and, when set, customRange must equal what the request was made with. For
     * example, if the user switches away from HTML before the HTML result arrives, the format
     * check fails and the result is ignored.
     */
    public final void showReport(VeldeFenTradingAccount account, FullReportPreferences.Format format, ReportPeriod range, String path) {
        if (!isAdded()) {
            return;
        }

        if (!isSameValue(this.account, account)) {
            return;
        }

        if (!isSameValue(this.format, format)) {
            return;
        }

        // A null customRange skips the range check, so a result is accepted whatever range it was
        // requested with.
        if (customRange != null) {
            if (!customRange.equals(range)) {
                return;
            }
        }

        View parent = getView();
        final WebView view = (WebView) parent.findViewById(ViewIds.reportWebView);

        switch (this.format) {
            case HTML:
                if (path != null) {
                    // HTML reports open in ReportActivityWeb, which gets the account keys and the
                    // copied file's path as extras.
                    Intent intent = new Intent(app, ReportActivityWeb.class);
                    if (account != null) {
                        intent.putExtra("account_trading_user_name", account.getTradingUsername());
                        intent.putExtra("account_trading_provider_id", account.getProviderId());
                    }

                    File sharedFile = copyToShareDirectory(new File(path));
                    if (sharedFile != null) {
                        String sharedPath = sharedFile.getAbsolutePath();
                        intent.putExtra("com.veldefen.file_path", sharedPath);
                        startActivity(intent);
                    } else {
                        Toast.makeText(app, StringRes.noReportReceived, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(app, StringRes.noReportReceived, Toast.LENGTH_SHORT).show();
                }

                // The embedded web view is blanked after each HTML result, whether or not the
                // activity was started.
                view.loadUrl("about:blank");
                break;

            case ONLINE_BACK_OFFICE:
                // For the back office format the path is used as a URL and loaded in the embedded
                // view.
                view.loadUrl(path);
                break;

            default:
                // Any other format is handed to an external viewer through openReportFile.
                openReportFile(path);
                break;
        }
    }

    public final void notifyParentFragment() {
        // Only an AccountTabsFragment parent is told to reselect its current page; any other
        // parent is left alone.
        if (getParentFragment() instanceof AccountTabsFragment) {
            ((AccountTabsFragment) getParentFragment()).selectCurrentPage();
        }
    }

    /**
     * Re-runs setupViews so spinners, listeners and captured readiness reflect the current account
     * and state, then blanks the web view; before the view exists it does nothing.
     */
    public void reloadReportView() {

        if (getView() == null) {
            return;
        }

        setupViews(getActivity());

        WebView reportWebView = (WebView) getView().findViewById(ViewIds.reportWebView);
        if (reportWebView != null) {
            reportWebView.loadUrl("about:blank");
        }

    }

    public final void sendFullReportRequest(final VeldeFenTradingAccount account, final FullReportPreferences.Format format, ReportPeriod range, TradingAccountService service) {
        FullReportRequest request = new FullReportRequest();
        // The locale is fixed to US while the time zone is the device's default.
        request.setLocale(Locale.US);
        request.setTimeZone(TimeZone.getDefault());
        request.setReportFormat(format);
        // Without a range no timestamps are set on the request.
        if (range != null) {
            request.setBeginTimestamp(range.start);
            request.setEndTimestamp(range.end);
        }

        // The callback keeps the same account, format and range so showReport can compare them
        // when the result arrives.
        ReportCallback callback = new ReportCallback(this, account, format, range);
        service.requestFullReport(account, request, callback);
    }

    // ---------------------------------------
    //               Mutation
    // ---------------------------------------

    public void setAccount(VeldeFenTradingAccount account) {
        // A change counts only when there was a previous account that does not match the new one;
        // going from null to an account just stores it, without restarting listening or resetting
        // the view.
        boolean changed = false;
        if (this.account != null && !this.account.matchesAccount(account)){
            changed = true;
            // The old account's listener is removed before the field is replaced.
            if (isAdded()) {
                stopLoginListening();
            }
        }

        this.account = account;

        if (changed == true) {
            // Listening restarts and the view resets only while attached; when detached, onResume
            // starts listening later.
            if (isAdded()) {
                startLoginListening();
                resetReportView();
            }
        }
    }

    /**
     * Rebuilds the views and reselects the parent tab page; used after account changes and login
     * events.
     */
    private void resetReportView() {
        reloadReportView();
        notifyParentFragment();
    }

    private void startLoginListening() {
        // A new listener object is built per call, so skipInitial starts true again and each start
        // ignores its own first event.
        loginListener = new LoginEventListener() {
            public boolean skipInitial = true;

            @Override
            public void onLoginEvent(final LoginEvent event) {

                // The first event is skipped
                if (skipInitial) {
                    skipInitial = false;
                    return;
                }

                // Posted to the main handler because resetReportView works on views.
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        final LoginState state = event.getLoginState();
                        // Connected, authenticated and disconnected all reset the view; any other
                        // login state is ignored.
                        if (state == LoginState.CONNECTED || state == LoginState.AUTHENTICATED) {
                            resetReportView();
                        } else if (state == LoginState.DISCONNECTED) {
                            resetReportView();
                        }
                    }
                });


            }
        };

        // The listener is passed to the service only when an account is set; otherwise it is
        // created but not registered.
        if (account != null) {
            TradingAccountService tas = getComponent().getTradingClientOf();
            tas.subscribeEvents(account, loginListener);
        }
    }

    private void stopLoginListening() {
        // Uses the account field, so it must run before that field changes, as setAccount does.
        if (account != null) {
            TradingAccountService tas = getComponent().getTradingClientOf();
            tas.subscribeAccount(account, loginListener);
        }
    }

    /**
     * Shows or hides the interval spinner and label; the date buttons take the same visibility
     * only in CUSTOM mode and stay hidden otherwise.
     */
    public final void setIntervalVisibility(int visibility) {
        getView().findViewById(ViewIds.intervalSpinner).setVisibility(visibility);
        getView().findViewById(ViewIds.intervalLabel).setVisibility(visibility);

        if (interval == ReportIntervals.CUSTOM) {
            applyDateButtonsVisibility(visibility);
        } else {
            applyDateButtonsVisibility(View.GONE);
        }
    }

    public final void applyDateButtonsVisibility(int visibility) {
        getView().findViewById(ViewIds.fromDateButton).setVisibility(visibility);
        getView().findViewById(ViewIds.toDateButton).setVisibility(visibility);

        // Get "From/To" TextView , cast it and set visibility
        TextView dateLabelView = (TextView) getView().findViewById(ViewIds.dateRangeLabel);
        dateLabelView.setVisibility(visibility);
        // The label color is read from the app state each time its visibility is set.
        dateLabelView.setTextColor(AppNavigation.getAppState().getSizeConfigF());
    }

    public final void setFormatSpinnerVisibility(int visibility) {
        getView().findViewById(ViewIds.formatSpinner).setVisibility(visibility);
        getView().findViewById(ViewIds.formatLabel).setVisibility(visibility);
    }

    /**
     * Stores the account, then fetches with the current format and customRange; when not attached
     * it only sets pendingReload and sends nothing.
     */
    public void reloadReport(VeldeFenTradingAccount account) {
        this.account = account;

        if (!isAdded()) {
            // The fragment isn't yet attached to its host activity.
            pendingReload = true;
            return;
        } else {
            pendingReload = false;
        }

        fetchReportAsync(account, format, customRange);
    }

    public final void startPrintJob(PrintManager printManager,
                               PrintDocumentAdapter printAdapter,
                               String fileName) {
        // Uses default print attributes; the returned job is kept so printWebView can check its
        // state on the next print.
        PrintAttributes.Builder pb = new PrintAttributes.Builder();
        printJob = printManager.print(fileName, printAdapter, pb.build());
    }

    public final void updateDateButtonLabels() {
        // The pattern gives day, short month name and four-digit year; selectedRange must be set,
        // which holds in CUSTOM mode, the only path that calls this.
        String dateFormat = "dd MMM yyyy";

        HoloButton fromDateBtn = (HoloButton) getView().findViewById(ViewIds.fromDateButton);
        fromDateBtn.setText(DateFormat.format(dateFormat, selectedRange.start));

        HoloButton toDateBtn = (HoloButton) getView().findViewById(ViewIds.toDateButton);
        toDateBtn.setText(DateFormat.format(dateFormat, selectedRange.end));
    }

    public final void openReportFile(String reportPath) {
        if (reportPath != null) {
            try {
                File file = new File(reportPath);
                // The content URI below is built for the copy in the reports folder, not the
                // original path.
                file = copyToShareDirectory(file);
                if (file == null) {
                    Toast.makeText(app, StringRes.noReportReceived, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get the file's content URI
                Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.veldefen.fileprovider", file);

                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(fileUri);

                // The read grant lets the receiving viewer open the content URI.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(mIntent);

            } catch (ActivityNotFoundException e) {
                // The message names the extension taken from the original report path.
                Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.noViewerForFileType,
                        MimeTypeMap.getFileExtensionFromUrl(reportPath)), Toast.LENGTH_SHORT)
                        .show();
            }


        } else {
            Toast.makeText(app, StringRes.noReportReceived, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------
    //               IoC / Cycle
    // ---------------------------------------

    @Override
    public String getFragmentTag() {
        // The tag is the localized report title.
        return AbstractBaseApplication.resources.getString(StringRes.reportTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are set up first, then old copied reports are cleared; a failure while clearing is
        // only printed.
        setupViews(getActivity());

        try {
            clearReportCache();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container.
        View parent = inflater.inflate(ResourceIds4.reportFragmentLayout, container, false);
        parent.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        return parent;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume tie the login listener to the visible lifetime of the fragment.
        stopLoginListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also reselects the parent tab page after listening starts.
        startLoginListening();

        notifyParentFragment();

    }

    private void printWebView(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // The job name ends with the current time in milliseconds, narrowed to int.
        String jobName = getString(StringRes.printJobTitle) + " Document" + (int) System.currentTimeMillis();

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView
                .createPrintDocumentAdapter(account.getTradingUsername() + " Report");


        // A new job starts when there is none, or when the last one is blocked, completed, failed
        // or cancelled. While it is created, queued or started, no job is added.
        if (printJob == null) {
            // Create a print job with name and adapter instance
            startPrintJob(printManager, printAdapter, jobName);
        } else {
            // Only queued and started show the in-progress toast, since case 2 falls into case 3;
            // created just breaks without a message.
            int status = printJob.getInfo().getState();
            switch (status) {
                case 1: {// created
                }
                break;
                case 2: {// queued
                }
                case 3: {// started
                    Toast.makeText(getContext(), "Print job already in progress or queued", Toast.LENGTH_LONG).show();
                }
                break;
                case 4: {// blocked
                    // A blocked job is cancelled before its replacement is started.
                    printJob.cancel();

                    // Create a print job with name and adapter instance
                    startPrintJob(printManager, printAdapter, jobName);
                }
                break;
                case 5: {// completed
                    startPrintJob(printManager, printAdapter, jobName);
                }
                break;
                case 6: {// failed
                    startPrintJob(printManager, printAdapter, jobName);
                }
                break;
                case 7: {// cancelled
                    startPrintJob(printManager, printAdapter, jobName);
                }
                break;
            }
        }

    }
}
