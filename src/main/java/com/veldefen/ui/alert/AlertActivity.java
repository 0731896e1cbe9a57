/*
 * Hosts the screen for creating, editing or rearming a price alert on one instrument, or on
 * several at once. onCreate resolves the instrument and any stored alerts from the intent extras.
 * setupContentView then builds one of two editors: a chart panel for trendline alerts, or a
 * condition fragment for the rest. A main-looper handler subscribes the current instrument to the
 * quote stream on resume and forwards its quotes to the fragment. Results from sub-screens are
 * routed into the fragment by result code, and the save button checks the alert limit, hands
 * everything to AlertHelper and finishes.
 */
package com.veldefen.ui.alert;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.notificationpanel.ContactWrapper;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertConditionBase;
import unnamed.AlertConditionFragment;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.UserAccount;
import unnamed.ConditionParams;
import unnamed.IndicatorDefinition;
import unnamed.ConditionState;
import unnamed.LabeledValue;
import unnamed.LayoutIds2;
import unnamed.AlertRequest;
import unnamed.PriceCondition;
import unnamed.Quote2;
import unnamed.AlertTemplateInformation;
import unnamed.StudyAlert;
import unnamed.StringIds2;
import unnamed.AlertTemplateDetails;
import unnamed.AlertConditionRecord;
import unnamed.TradeRecord;
import unnamed.TrailingStopCondition;
import unnamed.ViewIds;

@SuppressWarnings({"unused", "deprecation"}) public class AlertActivity extends BaseActivity {
    public HoloButton closeButton;
    public HoloButton actionButton;
    // Instrument the alert is built for; onCreate finishes the activity when it can't be resolved,
    // and the item listener in onResume swaps it when the user picks another instrument.
    public Quote2 item;
    // Stays null unless the intent carries "itemListId" or result code 345 arrives; a non-null
    // list with more than one entry switches saving to AlertHelper.updateAlertInstruments.
    public ArrayList itemList;
    // Single alert being edited, or null for a new alert or when several alert ids were passed.
    public AlertRequest alert;
    // Set only when the intent carries "alertListId"; used when more than one stored alert is
    // edited together.
    public List alertList;
    public AlertConditionFragment conditionFragment;
    public Handler handler;
    // Both tasks are rebuilt by initRunnables and only ever run through handler.post, so they
    // execute on the main looper.
    public Runnable pauseTask;
    public Runnable resumeTask;
    public boolean isEdit;
    public boolean isRearm;
    public AlertChartPanel trendlinePresenter;
    public RelativeLayout rootLayout;

    // Used only to clear the action bar tabs before the alert title is shown.
    private List newEmptyList() {
        return new ArrayList(0);
    }

    // Picks the same title as onCreate: rearm only counts when isEdit is also true, so a rearm
    // flag on a new alert still shows the new-alert title.
    private void updateTitle() {
        // Clear fixed information in alert title.
        actionBar.setTabs(newEmptyList());
        actionBar.setTitleTextSize(14);

        if (isEdit) {
            if (isRearm)
                actionBar.setTitle(AbstractBaseApplication.resources.getString(StringIds2.title_rearm_alert));
            else
                actionBar.setTitle(AbstractBaseApplication.resources.getString(StringIds2.title_edit_alert));
        } else {
            actionBar.setTitle(AbstractBaseApplication.resources.getString(StringIds2.title_new_alert));
        }
    }

