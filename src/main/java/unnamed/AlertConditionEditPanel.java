/*
 * Drives an alert-condition editing panel. It inflates the panel layout and wires buttons that
 * open the instrument, execution and recipient editors. Their results are folded back into its
 * fields and header text. Each editor opens as a dialog fragment on tablets; otherwise it opens as
 * an activity whose result reaches onResult under request code 345, 456 or 567. Condition parts
 * are walked to subscribe chart data per timescale and study series for the current chartContext,
 * and the StudyListener callbacks hand those subscriptions to the list adapter. Construction runs
 * init, which sets execution defaults before the summary views read them and attaches rootView
 * last, and then restoreState.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.alert.object.ExecutionType;
import com.veldefen.alerts.component.AlertContact;
import com.veldefen.alerts.component.ContactFields;
import com.veldefen.alerts.component.Device;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.conditionpanel.AlertConditionPanel;
import com.veldefen.ui.alert.conditionpanel.AlertEditInstrumentsActivity;
import com.veldefen.ui.alert.conditionpanel.ConditionListAdapter;
import com.veldefen.ui.alert.notificationpanel.AlertExecutionActivity;
import com.veldefen.ui.alert.notificationpanel.AlertRecipientsActivity;
import com.veldefen.ui.alert.notificationpanel.ContactWrapper;
import com.veldefen.ui.views.HoloButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edit state lives in public fields shared with the superclass. Here that is the instrument set,
 * the execution settings and the timescale override flag. The inherited leftLabel, rightLabel,
 * selectedItems and forceRefresh carry the title, message, recipients and custom-title flag that
 * updateHeader stores and the recipient editor round-trips.
 */
public class AlertConditionEditPanel extends AlertConditionPanel implements StudyListener {
    public ImageView instrumentsButton;
    public TextView instrumentsText;
    /**
     * Raw set of Quote2 instruments the alert targets; as a HashSet, re-adding a quote does not
     * duplicate it. It stays null when the panel starts without chartContext, and
     * isSingleInstrument reports false in that case.
     */
    public Set instruments;
    public TextView executionLabel;
    /**
     * Notification summary view, bound only by initSummaryViews; it stays null when init ran
     * without chartContext, and updateHeader then returns without touching any label.
     */
    public TextView conditionText;
    /**
     * Execution settings last chosen: init sets the default type and a rearm frequency of 0, and
     * setExecution replaces type, rearm frequency and timescale together.
     */
    public ExecutionType executionType;
    public long executionTimescale;
    public int executionRearmFreq;
    /**
     * Timescale offered to the execution editor while executionTimescale is 0; it follows the
     * panel timescale through setTimescale until timescaleOverridden is set.
     */
    public long fallbackTimescale;
    public FrameLayout timescaleLayout;
    public TextView timescaleLabel2;
    public FrameLayout conditionLayout;
    public TextView conditionTitle;
    public RelativeLayout conditionButtonLayout;
    public FrameLayout conditionFooter;
    public FrameLayout timescaleFooter;
    /**
     * Listener kept from the last onConditionsChanged call so showSingleInstrument can repeat that
     * call after the instrument changes.
     */
    public AlertActivity.ItemListener statusListener;
    public TextView titleText;
    public ImageView timescaleIcon;
    /**
     * Set once execution settings come from the editor or from a restored alert; from then on
     * setTimescale stops copying the timescale into fallbackTimescale.
     */
    public boolean timescaleOverridden = false;

    /**
     * Makes sure the stream handler has a workspace for the starting instrument before init builds
     * views and subscriptions around it; restoreState is called only once init has built the views
     * and defaults.
     */
    public AlertConditionEditPanel(Activity activity, ViewGroup viewGroup, Quote2 workspaceInstrument,
                                   List serverConditions, List parts, Bundle state) {
        super(activity, viewGroup, workspaceInstrument, serverConditions, parts, state);
        List<Quote2> instrumentList = new ArrayList<Quote2>();
        instrumentList.add(workspaceInstrument);
        this.sessionContext.getStreamHandler().getOrCreateWorkspace(workspaceInstrument.getBasicQuote());
        init();
        restoreState();
    }

    /**
     * Example: with no override, setTimescale(60) leaves fallbackTimescale equal to the value
     * super stores in timescale; after an execution choice, fallbackTimescale keeps its earlier
     * value.
     */
    @Override
    public void setTimescale(int ts) {
        super.setTimescale(ts);
        if (!timescaleOverridden) {
            fallbackTimescale = timescale;
        }
    }

    @Override
    public void onConditionsChanged(AlertActivity.ItemListener listener) {
        this.statusListener = listener;
        if (this.chartContext != null) {
            List<IndicatorDefinition> conditions = this.getConditionItems();
            this.checkConditionList(conditions);
            this.suppressCallback = true;

            if (listener != null) {
                listener.onItemChanged(this.chartContext);
            }
        }

    }

    /**
     * The timescale row is enabled as soon as one item is a PatternAlertCondition or a
     * ComplexConditionPart whose isSerie is true, returning at the first such item. An empty list,
     * or one with neither kind, disables it.
     */
    @Override
    public void onConditionsUpdated() {
        List<IndicatorDefinition> conditionList = this.getConditionItems();

        for (int i = 0; i < conditionList.size(); ++i) {
            IndicatorDefinition part = conditionList.get(i);
            if (part instanceof PatternAlertCondition) {
                this.enableTimescaleEdit();
                return;
            }

            if (part instanceof ComplexConditionPart && ((ComplexConditionPart) part).isSerie()) {
                this.enableTimescaleEdit();
                return;
            }
        }

        this.disableTimescaleEdit();
    }

