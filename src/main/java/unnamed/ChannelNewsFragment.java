/*
 * Displays a pushed news story or price alert in a WebView and lets the user act on the
 * instruments it mentions. onCreateView binds the views, then onActivityCreated passes the
 * argument bundle to loadArguments, which marks a matching stored alert as read, registers push
 * sources and turns symbol JSON into SelectedItem candidates. Candidates are resolved locally
 * through findInstrument or by an asynchronous search whose results come back on the main handler
 * through applyLoadedList. showStory formats the text and calls renderContent, which loads the
 * HTML, navigates the WebView to the story link, or hands the link to an external browser. Each
 * action handler first calls showPicker, which narrows the candidates to one before the action
 * runs.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.preferences.PushNotificationsSettingsActivity;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GridPopup.ItemProvider so that a popup menu can ask this fragment for its entries
 * through getItems().
 */
public class ChannelNewsFragment extends AppFragment implements GridPopup.ItemProvider {

    public Workspace workspace;
    public WebView webView;
    public View loadingView;
    public LinearLayout actionBar;

    /**
     * price is used as the page body by renderContent whenever storyText is null.
     */
    public String headline, story, storyText, price;
    /**
     * sourceDescr is normalised in loadArguments by removing the text from '#' up to, but not
     * including, '|'.
     */
    public String symbolKey, source, linkUrl, timestamp, selectedSymbol, sourceDescr;
    public boolean fromPush = false;
    /**
     * Candidate instruments for the picker, appended by showAlertPrice, addSymbolFromJson and
     * applyLoadedList, and never cleared in this class.
     */
    public java.util.List<SelectedItem> items = new java.util.ArrayList<SelectedItem>();
    public SelectedItem selectedItem;
    /**
     * openInBrowser, rightToLeft and useWebView come from the FilterSettings flags matched in
     * loadArguments and choose how renderContent presents the story.
     */
    public boolean openInBrowser = false;
    public boolean rightToLeft;
    /**
     * Set when a link has been handed to another app, so that returning to this screen closes the
     * activity.
     */
    public boolean finishOnResume;
    /**
     * Holds a browser intent created while the fragment was detached; onResume launches it once
     * and then clears it.
     */
    public Intent pendingIntent;
    public boolean useWebView = false;
    public String extraHtml = null;
    /**
     * Set by onPageFinished; once it is non-null, every later navigation inside the WebView is
     * sent to an external viewer instead.
     */
    public String pendingLoadUrl =null;
    public List<InstrumentSearchResult> instruments = new ArrayList<>();


    /**
     * Keys returned by registerSource; showStory compares them to route incoming content, and
     * newsKey stays 0 when no second source was registered.
     */
    public int sourceKey;
    public int newsKey;

    public int itemIndex;
    /**
     * Most recent instrument, set by applySelection and overwritten for each quote in
     * applyLoadedList; buildBundle and onTradeClicked read it.
     */
    public com.veldefen.core.config.user.workspace.WorkspaceInstrument instrument = null;
    public PushSourceType sourceType;
    public PushSourceVersion sourceVersion;



    /**
     * Takes the inflated layout from onCreateView; it must run before loadArguments, which shows
     * the loading view and changes the button bar.
     */
    private void bindViews(View view) {
        RelativeLayout layout = (RelativeLayout) view;
        layout.setDrawingCacheEnabled(true);
        layout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        actionBar = view.findViewById(ViewIds.buttonBar);

        webView = view.findViewById(ViewIds.webView);
        webView.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());


