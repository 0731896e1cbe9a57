package unnamed;

import android.util.Xml;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the portfolio list in memory and syncs it with cloud summaries. Saves and cache writes run
 * as delayed tasks on the executor. The items list is guarded by its own monitor, and listeners by
 * theirs.
 */
public class PortfolioManager {
	public SaveTask saveTask;
	public RefreshTask refreshTask;

	public final StudyEngine context;
	public final String accountName;
	public final RateCache service;
	public final Executor executor;
	public final BaseTradingSession app;
	public final ShortMapping mapping;
	public final WorkspaceModel store;
	public final PortfolioCache cache;
	public int lastSync;
	public UserWorkspaceStore session;

	public final List items = new ArrayList<>();
	public final Set listeners = new HashSet<>();

	/**
	 * Initialises instance.
	 */
	public PortfolioManager(BaseTradingSession app, ShortMapping mapping, ItemListHolder model) {
		this.context = app.getGlobalState();
		this.accountName = app.getSettings().getUserName();
		this.executor = app.getExecutor();
		this.app = app;
		this.mapping = mapping;
		this.store = app.getAppConfig();
		this.cache = new PortfolioCache(context, accountName);

		// create quotes for model items
		List items = new ArrayList<>();
		if (model != null && model.getItems() != null) {
			for (ExchangeEntry m : (List<ExchangeEntry>) model.getItems()) {
				items.add(createPortfolio(m.getFirst(), m.getSecond()));
			}
		}

		// Built from the quotes made from the model pairs just above, not from the items field,
		// which is still empty at this point.
		this.service = new RateCache(items, app.getStreamHandler(), mapping);
	}

