/*
 * Trading tab fragment that embeds a news list for the current quote and adds or removes a detail
 * tab driven by a ConditionLoader. createContentView builds both pieces, and applySession and
 * updateAccountState push the quote into them. onDetailSelected and onDismissed add or drop the
 * detail tab in the pager's FragmentTabAdapter. The detail is loaded only when an account is
 * known, pending is true and AppUtils.hasConfigEntry accepts the quote for the component.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.newsceltick.CelltickSourceLoader;

import java.util.List;

public class NewsTickFragment
extends TradingTabsFragment
implements NftaAnalysisBaseFragment.DetailListener {
    /**
     * Set from the session in updateAccountState and cleared by resetTabs. applySession loads the
     * detail only while it is non-null.
     */
    public VeldeFenTradingAccount account;
    /**
     * Created in createContentView, with this fragment as its listener.
     */
    public ConditionLoader detailFragment;
    public Quote2 instrument;
    public NewsListFragment2 newsTickView;
    /**
     * Set through setPending. It gates both places that hand the quote to detailFragment.
     */
    public boolean pending = false;

    public NewsTickFragment() {
    }

    public NewsTickFragment(ExpandableFragment.ExpandState expandState) {
        super(expandState);
    }

    public NewsListFragment2 getNewsTickView() {
        return this.newsTickView;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public void updateAccountState(AccountTradingSession session, boolean reload, Runnable runnable) {
        super.updateAccountState(session, reload, runnable);
        this.account = session.getAccount();
        // Skips the update when createContentView has not yet created detailFragment.
        if (this.detailFragment != null && this.pending && AppUtils.hasConfigEntry(this.instrument, this.getComponent())) {
            this.detailFragment.setCondition(this.instrument);
        }
    }

    @Override
    public void resetTabs(Quote2 quote) {
        super.resetTabs(quote);
        FragmentTabAdapter fragmentTabAdapter = (FragmentTabAdapter)this.pager.getAdapter();
        // The adapter is notified only when the detail tab was actually present and removed.
        if (fragmentTabAdapter.removeFragment(this.detailFragment)) {
            fragmentTabAdapter.notifyDataSetChanged();
        }
        // Clearing the account stops applySession from loading the detail until the next
        // updateAccountState.
        this.account = null;
        this.onDismissed();
    }

    @Override
    public void applySession(Quote2 quote) {
        super.applySession(quote);
        this.instrument = quote;
        NewsListFragment2 newsListFragment = this.newsTickView;
        if (newsListFragment != null) {
            newsListFragment.refresh(quote);
        }
        if (this.account != null && this.pending && AppUtils.hasConfigEntry(quote, this.getComponent())) {
            this.detailFragment.setCondition(quote);
            // Only a detail that is not yet added is loaded; an added one just receives the new
            // quote through setCondition.
            if (!this.detailFragment.isAdded()) {
                this.detailFragment.loadFromRequest(this.getComponent());
            }
        }
    }

    @Override
    public void onDetailSelected(AnalysisIdentifier storyIdentifier, String text) {
        FragmentTabAdapter fragmentTabAdapter = (FragmentTabAdapter)this.pager.getAdapter();
        // Adds the detail tab at most once, and notifies the adapter only when it was newly added.
        if (fragmentTabAdapter.addFragmentIfAbsent(this.detailFragment)) {
            fragmentTabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.detailFragment = new ConditionLoader();
        this.detailFragment.setListener(this);
        // Keeps only the selected source groups, and the first group's title names the list.
        List sources = CelltickSourceLoader.filterSelected(this.getComponent().getAppConfig().getContext().getChart().getGroups());
        if (!sources.isEmpty()) {
            this.newsTickView = new NewsListFragment2(sources, ((NewsSourceGroup)sources.get(0)).getTitle(), this.instrument);
            this.newsTickView.setShowTitle(false);
            this.newsTickView.setEmbedded(true);
            this.newsTickView.refresh(this.instrument);
            return this.buildView(this.newsTickView);
        }
        // With no selected groups, this falls back to the superclass view and newsTickView stays
        // null, which applySession checks.
        return super.createContentView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDismissed() {
        FragmentTabAdapter fragmentTabAdapter = (FragmentTabAdapter)this.pager.getAdapter();
        if (fragmentTabAdapter.removeFragment(this.detailFragment)) {
            fragmentTabAdapter.notifyDataSetChanged();
        }
    }
}
