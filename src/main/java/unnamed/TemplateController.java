package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldefen.alert.condition.ComplexConditionPart;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.conditionpanel.AlertConditionPanel;
import com.veldefen.ui.alert.conditionpanel.ConditionListAdapter;

import java.util.List;

/**
 * Condition panel of the template editor. A template has no instrument of its own (chartContext
 * stays null), so no template is requested and no live data is subscribed; the conditions come
 * from the template being edited or from the lower-bound default. A public template is shown
 * read-only.
 */
public class TemplateController extends AlertConditionPanel {
    public boolean publicTemplate;
    public ImageView timescaleButton;

    public TemplateController(Activity activity, ViewGroup container, boolean publicTemplate) {
        super(activity, container, null, null);
        this.publicTemplate = publicTemplate;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = layoutInflater.inflate(ResourceIds4.alertConditionPanel, container, false);
        // setTimescale writes into the label, so it is bound before any template is loaded.
        this.timescaleLabel = (TextView) rootView.findViewById(ViewIds.timescaleValue);
        ViewStyles.applyDefaultTheme(this.timescaleLabel);
        this.timescaleLabel.setTextColor(AppNavigation.getAppState().getSecondaryTextColor());
        this.timescaleButton = (ImageView) rootView.findViewById(ViewIds.timescaleButton);
        this.timescaleButton.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.buttonIcon, AppNavigation.getAppState().getColorScheme().getIconColor()));
        this.timescaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimescaleDialog();
            }
        });
        // A public template opens read-only: its items do not open the editor.
        initViews(publicTemplate);
        container.addView(rootView);
    }

    /**
     * Loads the stored template into the still empty list; a format that cannot be edited falls
     * back to the lower-bound condition.
     */
    public void loadTemplate(AlertTemplateDetails details, AlertTemplateInformation info) {
        applyTemplateIfEmpty(info, details);
        restoreState();
    }

    /**
     * Replaces the shown conditions with an updated template.
     */
    public void updateTemplate(AlertTemplateDetails details, AlertTemplateInformation info) {
        applyAlertCondition(details, info);
    }

    /**
     * Applies the given template, or the lower-bound condition when it is null.
     */
    public void applyDefaults(ClientInfo clientInfo) {
        applyDefaultTemplate(clientInfo);
        restoreState();
    }

    public void refreshView() {
        ((ConditionListAdapter) conditionListView.getAdapter()).notifyDataSetChanged();
        restoreState();
    }

    /**
     * The edited conditions, their expression text and the panel timescale. A template has no
     * instruments of its own.
     */
    public ConditionState getConditionState() {
        ConditionState state = new ConditionState();
        state.setConditionText(getConditionText());
        state.setConditionItems(getConditionItems());
        state.setTimescale(timescale);
        return state;
    }

    public void dispose() {
        closeDataSubscriptions();
    }

    @Override
    public void onConditionsUpdated() {
        // The timescale can be changed only while a condition depends on it.
        boolean timescaleUsed = false;
        List conditions = getConditionItems();
        for (int i = 0; i < conditions.size(); i++) {
            Object part = conditions.get(i);
            if (part instanceof PatternAlertCondition
                    || (part instanceof ComplexConditionPart && ((ComplexConditionPart) part).isSerie())) {
                timescaleUsed = true;
                break;
            }
        }
        timescaleButton.setEnabled(timescaleUsed && !publicTemplate);
        // The label reads as the alert screen's does (AlertConditionEditPanel.enableTimescaleEdit, disableTimescaleEdit).
        timescaleLabel.setText(timescaleUsed ? FieldLookup.getFieldName(timescale)
                : AbstractBaseApplication.resources.getString(StringRes.noTimescaleText));
    }

    @Override
    public void setupSubclassViews(boolean readOnly) {
        if (readOnly) {
            addButton.setEnabled(false);
            keyboardButton.setEnabled(false);
            timescaleButton.setEnabled(false);
        }
    }

    /**
     * A template has no title or recipients to show; the values are only kept.
     */
    @Override
    public void updateHeader(String leftLabel, String rightLabel, List items, boolean forceRefresh) {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.selectedItems = items;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onConditionsChanged(AlertActivity.ItemListener listener) {
        if (listener != null && chartContext != null) {
            listener.onItemChanged(chartContext);
        }
    }

    /**
     * Whether any condition has a study operand. Nothing is subscribed, as a template has no
     * instrument.
     */
    @Override
    public boolean checkConditionList(List items) {
        for (int i = 0; i < items.size(); i++) {
            Object part = items.get(i);
            if (part instanceof ComplexConditionPart
                    && (((ComplexConditionPart) part).getLeftSide() instanceof StudyAlert
                    || ((ComplexConditionPart) part).getRightSide() instanceof StudyAlert)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Template conditions are all saved on one instrument, the default symbol.
     */
    @Override
    public boolean isSingleInstrument() {
        return true;
    }
}
