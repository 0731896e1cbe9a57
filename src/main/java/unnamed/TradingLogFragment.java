/*
 * Screen that lists trading log events for one account, newest first, and lets the user share them
 * as HTML files by e-mail or another app. Listeners are created in onActivityCreated and
 * registered in onResume. The login listener reloads closed positions once authentication
 * succeeds, the log listener prepends each incoming event, and the initial order query fills the
 * list. Each change to events made by updateEvents and onLogEvent runs on the main handler and is
 * dropped if the view is gone, since onDestroyView clears listView. setAccount swaps listeners and
 * list at once when attached, or defers the clearing to the next onResume.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TradingLogFragment extends AppFragment implements GridPopup.ItemProvider {

    public TradingLogFragment(VeldeFenTradingAccount account) {
        this.account = account;
    }

    /**
     * Account whose log is shown; it is replaced through setAccount.
     */
    public VeldeFenTradingAccount account;
    public ListView listView;
    /**
     * Kept newest first; both updateEvents and onLogEvent insert at the front.
     */
    public LinkedList<LogEvent> events = new LinkedList<>();
    public LogEventListener logListener;
    public LoginEventListener loginListener;
    /**
     * Set when the account changes while detached, so that onResume clears the old entries before
     * registering again.
     */
    public boolean pendingRefresh;

    private void createListeners() {
        logListener = new LogEventListener() {
            @Override
            public void onLogEvent(LogEvent event) {
                TradingLogFragment.this.onLogEvent(event);
            }
        };

        loginListener = new LoginEventListener() {
            @Override
            public void onLoginEvent(final LoginEvent loginEvent) {
                // Login events are handled on the main thread. Only the AUTHENTICATED state
                // triggers a reload, which replaces the whole list with the account's closed
                // positions.
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loginEvent.getLoginState() == LoginState.AUTHENTICATED) {
                            BaseTradingSession component = getComponent();
                            TradingAccountService ts = component.getTradingClientOf();
                            List closed = ts.getClosedPositions(account);
                            updateEvents(closed);
                        }
                    }
                });
            }
        };
    }

    private void unregisterListeners() {
        // Skipped until listeners exist; otherwise both listeners are passed to the trading
        // service for this account.
        if (logListener != null) {
            TradingAccountService tradeService = getComponent().getTradingClientOf();
            tradeService.setOrderFilter(account, logListener);
            tradeService.subscribeAccount(account, loginListener);
        }
    }

    private void clearEvents() {
        if (listView == null) {
            return;
        }

        LogAdapter adapter = (LogAdapter) listView.getAdapter();
        // The adapter is notified after clearing so the empty view shows at once.
        if (events != null) {
            events.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void registerListeners() {
        // Creates the listeners on demand if none exist yet.
        if (logListener == null) {
            createListeners();
        }

        BaseTradingSession component = getComponent();
        TradingAccountService ts = component.getTradingClientOf();
        ts.subscribeEvents(account, loginListener);
        List queryOrders = ts.queryOrders(account, logListener);
        // The orders returned by the query become the initial list, replacing what was shown.
        updateEvents(queryOrders);
    }


    public void initView(View view) {
        listView = (ListView) view.findViewById(ViewIds.logList);
        TextView emptyText = (TextView) view.findViewById(ViewIds.emptyText);
        ViewStyles.applyDefaultTheme(emptyText);
        listView.setEmptyView(emptyText);

        // An adapter is created only when the list has none, so a view that already has one keeps
        // it.
        if (listView.getAdapter() == null) {

            ChartStyle theme = getApp().getChartStyle();
            LogAdapter adapter = new LogAdapter(getActivity(), theme);

            listView.setAdapter(adapter);
        }
    }


    public void onLogEvent(final LogEvent event) {
        // Checked here to skip posting when there is no view, and again inside the runnable
        // because the view can be destroyed before the runnable runs.
        if (listView == null) {
            return;
        }

        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listView == null) {
                    return;
                }
                LogAdapter adapter = (LogAdapter) listView.getAdapter();
                // New events go to the front, matching the newest-first order.
                events.addFirst(event);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public List getItems() {
        List result = new ArrayList<>();

        // The single menu entry shares the log; with an empty adapter it shows a toast instead.
        MenuItemModel item = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.shareLogsTitle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogAdapter adapter = (LogAdapter) listView.getAdapter();

                if (adapter.getCount() == 0) {
                    Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.noLogsMessage), Toast.LENGTH_LONG).show();
                } else {
                    // The subject is formatted with the user name, provider, trading username, app
                    // version and the current time in milliseconds.
                    String subject = AbstractBaseApplication.resources.getString(StringRes.logSubjectFormat, getApp().getUserConfig().getUserName(), account.getProviderName().toUpperCase() + " " + account.getProvider().getProviderName(), account.getTradingUsername(), AbstractBaseApplication.appVersionName, String.valueOf(System.currentTimeMillis()));
                    String html = TradingLogFragment.this.buildHtml(null);
                    String htmlEn = null;
                    // For a non-English locale, a second, English copy is built from a Resources
                    // object whose configuration locale is English, so two files are attached.
                    if (!AppNavigation.locale.getLanguage().equals("en")) {
                        Resources resources = TradingLogFragment.this.getActivity().getResources();
                        AssetManager assets = resources.getAssets();
                        DisplayMetrics metrics = resources.getDisplayMetrics();
                        Configuration config = new Configuration(resources.getConfiguration());
                        config.locale = Locale.ENGLISH;
                        Resources defaultResources = new Resources(assets, metrics, config);

                        htmlEn = TradingLogFragment.this.buildHtml(defaultResources);
                    }
                    // The body text uses <b> and <br> tags, which Html.fromHtml turns into styled
                    // text before it is attached.
                    String plainText = TradingLogFragment.this.buildPlainText();
                    shareLogs(subject, html, htmlEn, plainText);
                }
            }
        });
        item.setIcon(DrawableUtils.createTintedDrawable(ResourceIds2.drawableShare, AppNavigation.getAppState().getPalette().getIconColor()));
        result.add(item);

        return result;
    }

    public void shareLogs(String subject, String html, String htmlEn, String text) {
        // Nothing is shared when the localized HTML is null or empty.
        if (html == null || "".equals(html)) {
            return;
        }

        // The file name begins with the locale's display language; the second file, when present,
        // has a fixed English name.
        File logFile = writeLogFile("/" + AppNavigation.locale.getDisplayLanguage() + "_Trading_Log.html", html);
        String fileUrl = logFile.getAbsolutePath();
        File attachFile = new File(fileUrl);

        File logFileEn = null;
        if (htmlEn != null) {
            logFileEn = writeLogFile("/English_Trading_Log.html", htmlEn);
            // The file extension for the MIME type is taken from this path when an English copy
            // exists, otherwise from the localized one; both names end in .html.
            fileUrl = logFileEn.getAbsolutePath();
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Files are exposed as FileProvider content URIs, and the read-grant flag set below lets
        // the receiving app open them.
        uris.add(FileProvider.getUriForFile(getActivity(), getResources().getString(StringRes.fileProviderAuthority), attachFile));
        if (logFileEn != null) {
            attachFile = new File(logFileEn.getAbsolutePath());
            uris.add(FileProvider.getUriForFile(getActivity(), getResources().getString(StringRes.fileProviderAuthority), attachFile));
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String plainText = text;
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(plainText));
        // Pre-fills the recipient with the support address from resources.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AbstractBaseApplication.resources.getString(StringRes.supportEmail)});

        String fileExt = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
        intent.setType(type);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser lets the user pick the target app; if no app can handle the intent, a
            // toast names the file extension.
            startActivity(Intent.createChooser(intent, getResources().getString(StringRes.shareChooserTitle)));
        } catch (ActivityNotFoundException e) {
            // No app can take the intent.
            Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.unsupportedFileTypeMessage, fileExt), Toast.LENGTH_SHORT).show();
        }
    }

    public void setAccount(VeldeFenTradingAccount account) {
        // Passing an account that matches the current one changes nothing.
        if (this.account != null && this.account.matchesAccount(account)) {
            return;
        }

        // When detached only the account and pendingRefresh are set; the list is cleared on the
        // next onResume.
        if (isAdded()) {
            // Order matters: the listeners are passed the old account before it is replaced, then
            // the list is emptied and the new account's listeners and orders are loaded.
            unregisterListeners();
            this.account = account;
            clearEvents();
            registerListeners();
        } else {
            this.account = account;
            pendingRefresh = true;
        }
    }

    public void updateEvents(final List newEvents) {
        if (listView == null) {
            return;
        }

        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listView == null) {
                    return;
                }
                LogAdapter adapter = (LogAdapter) listView.getAdapter();
                // The whole list is replaced, not merged.
                events.clear();

                if (newEvents != null) {
                    for (int i = 0; i < newEvents.size(); i++) {
                        // Inserting each event at the front reverses the input: [a, b, c] becomes
                        // [c, b, a], so a list delivered oldest first shows newest first.
                        events.addFirst((LogEvent) newEvents.get(i));
                    }
                }

                // The adapter gets the same list object and is then told to redraw.
                adapter.setItemsSilently(events);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return AbstractBaseApplication.resources.getString(StringRes.tradingLogTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners exist from here on, so registerListeners in onResume does not need to create
        // them.
        createListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceIds4.tradingLogLayout, container, false);
        initView(v);
        v.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets pending runnables and updateEvents see that the view is
        // gone.
        listView = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the previous account's entries, as deferred by setAccount, before the new
        // account's listeners refill the list.
        if (pendingRefresh) {
            clearEvents();
            pendingRefresh = false;
        }

        registerListeners();
    }

    public final String buildPlainText() {
        // Formatter built with null Resources, the same value buildHtml receives for the localized
        // copy.
        TradeMessageFormatter formatter = new TradeMessageFormatter(null);
        StringBuffer result = new StringBuffer();

        for (LogEvent event : events) {
            String message = formatter.describeEvent(event);
            // Each event becomes a bold description line, followed by its timestamp and message
            // and a blank line.
            result.append("<b>" + event.getDescription() + "</b><br>");
            result.append(event.getFormattedTimestamp() + ": " + message + "<br><br>");
        }

        return result.toString();
    }

    public final String buildHtml(Resources r) {
        TradeMessageFormatter formatter = new TradeMessageFormatter(r);
        StringBuilder text = new StringBuilder();

        text.append("<!DOCTYPE html>");
        text.append("<html>");
        text.append("<head>");
        text.append("<style>");
        // Colours the rows in pairs: the first two of every four are grey, the next two white.
        text.append("tr:nth-child(4n+1) {background-color:#ddd;} tr:nth-child(4n+2) {background-color:#ddd;} tr:nth-child(4n+3){background-color:white;} tr:nth-child(4n+4){background-color:white;}");
        text.append("</style>");
        text.append("</head>");
        text.append("<body>");
        text.append("<table style=\"width:100%;\" cellspacing=\"0\">");
        // One formatted row chunk per event, in list order, so newest first.
        for (LogEvent event : events) {
            text.append(formatter.toHtmlRow(event));
        }
        text.append("</table>");
        text.append("</body>");
        text.append("</html>");

        return text.toString();
    }

    public final File createLogDirectory() throws IOException {
        // Files go under the app cache in share/logs; both directories are created if missing, and
        // the File is returned either way.
        File shareDirectory = new File(getActivity().getCacheDir().getCanonicalPath() + "/share");
        shareDirectory.mkdir();
        File logDirectory = new File(shareDirectory.getCanonicalPath() + "/logs");
        logDirectory.mkdir();

        return logDirectory;
    }

    public File writeLogFile(String filename, String text) {
        FileOutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        File attachFile = null;

        try {
            // The text is written with the platform default charset. The writer is flushed and
            // closed on success, and the stream is closed again in finally.
            attachFile = new File(createLogDirectory(), filename);

            outputStream = new FileOutputStream(attachFile);
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(text);

            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException ignored) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // IOExceptions are swallowed. The result is the target File even if writing failed, or
        // null if the directory path could not be resolved.
        return attachFile;
    }
}
