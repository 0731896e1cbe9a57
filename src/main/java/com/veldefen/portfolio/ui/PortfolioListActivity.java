package com.veldefen.portfolio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.search.GlobalSearchActivity;

import unnamed.AnimRes;
import unnamed.BaseTradingSession;
import unnamed.Portfolio;
import unnamed.Quote2;

/**
 * The portfolio screen of a portfolio tab: the holdings of the portfolio named by the
 * "quoteListCode" extra, in a PortfolioFragment. A holding opens its full quote; the search adds
 * instruments to the portfolio.
 */
public class PortfolioListActivity extends BaseActivity {

    public Portfolio portfolio;
    public Workspace workspace;
    public PortfolioFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("quoteListCode");
        BaseTradingSession session = getAppInstance().getCurrentSession();
        this.portfolio = session.getTradeEvents().findItem(code);
        this.workspace = session.getAppConfig().findWorkspace(code);

        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);

        if (this.portfolio != null) {
            this.fragment = new PortfolioFragment(this.portfolio, this.workspace, new ExpandableFragment.ExpandState());
            getSupportFragmentManager().beginTransaction().replace(content.getId(), this.fragment).commit();
        }
    }

    /** Opens the holding's full quote; null (an empty portfolio) opens nothing. */
    public void showQuote(Quote2 quote) {
        if (quote != null && this.workspace != null) {
            getAppInstance().openTradingFullQuote(quote, 0, this, this.workspace);
        }
    }

    /** The overview is the list itself: it goes back to its top, below the portfolio's value header. */
    public void showPortfolioOverview() {
        if (this.fragment != null) {
            RecyclerView list = PortfolioFragment.getRecyclerView(this.fragment);
            if (list != null) {
                list.scrollToPosition(0);
            }
        }
    }

    public void openSearch() {
        Intent intent = new Intent(this, GlobalSearchActivity.class);
        intent.putExtra("PORTFOLIO_NAME", this.portfolio != null ? this.portfolio.getName() : null);
        // FLAG_ACTIVITY_NO_HISTORY keeps the search screen out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivity(intent);
        this.overridePendingTransition(AnimRes.h, 0);
    }
}
