/*
 * Fragment that shows analysis results in a TabbedEntryListView, one tab per request id, and
 * reports the first item of each update to a DetailListener. Data comes through the listener
 * callbacks, which post to the application's main handler before touching views. The FrameLayout
 * root holds either the list view or a pending view, and setPendingView and restoreView swap
 * between them. Selecting an item opens its analysis, either through a host that is a
 * QuoteListener or by launching the detail activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.nfta.client.custom.RequestManager;
import com.veldefen.nfta.client.requests.NftaRequest;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.nfta.AnalisisDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NftaAnalysisBaseFragment extends AppFragment implements AnalysisListListener, MarketEventListener {

	public static final int[] REQUEST_IDS;
	static {
		// The request types that hasNftaSupport checks.
		REQUEST_IDS = NftaRequest.getRequestTypes();
	}

	public interface SelectionCallback {
		public void onSelected(Quote2 chart);
	}

	public interface DetailListener {
		void onDetailSelected(AnalysisIdentifier id, String url);
		void onDismissed();
	}

	public ItemFilter2 viewConfig;
	public RequestManager quoteEngine;
	public AccountSectionRegistry preferences;
	public TabbedEntryListView analysisListView;
	public DetailListener listener;
	public View pendingView;
	public boolean isCompact;


	public void onDetailChanged(AnalysisIdentifier args, String label) {
		if(listener != null) {
			listener.onDetailSelected(args, label);
		}
	}


	public void openAnalysis(final OrderAdapter item) {
		final FragmentActivity fragmentActivity = getActivity();
		// Does nothing while the fragment is not attached to an activity.
		if(fragmentActivity == null)
			return;
		final AnalysisIdentifier id = item.order.getNewsId();
		showAnalysisDetail(item, new SelectionCallback() {
			@Override
			public void onSelected(Quote2 chart) {
				// A host that is a QuoteListener handles the quote itself; any other host is cast
				// to BaseActivity to start the detail screen.
				if(fragmentActivity instanceof QuoteListener) {
					((QuoteListener)fragmentActivity).onQuoteUpdate(id.getArticleId(), id.getTfCode(),item.getAccountId(),item.order.getId(), item.order.getNewsHeadline().getPartner(), item.getExpiryTime(), chart);
				} else {
					AnalisisDetailActivity.launch((BaseActivity)fragmentActivity, chart, item.order.getId(), item.order.getNewsHeadline().getPartner(),id.getTfCode(),id.getArticleId(), item.getAccountId(),item.getExpiryTime());
				}
			}
		});
	}

	public abstract void showAnalysisDetail(OrderAdapter item, SelectionCallback callback);

	public void setListener(DetailListener listener) {
		this.listener = listener;
	}

	public void setHeaderVisible(boolean showHeader) {
		isCompact = showHeader;
		if(analysisListView != null)
			analysisListView.setUseShortLabels(isCompact);
	}

	public final void setPendingView(View view) {
		pendingView = view;
		// Swaps only when the view exists and the new view is not attached yet; with no view,
		// onCreateView adds pendingView later. The cast relies on onCreateView returning a
		// FrameLayout.
		if(getView() != null && pendingView.getParent() == null) {
			((FrameLayout)getView()).removeView(analysisListView);
			((FrameLayout)getView()).addView(pendingView);
		}
	}

	public final void restoreView() {
		View removed = pendingView;
		pendingView = null;
		// Clears pendingView first so the next onCreateView builds the list view; the swap back
		// happens only if the list view exists and is detached.
		if(getView() != null && analysisListView != null && analysisListView.getParent() == null) {
			((FrameLayout)getView()).removeView(removed);
			((FrameLayout)getView()).addView(analysisListView);
		}
	}

	@Override
	public void onSeriesUpdated(String key, final int requestId, final List adapters, boolean keepRange) {
		// Skips other keys and empty batches, which also keeps get(0) below in range.
		if(key.equals(this.getRequestKey()) && !adapters.isEmpty()) {
			AbstractBaseApplication.mainHandler.post(new Runnable() {
				public void run() {
					if(analysisListView != null) {
						List wrapped = NftaAnalysisBaseFragment.wrapItems(NftaAnalysisBaseFragment.this, adapters);
						analysisListView.setTabItems(requestId, wrapped, null);
						if(!analysisListView.hasSelectedItems())
							analysisListView.showTab(requestId);
					}
					// The first adapter is read as an AnalysisDetail and its news id and id go to
					// the listener, even when the list view is gone.
					AnalysisDetail item = (AnalysisDetail)adapters.get(0);
					onDetailChanged(item.getNewsId(), item.getId());
				}
			});
		}
	}

	public abstract void clearViews();

	@Override
	public void onSeriesLoaded(String key, int requestId, List items, boolean isScroll) {
		// Empty batches are ignored; otherwise the first item's headline and provider are reported
		// on the main handler.
		if(items.isEmpty())
			return;
		AbstractBaseApplication.mainHandler.post(new Runnable() {
			public void run() {
				AnalysisHeadline story = (AnalysisHeadline) items.get(0);
				onDetailChanged(story.getHeadline(), story.getProvider());
			}
		});
	}

	@Override
	public void onQuoteUpdated(String key, int requestId, AnalysisHeadline story, List items) {
	}

	@Override
	public void onRequestFailed(String key, int requestId) {
	}

	@Override
	public void onItemSelected(AccountCredentials item) {
		openAnalysis((OrderAdapter) item);
	}

	@Override
	public void onMessage(String requestKey, int number, AnalysisDetail message) {
		if(analysisListView != null) {
			// Reads the whole cached list for this key and tab instead of using the single
			// message, so quoteEngine must already be set by onAttach.
			List messages = quoteEngine.getConnection().getSubscriptionManager().getItems(requestKey, number);
			List adapters = toWrapperList(messages);
			analysisListView.setTabItems(number, adapters, null);
			if(!analysisListView.hasSelectedItems()) {
				analysisListView.showTab(number);
			}
		}
	}


	@Override
	public String getFragmentTag() {
		return AbstractBaseApplication.resources.getString(StringRes.analysis_title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		quoteEngine = getComponent().getChartEngine();
		preferences = getComponent().getThemeProvider();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		if(pendingView == null) {
			analysisListView = new TabbedEntryListView(inflater.getContext(), this, isCompact);
			analysisListView.setSelectionListener(viewConfig);
			layout.addView(analysisListView);
			// refreshView is posted so clearViews and loadData run after onCreateView has
			// returned.
			analysisListView.post(new Runnable() {
				@Override
				public void run() {
					refreshView();
				}
			});
		} else {
			layout.addView(pendingView);
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping these references makes later callbacks skip their view updates, and clearViews
		// lets the subclass release its own views.
		analysisListView = null;
		pendingView = null;
		clearViews();
	}

	public final void setViewConfig(ItemFilter2 listener) {
		this.viewConfig = listener;
		if(analysisListView != null)
			analysisListView.setSelectionListener(this.viewConfig);
	}

	public abstract String getRequestKey();

	public static List wrapItems(NftaAnalysisBaseFragment owner, List items) {
		List adapters = owner.toWrapperList(items);
		return adapters;
	}

	/**
	 * Wraps each item, in order, in an OrderAdapter; any element that is not an AnalysisDetail
	 * makes the cast throw.
	 */
	public final List toWrapperList(List items) {
		List adapters = new ArrayList();
		AnalysisDetail item;
		for(Iterator iterator = items.iterator(); iterator.hasNext(); adapters.add(new OrderAdapter(item))) {
			item = (AnalysisDetail)iterator.next();
		}
		return adapters;
	}

	public final int getListCount() {
		// Returns the selected tab; needs the list view, which is null while a pending view is
		// shown or after onDestroyView.
		return analysisListView.getSelectedTab();
	}

	/**
	 * Returns false for a null key, and true at the first request type under which the cache holds
	 * an entry for this key.
	 */
	public boolean hasNftaSupport(RequestManager manager) {
		String key = getRequestKey();
		if(key == null)
			return false;

		ResponseCache cache = manager.getConnection().getSubscriptionManager();
		int[] requestCodes = REQUEST_IDS;
		int i = 0; int length = requestCodes.length;
		while(i < length) {
			if(cache.containsEntry(getRequestKey(),requestCodes[i])) {
				return true;
			}
			i++;
		}
		return false;
	}

	public void refreshView() {
		clearViews();
		loadData();
	}

	public abstract void loadData();
}
