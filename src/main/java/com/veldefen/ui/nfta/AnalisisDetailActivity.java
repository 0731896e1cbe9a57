/*
 * Shows an analysis for one quote, hosting either the latest-analysis detail or an analysis chart
 * in a single frame. The quote travels as an integer handle: launch registers it with the trading
 * session and puts the id in the intent, onCreate looks it up again, and onDestroy releases it
 * when the activity finishes. When there is a trading account and a focused analysis, the screen
 * offers order placement in the action bar and the menu. On resume it subscribes to trial updates
 * for the account or the user, then shows a clickable trial banner for the current partner when a
 * matching trial has fewer than 10 days left.
 */
package com.veldefen.ui.nfta;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.swsapi.PushSource;
import unnamed.AppNavigation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;
import com.veldefen.ui.preferences.PushNotificationsSettingsActivity;
import com.veldefen.ui.trading.account.TradingAccountDialogs;
import com.veldefen.ui.views.HoloButton;
import com.veldefen.ui.views.announcement.InformationListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountCallback;
import unnamed.AccountRepository;
import unnamed.AccountSaveTask;
import unnamed.AnalysisChartFragment;
import unnamed.AnalysisDetail;
import unnamed.AppEventBus;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ChartFragmentBase;
import unnamed.ChartHandler;
import unnamed.ChartView;
import unnamed.InstrumentKey;
import unnamed.MenuItemModel;
import unnamed.OrderDialogFragment;
import unnamed.PushSourceUtils;
import unnamed.Quote2;
import unnamed.QuoteListener;
import unnamed.StringRes;
import unnamed.StyleIds2;
import unnamed.Subscription;
import unnamed.ViewIds;
import unnamed.ChartOpenRequest;

public class AnalisisDetailActivity extends BaseActivity implements ChartFragment.ChartHost, ChartHandler, QuoteListener, NftaTrialManager.TrialListener, TradingAccountDialogs.AccountAddListener {

    public String provider;
    public String partner;
    public int timeframe;
    public int quoteId;
    public Quote2 quote;
    /**
     * Order listeners look this up at click time rather than when they are created.
     */
    public ChartFragmentBase contentFragment;
    /**
     * Holds the trading account matching the quote's trading account key, or null when the quote
     * has none.
     */
    public VeldeFenTradingAccount account2;
    /**
     * True when the latest analysis for the symbol and timeframe carries the article id passed as
     * aid.
     */
    public boolean focusedAnalysis;
    /**
     * Maps each trial id to the counter returned by searchAnnouncements, which is fed back on the
     * next banner for the same trial.
     */
    public final Map<Object, Integer> badgeCounts = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When canProceed refuses, the activity ends before any view or field is set up.
        if (canProceed() == false) {
            finish();
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        // The frame gets a fixed id so the fragment transaction below can target it as its
        // container.
        frame.setId(ViewIds.content_frame);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frame);

        setContentBackground(AppNavigation.getAppState().getBackgroundColor());

        Bundle bundle = getIntent().getExtras();
        // Missing timeframe and aid extras become -1.
        this.timeframe = bundle.getInt("timeframe", -1);
        int aid = bundle.getInt("aid", -1);
        provider = bundle.getString("provider", null);
        partner = bundle.getString("partner", null);
        BaseTradingSession session = getAppInstance().getCurrentSession();
        this.quoteId = bundle.getInt("quote.id");
        // A saved id takes precedence over the intent's, so a recreated activity keeps using the
        // handle it had.
        if (savedInstanceState != null && savedInstanceState.containsKey("quote.id")) {
            this.quoteId = savedInstanceState.getInt("quote.id");
        }
        this.quote = session.getHandle(quoteId);
        // Without a registered quote there is nothing to show, so the activity finishes.
        if (quote == null) {
            finish();
            return;
        }
        this.account2 = null;
        if (quote != null) {
            InstrumentKey instrumentKey = quote.getBasicQuote().getTradingAccountKey();
            if (instrumentKey != null) {
                account2 = session.getTradingClientOf().getAccountProvider().getAccount(instrumentKey.getProviderId(), instrumentKey.getUsername());
            }
        }

        actionBar.setDisplayOptions(30);
        actionBar.setTitleResource(StringRes.analysis_title);

