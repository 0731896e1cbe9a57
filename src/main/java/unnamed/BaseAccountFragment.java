/*
 * A list fragment that shows the data of the trading session supplied by its host activity. The
 * host must implement both TradingSessionProvider and TradingOrderHandler. The resumed field has
 * three states: null after onCreateView, true in onResume and false in onPause. Account,
 * positions, reset and currency requests made while not resumed are stored as runnables and run by
 * onResume; onPause discards them and unsubscribes dataListener. Subclasses supply the adapter,
 * the empty message, the pre-view hook and the positions loading. loadAccountPositions ties these
 * together by binding the adapter, subscribing, loading and setting the currency label.
 */
package unnamed;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

public abstract class BaseAccountFragment extends BaseFragment implements GridPopup.ItemProvider {

    /**
     * Null when there is no host or the host has no session.
     */
    public final VeldeFenTradingAccount getAccount() {
        final AccountTradingSession positions = getPositionsProvider();
        return positions == null ? null : positions.getAccount();
    }

    public ListView listView;

    public TextView emptyView;

    public String emptyText;

    public BaseOrderRow adapter;

    public TradeListenerAdapter dataListener;

    public String selectedCurrency;

    public AbstractAsyncTask loadTask;

    public TradingOrderHandler listener;

    public boolean clickable;

    public TradingSessionProvider host;

    /**
     * Boxed so that null can mark a view just created with no resume since; onResume branches on
     * it.
     */
    public Boolean resumed;

    /**
     * There is one pending account slot, so a later setAccountWhenReady, setPositionsWhenReady or
     * resetWhenReady call overwrites an earlier queued one.
     */
    public Runnable pendingAccountAction;
    public Runnable pendingCurrencyAction;

    private boolean isInResumedState() {
        return resumed != null && resumed;
    }

    private void detachDataListener() {
        final AccountTradingSession positions = getPositionsProvider();
        if (positions != null) {
            positions.removeSubscriptionListener(dataListener);
        }
    }

    private void attachDataListener() {
        final AccountTradingSession positions = getPositionsProvider();
        if (positions != null) {
            positions.addSubscriptionListener(dataListener, false);
        }
    }

    /**
     * When no view exists yet, the text is stored in emptyText so that onCreateView shows it
     * instead of getEmptyMessage.
     */
    private void clearAdapterAndShowEmpty() {
        adapter.resetItems();
        adapter.setLabel(null);
        if (emptyView != null) {
            emptyView.setText(StringIds2.empty_account_text);
        } else {
            emptyText = AbstractBaseApplication.instance.getString(StringIds2.empty_account_text);
        }
    }

    /**
     * Static entry points that the deferred runnables call when onResume runs them.
     */
    public static void onAccountSelected(BaseAccountFragment fragment, VeldeFenTradingAccount account) {
        fragment.clearAdapter(account);
    }

    public static void showEmptyAccountDeferred(BaseAccountFragment fragment) {
        fragment.clearAdapterAndShowEmpty();
    }

    /**
     * Applies at once when resumed; otherwise the account is captured in a ValueRunnable and
     * applied on the next onResume.
     */
    public final void setAccountWhenReady(final VeldeFenTradingAccount account, boolean singleAccount) {
        if (isInResumedState()) {
            clearAdapter(account);
        } else {
            pendingAccountAction = new ListFragmentBase.ValueRunnable(account) {
                @Override
                public void accept(Object o) {
                    applyAccount((VeldeFenTradingAccount) o);
                }

                public void applyAccount(VeldeFenTradingAccount storedAccount) {
                    onAccountSelected(BaseAccountFragment.this, storedAccount);
                }
            };
        }
    }