    @Override
    public void updateHeader(String title, String message, List recipients, boolean flag) {
        if (this.conditionText == null) {
            return;
        }

        String tn = null;
        String instr = null;
        AlertConditionBase definition = null;
        this.forceRefresh = flag;
        boolean multipleInstruments = !this.isSingleInstrument();
        // Wraps the current quote's currency, symbol and name for formatting; the flag marks a
        // quote whose instrument type is 0.
        LabeledValue instrument = new LabeledValue(this.chartContext.getCurrency(), this.chartContext.getSymbolName(), this.chartContext.getBasicQuote().getName());
        instrument.setFlag(this.chartContext.getBasicQuote().getInstrumentType() == 0);
        if (flag == false) {
            // The template label's first and last characters are dropped, so a 6-character label
            // yields its middle 4 characters as the template name; an empty label gives no
            // template name.
            if (this.templateNameLabel.getText() != null && this.templateNameLabel.getText().length() != 0) {
                tn = this.templateNameLabel.getText().toString().substring(1, this.templateNameLabel.getText().toString().length() - 1);
            } else {
                tn = null;
            }

            ComplexAlertCondition complexAlertCondition = new ComplexAlertCondition(this.getConditionItems(), null,
                    instrument, this.timescale);
            complexAlertCondition.setTemplateName(tn);
            // Formatted once in the single-instrument form and redone with the second argument set
            // when more than one instrument is selected.
            title = NumberFormatter.format(complexAlertCondition, false, true);

            if (multipleInstruments) {
                title = NumberFormatter.format(complexAlertCondition, true, true);
            }
        }

        // When an existing alert is being edited, its first stored request decides the title,
        // unless the title is custom.
        if (this.initialConditions != null && !this.initialConditions.isEmpty()) {
            definition = ((AlertRequest) this.initialConditions.get(0)).getCondition().getData();
            if (!flag) {
                if (definition instanceof ComplexAlertCondition) {
                    ComplexAlertCondition condition = (ComplexAlertCondition) definition;
                    title = condition.getTitle();
                    // A blank stored title, or one still holding a placeholder, is rebuilt from
                    // the stored conditions, expression and timescale with the current instrument;
                    // for example, a stored title containing ${name} is replaced by freshly
                    // formatted text.
                    if (StringUtils3.isBlank(title) || this.containsPlaceholder(title)) {
                        title = NumberFormatter.format(new ComplexAlertCondition(
                                condition.getConditions(), condition.getExpression(), instrument, condition.getTimeScale()
                        ), multipleInstruments, true);
                    }
                } else if (!StringUtils3.isBlank(((AlertRequest) this.initialConditions.get(0)).getEmailSubject())) {
                    // Non-complex definitions fall back to the stored email subject only when it
                    // is not blank; otherwise the regenerated title stays.
                    title = ((AlertRequest) this.initialConditions.get(0)).getEmailSubject();
                }
            }
        }

        // Combines the title and recipients into the text shown in the notification row.
        instr = AlertConditionHelper.buildContactSummary(title, recipients);
        this.leftLabel = title;
        this.rightLabel = message;
        this.selectedItems = recipients;
        this.conditionText.setText(instr);
    }

    /**
     * Drops the per-instrument data subscriptions and hides refresh, since data is only subscribed
     * for a single chartContext. The header is redrawn from the stored labels, so a non-custom
     * title switches to the multi-instrument format.
     */
    public final void showMultipleInstruments() {
        closeDataSubscriptions();
        this.refreshButton.setVisibility(View.GONE);
        this.updateHeader(this.leftLabel, this.rightLabel, this.selectedItems, this.forceRefresh);
        ((ConditionListAdapter) this.conditionListView.getAdapter()).setSingleInstrument(false);
    }

    /**
     * Re-runs the condition subscription with the last listener for the new chartContext before
     * the header is redrawn and the adapter is pointed at that instrument.
     */
    public final void showSingleInstrument() {
        this.onConditionsChanged(this.statusListener);
        this.refreshButton.setVisibility(View.VISIBLE);
        this.updateHeader(this.leftLabel, this.rightLabel, this.selectedItems, this.forceRefresh);
        ((ConditionListAdapter) this.conditionListView.getAdapter()).setSingleInstrument(true);
        ((ConditionListAdapter) this.conditionListView.getAdapter()).setAlert(this.chartContext);
    }

    /**
     * Both markers only have to appear somewhere, in either order: "a ${b}" counts, and so does "}
     * then ${".
     */
    public final boolean containsPlaceholder(String formatted) {
        return formatted.contains("${") && formatted.contains("}");
    }

    /**
     * Receives results from the three editors launched as activities; any other request code only
     * reaches super.
     */
    @Override
    public void onResult(Intent data, int requestCode) {
        super.onResult(data, requestCode);

        if (requestCode == 345) {
            // Ids that no longer map to a workspace instrument are skipped, so the selection may
            // shrink; when every id is missing, the set and the instruments text are emptied.
            ArrayList<Integer> instrumentIds = data.getExtras().getIntegerArrayList("com.veldefen.quote_ids");
            List<Quote2> instrumentList = new ArrayList<Quote2>();
            Quote2 workspaceInstrument;

            for (int i = 0; i < instrumentIds.size(); ++i) {
                workspaceInstrument = this.sessionContext.getStreamHandler().getWorkspace(instrumentIds.get(i).intValue());
                if (workspaceInstrument != null) {
                    instrumentList.add(workspaceInstrument);
                }
            }

            setInstruments(instrumentList);
        } else if (requestCode == 456) {
            // Marks the timescale overridden, so later panel timescale changes no longer move
            // fallbackTimescale.
            setExecution(data.getExtras().getInt("executionType"), data.getExtras().getInt("executionRearmFreq"), data.getExtras().getLong("executionTimescale"));
            setTimescaleOverridden(true);
        } else if (requestCode == 567) {
            String title = data.getExtras().getString("alertTitle");
            String message = data.getExtras().getString("alertMessage");
            ContactWrapper contactWrapper = (ContactWrapper) data.getExtras().getSerializable("alertRecipients");
            boolean titleFlag = data.getExtras().getBoolean("alertTitleCustom");
            // The custom-title flag decides whether updateHeader keeps the returned title or
            // regenerates it.
            updateHeader(title, message, contactWrapper.getContacts(), titleFlag);
        }
    }

