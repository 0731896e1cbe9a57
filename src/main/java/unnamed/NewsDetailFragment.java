/*
 * Shows one news story (title, body, date, source, thumbnail, links and attachments) and gathers
 * the instruments it mentions so the user can trade, open alerts or manage alerts for one of them.
 * onCreateView must run first, because it assigns every view field. It then fills the screen
 * either from a serialized list item in the host activity's intent (showStoryItem) or from the
 * fragment arguments of a push (showFromBundle). Instruments reach the shared `items` list from
 * embedded "Syms" JSON, the item's instrument list, or an asynchronous search, and the button bar
 * appears once any are added. For pushes, showFromBundle requests content ids, and
 * showResolvedContent later matches each returned id against primaryItemId or signalItemId. Every
 * user action goes through showItemPicker, which sets selectedItem and the global navigation state
 * before running the action.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import com.veldefen.ui.newsceltick.CeltickListItemData;
import com.veldefen.ui.newsceltick.NewsInstrumentWrapper;
import com.veldefen.ui.preferences.PushNotificationsSettingsActivity;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import com.veldefen.ui.tutorials.VideoViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with the key used by showStoryItem to pick the symbol book whose descriptions name the
 * story's source.
 */
public class NewsDetailFragment extends AppFragment {

    /**
     * WorkspaceSelection entries that addWorkspaceItem, addInstrument and loadItems append to;
     * nothing here clears it. showItemPicker builds one dialog label per entry, so dialog
     * positions map straight onto these indices.
     */
    public List items = new ArrayList();

    /**
     * Set only by applyItem, so it stays null until showItemPicker has run; buildExtras and
     * openSelectedTrade read it.
     */
    public WorkspaceSelection selectedItem;
    /**
     * Key into getSymbolBook; showStoryItem dereferences the returned book, so a book must exist
     * for it.
     */
    public String sourceKey;
    /**
     * Search results appended alongside items by loadItems; a final search that returns nothing
     * empties this list but leaves items untouched.
     */
    public List alertItems = new ArrayList();
    /**
     * Copied from the source's filter settings (locked and checked) in showFromBundle.
     * showResolvedContent opens an extracted link externally only when both are true.
     */
    public boolean sourceEnabled, sourceVisible;

    /**
     * Request id of the signals lookup; 0 means no such request was made, which is why
     * showResolvedContent also checks for non-zero.
     */
    public int signalItemId;
    /**
     * Request id of the main content lookup made in showFromBundle, matched against the id given
     * to showResolvedContent.
     */
    public int primaryItemId;

    /**
     * True when the arguments mark the screen as opened from a push. It enables content resolving
     * and adds the notification-settings menu entry.
     */
    public boolean fromPush = false;

    public ImageView thumbnailView;
    public TextView titleView;
    public TextView storyView;
    public TextView dateView;
    public TextView sourceView;
    public FrameLayout adContainer;
    /**
     * Created in loadAd only when ads are allowed and a data provider exists; showAdWhenReady does
     * nothing while it is null.
     */
    public PanelView adBanner;

    public LinearLayout buttonBar;
    public LinearLayout linksContainer;
    public View sourceRow;

    public View rootView;

