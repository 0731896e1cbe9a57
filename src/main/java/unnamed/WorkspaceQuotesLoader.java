/*
 * Loads the instrument quotes of one workspace in a background task and publishes the entries list
 * whenever results become available. runInBackground takes one of three paths: it reuses entries
 * already in memory, rebuilds them from cached position data, or writes the workspace from the
 * user store and then either publishes it or queries fresh instruments through fetchQuotes.
 * fetchQuotes streams partial results through a listener, which converts them, adds them to the
 * workspace's kept items, applies the optional quote filter and moves the saved per-workspace
 * order to the front before each publish. workspaceReady and statusMessage change during the load
 * and are passed to notifyError when onCancelled runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldefen.core.config.user.OrderedQuotes;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Subclasses must implement notifyError, which receives the load state when onCancelled runs.
 */
public abstract class WorkspaceQuotesLoader extends AbstractAsyncTask {

    /**
     * Set to true once entries can be published; after a query it holds the result of fetchQuotes,
     * so false means the query returned nothing.
     */
    public boolean workspaceReady;
    public final AppEnvironment2 coreManager;
    public final Workspace workspace;
    /**
     * Starts as the default status text and is replaced by the cached, customized or plain text,
     * depending on the path runInBackground takes.
     */
    public String statusMessage;
    public final Context context;
    public final UserAccount preferenceStore;
    public final Sized sized;
    public final BaseTradingSession settings;
    /**
     * When null, every converted quote is kept and the workspace is saved after a successful
     * fetch; otherwise only quotes whose name equals it are kept and nothing is saved.
     */
    public String quoteFilter;

    public abstract void notifyError(Exception exception, Workspace workspace, boolean workspaceReady, String statusMessage);

    /**
     * Reads the default status string from context, so context must be non-null; preferenceStore
     * is taken from settings once, here.
     */
    public WorkspaceQuotesLoader(final Context context, final Workspace workspace, final Sized sized, final BaseTradingSession settings) {
        this.workspace = workspace;
        this.context = context;
        this.sized = sized;
        this.settings = settings;
        this.workspaceReady = false;
        this.statusMessage = this.context.getString(StringRes.statusDefault);
        this.coreManager = AppEnvironment2.getInstance();
        this.preferenceStore = settings.getSettings();
    }