	/**
	 * Synchronises in-memory portfolios with cached summaries.
	 */
	public void refresh() {
		// refresh portfolio data
		service.refresh();

		// stop here if feature is disabled
		if (!isCloudEnabled()) {
			notifyClosedListeners();
			return;
		}

		// load summaries
		final PortfolioList summaries = cache.readSummaries();

		// No cached summaries. A persist is queued only when there is local data to write, and
		// listeners hear "not updated".
		if (summaries == null) {
			// cache is empty, create new persist task
			if (!items.isEmpty()) {
				scheduleRefresh();
			}

			// notify listeners
			notifyRefreshed(false);
			return;
		}

		// create a local copy of portfolios
		List clone;
		List snapshot;
		// The merge runs on a copy so the lock is not held during file loads. The field is swapped
		// in one step at the end, keeping items other threads added or removed meanwhile.
		synchronized (items) {
			clone = new ArrayList<>(items);
			snapshot = new ArrayList<>(items);
		}

		// are there any portfolios available?
		if (summaries.getPortfolios().isEmpty()) {
			// An empty remote list clears the local list. Listeners are notified only if something
			// was actually removed, and lastSync is left unchanged.
			if (!clone.isEmpty()) {
				clone.clear();
				synchronized (items) {
					items.clear();
				}
				notifyRefreshed(true);
			}

			return;
		}

		// check if remote copy is stale
		if (summaries.getTimestamp() < lastSync) {
			// we have outstanding local changes
			// refresh at a later date (if there is no activity in between)
			scheduleRefresh();

			// notify listeners
			notifyRefreshed(false);
			return;
		}

		// nothing changed since last sync
		if (summaries.getTimestamp() == lastSync && lastSync != 0) {
			// Equal timestamps mean nothing changed. A lastSync of 0 is excluded so a first load
			// always merges.
			notifyRefreshed(false);
			return;
		}

		// check for local updates
		boolean updated = false;

		// Walks backwards so that clone.remove(i) does not shift items not yet visited.
		for (int i = clone.size() - 1; i >= 0; i--) {
			final Portfolio p = (Portfolio) clone.get(i);
			final PortfolioSummaryDto s = summaries.findByName(p.getOriginalName());

			// A remote summary newer than the local copy is reloaded from file. The existing quote
			// objects are carried over to the matching holdings.
			if (s != null) {
				// check if local item is stale
				if (s.getTimestamp() <= p.getTimestamp()) {
					// local item is up to date, skip to next item
					continue;
				}

				// load item
				InstrumentGroup xml = cache.loadPortfolioFile(s.getXmlPath());
				Portfolio item = PortfolioXmlCodec.toPortfolioWithEntry(xml, s, context, mapping);

				// quote data can be set from local cache
				for (Holding h : (List<Holding>) item.getHoldings()) {
					String id = h.getQuote().getBasicQuote().getFullKey();

					for (Holding o : (List<Holding>) p.getHoldings()) {
						String k = o.getQuote().getBasicQuote().getFullKey();

						// Keys match case-insensitively. If several old holdings match, the last
						// one wins.
						if (k.equalsIgnoreCase(id)) {
							h.setQuote(o.getQuote());
						}
					}
				}

				// replace item in list
				clone.set(i, item);
			}
			else if (!p.isDirty()) {
				// portfolio is not listed in summaries and has no local changes, remove from list
				store.removeStudy(p.getOriginalName());

				// remove portfolio
				clone.remove(i);
			}

			// Reloaded items, removed items and dirty unlisted items all reach this point. Dirty
			// ones stay in the list.
			updated = true;
		}

		// check for new portfolios
		List dirty = new ArrayList<>();
		List summaryList = summaries.getPortfolios();

		// A summary whose id matches no portfolio name (case-insensitive) is loaded as a new
		// portfolio.
		for (PortfolioSummaryDto s : (List<PortfolioSummaryDto>) summaryList) {
			boolean found = false;

			for (Portfolio p : (List<Portfolio>) clone) {
				if (p.getOriginalName().equalsIgnoreCase(s.getId())) {
					found = true;
					break;
				}
			}

			if (found) {
				continue;
			}

			// load item
			InstrumentGroup xml = cache.loadPortfolioFile(s.getXmlPath());
			Portfolio item = PortfolioXmlCodec.toPortfolioWithEntry(xml, s, context, mapping);

			// add to workspace if it's missing
			if (store.getItemByKey(item.getOriginalName()) == null) {
				// A workspace entry under "Portfolios" is created only when none exists for this
				// name.
				WorkspaceDTO organizerItem = new WorkspaceDTO();
				organizerItem.setName(item.getOriginalName());
				organizerItem.setAlias(item.getName());
				organizerItem.setParent("Portfolios");

				QuoteListItem li = new QuoteListItem(organizerItem);
				li.setVisible(true);


				organizerItem.setSortable(item.isArchived());

				store.addStudy(li);
			}

			// New items are collected apart and added after the scan, because adding to clone
			// while iterating it would throw ConcurrentModificationException.
			dirty.add(item);
			updated = true;
		}

		// add new items to list
		clone.addAll(dirty);

		// update timestamp
		lastSync = summaries.getTimestamp();

		// replace items
		synchronized (items) {
			List added = new ArrayList<>(items);
			added.removeAll(snapshot);

			for (Portfolio r : (List<Portfolio>) snapshot) {
				if (!items.contains(r)) {
					for (int j = clone.size() - 1; j >= 0; j--) {
						if (((Portfolio) clone.get(j)).getOriginalName().equals(r.getOriginalName())) {
							clone.remove(j);
						}
					}
				}
			}

			items.clear();
			items.addAll(clone);
			items.addAll(added);
		}

		// notify listeners
		notifyRefreshed(updated);
	}

	public final void touchLastSync() {
		// Epoch seconds truncated to int, the unit lastSync holds.
		lastSync = (int) (System.currentTimeMillis() / 1000);
	}

	public final void scheduleRefresh() {
		if (!isCloudEnabled()) {
			return;
		}

		synchronized (items) {
			// Cancelling only sets a flag that is checked after the task's 5 second sleep, so edits
			// in quick succession collapse into a single persist.
			if (refreshTask != null) {
				refreshTask.cancel();
			}

			// Snapshot taken under the lock, so the task writes a stable copy.
			final List items = new ArrayList<>(this.items);

			executor.execute(refreshTask = new RefreshTask(items, cache, lastSync));
		}
	}