    public NewsDetailFragment(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    /**
     * Makes sure a stream workspace exists for the selected instrument before passing its
     * instrument id under "itemId". With no config on the selection, the bundle is empty.
     */
    private Bundle buildExtras() {
        Bundle extras = new Bundle();

        if (selectedItem.getWorkspaceConfig() != null) {
            getComponent().getStreamHandler().getOrCreateWorkspace(selectedItem.getWorkspaceConfig());
            extras.putInt("itemId", selectedItem.getWorkspaceConfig().getInstrumentId());
        }

        return extras;
    }

    /**
     * Runs action after a selection has been applied. With more than one item the user picks from
     * a dialog; otherwise index 0 is used, so callers need items to hold at least one entry.
     */
    private void showItemPicker(final Runnable action) {
        if (this.items.size() > 1) {
            List names = new ArrayList();

            for (Object item : items) {
                WorkspaceSelection entry = (WorkspaceSelection) item;

                String label = entry.getWorkspaceConfig().getName();
                if (entry.getSession() == null) {
                    names.add(label);
                } else if (entry.getSession().delay != 0 && entry.getSession().delay != -1) {
                    label += ", " + entry.getSession().market + " " + AbstractBaseApplication.resources.getString(StringRes.Y4, entry.getSession().delay);
                    names.add(label);
                } else if (entry.getSession().delay == 0) {
                    label += ", " + entry.getSession().market + "  (" + AbstractBaseApplication.resources.getString(StringRes.Sa) + ")";
                    names.add(label);
                } else if (entry.getSession().delay == -1) {
                    label += ", " + entry.getSession().market + "  (" + AbstractBaseApplication.resources.getString(StringRes.c7) + ")";
                    names.add(label);
                }
            }

            // The String[] works as a CharSequence[] because Java arrays are covariant.
            CharSequence[] options = (CharSequence[]) names.toArray(new String[names.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId()));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    // The dialog index is also the items index, because names was built in the
                    // same order with one label per entry.
                    WorkspaceSelection selected = (WorkspaceSelection) items.get(index);
                    applyItem(selected);
                    action.run();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            WorkspaceSelection selected = (WorkspaceSelection) items.get(0);
            applyItem(selected);
            action.run();
        }
    }

    public static List extractUrls(final String input) {
        List output = new ArrayList();

        final String patternUrl = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern URL_PATTERN = Pattern.compile(patternUrl, Pattern.CASE_INSENSITIVE);

        Matcher matcher = URL_PATTERN.matcher(input);
        while (matcher.find())
        {
            int matchStart = matcher.start(0);
            int matchEnd = matcher.end(0);
            String url = input.substring(matchStart, matchEnd);
            output.add(url);
        }

        return output;
    }

    /**
     * Shows the row, applies the default theme, 16sp text and state colours, and underlines the
     * whole text so it reads as a link.
     */
    public final void styleLinkText(TextView webLinkText, String text) {
        webLinkText.setVisibility(View.VISIBLE);
        ViewStyles.applyDefaultTheme(webLinkText);
        webLinkText.setTextSize(16);
        webLinkText.setTextColor(ViewStyles.buildStateColors(AppNavigation.getAppState()));

        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        webLinkText.setText(spanString);
    }

    /**
     * Does nothing without a component. All view work is posted to the UI thread, and the urls
     * field keeps the extracted URLs for the link click listener that runs later.
     */
    public void showStoryItem(final CeltickListItemData item) {

        if (getComponent() == null)
            return;

        final FragmentActivity activity = getActivity();

        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                private List urls;

                @Override
                public void run() {
                    // Clears the previous image first, so an item without an image URL shows none
                    // instead of a stale one.
                    thumbnailView.setImageDrawable(null);

                    String proxyHost = ImageLoader.buildProxyUrl(getApp());

                    String imgUrl = item.getImageUrl();

                    if (imgUrl != null) {
                        ImageLoader.loadResizedImage(getResources().getDisplayMetrics(), proxyHost, imgUrl, thumbnailView);
                    }

                    titleView.setText(item.getDescriptionText());

                    // The body comes from the activity intent's "news_cache_story_text" extra, not
                    // from the item, and extractUrls needs it to be non-null.
                    String storyText = getActivity().getIntent().getStringExtra("news_cache_story_text");

                    urls = extractUrls(storyText);
                    // When URLs are found they are cut out of the body and replaced by one link
                    // row. Newlines become <br> because the text is then parsed as HTML, and the
                    // body is wrapped in a right-aligned RTL div. Bodies without URLs skip both
                    // steps.
                    if (!urls.isEmpty()) {
                        storyText = removeSubstrings(urls, storyText).replaceAll("\\n", "<br>");;
                        storyText = "<div align=\"right\" dir=\"rtl\">" + storyText + "</div>";
                        TextView webLinkText = (TextView) rootView.findViewById(ViewIds.T8);
                        styleLinkText(webLinkText, getString(StringRes.sa));
                        webLinkText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                // The link opens in VideoViewActivity, preferring the item's
                                // more-info URL and otherwise using the last URL found in the
                                // text. Plain http is upgraded to https.
                                String uri = item.getMoreInfoUrl();
                                if (uri == null || uri.isEmpty())
                                    uri = (String) urls.get(urls.size() - 1);

                                uri = uri.replace("http://", "https://");
                                if (uri.endsWith(".ht"))
                                    uri = uri.replace(".ht", ".htm");

                                intent.putExtra("videoUrl", uri);
                                intent.putExtra("videoName", item.getDescriptionText());
                                startActivity(intent);
                            }
                        });

                        try {
                            // The link row is hidden when the first URL has an empty path, as with
                            // a bare scheme and host. A malformed URL is only logged, and the row
                            // stays visible.
                            URL urlTest = new URL((String) urls.get(0));
                            if (urlTest.getPath().length() < 1) {
                                webLinkText.setVisibility(View.GONE);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }

                    storyView.setText(HtmlCompat.fromHtml(storyText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // Web URLs, email addresses, phone numbers and map addresses.
                    Linkify.addLinks(storyView, Linkify.ALL);

                    // Each attachment adds an underlined row to linksContainer, and rows are never
                    // removed, so a second call adds duplicates. When the body is shorter than 10
                    // characters, each attachment is also downloaded and opened at once.
                    List attachmentUrls = item.getOtherUrls();
                    if (attachmentUrls != null)
                        for (Object urlObj : attachmentUrls) {
                            final String url = (String) urlObj;

                            if (storyText.isEmpty() || (storyText.length() < 10))
                                NewsAttachmentHelper.downloadAndOpenAttachment(getActivity(), url);

                            TextView webLinkText = new TextView(activity);
                            styleLinkText(webLinkText, getString(StringRes.Be));

                            webLinkText.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    NewsAttachmentHelper.downloadAndOpenAttachment(getActivity(), url);
                                }
                            });

                            LinearLayout container = linksContainer;
                            container.addView(webLinkText);
                        }

                    dateView.setText(item.formatTimestamp(item.getStoryNewsDateFormat()));

                    String rawValue = item.getValue();
                    // Takes the symbol from the item value and falls back to the item source when
                    // none is found.
                    String symbol = NewsCeltickAdapter.extractSymbolName(rawValue);

                    if (StringUtils3.isBlank(symbol)) {
                        symbol = item.getSource();
                    }

                    // A description from the symbol book wins. Otherwise the source is normalized
                    // by dropping everything from '#' up to '|' (e.g. "abc#12|xyz" becomes
                    // "abc|xyz"), so a source with '#' must also contain '|'.
                    String description = (String) getComponent().getSymbolBook(sourceKey).getSymbols().get(symbol);
                    if (description != null) {
                        sourceView.setText(description);
                    } else {
                        String key = item.getSource();
                        if (key.contains("#")) {
                            key = key.substring(0, key.indexOf('#')) + key.substring(key.indexOf('|'));
                        }

                        FilterSettings filterSettings = AppEnvironment2.getInstance().getNetworkConfig().findParameter(key);

                        if (filterSettings != null) {
                            // The text shown is the value that getIconUrl returns for the matched
                            // filter settings; without a match, the normalized key itself is
                            // shown.
                            String name = filterSettings.getIconUrl();
                            sourceView.setText(name);
                        } else {
                            sourceView.setText(key);
                        }
                    }

                    // The source row is hidden after these fields are filled.
                    sourceRow.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Fills the screen from plain values on the UI thread; used by showFromBundle for stories
     * without detailed content.
     */
    public void showStoryText(final String title, final String storyText, final String key, final String source, final String timestamp) {
        final Activity activity = getActivity();

        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(title);
                    storyView.setText(HtmlCompat.fromHtml(storyText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // 15 is the bitwise OR of the web, email, phone and map flags of Linkify, the
                    // same set as Linkify.ALL.
                    Linkify.addLinks(storyView, 15);

                    if (timestamp != null) {
                        // timestamp must be epoch milliseconds as decimal text, or Long.valueOf
                        // throws; "kk" prints hours from 1 to 24.
                        dateView.setText((String) DateFormat.format("dd-MMMM-yyyy kk:mm:ss", Long.valueOf(timestamp).longValue()));
                    }

                    // Only a source containing '#' is normalized, e.g. "abc#12|xyz" becomes
                    // "abc|xyz"; otherwise the key stays empty for the lookup and the displayed
                    // text.
                    String intentKey = "";
                    if (source != null && source.contains("#")) {
                        intentKey = source.substring(0, source.indexOf('#')) + source.substring(source.indexOf('|'));
                    }

                    FilterSettings filterSettings = AppEnvironment2.getInstance().getNetworkConfig().findParameter(intentKey);

                    if (filterSettings != null) {
                        String name = filterSettings.getIconUrl();
                        sourceView.setText(name);
                    } else {
                        sourceView.setText(intentKey);
                    }

                    sourceRow.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Updates selectedItem and the static navigation state (instrument and workspace) together;
     * showItemPicker calls this before the action so the action sees the choice.
     */
    public final void applyItem(WorkspaceSelection selected) {
        selectedItem = selected;
        AppNavigation.instrument = selected.getSession();
        AppNavigation.getInstance().setWorkspace(selected.getWorkspace());
    }

    public final String removeSubstrings(List urls, String text) {
        for (int i = 0; i < urls.size(); i++)
            text = text.replace((CharSequence) urls.get(i), "");

        return text;
    }

    /**
     * Guest users only get a toast; others open the alerts screen for the picked instrument with
     * the current stream handler.
     */
    public void openOrderDialog() {
        showItemPicker(new Runnable() {
            public void run() {
                if (getComponent().getSettings().isGuest()) {
                    Toast.makeText(NewsDetailFragment.this.getActivity(), AbstractBaseApplication.resources.getString(StringRes.A1), Toast.LENGTH_LONG).show();
                } else {
                    AppNavigation.openAlertsForItem(selectedItem.getWorkspaceConfig(), NewsDetailFragment.this.getActivity(), null, null, getComponent().getStreamHandler(), null);
                }
            }
        });
    }

    /**
     * Shows text as the body, with newlines turned into <br />, and registers the "type|scope"
     * instrument as a selectable item. When no existing instrument matches, one is created only if
     * type, scope and symbol are all non-empty, and the steps after need a non-null config.
     */
    public void addWorkspaceItem(String key, String text, String type, String scope, String symbol) {
        if (sourceRow != null)
            sourceRow.setVisibility(View.GONE);

        text = text.replaceAll("(\r\n|\n)", "<br />");

        storyView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));

        WorkspaceInstrument workspaceConfig = findWorkspace(type + "|" + scope);

        if (workspaceConfig == null) {
            if ((type.length() > 0) && (scope.length() > 0) && (symbol.length() > 0)) {
                workspaceConfig = new WorkspaceInstrument(type + "|" + scope, symbol, AppEnvironment2.getInstance().getLogger());
            }
        }
        WorkspaceDTO config = new WorkspaceDTO(workspaceConfig.getFullKey());
        Workspace workspace = new QuoteListItem(config);

        // The instrument is marked non-custom before it joins the one-entry workspace.
        workspaceConfig.setCustom(false);
        workspace.addEntry(workspaceConfig);

        WorkspaceSelection workspaceSelection = new WorkspaceSelection();
        workspaceSelection.setWorkspaceConfig(workspaceConfig);
        workspaceSelection.setWorkspace(workspace);
        // The selected index is the instrument's position in that workspace's entries.
        workspaceSelection.setSelectedIndex(workspace.getEntries().indexOf(workspaceConfig));

        this.items.add(workspaceSelection);

        setButtonsVisible(View.VISIBLE);
    }

    /**
     * Lookup order is primary items, then secondary items, then the active trading account's
     * instruments. For the last, each instrument is turned into a snapshot until one has the same
     * full key; the first match wins and null means none matched.
     */
    private WorkspaceInstrument findWorkspace(String itemKey) {
        WorkspaceInstrument match = getComponent().getAppConfig().getPrimaryItem(itemKey);

        if (match == null) {
            match = getComponent().getAppConfig().getSecondaryItem(itemKey);
        }

        if ((match == null) && getComponent().getTradingClientOf().getCore().getActiveAccount() != null) {
            VeldeFenTradingAccount account = getComponent().getTradingClientOf().getCore().getActiveAccount();
            if (getComponent().getTradingClientOf().getAccountSession(account) != null) {
                List snapshots = getComponent().getTradingClientOf().getAccountSession(account).getInstrumentList();

                if (snapshots != null) {
                    for (InstrumentInformation instrumentInformation : (List<InstrumentInformation>) snapshots) {
                        Quote2 quoteSnapshot = TradingPositionsActivity.createWorkspace((AbstractBaseApplication) getContext().getApplicationContext(), account, instrumentInformation);

                        if (quoteSnapshot.getBasicQuote().getFullKey().equals(itemKey)) {
                            match = quoteSnapshot.getBasicQuote();
                            break;
                        }
                    }
                }
            }
        }

        return match;
    }

    /**
     * VISIBLE normally shows the bar but hides the two buttons looked up in it. Only when the
     * component's instruments contain "com.veldefen.alert" is VISIBLE applied directly, leaving
     * the buttons as laid out; any other value is always applied directly.
     */
    private void setButtonsVisible(int visibility) {
        if ((visibility == View.VISIBLE) && !getComponent().getInstruments().contains("com.veldefen.alert")) {

            buttonBar.setVisibility(View.VISIBLE);
            View detailsBtn = (Button) buttonBar.findViewById(ViewIds.x0);
            View alertBtn = (Button) buttonBar.findViewById(ViewIds.w0);

            detailsBtn.setVisibility(View.GONE);
            alertBtn.setVisibility(View.GONE);

        } else {
            buttonBar.setVisibility(visibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 20dp in pixels; at density 2.0 that is 40px, and the top padding is half of it, 20px.
        int padding = (int) (20.0F * AbstractBaseApplication.density);

        this.rootView = inflater.inflate(ResourceIds4.j1, container, false);
        this.rootView.setPadding(padding, padding / 2, padding, padding);

        this.buttonBar = ((LinearLayout) this.rootView.findViewById(ViewIds.y0));
        this.sourceRow = this.rootView.findViewById(ViewIds.od);
        // Visible until content fills in; the show methods hide it again.
        this.sourceRow.setVisibility(View.VISIBLE);

        this.thumbnailView = ((ImageView) this.rootView.findViewById(ViewIds.G2));

        this.titleView = ((TextView) this.rootView.findViewById(ViewIds.I2));
        ViewStyles.applyDefaultStyle(this.titleView);

        ChartStyle state = AppNavigation.getAppState();
        this.titleView.setTextColor(state.getSizeConfigA());
        this.titleView.setPadding(0, padding, 0, 0);

        this.storyView = ((TextView) this.rootView.findViewById(ViewIds.H2));
        ViewStyles.applyDefaultTheme(this.storyView);
        this.storyView.setPadding(0, padding, 0, 0);

        this.linksContainer = ((LinearLayout) this.rootView.findViewById(ViewIds.U1));
        this.linksContainer.setPadding(0, padding, 0, 0);

        this.dateView = ((TextView) this.rootView.findViewById(ViewIds.V3));
        ViewStyles.applyDefaultTheme(this.dateView);
        this.dateView.setTextColor(state.getSizeConfigF());

        this.sourceView = ((TextView) this.rootView.findViewById(ViewIds.A9));
        ViewStyles.applyDefaultTheme(this.sourceView);
        this.sourceView.setTextColor(state.getSizeConfigF());
        this.sourceView.setPadding(0, padding, 0, 0);

        Bundle args;
        // A serialized list item in the host intent takes priority; without it the fragment
        // arguments drive the screen.
        CeltickListItemData extra = (CeltickListItemData) getActivity().getIntent().getSerializableExtra("com.veldefen.CeltickListItemData");
        if (extra != null) {
            showStoryItem(extra);

            // Instruments come from the item's list when it has one, otherwise from the "Syms"
            // JSON in its value with the non-push key names. Errors are logged per instrument, so
            // one bad entry does not stop the rest.
            List companyInfo = extra.getNewsInstruments();
            if ((companyInfo == null) || (companyInfo.isEmpty())) {
                try {
                    parseSymbolsJson(extra.getValue(), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                int size = companyInfo.size();
                for (int i = 0; i < size; i++) {
                    try {
                        addInstrument((NewsInstrumentWrapper) companyInfo.get(i), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            args = getArguments();
            showFromBundle(args);
        }


        // Runs last because it looks up the ad container in rootView.
        loadAd();
        return this.rootView;
    }

    /**
     * A null bundle is a no-op. The buttons start hidden and become visible only when an
     * instrument is added.
     */
    public void showFromBundle(Bundle args) {
        if (args == null)
            return;

        setButtonsVisible(View.GONE);

        String key = args.getString("source");
        String headline = args.getString("story");
        String timestamp = args.getString("timestamp");
        String source = args.getString("sourceDescr");

        PushSourceType type = PushSourceType.fromValue(args.getInt("com.veldefen.push.source.type"));
        PushSourceVersion version = PushSourceVersion.fromValue(args.getInt("com.veldefen.push.source.version"));
        boolean detailed = args.getBoolean("com.veldefen.extra_has_story");

        titleView.setText(headline);

        if (timestamp != null) {
            dateView.setText((String) DateFormat.format("dd-MMMM-yyyy kk:mm:ss", Long.valueOf(timestamp).longValue()));
        }


        if (source != null) {
            if (source.contains("#")) {
                source = source.substring(0, source.indexOf('#')) + source.substring(source.indexOf('|'));
            }

            FilterSettings filterSettings = getComponent().getAppConfig().findParameter(source);
            if (filterSettings != null) {
                sourceEnabled = filterSettings.getLocked();
                sourceVisible = filterSettings.getChecked();
                String tags = filterSettings.getName();

                String[] tagList = tags.split("\\|");

                if (tagList.length > 1) {
                    String foundLegal = null;
                    List sourceConfig = getComponent().getAppConfig().getContext().copyrights;
                    int sourceCount = sourceConfig.size();
                    for (int i = 0; i < sourceCount; i++) {
                        StringPair2 pair = (StringPair2) sourceConfig.get(i);
                        ProviderCopyright legal = (ProviderCopyright) pair;
                        String keyGroup = legal.getFirst();

                        String[] keys = keyGroup.split(";");

                        for (String code : keys) {
                            if ((pair instanceof ProviderCopyright)) {
                                if (tagList[1].equalsIgnoreCase(code)) {
                                    foundLegal = legal.getSecond();
                                    break;
                                }
                            }
                        }

                        if (foundLegal != null) {
                            break;
                        }
                    }
                }
            }
        }

        // When a "price" value is present, the alert is removed on the server, through the
        // trade-alert call or the plain one; alertId must then be numeric text.
        String payload = args.getString("price");
        fromPush = args.getBoolean("com.veldefen.alert.extra_from_push", false);
        String alertId = args.getString("alertId");
        boolean isTradeAlert = args.getBoolean("com.veldefen.is_trade_alert", false);

        // Any failure while parsing symbols from the key is logged and skipped, so the rest of the
        // screen still loads.
        if (key != null) {
            try {
                parseSymbolsJson(key, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean isNew = args.getBoolean("isNewAlert", false);
        Alert2 pair = Alert2.findById(alertId, AppEnvironment2.getInstance().getPendingItems());
        final UserAccount userProfile = getComponent().getSettings();

        // A stored alert that is still unread is marked read and the pending count drops by one on
        // this thread. The whole pending list is then saved as Base64 on a background thread, and
        // the list is copied before serializing.
        if (pair != null) {
            if (!pair.markedReadByUser) {
                pair.markedReadByUser = true;
                getComponent().getSettings().setPendingCount(userProfile.getPendingCount() - 1);
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (AppEnvironment2.getInstance().getPendingItems() != null) {
                                    UserAccount account = getComponent().getSettings();
                                    PreferenceStore.setPushLast30DaysNew(AbstractBaseApplication.appContext, account.getUserId(), StringUtils3.serializeToBase64(new ArrayList(AppEnvironment2.getInstance().getPendingItems())));
                                }
                            }
                        }).start();
            }
        } else if (isNew && (alertId != null)) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            PreferenceStore.addLastSeenUnmarked(getComponent().getSettings(), alertId, true);
                        }
                    }).start();
        }
        if (payload != null) {
            if (isTradeAlert) {
                PushRequests.removeAlertFromDevice(PreferenceStore.getPushDeviceId(getActivity(), userProfile), Integer.parseInt(alertId));
            } else {
                PushRequests.removeAlert(PreferenceStore.getPushDeviceId(getActivity(), userProfile), Integer.parseInt(alertId));
            }
        }

        // Content ids are requested only for detailed or pushed stories with a key; the replies
        // come back through showResolvedContent.
        if ((key != null) && (detailed || fromPush)) {
            primaryItemId = resolveTypeId(key);

            // For signal pushes, the key must be "json|itemKey". An "rt" field of 14 is added to
            // the JSON part before the parts are re-joined and resolved, e.g. {"a":1}|K becomes
            // {"a":1,"rt":14}|K. Non-JSON scope text is logged and skipped.
            if ((type == PushSourceType.NEWS) && (version == PushSourceVersion.SIGNALS)) {
                String[] parts = key.split("\\|");
                String scope = parts[0];
                String itemKey = parts[1];

                try {
                    JSONObject out = new JSONObject(scope);
                    out.put("rt", 14);
                    String payloadValue = out.toString();
                    signalItemId = resolveTypeId(payloadValue + "|" + itemKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // This reads the same "story" argument as headline, so a non-detailed story shows that
        // value as both title and body.
        String story = args.getString("story");

        if (!detailed && (story != null)) {
            showStoryText(headline, story, key, source, timestamp);
        }

        if ((getActivity() instanceof CelltickNewsStoryActivity)) {
            ((CelltickNewsStoryActivity) getActivity()).shareStoryItems();
        }
    }

    /**
     * Queues the request, then flushes at once so it is sent now. The returned id is what
     * showResolvedContent later receives.
     */
    private int resolveTypeId(String value) {
        int result = getComponent().getGlobalState().requestWithoutHandler(value);
        getComponent().getGlobalState().flush();
        return result;
    }

    public void onTradeRequested(final boolean forTrading) {
        showItemPicker(() -> openSelectedTrade(forTrading));
    }

    /**
     * Needs selectedItem, so it runs only through showItemPicker; it gets or creates the stream
     * snapshot before opening the quote screen.
     */
    public final void openSelectedTrade(boolean forTrading) {
        AbstractBaseApplication application = getApp();
        Quote2 snapshot = application.getCurrentSession().getStreamHandler().getOrCreateWorkspace(selectedItem.getWorkspaceConfig());

        application.openQuoteScreen(selectedItem.getWorkspace(), snapshot, getActivity(), forTrading, true);
    }

    /**
     * The only entry, for push notification settings, is added only when the screen came from a
     * push; otherwise the list is empty.
     */
    public List getMenuItems() {
        List items = new ArrayList();

        if (fromPush) {
            MenuItemModel notification = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.Eb), new View.OnClickListener() {
                public void onClick(View view) {
                    Intent pushIntent = new Intent(NewsDetailFragment.this.getActivity(), PushNotificationsSettingsActivity.class);
                    pushIntent.putExtra("showCurrentDeviceName", false);

                    getApp().setPendingNavigation(new ActivityLauncher(NewsDetailFragment.this.getActivity(), pushIntent, AnimRes.e, 0, false));
                }
            });
            items.add(notification);
        }

        return items;
    }

    /**
     * Three paths: ticker plus provider looks up, or else creates, "ticker|provider"; ticker alone
     * looks up the ticker or falls back to a search; ISIN alone always searches. With none of
     * these nothing is added. Direct matches wrap the instrument as entry 0 of an "N/A" workspace.
     */
    public final void addInstrument(final NewsInstrumentWrapper instrument, String provider) throws JSONException {
        final WorkspaceSelection item = new WorkspaceSelection();

        String tickerSymbol = instrument.getTickerSymbol();
        WorkspaceDTO config = new WorkspaceDTO("N/A", false, false);

        if ((provider != null) && (instrument.getTickerSymbol() != null)) {
            String itemId = tickerSymbol + "|" + provider;

            WorkspaceInstrument workspaceConfig = findWorkspace(itemId);
            if (workspaceConfig != null) {
                item.setWorkspaceConfig(workspaceConfig);
                item.setWorkspace(new QuoteListItem(config));

                Workspace workspaceConfig1 = item.getWorkspace();
                workspaceConfig1.addEntry(workspaceConfig);
                item.setSelectedIndex(0);
            } else {
                // The created instrument is named after the news entry and marked non-custom, like
                // the one in addWorkspaceItem.
                WorkspaceInstrument workspaceConfig2 = new WorkspaceInstrument(itemId, instrument.getName(), AppEnvironment2.getInstance().getLogger());
                workspaceConfig2.setCustom(false);

                item.setWorkspaceConfig(workspaceConfig2);
                item.setWorkspace(new QuoteListItem(config));
                item.getWorkspace().addEntry(workspaceConfig2);
                item.setSelectedIndex(0);
            }

            this.items.add(item);
            setButtonsVisible(View.VISIBLE);


        } else if (tickerSymbol != null) {
            WorkspaceInstrument workspaceConfig = findWorkspace(tickerSymbol);
            if (workspaceConfig != null) {
                item.setWorkspaceConfig(workspaceConfig);
                item.setWorkspace(new QuoteListItem(config));
                item.getWorkspace().addEntry(workspaceConfig);
                item.setSelectedIndex(0);

                items.add(item);
                setButtonsVisible(View.VISIBLE);

            } else {
                AppEnvironment2 session = AppEnvironment2.getInstance();
                SearchHandler handler = session.getSession().getOptions();
                WorkspaceModel network = session.getNetworkConfig();

                SearchHandler.SearchCallback callback = new SearchHandler.SearchCallback() {
                    @Override
                    public void onResults(final List results, String message, final boolean isFinal) {
                        // Results are handed back on the main thread, because loadItems changes
                        // items and the button bar. They are loaded once the search is final (the
                        // results hold every page); an empty final result clears alertItems.
                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinal) {
                                    loadItems(results);
                                }
                            }
                        });
                    }
                };

                // Search results arrive asynchronously, so instruments from this path appear after
                // this method returns.
                String searchTerm = tickerSymbol;
                handler.searchAll(searchTerm, network.getSelection(), callback);

            }
        } else if (instrument.getIsin() != null) {
            // Searches by ISIN, with the same main-thread, final-only handling as the ticker
            // search.
            String searchTerm = instrument.getIsin();

            AppEnvironment2 session = AppEnvironment2.getInstance();
            SearchHandler handler = session.getSession().getOptions();
            WorkspaceModel network = session.getNetworkConfig();

            SearchHandler.SearchCallback callback = new SearchHandler.SearchCallback() {
                @Override
                public void onResults(final List results, String message, final boolean isFinal) {
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinal) {
                                loadItems(results);
                            }
                        }
                    });
                }
            };

            handler.searchAll(searchTerm, network.getSelection(), callback);
        }
    }