        // The order button is built only when account2, focusedAnalysis and quote all hold.
        if (hasTradingAccess()) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, StyleIds2.action_bar_button);
            HoloButton orderButton = new HoloButton(contextThemeWrapper);
            orderButton.setOnClickListener(createOrderClickListener(account2));
            orderButton.setText(getString(StringRes.place_order));
            actionBar.setCustomViewWithLayout(orderButton, new ActionBarDelegate.ActionBarLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        AnalysisDetail analysis = getUserSession().getChartEngine().getLatest(quote.getBasicQuote().getSymbol(), timeframe);
        focusedAnalysis = analysis != null && analysis.getNewsId().getArticleId() == aid;

        if (focusedAnalysis) {
            this.contentFragment = LatestAnalisesDetailFragment.newInstance();
        } else {
            this.contentFragment = AnalysisChartFragment.newInstance();
        }

        // The whole intent bundle, including the timestamp and story extras, reaches the fragment
        // as its arguments.
        this.contentFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frame.getId(), contentFragment, "Detaliile Analitice");
        // commitAllowingStateLoss lets the add go through even if the activity state has already
        // been saved.
        transaction.commitAllowingStateLoss();

        // Must follow the fragment creation, since the menu includes the fragment's items.
        buildActionMenu();
    }

    @Override
    public void onDestroy() {
        // Handles are released only when the activity is really finishing; a configuration change
        // keeps the handle, so the saved quote.id still resolves.
        if (isFinishing() && getUserSession() != null) {
            getUserSession().removeHandle(quoteId);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribes per account when one is known and otherwise per user id; replies come back
        // through onAccountTrialsUpdated or onUserTrialsUpdated.
        if (account2 != null) {
            getUserSession().getTrialManager().subscribeAccount(account2, this);
        } else {
            getUserSession().getTrialManager().subscribeUser(getUserSession().getSettings().getUserId(), this);
        }
    }

    /**
     * Gates the order button and the order menu entries.
     */
    public final boolean hasTradingAccess() {
        return account2 != null && focusedAnalysis && quote != null;
    }

    @Override
    public Integer findIndex(ChartFragment widget) {
        return 8;
    }

    @Override
    public void reset() {
    }

    @Override
    public void refresh() {

    }

    @Override
    public void attachChartView(ChartFragment widget, ChartView chartView) {

    }

    @Override
    public ChartOpenRequest findSeries(Integer uid) {
        return getAppInstance().getCurrentSession().takeOrder(uid);
    }

    @Override
    public void addSeries(ChartOpenRequest detail) {
        // Quotes without a trading account key open the plain default chart; the others open the
        // trading chart.
        if (detail.getQuote().getBasicQuote().getTradingAccountKey() == null) {
            getAppInstance().openDefaultChart(this, detail, null, false);
        } else {
            getAppInstance().openTradingDefaultChart(this, detail, null, false);
        }
    }

	@Override
    public void onQuoteUpdate(int aid, int timeframe, final String storyId, String provider, String partner, long time, Quote2 quote) {
        // Opens a new instance of this activity for the updated quote instead of changing the
        // current one.
        launch(this, quote, provider, partner, timeframe, aid, storyId, time);
	}

    /**
     * The quote is registered with the session and only its integer id goes into the intent. The
     * time is converted from milliseconds to whole seconds, so 5999 becomes 5.
     */
    public static void launch(BaseActivity context, Quote2 quote, String provider, String partner, int timeframe, int aid, final String storyId, long time) {
        BaseTradingSession session = context.getAppInstance().getCurrentSession();
        int quoteId = session.addHandle(quote);
        Intent it = new Intent(context, AnalisisDetailActivity.class);
        it.putExtra("provider", provider);
        it.putExtra("partner", partner);
        it.putExtra("timeframe", timeframe);
        it.putExtra("aid", aid);
        it.putExtra("quote.id", quoteId);
        it.putExtra("timestamp", (int) (time / 1000));
        it.putExtra("story", storyId);
        context.startActivity(it);
    }

    @Override
    public void onAccountTrialsUpdated(VeldeFenTradingAccount account, final List<NftaTrialManager.TrialEntry> trialEntries) {
        // Without a session there is no user to match trials against, so the update is dropped.
        if (getUserSession() == null) {
            return;
        }

        // The banner changes views, so the loop runs on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (NftaTrialManager.TrialEntry entry : trialEntries) {
                    // An entry qualifies when it is ACTIVE_OR_TRIAL, its analysis belongs to this
                    // screen's partner, and isTrialEligible accepts its subscription and trial id.
                    if (entry.getTrialStatus() == NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL && entry.getAnalysisRef().getName().equals(partner) &&
                            isTrialEligible(entry.subscription, entry.getTrialId())) {
                        // The duration ends with a one-character unit suffix
                        String numericPart = entry.subscription.getDuration();
                        int days = Integer.parseInt(numericPart.substring(0, numericPart.length() - 1));
                        // With a duration of seven units plus its suffix character, days is 7 and
                        // the banner shows; a duration of 12 would not.
                        if (days < 10) {
                            // needFunds is true whenever account2 is set, which selects the
                            // live-account action.
                            showTrialPrompt(entry, days, getAccount(AnalisisDetailActivity.this) != null);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onAccountUnavailable(VeldeFenTradingAccount account) {
    }

    @Override
    public void onUserTrialsUpdated(final String userId, final List<NftaTrialManager.TrialEntry> trialEntries) {
        if (getUserSession() == null) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (NftaTrialManager.TrialEntry entry : trialEntries) {
                    // Uses the same filter as onAccountTrialsUpdated, but here the banner is also
                    // skipped once its feature type has been marked dismissed, which the banner's
                    // dismiss handler does.
                    if (entry.getTrialStatus() == NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL &&
                            entry.getAnalysisRef().getName().equals(partner) && isTrialEligible(entry.subscription, entry.getTrialId())) {
                        String numericPart = entry.subscription.getDuration();
                        int days = Integer.parseInt(numericPart.substring(0, numericPart.length() - 1));
                        if (days < 10 && !getServiceHolder(AnalisisDetailActivity.this).getNavigator().isDismissed(entry.featureType)) {
                            showTrialPrompt(entry, days, getAccount(AnalisisDetailActivity.this) != null);
                        }
                    }
                }
            }

        });
    }

    public void onTrialsUnavailable() {
    }

    /**
     * Builds the text as the days-left string, a space and the action text, and makes only the
     * action part clickable. The span starts at the first occurrence of the action text in the
     * banner.
     */
    public final void showTrialBanner(final NftaTrialManager.TrialEntry entry, int remainingDays, boolean needFunds) {
        Resources resources = getResources();
        String actionPart = resources.getString(needFunds ? StringRes.open_live_account : StringRes.upgrade);
        String bannerText = resources.getString(StringRes.trial_days_left, remainingDays) + " " + actionPart;
        SpannableString styledText = new SpannableString(bannerText);
        ClickableSpan clickAction = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // With needFunds the live-account options open. Otherwise the premium and
                // indian_analyses feature types open the purchase screen for that feature, and any
                // other type does nothing.
                if (needFunds) {
                    TradingAccountDialogs tradingAccountDialogs = new TradingAccountDialogs(AnalisisDetailActivity.this, getAppInstance().getChartStyle(), AnalisisDetailActivity.this, null);
                    tradingAccountDialogs.showLiveAccountOptions(false);
                    return;
                }
                if (entry.featureType.equals("premium")) {
                    Intent intent = new Intent().setClass(AnalisisDetailActivity.this, NewVeldefenPurchaseActivity.class);
                    intent.putExtra("com.veldefen.purchase.items.feature", "premium");
                    startActivity(intent);
                    return;
                }
                if (entry.featureType.equals("indian_analyses")) {
                    Intent intent = new Intent().setClass(AnalisisDetailActivity.this, NewVeldefenPurchaseActivity.class);
                    intent.putExtra("com.veldefen.purchase.items.feature", "indian_analyses");
                    startActivity(intent);
                }
            }
        };
        int startIndex = bannerText.indexOf(actionPart);
        styledText.setSpan(clickAction, startIndex, startIndex + actionPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // -1 is passed when this trial has no stored count yet, and the returned value replaces
        // the stored one.
        Integer previousCount = badgeCounts.get(entry.getTrialId());
        Integer updatedCount = searchAnnouncements(styledText, new InformationListItem.ItemActionListener() {
            @Override
            public void onItemDismissed(View view, int position) {
                // The dismissed flag is kept per feature type, not per trial, so every trial of
                // that type stops showing on the user path.
                getServiceHolderForBanner(AnalisisDetailActivity.this).getNavigator().setDismissed(entry.featureType, true);
            }

            @Override
            public void onItemClicked(View view, int position) {
            }
        }, false, previousCount == null ? -1 : previousCount);
        badgeCounts.put(entry.getTrialId(), updatedCount);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Entries appear in this order: two place-order entries when trading is allowed (the second
     * assigned to the place-order group), alert settings, the content fragment's items if any, and
     * the disclaimer.
     */
    public void buildActionMenu() {
        final List<MenuItemModel> menuItems = new ArrayList<>();
        final List<MenuItemModel> chartMenu = contentFragment.getItems();
        if (hasTradingAccess()) {
            menuItems.add(new MenuItemModel(getString(StringRes.place_order), createOrderClickListener(account2)));
            MenuItemModel orderMenu = new MenuItemModel(getString(StringRes.place_order), createOrderClickListener(account2));
            orderMenu.setGroup(getString(StringRes.place_order));
            menuItems.add(orderMenu);
        }
        menuItems.add(new MenuItemModel(getString(StringRes.alert_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertSettings(AnalisisDetailActivity.this);
            }
        }));
        if (chartMenu != null) {
            menuItems.addAll(chartMenu);
        }
        menuItems.add(new MenuItemModel(getString(StringRes.disclaimer), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showMessageDialog(AnalisisDetailActivity.this, 0, StringRes.disclaimer_text);
            }
        }));
        actionBar.setTabs(menuItems);
    }

    /**
     * The account is fixed when the listener is made, but the presenter comes from the content
     * fragment at click time; when the presenter is null, no dialog opens.
     */
    public View.OnClickListener createOrderClickListener(final VeldeFenTradingAccount acct) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisDetail analysisDetailHandler = getContentFragment(AnalisisDetailActivity.this).createPresenter();
                if (analysisDetailHandler != null) {
                    DialogFragment dialog = new OrderDialogFragment(acct, getQuote(AnalisisDetailActivity.this).getBasicQuote(), analysisDetailHandler);
                    dialog.setShowsDialog(true);
                    dialog.show(getSupportFragmentManager(), "OrderDialog");
                }
            }
        };
    }

    @Override
    public void onAccountAdded(VeldeFenTradingAccount account, AccountCallback callback, boolean demo) {
        // The check runs only when this screen's own account is live, and it then concerns the
        // newly added account.
        if (account2.isLiveAccount()) {
            checkAccountStatus(account, callback);
        }
    }

    public final void checkAccountStatus(VeldeFenTradingAccount account, AccountCallback callback) {
        AbstractBaseApplication app = getAppInstance();
        AccountRepository accountManager = app.getCurrentSession().getTradingClientOf().getAccountProvider();
        AppEventBus eventBus = app.getConfigStore();
        // onCancelled passes its exception and its value, cast to Boolean, to onSaveFinished,
        // whose body is empty here; the task runs on the application's executor.
        AccountSaveTask accountSaveTask = new AccountSaveTask(account, callback, accountManager, app, eventBus, app.getAppId()) {
            public void onSaveFinished(Exception e, Boolean aBoolean) {

            }

            @Override
            public void onCancelled(Exception ex, Object value) {
                onSaveFinished(ex, (Boolean) value);
            }

        };
        accountSaveTask.start(app.getExecutor());
    }

    private static void openAlertSettings(AnalisisDetailActivity context) {
        context.openAlertSettingsForSource();
    }

    private static VeldeFenTradingAccount getAccount(AnalisisDetailActivity context) {
        return context.account2;
    }

    private static Quote2 getQuote(AnalisisDetailActivity context) {
        return context.quote;
    }

    private static ChartFragmentBase getContentFragment(AnalisisDetailActivity context) {
        return context.contentFragment;
    }

    /**
     * Looks for a push source whose id, as a string, equals provider and whose additionalInfo JSON
     * has partner equal to this screen's partner and tf equal to timeframe; the first match wins.
     * Sources with malformed JSON or missing keys are skipped by the empty catch.
     */
    public final void openAlertSettingsForSource() {
        List<PushSource> list = getUserSession().getNftaRouter().getSources();
        PushSource pushSourceToShow = null;
        for (int i = 0; i < list.size(); i++) {
            PushSource source = list.get(i);
            String id = String.valueOf(source.getId());
            if (provider.equals(id)) {
                try {
                    JSONObject obj = new JSONObject(source.getAdditionalInfo());
                    // This local shadows the field, which is why the comparison uses this.partner.
                    String partner = obj.getString("partner");
                    int xTF = obj.getInt("tf");
                    if (partner.equals(this.partner) && xTF == timeframe) {
                        pushSourceToShow = source;
                        break;
                    }
                } catch (JSONException e) {
                }
            }
        }

        if (pushSourceToShow != null) {
            // Settings open for the parent of the match, found via PushSourceUtils; without a
            // match, the general alerts page opens instead.
            pushSourceToShow = PushSourceUtils.findParent(list, pushSourceToShow);
            Intent it = new Intent(this, PushNotificationsSettingsActivity.class);
            it.putExtra("pushSourceId", pushSourceToShow.getId());
            startActivity(it);
        } else {
            openVeldefenPage(getString(StringRes.alerts_page));
        }
    }

    private static BaseTradingSession getServiceHolder(AnalisisDetailActivity context) {
        return context.getUserSession();
    }

    /**
     * Returns false when the subscription or account id is null; otherwise NftaTrialManager
     * decides the match together with the current user id.
     */
    public final boolean isTrialPurchasable(Subscription subscription, String accountId) {
        if (subscription != null && accountId != null) {
            return NftaTrialManager.isMatchingSubscription(subscription, accountId, getUserSession().getSettings().getUserId());
        }
        return false;
    }

    private boolean isTrialEligible(Subscription subscription, String accountId) {
        return isTrialPurchasable(subscription, accountId);
    }

    private void showTrialPrompt(NftaTrialManager.TrialEntry entry, int days, boolean needFunds) {
        showTrialBanner(entry, days, needFunds);
    }

    private static BaseTradingSession getServiceHolderForBanner(AnalisisDetailActivity context) {
        return context.getUserSession();
    }
}