	/**
	 * Registers a portfolio listener.
	 */
	public void addListener(PortfolioListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Inserts a portfolio at given position.
	 */
	public void insertItem(int pos, Portfolio item) {
		synchronized (items) {
			items.add(pos, item);
		}
	}

	/**
	 * Appends an item.
	 */
	public void addItem(Portfolio item) {
		synchronized (items) {
			items.add(item);
		}
	}

	/**
	 * Creates a quote from given name and key.
	 */
	public final Quote2 createPortfolio(String name, String key) {
		WorkspaceInstrument inst = new WorkspaceInstrument("", context);
		// Parsed as "name|key".
		inst.parseKey(name + "|" + key);
		return new Quote2(inst);
	}

	/**
	 * Tries to find a portfolio with given originalName.
	 * Returns null if portfolio cannot be found.
	 */
	public final Portfolio findByName(List items, String name) {
		for (Portfolio p : (List<Portfolio>) items) {
			// Exact, case-sensitive match, unlike the case-insensitive matching in refresh.
			if (p.getOriginalName().equals(name)) {
				return p;
			}
		}

		return null;
	}

	public RateCache getPortfolioService() {
		return service;
	}

	/**
	 * Callbacks iterate over a copy, so a listener may add or remove listeners during a callback.
	 */
	public final List getListenersSnapshot() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}

	public Portfolio findItem(String name) {
		synchronized (items) {
			for (Portfolio item : (List<Portfolio>) items) {
				if (item.getOriginalName().equals(name)) {
					return item;
				}
			}
		}

		return null;
	}

	public List getItems() {
		synchronized (items) {
			return new ArrayList<>(items);
		}
	}

	public final boolean isCloudEnabled() {
		// Cloud sync is on only when this id appears in the app's instrument list.
		return app.getInstruments().contains("com.veldefen.portfolio_cloud");
	}

	/**
	 * Loads items from cache into memory.
	 */
	public void load(UserWorkspaceStore session, List items) {
		this.session = session;

		// Portfolio i is paired with summary i. Both files must keep the same order, and the
		// portfolio list must not be longer than the summaries.
		PortfolioList summaries = readMetaXml();
		List list = readPortfoliosXml();

		// convert xml document to portfolios; a portfolios file that cannot be read leaves lastSync
		// at 0, so the refresh below merges the synced copy in full
		if (summaries != null && list != null) {
			lastSync = summaries.getTimestamp();

			for (int i = 0; i < list.size(); i++) {
				InstrumentGroup xml = (InstrumentGroup) list.get(i);

				// load overview from session file
				this.items.add(PortfolioXmlCodec.toPortfolioWithEntry(xml, (PortfolioSummaryDto) summaries.getPortfolios().get(i), context, mapping));
			}
		}

		// merge portfolios
		mergeItems(this.items, items);

		// After the merge, an empty list under cloud sync is seeded from the demo portfolios and
		// saved, unless the portfolios file could not be read. Otherwise the cache is warmed and
		// refreshed.
		if (isCloudEnabled()) {
			// cloud sync means we have to check for unsynced items

			if (this.items.isEmpty() && list != null) {
				// create new cache
				Map map = cache.getDemoPortfolios();

				if (map != null) {
					for (Map.Entry<PortfolioSummaryDto, InstrumentGroup> e : (Set<Map.Entry<PortfolioSummaryDto, InstrumentGroup>>) map.entrySet()) {
						PortfolioSummaryDto k = e.getKey();
						InstrumentGroup x = e.getValue();
						Portfolio item = PortfolioXmlCodec.toPortfolioWithEntry(x, k, context, mapping);
						this.items.add(item);
					}
				}

				// persist cache
				scheduleSave();
			}
			else {
				cache.warmUp();
				refresh();
			}
		}
		else {
			// refresh portfolio data
			service.refresh();

			// save changes (if any)
			if (items != null) {
				// Saves whenever a list was passed, even an empty one.
				scheduleSave();
			}
		}
	}

