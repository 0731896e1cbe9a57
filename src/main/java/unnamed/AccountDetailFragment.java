/*
 * Builds and refreshes a table of details for one trading account. updateValues turns AccountData
 * into row texts stored in values, keyed by string resource id. rebuildRows creates one key/value
 * row per entry, records each value TextView in valueViews, and adds an optional sub-account
 * spinner and account buttons; updateValueViews then copies the current texts into those views.
 * refreshView creates and subscribes the listeners, and each account or login event is posted to
 * the main handler so the table changes on the UI thread. bindViews must run first so the show
 * flags and container are set before any rows are built.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.trading.account.TradingAccountSettingsFragment;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountDetailFragment extends TradingFragment {

    public LinearLayout container;
    public Switch trackingSwitch;
    public Switch hedgingSwitch;

    /**
     * Keeps insertion order, and each key is a string resource id whose value is that row's text,
     * so the order of puts in updateValues sets the row order. Putting an existing key again keeps
     * its original place.
     */
    public Map values = new LinkedHashMap<>();
    public View conversionButton;

    /**
     * Last computed hedging state; the account listener compares incoming data against it to
     * decide whether the hedging row must be recomputed.
     */
    public boolean hedgingEnabled = false;
    /**
     * Next view id for a sub-account spinner; createSubaccountSpinner assigns it to the spinner
     * and then increments it.
     */
    public int state = 1;

    /**
     * Row toggles read by updateValues and rebuildRows. All but showAccountActions are filled from
     * application flags in bindViews; showAccountActions is set through setShowAccountActions.
     */
    public boolean showDayProfit = false;
    public boolean showHedgingMode = false;
    public boolean showClosedProfit = false;
    public boolean showNetProfit = false;
    public boolean showMarginLevel = false;
    public boolean showAccountActions = false;
    public boolean showCurrency = false;
    public boolean showTradingRights = false;

    /**
     * Maps each string resource id to the value TextView of its row. While it is non-empty
     * rebuildRows does nothing, so it also records that the rows already exist.
     */
    public Map valueViews = new HashMap<>();

    public AccountDetailFragment(Context ctx, VeldeFenTradingAccount account) {
        super(ctx, account);
    }


    /**
     * Returns a row holding a label and a spinner of sub-account ids, or null when the service
     * reports fewer than two entries, so a single account gets no spinner.
     */
    public final ViewGroup createSubaccountSpinner() {
        ChartStyle style =getApp().getChartStyle();
        TradingAccountService manager = getComponent().getTradingClientOf();
        RelativeLayout layout=new RelativeLayout(context);
        layout.setPadding(5,0,5,0);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = ViewStyles.createLabel(context,AbstractBaseApplication.resources.getString(StringRes.subaccount));
        // The ready flag sets alignment: when true the label aligns right, otherwise left, and
        // rebuildRows aligns keys and values by the same flag.
        if (ready) {
            label.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        } else {
            label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
        label.setTextColor(style.getSizeConfigF());
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The baseline rule refers to the current state id, which the spinner below takes before
        // state is incremented. For example, with state 1 the label aligns to view id 1, the
        // spinner gets id 1, and state becomes 2.
        params.addRule(RelativeLayout.ALIGN_BASELINE,state);
        layout.addView(label, params);
        List subAccounts = manager.getOrders(account);
        if (subAccounts == null || subAccounts.size() <= 1) {
            return null;
        }

        List<String> accountNumbers = new ArrayList<>();
        // Preselects the entry equal to the account's current connect target, or the first entry
        // if none matches. For ids A, B, C with target B, index is set to the list size before B
        // is added, which is 1.
        int index = 0;
        for (Object acct : subAccounts) {
            if (((AccountData)acct).getAccountId().equals(account.getAccountToConnect())) {
                index = accountNumbers.size();
            }
            accountNumbers.add(((AccountData)acct).getAccountId());
        }
        // The listener ignores the spinner's first selection callback, so binding with this
        // preselected index does not trigger a reconnect.
        SubaccountSelectListener listener = new SubaccountSelectListener(this, account, manager);
        View spinner= HoloSpinner.bindSpinner(context,accountNumbers,listener,null,index,HoloSpinner.SpinnerAlignment.CENTER);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (ready) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        spinner.setId(state++);
        layout.addView(spinner, params);
        return layout;
    }

    /**
     * Builds the rows from values only once; later calls return at once until loadData or
     * onDestroyView clears valueViews. A key first put into values after that point gets no row
     * until then.
     */
    public void rebuildRows() {
        if(!valueViews.isEmpty()){return;}
        container.removeAllViews();

        Iterator iter = values.entrySet().iterator();
        ChartStyle style = getApp().getChartStyle();
        while (iter.hasNext()) {
            Map.Entry item = ((Map.Entry) iter.next());
            TextView key = new TextView(context);

            ViewStyles.applyDefaultTheme(key);
            key.setTextColor(style.getSizeConfigF());
            // Keys are string resource ids, so setText(int) shows the localized label text.
            key.setText(((Integer) item.getKey()).intValue());
            if (ready) {
                key.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                key.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            TextView value = new TextView(context);
            // This params object is reused for the key below. Key and value each get weight 1 of
            // the row's weight sum of 2, so each takes half the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.weight = 1.0f;
            params.width = 0;
            // The minimum height is 40 scaled by AbstractBaseApplication.density.
            value.setMinHeight((int) (40 * AbstractBaseApplication.density));
            value.setLayoutParams(params);
            value.setTextColor(style.getSizeConfigA());
            ViewStyles.applyDefaultStyle(value);
            if (ready) {
                value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            value.setText((CharSequence) item.getValue());

            key.setLayoutParams(params);

            LinearLayout pair = new LinearLayout(context);
            pair.setWeightSum(2);
            LinearLayout.LayoutParams lpMatchWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpMatchWrap.weight = 1.0f;
            pair.setLayoutParams(lpMatchWrap);
            pair.setOrientation(LinearLayout.HORIZONTAL);
            pair.setPadding(5, 0, 5, 0);
            pair.addView(key);
            pair.addView(value);
            // Recording the view lets updateValueViews change its text later without rebuilding
            // the row.
            valueViews.put((Integer) item.getKey(), value);
            container.addView(pair);
        }
        if (account != null) {

            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity= Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin=10;

            // Inserted at index 1, directly after the first row; that row is always the account
            // row, because updateValues puts that key first.
            ViewGroup layout = createSubaccountSpinner();
            if (layout != null) {
                container.addView(layout, 1);
            }

            if (showAccountActions) {
                container.addView(TradingAccountSettingsFragment.createChangePasswordButton(context, this, account), lp);
            }

            // Show conversion button
            VeldeFenTradingSettings settings=getComponent().getTradingClientOf().getTradingSettings(account);
            // The conversion button appears only when the settings support conversion and the
            // account is not live. refreshAccount later enables it only while the account is
            // authenticated.
            if(settings.isAccountConversionSupported() && !account.isLiveAccount()){
                conversionButton= TradingAccountSettingsFragment.createConversionButton(context,this,account,ready);
                container.addView(conversionButton,lp);
            }
        }
        // Stripes only LinearLayout children, by their index in the container: even indexes get
        // the even colour and odd ones the odd colour. The spinner row is a RelativeLayout, so it
        // takes index 1 uncoloured and the row at index 2 is painted even.
        int sz=container.getChildCount();
        ThemeHost host=AppModule.getThemeHost(getContext());
        for(int i=0;i<sz;i++){
            View v=container.getChildAt(i);
            if (v instanceof LinearLayout) {
                if (i % 2 == 0) {
                    v.setBackgroundColor(host.getPresenter().getEvenRowColor());
                } else {
                    v.setBackgroundColor(host.getPresenter().getOddRowColor());
                }
            }
        }
    }


    public TradeListenerAdapter accountListener;
    public LoginEventListener loginListener;

    /**
     * Creates new listener objects on each call. refreshView calls it before subscribing, and
     * detachListeners acts only after it has run.
     */
    public void createListeners() {
        accountListener = new TradeListenerAdapter() {
            @Override
            public void onAccountData(final AccountData data) {
                super.onAccountData(data);

                // The view work is posted to the main handler, so it runs on the UI thread
                // whatever thread delivered the data.
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    public void run() {
                        // The hedging state is recomputed only when the incoming tracks flag
                        // differs from the cached one. The new value comes from the service's
                        // current account info and also requires that hedging be controllable.
                        if (data.isTracksEnabled() != hedgingEnabled) {
                            TradingAccountService service = getComponent().getTradingClientOf();
                            VeldeFenTradingSettings settings = service.getTradingSettings(account);
                            if (settings != null && settings.isHedgingSupported()) {
                                hedgingEnabled = service.getAccountInfo(account).isTracksEnabled() && settings.isHedgingControllable();

                                if (showHedgingMode) {
                                    String value = hedgingEnabled ? AbstractBaseApplication.resources.getString(StringRes.hedging_on) : AbstractBaseApplication.resources.getString(StringRes.hedging_off);
                                    values.put(StringRes.hedging, value);
                                    TextView v = (TextView) valueViews.get(StringRes.hedging);
                                    // The view is absent before the rows are built or after
                                    // onDestroyView.
                                    if (v != null) v.setText(value);
                                }
                            }
                        }
                        // Refreshes with the service's current account info, not with the posted
                        // data.
                        refreshAccount(getComponent().getTradingClientOf().getAccountInfo(account));
                    }
                });
            }
        };
        loginListener = new LoginEventListener() {
            @Override
            public void onLoginEvent(final LoginEvent event) {
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Events arriving while the fragment is not resumed are dropped.
                        if (isResumed()) {
                            LoginState state = event.getLoginState();
                            // Authentication reloads the table and fills it with current account
                            // data. Disconnection only reloads, which leaves the account and
                            // not-authenticated rows.
                            if (state == LoginState.AUTHENTICATED) {
                                loadData();
                                AccountData data = getComponent().getTradingClientOf().getAccountInfo(account);
                                refreshAccount(data);
                            } else if (state == LoginState.DISCONNECTED) {
                                loadData();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Colours the formatted amount by its sign: negative uses the down colour, positive the up
     * colour, and zero the neutral text colour. For example, -3.5 is shown in the down colour.
     */
    public final Spannable formatAmount(double amount) {
        ChartStyle style = getApp().getChartStyle();
        int colour = amount < 0 ? style.getCurrentDownColor() : amount > 0 ? style.getCurrentUpColor() : style.getSizeConfigA();
        return colorText(TradingUtils.twoDecimalFormat.format(amount), colour);

    }

    public final Spannable colorText(String text, int colour) {
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole text, from 0 to its length.
        spannable.setSpan(new ForegroundColorSpan(colour), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * A row whose key is missing from values shows AppUtils.appLabel instead.
     */
    public final void updateValueViews() {
        Iterator iter = valueViews.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (values.containsKey(entry.getKey())) {
                ((TextView) entry.getValue()).setText((CharSequence) values.get(entry.getKey()));
            } else {
                ((TextView) entry.getValue()).setText(AppUtils.appLabel);
            }
        }
    }

    public void setShowAccountActions(boolean value) {
        this.showAccountActions = value;
    }

    /**
     * Fills values from data, then refreshes the table if the view exists. A null data is replaced
     * by an empty AccountData so the getters below can run before any real data arrives.
     */
    public final void updateValues(AccountData data) {

        if(data ==null){
            data =new AccountData();
        }

        // The account row is put first on every call, which keeps it the first entry in values.
        if (account == null) {
            values.put(StringRes.account,AppUtils.appLabel);
        } else if (getApp() instanceof WhiteLabelApplication) {
            String accountName = (account.isLiveAccount() ? AbstractBaseApplication.resources.getString(StringRes.live_account) : AbstractBaseApplication.resources.getString(StringRes.demo_account)) + "\n" + account.getTradingUsername();
            values.put(StringRes.account, colorText(accountName, getApp().getChartStyle().getCurrentUpColor()));
        } else {
            values.put(StringRes.account, colorText(TradingOrderUtils.getAccountTitle(account, " - "), getApp().getChartStyle().getCurrentUpColor()));
        }
        LoginState state = getComponent().getTradingClientOf().getLoginState(account);
        // Only an authenticated account gets the financial rows; otherwise just the account and
        // trading-rights rows are set.
        if (state == LoginState.AUTHENTICATED) {
            if (this.showCurrency) {
                String currency = data.getAccountCurrency();

                if (currency != null) {
                    values.put(StringRes.currency, currency);
                } else {
                    values.put(StringRes.currency, AppUtils.appLabel);
                }
            }

            values.put(StringRes.balance, TradingUtils.twoDecimalFormat.format(data.getBalance()));
            values.put(StringRes.equity, TradingUtils.twoDecimalFormat.format(data.getEquity()));

            String marginRatio = null;
            String marginLevelRatio = null;

            // A NaN margin ratio shows as the text 0.0 and skips the margin-level row. Otherwise
            // the row shows the used margin followed by the ratio in brackets with a percent sign.
            if (Double.isNaN(data.getMarginRatio())) {
                marginRatio = "0.0";
            } else {
                marginRatio = TradingUtils.getDecimalFormat(2).format(data.getMarginUsed()) + " (" + TradingUtils.twoDecimalFormat.format(data.getMarginRatio()) +  "%)";

                // The margin-level row needs both the flag and settings support. With price alerts
                // disabled it shows the used margin before the level; otherwise it shows only the
                // level percentage.
                if(this.showMarginLevel && getComponent().getTradingClientOf().getTradingSettings(account).isMarginLevelSupported()) {
                    BaseApplication anApp=(BaseApplication)AbstractBaseApplication.appContext.getApplicationContext();
                    if(!anApp.isPriceAlertsEnabled()) {
                        marginLevelRatio = TradingUtils.twoDecimalFormat.format(data.getMarginUsed()) + " (" + TradingUtils.twoDecimalFormat.format(data.getMarginLevelRatio()) + "%)";
                    }else{
                        marginLevelRatio = TradingUtils.twoDecimalFormat.format(data.getMarginLevelRatio()) + "%";
                    }
                }
            }

            values.put(StringRes.margin, marginRatio);

            if (marginLevelRatio != null)
                values.put(StringRes.margin_level, marginLevelRatio);

            values.put(StringRes.available_for_trading, TradingUtils.twoDecimalFormat.format(data.getAvailableForTrading()));

            values.put(StringRes.open_profit_loss, formatAmount(data.getOpenProfitLoss()));

            if (this.showDayProfit) {
                values.put(StringRes.day_profit_loss, formatAmount(data.getDayProfitLoss()));
            }

            if (this.showNetProfit) {
                values.put(StringRes.net_profit_loss, formatAmount(data.getNetProfitLoss()));
            }

            if (this.showClosedProfit) {
                values.put(StringRes.closed_profit_loss, formatAmount(data.getClosedProfitLoss()));
            }

            // The hedging state is recomputed here from the service's account info, not from data,
            // and cached in hedgingEnabled for the account listener.
            VeldeFenTradingSettings settings = getComponent().getTradingClientOf().getTradingSettings(account);
            if (settings != null) {
                hedgingEnabled = getComponent().getTradingClientOf().getAccountInfo(account).isTracksEnabled() && settings.isHedgingControllable();

                if (this.showHedgingMode) {
                    String labelText = hedgingEnabled ? AbstractBaseApplication.resources.getString(StringRes.hedging_on) : AbstractBaseApplication.resources.getString(StringRes.hedging_off);
                    values.put(StringRes.hedging, labelText);
                }
            }

            if (this.showTradingRights && account != null) {
                String labelText = null;

                // Known trading rights map to localized labels; any other value shows its enum
                // name through toString.
                switch (data.getAccountTradingRight()) {
                    case DISABLED_UNTIL_EOD:
                        labelText = AbstractBaseApplication.resources.getString(StringRes.disabled_until_eod);
                        break;
                    case DISABLED_UNTIL_MANUAL_INTERVENTION:
                        labelText = AbstractBaseApplication.resources.getString(StringRes.disabled_until_manual_intervention);
                        break;
                    case ENABLED_FOR_TRADING:
                        labelText = AbstractBaseApplication.resources.getString(StringRes.enabled_for_trading);
                        break;
                    default:
                        labelText = data.getAccountTradingRight().toString();
                        break;
                }
                values.put(StringRes.trading_rights, labelText);
            }
        } else {
            values.put(StringRes.trading_rights, AbstractBaseApplication.resources.getString(StringRes.not_authenticated));
        }

        // Without a container, which is the case before bindViews or after onDestroyView, only
        // values is updated.
        if (container != null) {
            rebuildRows();
            updateValueViews();
        }
    }


    @Override
    public String getFragmentTag() {
        return AbstractBaseApplication.resources.getString(StringRes.account_details);
    }

    /**
     * Drops the view references and clears valueViews, so the next rebuildRows creates the rows
     * again for a new view.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.container = null;
        this.trackingSwitch = null;
        this.hedgingSwitch = null;
        valueViews.clear();
    }


    /**
     * Copies application flags into the show fields before the first updateValues, which reads
     * them. The container lookup must also come first, or no rows are built.
     */
    @Override
    public void bindViews(View v) {
        AbstractBaseApplication anApp=(AbstractBaseApplication)v.getContext().getApplicationContext();
        showDayProfit=anApp.isTradeHistoryEnabled();
        showHedgingMode=anApp.isChartToolbarEnabled();
        showClosedProfit=anApp.isQuoteSubscriptionEnabled();
        showNetProfit=anApp.isOrderPanelEnabled();
        showMarginLevel=anApp.isStreamingEnabled();
        showCurrency=anApp.isWatchlistEnabled();
        showTradingRights=anApp.isVibrationEnabled();
        container = v.findViewById(ViewIds.details_container);
        updateValues(null);
    }


    /**
     * Acts only after createListeners has run, passing the account and both listeners to the
     * trading service.
     */
    @Override
    public void detachListeners() {
        if (this.accountListener != null) {
            TradingAccountService man= getComponent().getTradingClientOf();
            man.setAccountInfo(this.account, this.accountListener);
            man.subscribeAccount(this.account, loginListener);
        }
    }

    /**
     * Resets the table. Clearing valueViews lets rebuildRows run again, and updateValues(null)
     * refills the table with placeholder data.
     */
    @Override
    public void loadData() {
        if (container != null) {
            container.removeAllViews();
        }
        values.clear();
        valueViews.clear();
        updateValues(null);
    }


    /**
     * Does nothing for a null account. The data returned by fetchAccountData is shown through a
     * posted refresh, so the table updates on the main thread after this call returns.
     */
    @Override
    public void refreshView() {
        if (account == null) {
            return;
        }

        createListeners();

        TradingAccountService service = getComponent().getTradingClientOf();
        service.subscribeEvents(account, loginListener);
        final AccountData accountData = service.fetchAccountData(account, accountListener);
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            public void run() {
                refreshAccount(accountData);
            }
        });
    }

    /**
     * Updates the rows, then enables the conversion button only while the account is
     * authenticated.
     */
    public final void refreshAccount(AccountData data) {
        updateValues(data);
        if (conversionButton != null) {
            conversionButton.setEnabled(TradingOrderUtils.isAuthenticated(account, getComponent().getTradingClientOf()));
        }
    }
}
