/*
 * Runs instrument-directory searches and turns their replies into result groups and workspace
 * instruments. buildQuery and queryInstruments build an InstrumentSearchRequest, and
 * queryInstruments blocks until results arrive. startSearch and startBackgroundSearch both create
 * the request through r, whose processItem merges each reply into the group of the matching kind.
 * createInstruments then maps raw results to sorted WorkspaceInstrument objects.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstrumentsDirectoryHandler extends SearchHandler {

	public InstrumentsDirectoryHandler(StudyEngine dataProvider) {
		super(dataProvider);
	}

	@Override
	public List createInstruments(List items) {
		// Every item must be an InstrumentSearchResult. Sorting by the default order happens only when there
		// are two or more items.
		List retItems = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			WorkspaceInstrument i2 = WorkspaceQuotesLoader.buildQuoteItem((InstrumentSearchResult)items.get(i));

			retItems.add(i2);
		}
		if (retItems.size() > 1) {
			Collections.sort(retItems, WorkspaceInstrument.DEFAULT_ORDER);
		}
		return retItems;
	}

	@Override
	public InstrumentSearchResult buildInstrument(NewsUpdate source, boolean isZip) throws JSONException {
		// The reply record's name field carries the instrument as JSON text, so a malformed string
		// raises JSONException to the caller.
		JSONObject json = new JSONObject(source.getName());
		return new InstrumentSearchResult(json, isZip);
	}

	@Override
	public SearchRequest startSearch(SearchCallback handler, JsonPayload query, PartialResultListener partialResultListener) {
		// Interactive searches get a fresh guard that starts false, while background searches pass
		// neither a guard nor a partial-result listener.
		ThresholdState guard = new ThresholdState(false);
		return r(handler, query, partialResultListener, guard);
	}

	@Override
	public SearchRequest startBackgroundSearch(SearchCallback handler, JsonPayload query) {
		return r(handler, query, null, null);
	}

	@Override
	public JsonPayload buildQuery(SearchDirectory symSpec, String text, int start, int count, String[] sectors,
			String sortOrder, String category) {
		// Uses only the directory, text, start and count; sectors, sortOrder and category are not
		// passed on, and the first argument is 0 where queryInstruments passes the directory's
		// precision.
		return new InstrumentSearchRequest(0, symSpec, text, symSpec.getCategories(), symSpec.getQuotes(), start, count);
	}

	@Override
	public List queryInstruments(WorkspaceDTO filter, PartialResultListener partialResultListener, String text) throws InterruptedException, JSONException {

		SearchDirectory symSpec = filter.getFilter();
		// A null text requests 0 results, and any other text, even an empty one, requests up to
		// 1000 starting at offset 0.
		int count = text == null ? 0 : 1000;
		InstrumentSearchRequest query = new InstrumentSearchRequest(symSpec.getPrecision(), symSpec, text,
				 symSpec.getCategories(), symSpec.getQuotes(), 0, count);

		return searchBlocking(query, partialResultListener);
	}

	@Override
	public String getSearchType() {
		return "instrumentsdirectory";
	}
	public final SearchRequest r(SearchCallback handler,
			JsonPayload query,
			PartialResultListener partialResultListener,
			ThresholdState guard) {
		// Each reply becomes a new group, which is merged into an existing group whose owner
		// equals the query's kind, or else added as a new group.
		SearchRequest request = new SearchRequest(handler,query, partialResultListener, guard){
			@Override
			public void processItem(RecordSource reply) {
				final JsonPayload queryCpy = getSettings();
				final DataSeriesBuffer newGroup = buildResultGroup(reply, queryCpy.getKind());

				DataSeriesBuffer or = null;

				// Merge into an existing group of the same kind, if any
				for (Iterator i = getItems().iterator(); i.hasNext();) {
					DataSeriesBuffer nextGroup = (DataSeriesBuffer)i.next();
					if (nextGroup.getOwner() != null && nextGroup.getOwner().equals(queryCpy.getKind())) {
						or = nextGroup;
						break;
					}
				}

				if (or == null) {
					getItems().add(newGroup);
					or = newGroup;
				} else {
					// Appends the new results to the existing group and resyncs its visible items,
					// so repeated pages of one kind accumulate in a single group.
					or.allItems.addAll(newGroup.allItems);
					or.syncVisibleItems();
				}

				// A page shorter than the query limit marks the group as ready: with limit 50, a
				// reply of 20 sets ready, while a reply of exactly 50 leaves it waiting for more.
				if (newGroup.allItems.size() < queryCpy.limit) or.ready = true;

				final PartialResultListener l = getListener();

				if (l != null) {
					// The listener receives only this reply's items, not the merged group.
					l.onProgress(newGroup.allItems, 0, true);
				}

				// The request is stopped before the refresh, and refresh is told whether the group
				// is now complete.
				onStop();
				refresh(or.ready);
			}
		};
		return request;
	}

}