    /**
     * Cuts the text down to the span from the first '{' to the last '}', so surrounding text is
     * allowed, e.g. "x{...}y" becomes "{...}". Text without braces is ignored.
     */
    public final void parseSymbolsJson(String json, boolean pushJson) throws JSONException {
        int start = json.indexOf('{');
        int end = json.lastIndexOf('}') + 1;

        if ((start == -1) || (end == 0)) {
            return;
        }

        json = json.substring(start, end);

        JSONObject data = new JSONObject(json);

        // "Syms" is read as a string and parsed again as an array.
        JSONArray array = new JSONArray(data.getString("Syms"));

        if (array.length() > 0) {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject entry = array.getJSONObject(i);

                NewsInstrumentWrapper wrapper = new NewsInstrumentWrapper();

                // Push payloads use "symbol" and "provider"; stored items use "sym" and "prv". A
                // missing name falls back to the symbol.
                String sym = pushJson ? "symbol" : "sym";
                String prv = pushJson ? "provider" : "prv";

                String symbol = entry.optString(sym, null);
                String name = entry.optString("name", null);

                if (name == null) {
                    name = symbol;
                }

                String isin = entry.optString("isin", null);

                wrapper.setName(name);
                wrapper.setTickerSymbol(symbol);
                wrapper.setIsin(isin);

                addInstrument(wrapper, entry.optString(prv, null));
            }
        }
    }

    /**
     * Routes a resolved reply by request id: the signals id (only when non-zero) yields more
     * instruments, and the primary id yields the story content.
     */
    public void showResolvedContent(String content, int requestId) {
        String attachmentUrl = null;

        if ((requestId == signalItemId) && (signalItemId != 0)) {
            try {
                parseSymbolsIfJson(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestId == primaryItemId) {
            // A valid URL, while the fragment is resumed, opens in VideoViewActivity and closes
            // this activity.
            if (URLUtil.isValidUrl(content) && isResumed()) {
                FragmentActivity activity = getActivity();
                Intent intent = new Intent(activity, VideoViewActivity.class);
                intent.putExtra("videoUrl", content);
                intent.putExtra("videoName", titleView.getText().toString());
                activity.startActivity(intent);
                activity.finish();
            } else {
                int start = -1;

                // Plain text only: turn the first http(s) link into an anchor
                if (content.split("<[^>]+>", 3).length <= 1) {
                    if (content.toLowerCase().contains("https://")) {
                        start = content.toLowerCase().indexOf("https://");
                    } else if (content.toLowerCase().contains("http://")) {
                        start = content.toLowerCase().indexOf("http://");
                    }

                    if (start != -1) {
                        attachmentUrl = content.substring(start);
                        if (attachmentUrl.contains(" ")) {
                            String[] _arr = attachmentUrl.split(" ");
                            attachmentUrl = _arr[0];
                        }

                        if (attachmentUrl.endsWith(".")) {
                            attachmentUrl = attachmentUrl.substring(0, attachmentUrl.length() - 1);
                        }

                        if (attachmentUrl.contains("&nbsp;")) {
                            String[] _arr = attachmentUrl.split("&nbsp;");
                            attachmentUrl = _arr[0];
                        }

                        String attachedLink = "<br /><a style=\"color:#" + AppNavigation.getAppState().getLevelCountText() + "\" href=\"" + attachmentUrl + "\">" + attachmentUrl + "</a>";
                        content = content.replace(attachmentUrl, attachedLink);
                    }
                }

                if (content != null) {
                    sourceRow.setVisibility(View.GONE);
                    // Newlines become <br> and the body is wrapped in a right-aligned RTL div
                    // before HTML parsing.
                    content = content.replaceAll("\\n", "<br>");
                    content = "<div align=\"right\" dir=\"rtl\">" + content + "</div>";
                    storyView.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }

                // The extracted link opens in an external viewer only when the source flags allow
                // it; when no app can handle it, a toast is shown.
                if (sourceEnabled && (attachmentUrl != null) && sourceVisible) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(attachmentUrl));

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), StringRes.Za, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Only JSON content is parsed, using the push key names.
     */
    private void parseSymbolsIfJson(String json) throws JSONException {
        if (JsonUtils.isJson(json))
            parseSymbolsJson(json, true);
    }

    /**
     * Each visible search result becomes both a WorkspaceSelection in items and an entry in
     * alertItems, and the button bar is shown once after the loop.
     */
    private void loadItems(List datas) {
        if (datas.size() > 0) {
            for (final Iterator iterator = datas.iterator(); iterator.hasNext(); ) {
                DataSeriesBuffer ins = (DataSeriesBuffer) iterator.next();
                for (final Object ob : ins.visibleItems) {
                    InstrumentSearchResult selected = (InstrumentSearchResult) ob;

                    WorkspaceSelection item = new WorkspaceSelection();

                    item.setSession(selected);
                    WorkspaceInstrument quoteItem = WorkspaceQuotesLoader.buildQuoteItem(selected);
                    item.setWorkspaceConfig(quoteItem);
                    WorkspaceDTO config = new WorkspaceDTO(selected.fullKey);
                    item.setWorkspace(new QuoteListItem(config));

                    items.add(item);
                    alertItems.add(selected);
                }
            }
            setButtonsVisible(View.VISIBLE);
        } else {
            alertItems.clear();
        }
    }

    /**
     * Guest users get a toast; others open AlertManagerActivity with the filter action and the
     * picked instrument's id in the extras.
     */
    public void openAlertManager() {
        showItemPicker(
                new Runnable() {
                    public void run() {
                        if (getComponent().getSettings().isGuest()) {
                            Toast.makeText(getActivity(), AbstractBaseApplication.resources.getString(StringRes.A1), Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent().setClass(NewsDetailFragment.this.getActivity(), AlertManagerActivity.class);

                            intent.setAction("com.veldefen.alert.FILTER_ALERT");
                            intent.putExtras(buildExtras());

                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * An ad needs a non-zero placement flag, at least one trading account and ads enabled. The
     * banner is 250 by 250 and is added only when a data provider exists; otherwise
     * showAdWhenReady finds no banner.
     */
    public final void loadAd() {
        List openPositions = getComponent().getTradingClientOf().getAccountProvider().getAllAccounts();
        int accessLevel = getComponent().getChartState().getPlacement();
        boolean positionsEmpty = ListUtils2.isEmpty(openPositions);
        boolean showAd = FlagUtils.isNonZero(accessLevel) && !positionsEmpty;

        if (showAd) {
            showAd = getComponent().getFilterSet().isAdsEnabled();
        }

        if (showAd) {
            String sessionLabel = getApp().getActiveConfig().getSettings().getRawValues();
            if (sessionLabel == null) {
                sessionLabel = getString(StringRes.D8);
            }

            this.adContainer = ((FrameLayout) this.rootView.findViewById(ViewIds.t9));
            WidgetProvider dataProvider = getApp().createDataProvider();

            if (dataProvider != null) {
                dataProvider.prepare(getActivity());
                this.adBanner = dataProvider.createHandler(getActivity(), sessionLabel);
                this.adBanner.setSize(250, 250);
                this.adContainer.addView(this.adBanner.getView());
            }

            showAdWhenReady();
        }
    }

    /**
     * Posted to the main looper, so it runs after the current main-thread work. A failed load
     * pauses and hides the banner and its container, and a loaded ad shows both and calls reset.
     */
    public final void showAdWhenReady() {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if ((NewsDetailFragment.this.adBanner != null)) {
                            NewsDetailFragment.this.adBanner.start();
                            NewsDetailFragment.this.adBanner.setAdapter(new AdEventListener() {
                                @Override
                                public void onAdFailed(Exception ex) {
                                    Log.d(NewsDetailFragment.class.getCanonicalName(), String.valueOf(ex.getMessage()));
                                    NewsDetailFragment.this.adBanner.pause();
                                    NewsDetailFragment.this.adBanner.getView().setVisibility(View.GONE);
                                    NewsDetailFragment.this.adContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAdClosed() {
                                }

                                @Override
                                public void onAdLoaded() {
                                    NewsDetailFragment.this.adBanner.getView().setVisibility(View.VISIBLE);
                                    NewsDetailFragment.this.adContainer.setVisibility(View.VISIBLE);
                                    NewsDetailFragment.this.adBanner.reset();
                                }
                            });
                        }
                    }
                });
    }
}
