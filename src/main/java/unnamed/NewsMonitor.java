/*
 * Keeps a static registry of named news monitors, each a NewsMonitorEntry with a sorted,
 * size-capped news list, listeners, provider strings, one live request id and pending snapshot
 * ids. The start, search and load-more methods build provider strings, start requests through
 * StudyEngine, record the returned ids on the entry and flush. Response handlers find the entry by
 * request id, merge items under the class lock and post listener callbacks to the main handler. A
 * requestId of -1 marks an entry with no live request.
 */
package unnamed;

import android.util.Log;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewsMonitor {

	public static String logTag = "cg1";
	/**
	 * Starts false, so logDebug, logInfo and logWarn write nothing until a caller sets it; every
	 * message goes out under logTag.
	 */
	public static boolean loggingEnabled;

    /**
     * Used only by monitorInstrument's eviction loop; startMonitor and search add entries without
     * checking it.
     */
    public static byte maxMonitors = 15;

    /**
     * Maps the first two characters of an isin to the provider names getProviders built for it;
     * entries are never replaced, only dropped by clearAll.
     */
    public static Hashtable languageProviders = new Hashtable();

    public static List monitors = new ArrayList();


    /**
     * Adds one item unless an equal one is already listed, re-sorts by the items' natural order
     * and trims the tail; an entry whose news list is null is left untouched.
     */
    public static synchronized void addNews(NewsMonitorEntry entry, NewsItem news) {
        List tempList = entry.news;
        if (tempList == null) {
            return;
        }
        if (tempList.contains(news)) {
            return;
        }
        tempList.add(0, news);
        Collections.sort(tempList);
        // The list is first trimmed to page * EntryCollection.DEFAULT_PRIORITY items and then to the
        // configured capacity, so the smaller limit wins.
        if (tempList.size() > entry.page * EntryCollection.DEFAULT_PRIORITY) {
            // subList(...).clear() cuts the live list in place; e.g. 45 items against a limit of
            // 40 removes indices 40 to 44, the last items in sort order.
            tempList.subList(entry.page * EntryCollection.DEFAULT_PRIORITY, tempList.size()).clear();
        }

        if (tempList.size() > AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getCapacity()) {
            tempList.subList(AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getCapacity(), tempList.size()).clear();

        }
    }

    /**
     * Merges a batch: each item not already listed is added, the whole list is sorted once and cut
     * to the same two limits as addNews. An item repeated inside updateList is added once, because
     * later copies find the first in tempList.
     */
    public static synchronized void addNewsList(NewsMonitorEntry entry, List updateList, boolean clearPending) {
        List tempList = entry.news;
        if (tempList == null) {
            return;
        }
        Collections.sort(updateList);
        for (Iterator iter = updateList.iterator(); iter.hasNext();) {
            NewsItem news = (NewsItem) iter.next();
            if (!tempList.contains(news)) {
                tempList.add(0, news);
            }
        }

        Collections.sort(tempList);
        if (tempList.size() > entry.page * EntryCollection.DEFAULT_PRIORITY) {
            tempList.subList(entry.page * EntryCollection.DEFAULT_PRIORITY, tempList.size()).clear();
        }

        if (tempList.size() > AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getCapacity()) {
            tempList.subList(AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getCapacity(), tempList.size()).clear();
        }
        // onSnapshotResponse passes true once the entry's last outstanding snapshot id has been
        // consumed; onHistoryResponse always passes false.
        if (clearPending) {
            entry.pendingNews.clear();
        }
    }

    /**
     * With snapshot false, returns the entry whose live requestId equals reqId, never matching -1.
     * With snapshot true, searches every entry's snapshotIds and removes the matching id before
     * returning, so each snapshot id resolves only once.
     */
    public static NewsMonitorEntry findMonitorByReqId(int reqId, boolean snapshot) {
        if (!snapshot && (reqId != -1)) {
            for (Iterator p = monitors.iterator(); p.hasNext();) {
                NewsMonitorEntry x = (NewsMonitorEntry) p.next();

                if (x.requestId == reqId) {
                    return x;
                }
            }
        }

        if (snapshot) {
            for (Iterator p = monitors.iterator(); p.hasNext();) {
                NewsMonitorEntry x = (NewsMonitorEntry) p.next();
                for (int i = x.snapshotIds.size() - 1; i >= 0; i--) {
                    int id = (Integer) x.snapshotIds.get(i);
                    if (id == reqId) {
                        // remove(int) deletes by position; passing the boxed id would call
                        // remove(Object) and delete by value instead.
                        x.snapshotIds.remove(i);
                        logInfo("Removed snapshot: " + id);
                        return x;
                    }
                }
            }
        }
        return null;
    }

    public static synchronized NewsMonitorEntry findMonitor(String name) {
        for (Iterator p = monitors.iterator(); p.hasNext();) {
            NewsMonitorEntry x = (NewsMonitorEntry) p.next();
            if (x.name.equals(name)) {
                return x;
            }
        }
        return null;
    }

    /**
     * Copies the list under the class lock, the lock addNews and addNewsList hold, so listeners
     * can iterate the copy while merges continue; an unknown name gives an empty list.
     */
    public static ArrayList getNews(String name) {
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            return new ArrayList();
        }

        synchronized (NewsMonitor.class) {
            return new ArrayList(entry.news);
        }
    }

    /**
     * Builds provider strings from the chart's active keys, or for a search from the names of
     * pinned or matched chart entries; an isin replaces them with language-specific names. After
     * sorting, name|label entries carrying the chart label are packed into ';'-joined batches
     * ending in |label, and all other entries follow the batches.
     */
    public static List getProviders(String isin, String symbol, boolean search) {
        List providers = new ArrayList();

        ((BaseApplication) AbstractBaseApplication.appContext.getApplicationContext()).getCurrentSession().getProviderRegistry();

        List remainingProviders = new ArrayList();

        String newslabel = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getLabel();
        boolean isinNews = (isin != null && !isin.equals("N/A"));
        String[] passedProviders = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getActiveKeys();


        if (search) {
            List posProv = new ArrayList();
            for (FilterSettings i : (List<FilterSettings>) AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getEntries()) {
                if (i.getPinned() || i.getMatched()) {
                    posProv.add(i.getName());
                }
            }
            passedProviders = (String[]) posProv.toArray(new String[posProv.size()]);
        }

        if (isinNews) {
            // Precondition: the isin has at least two characters, otherwise substring throws
            // StringIndexOutOfBoundsException.
            String keyword = isin.substring(0, 2);
            if (languageProviders.containsKey(keyword)) {
                // The cached array itself is reused; the Arrays.sort below sorts it in place, so
                // it stays sorted for later hits.
                passedProviders = (String[]) languageProviders.get(keyword);
            } else {
                String lang = AbstractBaseApplication.resources.getString(StringIds.languageCode);

                if (lang.equalsIgnoreCase("zh_cn")) {
                    lang = "zh-Hans";
                }

                List list = findInstruments(keyword, lang);
                passedProviders = new String[list.size()];

                for (int j = 0, size = list.size(); j < size; j++) {
                    passedProviders[j] = ((FilterSettings) list.get(j)).getName();
                }
                // Any later isin with the same first two characters reuses these names without
                // calling findInstruments, until clearAll.
                languageProviders.put(keyword, passedProviders);
            }
        }

        // Without a usable isin, a symbol other than the two global news names is used as the
        // isin, so instrument monitors get symbol-qualified providers.
        if (!isinNews && symbol != null && !symbol.equals("App_global_news") && !symbol.equals("App_global_news_search")) {
            isin = symbol;
            isinNews = true;
        }

        Arrays.sort(passedProviders);

        String template = "";
        int templateLength = 0;
        for (int p = 0; p < passedProviders.length; p++) {
            // The '|' is escaped because split takes a regex; only two-part entries whose second
            // part equals the chart label are batched.
            String[] pr = passedProviders[p].split("\\|");
            if (pr.length == 2 && pr[1].equals(newslabel)) {
                if (isinNews) {
                    template += (pr[0] + "#" + isin + ";");
                } else {
                    template += pr[0] + ";";
                }

                templateLength++;

                // A chart size of 0 disables the limit; otherwise a batch closes after exactly
                // that many entries.
                if (AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getSize() != 0 && templateLength == AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getSize()) {
                    providers.add(template.substring(0, template.length() - 1) + "|" + newslabel);
                    template = "";
                    templateLength = 0;
                }
            } else if (isinNews && pr.length > 1) {
                try {
                    JSONObject jo = new JSONObject(pr[0]);
                    jo.put("isin", isin);

                    String provider = jo.toString() + "|" + pr[1];
                    remainingProviders.add(provider);
                } catch (JSONException je) {
                    remainingProviders.add(pr[0] + "#" + isin + "|" + pr[1]);
                }
            } else {
                // Reached for entries without a '|' and for unbatched entries when there is no
                // isin; they pass through unchanged.
                remainingProviders.add(passedProviders[p]);
            }
        }

        if (template.length() > 1) {
            providers.add(template.substring(0, template.length() - 1) + "|" + newslabel);
        }

        providers.addAll(remainingProviders);
        logInfo("providers: " + providers);

        return providers;
    }

    /**
     * Selects chart entries for a language prefix in two passes: unlinked entries without '^'
     * whose description contains the prefix, plus entries whose link contains lang; then overlay
     * entries whose keyword equals the prefix, from the first group that has any. An entry picked
     * by both passes appears twice.
     */
    public static List findInstruments(String prefix, String lang) {
        List list = new ArrayList();
        String pref = prefix.toLowerCase(Locale.US);
        for (Iterator i = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getEntries().iterator(); i.hasNext();) {
            FilterSettings ins = (FilterSettings) i.next();
            if (!ins.getName().contains("^") && ins.getDescription() != null && ins.getDescription().toLowerCase(Locale.US).contains(pref) && ins.getLink() == null) {
                list.add(ins);
            } else if (ins.getLink() != null && ins.getLink().contains(lang)) {
                list.add(ins);
            }
        }

        boolean done = false;
        for (Iterator i = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getGroups().iterator(); i.hasNext();) {
            NewsSourceGroup ac = (NewsSourceGroup) i.next();
            if (ac.getOverlays() == null) {
                continue;
            }

            for (Iterator i2 = ac.getOverlays().iterator(); i2.hasNext();) {
                FilterSettings ins = (FilterSettings) i2.next();

                if (ins.getKeyword() != null && ins.getKeyword().toLowerCase(Locale.US).equals(pref)) {
                    list.add(ins);
                    done = true;
                }
            }
            // The break follows the whole group's scan, so every matching overlay of that group is
            // kept.
            if (done) {
                break;
            }
        }
        return list;
    }


    /**
     * Tries reqId first as a snapshot id, consuming it, then as the live request id, which is
     * reset to -1 so startMonitor no longer treats the entry as running. Returns false when
     * neither matches; otherwise each listener gets a fresh snapshot and then onUnavailable on the
     * main thread.
     */
    public static boolean notifyUnavailable(int reqId) {
        NewsMonitorEntry entry = findMonitorByReqId(reqId, true);

        if (entry == null) {
            entry = findMonitorByReqId(reqId, false);
            if (entry != null) {
                entry.requestId = -1;
            }
        }
        if (entry == null) {
            return false;
        }

        logDebug("Unavailable reqId: " + reqId);
        final List listeners = entry.listeners;
        final String name = entry.name;

        // listeners are notified through the main handler
        AbstractBaseApplication.mainHandler.post(new Runnable() {

			public void run() {
				if (listeners != null) {
					for (Iterator p = listeners.iterator(); p.hasNext();) {
						NewsListener l = (NewsListener) p.next();
						l.onSnapshot(getNews(name), name);
						l.onUnavailable(name);
					}
				}
			}
		});

        return true;
    }

    /*===============================================
    * External methods
    ===============================================*/

    public static void loadMoreSnapshots(String name, TimedLabel query, String isin) {
        // Fetches an older page for an entry holding at least two items: page is raised, which
        // lifts the trim limit in the merge methods, and each provider is asked for items from a
        // fixed early instant up to 1000 below the last listed item's time. Started ids go into
        // snapshotIds for onSnapshotResponse.
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            return;
        }

        boolean search = "App_global_news_search".equals(name);
        if (entry.news.size() <= 1) {
            return;
        }

        entry.page++;
        NewsItem firstElement = (NewsItem) entry.news.get(entry.news.size() - 1);
        long time = firstElement.getTime() - 1000;
        // Fixed early instant in the default time zone, used as the lower time bound; Calendar
        // months are zero-based.
        long date = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();

        if (query != null) {
            if (query.getLabel() == null) {
                query.setLabel("");
            }
            query.setTimestamp(time);
        }

        if (time != -1) {
            List ids = new ArrayList();
            if (entry.providers.isEmpty()) {
                entry.providers = getProviders(isin, name, search);
            }

            for (Iterator iter = entry.providers.iterator(); iter.hasNext();) {
                String provider = (String) iter.next();
                ProviderQuery sr = AppEnvironment2.getInstance().getAppSettings().createIndicator(provider, query);

                String data = sr.getName();
                if (data != null) {
                    // The lower bound goes before the upper one, the same order startMonitor uses
                    // for its older time and the current time.
                    int id = StudyEngine.getInstance().startRequest(data, query != null ? query.getLabel() : "", EntryCollection.DEFAULT_PRIORITY, date, time, (byte) 0);

                    entry.snapshotIds.add(id);
                    ids.add(id);
                }
            }

            logInfo("snaphots more " + name + " news: " + ids);
            StudyEngine.getInstance().flush();
        }
    }

    /**
     * Like loadMoreSnapshots but also works on an empty list: page always rises, and the upper
     * bound is the last item's time minus 1000, or the current time when there are no items.
     */
    public static void loadMoreInstrumentSnapshots(String name, String isin) {
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            return;
        }

        boolean search = "App_global_news_search".equals(name);
        entry.page++;

        if (entry.providers.isEmpty()) {
            entry.providers = getProviders(isin, name, search);
        }

        long time = entry.news.size() != 0 ? ((NewsItem) entry.news.get(entry.news.size() - 1)).getTime() - 1000 : new GregorianCalendar().getTimeInMillis();
        long date = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();

        if (time != -1) {
            // Clearing first means replies to ids from earlier rounds no longer resolve and
            // onSnapshotResponse drops them.
            entry.snapshotIds.clear();
            List ids = new ArrayList();
            for (Iterator iter = entry.providers.iterator(); iter.hasNext();) {
                String provider = (String) iter.next();
                ProviderQuery sr = AppEnvironment2.getInstance().getAppSettings().createIndicator(provider,
                        AppEnvironment2.getInstance().getAppSettings().createLabel(null, time, null, null, null, null, Boolean.FALSE));
                String data = sr.getName();
                if (data != null) {
                    int id = StudyEngine.getInstance().startRequest(data, "", EntryCollection.DEFAULT_PRIORITY, date, time, (byte) 0);
                    entry.snapshotIds.add(id);
                    ids.add(id);
                }
            }

            logInfo("snaphots more instrument news: " + ids);
            StudyEngine.getInstance().flush();
        }
    }

    public static void logDebug(String text) {
        if (loggingEnabled == true) {
            Log.d(logTag, text);
        }
    }

    public static void logInfo(String text) {
        if (loggingEnabled == true) {
            Log.i(logTag, text);
        }
    }

    public static void logWarn(String text) {
        if (loggingEnabled == true) {
            Log.w(logTag, text);
        }
    }

    /**
     * Starts App_global_news with the chart's active keys and priority as page; returns without a
     * network config or active keys; empty becomes the snapshot flag.
     */
    public static void monitorGlobalNews(NewsListener listener, boolean empty) {
        AppEnvironment2 appContext3 = AppEnvironment2.getInstance();
        if (appContext3.getNetworkConfig() == null) {
            return;
        }

        String[] providerNames = appContext3.getNetworkConfig().getContext().getChart().getActiveKeys();

        if (providerNames.length == 0) {
            logDebug("No providers");
            return;
        }

        startMonitor(listener,
                "App_global_news",
                providerNames,
                appContext3.getNetworkConfig().getContext().getChart().getPriority(),
                empty);
    }

    /**
     * Creates or reuses the named entry, adds the listener once, builds providers only when none
     * are stored, and always replaces any live request, cancelling the old id first. A null isin
     * is allowed and only logged.
     */
    public static void monitorInstrument(String name, String isin, NewsListener listener) {
        if (isin == null) {
            logWarn("\n =========!!! No isin, monitoring without ISIN !!!======== \n");
        }

        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            NewsMonitorEntry tempEntry = new NewsMonitorEntry(name);
            entry = tempEntry;

            monitors.add(entry);
            // Removal shifts the next entry into index i, so i advances only past protected
            // entries. Example with maxMonitors 15 and 16 entries: the first removable entry is
            // deleted, size drops to 15 and the loop stops.
            if (monitors.size() > maxMonitors) {
                // evicts the oldest entries, keeping global and country news
                int i = 0;
                while (i <= maxMonitors) {
                    tempEntry = (NewsMonitorEntry) monitors.get(i);
                    if (!tempEntry.name.equals("App_global_news") && !tempEntry.name.startsWith("App_country_news_preffix_")) {
                        logDebug("Removed from chache: " + monitors.remove(i));
                        if (monitors.size() <= maxMonitors) {
                            break;
                        }
                    } else {
                        i++;
                    }
                }
            }
            logDebug("Added in monitor: " + entry);
        }

        if (listener != null && !entry.listeners.contains(listener)) {
            entry.listeners.add(listener);
        }

        if (entry.providers.isEmpty()) {
            entry.providers = getProviders(isin, name, false);
        }

        entry.isin = isin;
        entry.symbol = name;

        // With priority 20, entry.page 3 gives 60, capped to 20; entry.page 0 gives 0.
        int page = entry.page * AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getPriority();
        if (page > AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getPriority()) {
            page = AppEnvironment2.getInstance().getNetworkConfig().getContext().getChart().getPriority();
        }

        AppSettings settings = AppEnvironment2.getInstance().getAppSettings();

        if (entry.requestId != -1) {
            StudyEngine.getInstance().cancelRequestById(entry.requestId);
        }
        StringArrayHolder query = settings.buildQuery((String[]) entry.providers.toArray(new String[entry.providers.size()]), isin, page);
        entry.requestId = StudyEngine.getInstance().requestSymbols(query.getValues(), page);

        logDebug("Syncing: " + entry);
        StudyEngine.getInstance().flush();
    }

    /**
     * Adds the named entry at the front of monitors if absent and the listener once, then returns
     * while a live request exists. Otherwise it adopts the given providers, clears snapshotIds,
     * adjusts page or starts catch-up snapshots, and makes the live request only when snapshot is
     * true.
     */
    public static void startMonitor(NewsListener listener, String name, String[] providers, int page, boolean snapshot) {
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            NewsMonitorEntry tempEntry = new NewsMonitorEntry(name);
            entry = tempEntry;
            monitors.add(0, entry);//add first
        }

        if (listener != null && !entry.listeners.contains(listener)) {
            entry.listeners.add(listener);
        }

        if (entry.requestId != -1) {
            logDebug("Already in monitor: " + entry);
            return;
        }

        entry.providers = Arrays.asList(providers);
        entry.snapshotIds.clear();
        AppSettings settings = AppEnvironment2.getInstance().getAppSettings();

        if (entry.news.isEmpty() && snapshot) {
            // page becomes entry.page * page only when that is not larger: page 20 with entry.page
            // 0 gives 0, with entry.page 3 (60) stays 20.
            int pagedCount = entry.page * page;
            if (pagedCount <= page) {
                page = pagedCount;
            }
        } else {
            // True for an empty list with snapshot off or a filled list with snapshot on; requests
            // span from the first listed item's time, or the fixed early instant when empty or
            // when that time is -1, up to now.
            if (entry.news.isEmpty() || snapshot) {
                long time = entry.news.size() == 0 ? new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis() : ((NewsItem) entry.news.get(0)).getTime();
                if (time == -1) {
                    time = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();
                }

                long dateTime = new GregorianCalendar().getTimeInMillis();
                for (Iterator iter = entry.providers.iterator(); iter.hasNext();) {
                    String provider = (String) iter.next();
                    ProviderQuery sr = settings.createIndicator(provider, settings.createLabel("", time, "", "", "", "", null));

                    if (sr.getName() != null) {
                        int id = StudyEngine.getInstance().startRequest(sr.getName(), "", EntryCollection.DEFAULT_PRIORITY, time, dateTime, (byte) 0);
                        entry.snapshotIds.add(id);
                    }
                }
            }

            page = 1;
        }
        // Without snapshot no live request is made and requestId stays -1, so a later call runs
        // this setup again.
        if (snapshot) {

            StringArrayHolder query = settings.buildQuery(providers, null, page);
            entry.requestId = StudyEngine.getInstance().requestSymbols(query.getValues(), page);
            logDebug("Adding in monitor: " + entry);
        }

        StudyEngine.getInstance().flush();
    }

    public static void removeListener(String name, NewsListener listener) {
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            return;
        }

        entry.listeners.remove(listener);
    }

    /**
     * Cancels the live request and resets requestId to -1 but keeps the entry, its news and
     * listeners, so a start method can restart it.
     */
    public static void stopMonitor(String name) {
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            return;
        }

        StudyEngine.getInstance().cancelRequestById(entry.requestId);
        StudyEngine.getInstance().flush();
        logDebug("Removed from monitor " + entry.name + "|" + entry.requestId);
        entry.requestId = -1;
    }

    /**
     * Drops every entry and the language cache without cancelling requests; later replies find no
     * entry and the handlers return false.
     */
    public static void clearAll() {
        monitors.clear();
        languageProviders.clear();
    }

    /**
     * Uses one App_global_news_search entry, clearing items and pending items on reuse, then
     * starts a snapshot request per provider with the query label. query must be non-null; a
     * timestamp of -1 skips the requests.
     */
    public static void search(TimedLabel query, NewsListener listener) {
        String name = "App_global_news_search";
        NewsMonitorEntry entry = findMonitor(name);
        if (entry == null) {
            NewsMonitorEntry tempEntry = new NewsMonitorEntry(name);
            entry = tempEntry;
            monitors.add(entry);
        } else {
            entry.news.clear();
            entry.pendingNews.clear();
        }

        if (listener != null && !entry.listeners.contains(listener)) {
            entry.listeners.add(listener);
        }

        logDebug("Search for " + query.getLabel());
        long time = entry.news.size() != 0 ? ((NewsItem) entry.news.get(entry.news.size() - 1)).getTime() - 1000 : new GregorianCalendar().getTimeInMillis();
        long date = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();

        if (query.getTimestamp() != -1) {
            entry.snapshotIds.clear();
            if (entry.providers.isEmpty()) {
                entry.providers = getProviders(null, null, true);
            }
            for (Iterator iter = entry.providers.iterator(); iter.hasNext();) {
                String provider = (String) iter.next();
                ProviderQuery sr = AppEnvironment2.getInstance().getAppSettings().createIndicator(provider, query);

                if (sr.getName() != null) {
                    int id = StudyEngine.getInstance().startRequest(sr.getName(), query.getLabel(), EntryCollection.DEFAULT_PRIORITY, date, time, (byte) 0);
                    entry.snapshotIds.add(id);
                }
            }

            StudyEngine.getInstance().flush();
        }
    }


    /*===============================================
    * External market data handler
    ===============================================*/

    public static boolean onNewsUpdate(NewsUpdate update) {
        // Routes a streamed item to the entry whose live request id equals the source id; false if
        // none. Each listener gets a fresh snapshot, then onNews with the size read when the
        // runnable runs.
        final NewsMonitorEntry entry = findMonitorByReqId(update.getSourceId(), false);
        if (entry == null) {
            return false;
        }
        final NewsItem news = new NewsItem(update);
        addNews(entry, news);

        logDebug("News update for " + entry);

        // listeners are notified through the main handler
        AbstractBaseApplication.mainHandler.post(new Runnable() {

			public void run() {
				if (entry.listeners != null) {
					for (Iterator p = entry.listeners.iterator(); p.hasNext();) {
						NewsListener l = (NewsListener) p.next();
						l.onSnapshot(getNews(entry.name), entry.name);
						l.onNews(news, entry.name, entry.news.size());
					}
				}
			}
		});

        return true;
    }

    /**
     * Treats response.getCount() as the live request id. Prepending reverses record order, but
     * addNewsList sorts the merged list anyway; listeners get separate copies for onSnapshot and
     * onHistory.
     */
    public static boolean onHistoryResponse(RecordSource response) {
        final NewsMonitorEntry entry = findMonitorByReqId(response.getCount(), false);
        if (entry == null) {
            return false;
        }
        List list = new ArrayList();
        NewsUpdate[] updates = response.getRecords();

        for (int i = 0; i < updates.length; i++) {
            NewsUpdate update = updates[i];
            list.add(0, new NewsItem(update));
            logDebug("News: " + new NewsItem(update));
        }
        addNewsList(entry, list, false);
        logDebug("History response length: " + updates.length + " for " + entry);

        // listeners are notified through the main handler
        AbstractBaseApplication.mainHandler.post(new Runnable() {

			public void run() {
				if (entry.listeners != null) {
					for (Iterator p = entry.listeners.iterator(); p.hasNext();) {
						NewsListener l = (NewsListener) p.next();
						l.onSnapshot(new ArrayList(entry.news), entry.name);
						l.onHistory(new ArrayList(entry.news), entry.name);
					}
				}
			}
		});
        return true;
    }

    /**
     * Treats response.getCount() as a snapshot id and consumes it; pendingNews is cleared once the
     * entry's last outstanding snapshot id is answered.
     */
    public static boolean onSnapshotResponse(RecordSource response) {
        final NewsMonitorEntry entry = findMonitorByReqId(response.getCount(), true);
        if (entry == null) {
            return false;
        }
        NewsUpdate[] newsUpdates = response.getRecords();
        List list = new ArrayList();

        for (int i = 0; i < newsUpdates.length; i++) {
            NewsUpdate update = newsUpdates[i];
            list.add(new NewsItem(update));
        }
        addNewsList(entry, list, entry.snapshotIds.isEmpty());

        // listeners are notified through the main handler
        AbstractBaseApplication.mainHandler.post(new Runnable() {

			public void run() {
				if (entry.listeners != null) {
					for (Iterator p = entry.listeners.iterator(); p.hasNext();) {
						NewsListener l = (NewsListener) p.next();
						l.onSnapshot(getNews(entry.name), entry.name);
					}
				}
			}
		});
        return true;
    }

    /**
     * Callbacks run on the main handler with the monitor name as key; in each notification
     * onSnapshot comes before onNews, onHistory or onUnavailable.
     */
    public static interface NewsListener {

        public void onSnapshot(List news, String key);

        public void onNews(NewsItem news, String key, int size);

        public void onHistory(List news, String key);

        public void onUnavailable(String key);
    }
}