        // A ViewStub can be inflated only once, so each new layout from onCreateView supplies its
        // own stub; the spinner stays hidden until loadArguments shows it.
        loadingView = ((ViewStub) view.findViewById(ViewIds.loadingStub)).inflate();
        loadingView.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that loadArguments changes already exist.
        loadArguments(getArguments());
    }



    public void loadArguments(Bundle arguments) {
        // Without arguments nothing is shown, and the loading view keeps the hidden state set by
        // bindViews.
        if(arguments == null) return;

        // The spinner is shown and the buttons are hidden until content arrives or an instrument
        // candidate is added.
        loadingView.setVisibility(View.VISIBLE);
        setButtonsVisible(View.GONE);


        source = arguments.getString("source");
        story = arguments.getString("story");
        timestamp = arguments.getString("timestamp");
        sourceDescr = arguments.getString("sourceDescr");

        sourceType = PushSourceType.fromValue(
                arguments.getInt("com.veldefen.push.source.type"));
        sourceVersion = PushSourceVersion.fromValue(
                arguments.getInt("com.veldefen.push.source.version"));

        boolean hasStory = arguments.getBoolean("com.veldefen.extra_has_story");

        if(sourceDescr != null) {
            // drop the part between '#' and '|'
            if(sourceDescr.contains("#")) {
                // For example, "abc#def|ghi" becomes "abc" + "|ghi" = "abc|ghi".
                sourceDescr = sourceDescr.substring(0, sourceDescr.indexOf('#')) + sourceDescr.substring(sourceDescr.indexOf('|'));
            }
            // The matched filter's flags map to rightToLeft (enabled), useWebView (locked) and
            // openInBrowser (checked).
            FilterSettings filter = getComponent().getAppConfig().findParameter(sourceDescr);
            if(filter != null) {
                rightToLeft = filter.getEnabled();
                useWebView = filter.getLocked();
                openInBrowser = filter.getChecked();
                String[] items = filter.getName().split("\\|");
                if(items.length > 1) {
                    extraHtml = null;
                    for(StringPair2 pair : getComponent().getAppConfig().getContext().copyrights) {
                        ProviderCopyright adv = (ProviderCopyright) pair;
                        for(String s : adv.getFirst().split(";")) {
                            if(items[1].equalsIgnoreCase(s)) {
                                extraHtml = adv.getSecond();
                                break;
                            }
                        }
                        if(extraHtml != null)
                            break;
                    }
                }
            }
        }

        price = arguments.getString("price");
        fromPush = arguments.getBoolean("com.veldefen.alert.extra_from_push",false);
        String alertId = arguments.getString("alertId");
        boolean isTA = arguments.getBoolean("com.veldefen.is_trade_alert",false);
        if(source!=null) {
            try {
                // Parse failures are only logged, so the story is still displayed when the symbol
                // list is malformed.
                parseSymbolsJson(source);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isNewAlert = arguments.getBoolean("isNewAlert", false);
        // Looks the alert up among the pending items held by AppEnvironment2; alertId may name an
        // alert that is not stored there.
        Alert2 alert = Alert2.findById(alertId, AppEnvironment2.getInstance().getPendingItems());
        UserAccount user = getComponent().getSettings();

        if(alert != null) {
            // if the alert exists we must mark it as seen
            if(!alert.markedReadByUser) {
                alert.markedReadByUser = true;
                int newPendingCount = (user.getPendingCount() - 1);
                getComponent().getSettings().setPendingCount(newPendingCount);

                // Persists a copy of the pending list on a background thread, keyed by the trading
                // account.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(AppEnvironment2.getInstance().getPendingItems() != null) {
                            UserAccount acc = getComponent().getSettings();
                            PreferenceStore.setPushLast30DaysNew(AbstractBaseApplication.appContext,
                                    acc.getTradingAccountKey(), StringUtils3.serializeToBase64(new ArrayList<Alert2>(AppEnvironment2.getInstance().getPendingItems())));
                        }
                    }
                }).start();
            }

        } else {
            // An alert not yet in the pending list is recorded as last-seen-unmarked so that it is
            // not counted as unread later.
            if(isNewAlert && alertId != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceStore.addLastSeenUnmarked(getComponent().getSettings(),alertId, true);
                    }
                }).start();
            }
        }

        // A price argument marks a price alert; its server binding is removed through the
        // trade-alert endpoint when isTA is set, otherwise through the plain alert endpoint.
        if(price != null) {
            // we need to remove the binding if such exists

            if(isTA) {
                        PushRequests.removeAlertFromDevice(PreferenceStore.getPushDeviceId(getActivity(), user), Integer.parseInt(alertId));
            } else {
                        PushRequests.removeAlert(PreferenceStore.getPushDeviceId(getActivity(), user), Integer.parseInt(alertId));
            }
        }

        // get  push story
        if(source != null && (hasStory || fromPush)) {
           // The story body is requested from the source only when the push carries one or the
           // screen was opened from a push.
           sourceKey = registerSource(source);
            // For NEWS/SIGNALS pushes a second request is registered from the JSON part of the
            // source with "rt":14 added, keeping the text after '|'; for example "{...}|d" becomes
            // "{...,"rt":14}|d", and its key newsKey makes showStory treat that reply as
            // instrument JSON.
            if(sourceType == PushSourceType.NEWS &&
               sourceVersion == PushSourceVersion.SIGNALS) {
                String[] splitSource = source.split("\\|");
                String jBind = splitSource[0];
                String drs = splitSource[1];
                JSONObject joBind;
                try {
                    joBind = new JSONObject(jBind);
                    joBind.put("rt", 14);
                    String sourceString = joBind.toString() + "|" + drs;
                    newsKey = registerSource(sourceString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // The story argument serves as both headline and body when present, or, when no story is
        // expected, both are set to it even if it is null.
        String sStory = arguments.getString("story");
        if(sStory != null || !hasStory) {
            storyText = sStory;
            headline = sStory;
        }
        // When no story is to be fetched the text is shown immediately, passing sourceKey so that
        // showStory's key check accepts it.
        if(!hasStory && sStory != null)
            showStory(sStory, sourceKey);
    }

    /**
     * Sends the request at once by flushing the global state; the returned key identifies the
     * responses that later reach showStory.
     */
    public final int registerSource(String source) {
        int sKey = getComponent().getGlobalState().requestWithoutHandler(source);
        getComponent().getGlobalState().flush();
        return sKey;
    }

    /**
     * These static accessors let the anonymous listeners and callbacks in this class read and
     * change the fragment's fields.
     */
    public static WorkspaceInstrument lookupInstrument(ChannelNewsFragment channelNewsFragment,
                               String ref) {
        return channelNewsFragment.findInstrument(ref);
    }

    public static String getPendingLoadUrl(ChannelNewsFragment channelNewsFragment) {

        return channelNewsFragment.pendingLoadUrl;
    }
    public static com.veldefen.core.config.user.workspace.WorkspaceInstrument getInstrument(
            ChannelNewsFragment channelNewsFragment) {

        return channelNewsFragment.instrument;
    }

    public static java.util.List<SelectedItem> getItems(ChannelNewsFragment channelNewsFragment) {

        return channelNewsFragment.items;
    }
    public static SelectedItem getSelectedItem(ChannelNewsFragment channelNewsFragment) {

        return channelNewsFragment.selectedItem;
    }

    public static View getLoadingView(ChannelNewsFragment channelNewsFragment) {

        return channelNewsFragment.loadingView;
    }
    public static void setPendingLoadUrl(ChannelNewsFragment channelNewsFragment, String s) {

        channelNewsFragment.pendingLoadUrl = s;
    }
    public static void setFinishOnResume(ChannelNewsFragment channelNewsFragment, boolean finish) {

        channelNewsFragment.finishOnResume = finish;
    }
    public static void setPendingIntent(ChannelNewsFragment channelNewsFragment, Intent pendingIntent) {

        channelNewsFragment.pendingIntent = pendingIntent;
    }

    public static Bundle buildFilterArgs(ChannelNewsFragment channelNewsFragment) {

        return channelNewsFragment.buildBundle();
    }

    /**
     * Supplies the popup menu entries: one push-settings entry when opened from a push, otherwise
     * an empty list; the settings screen opens through the app's pending navigation.
     */
    @Override
    public List getItems() {
        List<MenuItemModel> items = new ArrayList<MenuItemModel>();
        if(fromPush) {
            items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.pushSettings), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PushNotificationsSettingsActivity.class);
                    i.putExtra("showCurrentDeviceName", false);
                    getApp().setPendingNavigation(new ActivityLauncher(getActivity(), i, AnimRes.enterAnimation, 0,
                            false));
                }
            }));
        }
        return items;
    }

    /**
     * One picker candidate; quote is set only for search results and decides the label suffix in
     * showPicker, and index is the instrument's position in its workspace.
     */
    public static class SelectedItem {

        public Workspace workspace;
        public com.veldefen.core.config.user.workspace.WorkspaceInstrument instrument;
        public int index;
        public InstrumentSearchResult quote;
    }

    /**
     * Makes sure the stream handler has a workspace for the current instrument, then passes its id
     * as "itemId"; the bundle is empty when no instrument is set.
     */
    public final Bundle buildBundle() {

        Bundle bundle = new Bundle();
        if(instrument != null) {
            getComponent().getStreamHandler().getOrCreateWorkspace(instrument);
            bundle.putInt("itemId", instrument.getInstrumentId());
        }
        return bundle;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds4.newsLayout, null, false);
        bindViews(view);
        view.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Set after a link was opened elsewhere, so coming back closes the activity instead of
        // showing the empty page again.
        if (finishOnResume) {
            getActivity().finish();
        }
        // If we have a pending intent - then start it.
        if (pendingIntent != null) {
            try {
                startActivity(pendingIntent);
            } catch (Exception ex) {
                Toast.makeText(getContext(),"Install a web browser to view this news", Toast.LENGTH_LONG).show();
            }
            pendingIntent = null;
        }
    }

    /**
     * With several candidates, shows a list dialog and runs the action after the choice; with
     * exactly one, selects it and runs the action directly. Labels are built in the same order as
     * items, so the dialog's position indexes items directly; for example a quote delay of 15 gets
     * the delayed format with 15, 0 gets real-time, -1 gets end of day, and a null quote shows
     * only the name.
     */
    public final void showPicker(final Runnable runnable) {

        if (items.size() > 1) {
            java.util.List<String> itemsToShow = new java.util.ArrayList<String>();
            for (SelectedItem pair : items) {
                String labelToShow = pair.instrument.getName();
                if(pair.quote == null) {
                    itemsToShow.add(labelToShow);
                } else if(pair.quote.delay != 0 && pair.quote.delay != -1) {
                    itemsToShow.add(labelToShow + ", " + pair.quote.market + " " + AbstractBaseApplication.resources.getString(StringRes.delayedFormat, pair.quote.delay));
                } else if(pair.quote.delay == 0) {
                    itemsToShow.add(labelToShow + ", " + pair.quote.market + "  ("+ AbstractBaseApplication.resources.getString(StringRes.realTime) + ")");
                } else if(pair.quote.delay == -1) {
                    itemsToShow.add(labelToShow + ", " + pair.quote.market + "  ("+ AbstractBaseApplication.resources.getString(StringRes.endOfDay) + ")");
                }
            }
            CharSequence[] itemsAsCharSequences = itemsToShow.toArray(new String[itemsToShow.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId()));
            builder.setItems(itemsAsCharSequences, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    SelectedItem selected = getItems(ChannelNewsFragment.this).get(item);
                    selectItem(ChannelNewsFragment.this, selected);
                    runnable.run();
                }
            });

            AlertDialog listDialog = builder.create();
            listDialog.show();
        } else {
            applySelection(items.get(0));
            runnable.run();
        }
    }

    public static void selectItem(ChannelNewsFragment channelNewsFragment, SelectedItem selected) {

        channelNewsFragment.applySelection(selected);
    }

    /**
     * Copies the choice into the fragment's fields and into the global navigation state that the
     * quote and alert screens read; selected.workspace must be non-null.
     */
    public final void applySelection(SelectedItem selected) {

        selectedItem = selected;
        itemIndex = selected.index;
        selectedSymbol = selected.workspace.getBasicWorkspace().getName3();
        instrument = selected.instrument;

        AppNavigation.instrument = selected.quote;
        AppNavigation.getInstance().setWorkspace(selected.workspace);
    }


    /**
     * Returns "" when there is no description or no configured label; otherwise an HTML line
     * naming the source, plus the timestamp parsed as epoch milliseconds with a 1–24 hour clock.
     */
    public final String buildSourceFooter()
    {
        String result = "";
        if(sourceDescr != null)
        {
            String nr = sourceDescr;

            if(nr.contains("#")) {
                nr = nr.substring(0, nr.indexOf('#')) + nr.substring(nr.indexOf('|'));
            }

            nr = getComponent().getAppConfig().getParameterLabel(nr);

            if(nr != null)
            {
                result = "<br>" + AbstractBaseApplication.resources.getString(StringRes.sourceLabel) + " <b>" + nr + "</b>";
                if(timestamp != null)
                {
                    result += "<br><br>" + DateFormat.format("dd-MMMM-yyyy kk:mm:ss", Long.valueOf(timestamp));
                }

            }
        }

        return result;
    }


    /**
     * After a candidate is picked, restricted users only get a toast; others open the alerts
     * screen for the instrument found again by the chosen symbol.
     */
    public void onTradeClicked() {

        showPicker(new Runnable() {
            @Override
            public void run() {

                if (getComponent().getSettings().isRestricted()) {
                    Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.featureRestricted), Toast.LENGTH_LONG).show();
                    return;
                }

                AppNavigation.openAlertsForItem(
                        lookupInstrument(ChannelNewsFragment.this, getInstrument(ChannelNewsFragment.this).getSymbol()),
                        getActivity(), null, null, getComponent().getStreamHandler(), null);
            }
        });
    }

    /**
     * After a candidate is picked, opens the alert manager with the filter action and the "itemId"
     * extra from buildBundle; restricted users get a toast instead.
     */
    public void onFilterAlerts() {

        showPicker(new Runnable() {
            @Override
            public void run() {

                if (getComponent().getSettings().isRestricted()) {
                    Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.featureRestricted), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent().setClass(getActivity(), AlertManagerActivity.class);
                intent.setAction("com.veldefen.alert.FILTER_ALERT");
                intent.putExtras(buildFilterArgs(ChannelNewsFragment.this));
                startActivity(intent);
            }
        });
    }


    /**
     * When asked to show the bar and the "com.veldefen.alert" entry is absent, the bar appears
     * with its alerts and trade buttons hidden; in every other case only the bar's visibility
     * changes.
     */
    public final void setButtonsVisible(int value) {
        if(value == View.VISIBLE && !getComponent().getInstruments().contains("com.veldefen.alert")) {
            actionBar.setVisibility(View.VISIBLE);
			Button alerts = (Button) actionBar.findViewById(ViewIds.alertsButton);
			Button trade = (Button) actionBar.findViewById(ViewIds.tradeButton);
            alerts.setVisibility(View.GONE);
            trade.setVisibility(View.GONE);
        } else
            actionBar.setVisibility(value);
    }

    /**
     * Renders the headline in bold above the price as preformatted text in the theme's text
     * colour, then offers the "exchange|symbol" instrument as a candidate, building a new
     * instrument when none is found and all three parts are non-empty.
     */
    public void showAlertPrice(String msg, String price, String exchange, String symbol, String name)
    {
        String hexColor = "#" + ArgbColorUtils.colorToHex(AppNavigation.getAppState().getTextColor());
        if(loadingView != null) loadingView.setVisibility(View.GONE);
        this.price = price;
        String sMsg = "";
        if(headline != null) {
            sMsg = "<b>"+headline+"</b>\n\n";
        }
        sMsg += price;
        String data = "<pre><font color=\"" + hexColor + "\">" + sMsg + "</font></pre>";
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", "about:blank");

        WorkspaceInstrument instr  = findInstrument(exchange + "|" + symbol);
        if(instr == null && exchange.length() > 0 && symbol.length() > 0 && name.length() > 0)
            instr = new WorkspaceInstrument(exchange + "|" + symbol,name, AppEnvironment2.getInstance().getLogger());
        if(instr == null)
            return;

        // Replaces the shared workspace field, which addSymbolFromJson later reuses for
        // instruments it resolves locally.
        workspace = new QuoteListItem(new WorkspaceDTO(instr.getSymbol()));
        instr.setCustom(false);
        workspace.addEntry(instr);
        SelectedItem selected = new SelectedItem();
        selected.instrument = instr;
        selected.workspace = workspace;
        selected.index = workspace.getEntries().indexOf(instr);
        items.add(selected);

        setButtonsVisible(View.VISIBLE);
    }

    /**
     * Handles the reply to the newsKey request; its "instrument" value is itself a JSON string, so
     * it is parsed a second time, and input that is not JSON is ignored.
     */
    public final void parseInstrumentJson(String jsonData) throws JSONException {
        if(AppUtils.isJson(jsonData)) {
            JSONObject jObj = new JSONObject(jsonData);

            String json = jObj.getString("instrument");
            addSymbolFromJson(new JSONObject(json), true);
        }
    }

    /**
     * Parses from the first '{' to the last '}', so text around the JSON, such as a "|..." suffix,
     * is ignored; end is 0 only when no '}' exists. "Syms" holds the array as a string, which is
     * why it is parsed again.
     */
    public final void parseSymbolsJson(String content) throws JSONException {
        int start = content.indexOf("{");
        int end = content.lastIndexOf("}")+1;

        if(start == -1 || end == 0)
            return;

        String jsonData = content.substring(start, end);
        JSONObject jObj = new JSONObject(jsonData);
        JSONArray jArr = new JSONArray(jObj.getString("Syms"));
        if(jArr.length() > 0) {
            int count = jArr.length();
            for(int i = 0; i < count; i++) {
                addSymbolFromJson(jArr.getJSONObject(i), false);
            }
        }
    }

    /**
     * Instrument replies use the keys "symbol"/"provider" while symbol lists use "sym"/"prv"; the
     * name falls back to the symbol. The three branches handle symbol with provider, symbol only,
     * and ISIN only.
     */
    public final void addSymbolFromJson(JSONObject jObj, boolean isInstrument) throws JSONException {
        String symbolKey = isInstrument ? "symbol" : "sym";
        String providerKey = isInstrument ? "provider" : "prv";
        String symbol = jObj.optString(symbolKey, null);
        String name = jObj.optString("name",null);
        if(name == null)
            name = symbol;
        // is symbol an exchange|ticker or an InstrumentId ?
        SelectedItem selected = new SelectedItem();
        // With a provider, an unknown symbol becomes a non-custom instrument keyed
        // "symbol|provider" in a placeholder "N/A" workspace at index 0.
        if(jObj.has(providerKey) && symbol != null) {
            String value = jObj.getString(symbolKey) + "|" + jObj.getString(providerKey);
            this.symbolKey = value;
            WorkspaceInstrument instr = findInstrument(symbol);
            if(instr != null) {
                selected.instrument = instr;
                // The existing workspace field is reused when set; otherwise a new list is created
                // that contains only this instrument.
                selected.workspace = workspace != null ? workspace : new QuoteListItem(new WorkspaceDTO(instr.getSymbol()));
                if(workspace == null) selected.workspace.addEntry(instr);
                selected.index = selected.workspace.getEntries().indexOf(instr);
            } else {
                WorkspaceInstrument customInstrument = new WorkspaceInstrument(value,name,
                        AppEnvironment2.getInstance().getLogger());
                customInstrument.setCustom(false);
                selected.instrument = customInstrument;
                selected.workspace = new QuoteListItem(new WorkspaceDTO("N/A",false,false));
                selected.workspace.addEntry(customInstrument);
                selected.index = 0;
            }
            items.add(selected);
            setButtonsVisible(View.VISIBLE);
        } else if(jObj.has(symbolKey) && symbol != null) {
            WorkspaceInstrument instr = findInstrument(symbol);
            if(instr != null) {
                selected.instrument = instr;
                selected.workspace = workspace != null ? workspace : new QuoteListItem(new WorkspaceDTO(instr.getSymbol()));
                if(workspace == null) selected.workspace.addEntry(instr);
                selected.index = selected.workspace.getEntries().indexOf(instr);
                items.add(selected);
                setButtonsVisible(View.VISIBLE);
            } else {

                // A symbol without a local match is searched asynchronously; results are posted to
                // the main thread, and a failed search is treated as an empty result.
                String searchKey = jObj.getString(symbolKey);
                final AppEnvironment2 appEnv = AppEnvironment2.getInstance();
                SearchHandler search = appEnv.getSession().getOptions();
                SearchHandler.SearchCallback searchCallback =
                        new SearchHandler.SearchCallback() {
                            @Override
                            public void onResults(List result, String year, boolean failed) {
                                AbstractBaseApplication.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(failed) {
                                            applyLoadedItems(ChannelNewsFragment.this, new ArrayList<>());
                                        } else {
                                            applyLoadedItems(ChannelNewsFragment.this, result);
                                        }
                                    }
                                });
                            }
                        };

                search.searchAll(searchKey,
                        appEnv.getNetworkConfig().getSelection(),searchCallback);
            }
        } else if(jObj.has("isin")) {
            // The ISIN is kept in the field and searched in the same way as an unknown symbol.
            isin = jObj.getString("isin");

            final AppEnvironment2 appEnv = AppEnvironment2.getInstance();
            SearchHandler search = appEnv.getSession().getOptions();
            SearchHandler.SearchCallback searchCallback =
                    new SearchHandler.SearchCallback() {
                        @Override
                        public void onResults(List result, String year, boolean failed) {
                            AbstractBaseApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(failed) {
                                        applyLoadedItems(ChannelNewsFragment.this, new ArrayList<>());
                                    } else {
                                        applyLoadedItems(ChannelNewsFragment.this, result);
                                    }
                                }
                            });
                        }
                    };

            search.searchAll(isin,
                    appEnv.getNetworkConfig().getSelection(),searchCallback);

        }
    }

    public static void applyLoadedItems(ChannelNewsFragment channelNewsFragment, List searchResult) {

        channelNewsFragment.applyLoadedList(searchResult);
    }

    /**
     * Each element is cast to DataSeriesBuffer, and every visible quote becomes a candidate whose
     * instrument is built from the quote; the instrument field ends as the last quote's. An empty
     * result clears instruments but leaves items and the button bar unchanged.
     */
    public final void applyLoadedList(java.util.List all) {

        if(all.size() > 0) {

            java.util.Iterator iterator = all.iterator();

            while (iterator.hasNext()) {
                Object o = iterator.next();
                DataSeriesBuffer buffer = (DataSeriesBuffer) o;
                for (InstrumentSearchResult quote : buffer.visibleItems) {
                    SelectedItem selected = new SelectedItem();
                    selected.quote = quote;
                    selected.instrument = instrument = WorkspaceQuotesLoader.buildQuoteItem(quote);
                    selected.workspace = new QuoteListItem(new WorkspaceDTO(quote.symbol));

                    items.add(selected);
                    instruments.add(quote);
                }
            }
            setButtonsVisible(View.VISIBLE);
        } else {
            instruments.clear();
        }
    }

    public String isin = "";
    /**
     * Tries the primary config item, then the secondary one, then the active trading account's
     * instrument list, building a workspace for each entry until one's symbol equals the argument
     * exactly; returns null when nothing matches.
     */
    public final WorkspaceInstrument findInstrument(String instrument) {
        WorkspaceInstrument instr = getComponent().getAppConfig().getPrimaryItem(instrument);
        if(instr == null)
            instr = getComponent().getAppConfig().getSecondaryItem(instrument);

        if(instr == null) {
            if(getComponent().getTradingClientOf().getCore().getActiveSession() != null) {
                VeldeFenTradingAccount account = getComponent().getTradingClientOf().getCore().getActiveSession().getAccount();
                if(getComponent().getTradingClientOf().getAccountSession(account) != null ) {
                    List<InstrumentInformation> list = getComponent().getTradingClientOf().getAccountSession(account).getInstrumentList();
                    if (list != null) {
                        for (InstrumentInformation info : list) {
                            Quote2 iq = TradingPositionsActivity.createWorkspace((AbstractBaseApplication) getContext().getApplicationContext(), account, info);
                            if (iq.getBasicQuote().getSymbol().equals(instrument)) {
                                instr = iq.getBasicQuote();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return instr;
    }

    public void showStory(String story, int sourceKey2) {

        String sStory;

        // A reply on newsKey carries instrument JSON and is parsed instead of being shown; newsKey
        // 0 means no such source was registered.
        if(sourceKey2 == newsKey && newsKey != 0) {
            try {
                parseInstrumentJson(story);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Content from any other source key is ignored.
        if(sourceKey2 != sourceKey) return;
        // A null story, or an empty one while storyText is set, falls back to the previous
        // storyText.
        if(story == null || "".equals(story) && storyText != null) {
            story = storyText;
        }

            // The bold headline is prepended only when the body differs from it.
            boolean first = !story.equals(headline);
            // The split yields one piece only when no tag is found, so links are made clickable
            // only in plain text. https is searched before http; the link runs to the first space,
            // loses one trailing '.' and anything from "&nbsp;", and every occurrence is replaced
            // by an anchor in the theme's link colour.
            if(story.split("<[^>]+>", 3).length <= 1) {
                int startIndex = -1;
                if(story.toLowerCase().contains("https://")) {
                    startIndex = story.toLowerCase().indexOf("https://");
                } else if(story.toLowerCase().contains("http://")) {
                    startIndex = story.toLowerCase().indexOf("http://");
                }
                if(startIndex != -1) {
                    String link = story.substring(startIndex);
                    if(link.contains(" "))
                        link = link.split(" ")[0];

                    if(link.endsWith("."))
                        link = link.substring(0,link.length()-1);

                    if(link.contains("&nbsp;"))
                        link = link.split("&nbsp;")[0];

                    String hexAlt = ArgbColorUtils.colorToHex(AppNavigation.getAppState().getLinkColor());
                    story = story.replace(link, "<br /><a style=\"color:"+"#"+hexAlt+"\" href=\""+link+"\">" + link + "</a>");
                    linkUrl = link;
                }
            }
            if(first) {
                sStory = "<b>" + headline + "</b>" + "<br><br>" + story;
            } else {
                sStory = story;
            }
            // storyText now holds the final HTML that renderContent shows.
            storyText = sStory;
            loadingView.setVisibility(View.GONE);
            renderContent();
    }

    /**
     * Builds the page from storyText, or from price, and ends in one of three ways: navigating the
     * WebView to linkUrl, opening linkUrl in an external browser, or loading the built HTML.
     */
    public final void renderContent() {
        String hex = ArgbColorUtils.toCssColor(AppNavigation.getAppState().getTextColor());
        String bg = ArgbColorUtils.toCssColor(AppNavigation.getAppState().getBackgroundColor());

        String footer = "<br>" + buildSourceFooter();
        String data;
        String content = storyText != null ? storyText : price;
        if(rightToLeft) {
            content = "<div align=\"right\" dir=\"rtl\">" + content + "</div>";
            data = content + footer;
        } else {
            data = content + footer;
        }

        String head = "";
        if(AbstractBaseApplication.getRegularTypeface() != null) {
            // The font asset is copied to private storage once, and a flag in the "fonts"
            // preferences is set only after a successful copy; the @font-face rule then points at
            // that file.
            boolean alreadyCopiedFont = getActivity().getSharedPreferences("fonts", Context.MODE_PRIVATE).getBoolean("roboto", false);

            if(!alreadyCopiedFont) {
                if(copyFontAsset(getActivity(), "Roboto-Regular.ttf"))
                    getActivity().getSharedPreferences("fonts", Context.MODE_PRIVATE).edit().putBoolean("roboto",true).commit();
            }
            head = "<head> <style>"+

                "@font-face {font-family: 'roboto';src: url('file://" + getActivity().getFilesDir().getAbsolutePath()
                        + "/Roboto-Regular.ttf');} body {font-family: 'roboto'; color: "+hex+"; background-color: "+bg+";} "
                        + "</style> </head>";
        } else {
            head = "<head> <style> "+
                "body {font-family: 'roboto'; color: "+hex+"; background-color: "+bg+";} "
                    + "</style> </head>";
        }

        if(extraHtml != null) {
            String textSize = "<p style=\"font-size:" + AbstractBaseApplication.resources.getDimension(DimenRes.footerTextSize) + "px" + "\">";
            data += textSize + extraHtml + "</p>";
        }
        // The zoom and JavaScript settings and the client below are applied only when the WebView
        // navigates to the link itself.
        if(useWebView && linkUrl != null && !openInBrowser) {

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // Redirects during the first load stay in the WebView; after a page has finished, any
            // navigation goes to an external viewer and finishOnResume is set. When the fragment
            // is detached the intent is kept for onResume, and if no app handles it the finish
            // flag is reset and a toast is shown.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    if (getLoadingView(ChannelNewsFragment.this) != null) {
                        getLoadingView(ChannelNewsFragment.this).setVisibility(View.GONE);
                    }
                    setPendingLoadUrl(ChannelNewsFragment.this, url);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                    if (getLoadingView(ChannelNewsFragment.this) != null) {
                        getLoadingView(ChannelNewsFragment.this).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (getPendingLoadUrl(ChannelNewsFragment.this) != null) {
                        setFinishOnResume(ChannelNewsFragment.this, true);
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            if(isAdded()) {
                                setPendingIntent(ChannelNewsFragment.this, null);
                                startActivity(intent);
                            } else {
                                setPendingIntent(ChannelNewsFragment.this, intent);
                            }
                        } catch (android.content.ActivityNotFoundException ex){
                            setFinishOnResume(ChannelNewsFragment.this, false);
                            Toast.makeText(getActivity(), StringRes.noBrowserInstalled, Toast.LENGTH_LONG).show();
                        }
                        return true;
                    } else{
                        return false;
                    }
                }
            });
            webView.loadUrl(linkUrl);
            data = null;
        } else if(useWebView && linkUrl != null && openInBrowser) {
            // The screen closes when the user comes back from the browser, unless no browser
            // exists.
            finishOnResume = true;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
            } catch(ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), StringRes.noBrowserInstalled, Toast.LENGTH_LONG).show();
            }
            data = null;
        } else {
            // Only the inline case wraps the body in a full document with the CSS head; the other
            // two cases leave nothing to load.
            data = "<html>" + head + " <body> " + data + "</body></html>";
        }
        if(data != null) {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", "about:blank");
        }
    }

    /**
     * Copies "fonts/roboto/<name>" from the assets into private app storage in 1 KB chunks; any
     * exception makes it return false.
     */
    public static boolean copyFontAsset(Context context, String assetFileName) {
        try (FileOutputStream fileOutStream = context.openFileOutput(assetFileName, Context.MODE_PRIVATE);
             InputStream myInput = context.getAssets().open("fonts/roboto/" + assetFileName)) {
            int size = 0;
            byte[] buffer = new byte[1024];
            while ((size = myInput.read(buffer)) > 0) {
                fileOutStream.write(buffer, 0, size);
            }
            fileOutStream.close();
            myInput.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * After a candidate is picked, obtains or creates its quote through the current session's
     * stream handler and opens the quote screen, full screen when requested.
     */
    public void onApplyAction(final boolean quoteFullscreen) {
        showPicker(new Runnable() {
            @Override
            public void run() {
                AbstractBaseApplication app = getApp();
                Quote2 quote = app.getCurrentSession().getStreamHandler().getOrCreateWorkspace(getSelectedItem(ChannelNewsFragment.this).instrument);
                app.openQuote(getSelectedItem(ChannelNewsFragment.this).workspace, quote, ChannelNewsFragment.this.getActivity(), quoteFullscreen);
            }
        });
    }
}