    // The handler is bound to the main looper, so quote messages reach the fragment on the UI
    // thread whatever thread posts them.
    private void createHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                // Only what == 1 is handled; its obj is a Quote2, and it is forwarded only when
                // its instrument id equals the current item's, so quotes left over from a
                // previously selected instrument are ignored.
                if (msg.what == 1) {
                    Quote2 quote = (Quote2) msg.obj;
                    if (conditionFragment != null) {
                        if (quote.getBasicQuote().getInstrumentId() == item.getBasicQuote()
                                .getInstrumentId())
                            conditionFragment.refreshConditions(quote);
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    // Reads the fragment's state before the null check, so it requires condition mode. Example:
    // itemList of size 1 while the fragment holds 2 instruments gives true; a null itemList gives
    // false.
    public final boolean hasMultipleItems() {
        ConditionState conditionState = conditionFragment.getAlertParams();
        return itemList != null && (itemList.size() > 1 || conditionState.getInstruments().size() > 1);
    }

    // Passes the template straight to the fragment, which dismisses its picker and applies it.
    public void applyFirstCondition(int conditionUtility, AlertTemplateDetails templateDetails,
            AlertTemplateInformation templateRequest) {
        conditionFragment.dismissAndApply(templateDetails, templateRequest);
    }

    // The activity takes the request first and the details second, and passes them to the fragment
    // in the same order.
    public void applyOtherCondition(AlertTemplateInformation templateRequest,
            AlertTemplateDetails templateDetails) {
        conditionFragment.applyTemplateDetails(templateRequest, templateDetails);
    }

    // Every exit path goes through here, including the early finishes in onCreate, so the fragment
    // and chart panel are null-checked. Clearing the static reference stops AppNavigation from
    // pointing at a closing activity.
    @Override public void finish() {
        if (conditionFragment != null)
            conditionFragment.removeItemListener();
        if (trendlinePresenter != null)
            trendlinePresenter.release();
        AppNavigation.currentAlertActivity = null;
        super.finish();
    }

    @Override public void goUp(View v) {
        finish();
    }

    // Branches on resultCode, not requestCode; each sub-screen returns its own code, and any other
    // code only reaches super.
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 123) {
            String text = data.getExtras().getString("conditionText");
            conditionFragment.setConditionText(text);
        } else if (resultCode == 234) {
            // Result 234 carries one edited condition. A channel operator is applied as a range
            // condition, and any other operator as a single-operand condition. The local isEdit
            // comes from the result extras and hides the field.
            ConditionParams conditionParams = new ConditionParams().fromBundle(data.getExtras());
            String operatorSign = data.getExtras().getString("operatorSign");
            String previousConditionSign = data.getExtras().getString("logicalOperator");
            boolean isEdit = data.getExtras().getBoolean("isEdit");
            if (AlertHelper.isChannelOperator(operatorSign)) {
                if (isEdit)
                    conditionFragment.applyRangeCondition(conditionParams, previousConditionSign, true);
                else
                    conditionFragment.applyRangeCondition(conditionParams, previousConditionSign, false);
            } else {
                if (isEdit)
                    conditionFragment.applySingleOperandCondition(conditionParams, previousConditionSign, true);
                else
                    conditionFragment.applySingleOperandCondition(conditionParams, previousConditionSign, false);
            }
        } else if (resultCode == 345) {
            // ItemList
            ArrayList<Integer> idList = data.getExtras().getIntegerArrayList("com.veldefen.quote_ids");
            // This local list hides the field. Ids that findItemById can't resolve are dropped, so
            // ids [5, 7] with 7 unknown give the fragment one instrument.
            List itemList = new ArrayList();
            for (int i = 0; i < idList.size(); i++) {
                Quote2 item = findItemById(idList.get(i));
                if (item != null)
                    itemList.add(item);
            }
            conditionFragment.setInstruments(itemList);
            // The field itself is never given the new selection; when it is null it is seeded with
            // the current item alone, which makes it non-null for the multi-instrument check at
            // save time.
            if (this.itemList == null) {
                this.itemList = new ArrayList();
                this.itemList.add(item);
            }
        } else if (resultCode == 456) {
            // Result 456 passes the expiration type, rearm frequency and duration to the fragment
            // unchanged.
            int expirationType = data.getExtras().getInt("executionType");
            int frequency = data.getExtras().getInt("executionRearmFreq");
            long duration = data.getExtras().getLong("executionTimescale");
            conditionFragment.setExecution(expirationType, frequency, duration);
        } else if (resultCode == 567) {
            String title = data.getExtras().getString("alertTitle");
            String message = data.getExtras().getString("alertMessage");
            // Result 567 carries the header; the recipients come back as a serialized
            // ContactWrapper and are unwrapped before reaching the fragment.
            ContactWrapper contacts =
                    (ContactWrapper) data.getExtras().getSerializable("alertRecipients");
            boolean alertTitleCustom = data.getExtras().getBoolean("alertTitleCustom");
            conditionFragment.updateHeader(title, message, contacts.getContacts(), alertTitleCustom);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Rebuilds a ComplexAlertCondition from the fragment's conditions, the logical operators split
    // out of its condition text and the first condition's instrument, then names it after the
    // alert title.
    @Override public void onConfigurationChanged(Configuration newConfig) {
        if (conditionFragment != null) {
            ConditionState cs = conditionFragment.getAlertParams();
            List conditions = cs.getConditionItems();
            List logicalOperators = AlertHelper.splitToList(cs.getConditionText());
            String title = conditionFragment.getAlertTitle();
            // The guard is needed because the first condition is cast to IndicatorDefinition for
            // its instrument; an empty or null list skips the rebuild.
            if (conditions != null && !conditions.isEmpty())
            new ComplexAlertCondition(conditions, logicalOperators,
                    ((IndicatorDefinition) conditions.get(0)).getInstrument(), -1L).setTemplateName(title);
        }
        super.onConfigurationChanged(newConfig);
    }

    // The page title is set before super.onCreate, and the same title is applied again to the
    // action bar by updateTitle at the end.
    @Override public void onCreate(Bundle savedInstanceState) {
        isEdit = getIntent().getBooleanExtra("com.veldefen.extra_edit_alert", false);
        isRearm = getIntent().getBooleanExtra("com.veldefen.extra_rearm_alert", false);
        if (isEdit) {
            if (isRearm)
                setPageTitle(AbstractBaseApplication.resources.getString(StringIds2.title_rearm_alert));
            else
                setPageTitle(AbstractBaseApplication.resources.getString(StringIds2.title_edit_alert));
        } else {
            setPageTitle(AbstractBaseApplication.resources.getString(StringIds2.title_new_alert));
        }
        super.onCreate(savedInstanceState);
        // Set before any early return, so finish() has a reference to clear even when setup stops
        // part way.
        AppNavigation.currentAlertActivity = this;
        // When canProceed fails, the method returns without calling finish.
        if (!canProceed())
            return;
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // The notice dialog appears only when live trading is not blocked.
        if (!AbstractBaseApplication.isLiveTradingBlocked()) {
            showMessageDialog(1, StringIds2.notice_title, StringIds2.notice_message);
        }
        AlertRequest alert = null;
        Bundle args = getIntent().getExtras();
        // "itemId" defaults to 0 when absent, and the item null check below ends setup if that id
        // has no workspace.
        item = findItemById(args.getInt("itemId"));
        ArrayList<Integer> itemIdList = args.getIntegerArrayList("itemListId");
        if (itemIdList != null) {
            itemList = new ArrayList();
            for (int i = 0; i < itemIdList.size(); i++) {
                // Unlike result 345, ids here are not filtered, so the list can hold null entries.
                itemList.add(findItemById(itemIdList.get(i)));
            }
        }
        if (item == null) {
            finish();
            return;
        }
        // The handler and tasks are created only after item is known to be non-null, since both
        // read it.
        createHandler();
        initRunnables();
        WorkspaceInstrument symbolInfo = item.getBasicQuote();
        if (getIntent().getBooleanExtra("com.veldefen.is_trendline", false)) {
            // Every trendline extra defaults to -1 when missing.
            double t2 = getIntent().getDoubleExtra("com.veldefen.t2", -1.0);
            double y2 = getIntent().getDoubleExtra("com.veldefen.y2", -1.0);
            double slope = getIntent().getDoubleExtra("com.veldefen.slope", -1.0);
            int scale = getIntent().getIntExtra("com.veldefen.scale", -1);
            String conditionText = getIntent().getStringExtra("com.veldefen.location");
            if (!isEdit) {
                // A new trendline alert is built from the instrument's symbol, market and name,
                // wrapped in an AlertConditionRecord and then in an AlertRequest.
                LabeledValue is =
                        new LabeledValue(symbolInfo.getSymbol(), symbolInfo.getMarket(), null);
                is.setLabel(symbolInfo.getName());
                TrailingStopCondition tc = new TrailingStopCondition(is);
                tc.setField(104);
                // Only t2 is scaled: t2 = 1500 becomes 1.5, while y2 and slope pass through
                // unchanged.
                tc.setLevels(t2 / 1000.0, y2, slope);
                tc.setConditionCode(scale);
                if (conditionText != null)
                    tc.setConditionText(conditionText);
                AlertConditionRecord tsa = new AlertConditionRecord();
                tsa.setData(tc);
                alert = new AlertRequest(tsa);
            } else {
                ArrayList<Integer> alertIdList = getIntent().getIntegerArrayListExtra("alertListId");
                if (alertIdList == null) {
                    int id = getIntent().getIntExtra("alertId", -1);
                    // For an edit, y2 is passed as the price, which loadEditAlert applies only
                    // when slope is 0.
                    alert = loadEditAlert(y2, slope, id);
                    if (alert == null)
                        return;
                } else {
                    alertList = new ArrayList();
                    for (int i = 0; i < alertIdList.size(); i++) {
                        int id = alertIdList.get(i);
                        AlertRequest tmp = loadEditAlert(y2, slope, id);
                        // Each id goes through loadEditAlert, so a lookup miss has already called
                        // finish() and setup stops here.
                        if (tmp == null)
                            return;
                        alertList.add(tmp);
                    }
                }
            }
        } else {
            // A study opened from the chart skips the lookup entirely, so alert and alertList stay
            // null and it is treated as new.
            if (!getIntent().getBooleanExtra("com.veldefen.is_study_from_chart", false)) {
                ArrayList<Integer> alertIdList = getIntent().getIntegerArrayListExtra("alertListId");
                if (alertIdList != null) {
                    alertList = new ArrayList();
                    for (int i = 0; i < alertIdList.size(); i++) {
                        AlertRequest tmpAlert = findAlertById(alertIdList.get(i));
                        if (tmpAlert != null)
                            alertList.add(tmpAlert);
                    }
                    // A single match becomes the edited alert; with several, alert stays null and
                    // the editors fall back to alertList.
                    if (alertList.size() == 1) alert = (AlertRequest) alertList.get(0);
                } else {
                    int id = getIntent().getIntExtra("alertId", -1);
                    // An id of -1 means a new alert, so no lookup happens.
                    if (id != -1) {
                        alert = findAlertById(id);
                        if (alert == null) {
                            Log.w("Alert", "Alert not found to edit");
                            finish();
                            return;
                        }
                    }
                }
            }
        }
        this.alert = alert;
        if (alert != null) {
            // The intent's title overwrites the alert's expression; if the extra is missing, null
            // is passed.
            alert.setExpression(args.getString("alertTitle"));
        }
        // Passing null gives the fragment no prebuilt complex condition.
        setupContentView(null);
        AppNavigation.currentAlertActivity = this;
        updateTitle();
    }

    // Clears the session's pending alerts whenever the activity is destroyed, whether or not
    // anything was saved.
    @Override public void onDestroy() {
        if (getUserSession() != null) {
            getUserSession().getSettings().getPendingAlerts().clear();
        }
        super.onDestroy();
    }

    @Override public void onPause() {
        // The unsubscribe is posted, so it runs after onPause returns and uses whatever item is
        // current at that moment.
        handler.post(pauseTask);
        if (trendlinePresenter != null)
            trendlinePresenter.release();
        super.onPause();
        // The item listener is removed on every pause, which is why onResume registers a new one
        // each time.
        if (conditionFragment != null) conditionFragment.removeItemListener();
    }

    @Override public void onResume() {
        super.onResume();
        // Resubscribes the current item; the task is posted, so the stream registration happens
        // after onResume returns.
        handler.post(resumeTask);
        if (conditionFragment != null)
            conditionFragment.onConditionsChanged(new ItemListener() {
                @Override public void onItemChanged(Quote2 item) {
                    // Compared by reference, so reselecting the same Quote2 instance does nothing.
                    if (AlertActivity.this.item == item) return;
                    // The old item list is captured before the item field changes, so the
                    // unsubscribe covers the old instrument. The subscribe after it uses the new one.
                    final List oldItems = createSingleItemList();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            getUserSession().getStreamHandler().stopMonitoring(handler, oldItems);
                        }
                    });
                    // initRunnables runs again after the swap so the resume and pause tasks belong
                    // to the new selection.
                    AlertActivity.this.item = item;
                    initRunnables();
                    handler.post(resumeTask);
                }
            });
    }

    // The warning is shown each time the activity starts while the open-order count is at or above
    // the value from getAccountType; 1 is Toast.LENGTH_LONG.
    @Override public void onStart() {
        super.onStart();
        // Bigger/equal to the limit, then should not see another one...
        if (AppEnvironment2.getInstance().getCallback().getOpenOrders().size() >= AppEnvironment2.getInstance().getCallback().getAccountType()) {
            Toast.makeText(this, StringIds2.alert_limit_reached, 1).show();
        }
    }

    // Builds a fresh one-element list from the item field at call time, which is how both stream
    // tasks follow item changes.
    public final List createSingleItemList() {
        List items = new ArrayList(1);
        items.add(item);
        return items;
    }

    // The tasks don't capture the instrument; each calls createSingleItemList when it runs.
    public final void initRunnables() {
        resumeTask = new Runnable() {
            @Override public void run() {
                getUserSession().getStreamHandler()
                        .monitorWorkspaces(createSingleItemList(), handler, null);
            }
        };
        pauseTask = new Runnable() {
            @Override public void run() {
                getUserSession().getStreamHandler()
                        .stopMonitoring(handler, createSingleItemList());
            }
        };
    }

    // Active alerts are searched before triggered ones, each over a copy of the session list, and
    // the first id match wins; null means neither list has it.
    public final AlertRequest findAlertById(int id) {
        for (AlertRequest tmpAlert : new ArrayList<AlertRequest>(getUserSession().getSettings().getActiveAlerts())) {
            if (tmpAlert.getAlertId() == id) return tmpAlert;
        }
        for (AlertRequest tmpAlert : new ArrayList<AlertRequest>(getUserSession().getSettings().getTriggeredAlerts())) {
            if (tmpAlert.getAlertId() == id) return tmpAlert;
        }
        return null;
    }

    // Both failure paths call finish() and return null, so callers must stop setup on null.
    public final AlertRequest loadEditAlert(double price, double slope, int id) {
        if (id == -1) {
            Log.w("Alert", "no alert id to edit");
            finish();
            return null;
        }
        AlertRequest tmpAlert = findAlertById(id);
        if (tmpAlert == null) {
            Log.w("Alert", "Alert not found to edit");
            finish();
            return null;
        } else {
            // Only a zero slope copies the stored alert before changing it. Example: slope 0 and
            // price 12.5 give a copy whose PriceCondition is set to 12.5, leaving the stored alert
            // untouched; any other slope returns the stored instance itself.
            if (slope == 0) {
                tmpAlert = tmpAlert.copy();
                AlertConditionBase condition = tmpAlert.getCondition().getData();
                if (condition instanceof PriceCondition)
                    ((PriceCondition) condition).setPrice(price);
            }
            return tmpAlert;
        }
    }

    public final Quote2 findItemById(int instId) {
        return getUserSession().getStreamHandler().getWorkspace(instId);
    }

    // The loaded alert decides first: a TrailingStopCondition, or a StudyAlert whose parent is
    // one, means trendline mode, and a PriceCondition means condition mode. Any other case, or no
    // alert, falls back to the intent flag.
    public final boolean isTrendlineMode() {
        if (alert != null) {
            AlertConditionBase condition = alert.getCondition().getData();
            if (condition instanceof TrailingStopCondition) return true;
            else if (condition instanceof StudyAlert) {
                if (((StudyAlert) condition).getParent() instanceof TrailingStopCondition)
                    return true;
            } else if (condition instanceof PriceCondition) return false;
        }
        return getIntent().getBooleanExtra("com.veldefen.is_trendline", false);
    }

    public final void setupTrendlineViews() {
        // Only this mode makes the button bar visible explicitly.
        rootLayout = (RelativeLayout) findViewById(ViewIds.button_bar);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(AppNavigation.getAppState().getPalette().getPanelColor());
        closeButton = (HoloButton) findViewById(ViewIds.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (trendlinePresenter != null) {
                    trendlinePresenter.restoreParams();
                }
                finish();
            }
        });
        actionButton = (HoloButton) findViewById(ViewIds.save_button);
        actionButton.setText(AbstractBaseApplication.resources.getString(StringIds2.save));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UserAccount callback = AppEnvironment2.getInstance().getCallback();
                // Edits are exempt from the limit; a new alert is allowed when one more fits, e.g.
                // 9 open orders against a value of 10 passes, 10 does not.
                if (isEdit || callback.getOpenOrders().size() + 1 <= callback.getAccountType()) {
                    ConditionState conditionState = null;
                    TradeRecord singleConditions = null;
                    String title = null;
                    // setupContentView creates no fragment in trendline mode, so this block is
                    // normally skipped and the chart panel supplies the conditions.
                    if (conditionFragment != null) {
                        conditionState = conditionFragment.getAlertParams();
                        singleConditions = conditionFragment.getAlertSettings();
                        title = conditionFragment.getAlertTitle();
                        if (singleConditions.getItems() == null ||
                                singleConditions.getItems().isEmpty()) {
                            Toast.makeText(AlertActivity.this,
                                    StringIds2.no_conditions,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    ConditionView.ConditionData data = null;
                    TradeRecord seriesConditions = null;
                    if (trendlinePresenter != null) {
                        data = trendlinePresenter.getConditionView().buildConditionData();
                        seriesConditions = trendlinePresenter.getSeriesPanel().buildRecord();
                        if (seriesConditions.getItems() == null ||
                                seriesConditions.getItems().isEmpty()) {
                            Toast.makeText(AlertActivity.this,
                                    StringIds2.no_conditions,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // A rearm is saved as a new alert even though it was opened for editing.
                    boolean isEdit = isRearm ? false : AlertActivity.this.isEdit;
                    Intent backIntent = new Intent();
                    int requestCode = 1002;
                    backIntent.putExtra("com.veldefen.request_code", requestCode);
                    int fragId = getIntent().getIntExtra("fragId", 0);
                    backIntent.putExtra("fragId", fragId);
                    // The result is set before saving, so the caller receives RESULT_OK with the
                    // request code and fragment id once finish() runs.
                    setResult(Activity.RESULT_OK, backIntent);
                    AlertRequest alert = AlertActivity.this.alert;
                    if (alert == null) {
                        // With no single alert, the first entry of alertList is used, or null for
                        // a new alert.
                        alert = alertList != null && alertList.size() > 0 ? (AlertRequest) alertList.get(0) : null;
                    }
                    // The field keeps whatever saveAlerts returns, though finish() follows at
                    // once.
                    AlertActivity.this.alert =
                            AlertHelper.saveAlerts(getUserSession(), alert, item,
                                            conditionState, data, seriesConditions, singleConditions, isEdit, title);
                    finish();
                } else {
                    Toast.makeText(AlertActivity.this,
                            StringIds2.alert_limit_reached, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final void setupConditionViews() {
        int controlId = ViewIds.condition_container;
        findViewById(controlId).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        rootLayout = (RelativeLayout) findViewById(ViewIds.button_bar);
        rootLayout.setBackgroundColor(AppNavigation.getAppState().getPalette().getPanelColor());
        closeButton = (HoloButton) findViewById(ViewIds.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (trendlinePresenter != null) {
                    trendlinePresenter.restoreParams();
                }
                finish();
            }
        });
        actionButton = (HoloButton) findViewById(ViewIds.save_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The limit counts every alert being saved. Example: 8 open orders and 3 alerts
                // against a value of 10 gives 11, so the save is refused unless editing.
                int alertSize = 1;
                if (alertList != null) alertSize = alertList.size();
                UserAccount callback = AppEnvironment2.getInstance().getCallback();
                if (isEdit ||
                        callback.getOpenOrders().size() + alertSize <=
                                callback.getAccountType()) {
                    // Input validation runs only for a single instrument; with several instruments
                    // it is skipped.
                    if ((itemList == null || !hasMultipleItems()) &&
                            conditionFragment.hasInvalidInput()) {
                        Toast.makeText(getBaseContext(),
                                AbstractBaseApplication.resources.getString(StringIds2.invalid_condition),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ConditionState conditionState = conditionFragment.getAlertParams();
                        TradeRecord singleConditions = conditionFragment.getAlertSettings();
                        String title = conditionFragment.getAlertTitle();
                        if (singleConditions.getItems() == null ||
                                singleConditions.getItems().isEmpty()) {
                            Toast.makeText(AlertActivity.this,
                                    StringIds2.no_conditions,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        ConditionView.ConditionData data = null;
                        TradeRecord seriesConditions = null;
                        if (trendlinePresenter != null) {
                            data = trendlinePresenter.getConditionView().buildConditionData();
                            seriesConditions = trendlinePresenter.getSeriesPanel().buildRecord();
                            if (seriesConditions.getItems() == null ||
                                    seriesConditions.getItems().isEmpty()) {
                                Toast.makeText(AlertActivity.this,
                                        StringIds2.no_conditions,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        boolean isEdit = isRearm ? false : AlertActivity.this.isEdit;
                        Intent backIntent = new Intent();
                        int requestCode = 1002;
                        backIntent.putExtra("com.veldefen.request_code", requestCode);
                        int fragId = getIntent().getIntExtra("fragId", 0);
                        backIntent.putExtra("fragId", fragId);
                        setResult(Activity.RESULT_OK, backIntent);
                        // Same test as hasMultipleItems: several instruments update every alert in
                        // alertList across itemList, and otherwise one alert is saved for item.
                        if (itemList != null && (itemList.size() > 1 || conditionState.getInstruments().size() > 1)) {
                            AlertHelper.updateAlertInstruments(getUserSession(),
                                    alertList, itemList, conditionState, singleConditions, isEdit,
                                    title);
                        } else {
                            // A single-alert edit loaded through alertList is promoted into the
                            // alert field so saveAlerts updates it instead of creating a new one.
                            if (alert == null && isEdit && alertList != null && alertList.size() == 1)
                                alert = (AlertRequest) alertList.get(0);
                            AlertHelper.saveAlerts(getUserSession(),
                                    alert, item,
                                    conditionState, data, seriesConditions, singleConditions, isEdit,
                                    title);
                        }
                        finish();
                    }
                } else {
                    Toast.makeText(AlertActivity.this,
                            StringIds2.alert_limit_reached, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The fragment is committed into the container after the buttons are wired, replacing
        // anything already there.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(controlId, conditionFragment);
        transaction.commit();
    }

    // Implemented by onResume to follow the instrument picked inside the condition fragment.
    public interface ItemListener {
        void onItemChanged(Quote2 item);
    }

    // Inflates the layout, then builds exactly one editor, so conditionFragment and
    // trendlinePresenter are never both created here.
    public final void setupContentView(ComplexAlertCondition condition) {
        setContentView(LayoutIds2.activity_alert);
        ViewGroup contentContainer = (ViewGroup) findViewById(ViewIds.content_root);
        contentContainer.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        if (isTrendlineMode()) {
            FrameLayout trendline = (FrameLayout) findViewById(ViewIds.trendline_container);
            trendline.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            trendline.setVisibility(View.VISIBLE);
            // The chart panel gets the single alert, else the first of alertList, else null for a
            // new trendline.
            AlertRequest tempAlert = null;
            if (alert != null) {
                tempAlert = alert;
            } else if (alertList != null && alertList.size() > 0) {
                tempAlert = (AlertRequest) alertList.get(0);
            }
            trendlinePresenter =
                    new AlertChartPanel(this, trendline, item, tempAlert, isEdit);
            setupTrendlineViews();
        } else {
            Bundle args = getIntent().getExtras();
            // Use the current alert
            List alerts = null;
            // The fragment receives either the single alert wrapped in a list, or alertList, which
            // may be null for a new alert.
            if (alert == null) {
                alerts = alertList;
            } else {
                alerts = new ArrayList();
                alerts.add(alert);
            }
            conditionFragment =
                    new AlertConditionFragment(this, item, itemList,
                            alerts, args, condition);
            setupConditionViews();
        }
    }
}
