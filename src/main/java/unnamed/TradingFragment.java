/*
 * Inflates the trading layout and leaves binding, loading and refreshing to subclasses, tying
 * listener lifetime to the account and lifecycle. Listeners are detached on pause and before any
 * account switch; a switch made while the fragment is not added is deferred through pendingRefresh
 * until onResume.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.core.trading.VeldeFenTradingAccount;

public abstract class TradingFragment extends AppFragment {

    public VeldeFenTradingAccount account;
    public Context context;
    public boolean pendingRefresh;
    public boolean ready        = ViewStyles.isRtl();
    public int mode = 1;

    public TradingFragment(Context context, VeldeFenTradingAccount tradingAccount) {
        this.context = context;
        this.account = tradingAccount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the view
        View fragView = inflater.inflate(ResourceIds4.fragmentTrading, container, false);
        bindViews(fragView);
        fragView.setBackgroundColor(getApp().getChartStyle().getBackgroundColor());
        return fragView;
    }

    /**
     * Binds the UI fields
     *
     * @param view
     */
    public abstract void bindViews(View view);

    /**
     * Loads the data.
     */
    public abstract void loadData();

    /**
     * Detaches the listeners.
     */
    public abstract void detachListeners();

    /**
     * Sets the new account and refreshes appropriately.
     *
     * @param account
     */
    public void setAccount(VeldeFenTradingAccount account) {
        // A null current account always switches; an account that matchesAccount reports as the
        // same causes no work.
        if (this.account == null || !this.account.matchesAccount(account)) {
            detachListeners();
            this.account = account;
            if (isAdded()) {
                loadData();
                refreshView();
            } else {
                pendingRefresh = true;
            }
        }
    }

    /**
     * Refreshes the data in the view.
     */
    public abstract void refreshView();

    @Override
    public void onResume() {
        super.onResume();
        // A deferred switch detaches and reloads here, then clears the flag; refreshView runs on
        // every resume.
        if (pendingRefresh) {
            detachListeners();
            loadData();
            pendingRefresh = false;
        }
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        detachListeners();
    }

}
