/*
 * Hosts an alert condition editor inside a fragment. The constructor stores the inputs,
 * onCreateView inflates a frame container, and initPanel builds an AlertConditionEditPanel inside
 * it. Almost every other method forwards to that panel. If a complex condition was passed in, its
 * expression and conditions are loaded into the panel right after it is built. The panel exists
 * only after the view is created, so the methods with no null check throw NullPointerException if
 * called earlier. onConditionsChanged, closeDataSubscriptions, removeItemListener and
 * refreshConditions check for null and do nothing instead.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.ui.alert.AlertActivity;

import java.util.LinkedList;
import java.util.List;

public class AlertConditionFragment extends AppFragment {
    public Context context;
    public Bundle savedState;
    public List options;
    public List items;
    public Quote2 alertCondition;
    public AlertConditionEditPanel panel;
    public ComplexAlertCondition complexCondition;

    /**
     * Leaves every field null, so initPanel then builds the panel from null inputs and skips the
     * complex-condition step.
     */
    public AlertConditionFragment() {
    }

    public AlertConditionFragment(Context context2, Quote2 alertCondition2, List items2, List options2, Bundle savedState2, ComplexAlertCondition complexCondition2) {
        this.context = context2;
        this.alertCondition = alertCondition2;
        this.items = items2;
        this.options = options2;
        this.savedState = savedState2;
        this.complexCondition = complexCondition2;
    }

    public void applyConditions(List serverConditions, LinkedList expression) {
        // Needs the panel to exist; initPanel calls this right after creating it.
        this.panel.setConditions(serverConditions, expression, false);
    }

    public void onConditionsChanged(AlertActivity.ItemListener itemListener) {
        if (this.panel != null) {
            this.panel.onConditionsChanged(itemListener);
        }
    }

    public void closeDataSubscriptions() {
        if (this.panel != null) {
            this.panel.closeDataSubscriptions();
        }
    }

    public void applySingleOperandCondition(ConditionParams conditionParams, String conditionType, boolean isMobile) {
        this.panel.applySingleOperandCondition(conditionParams, conditionType, isMobile);
    }

    public void applyRangeCondition(ConditionParams conditionParams, String conditionType, boolean isMobile) {
        this.panel.applyRangeCondition(conditionParams, conditionType, isMobile);
    }

    /**
     * Every call also sets the timescale-overridden flag to true; nothing in this class sets it
     * back to false.
     */
    public void setExecution(int countingRequirement, int countingFrequency, long overlapInterval) {
        this.panel.setExecution(countingRequirement, countingFrequency, overlapInterval);
        this.panel.setTimescaleOverridden(true);
    }

    public void setInstruments(List marketInstruments) {
        this.panel.setInstruments(marketInstruments);
    }

    public void updateHeader(String market, String instrument, List marketDataList, boolean isRefreshLastPrice) {
        this.panel.updateHeader(market, instrument, marketDataList, isRefreshLastPrice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        FrameLayout view = (FrameLayout) inflater.inflate(ResourceIds4.alertConditionContainer, container, false);
        initPanel(view);
        // The background colour is read from app state once, when the view is created.
        view.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        return view;
    }

    public void setConditionText(String conditionText) {
        this.panel.setConditionText(conditionText);
    }

    public ConditionState getAlertParams() {
        return this.panel.buildAlertParams();
    }

    public String getConditionText() {
        return this.panel.getConditionText();
    }

    public TradeRecord getAlertSettings() {
        return this.panel.buildAlertSettings();
    }

    public void initPanel(ViewGroup container) {
        // Uses getActivity(), so this must run while the fragment is attached; the constructor
        // inputs are handed to the panel only at this point.
        this.panel = new AlertConditionEditPanel(getActivity(), container, this.alertCondition, this.items, this.options, this.savedState);
        if (this.complexCondition != null) {
            // Copies the expression into a new LinkedList, so changes the panel makes to its
            // list's structure do not alter the complex condition's own list.
            LinkedList expression = new LinkedList<>(this.complexCondition.getExpression());
            List conditionStates = this.complexCondition.getConditions();
            applyConditions(conditionStates, expression);
        }
    }

    /**
     * Returns whatever the panel's isSyncing reports.
     */
    public boolean hasInvalidInput() {
        return this.panel.isSyncing();
    }

    public String getAlertTitle() {
        return this.panel.getTitle();
    }

    /**
     * The panel stops reporting item changes; nothing happens before the view is created.
     */
    public void removeItemListener() {
        if (this.panel != null) {
            this.panel.statusListener = null;
        }
    }

    public void dismissAndApply(AlertTemplateDetails alertTemplateDetails, AlertTemplateInformation templateInformation) {
        this.panel.dismissAndApply(alertTemplateDetails, templateInformation);
    }

    public void applyTemplateDetails(AlertTemplateInformation templateInformation, AlertTemplateDetails alertTemplateDetails) {
        this.panel.applyTemplateIfEmpty(templateInformation, alertTemplateDetails);
    }

    public void refreshConditions(Quote2 alertCondition2) {
        // Does nothing until the view, and with it the panel, has been created.
        if (this.panel == null) {
            return;
        }
        this.panel.refreshConditions(alertCondition2);
    }
}
