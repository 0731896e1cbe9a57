/*
 * Picks a layout when its content view is created. On tablets or outside landscape it builds the
 * inherited pager with an OverviewFragment as page 0; otherwise it builds a FrameLayout hosting a
 * ChartFragment. Later callbacks check which of portraitView and landscapeChart is non-null to
 * decide where events go. It keeps the session's account so it can subscribe to NFTA access
 * changes on load and resume, and it unsubscribes on pause.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.NftaAccess.AccessListener;

import java.util.List;

/**
 * Hosts either a tabbed overview (Portrait) or a chart only view (Landscape).
 */
public class OrientationChartFragment extends NewsTickFragment implements AccessListener {
  // portrait fragment
  public OverviewFragment portraitView;
  // dispatcher for quote updates
  public ViewPagerTouchDelegate eventDispatcher = new ViewPagerTouchDelegate();
  // landscape chart view
  public ChartFragment landscapeChart;
  // current account from session
  public VeldeFenTradingAccount tradingAccount;
  
  public Workspace workspace;

  /**
   * The superclass receives null, and the workspace is later handed to whichever child fragment
   * createContentView builds.
   */
  public OrientationChartFragment(Workspace workspace) {
	  super(null);
	  this.workspace = workspace;
  }
  
  /**
   * An NFTA access change becomes the pending state of this fragment and of the overview.
   */
  @Override
  public void onAccessChanged(String accountId, boolean access) {
    // propagate event directly
    setPending(access);
  }

  @Override
  public void setPending(boolean userVisibleHint) {
    super.setPending(userVisibleHint);
    // The overview exists only in portrait; in landscape only the superclass sees the flag.
    if( portraitView != null ) {
      portraitView.setUserVisible(userVisibleHint);
    }
  }

  public void dispatchQuote(ChartView lastQuote) {
    // Quotes go to the dispatcher's slot 0 only while no landscape chart exists.
    if( landscapeChart == null ) {
      eventDispatcher.putView(0, lastQuote);
    }
  }

  public boolean isLandscapeMode(Context context) {
    boolean landscapeMode = false;
    // Tablets never count as landscape, which matches createContentView never building the chart
    // layout on a tablet.
    if( !AbstractBaseApplication.isTablet ) {
      Configuration conf = context.getResources().getConfiguration();
      landscapeMode = (conf.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    return landscapeMode;
  }

  @Override
  public void onSymbolsChanged(String accountId, List symbols) {
  }

  @Override
  public void onAccountLoaded(AccountTradingSession session, boolean pending) {
    // The superclass hears about the load only in portrait, but the account and NFTA subscription
    // below are updated in both layouts.
    if( portraitView != null ) {
      super.onAccountLoaded(session, pending);
    }
    // for account change observation
    this.tradingAccount = session.getAccount();
    // also register nfta listener again
    BaseTradingSession tradeSession = getTradingSession();
    if( tradeSession != null ) {
      tradeSession.getNftaAccess().subscribeAccount(this, tradingAccount);
    }
  }

  @Override
  public void onAccountChanged(VeldeFenTradingAccount newAccount, boolean pending) {
    if( portraitView != null ) {
      super.onAccountChanged(newAccount, pending);
    }
  }

  @Override
  public void updateAccountState(AccountTradingSession session, boolean pending, Runnable update) {
    super.updateAccountState(session, pending, update);
    if( portraitView != null ) {
      // Reads pending after super.updateAccountState, so the overview gets the value that call
      // left.
      portraitView.setUserVisible(this.pending);
    }
  }

  @Override
  public void resetTabs(QuoteSnapshot quote) {
    super.resetTabs(quote);
    if( portraitView != null ) {
      portraitView.setUserVisible(false);
    }
  }

  @Override
  public void applySession(QuoteSnapshot quote) {
    // In portrait the overview gets the quote before the superclass does; in landscape only the
    // chart loads it; with neither view the quote is dropped.
    if( portraitView != null ) {
      portraitView.applyOrDefer(quote);
      super.applySession(quote);
    } else if(landscapeChart != null) {
      landscapeChart.loadWhenReady(quote);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // unsubscribe NFTA listener
    getTradingSession().getNftaAccess().removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // subscribe NFTA listener with current account
    VeldeFenTradingAccount currentAccount = this.tradingAccount;
    // There is no subscription until an account has been loaded.
    if( currentAccount != null ) {
      getTradingSession().getNftaAccess().subscribeAccount(this, currentAccount);
    }
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // check config
    if( AbstractBaseApplication.isTablet || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) {
      // super must create the ViewPager before page 0 is added and the dispatcher is attached.
      View result = super.createContentView(inflater, container, savedInstanceState);
      // add first tab after super has created the ViewPager
      portraitView = new OverviewFragment(workspace);
      addPage(0, portraitView);
      // listen for page changes
      viewPager.addOnPageChangeListener(eventDispatcher);
      // give the dispatcher access to the pager
      eventDispatcher.setViewPager(viewPager);
      return result;
    } 
    // otherwise construct a FrameLayout holding the chart view
    FrameLayout rootView = new FrameLayout(container.getContext());
    // The frame needs an id because the transaction below places the chart into the container with
    // that id.
    rootView.setId(ViewIds.chartFrame);
    // create the chart view 
    landscapeChart = new ChartFragment(null, workspace);
    // The chart starts with the current pending flag.
    landscapeChart.setVisibleHint(pending);
    // spawn chart and fill the frame layout
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.replace(rootView.getId(), landscapeChart);
    ft.commit();
    return rootView;
  }
}