    /**
     * Moves the saved instruments to the front of the main list in their saved order, in place.
     * The saved names are walked from last to first and each match is moved to index 0: for saved
     * [A, B] and list [X, B, A], B moves first to give [B, X, A], then A gives [A, B, X].
     */
    public final void applyOrderedQuotes(final WorkspaceCollection c, final String workspaceName) {
        final UserWorkspaceStore resolver = new UserWorkspaceStore(this.context, this.preferenceStore);
        SharedPreferences prefs = resolver.getPreferences();
        // A missing key or a null deserialize result leaves the list unchanged; unmatched saved
        // names are skipped.
        String json = prefs.getString("ordered_quotes_wk_" + workspaceName, null);
        if (json != null) {
            OrderedQuotes orderedQuotes = OrderedQuotes.deserialize(json);
            if (orderedQuotes != null) {
                List<String> instruments = orderedQuotes.getInstrumentNames();
                for (int i = instruments.size() - 1; i >= 0; i--) {
                    String instrumentName = instruments.get(i);
                    for (int j = 0; j < c.sizeMain(); j++) {
                        WorkspaceInstrument item = (WorkspaceInstrument) c.getMainList().getItem(j);
                        if (item.getName().equals(instrumentName)) {
                            c.mainList.move(j, 0);
                            // Only the first item with a matching name is moved for each saved
                            // name.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same ordering rule as applyOrderedQuotes, but on a plain List that must be
     * mutable and hold WorkspaceInstrument items.
     */
    public final void moveOrderedQuotesToFront(final List list, final String workspaceName) {
        final UserWorkspaceStore resolver = new UserWorkspaceStore(this.context, this.preferenceStore);
        SharedPreferences prefs = resolver.getPreferences();
        String json = prefs.getString("ordered_quotes_wk_" + workspaceName, null);
        if (json != null) {
            OrderedQuotes orderedQuotes = OrderedQuotes.deserialize(json);
            if (orderedQuotes != null) {
                List<String> orderedNames = orderedQuotes.getInstrumentNames();
                for (int i = orderedNames.size() - 1; i >= 0; i--) {
                    String instrumentName = orderedNames.get(i);
                    for (int j = 0; j < list.size(); j++) {
                        WorkspaceInstrument item = (WorkspaceInstrument) list.get(j);
                        if (item.getName().equals(instrumentName)) {
                            // Removing before inserting keeps the index valid, and breaking right
                            // after stops the scan over the shifted list.
                            list.remove(j);
                            list.add(0, item);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setQuoteFilter(final String quoteFilter) {
        this.quoteFilter = quoteFilter;
    }

    /**
     * Returns true when updatedAt is older than the refresh interval, which is given in seconds,
     * or when createdAt is later than updatedAt. Example: an interval of 60 and an updatedAt
     * 90,000 ms ago give 90,000 > 60,000, so true.
     */
    public final boolean isRefreshNeeded() {
        WorkspaceDTO basicWorkspace = this.getWorkspaceSettings();
        long updatedAt = basicWorkspace.getUpdatedAt();
        // The markets refresh period of the workspaces element; without one every load refreshes.
        Integer marketsRefresh = this.settings.getAppConfig().getContext().getTradeInfo().getTtl();
        int refreshInterval = marketsRefresh == null ? 0 : marketsRefresh;
        // Multiplying by 1000L keeps the product in long arithmetic, so a large interval does not
        // overflow an int.
        if (System.currentTimeMillis() - updatedAt > refreshInterval * 1000L) {
            return true;
        }
        // Within the interval, a refresh is still needed when createdAt is later than updatedAt.
        return basicWorkspace.getCreatedAt() > updatedAt;
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading the workspace quotes.";
    }

    @Override
    public void onCancelled(final Exception exception, final Object result) {
        // The cast throws ClassCastException for a result that is not a Workspace; a null result
        // passes through.
        this.handleLoadError(exception, (Workspace) result);
    }

    /**
     * Fetches the workspace quotes, publishes them as they arrive and, when no quote filter is set,
     * saves the workspace in the preference store.
     */
    public final boolean fetchQuotes() throws InterruptedException, JSONException {
        // Copies the first level-many main entries before clearAll because the listener adds them
        // again on each progress call; the level must not exceed the main list size.
        final List<WorkspaceInstrument> items = new ArrayList<>();
        WorkspaceCollection workspaceEntries = this.workspace.getEntries();
        WorkspaceDTO basicWorkspace = this.workspace.getBasicWorkspace();
        int workspaceLevel = basicWorkspace.getLevel();
        WorkspaceList mainList = workspaceEntries.getMainList();
        for (int i = 0; i < workspaceLevel; i++) {
            WorkspaceInstrument item = (WorkspaceInstrument) mainList.getItem(i);
            items.add(item);
        }
        this.workspace.getEntries().clearAll();
        // items grows across progress calls, and each call passes every item in it, earlier quotes
        // included, to addToMatchingList again before adding the new quotes.
        final SearchHandler.PartialResultListener listener = new SearchHandler.PartialResultListener() {

            @Override
            public void onProgress(final List results, final int percent, final boolean isLast) {
                List<WorkspaceInstrument> converted = coreManager.getSession().getOptions().createInstruments(results);
                WorkspaceCollection c = workspace.getEntries();
                for (int i = 0; i < items.size(); i++) {
                    c.addToMatchingList(items.get(i));
                }
                Workspace wk = WorkspaceQuotesLoader.this.workspace;
                String workspaceName = wk.getBasicWorkspace().getWorkspaceKey();
                for (WorkspaceInstrument quote : converted) {
                    // Attribute parsing with the workspace key is skipped when the key is null or
                    // empty.
                    if (workspaceName != null && workspaceName.length() > 0) {
                        quote.parseAttributes(workspaceName, coreManager.getSession().getSettings());
                    }
                    // quoteFilter is read again for each quote, so a value set through
                    // setQuoteFilter during the query applies to the quotes that follow.
                    final String filter = quoteFilter;
                    if (filter == null) {
                        items.add(quote);
                        c.addToMatchingList(quote);
                    } else if (filter.equals(quote.getName())) {
                        items.add(quote);
                        c.addToMatchingList(quote);
                    }
                }
                final String caption = wk.getBasicWorkspace().getCaption();
                // Reordering affects only items, the published list, not the workspace's matching
                // list.
                if (caption != null) {
                    WorkspaceQuotesLoader.this.moveOrderedQuotesToFront(items, caption);
                }
                WorkspaceQuotesLoader.this.publishResult(items);
            }
        };
        final SearchHandler handler = this.coreManager.getSession().getOptions();
        final WorkspaceDTO dto = this.getWorkspaceSettings();
        // The returned list decides success, while the listener does all the publishing.
        List<WorkspaceInstrument> list = handler.queryInstruments(dto, listener, this.quoteFilter);
        // A null or empty result leaves updatedAt unchanged and returns false, which
        // runInBackground stores in workspaceReady.
        if (list != null && list.size() > 0) {
            // Stamping updatedAt restarts the window that isRefreshNeeded checks.
            dto.setUpdatedAt(System.currentTimeMillis());
            final String filter = this.quoteFilter;
            // Only an unfiltered fetch is saved; with a filter, the entries hold just the matching
            // quotes.
            if (filter == null) {
                try {
                    final UserWorkspaceStore resolver =
                            new UserWorkspaceStore(this.context, this.preferenceStore);
                    resolver.saveWorkspaceFile(this.workspace, this.settings.getSettings().isDemoMode());
                } catch (Exception e1) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while saving the workspace quotes in the preferences.",
                            e1);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the same workspace object on every path; only the entries and the state fields
     * differ.
     */
    @Override
    public final Workspace runInBackground(final Startable sessionMonitor)
            throws IOException, InterruptedException, JSONException, SAXException {

        ShortMapping logger = this.coreManager.getSession().getSettings();
        // When entries already exist, the current main list is published without loading anything.
        if (this.workspace.getEntries() != null) {
            this.workspaceReady = true;
            publishResult(this.workspace.getEntries().getMainList());
        } else {
            final WorkspaceDTO dto = getWorkspaceSettings();
            // A positive position selects the cached path, which builds entries with initEntries
            // and publishes them with no store write or query.
            if (dto.getPosition() > 0) {
                this.statusMessage = this.context.getString(StringRes.statusCached);
                this.workspace.initEntries(this.sized, logger);
                this.workspaceReady = true;
                publishResult(this.workspace.getEntries().getMainList());
            } else {
                if (dto.isCustomized()) {
                    this.statusMessage = this.context.getString(StringRes.statusCustomized);
                } else {
                    this.statusMessage = this.context.getString(StringRes.statusPlain);
                }
                // The lines that follow read getEntries(), so this write must leave the entries
                // set.
                WorkspaceWriter.write(this.workspace, new UserWorkspaceStore(this.context, this.preferenceStore), this.sized, this.settings.getSettings().isDemoMode(), logger);
                int maxPosition;
                // An empty main list is reset and its new size stored as the level; maxPosition 0
                // then sends customized workspaces to the deletable/modified check.
                if (this.workspace.getEntries().getMainList().isEmpty()) {
                    this.workspace.resetEntries();
                    dto.setLevel(this.workspace.getEntries().sizeMain());
                    maxPosition = 0;
                } else {
                    // A non-empty list has its saved order applied before anything is published.
                    maxPosition = this.workspace.getEntries().sizeMain();
                    String caption = this.workspace.getBasicWorkspace().getCaption();
                    if (caption != null) {
                        applyOrderedQuotes(this.workspace.getEntries(), caption);
                    }
                }
                // Set before the branch so that every publish path reports ready; fetchQuotes
                // overwrites it with its own result.
                this.workspaceReady = true;
                // Only customized workspaces query instruments; the others publish what was
                // written.
                if (dto.isCustomized()) {
                    if (maxPosition > 0) {
                        // With entries present, a query runs only when isRefreshNeeded returns
                        // true.
                        if (isRefreshNeeded()) {
                            this.workspaceReady = fetchQuotes();
                        } else {
                            publishResult(this.workspace.getEntries().getMainList());
                        }
                    } else {
                        // Without entries, a query runs unless the workspace is deletable and
                        // unmodified: deletable=true with modified=false publishes the list, and
                        // every other pair queries.
                        if (!(dto.isDeletable() && !dto.isModified())) {
                            this.workspaceReady = fetchQuotes();
                        } else {
                            publishResult(this.workspace.getEntries().getMainList());
                        }
                    }
                } else {
                    publishResult(this.workspace.getEntries().getMainList());
                }
            }
        }
        return this.workspace;
    }

    public final WorkspaceDTO getWorkspaceSettings() {
        return this.workspace.getBasicWorkspace();
    }

    public final void handleLoadError(final Exception exception, final Workspace result) {
        // Passes the current workspaceReady and statusMessage, so the callback sees the state
        // reached before the failure.
        this.notifyError(exception, result, this.workspaceReady, this.statusMessage);
    }

    /**
     * Prepares and builds the workspace quote item.
     */
    public static WorkspaceInstrument buildQuoteItem(final InstrumentSearchResult quote) {
        final String key = WorkspaceInstrument.buildKey(quote.symbol, quote.market);
        final WorkspaceInstrument quoteItem = new WorkspaceInstrument(key, quote.displayName, AppEnvironment2.getInstance().getLogger());
        quoteItem.setCustom(false);
        // The type name is used unless the symbol contains a dot and typeName is empty; in that
        // case the text after the last dot is parsed, so symbol ABC.XY gives XY.
        String typeToParse = quote.typeName;
        String symbol = quote.symbol;
        if (symbol != null && symbol.lastIndexOf(".") != -1) {
            if (quote.typeName.length() == 0) {
                int dollar = quote.symbol.lastIndexOf('.');
                typeToParse = quote.symbol.substring(dollar + 1);
            } else {
                typeToParse = quote.typeName;
            }
        }
        final byte type = AppEnvironment2.getInstance().getSession().getLevel(typeToParse);
        quoteItem.setInstrumentType(type);
        // An owner multiplier other than -1 overrides the type set from the parsed level, but the
        // switch below still branches on the parsed value.
        if (quote.owner != null && quote.owner.getMultiplier() != -1) {
            quoteItem.setInstrumentType(quote.owner.getMultiplier());
        }
        String levelString;
        // Types 1, 2, 3, 4 and 7 get a label and two decimals; 8 resets the type to 0, and 9 or 11
        // set it to 11, both with label N/A; any other value becomes type 2 with decimals -1 and
        // label N/A.
        switch (type) {
            case 4: {
                levelString = AbstractBaseApplication.resources.getString(StringRes.labelType4);
                quoteItem.setAllDecimals(2);
                break;
            }
            case 3: {
                levelString = AbstractBaseApplication.resources.getString(StringRes.labelType3);
                quoteItem.setAllDecimals(2);
                break;
            }
            case 2: {
                levelString = AbstractBaseApplication.resources.getString(StringRes.labelType2);
                quoteItem.setAllDecimals(2);
                break;
            }
            case 1: {
                levelString = AbstractBaseApplication.resources.getString(StringRes.labelType1);
                quoteItem.setAllDecimals(2);
                break;
            }
            case 7: {
                levelString = AbstractBaseApplication.resources.getString(StringRes.labelType7);
                quoteItem.setAllDecimals(2);
                break;
            }
            case 8: {
                quoteItem.setInstrumentType(0);
                levelString = "N/A";
                break;
            }
            case 9:
            case 11: {
                quoteItem.setInstrumentType(11);
                levelString = "N/A";
                break;
            }
            default: {
                quoteItem.setInstrumentType(2);
                quoteItem.setAllDecimals(-1);
                levelString = "N/A";
                break;
            }
        }
        // A hidden quote ends as type 0 whatever the switch set.
        if (quote.hidden) {
            quoteItem.setInstrumentType(0);
            quoteItem.setHidden(true);
        }
        quoteItem.setDelay(quote.delay);
        // Builds 23:<precision>|300:<label> and parses it as attributes, so precision 4 with label
        // N/A gives 23:4|300:N/A.
        StringBuilder raw = new StringBuilder();
        raw.append("23:")
                .append(quote.precision)
                .append('|')
                .append("300:")
                .append(levelString);
        quoteItem.parseAttributes(raw.toString(), AppEnvironment2.getInstance().getSession().getSettings());
        // Each info field is stored only when it is non-null.
        if (quote.infoOne != null) {
            quoteItem.putAttribute((short) 1533, quote.infoOne);
        }
        if (quote.infoTwo != null) {
            quoteItem.putAttribute((short) 1534, quote.infoTwo);
        }
        return quoteItem;
    }
}