    /**
     * Shows the no-timescale text in the plain text color and disables the timescale button;
     * enableTimescaleEdit reverses each of these steps.
     */
    public final void disableTimescaleEdit() {
        this.titleText.setTextColor(AppNavigation.getAppState().getTextColor());
        this.timescaleLabel.setTextColor(AppNavigation.getAppState().getTextColor());
        this.timescaleLabel.setText(AbstractBaseApplication.resources.getString(StringRes.noTimescaleText));
        this.timescaleIcon.setEnabled(false);
        this.timescaleIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getTextColor()));
    }

    // @gcx Add An API : => public void onStudyError(InterestSubscription interestSubscription)
    @Override
    public void onStudyError(InterestSubscription interestSubscription) {
        // Hands the failing subscription to the adapter through setChartInfo, just as onStudyAdded
        // does for new ones.
        ConditionListAdapter adapter = (ConditionListAdapter) this.conditionListView.getAdapter();
        adapter.setChartInfo(interestSubscription);
    }

    /**
     * The label text comes from a string resource named after the timescale; for example, a
     * timescale of 60 looks up alert_timescale_60. When no such resource exists, the id is 0 and
     * the label keeps its current text, which may be the no-timescale text set by
     * disableTimescaleEdit.
     */
    public final void enableTimescaleEdit() {
        this.titleText.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        this.timescaleLabel.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        int resId = AbstractBaseApplication.resources.getIdentifier("alert_timescale_" + this.timescale, "string", AbstractBaseApplication.appContext.getPackageName());
        if (resId != 0) {
            this.timescaleLabel.setText(AbstractBaseApplication.resources.getString(resId));
        }

        this.timescaleIcon.setEnabled(true);
        this.timescaleIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getColorScheme().getIconColor()));
    }

    @Override
    public void onStudyUpdated(InterestSubscription interestSubscription) {
    }

    /**
     * Snapshot for the caller of the condition text, the condition items, a fresh copy of the
     * instrument set as a list and the current panel timescale.
     */
    public ConditionState buildAlertParams() {
        ConditionState result = new ConditionState();
        result.setConditionText(this.getConditionText());
        result.setConditionItems(this.getConditionItems());
        result.setInstruments(this.getInstrumentList());
        result.setTimescale(this.timescale);
        return result;
    }

    @Override
    public void onStudyRemoved(InterestSubscription interestSubscription) {
    }

    /**
     * The message last stored by updateHeader, or by whatever set rightLabel before it.
     */
    public final String getMessage() {
        return this.rightLabel;
    }

    /**
     * Each new study subscription is handed to the adapter via setChartInfo.
     */
    @Override
    public void onStudyAdded(InterestSubscription interestSubscription) {
        ConditionListAdapter adapter = (ConditionListAdapter) this.conditionListView.getAdapter();
        adapter.setChartInfo(interestSubscription);
    }

    /**
     * The title last stored in leftLabel by updateHeader or initSummaryViews.
     */
    public final String getTitle() {
        return this.leftLabel;
    }

    public final List getRecipients() {
        return this.selectedItems;
    }

    /**
     * With ON_EACH_UPDATE the panel timescale is reported; any other type reports
     * executionTimescale. Example: type ON_EACH_UPDATE, timescale 5 and executionTimescale 60 give
     * 5.
     */
    public final long getExecutionTimescale() {
        return ExecutionType.ON_EACH_UPDATE == executionType ? timescale : executionTimescale;
    }

    /**
     * Throws if executionType is null, which setExecution stores when no ExecutionType matches the
     * value it was given.
     */
    public final int getExecutionTypeId() {
        return this.executionType.getValue();
    }

    /**
     * Walks every ComplexConditionPart and subscribes data for each operand. StudyAlert operands
     * get a study series through subscribeSeries, and ChartAlert operands get a timescale
     * subscription on the chart quote. Items of other types are ignored. The result is true when
     * at least one subscribeSeries call returned without exception; a MarketDataException is
     * printed and the walk continues.
     */
    @Override
    public boolean checkConditionList(List conditions) {
        boolean foundStudy = false;

        for (int j = 0; j < conditions.size(); ++j) {

            Object part = conditions.get(j);
            if (part instanceof ComplexConditionPart) {

                // Left and right sides are checked separately, so a part comparing two studies
                // subscribes both.
                if (((ComplexConditionPart) part).getLeftSide() instanceof StudyAlert) {
                    StudyAlert studyAlert = (StudyAlert) ((ComplexConditionPart) part).getLeftSide();

                    try {
                        this.subscribeSeries(studyAlert, ((ComplexConditionPart) part).getInstrument());
                        foundStudy = true;
                    } catch (MarketDataException e) {
                        e.printStackTrace();
                    }

                } else if (((ComplexConditionPart) part).getLeftSide() instanceof ChartAlert) {
                    ChartAlert chartCondition = (ChartAlert) ((ComplexConditionPart) part).getLeftSide();
                    // The ChartAlert timestamp, narrowed to int, is used as the timescale level;
                    // subscribeTimescale skips levels already subscribed.
                    this.subscribeTimescale(this.chartContext.getBasicQuote(), (int) chartCondition.getTimestamp());
                }

                if (((ComplexConditionPart) part).getRightSide() instanceof StudyAlert) {
                    StudyAlert studyAlert = (StudyAlert) ((ComplexConditionPart) part).getRightSide();

                    try {
                        this.subscribeSeries(studyAlert, ((ComplexConditionPart) part).getInstrument());
                        foundStudy = true;
                    } catch (MarketDataException e) {
                        e.printStackTrace();
                    }

                } else if (((ComplexConditionPart) part).getRightSide() instanceof ChartAlert) {
                    ChartAlert chartCondition = (ChartAlert) ((ComplexConditionPart) part).getRightSide();
                    this.subscribeTimescale(this.chartContext.getBasicQuote(), (int) chartCondition.getTimestamp());
                }

                // A band on the right side is examined bound by bound, upper then lower, with the
                // same StudyAlert and ChartAlert handling as the plain sides.
                if (((ComplexConditionPart) part).getRightSide() instanceof BandCondition) {

                    BandCondition bandAlert = (BandCondition) ((ComplexConditionPart) part).getRightSide();
                    if (bandAlert.getUpper() instanceof StudyAlert) {
                        StudyAlert studyAlert = (StudyAlert) bandAlert.getUpper();
                        try {
                            this.subscribeSeries(studyAlert, ((ComplexConditionPart) part).getInstrument());
                            foundStudy = true;
                        } catch (MarketDataException e) {
                            e.printStackTrace();
                        }
                    } else if (bandAlert.getUpper() instanceof ChartAlert) {
                        ChartAlert chartCondition = (ChartAlert) bandAlert.getUpper();
                        this.subscribeTimescale(this.chartContext.getBasicQuote(), (int) chartCondition.getTimestamp());
                    }

                    if (bandAlert.getLower() instanceof StudyAlert) {
                        StudyAlert studyAlert = (StudyAlert) bandAlert.getLower();
                        try {
                            this.subscribeSeries(studyAlert, ((ComplexConditionPart) part).getInstrument());
                            foundStudy = true;
                        } catch (MarketDataException e) {
                            e.printStackTrace();
                        }
                    } else if (bandAlert.getLower() instanceof ChartAlert) {
                        ChartAlert chartCondition = (ChartAlert) bandAlert.getLower();
                        this.subscribeTimescale(this.chartContext.getBasicQuote(), (int) chartCondition.getTimestamp());
                    }
                }
            }
        }

        return foundStudy;
    }

    /**
     * Copies the set into a new list; its order follows HashSet iteration, not the order in which
     * the instruments were chosen.
     */
    public final List getInstrumentList() {
        return new ArrayList<Quote2>(this.instruments);
    }

    /**
     * Packs notification and execution settings into a TradeRecord by slot. Name carries the
     * message, symbol the title, enabled the custom-title flag and items the recipients. Precision
     * carries the execution type id, lotDigits the rearm frequency and timestamp the value from
     * getExecutionTimescale. Code reading this record has to use the same slots.
     */
    public TradeRecord buildAlertSettings() {
        TradeRecord result = new TradeRecord();
        result.setName(this.getMessage());
        result.setSymbol(this.getTitle());
        result.setEnabled(this.forceRefresh);
        result.setItems(this.getRecipients());
        result.setPrecision(this.getExecutionTypeId());
        result.setLotDigits(this.getExecutionRearmFreq());
        result.setTimestamp(this.getExecutionTimescale());
        return result;
    }

    public final int getExecutionRearmFreq() {
        return this.executionRearmFreq;
    }

    /**
     * A zero executionTimescale means none was chosen, so the editor starts from fallbackTimescale
     * instead; for example, a new alert on a 60 timescale opens the editor with 60.
     */
    public void openExecutionDialog() {
        Intent intent = new Intent();
        intent.putExtra("executionType", this.executionType.getValue());
        if (executionTimescale == 0) {
            intent.putExtra("executionTimescale", fallbackTimescale);
        } else {
            intent.putExtra("executionTimescale", executionTimescale);
        }

        intent.putExtra("executionRearmFreq", this.executionRearmFreq);
        intent.setClass(this.activity, AlertExecutionActivity.class);
        // With isTablet set, a dialog reports back through this listener. Otherwise the activity result
        // comes back to onResult under code 456.
        if (AbstractBaseApplication.isTablet) {
            AlertExecutionDialog executionDialog = new AlertExecutionDialog(this.activity, this.chartContext, intent.getExtras());
            executionDialog.setListener(this);
            executionDialog.show(((BaseActivity) this.activity).getSupportFragmentManager(), "AlertExecutionDialog");
        } else {
            this.activity.startActivityForResult(intent, 456);
        }

    }

    /**
     * Preselects the ids of the current instrument set, or the chart quote's id when the set is
     * null or empty; with neither, the id list is empty. Results return through the dialog
     * listener on tablets and through onResult code 345 otherwise.
     */
    public void openInstrumentsDialog() {
        Intent intent = new Intent();
        ArrayList<Integer> instrumentIds = new ArrayList<Integer>();
        if (this.instruments != null && !this.instruments.isEmpty()) {
            for (Quote2 quote : (Set<Quote2>) this.instruments) {
                instrumentIds.add(Integer.valueOf(quote.getBasicQuote().getInstrumentId()));
            }
        } else if (this.chartContext != null) {
            instrumentIds.add(Integer.valueOf(this.chartContext.getBasicQuote().getInstrumentId()));
        }

        intent.putIntegerArrayListExtra("com.veldefen.quote_ids", instrumentIds);
        intent.putExtra("WORKSPACE_NAME", workspaceName);
        intent.setClass(this.activity, AlertEditInstrumentsActivity.class);
        if (AbstractBaseApplication.isTablet) {
            AlertInstrumentsDialog instrumentsDialog = new AlertInstrumentsDialog(this.activity, this.chartContext, intent.getExtras());
            instrumentsDialog.show(((BaseActivity) this.activity).getSupportFragmentManager(), "EditInstrumentsDialog");
            instrumentsDialog.setListener(this);
        } else {
            this.activity.startActivityForResult(intent, 345);
        }
    }

    /**
     * Passes the current title, custom-title flag, message and recipients to the editor; on phones
     * the answer returns to onResult under code 567.
     */
    public void openRecipientsDialog() {
        Intent intent = new Intent();
        intent.putExtra("alertTitle", this.leftLabel);
        intent.putExtra("alertTitleCustom", this.forceRefresh);
        intent.putExtra("alertMessage", this.rightLabel);
        // Recipients are loaded from the contact repository only when none are held yet, and the
        // loaded list is kept in selectedItems.
        if (this.selectedItems == null) {
            this.selectedItems = ContactRepository.loadContacts(this.activity);
        }

        // The wrapper gets a new ArrayList, so the editor works on a copy of the recipient list.
        intent.putExtra("alertRecipients", new ContactWrapper(new ArrayList(this.selectedItems)));
        intent.setClass(this.activity, AlertRecipientsActivity.class);
        if (AbstractBaseApplication.isTablet) {
            AlertShareDialog dialog = new AlertShareDialog(this.activity, this.chartContext, intent.getExtras());
            dialog.setListener(this);
            dialog.show(((BaseActivity) this.activity).getSupportFragmentManager(), "AlertRecipientsDialog");
        } else {
            this.activity.startActivityForResult(intent, 567);
        }
    }

    /**
     * Binds and colors the timescale row, whose button opens the timescale dialog. The label is
     * filled from the alert_timescale_ resource for the current timescale, or left as laid out
     * when none exists.
     */
    public final void initTimescaleViews() {
        this.setBorderBackground((FrameLayout) this.rootView.findViewById(ViewIds.timescaleFrame));
        this.titleText = (TextView) this.rootView.findViewById(ViewIds.timescaleTitle);
        ViewStyles.applyDefaultTheme(this.titleText);
        this.titleText.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        this.titleText.setTextColor(AppNavigation.getAppState().getTextColor());
        this.timescaleLabel = (TextView) this.rootView.findViewById(ViewIds.timescaleValue);
        ViewStyles.applyDefaultTheme(this.timescaleLabel);
        this.timescaleLabel.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        int resId = AbstractBaseApplication.resources.getIdentifier("alert_timescale_" + this.timescale, "string", AbstractBaseApplication.appContext.getPackageName());
        if (resId != 0) {
            this.timescaleLabel.setText(AbstractBaseApplication.resources.getString(resId));
        }

        FrameLayout timescaleButtonLayout = (FrameLayout) this.rootView.findViewById(ViewIds.timescaleButtonFrame);
        timescaleButtonLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        this.timescaleIcon = (ImageView) this.rootView.findViewById(ViewIds.timescaleButton);
        this.timescaleIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getColorScheme().getIconColor()));
        this.timescaleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertConditionEditPanel.this.showTimescaleDialog();
            }
        });
    }

    /**
     * Binds the condition frame, title and footer and applies the theme's background and text
     * colors.
     */
    public final void initConditionViews() {
        this.conditionLayout = (FrameLayout) this.rootView.findViewById(ViewIds.conditionFrame);
        this.setBorderBackground(this.conditionLayout);
        this.conditionTitle = (TextView) this.rootView.findViewById(ViewIds.conditionTitle);
        ViewStyles.applyDefaultTheme(this.conditionTitle);
        this.conditionTitle.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        this.conditionTitle.setTextColor(AppNavigation.getAppState().getTextColor());
        this.conditionFooter = (FrameLayout) this.rootView.findViewById(ViewIds.conditionFooter);
        this.conditionFooter.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
    }

    /**
     * Builds the execution and notification rows. executionType, executionTimescale and
     * executionRearmFreq must already be set, which init does before calling this. Recipients are
     * loaded into selectedItems here, and with at least one condition item the title is formatted
     * using the first item's instrument and stored in leftLabel.
     */
    public void initSummaryViews() {
        this.executionLabel = (TextView) this.rootView.findViewById(ViewIds.executionText);
        ViewStyles.applyDefaultTheme(this.executionLabel);
        this.executionLabel.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        String exec = AlertConditionHelper.buildAlertDescription(this.executionType, this.executionTimescale, this.executionRearmFreq);
        this.executionLabel.setText(exec);

        ImageView executionButton = (ImageView) this.rootView.findViewById(ViewIds.executionButton);
        executionButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getColorScheme().getIconColor()));
        executionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertConditionEditPanel.this.openExecutionDialog();
            }
        });
        this.conditionText = (TextView) this.rootView.findViewById(ViewIds.notificationText);
        ViewStyles.applyDefaultTheme(this.conditionText);
        this.conditionText.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        selectedItems = ContactRepository.loadContacts(this.activity);

        // Without condition items, conditionText keeps its layout text and leftLabel is not set
        // here.
        if (this.getConditionItems().size() > 0) {
            String templateName = null;
            String title, summaryText;
            ComplexAlertCondition formatCondition;

            // Same stripping as in updateHeader: the first and last characters of the template
            // label are removed.
            if (this.templateNameLabel.getText() != null && this.templateNameLabel.getText().length() != 0) {
                templateName = this.templateNameLabel.getText().toString().substring(1, this.templateNameLabel.getText().toString().length() - 1);
            } else {
                templateName = null;
            }

            formatCondition = new ComplexAlertCondition(this.getConditionItems(), null,
                    ((IndicatorDefinition) this.getConditionItems().get(0)).getInstrument(), this.timescale);

            formatCondition.setTemplateName(templateName);
            title = NumberFormatter.format(formatCondition, false, true);
            leftLabel = title;
            summaryText = AlertConditionHelper.buildContactSummary(title, selectedItems);
            this.conditionText.setText(summaryText);
        }

        ImageView notificationButton = (ImageView) this.rootView.findViewById(ViewIds.notificationButton);
        notificationButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getColorScheme().getIconColor()));
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertConditionEditPanel.this.openRecipientsDialog();
            }
        });
    }

    /**
     * Creates the instrument set with chartContext as its only member, which setInstruments and
     * isSingleInstrument rely on. Without chartContext, the frame and label are hidden and the set
     * stays null.
     */
    public final void initInstrumentViews() {
        FrameLayout instrumentsLayout = (FrameLayout) this.rootView.findViewById(ViewIds.instrumentsFrame);
        this.setBorderBackground(instrumentsLayout);
        TextView labelText = (TextView) this.rootView.findViewById(ViewIds.instrumentsTitle);
        ViewStyles.applyDefaultTheme(labelText);
        labelText.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        labelText.setTextColor(AppNavigation.getAppState().getTextColor());
        this.instrumentsText = (TextView) this.rootView.findViewById(ViewIds.instrumentsText);
        ViewStyles.applyDefaultTheme(this.instrumentsText);
        if (AbstractBaseApplication.isTablet) {
            this.instrumentsText.setLines(2);
        }

        this.instrumentsText.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        if (this.chartContext == null) {
            instrumentsLayout.setVisibility(View.GONE);
            labelText.setVisibility(View.GONE);
        } else {
            this.instruments = new HashSet();
            this.instruments.add(this.chartContext);
            this.instrumentsText.setText(this.chartContext.getBasicQuote().getName());
        }

        FrameLayout addButtonLayout = (FrameLayout) this.rootView.findViewById(ViewIds.instrumentsButtonFrame);
        addButtonLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        this.instrumentsButton = (ImageView) this.rootView.findViewById(ViewIds.instrumentsButton);
        this.instrumentsButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getColorScheme().getIconColor()));
        this.instrumentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertConditionEditPanel.this.openInstrumentsDialog();
            }
        });
    }

    /**
     * Binds the title frame, label and footer, storing them in the timescaleLayout,
     * timescaleLabel2 and timescaleFooter fields.
     */
    public final void initTitleViews() {
        this.timescaleLayout = (FrameLayout) this.rootView.findViewById(ViewIds.titleFrame);
        this.setBorderBackground(this.timescaleLayout);
        this.timescaleLabel2 = (TextView) this.rootView.findViewById(ViewIds.titleLabel);
        ViewStyles.applyDefaultTheme(this.timescaleLabel2);
        this.timescaleLabel2.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        this.timescaleLabel2.setTextColor(AppNavigation.getAppState().getTextColor());
        this.timescaleFooter = (FrameLayout) this.rootView.findViewById(ViewIds.titleFooter);
        this.timescaleFooter.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
    }

    /**
     * Order matters here. Defaults come first because initSummaryViews reads them, and
     * initInstrumentViews creates the instrument set before setInstruments may use it. rootView is
     * added to the container only after every row is filled. The summary rows exist only when
     * there is a chartContext.
     */
    public void init() {
        this.layoutInflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        this.rootView = this.layoutInflater.inflate(ResourceIds4.alertConditionPanel, this.container, false);
        this.executionType = AlertConditionHelper.DEFAULT_EXECUTION_TYPE;
        // fallbackTimescale starts as the panel timescale, so the execution editor has a value
        // before any choice is made.
        this.fallbackTimescale = this.timescale;
        this.executionRearmFreq = 0;
        // alertRepository holds a non-cancelable loading dialog with no title bar; this method
        // creates it but does not show it.
        alertRepository = new LoadingDialog(this.activity);
        alertRepository.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertRepository.setMessage(AbstractBaseApplication.resources.getString(StringRes.loadingMessage));
        alertRepository.setCancelable(false);
        this.initInstrumentViews();
        this.initTimescaleViews();
        this.initViews(false);
        this.initConditionDialog();
        this.initConditionViews();
        this.initTitleViews();
        if (this.chartContext != null) {
            this.initSummaryViews();
        }

        // More than one template condition switches the panel to those instruments. Otherwise, an
        // existing alert inside a group hides the instrument button, so its instrument cannot be
        // changed.
        if (this.templateConditions != null && this.templateConditions.size() > 1) {
            this.setInstruments(this.templateConditions);
        } else if (this.initialConditions != null && !this.initialConditions.isEmpty() && isChildInGroup) {
            instrumentsButton.setVisibility(View.GONE);
        }

        // Restores an existing alert from its first request, unless a study was preselected:
        // execution settings, title and recipients.
        if (this.initialConditions != null && !this.initialConditions.isEmpty() && this.selectedStudy == null) {
            AlertConditionBase definition = ((AlertRequest) this.initialConditions.get(0)).getCondition().getData();
            String formatted = ((AlertRequest) this.initialConditions.get(0)).getExpression();
            String subject = ((AlertRequest) this.initialConditions.get(0)).getMessage();
            if (definition instanceof ComplexAlertCondition) {
                ComplexAlertCondition condition = (ComplexAlertCondition) definition;
                this.executionTimescale = condition.getExecutionTimescale();
                // Title order: the stored expression first, then the condition title, and when
                // that equals NumberFormatter.DEFAULT_TITLE, a freshly formatted one.
                if (StringUtils3.isBlank(formatted)) {
                    formatted = condition.getTitle();
                    if (NumberFormatter.DEFAULT_TITLE.equals(formatted)) {
                        formatted = NumberFormatter.format(condition, false, false);
                    }
                }
            }

            // The restored repeat count becomes the rearm frequency, and the override flag stops
            // setTimescale from moving fallbackTimescale afterwards. executionTimescale is the
            // value read from a complex condition, or its previous value otherwise.
            this.setExecution(((AlertRequest) this.initialConditions.get(0)).getExecutionType().getValue(), ((AlertRequest) this.initialConditions.get(0)).getRepeatCount(), this.executionTimescale);
            this.setTimescaleOverridden(true);
            List<AlertContact> recipients = new ArrayList<AlertContact>();
            String[] emailAddresses = ((AlertRequest) this.initialConditions.get(0)).getEmailAddresses();

            int i;
            // Each stored email address becomes an EMAIL_ADDRESS contact.
            for (i = 0; i < emailAddresses.length; ++i) {
                recipients.add(new AlertContact(ContactFields.EMAIL_ADDRESS, emailAddresses[i]));
            }

            String[] tags = ((AlertRequest) this.initialConditions.get(0)).getTags();

            // Tags are parsed as integer device ids; ids that PushDeviceManager cannot find are
            // left out of the recipients.
            for (i = 0; i < tags.length; ++i) {
                Device device = PushDeviceManager.getInstance().findDevice(Integer.parseInt(tags[i]));
                if (device != null) {
                    recipients.add(new AlertContact(ContactFields.DEVICE, device));
                }
            }

            // The title goes in with the current forceRefresh, so while that flag is false,
            // updateHeader may replace it with the regenerated or stored title.
            this.updateHeader(formatted, subject, recipients, this.forceRefresh);
        }

        this.container.addView(this.rootView);
    }

    /**
     * Opens at most one chart data stream per timescale: listeners records each subscribed level,
     * and setInstruments clears it when the instrument changes. The series state is looked up by
     * symbol and created with this level only when missing, so an existing state keeps its level.
     * When any step throws, the exception is printed and the level is not recorded, so a later
     * call tries again.
     */
    public final void subscribeTimescale(WorkspaceInstrument instrument, int timescale) {
        if (!listeners.contains(timescale)) {
            try {
                AbstractBaseApplication application = (AbstractBaseApplication) this.activity.getApplication();
                ChartSeriesInstrument instrument2 = new ChartSeriesInstrument(instrument.getName(),
                        instrument.getSymbol(), instrument.getMarket(), ChartFields.resolveChartField(chartContext),
                        instrument.getAllDecimals(), instrument.getPipDecimals());
                DataRange dataRange = application.getCurrentSession().getDataCache(instrument);
                TypedPair pair = new TypedPair(instrument2, dataRange);
                ChartSeriesState state = ChartStateRegistry.getInstance().findAlertByName(instrument2.getSymbol());
                if (state == null) {
                    state = new ChartSeriesState();
                    state.setInstrument(instrument2);
                    state.setLevel(timescale);
                    ChartStateRegistry.getInstance().addAlert(state);
                }

                // The panel itself is passed as the callback target for this interest, and the
                // interest is kept in pendingRequests.
                ChartInterest interest = application.getCurrentSession().openAndAwait(pair, state, timescale, 200, this);
                pendingRequests.add(interest);
                listeners.add(Integer.valueOf(timescale));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads chart data for chartContext's quote and runs the study chain on it with the panel as
     * the StudyListener; nothing is subscribed when chartContext is null. The interest is added to
     * chartDataSubscriptions, and the study subscription to marketDataRequests and to the
     * dispatchers under the study name.
     */
    public final void subscribeSeries(StudyAlert studyAlert, LabeledValue instrument) throws MarketDataException {
        if (this.chartContext == null) {
            return;
        } else {
            AbstractBaseApplication application = (AbstractBaseApplication) this.activity.getApplication();
            int timeframe = (int) studyAlert.getTimeScale();
            // -100 stands for the panel's own timescale
            if (timeframe == -100) {
                timeframe = timescale;
            }

            ChartInterest interest;

            ChartSeriesInstrument instrument2 = new ChartSeriesInstrument(chartContext.getBasicQuote().getName(),
                    chartContext.getBasicQuote().getSymbol(), chartContext.getBasicQuote().getMarket(), ChartFields.resolveChartField(chartContext),
                    chartContext.getBasicQuote().getAllDecimals(), chartContext.getBasicQuote().getPipDecimals());
            DataRange dataRange = application.getCurrentSession().getDataCache(this.chartContext.getBasicQuote());
            TypedPair pair = new TypedPair(instrument2, dataRange);
            // As in subscribeTimescale, a state already registered under the symbol is reused as
            // is; only a new state gets this timeframe as its level.
            ChartSeriesState state = ChartStateRegistry.getInstance().findAlertByName(instrument2.getSymbol());
            if (state == null) {
                state = new ChartSeriesState();
                state.setInstrument(instrument2);
                state.setLevel(timeframe);
                ChartStateRegistry.getInstance().addAlert(state);
            }

            // Unlike subscribeTimescale, no listener is passed to the data load; the panel is
            // handed to runStudyChain instead.
            interest = application.getCurrentSession().loadDataAsync(pair, state, timeframe, 200, null);
            InterestSubscription sub = StudyUtils.runStudyChain(interest, application.getCurrentSession().getRepository(), studyAlert, this);
            marketDataRequests.add(sub);
            chartDataSubscriptions.add(interest);
            this.sessionContext.getDispatchers().putEntry(studyAlert.getStudyName(), sub);
        }
    }

    /**
     * Only setExecution callers in onResult and init turn this on; setTimescale reads it.
     */
    public void setTimescaleOverridden(boolean value) {
        this.timescaleOverridden = value;
    }

    /**
     * Binds the template name row and the save and refresh buttons. The save button passes the
     * stripped template name (or null when the label is empty), the current condition items and
     * the condition text to the save dialog. Without chartContext the save button is hidden;
     * readOnly only disables refresh.
     */
    @Override
    public void setupSubclassViews(boolean readOnly) {
        this.conditionButtonLayout = (RelativeLayout) this.rootView.findViewById(ViewIds.templateLayout);
        TextView templateNameText = (TextView) this.rootView.findViewById(ViewIds.templateTitle);
        ViewStyles.applyDefaultTheme(templateNameText);
        templateNameText.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        this.templateNameLabel = (TextView) this.rootView.findViewById(ViewIds.templateName);
        ViewStyles.applyDefaultTheme(this.templateNameLabel);
        this.templateNameLabel.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        HoloButton saveButton = (HoloButton) this.rootView.findViewById(ViewIds.saveTemplateButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String templateName = null;
                if (AlertConditionEditPanel.this.templateNameLabel.getText() != null && AlertConditionEditPanel.this.templateNameLabel.getText().length() > 0) {
                    templateName = AlertConditionEditPanel.this.templateNameLabel.getText().toString();
                    templateName = templateName.substring(1, templateName.length() - 1);
                }

                AlertConditionHelper.showSaveConditionDialog(AlertConditionEditPanel.this.activity, AlertConditionEditPanel.this.container, AlertConditionEditPanel.this.layoutInflater, AlertConditionEditPanel.this.chartContext, AlertConditionEditPanel.this.getConditionItems(), AlertConditionEditPanel.this.getConditionText(), AlertConditionEditPanel.this.chartType, templateName);
            }
        });
        if (this.chartContext == null) {
            saveButton.setVisibility(View.GONE);
        }

        HoloButton refreshButton = (HoloButton) this.rootView.findViewById(ViewIds.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown before the alert listeners are registered again.
                AlertConditionEditPanel.this.loadingView.setVisibility(View.VISIBLE);
                AlertConditionEditPanel.this.registerAlertListeners();
            }
        });

        if (readOnly) {
            refreshButton.setEnabled(false);
        }
    }

    /**
     * Finds the ExecutionType whose value equals type by linear search; with no match, execType
     * stays null and is stored as such. It needs executionLabel from initSummaryViews. The label
     * text is built from the chosen type, the timescale and rearm before the three fields are
     * replaced.
     */
    public void setExecution(int type, int rearm, long timescale) {
        ExecutionType execType = null;
        ExecutionType[] values = ExecutionType.values();

        for (int i = 0; i < values.length; ++i) {
            if (values[i].getValue() == type) {
                execType = values[i];
                break;
            }
        }

        String summary = AlertConditionHelper.buildAlertDescription(execType, timescale, rearm);
        this.executionType = execType;
        this.executionRearmFreq = rearm;
        this.executionTimescale = timescale;
        this.executionLabel.setText(summary);
    }

    /**
     * Replaces the set and switches mode by its size. Above one, the multi-instrument form is
     * shown. Exactly one closes the old subscriptions, clears the subscribed-timescale record and
     * makes that instrument the new chartContext, so showSingleInstrument resubscribes from
     * scratch. An empty list leaves the mode untouched.
     */
    public void setInstruments(List instruments) {
        this.instruments.clear();
        this.instruments.addAll(instruments);
        if (this.instruments.size() > 1) {
            this.showMultipleInstruments();
        } else if (this.instruments.size() == 1) {
            closeDataSubscriptions();
            listeners.clear();
            this.chartContext = (Quote2) instruments.get(0);

            this.showSingleInstrument();
        }

        StringBuilder sb = new StringBuilder();
        // The text is built from the list argument, not the deduplicated set, preferring each name
        // and falling back to the symbol. Example: a quote named Alpha followed by one with no
        // name and symbol BETA gives "Alpha, BETA".
        if (instruments.size() > 0) {
            if (((Quote2) instruments.get(0)).getBasicQuote().getName() != null) {
                sb.append(((Quote2) instruments.get(0)).getBasicQuote().getName());
            } else {
                sb.append(((Quote2) instruments.get(0)).getBasicQuote().getSymbol());
            }
        }

        for (int i = 1; i < instruments.size(); ++i) {
            if (((Quote2) instruments.get(i)).getBasicQuote().getName() != null) {
                sb.append(", " + ((Quote2) instruments.get(i)).getBasicQuote().getName());
            } else {
                sb.append(", " + ((Quote2) instruments.get(i)).getBasicQuote().getSymbol());
            }
        }

        this.instrumentsText.setText(sb.toString());
    }

    /**
     * True only for exactly one instrument; a null set, as left when there was no chartContext,
     * counts as not single.
     */
    @Override
    public boolean isSingleInstrument() {

        return this.instruments == null ? false : this.instruments.size() == 1;
    }

}