	/**
	 * Tries to read portfolios from xml document into memory. Null when the file cannot be parsed.
	 */
	public final List readPortfoliosXml() {
		List list = new ArrayList<>();
		InputStream input = null;

		try {
			// With no session or file, the method returns an empty list.
			input = session != null ? session.openPortfoliosFile() : null;
		}
		catch (Exception e) {
			e.printStackTrace();
			input = null;
		}

		if (input != null) {
			try {
				PortfolioXmlReader parser = new PortfolioXmlReader();

				XmlPullParser xpp = Xml.newPullParser();
				xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xpp.setInput(input, null);

				// advance past root element
				xpp.nextTag();

				// parse portfolios
				list = parser.readPortfolios(xpp);
			}
			catch (XmlPullParserException e) {
				e.printStackTrace();
				list = null;
			}
			catch (IOException e) {
				e.printStackTrace();
				list = null;
			}
			finally {
				try {
					// Closed even when parsing fails.
					input.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * Reads summary xml file into memory.
	 */
	public final PortfolioList readMetaXml() {
		InputStream input = null;

		try {
			input = session != null ? session.openPathsFile() : null;
		}
		catch (Exception e) {
			e.printStackTrace();
			input = null;
		}

		if (input != null) {
			try {
				return PortfolioXmlCodec.parsePortfolios(input);
			}
			catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					input.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Null covers a missing session, a missing file and a parse error alike.
		return null;
	}

	/**
	 * Merges map items with given list.
	 */
	public final void mergeItems(List map, List list) {
		// check if there are items
		if (list == null || list.isEmpty()) {
			return;
		}

		// Unknown names are added. Known, untouched items are replaced, and touched items keep
		// their local edits. A timestamp of 0 makes any remote summary count as newer.
		for (ResultGroup l : (List<ResultGroup>) list) {
			Portfolio item = findByName(map, l.getName());

			if (item == null) {
				item = PortfolioXmlCodec.toPortfolio(l, context, mapping);
				item.setTimestamp(0);
				map.add(item);
			}
			else if (!item.isTouched()) {
				Portfolio replacement = PortfolioXmlCodec.toPortfolio(l, context, mapping);
				replacement.setTimestamp(0);
				map.set(map.indexOf(item), replacement);
			}
		}
	}

	public void onItemUpdated(Holding holding, Portfolio item) {
		// A dirty item becomes touched, so a later mergeItems will not overwrite it.
		if (item.isDirty()) {
			item.setTouched(true);
		}

		item.touch();
		for (PortfolioListener l : (List<PortfolioListener>) getListenersSnapshot()) {
			l.onItemUpdated(holding, item);
		}

		// lastSync is set before scheduling so the task carries the new time, and older remote
		// summaries count as stale.
		touchLastSync();
		scheduleRefresh();
		scheduleSave();
	}

	/**
	 * Saves a portfolio changed outside its holdings (e.g. its currency): an update with no holding.
	 */
	public void save(Portfolio item) {
		onItemUpdated(null, item);
	}

	public void onItemDeleted(Portfolio item) {
		if (item.isDirty()) {
			item.setTouched(true);
		}

		item.touch();
		for (PortfolioListener l : (List<PortfolioListener>) getListenersSnapshot()) {
			l.onItemRemoved(item);
		}

		touchLastSync();
		scheduleRefresh();
		scheduleSave();
	}

	/**
	 * Notifies all listeners of changes in one or more portfolios.
	 */
	public void notifyChanged() {
		notifyChangedWith(false);
	}

	public void notifyChangedWith(boolean renamed) {
		for (PortfolioListener l : (List<PortfolioListener>) getListenersSnapshot()) {
			l.onChanged(renamed);
		}

		touchLastSync();
		scheduleRefresh();
		scheduleSave();
	}

	public final void notifyRefreshed(boolean updated) {
		for (PortfolioListener l : (List<PortfolioListener>) getListenersSnapshot()) {
			l.onRefreshed(updated);
		}

		// persist changes to store
		if (updated) {
			scheduleSave();
		}
	}

	public final void notifyClosedListeners() {
		for (PortfolioListener l : (List<PortfolioListener>) getListenersSnapshot()) {
			l.onClosed();
		}
	}

	/**
	 * Removes a portfolio listener.
	 */
	public void removeListener(PortfolioListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Removes an item from storage.
	 */
	public void removeItem(Portfolio item) {
		synchronized (items) {
			items.remove(item);
		}

		store.removeStudy(item.getOriginalName());
	}

	/**
	 * Schedules portfolios to be saved.
	 */
	public final void scheduleSave() {
		synchronized (items) {
			// Cancels a pending save so rapid changes end in one write.
			if (saveTask != null) {
				saveTask.cancel();
			}

			final List items = new ArrayList<>(this.items);

			executor.execute(saveTask = new SaveTask(items, lastSync));
		}
	}

	/**
	 * Saves portfolios to the session after a delay.
	 */
	public class SaveTask implements Runnable {
		public final List items;
		public final int lastSync;
		public volatile boolean cancelled = false;

		/**
		 * Initialises instance with given list of portfolios and sync timestamp.
		 */
		public SaveTask(List items, int lastSync) {
			this.items = items;
			this.lastSync = lastSync;
		}

		/**
		 * Cancels the task.
		 */
		public void cancel() {
			this.cancelled = true;
		}

		@Override
		public void run() {
			// Waits 5 seconds first. An interrupt is only logged, and the save still runs unless
			// cancelled.
			try {
				// waiting a moment before saving
				Thread.sleep(5000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (cancelled) {
				return;
			}

			try {
				final XmlSerializer serializer = Xml.newSerializer();
				final StringWriter writer = new StringWriter();
				serializer.setOutput(writer);

				// save change to xml
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "root");
				final PortfolioXmlWriter w = new PortfolioXmlWriter();

				for (Portfolio p : (List<Portfolio>) items) {
					InstrumentGroup g = PortfolioXmlCodec.toPortfolioDto(p);

					w.writePortfolio(p, serializer);
				}

				serializer.endTag(null, "root");
				serializer.endDocument();
				writer.flush();
				writer.close();

				// The second document carries the account name and the lastSync value taken when
				// the task was created.
				final String map = PortfolioXmlCodec.toXmlString(items, PortfolioManager.this.accountName, lastSync);

				// persist changes to disk
				if (PortfolioManager.this.session != null) {
					PortfolioManager.this.session.saveTradingConfigs(map, writer.toString());
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Persists portfolios to the cache after a delay.
	 */
	public class RefreshTask implements Runnable {
		public final List items;
		public final int lastSync;
		public PortfolioCache cache;
		public volatile boolean cancelled = false;

		/**
		 * Initialises instance.
		 */
		public RefreshTask(List items, PortfolioCache cache, int lastSync) {
			this.items = items;
			this.cache = cache;
			this.lastSync = lastSync;
		}

		/**
		 * Cancels the task.
		 */
		public void cancel() {
			this.cancelled = true;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}

			// check if cancelled
			if (cancelled) {
				return;
			}

			// persist portfolios to cache
			if (!cache.persist(items, lastSync)) {
				// A failed persist is reported to listeners as onClosed.
				notifyClosedListeners();
			}
		}
	}

	/**
	 * Interface to be implemented by external components who want to listen for updates to one or more portfolios.
	 */
	public static interface PortfolioListener {
		/**
		 * Callbacks are made on whichever thread triggered the change or ran the task.
		 */
		void onItemUpdated(Holding h, Portfolio q);

		void onItemRemoved(Portfolio q);

		void onChanged(boolean renamed);

		void onRefreshed(boolean updated);

		void onClosed();
	}
}