    /**
     * Loads at once when resumed; otherwise positions and onFinished are captured and passed to
     * loadAccountPositions on the next onResume.
     */
    public final void setPositionsWhenReady(final AccountTradingSession positions, boolean singleAccount, final Runnable onFinished) {
        if (isInResumedState()) {
            loadAccountPositions(positions, onFinished);
        } else {
            pendingAccountAction = new BinaryTaskRunnable(positions, onFinished) {
                @Override
                public void execute(Object first, Object second) {
                    applyPositions((AccountTradingSession) first, (Runnable) second);
                }

                public void applyPositions(AccountTradingSession storedPositions, Runnable finishedAction) {
                    loadAccountPositions(storedPositions, finishedAction);
                }
            };
        }
    }

    /**
     * Selection changes only after setClickable(true), and the list's adapter is cast to
     * BaseListAdapter.
     */
    public void onListItemClick(AdapterView l, View v, int position) {
        if (clickable) {
            ((BaseListAdapter) l.getAdapter()).setSelectedPosition(position, listView);
        }
    }

    public final void resetWhenReady() {
        if (isInResumedState()) {
            clearAdapterAndShowEmpty();
        } else {
            pendingAccountAction = new Runnable() {
                @Override
                public void run() {
                    showEmptyAccountDeferred(BaseAccountFragment.this);
                }
            };
        }
    }

    /**
     * Uses its own slot, so a queued currency change survives a later account request and runs
     * after it in onResume.
     */
    public final void setCurrencyWhenReady(final Quote2 currencyItem) {
        if (isInResumedState()) {
            onCurrencyChanged(currencyItem);
        } else {
            pendingCurrencyAction = new ArgRunnable(currencyItem) {
                @Override
                public void handleArgument(Object o) {
                    applyCurrency((Quote2) o);
                }

                public void applyCurrency(Quote2 storedCurrencyItem) {
                    onCurrencyChanged(storedCurrencyItem);
                }
            };
        }
    }

    public final TradingAccountService getTradingSettings() {
        return getComponent().getTradingClientOf();
    }

    public abstract void loadPositions(AccountTradingSession positions, Runnable onFinished);

    /**
     * The adapter receives the account before the listener is added and the load starts. emptyText
     * is cleared so that a later onCreateView shows getEmptyMessage. positions must be non-null
     * and have a bridge.
     */
    public void loadAccountPositions(AccountTradingSession positions, Runnable finished) {
        adapter.setAccount(positions.getAccount());
        positions.addSubscriptionListener(dataListener, false);
        loadPositions(positions, finished);
        if (emptyView != null) {
            emptyView.setText(getEmptyMessage());
        }
        emptyText = null;
        updateCurrency(positions, positions.getBridge().getAccountData());
    }

    public final void clearAdapter(VeldeFenTradingAccount account) {
        adapter.resetItems();
        adapter.setLabel(null);
    }

    /**
     * Only the currently hosted session may change the label, so a stale session m is ignored. The
     * label is reset and redrawn only when the currency differs: for example, label "USD" with
     * account currency "USD" does nothing.
     */
    public final void updateCurrency(AccountTradingSession m, AccountData accountData) {
        final AccountTradingSession positions = getPositionsProvider();
        if (positions != null
                && positions == m
                && (adapter.getLabel() == null || !adapter.getLabel().equals(accountData.getAccountCurrency()))) {
            adapter.setLabel(accountData.getAccountCurrency());
            adapter.notifyDataSetChanged();
        }
    }

    public void onCurrencyChanged(Quote2 currencyItem) {
        selectedCurrency = currencyItem.getCurrency();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public final AccountTradingSession getPositionsProvider() {
        return host == null ? null : host.getTradingSession();
    }

    public abstract String getEmptyMessage();

    /**
     * Any previous task has rerun called before it is replaced; n must be non-null, since it is
     * started on getExecutor.
     */
    public final void startLoadTask(AbstractAsyncTask n) {
        if (loadTask != null) {
            loadTask.rerun();
        }
        loadTask = n;
        loadTask.start(getExecutor());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof TradingSessionProvider)) {
            throw new ClassCastException(activity + " must implement " + TradingSessionProvider.class.getName());
        }
        host = (TradingSessionProvider) activity;
        if (!(activity instanceof TradingOrderHandler)) {
            throw new ClassCastException(activity + " must implement " + TradingOrderHandler.class.getName());
        }
        listener = (TradingOrderHandler) activity;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null marks a fresh view; onResume then loads positions directly instead of only
        // re-subscribing.
        resumed = null;
        beforeViewCreated();
        final FragmentActivity activity = getActivity();
        final ViewGroup root = (ViewGroup) inflater.inflate(LayoutIds2.account_list_fragment, container, false);
        final Sized storageManager = getApp().getStorageManager();

        View headerView = createHeaderView();
        if (headerView != null) {
            root.addView(headerView);
            if (headerView.getId() == View.NO_ID) {
                // A header without an id gets one from storageManager.size(), so the list and the
                // empty view can be placed BELOW it.
                headerView.setId(storageManager.size());
            }
            LayoutParams lp;
            if (headerView.getLayoutParams() != null) {
                lp = new LayoutParams(headerView.getLayoutParams());
            } else {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            headerView.setLayoutParams(lp);
        }

        listView = new ListView(activity);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView l, View v, int position, long id) {
                onListItemClick(l, v, position);
            }
        });
        DeviceUtils.applyListStyle(listView);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (headerView != null) {
            lp.addRule(RelativeLayout.BELOW, headerView.getId());
        }
        listView.setLayoutParams(lp);
        // The list and the empty view also take their ids from storageManager.size().
        listView.setId(storageManager.size());

        emptyView = new TextView(activity);
        emptyView.setId(storageManager.size());
        DeviceUtils.applyDefaultTheme(emptyView);
        // Shows the text stored by a reset made before the view existed, or else the subclass
        // message.
        emptyView.setText(emptyText == null ? getEmptyMessage() : emptyText);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (headerView != null) {
            lp.addRule(RelativeLayout.BELOW, headerView.getId());
        }
        emptyView.setLayoutParams(lp);

        // The ListView shows emptyView itself while the adapter is empty; both take the area under
        // the header.
        listView.setEmptyView(emptyView);
        if (AbstractBaseApplication.isTablet) {
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        }

        root.addView(emptyView);
        root.addView(listView);

        root.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        return root;
    }

    public View createHeaderView() {
        return null;
    }

    public abstract void beforeViewCreated();

    public abstract BaseOrderRow createAdapter();

    @Override
    public final void onDestroy() {
        super.onDestroy();
        host = null;
        listener = null;
        dataListener = null;
    }

    @Override
    public final void onPause() {
        // Requests queued before this pause are dropped; only those made while paused reach the
        // next onResume.
        resumed = false;
        //clear pending actions
        pendingAccountAction = null;
        pendingCurrencyAction = null;
        detachDataListener();
        super.onPause();
    }

    public void onPositionsCleared() {
        //no-op
    }

    @Override
    public void onResume() {
        super.onResume();
        // afterPause is true only when resumed is null, which onCreateView sets; a resume after
        // onPause sees false and only re-subscribes when nothing is pending.
        boolean afterPause = (resumed == null);
        resumed = true;

        final Runnable pending = pendingAccountAction;
        if (pending == null) {
            //load data if none pending
            if (afterPause) {
                final AccountTradingSession positions = getPositionsProvider();
                if (positions != null) {
                    loadAccountPositions(positions, null);
                } else {
                    attachDataListener();
                }
            } else {
                attachDataListener();
            }
        } else {
            // A pending account request replaces the default load and is cleared once it has run.
            pending.run();
            pendingAccountAction = null;
        }

        final Runnable currencyPending = pendingCurrencyAction;
        // Currency requests run after the account request.
        if (currencyPending != null) {
            currencyPending.run();
            pendingCurrencyAction = null;
        }
    }

    /**
     * Unlike the reset path, this only updates an existing view; called before onCreateView, the
     * text is not kept.
     */
    public final void setEmptyText(CharSequence emptyText) {
        if (emptyView != null) {
            emptyView.setText(emptyText);
        }
    }
}
